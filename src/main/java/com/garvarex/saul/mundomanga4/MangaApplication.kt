/*
 * Builds the Dagger application graph once the process starts, then turns off the ad SDK's return
 * ads and splash screen.
 */
package com.garvarex.saul.mundomanga4

import android.app.Application
import android.util.Log
import com.garvarex.saul.mundomanga4.di.component.ApplicationComponent
import com.garvarex.saul.mundomanga4.di.component.DaggerApplicationComponent
import com.garvarex.saul.mundomanga4.di.module.ApplicationModule
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK

class MangaApplication : Application() {

    /**
     * Set in onCreate before the ad setup runs; because it is lateinit, reading it before then
     * throws. setComponent can swap it later.
     */
    lateinit var applicationComponent: ApplicationComponent

    override fun onCreate() {
        super.onCreate()

        injectDependencies()
        Log.d("MyFirebaseMsgService", "onCreate BaseApp")
        StartAppSDK.enableReturnAds(false)
        StartAppAd.disableSplash()

    }

    private fun injectDependencies() {
        applicationComponent = DaggerApplicationComponent.builder()
            .applicationModule(ApplicationModule(this))
            .build()

        // Hands this Application instance to the freshly built component, so injection happens
        // before onCreate goes on to the ad calls.
        applicationComponent.inject(this)
    }

    /**
     * Replaces the graph built in onCreate; objects that were already injected keep the instances
     * they got before.
     */
    fun setComponent(applicationComponent: ApplicationComponent) {
        this.applicationComponent = applicationComponent
    }
}
