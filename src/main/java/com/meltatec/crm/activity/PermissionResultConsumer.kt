package com.meltatec.crm.activity

import app.util.LoginNavigator
import app.util.ToastUtils
import com.meltatec.crm.R
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class PermissionResultConsumer(private val request: PermissionRequestLambda) : Consumer<Permission> {
    /**
     * A null result throws. If granted, downloads the image on a new thread; else if a rationale is due,
     * toasts a rejection; otherwise opens the app settings.
     */
    override fun accept(permission: Permission?) {
        if (permission!!.granted) {
            val urlRef = Ref.ObjectRef<String>()
            urlRef.element = request.listener.hitTestResult.extra
            Thread(CopyImageUrlTask(urlRef)).start()
        } else if (permission.shouldShowRequestPermissionRationale) {
            val message = request.listener.owner.activity.resources.getString(R.string.text_rejectApply)
            ToastUtils.showShortFormatted(message)
        } else {
            LoginNavigator.openAppSettings(request.listener.owner.activity)
        }
    }
}
