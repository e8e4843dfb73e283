/*
 * Positive-button handler for the app-link dialog built in
 * WebViewClientImpl.shouldOverrideUrlLoading. The three Ref holders are the ones filled there:
 * uriRef holds the clicked Uri, nameRef the quoted app label and targetRef the fallback Uri. Their
 * elements are read at click time.
 */
package com.meltatec.crm.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.meltatec.crm.R
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class OpenLinkDialogListener(
    val client: WebViewClientImpl,
    val uriRef: Ref.ObjectRef<*>,
    val nameRef: Ref.ObjectRef<*>,
    val targetRef: Ref.ObjectRef<*>
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        try {
            // Any exception from the cast or from startActivity counts as "no app can open this
            // link" and leads to the install prompt below.
            client.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse((uriRef.element as Uri).toString())))
        } catch (e: Exception) {
            val builder = AlertDialog.Builder(client.activity)
            // The message joins two string resources around nameRef's label; the install button
            // chains to OpenUriDialogListener, which reads targetRef from this listener.
            builder.setMessage(client.activity.resources.getString(R.string.string_not_detect) + (nameRef.element as String?) + client.activity.resources.getString(R.string.string_client_retry))
            builder.setCancelable(false)
            builder.setPositiveButton(client.activity.resources.getString(R.string.string_install), OpenUriDialogListener(this))
            builder.setNegativeButton(R.string.face_cancel, null)
            builder.create().show()
        }
    }
}
