/*
 * Base activity that inflates a data-binding layout and reacts to the view model's uiState with
 * loading and error callbacks. It fixes portrait orientation, hides the system bars through
 * ImmersionBar and reports each lifecycle step to ActivityTracker. Subclasses supply getLayoutId,
 * getViewModel and initView. initView runs inside onCreate, right after setContentView, so
 * mDataBind is ready there. A touch-down outside the focused view is passed to KeyboardUtils
 * before normal dispatch.
 */
package com.common.loud.base.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.result.ErrorToastKt.showError
import app.state.ClosedEvent
import app.state.IdleEvent
import app.state.MessageEvent
import app.ui.ActivityTracker
import app.util.KeyboardUtils
import com.common.loud.base.viewmodel.BaseViewModel
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar

abstract class BaseDataBindVMActivity<DB : ViewDataBinding> : AppCompatActivity() {
    lateinit var mDataBind: DB

    abstract fun getLayoutId(): Int
    abstract fun getViewModel(): BaseViewModel

    open fun onShowLoading() {}
    open fun onMessageShown() {}
    open fun dismissLoading() {}

    abstract fun initView()

    private fun observeViewModel() {
        // With the activity as LifecycleOwner, LiveData delivers events only while started, so
        // observing here in onCreate is fine. IdleEvent shows loading, ClosedEvent hides it, and
        // MessageEvent hides it and shows an error only when its message is non-null. Other events
        // are ignored.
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

    // Reads the hidden isTranslucentOrFloating flag of the window theme via reflection.
    @SuppressLint("PrivateApi")
    private fun isWindowTranslucent(): Boolean {
        var isTranslucent = false
        var ta: TypedArray? = null
        try {
            val style = Class.forName("com.android.internal.R\$styleable")
            val windowField = style.getField("Window")
            // Passing null reads the static Window attribute array.
            val styleable = windowField[null] as IntArray

            ta = obtainStyledAttributes(styleable)
            val isTranslucentOrFloating =
                ActivityInfo::class.java.getMethod(
                    "isTranslucentOrFloating",
                    TypedArray::class.java
                )
            isTranslucentOrFloating.isAccessible = true
            // The method is static, so it is invoked with a null receiver and the TypedArray of
            // the window attributes.
            isTranslucent = isTranslucentOrFloating.invoke(null, ta) as Boolean
            isTranslucentOrFloating.isAccessible = false

        } catch (e: Exception) {
            // Any reflection failure, such as a missing class or method, leaves isTranslucent
            // false, which leads to portrait.
            e.printStackTrace()
        } finally {
            // Recycled in finally so the TypedArray is released on both success and failure.
            ta?.recycle()
        }
        return isTranslucent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
        // Portrait orientation, except for translucent windows on Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isWindowTranslucent()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Orientation is set before the content view is inflated and initView runs.
        initDataBinding()
        ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .statusBarDarkFont(true)
            .init()
        ActivityTracker.getInstance().onActivityCreated(this, savedInstanceState)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, so a gesture is examined once at its start. The event is
        // always passed on to super afterwards.
        if (ev!!.action == MotionEvent.ACTION_DOWN)
            KeyboardUtils.hideKeyboardIfOutside(ev, currentFocus, this)
        return super.dispatchTouchEvent(ev)
    }

    private fun initDataBinding() {
        mDataBind = DataBindingUtil.setContentView(this, getLayoutId())
        mDataBind.lifecycleOwner = this

        initView()
    }

    override fun onStart() {
        super.onStart()
        ActivityTracker.getInstance().onActivityStarted(this)
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.getInstance().finishAndReorder(this)
    }

    override fun onPause() {
        super.onPause()
        ActivityTracker.getInstance().onActivityPaused(this)
    }


    override fun onStop() {
        super.onStop()
        ActivityTracker.getInstance().onActivityStopped(this)
    }

    override fun onDestroy() {
        // The tracker is told before the binding is released and before the superclass teardown.
        ActivityTracker.getInstance().onActivityDestroyed(this)
        mDataBind.unbind()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        ActivityTracker.getInstance().onActivitySaveInstanceState(this, outState)
        super.onSaveInstanceState(outState)
    }
}
