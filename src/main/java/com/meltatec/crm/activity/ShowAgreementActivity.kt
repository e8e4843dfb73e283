/*
 * Puts a service and privacy agreement dialog in front of StartActivity. On create it reads a
 * stored flag that defaults to true and, while it is true, shows the agreement dialog; otherwise
 * it goes straight to StartActivity. Confirming writes false to the flag, so later launches skip
 * the dialog, and opens StartActivity; declining shows a second dialog whose confirm returns to
 * the agreement and whose cancel kills the process. The agreement text carries two clickable,
 * colored ranges that open WebviewAgreementActivity with the service or privacy URL.
 */
package com.meltatec.crm.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.meltatec.crm.R

import app.network.NetworkConfig
import app.util.ActivityJumpUtils
import app.util.I18nUtils
import app.util.PrefKeys
import app.util.PrefsUtils
import com.meltatec.crm.utlis.dialog.CustomDialog

class ShowAgreementActivity : AppCompatActivity() {

    /**
     * True means the agreement dialog still has to be shown; loadAgreementState overwrites it from
     * preferences before navigateNext reads it.
     */
    private var isAgree: Boolean = true

    private fun openRejectDialog() {
        showRejectDialog()
    }

    private fun openAgreeDialog() {
        showAgreeDialog()
    }

    private fun isEmptyString(target: String?): Boolean {
        // True for null or "", so both an unset and an empty preference count as empty.
        return target == null || "" == target
    }

    private fun buildAgreementText(): SpannableStringBuilder {
        val bodyHint = resources.getString(R.string.dialog_message)
        // A missing, empty or "system" preference falls back to the device language.
        var lang = PrefsUtils.getString("morelang")
        if (isEmptyString(lang) || "system" == lang) {
            lang = if (I18nUtils.getLanguageTag(this).contains("zh")) {
                "chinese"
            } else {
                "english"
            }
        }

        // Both bundles carry webUrl, title and show=true for WebviewAgreementActivity; they are
        // built once per call and captured by the click spans.
        val serviceArgs = Bundle().apply {
            putString("webUrl", NetworkConfig.agreementUrl)
            putString("title", "服务协议")
        }

        val privacyArgs = Bundle().apply {
            putString("webUrl", NetworkConfig.privacyPolicyUrl)
            putString("title", "隐私政策")
        }

        serviceArgs.putBoolean("show", true)
        privacyArgs.putBoolean(
            "show",
            true
        )

        val agreementText = SpannableStringBuilder()
            .append(bodyHint)

        val serviceClick = object : ClickableSpan() {

            override fun onClick(widget: View) {
                ActivityJumpUtils.startActivity(this@ShowAgreementActivity, WebviewAgreementActivity::class.java, serviceArgs)
            }
        }

        // 服务协议、隐私政策在dialog_message中的位置（中英文不同）
        var serviceStart = 47
        // Offsets follow the resolved language, not the loaded text: in the Chinese case the
        // service link covers indices 47 to 52 and privacy 54 to 59, leaving 53 plain. Any value
        // other than "english" uses these, and setSpan throws IndexOutOfBoundsException if an end
        // exceeds the text length.
        var serviceEnd = 53
        var privacyStart = 54
        var privacyEnd = 60
        if ("english" == lang) {
            serviceStart = 144
            serviceEnd = 174
            privacyStart = 178
            privacyEnd = 206
        }
        agreementText.setSpan(
            serviceClick,
            serviceStart, serviceEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Each link range gets both a ClickableSpan and a ForegroundColorSpan over the same start
        // and end.
        agreementText.setSpan(
            ForegroundColorSpan(Color.parseColor("#580EFF")),
            serviceStart,
            serviceEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )


        val privacyClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActivityJumpUtils.startActivity(this@ShowAgreementActivity, WebviewAgreementActivity::class.java, privacyArgs)
            }
        }
        agreementText.setSpan(
            privacyClick,
            privacyStart,
            privacyEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        agreementText.setSpan(
            ForegroundColorSpan(Color.parseColor("#580EFF")),
            privacyStart,
            privacyEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return agreementText
    }

    private fun loadAgreementState() {
        // Defaults to true when nothing is stored, so a first launch shows the agreement.
        isAgree = PrefsUtils.getBoolean(PrefKeys.agreeAgreementKey, true)
    }

    private fun navigateNext() {
        if (isAgree) {
            showAgreeDialog()
        } else {
            // Replaces this activity's intent and starts that same intent, then finishes so back
            // does not return here.
            setIntent(Intent(this, StartActivity::class.java))
            startActivity(intent)
            finish()
        }
    }

    private fun getLayoutId(): Int {
        return R.layout.activity_open_click
    }

    /**
     * 协议不同意时的提示dialog
     */

    private fun showRejectDialog() {
        val title = resources.getString(R.string.dialog_notAgreetitle)
        val message = resources.getString(R.string.dialog_notAgree)
        val yesButton = resources.getString(R.string.dialog_notAgreeyesbutton)
        val noButton = resources.getString(R.string.dialog_notAgreenobutton)
        CustomDialog(this@ShowAgreementActivity).setTitleText(title).setMessageText(message).setConfirmText(yesButton).setCancelText(noButton)
            .setListener(object : CustomDialog.DialogActionListener {
                override fun onConfirm() {
                    openAgreeDialog()
                }

                override fun onCancel() {
                    // Cancel ends the app's process at once without finishing the activity.
                    Process.killProcess(Process.myPid())
                }

            }).show()
    }

    /**
     * 协议同意dialog
     */
    private fun showAgreeDialog() {
        val title = resources.getString(R.string.dialog_title)
        val text = buildAgreementText()
        CustomDialog(this@ShowAgreementActivity).setTitleText(title).setSpannableMessage(text)
            .setConfirmText(resources.getString(R.string.dialog_yesbutton))
            .setCancelText(resources.getString(R.string.dialog_nobutton)).setListener(object : CustomDialog.DialogActionListener {
                override fun onConfirm() {
                    Toast.makeText(
                        this@ShowAgreementActivity,
                        R.string.dialog_agreetext,
                        Toast.LENGTH_LONG
                    ).show()
                    // Writing false makes navigateNext go straight to StartActivity on later
                    // launches.
                    PrefsUtils.put(PrefKeys.agreeAgreementKey, false)
                    ActivityJumpUtils.startActivity(this@ShowAgreementActivity, StartActivity::class.java)
                    finish()
                }

                override fun onCancel() {
                    openRejectDialog()
                }

            }).show()
    }

    /**
     * The layout is set first, and the stored flag must be loaded before navigateNext decides
     * between the dialog and StartActivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        loadAgreementState()
        navigateNext()
    }
}
