/*
 * Declares the app's Glide module so Glide's annotation processor can generate the app's API.
 */
package com.garvarex.saul.mundomanga4.lib

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideAppModule : AppGlideModule()
