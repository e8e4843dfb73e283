/*
 * Shows an explanation dialog, requests a group of runtime permissions chosen by an integer type,
 * and reports a single Boolean back to the caller. requestPermissions picks the title, message and
 * permission list, shows PermissionDialog and then subscribes PermissionResultConsumer to a
 * combined RxPermissions request. The consumer closes the dialog and passes the outcome on. An
 * unknown type skips both the dialog and the request.
 */
package com.meltatec.crm.jswebview

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.util.LoginNavigator
import app.util.ToastUtils
import com.meltatec.crm.R
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

class JsPickFileProcess : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
    }

    fun requestPermissions(type: Int, context: FragmentActivity, callback: (Boolean) -> Unit) {
        val title: String
        val detail: String
        val rationales: List<String>
        // Types 0 and 1 produce the same storage request. Type 2 adds camera, 3 adds microphone, 4
        // adds both microphone and camera, and 5 asks only for fine and coarse location.
        when (type) {
            0 -> {
                title = context.getString(R.string.permission_storage_title)
                detail = context.getString(R.string.permission_storage_msg)
                rationales = listOf(
                    WRITE_EXTERNAL_STORAGE,
                    READ_EXTERNAL_STORAGE
                )
            }
            1 -> {
                title = context.getString(R.string.permission_storage_title)
                detail = context.getString(R.string.permission_storage_msg)
                rationales = listOf(
                    WRITE_EXTERNAL_STORAGE,
                    READ_EXTERNAL_STORAGE
                )
            }
            2 -> {
                title = context.getString(R.string.permission_camera_title)
                detail = context.getString(R.string.permission_camera_msg)
                rationales = listOf(
                    CAMERA,
                    WRITE_EXTERNAL_STORAGE,
                    READ_EXTERNAL_STORAGE
                )
            }
            3 -> {
                title = context.getString(R.string.permission_mic_title)
                detail = context.getString(R.string.permission_mic_msg)
                rationales = listOf(
                    RECORD_AUDIO,
                    WRITE_EXTERNAL_STORAGE,
                    READ_EXTERNAL_STORAGE
                )
            }
            4 -> {
                title = context.getString(R.string.permission_mic_title)
                detail = context.getString(R.string.permission_mic_msg)
                rationales = listOf(
                    RECORD_AUDIO,
                    WRITE_EXTERNAL_STORAGE,
                    READ_EXTERNAL_STORAGE,
                    CAMERA
                )
            }
            5 -> {
                title = context.getString(R.string.description_title_location)
                detail = context.getString(R.string.description_detail_location)
                rationales = listOf(
                    ACCESS_FINE_LOCATION,
                    ACCESS_COARSE_LOCATION
                )
            }
            else -> {
                // Any other type, for example 9, shows a toast and reports true without asking for
                // anything, so the caller goes on as if access were granted.
                ToastUtils.showShortFormatted("未定义")
                callback.invoke(true)
                return
            }
        }
        // The explanation dialog stays visible while the system permission prompt is shown
        val dialog = PermissionDialog.newInstance(title, detail)
        dialog.show(context.supportFragmentManager, null)
        // requestEachCombined folds all the listed permissions into one Permission. It is granted
        // only when every permission is granted, and it carries the rationale flag when any denied
        // permission can still be asked again.
        RxPermissions(context)
            .requestEachCombined(*rationales.toTypedArray())
            .subscribe(PermissionResultConsumer(dialog, callback, context))
    }

    /**
     * Every branch dismisses the dialog before invoking the callback, so the explanation never
     * outlives the answer.
     */
    class PermissionResultConsumer(
        private val dialog: PermissionDialog,
        private val callback: (Boolean) -> Unit,
        private val activity: FragmentActivity
    ) : Consumer<Permission> {
        override fun accept(permission: Permission) {
            // Example: type 2 with the camera granted but storage denied arrives here as not
            // granted and ends with false.
            if (permission.granted) {
                dialog.dismiss()
                callback.invoke(true)
            } else if (permission.shouldShowRequestPermissionRationale) {
                ToastUtils.showShortFormatted("拒绝权限申请")
                dialog.dismiss()
                callback.invoke(false)
            } else {
                // Permanently denied
                LoginNavigator.openAppSettings(activity)
                dialog.dismiss()
                callback.invoke(false)
            }
        }
    }
}
