package com.meltatec.crm.activity

import app.util.LoginNavigator
import app.util.ToastUtils
import com.meltatec.crm.R
import f.m.a.a
import g.a.z.g_2
import kotlin.jvm.internal.Ref

class PermissionResultConsumer(private val request: PermissionRequestLambda) : g_2<a> {
    /**
     * A null result throws. If b is set, downloads the image on a new thread; else if c is set,
     * toasts a rejection; otherwise opens login.
     */
    override fun accept(permission: a?) {
        if (permission!!.b) {
            val urlRef = Ref.ObjectRef<String>()
            urlRef.element = request.listener.hitTestResult.extra
            Thread(CopyImageUrlTask(urlRef)).start()
        } else if (permission.c) {
            val message = request.listener.owner.activity.resources.getString(R.string.text_rejectApply)
            ToastUtils.showShortFormatted(message)
        } else {
            LoginNavigator.navigate(request.listener.owner.activity)
        }
    }
}
