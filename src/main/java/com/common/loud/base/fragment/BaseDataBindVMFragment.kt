/*
 * Base fragment that observes the view model's uiState, inflates its binding once and keeps the
 * root view across view recreations. It hides the system bars on every view creation. initView
 * runs only once per instance, guarded by hasLoaded. The home menu item pops the navigation back
 * stack. onCreate must set up observing before the view exists, and the binding is released only
 * in onDestroy.
 */
package com.common.loud.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.result.EmptyOutcome
import app.result.SuccessOutcome
import app.result.ErrorToastKt.showError
import app.state.ClosedEvent
import app.state.IdleEvent
import app.state.MessageEvent
import com.common.loud.base.viewmodel.BaseViewModel
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar

abstract class BaseDataBindVMFragment<DB : ViewDataBinding> : Fragment(){

    /**
     * Survives onDestroyView and is cleared only in onDestroy, so a fragment that returns from the
     * back stack gets the same view and binding.
     */
    private var rootView: View? = null
    public  lateinit var mDataBind: DB
    var hasLoaded = false

    abstract fun getViewModel(): BaseViewModel
    abstract fun getLayoutId(): Int

    open fun onShowLoading() {}
    open fun onMessageShown() {}
    open fun dismissLoading() {}

    abstract fun initView()

    private fun observeViewModel() {
        // Observing with the fragment rather than its viewLifecycleOwner registers one observer
        // per instance, and that observer lasts until onDestroy.
        getViewModel().uiState.observe(this) { event ->
            when (event) {
                IdleEvent.instance -> onShowLoading()
                ClosedEvent.instance -> dismissLoading()
                is MessageEvent -> {
                    dismissLoading()
                    event.message?.let { message ->
                        showError(message)
                        onMessageShown()
                    }
                }
            }
        }
    }

    /**
     * Runs on every onViewCreated, so the bar settings are applied again each time the view is
     * re-attached.
     */
    fun initImmersionBar() {
        ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view is inflated once and reused while the fragment lives.
        if (rootView == null) {
            mDataBind = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
            // The fragment itself is the binding's lifecycle owner, which fits a binding that
            // outlives individual views.
            mDataBind.lifecycleOwner = this
            rootView = mDataBind.root
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The binding is released here rather than in onDestroyView because the cached root view
        // is reused between views.
        mDataBind.unbind()
        rootView = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // After popping, super still runs, and its result is what this method returns.
            findNavController().popBackStack()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initImmersionBar()
        // initView runs only on the first view creation.
        if (hasLoaded) {
            EmptyOutcome.instance
        } else {
            initView()
            hasLoaded = true
            SuccessOutcome(Unit)
        }
    }
}
