/*
 * Dagger qualifier that tells apart bindings of one type; it is retained in class files.
 */
package com.garvarex.saul.mundomanga4.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ApplicationContext
