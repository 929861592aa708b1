package com.garvarex.saul.mundomanga4.ui.base

import android.os.Bundle

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.garvarex.saul.mundomanga4.MangaApplication
import com.garvarex.saul.mundomanga4.di.component.ActivityComponent
import com.garvarex.saul.mundomanga4.di.component.DaggerActivityComponent
import com.garvarex.saul.mundomanga4.di.module.ActivityModule
import com.garvarex.saul.mundomanga4.lib.utils.GeneralUtils

import javax.inject.Inject

/**
 * Base of every screen with a view model. onCreate injects the view model, sets the layout, then
 * calls setupObservers, setupView and finally the view model's onCreate, in that order.
 */
abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {

    /**
     * Set by injectDependencies before super.onCreate, so it is ready in every callback after it.
     */
    @Inject
    lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first: the module asks this activity's ViewModelStore for the view
        // model, which is allowed once the activity is attached to the application.
        injectDependencies(buildActivityComponent())
        super.onCreate(savedInstanceState)
        setContentView(provideLayoutId())
        setupObservers()
        setupView(savedInstanceState)
        viewModel.onCreate()
    }

    private fun buildActivityComponent(): ActivityComponent =
        DaggerActivityComponent
            .builder()
            .applicationComponent((application as MangaApplication).applicationComponent)
            .activityModule(ActivityModule(this))
            .build()

    /**
     * Subclasses that override this call super first, so the message toast stays registered.
     */
    protected open fun setupObservers() {
        viewModel.messageStringId.observe(this, Observer { resource ->
            resource.data?.let { resId -> GeneralUtils.showToast(this, resId) }
        })
    }

    @LayoutRes
    protected abstract fun provideLayoutId(): Int

    /**
     * Implementations call activityComponent.inject(this), which sets [viewModel].
     */
    protected abstract fun injectDependencies(activityComponent: ActivityComponent)

    /**
     * Runs after the layout is set and the observers are registered, before the view model's
     * onCreate.
     */
    protected abstract fun setupView(savedInstanceState: Bundle?)
}
