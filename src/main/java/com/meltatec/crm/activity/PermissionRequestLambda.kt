package com.meltatec.crm.activity

import f.m.a.b

/**
 * Requests storage write permission only when allowed is true; false does nothing.
 */
class PermissionRequestLambda(val listener: HitTestDialogListener) : (Boolean) -> Unit {
    override fun invoke(allowed: Boolean) {
        if (allowed) {
            b(listener.owner.activity).d("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(PermissionResultConsumer(this))
        }
    }
}
