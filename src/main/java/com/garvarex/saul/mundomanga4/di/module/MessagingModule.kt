/*
 * Declares an empty Dagger module that contributes no bindings.
 */
package com.garvarex.saul.mundomanga4.di.module

import dagger.Module

@Module
class MessagingModule
