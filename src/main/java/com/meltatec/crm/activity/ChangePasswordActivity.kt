/*
 * Drives a password-reset screen: the phone number arrives in the launching intent and appears in
 * a non-focusable field. A send button requests an SMS code and then stays disabled for a
 * countdown. A submit button checks the code and new password before posting them to the reset
 * endpoint. Both network calls choose a language code from the saved preference and register with
 * the activity's shared disposable collection. Every registered click is routed through onClick,
 * and a successful reset posts MessageEvent(200) on EventBus and closes the activity.
 */
package com.meltatec.crm.activity

import android.text.Spannable
import android.text.SpannableString
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ImageSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meltatec.crm.event.MessageEvent
import app.network.NetworkConfig
import app.network.SchedulerTransformers
import app.util.I18nUtils
import app.util.RegexUtils
import app.util.PrefsUtils
import app.util.StringUtils
import app.util.EditTextWatcher
import app.util.ToastUtils
import com.meltatec.crm.R
import com.meltatec.crm.base.BaseActivity
import com.meltatec.crm.model.BaseModels
import com.meltatec.crm.networks.BaseObserver
import com.meltatec.crm.networks.HashMapNull
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class ChangePasswordActivity : BaseActivity(), View.OnClickListener {

    override fun initData() {
    }

    /**
     * Phone number used by both requests. It is set from the intent extra in initView and
     * overwritten with the trimmed field text on each send press, so the reset request uses the
     * value from the last send press.
     */
    private var etPhone: String = ""
    private var isPasswordVisible = false
    /**
     * Set after an invalid password has shown the error hint, so the hint and toast are not
     * repeated until a valid password clears it.
     */
    private var normHintShown = false
    /**
     * These getters call findViewById on every access rather than caching the view.
     */
    private val view1 get() = findViewById<View>(R.id.view1)
    private val tv_return_login get() = findViewById<View>(R.id.tv_return_login)
    private val stb_send_sms get() = findViewById<TextView>(R.id.stb_send_sms)
    private val stb_login get() = findViewById<View>(R.id.stb_login)
    private val iv_password_yes get() = findViewById<View>(R.id.iv_password_yes)
    private val iv_remove_phone get() = findViewById<View>(R.id.iv_remove_phone)
    private val iv_back get() = findViewById<View>(R.id.iv_back)
    private val et_phone get() = findViewById<EditText>(R.id.et_phone)
    private val et_sms_code get() = findViewById<EditText>(R.id.et_sms_code)
    private val et_set_new_password get() = findViewById<EditText>(R.id.et_set_new_password)
    private val tv_norm_content get() = findViewById<TextView>(R.id.tv_norm_content)
    private val iv_norm get() = findViewById<View>(R.id.iv_norm)

    override fun initView() {
        // The string template turns a missing "phone" extra into the text "null", while a missing
        // extras bundle throws at the !! operator.
        this.etPhone = "${intent.extras!!.getString("phone")}"

        view1.visibility = View.INVISIBLE

        tv_return_login.setOnClickListener(this)
        stb_send_sms.setOnClickListener(this)
        stb_login.setOnClickListener(this)
        iv_password_yes.setOnClickListener(this)
        iv_remove_phone.setOnClickListener(this)
        iv_back.setOnClickListener(this)

        et_phone.setText(RegexUtils.getPhoneNumber(this.etPhone))

        et_phone.addTextChangedListener(object : EditTextWatcher(et_phone, 5) {})
        // Typing into the phone field is blocked, but iv_remove_phone can still clear it.
        et_phone.isFocusable = false
        et_phone.isFocusableInTouchMode = false
    }

    fun showNormHint() {
        val text = StringUtils.getStringOrEmpty(R.string.login_password_norm_content) + " "
        val s = SpannableString(text)
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_error)!!
        // ImageSpan needs explicit bounds, so the icon is drawn at its intrinsic size. For a
        // 10-character message the text becomes 11 characters, and the span covers index 10 to 11.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val imageSpan = ImageSpan(drawable)
        // The span covers the trailing space.
        s.setSpan(imageSpan, text.length - 1, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_norm_content.setTextColor(ContextCompat.getColor(this, R.color.zfc3d3d))
        tv_norm_content.text = s
    }

    fun startCountdown() {
        // Ticks start at once, and take(59) stops after indices 0 to 58, each passed through
        // CountdownMapper(60) before display. The button stays disabled from subscription until
        // onComplete restores it and its label.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(59)
            .map(CountdownMapper(60))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { stb_send_sms.isEnabled = false }
            .subscribe(object : Observer<Long> {

                override fun onNext(remaining: Long) {
                    stb_send_sms.text = remaining.toString()
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {
                    stb_send_sms.isEnabled = true
                    stb_send_sms.text = StringUtils.getStringOrEmpty(R.string.login_send_sms_code)
                }

                override fun onSubscribe(d: Disposable) {
                    // Adding the subscription to the shared disposable lets it be disposed
                    // together with the network calls.
                    disposable.addAll(d)
                }
            })
    }

    fun modifyPassword() {
        val savedLang = PrefsUtils.getString("morelang")
        // The saved preference maps as follows: "chinese" gives zh_CN, "english" gives en, and
        // "system" or an empty value follows the device locale. Any other value, such as "french",
        // falls back to zh_CN.
        val modLang = when (savedLang) {
            "chinese" -> { "zh_CN" }
            "english" -> { "en" }
            "system", "" -> {
                if (I18nUtils.getLanguageTag(this).contains("zh")) {
                    "zh_CN"
                } else {
                    "en"
                }
            }
            else -> { "zh_CN" }
        }
        // The map is filled inside concatMap, so the fields are read when the stream runs. The
        // code and new password are trimmed here, though onClick validated the untrimmed password.
        Observable.just(object : HashMapNull() {})
            .concatMap { map ->
                map["phone"] = RegexUtils.getPhoneNumber(getPhone())
                val putSmsCode = et_sms_code.text.toString()
                map["phoneCode"] = putSmsCode.trim()
                val putPassword = et_set_new_password.text.toString()
                map["newPwd"] = putPassword.trim()
                NetworkConfig.getInstance().apiService.resetPassword(modLang, map)
            }
            .compose(SchedulerTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(disposable) {
                override fun onSuccess(data: BaseModels<Any>) {
                    // Only code 200 counts as success. Other codes show the server message and
                    // keep the screen open.
                    if (data.code == 200) {
                        ToastUtils.showShortFormatted("修改成功，请重新登录")
                        EventBus.getDefault().post(MessageEvent(200))
                        finish()
                    } else {
                        ToastUtils.showShortFormatted(data.message)
                    }
                }

                override fun onFailure(message: String) {}
            })
    }

    fun sendSmsCode() {
        val savedLang = PrefsUtils.getString("morelang")
        // Same preference-to-language mapping as in modifyPassword.
        val modLang = when (savedLang) {
            "chinese" -> { "zh_CN" }
            "english" -> { "en" }
            "system", "" -> {
                if (I18nUtils.getLanguageTag(this).contains("zh")) {
                    "zh_CN"
                } else {
                    "en"
                }
            }
            else -> { "zh_CN" }
        }
        NetworkConfig.getInstance().apiService
            .sendResetSmsCode(modLang, RegexUtils.getPhoneNumber(etPhone))
            .compose(SchedulerTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(disposable) {
                override fun onSuccess(data: BaseModels<Any>) {
                    // The countdown starts only when the server accepts the request, so a rejected
                    // request leaves the button enabled. The server message is shown in both
                    // cases.
                    if (data.code == 200) {
                        startCountdown()
                    }
                    ToastUtils.showShortFormatted(data.message)
                }

                override fun onFailure(message: String) {
                    ToastUtils.showShortFormatted(message)
                }
            })
    }

    override fun getLayoutId() = R.layout.activity_reset_or_change_password

    override fun onClick(v: View) {
        when(v.id) {
            R.id.iv_back,
            R.id.tv_return_login -> {
                finish()
            }
            R.id.stb_send_sms -> {
                // The field is re-read here, so after iv_remove_phone clears it, this empty check
                // stops the request.
                etPhone = et_phone.text.toString().trim()

                if (StringUtils.isEmpty(etPhone)) {
                    ToastUtils.showShortFormatted("请输入正确手机号")
                    return
                }

                sendSmsCode()
            }
            R.id.iv_password_yes -> {
                if (!isPasswordVisible) {
                    isPasswordVisible = true
                    iv_password_yes.isSelected = true
                    et_set_new_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    isPasswordVisible = false
                    iv_password_yes.isSelected = false
                    et_set_new_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Moves the cursor back to the end of the text after the transformation method is
                // swapped.
                et_set_new_password.setSelection(et_set_new_password.text.toString().length)
            }
            R.id.stb_login -> {
                val input = et_set_new_password.text.toString()

                // Checks run in order: SMS code, then presence of a password, then its format.
                // Each failure shows its own toast and returns.
                if (et_sms_code.text.toString().isEmpty()) {
                    ToastUtils.showShort(R.string.login_please_sms_code)
                    return
                }

                if (StringUtils.isEmpty(input)) {
                    ToastUtils.showShort(R.string.login_please_new_password)
                    return
                }

                val valid = RegexUtils.isValidPassword(input)
                // A valid password restores the neutral hint colour and icon and clears
                // normHintShown before the request is sent.
                if (valid) {
                    iv_norm.visibility = View.VISIBLE
                    tv_norm_content.setTextColor(ContextCompat.getColor(this, R.color.zcccccc))
                    tv_norm_content.text = StringUtils.getStringOrEmpty(R.string.login_password_norm_content)
                    normHintShown = false

                    modifyPassword()
                    return
                }

                // Repeated invalid submissions show nothing new until a valid one clears the flag.
                // The red hint stays on screen meanwhile.
                if (!normHintShown) {
                    iv_norm.visibility = View.GONE
                    showNormHint()
                    ToastUtils.showShort(R.string.login_toast_new_password)
                    normHintShown = true
                }
            }
            R.id.iv_remove_phone -> {
                et_phone.setText("")
                iv_remove_phone.visibility = View.GONE
            }
        }

    }

    /**
     * modifyPassword passes this value through RegexUtils.getPhoneNumber before sending it.
     */
    fun getPhone() = etPhone

}
