/*
 * Install-button handler that starts an ACTION_VIEW intent on the fallback Uri held in the link
 * listener's targetRef.
 */
package com.meltatec.crm.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

class OpenUriDialogListener(private val openLink: OpenLinkDialogListener) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        val listener = openLink
        listener.client.activity.startActivity(Intent(Intent.ACTION_VIEW, listener.targetRef.element as Uri?))
    }
}
