/*
 * Dagger graph for MyFirebaseMessagingService. It combines MessagingModule with the types
 * ApplicationComponent exposes to inject the service's fields.
 */
package com.garvarex.saul.mundomanga4.di.component

import com.garvarex.saul.mundomanga4.di.MessagingScope
import com.garvarex.saul.mundomanga4.di.module.MessagingModule
import com.garvarex.saul.mundomanga4.lib.MyFirebaseMessagingService
import dagger.Component

@MessagingScope
@Component(dependencies = [ApplicationComponent::class], modules = [MessagingModule::class])
interface MessagingComponent {
    fun inject(myFirebaseMessagingService: MyFirebaseMessagingService)
}
