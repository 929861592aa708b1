package com.garvarex.saul.mundomanga4.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.garvarex.saul.mundomanga4.MangaApplication
import com.garvarex.saul.mundomanga4.di.component.DaggerFragmentComponent
import com.garvarex.saul.mundomanga4.di.component.FragmentComponent
import com.garvarex.saul.mundomanga4.di.module.FragmentModule
import com.garvarex.saul.mundomanga4.lib.utils.GeneralUtils

import javax.inject.Inject

/**
 * Base of every fragment with a view model. onCreate injects the view model, registers the
 * observers with the fragment itself as owner and calls the view model's onCreate; both happen
 * once per fragment instance. The layout is inflated once and kept for the fragment's life, so Back
 * shows the view its observers already filled; setupView runs once per inflated view.
 */
abstract class BaseFragment<VM : BaseViewModel> : Fragment() {

    /**
     * Set by injectDependencies before super.onCreate, so it is ready in every callback after it.
     */
    @Inject
    lateinit var viewModel: VM

    private var keptView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragment is attached here, so the module may use its ViewModelStore.
        injectDependencies(buildFragmentComponent())
        super.onCreate(savedInstanceState)
        // Observers are bound to the fragment's lifecycle, so they receive values only from
        // onStart on, after the view exists and setupView has run.
        setupObservers()
        viewModel.onCreate()
    }

    private fun buildFragmentComponent(): FragmentComponent =
        DaggerFragmentComponent
            .builder()
            .applicationComponent((requireActivity().application as MangaApplication).applicationComponent)
            .fragmentModule(FragmentModule(this))
            .build()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = keptView ?: inflater.inflate(provideLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (view !== keptView) {
            keptView = view
            setupView(view)
        }
    }

    /**
     * Subclasses that override this call super first, so the message toast stays registered.
     */
    protected open fun setupObservers() {
        viewModel.messageStringId.observe(this, Observer { resource ->
            resource.data?.let { resId -> GeneralUtils.showToast(context, resId) }
        })
    }

    @LayoutRes
    protected abstract fun provideLayoutId(): Int

    /**
     * Implementations call fragmentComponent.inject(this), which sets [viewModel].
     */
    protected abstract fun injectDependencies(fragmentComponent: FragmentComponent)

    /**
     * Receives the view just inflated from provideLayoutId; getView() already returns it.
     */
    protected abstract fun setupView(view: View)
}
