/*
 * Long-press handler for the activity's X5 web view. When the press lands on an image or an image
 * link, it shows a dialog asking whether to save the picture. OK passes the hit-test result to
 * HitTestDialogListener, and cancel uses NoOpDialogClickListener.
 */
package com.meltatec.crm.activity

import android.app.AlertDialog
import android.view.View
import com.meltatec.crm.R
import com.meltatec.crm.view.X5WebView
import com.tencent.smtt.sdk.WebView

class LongClickListener(val activity: WebViewActivity) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        val webView = activity.findViewById<X5WebView>(R.id.webView)
        val result = webView.hitTestResult
        val type = result.type
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            val builder =
                AlertDialog.Builder(activity)
            val title = activity.resources.getString(R.string.text_tip)
            val message = activity.resources.getString(R.string.text_savePicLocal)
            builder.setTitle(title)
            builder.setMessage(message)
            val ok = activity.resources.getString(R.string.button_ok)
            builder.setPositiveButton(ok, HitTestDialogListener(this, result))
            builder.setNegativeButton(activity.resources.getString(R.string.button_cancel),
                NoOpDialogClickListener
            )
            val d: AlertDialog = builder.create()
            d.show()
            // Returning true uses up the long press only for images; any other target returns
            // false, so default handling goes on.
            return true
        }
        return false
    }
}
