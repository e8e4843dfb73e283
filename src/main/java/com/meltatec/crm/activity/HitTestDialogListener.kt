/*
 * Dialog button handler for a long-pressed WebView hit: it asks JsPickFileProcess to request
 * permissions with code 1 for the owner's activity. It passes a PermissionRequestLambda that keeps
 * this listener so the later steps can reach owner and hitTestResult.
 */
package com.meltatec.crm.activity

import android.content.DialogInterface
import com.meltatec.crm.jswebview.JsPickFileProcess
import com.tencent.smtt.sdk.WebView

class HitTestDialogListener(val owner: LongClickListener, val hitTestResult: WebView.HitTestResult) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        JsPickFileProcess().requestPermissions(1, owner.activity, PermissionRequestLambda(this))
    }
}
