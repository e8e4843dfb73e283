/*
 * When the permission step reports allowed, it requests WRITE_EXTERNAL_STORAGE through
 * RxPermissions and sends each result to PermissionResultConsumer. A false result does nothing.
 */
package com.meltatec.crm.activity

import com.tbruyelle.rxpermissions2.RxPermissions

class PermissionRequestLambda(val listener: HitTestDialogListener) : (Boolean) -> Unit {
    override fun invoke(allowed: Boolean) {
        if (allowed) {
            RxPermissions(listener.owner.activity).requestEach("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(PermissionResultConsumer(this))
        }
    }
}
