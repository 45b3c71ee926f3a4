/*
 * Application entry point: onCreate keeps the instance for the static app accessor, then runs the
 * startup tasks, then starts Koin with the app modules and sets up Branch.
 */
package com.common.loud

import android.app.Application
import app.init.LogInitTask
import app.init.SdkInitTask
import app.startup.StartupManager
import com.common.loud.di.modules
import io.branch.referral.Branch
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {

    companion object {
        /**
         * Set at the start of onCreate; reading app before then throws, because the field is
         * lateinit.
         */
        private lateinit var mApplication: App

        val app: App
            get() = mApplication
    }

    private fun initModules() {
        val startupManager = StartupManager.getInstance()
        // The manager gets the application context first, then the SDK and log tasks are queued in
        // that order, and start is called last.
        startupManager.apply {
            init(applicationContext)
            addTask(SdkInitTask())
            addTask(LogInitTask())
            start()
        }
    }

    private fun initKoinAndBranch() {
        startKoin {
            androidContext(this@App)
            modules(modules)
        }

        Branch.getAutoInstance(this)
    }

    override fun onCreate() {
        super.onCreate()
        mApplication = this
        initModules()
        initKoinAndBranch()
    }
}
