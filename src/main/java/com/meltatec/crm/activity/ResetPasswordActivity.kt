/*
 * Runs a phone-based password reset screen: the user enters a phone number, requests an SMS code,
 * then submits that code with a new password. The send-SMS click validates the phone and stores it
 * in a field, and the later reset request sends whatever that click last stored, or an empty
 * string if it was never pressed. Both requests pick a language code from the saved preference,
 * pass through SchedulerTransformers with the activity's shared disposable container, and report
 * results as toasts. A successful SMS send starts a per-second countdown on the send button, and a
 * successful reset posts a MessageEvent on EventBus and closes the screen.
 */
package com.meltatec.crm.activity

import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.meltatec.crm.R
import com.meltatec.crm.base.BaseActivity
import com.meltatec.crm.event.MessageEvent
import com.meltatec.crm.model.BaseModels
import app.network.NetworkConfig
import app.network.SchedulerTransformers
import com.meltatec.crm.networks.BaseObserver
import app.util.I18nUtils
import app.util.EditTextWatcher
import app.util.PrefsUtils
import app.util.RegexUtils
import app.util.UrlUtils
import app.util.StringUtils
import app.util.ToastUtils
import com.meltatec.crm.view.StateButton

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

import java.util.concurrent.TimeUnit

class ResetPasswordActivity : BaseActivity(), View.OnClickListener {

    /**
     * Whether the new-password field shows plain text; the iv_password_yes click flips it and
     * keeps the icon's selected state in step.
     */
    private var passwordVisible: Boolean = false
    /**
     * Set after the password-rule warning has been shown for an invalid password, so further
     * invalid submits neither repeat the toast nor redraw the warning; a valid password clears it
     * again.
     */
    private var normWarningShown: Boolean = false
    /**
     * Written only by the stb_send_sms click (trimmed, then passed through
     * RegexUtils.getPhoneNumber) and read by both sendSmsCode and modifyPassword.
     */
    private var phone = ""

    override fun getLayoutId(): Int = R.layout.activity_reset_or_change_password

    override fun initData() {
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_phone).text = StringUtils.getStringOrEmpty(R.string.login_bind_phone_number)
        findViewById<TextView>(R.id.tv_change_password).text = StringUtils.getStringOrEmpty(R.string.login_reset_password)

