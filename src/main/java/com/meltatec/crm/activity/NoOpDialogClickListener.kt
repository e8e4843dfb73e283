/*
 * Shared dialog click listener whose onClick ignores every click.
 */
package com.meltatec.crm.activity

import android.content.DialogInterface

object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) { }
}
