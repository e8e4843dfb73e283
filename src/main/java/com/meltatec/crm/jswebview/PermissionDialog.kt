/*
 * Dialog fragment that shows a title and text passed in through its arguments bundle. It stays on
 * screen until its caller dismisses it.
 */
package com.meltatec.crm.jswebview

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Explains why a permission is asked for (title and text) while the system permission prompt is
 * shown; JsPickFileProcess dismisses it once the request is answered.
 */
class PermissionDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The text comes from the arguments, so the dialog can be rebuilt with it after the
        // fragment is recreated.
        return AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString("title"))
            .setMessage(requireArguments().getString("detail"))
            .create()
    }

    companion object {
        /**
         * Build the dialog through this method so that both argument keys are present.
         */
        fun newInstance(title: String, detail: String): PermissionDialog {
            val dialog = PermissionDialog()
            dialog.arguments = Bundle().apply {
                putString("title", title)
                putString("detail", detail)
            }
            return dialog
        }
    }
}