        // The footer is two strings joined; only the first part gets the zcccccc color, since the
        // span runs from 0 to that string's length, e.g. a 6-character first part colors indices 0
        // to 5.
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(StringUtils.getStringOrEmpty(R.string.login_account_login)).append(
            StringUtils.getStringOrEmpty(R.string.login_go_login))
        val color = ForegroundColorSpan(ContextCompat.getColor(this, R.color.zcccccc))
        spannableStringBuilder.setSpan(color, 0,
            StringUtils.getStringOrEmpty(R.string.login_account_login).length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tv_return_login).text = spannableStringBuilder
        findViewById<TextView>(R.id.tv_return_login).setOnClickListener(this)
        findViewById<StateButton>(R.id.stb_send_sms).setOnClickListener(this)
        findViewById<StateButton>(R.id.stb_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_password_yes).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_remove_phone).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        // The phone field gets an EditTextWatcher tied to the clear icon, the same icon whose
        // click empties the field and hides itself.
        findViewById<AppCompatEditText>(R.id.et_phone).addTextChangedListener(
            object : EditTextWatcher(findViewById<AppCompatEditText>(R.id.et_phone),
                5,
                findViewById<ImageView>(R.id.iv_remove_phone)) {

            })
    }

    private fun modifyPassword() {
        // Language code for the request: "chinese" gives zh_CN, "english" gives en, "system" or an
        // empty value follows the device tag, and any other stored value keeps zh_CN.
        var lange = "zh_CN"
        when (PrefsUtils.getString("morelang")) {
            "chinese" -> {
                lange = "zh_CN"
            }
            "english" -> {
                lange = "en"
            }
            "system", "" -> {
                if (I18nUtils.getLanguageTag(this).contains("zh")) {
                    lange = "zh_CN"
                } else {
                    lange = "en"
                }
            }
        }
        // The parameters are filled inside concatMap, so the SMS code and password are read from
        // the fields when the chain is subscribed, and both are trimmed before being put.
        Observable.just(ModifyPasswordParams()).concatMap {
            it.put("phone", phone)

            val smsCode = findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString()
            it.put("phoneCode", smsCode.trim())

            val password = findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString()
            it.put("newPwd", password.trim())
            NetworkConfig.getInstance().apiService.resetPassword(lange,
                it
            )
        }.compose(SchedulerTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(disposable) {
                override fun onSuccess(baseModel: BaseModels<Any>) {
                    // Only a body code of 200 counts as success; any other code shows the server
                    // message and leaves the screen open for another try.
                    if (baseModel.code == 200) {
                        ToastUtils.showShort("重置成功")
                        // The event is posted before finish so it goes out while this activity
                        // still exists.
                        EventBus.getDefault().post(MessageEvent(200))
                        finish()
                    } else {
                        ToastUtils.showShort(baseModel.message)
                    }
                }

                override fun onFailure(message: String) {
                    ToastUtils.showShort(message)
                }
            })
    }

    /**
     * Appends one space to the rule text and replaces that last character with an error icon, e.g.
     * a 20-character text becomes 21 and the image covers index 20 only.
     */
    private fun showNormWarning() {
        val stringBuilder = SpannableString(
            StringUtils.getStringOrEmpty(R.string.login_password_norm_content).toString() + " "
        )
        // The !! throws if the ic_error drawable cannot be loaded.
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_error)!!
        // ImageSpan draws the drawable at its bounds, so they are set to the intrinsic size first.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val imageSpan = ImageSpan(drawable)
        stringBuilder.setSpan(
            imageSpan,
            stringBuilder.length - 1,
            stringBuilder.length,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The red zfc3d3d color marks the warning state; the valid-password branch in onClick sets
        // zcccccc and the plain text back.
        findViewById<TextView>(R.id.tv_norm_content).setTextColor(
            ContextCompat.getColor(this, R.color.zfc3d3d)
        )
        findViewById<TextView>(R.id.tv_norm_content).text = stringBuilder
    }

    private fun sendSmsCode() {
        // Same language choice as modifyPassword: zh_CN by default, en for "english", device tag
        // for "system" or empty.
        var lange = "zh_CN"
        when (PrefsUtils.getString("morelang")) {
            "chinese" -> {
                lange = "zh_CN"
            }
            "english" -> {
                lange = "en"

            }
            "system", "" -> {
                if (I18nUtils.getLanguageTag(this).contains("zh")) {
                    lange = "zh_CN"
                } else {
                    lange = "en"
                }
            }
        }
        NetworkConfig.getInstance().apiService.sendResetSmsCode(lange, phone)
            .compose(SchedulerTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(disposable) {
                override fun onSuccess(baseModel: BaseModels<Any>) {
                    // The countdown starts only on code 200, but the server message is toasted in
                    // every case, so a refused send still shows its reason.
                    if (baseModel.code == 200) {
                        startCountdown()
                    }
                    ToastUtils.showShort(baseModel.message)
                }

                override fun onFailure(message: String) {
                    ToastUtils.showShort(message)
                }
            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back,
            R.id.tv_return_login -> {
                finish()
            }

            // Toggles between plain and masked text for the new password.
            R.id.iv_password_yes -> {
                if (!passwordVisible) {
                    passwordVisible = true
                    findViewById<ImageView>(R.id.iv_password_yes).isSelected = true
                    findViewById<AppCompatEditText>(R.id.et_set_new_password).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    passwordVisible = false
                    findViewById<ImageView>(R.id.iv_password_yes).isSelected = false
                    findViewById<AppCompatEditText>(R.id.et_set_new_password).transformationMethod = PasswordTransformationMethod
                        .getInstance()
                }
                // Re-applies the selection at the end of the text after the transformation method
                // is swapped.
                findViewById<AppCompatEditText>(R.id.et_set_new_password).setSelection(findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().length)
            }

            R.id.iv_remove_phone -> {
                findViewById<AppCompatEditText>(R.id.et_phone).setText("")
                findViewById<ImageView>(R.id.iv_remove_phone).visibility = View.GONE
            }

            // Checks run in a fixed order: SMS code present, then password present, then
            // RegexUtils.isValidPassword; only when all pass is the request sent.
            R.id.stb_login -> {
                val password = findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString()

                val smsCode = findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString()
                if (smsCode.isEmpty()) {
                    ToastUtils.showShort(R.string.login_please_sms_code)
                    return
                }

                if (!StringUtils.isEmpty(password)) {
                    if (RegexUtils.isValidPassword(password)) {
                        // A valid password restores the normal hint (icon visible, grey color,
                        // plain rule text) and clears the warning flag before sending.
                        findViewById<ImageView>(R.id.iv_norm).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_norm_content).setTextColor(
                            ContextCompat.getColor(this, R.color.zcccccc)
                        )
                        findViewById<TextView>(
                            R.id.tv_norm_content
                        ).text = StringUtils.getStringOrEmpty(R.string.login_password_norm_content)
                        normWarningShown = false
                        modifyPassword()
                    } else {
                        // While the flag is set, an invalid password produces no feedback at all,
                        // so the first warning stays on screen until a valid password is entered.
                        if (!normWarningShown) {
                            findViewById<ImageView>(R.id.iv_norm).visibility = View.GONE
                            showNormWarning()
                            ToastUtils.showShort(R.string.login_toast_new_password)
                            normWarningShown = true
                        }
                    }
                } else {
                    ToastUtils.showShort(R.string.login_please_new_password)
                }
            }

            R.id.stb_send_sms -> {
                // The field is stored even when it then fails the check, so a later reset sends
                // this value, not the last one that passed.
                phone = findViewById<AppCompatEditText>(R.id.et_phone).text.toString()
                phone = phone.trim()
                phone = RegexUtils.getPhoneNumber(phone)
                // Both checks must pass: a non-empty result of getPhoneNumber and
                // UrlUtils.isMobileNumber.
                if (!StringUtils.isEmpty(phone) && UrlUtils.isMobileNumber(phone)) {
                    sendSmsCode()
                } else {
                    ToastUtils.showShort("请输入正确手机号")
                }
            }
        }
    }


    private fun startCountdown() {
        // interval(0, 1s) emits 0, 1, 2, ... starting at once; take(59) keeps 0 to 58, and
        // CountdownMapper(60) turns them into 60 down to 2, after which onComplete restores the
        // label.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(59)
            .map(CountdownMapper(60))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Disables the send button as soon as the countdown is subscribed, so no second
                // SMS can be requested while it runs.
                findViewById<StateButton>(R.id.stb_send_sms).isEnabled = false
            }
            .subscribe(object : Observer<Long> {
                fun updateCountdown(number: Long) {
                    findViewById<StateButton>(R.id.stb_send_sms).text = number.toString()
                }

                override fun onComplete() {
                    // Re-enables the button and puts back the send-SMS label once all 59 values
                    // have been shown.
                    findViewById<StateButton>(R.id.stb_send_sms).isEnabled = true
                    findViewById<StateButton>(
                        R.id.stb_send_sms
                    ).text = StringUtils.getStringOrEmpty(R.string.login_send_sms_code)
                }

                override fun onSubscribe(d: Disposable) {
                    // Adds the countdown to the activity's shared disposable container, the same
                    // one passed to both BaseObservers.
                    disposable.addAll(d)
                }

                override fun onNext(number: Long) {
                    updateCountdown(number)
                }

                override fun onError(e: Throwable) {
                }

            })
    }
}
