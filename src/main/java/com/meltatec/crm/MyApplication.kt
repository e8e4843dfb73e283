/*
 * Sets up process-wide state when the app process starts. It keeps the application context in a
 * static field that any code can read, and registers a shared activity stack for lifecycle
 * callbacks. On Android 9+ it gives WebView its own data directory in processes other than the
 * main one, then applies the saved language.
 */
package com.meltatec.crm

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView

import app.util.ActivityStack
import app.util.I18nUtils

class MyApplication : Application() {

    companion object {
        /**
         * Holds the application context rather than an activity, so the static reference can
         * outlive screens. It is null until onCreate runs.
         */
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null

        @JvmStatic
        fun getAppContext(): Context? = appContext

        @JvmStatic
        fun getContext(): Context? = getAppContext()
    }

    // 获取进程名
    fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Walks the running processes and returns the name of the entry whose pid matches this
        // process. Returns null when nothing matches.
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }


    public override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }


    /**
     * Android 9.0+ 非主进程使用 WebView 时，需在 Application 中设置不同的数据目录后缀
     */
    fun applyWebViewDataSuffix(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(context)
            // Only a process whose name differs from the package name, meaning a secondary
            // process, gets a suffix. The main process keeps WebView's default directory.
            if (context.packageName != processName) {
                WebView.setDataDirectorySuffix(processName.toString())
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
        // Assigned first in onCreate so that getAppContext returns non-null for the startup steps
        // that follow.
        appContext = applicationContext
        registerActivityLifecycleCallbacks(ActivityStack.getInstance())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            applyWebViewDataSuffix(this)
        }
        I18nUtils.applySavedLanguage(this)

    }
}
