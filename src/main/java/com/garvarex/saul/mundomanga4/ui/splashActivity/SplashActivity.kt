/*
 * Routes the user away from the splash layout: when the view model emits a navigation event, it
 * opens either the main screen or the login screen and finishes itself. Observers are attached
 * after the base class's own, so SplashViewModel alone decides which screen comes next.
 */
package com.garvarex.saul.mundomanga4.ui.splashActivity

import android.content.Intent
import android.os.Bundle

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.di.component.ActivityComponent
import com.garvarex.saul.mundomanga4.lib.utils.common.EventObserver
import com.garvarex.saul.mundomanga4.ui.base.BaseActivity
import com.garvarex.saul.mundomanga4.ui.loginactivity.LoginActivity
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainActivity

class SplashActivity : BaseActivity<SplashViewModel>() {

    override fun injectDependencies(activityComponent: ActivityComponent) {
        activityComponent.inject(this)
    }

    override fun setupView(savedInstanceState: Bundle?) {

    }

    override fun provideLayoutId(): Int = R.layout.activity_splash

    override fun setupObservers() {
        super.setupObservers()
        setObservers()
    }

    private fun setObservers() {
        viewModel.apply {
            launchMain.observe(this@SplashActivity, EventObserver {
                startActivity(Intent(applicationContext, MainActivity::class.java))
                // Finishing removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                finish()
            })
            launchLogin.observe(this@SplashActivity, EventObserver {
                startActivity(Intent(applicationContext, LoginActivity::class.java))
                finish()
            })
        }
    }
}
