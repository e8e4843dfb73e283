/*
 * Password check screen built on BaseActivity. initView wires the back and done buttons to
 * onClick, and the done button compares the typed text with the password stored under
 * userPasswordKey. Back calls finish without setResult, so the caller receives RESULT_CANCELED.
 */
package com.meltatec.crm.activity

import android.view.View
import android.widget.EditText

import app.util.PrefKeys
import app.util.PrefsUtils
import app.util.ToastUtils

import com.meltatec.crm.R
import com.meltatec.crm.base.BaseActivity

/**
 * Asks for the password and checks it against the saved one: a match finishes with RESULT_OK,
 * a mismatch shows a message and stays open.
 */
class ValidatePasswordActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_validate_password
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        findViewById<View>(R.id.stb_done).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.stb_done -> {
                val password = findViewById<EditText>(R.id.et_password).text.toString()
                // Kotlin == compares the text contents and gives false when the stored value is
                // null.
                if (password == PrefsUtils.getString(PrefKeys.userPasswordKey)) {
                    // The result has to be set before finish for the caller to receive it.
                    setResult(RESULT_OK)
                    finish()
                } else {
                    ToastUtils.showShort(R.string.login_user_password_error)
                }
            }
        }
    }
}
