/*
 * Click listener that dismisses the given dialog, which must not be null.
 */
package com.meltatec.crm.activity

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog?) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog!!.dismiss()
    }
}
