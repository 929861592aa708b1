/*
 * Dagger scope; source retention suffices because Dagger reads it while compiling.
 */
package com.garvarex.saul.mundomanga4.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.SOURCE)
annotation class ActivityScope
