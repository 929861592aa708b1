/*
 * Dagger scope binding one instance per FragmentComponent; source retention suffices for
 * compile-time processing.
 */
package com.garvarex.saul.mundomanga4.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.SOURCE)
annotation class FragmentScope
