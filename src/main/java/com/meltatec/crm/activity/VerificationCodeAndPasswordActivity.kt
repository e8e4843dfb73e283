/*
 * Drives the second step of setting a new password: the user proves they are human with a slider
 * captcha, receives an SMS code, and submits that code with a new password. Phone number and area
 * code arrive as intent extras and feed every request. A successful save goes straight into a
 * password login, whose tokens are stored in preferences. An org-list fetch then decides the
 * destination: a web view whose URL carries the session, or back to LoginActivity.
 * `NetworkConfig.loginType` is shared state: set to 0 for login, 1 for the org fetch, and back to
 * 0 when it answers.
 */
package com.meltatec.crm.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.meltatec.crm.MyApplication
import com.meltatec.crm.R
import com.meltatec.crm.base.BaseActivity
import com.meltatec.crm.model.BaseModels
import com.meltatec.crm.model.LoginModel
import com.meltatec.crm.networks.BaseObserver
import com.meltatec.crm.networks.HashMapNull
import com.meltatec.crm.utlis.NetworkUtils
import com.meltatec.crm.view.StateButton
import com.luozm.captcha.Captcha

import app.network.NetworkConfig
import app.network.SchedulerTransformers
import app.util.ActivityJumpUtils
import app.util.ActivityStack
import app.util.AppBootstrap
import app.util.EditTextWatcher
import app.util.I18nUtils
import app.util.JsonUtils
import app.util.LoadingDialog
import app.util.PrefKeys
import app.util.PrefsUtils
import app.util.StatusBarUtil
import app.util.ToastUtils

import io.reactivex.Observable
import io.reactivex.functions.Function

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

/**
 * Screen controller that routes all button clicks through onClick and chains the network calls
 * with RxJava, tying each subscription to the base class's `disposable`.
 */
class VerificationCodeAndPasswordActivity : BaseActivity(), View.OnClickListener {
    /**
     * Filled from the "phoneNo" intent extra in initView; sent as `phone` in the save body, as
     * `mobile` in the SMS URL, and inside the login username.
     */
    private var phoneNo: String = ""
    private var smsSending = false
    /**
     * Created on the first successful SMS request and reused after that, so repeated sends restart
     * the same 60-second timer instead of stacking new ones.
     */
    private var countDownTimer: CountDownTimer? = null
    private var areaCode: String = ""
    /**
     * These getters call findViewById on every access, so each use repeats the lookup instead of
     * caching the view.
     */
    private val vp_iv_back get() = findViewById<View>(R.id.vp_iv_back)
    private val iv_remove_phone get() = findViewById<View>(R.id.iv_remove_phone)
    private val stb_send_sms get() = findViewById<StateButton>(R.id.stb_send_sms)
    private val iv_password_yes get() = findViewById<View>(R.id.iv_password_yes)
    private val stb_login get() = findViewById<StateButton>(R.id.stb_login)
    private val et_code get() = findViewById<EditText>(R.id.et_code)
    private val et_password get() = findViewById<EditText>(R.id.et_password)
    private val et_start_pic get() = findViewById<ImageView>(R.id.et_start_pic)
    private val tv_error get() = findViewById<TextView>(R.id.tv_error)
    private val et_login_enterprise_code get() = findViewById<EditText>(R.id.et_login_enterprise_code)

    override fun getLayoutId(): Int {
        return R.layout.activity_verification_code_password
    }

    override fun initData() {
    }

    /**
     * Ignores its CrmDataParams input and returns the org-list endpoint's raw response as a
     * String; fetchCrmData parses the JSON itself.
     */
    object OrgListMapper : Function<CrmDataParams, Observable<String>> {
        @Throws(Exception::class)
        override fun apply(it: CrmDataParams): Observable<String> {
            val crmDetailUrl = NetworkConfig.NEW_ORG_LIST
            return NetworkConfig.getInstance().apiService.fetchPlain(crmDetailUrl)
        }
    }

    /**
     * Empty map used only as the seed value that Observable.just hands to OrgListMapper.
     */
    class CrmDataParams : HashMapNull()

    /**
     * Sets a light status bar, copies the two expected extras into fields, and wires the clicks
     * and text watchers that enable the submit button.
     */
    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarMode(this, true, false)

        /**
         * Extras other than "areaCode" and "phoneNo" are ignored; `!!` throws if either key is
         * present but holds null.
         */
        intent?.extras?.let { bundle ->
            for (key in bundle.keySet()) {
                when (key) {
                    "areaCode" -> areaCode = bundle.getString(key)!!
                    "phoneNo" -> phoneNo = bundle.getString(key)!!
                }
            }
        }
        vp_iv_back.setOnClickListener(this)
        iv_remove_phone.setOnClickListener(this)
        stb_send_sms.setOnClickListener(this)
        iv_password_yes.setOnClickListener(this)
        stb_login.setOnClickListener(this)

        /**
         * The code field's watcher swaps the leading icon and re-checks whether submit can be
         * enabled, so edits to either field update the button.
         */
        et_code.addTextChangedListener(object :
            EditTextWatcher(et_code, 3, iv_remove_phone) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // An empty field gets the inactive icon and any text gets the active one; bounds
                // are set from the drawable's own minimum size.
                val drawable = if (et_code.text.toString() != "") {
                    if (et_code.text != null) {
                        resources.getDrawable(R.drawable.ic_phonenumber_ac)
                    } else {
                        resources.getDrawable(R.drawable.ic_phonenumber_de)
                    }
                } else {
                    resources.getDrawable(R.drawable.ic_phonenumber_de)
                }
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                et_start_pic.setImageDrawable(drawable)
                // Submit is enabled only when both the code and the password have at least 6
                // characters, e.g. a 6-digit code with a 5-character password leaves it disabled
                // and light-coloured.
                if (et_code.text.toString().length >= 6 && et_password.text.toString().length >= 6) {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_login.isEnabled = true
                } else {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login.isEnabled = false
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
            }
        })

        /**
         * Mirrors the same 6-and-6 rule from the password side, so the button state follows
         * whichever field changed last.
         */
        et_password.addTextChangedListener(object :
            EditTextWatcher(et_password, 1) {


            // Overrides onTextChanged without calling super, so the base watcher's own
            // onTextChanged logic does not run for this field.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (et_code.text.toString().length >= 6 && et_password.text.toString().length >= 6
                ) {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_login.isEnabled = true
                } else {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login.isEnabled = false
                }
            }
        })
    }

    /**
     * 关闭当前页面
     */
    private fun closeActivity() {
        this@VerificationCodeAndPasswordActivity.finish()
    }

    /**
     * Single click handler for back, submit, clear-code, password visibility and send-SMS.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.vp_iv_back -> {
                closeActivity()
            }
            R.id.stb_login -> {
                submitNewPassword()
            }
            R.id.iv_remove_phone -> {
                et_code.setText("")
                iv_remove_phone.visibility = View.GONE
            }
            // Uses the icon's selected state as the visibility flag: selected shows the password
            // in plain text, unselected masks it.
            R.id.iv_password_yes -> {
                iv_password_yes.isSelected = !iv_password_yes.isSelected
                val passwordShown = iv_password_yes.isSelected
                if (passwordShown) {
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of the text.
                et_password.setSelection(et_password.text.toString().length)
            }
            R.id.stb_send_sms -> {
                if (smsSending) return
                // The SMS request is sent only after the captcha dialog reports success in
                // onAccess.
                showCaptchaDialog()
            }
            else -> {
            }
        }
    }

    /**
     * Cancels a running countdown so its ticks stop touching this screen's button after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.run {
            cancel()
            countDownTimer = null
        }
    }

    /**
     * Posts the SMS code and the new password as JSON; the trimmed field values are sent, so
     * leading or trailing spaces are dropped.
     */
    private fun submitNewPassword() {
        val code = et_code.text.toString().trim()
        val newPassword = et_password.text.toString().trim()
        val url = "${NetworkConfig.apiUrl}/odms/common/member/activate/saveNew"
        // The current app language is passed as the first argument of submitToUrl.
        val lang = I18nUtils.getLanguage(MyApplication.getAppContext())

        // Body shape: {"areaCode","code","phone","pwd"}, built from the intent extras and the two
        // trimmed fields.
        val jsonBody: String = JsonUtils.toJson(
            mapOf(
                "areaCode" to areaCode,
                "code" to code,
                "phone" to phoneNo,
                "pwd" to newPassword
            )
        )
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()

        val requestBody: RequestBody = RequestBody.create(mediaType, jsonBody)
        // Schedulers come from the shared transformer using the application context, and results
        // are delivered through BaseObserver's onSuccess/onFailure.
        NetworkConfig.getInstance().apiService.submitToUrl(lang, url, requestBody)
            .compose(SchedulerTransformers.applySchedulers(MyApplication.getAppContext()))
            .subscribe(object : BaseObserver<BaseModels<Any>>(disposable) {
                override fun onSuccess(model: BaseModels<Any>) {
                    // Only code 200 counts as saved; it then logs in with a username built as
                    // "local:<phone>:<areaCode>", e.g. phone 5550100 and area 1 give
                    // "local:5550100:1", plus the new password. Any other code shows the server
                    // message.
                    if (model.code == 200) {
                        model.datas as Map<String, Object>?
                        login(
                            "local:$phoneNo:$areaCode",
                            newPassword
                        )
                    } else {
                        ToastUtils.showShortFormatted(model.message)
                    }
                }

                override fun onFailure(msg: String?) {
                    ToastUtils.showShortFormatted(msg)
                }
            })
    }

    /**
     * 请求短信
     */
    private fun requestPhoneCode() {
        // Area code and phone are concatenated into the query string without URL encoding.
        val phoneCodeUrl =
            NetworkConfig.apiUrl +
                    "/odms/common/member/phonecodeNew?areaCode=" + areaCode + "&mobile=" + phoneNo
        NetworkConfig.getInstance()
            .apiService
            .fetchDetail(phoneCodeUrl)
            .compose(SchedulerTransformers.applySchedulers(this))
            .subscribe(object :
                BaseObserver<BaseModels<Any>>(disposable) {
                override fun onSuccess(model: BaseModels<Any>) {
                    model.run {
                        // On code 200 the button is disabled and a 60-second countdown starts; any
                        // other code falls through past the early return and toasts the server
                        // message.
                        if (200 == model.code) {
                            ToastUtils.showShort(R.string.errcode_success)
                            stb_send_sms.isEnabled = false
                            if (countDownTimer == null) {
                                // Ticks every second and shows the remaining whole seconds, e.g.
                                // 42,300 ms left shows "42s"; when it finishes, the button shows
                                // its retry label and is clickable again.
                                countDownTimer =
                                    object : CountDownTimer(
                                        60000L, 1000L
                                    ) {
                                        @SuppressLint("SetTextI18n")
                                        override fun onTick(millisUntilFinished: Long) {
                                            stb_send_sms.text =
                                                ((millisUntilFinished / 1000).toString() + "s")
                                        }

                                        @SuppressLint("SetTextI18n")
                                        override fun onFinish() {
                                            stb_send_sms.text = "重新获取"
                                            stb_send_sms.isEnabled = true
                                            this.cancel()
                                        }
                                    }.start()
                            } else {
                                // Restarting the existing timer starts the full 60 seconds again.
                                countDownTimer!!.start()
                            }
                            return
                        }
                        ToastUtils.showShortFormatted(message)
                    }
                }

                override fun onFailure(msg: String?) {

                }

                override fun showReason(reason: BaseObserver.ExceptionReason?) {
                    ToastUtils.debugShow(reason.toString())
                }

                override fun onError(e: Throwable) {
                    ToastUtils.debugShow(e.getLocalizedMessage())
                }
            })
    }

    /**
     * 弹出滑块验证码
     */
    private fun showCaptchaDialog() {
        // Builds a fresh dialog and captcha view on every send click, so no captcha state carries
        // over between attempts.
        val view = LayoutInflater.from(this).inflate(R.layout.include_captcha_view, null)
        val dialog = Dialog(this, R.style.DialogTheme)
        dialog.setContentView(view)

        val captcha = view.findViewById<View>(R.id.captCha) as Captcha

        val imageViewClose = view.findViewById<View>(R.id.ic_close) as ImageView
        imageViewClose.setOnClickListener(DialogDismissListener(dialog))

        // Allows three failed slides; onFailed reports the remaining attempts from this limit.
        captcha.setMaxFailedCount(3)
        captcha.setCaptchaListener(object : Captcha.CaptchaListener {
            // After the third failure the dialog closes with a toast and no SMS is requested; the
            // returned string goes back to the captcha library.
            override fun onMaxFailed(): String {
                Toast.makeText(this@VerificationCodeAndPasswordActivity, "验证超过次数，你的帐号被封锁", Toast.LENGTH_SHORT)
                    .show()
                dialog.dismiss()
                return "可以走了"
            }

            // Each failure loads one of twelve puzzle images at random and resets the slider.
            // `number` is the failures so far, so after the first failure the toast reports 3 - 1
            // = 2 chances left.
            override fun onFailed(number: Int): String {
                val bitmapResource = when ((1..12).random()) {
                    1 -> R.mipmap.captcha_1
                    2 -> R.mipmap.captcha_2
                    3 -> R.mipmap.captcha_3
                    4 -> R.mipmap.captcha_4
                    5 -> R.mipmap.captcha_5
                    6 -> R.mipmap.captcha_6
                    7 -> R.mipmap.captcha_7
                    8 -> R.mipmap.captcha_8
                    9 -> R.mipmap.captcha_9
                    10 -> R.mipmap.captcha_10
                    11 -> R.mipmap.captcha_11

                    12 -> R.mipmap.captcha_12
                    else -> R.mipmap.captcha_1
                }
                captcha.setBitmap(bitmapResource)
                Toast.makeText(
                    this@VerificationCodeAndPasswordActivity,
                    "验证失败，您还有" + (captcha.getMaxFailedCount() - number) + "次机会",
                    Toast.LENGTH_SHORT
                ).show()
                captcha.reset(false)
                return "验证失败"
            }

            // Success closes the dialog before requesting the SMS code, then resets the captcha.
            override fun onAccess(time: Long): String {
                dialog.dismiss()
                requestPhoneCode()
                captcha.reset(true)
                return "验证通过"
            }
        })

        // Sizes the dialog to full screen width, centres it, adds the slide animation, and shows
        // it only when a window exists.
        val window: Window? = dialog.window
        if (window != null) {
            val decorView = window.decorView
            decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.CENTER
            window.setWindowAnimations(R.style.main_menu_animStyle) //添加动画
            window.attributes = layoutParams
            dialog.show()
        }
    }

    /**
     * dialog消失监听器
     */
    class DialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
        /**
         * Closes the captcha dialog without a verification result, so no SMS is sent.
         */
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }


    /**
     * 登录
     */
    private fun login(username: String, password: String) {
        // The raw username and password are saved under "name" and "passw" before the request
        // runs, whatever its outcome.
        PrefsUtils.put("name", username)
        PrefsUtils.put("passw", password)
        val language = PrefsUtils.getString("morelang")
        val selectLang = I18nUtils.resolveLocaleTag(this, language)
        var admin = ""
        // For local logins the "local:" prefix (6 characters) is cut off, so "local:5550100:1"
        // sends admin = "5550100:1"; other usernames send an empty admin.
        if (username.contains("local:")) {
            admin = username.substring(6)
        }
        // loginType stays 0 during the token request; fetchCrmData switches it to 1 for the
        // org-list call.
        NetworkConfig.loginType = 0
        LoadingDialog.getInstance().show(this)
        // A LoginParams map is sent through LoginRequestMapper to form the token request, and the
        // loading dialog shown just before is dismissed in onComplete or onFailure.
        Observable.just(LoginParams())
            .concatMap(
                LoginRequestMapper(
                    password, username, admin, selectLang
                )
            )
            .compose(SchedulerTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<LoginModel>(disposable) {
                // On success the app is initialised and the login flags are set; the credential
                // keys written depend on login_type, which is either "local" or "enterprise".
                override fun onSuccess(model: LoginModel) {
                    AppBootstrap.initialize(this@VerificationCodeAndPasswordActivity)
                    PrefsUtils.put(PrefKeys.isLoginKey, true)
                    PrefsUtils.put(PrefKeys.isUserPasswordCheckKey, true)
                    if (model.login_type == "local") {
                        PrefsUtils.put(
                            PrefKeys.userNameKey,
                            model.login_name
                        )
                        PrefsUtils.put(
                            PrefKeys.userPasswordKey,
                            password
                        )
                    } else if (model.login_type == "enterprise") {
                        PrefsUtils.put(
                            PrefKeys.firmUserNameKey,
                            model.login_name
                        )
                        PrefsUtils.put(
                            PrefKeys.firmUserCodeKey,
                            et_login_enterprise_code.text.toString()
                        )
                        PrefsUtils.put(
                            PrefKeys.firmUserPasswordKey,
                            password
                        )
                    }
                    PrefsUtils.put(PrefKeys.userIdKey, model.user_id)
                    PrefsUtils.put(
                        PrefKeys.loginTypeKey,
                        model.login_type
                    )
                    PrefsUtils.put(PrefKeys.accessTokenKey, model.access_token)
                    PrefsUtils.put(PrefKeys.refreshTokenKey, model.refresh_token)
                    PrefsUtils.put(PrefKeys.expiresInKey, model.expires_in)
                    PrefsUtils.put(PrefKeys.loginNameKey, model.name)
                    // Absolute expiry in epoch milliseconds, e.g. expires_in 7200 seconds adds
                    // 7,200,000 ms to the current time.
                    val expireTime =
                        System.currentTimeMillis() + model.expires_in * 1000
                    PrefsUtils.put(PrefKeys.expireTimeKey, expireTime)

                    // The org-list fetch runs only after every token value is stored.
                    fetchCrmData(model)
                }

                // With a network connection the failure text is parsed as JSON and its "error"
                // field picks the message; error values not listed show nothing. Without a
                // connection a "please open the network" toast is shown instead.
                override fun onFailure(msg: String?) {
                    if (NetworkUtils.isConnected()) {
                        LoadingDialog.getInstance().dismiss()
                        PrefsUtils.put(PrefKeys.isUserPasswordCheckKey, false)
                        // The credential error toast and the visible error label appear only while
                        // the label is hidden, so repeated failures do not toast again.
                        when (JsonUtils.parseJsonObject(msg).getString(
                            "error"
                        )) {
                            "invalid_grant", "user_not_found" -> if (!tv_error.isShown) {
                                ToastUtils.showShort(R.string.login_user_password_error)
                                tv_error.visibility = View.VISIBLE
                            }
                            "company_not_found" -> ToastUtils.showShort(R.string.enterprise_code_error)
                            "company_expired" -> ToastUtils.showShort(R.string.software_has_expired)
                            "company_unavailable" -> ToastUtils.showShort(R.string.software_is_disabled)
                        }
                    } else {
                        LoadingDialog.getInstance().dismiss()
                        ToastUtils.showShort(R.string.please_open_the_network)
                    }
                }

                // Dismisses the loading dialog when the login stream completes.
                override fun onComplete() {
                    LoadingDialog.getInstance().dismiss()
                }

            })
    }

    /**
     * Fetches the org list with loginType 1 and, when the server returns code 0, builds the home
     * web URL from the login tokens and the user's org and unit fields.
     */
    private fun fetchCrmData(model: LoginModel) {
        NetworkConfig.loginType = 1

        Observable.just(CrmDataParams())
            .concatMap(OrgListMapper)
            .compose(SchedulerTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<String>(disposable) {
                override fun onSuccess(data: String) {
                    // loginType goes back to 0 as soon as the org-list answer arrives, before the
                    // body is parsed.
                    NetworkConfig.loginType = 0
                    val jsonObject = JsonUtils.parseJsonObject(data)
                    val code = jsonObject.getString("code")
                    // `code` is a string in the JSON; Integer.valueOf turns it into a number, and
                    // only 0 takes the success path.
                    if (Integer.valueOf(code) == 0) {
                        val user = JsonUtils.parseJsonObject(data).getString("user")
                        val userObject = JSONObject(user)
                        val orgId = userObject.getString("mpmOrgId")
                        val memberId = userObject.getString("mpmMemberId")//会员Id
                        val memberNo = userObject.getString("memberNo")//会员编号
                        val crmUnitId = userObject.getString("crmUnitId")//业务单元编号
                        val crmUnitName = userObject.getString("crmUnitName")//业务单元名称
                        val builder = SpannableStringBuilder()
                        // The query string carries the access token twice, as `token` and
                        // `access_token`, along with the refresh token and login identity.
                        builder.append(NetworkConfig.homeUrl)
                            .append("?token=")
                            .append(model.access_token)
                            .append("&access_token=")
                            .append(model.access_token)
                            .append("&refresh_token=")
                            .append(model.refresh_token)
                            .append("&login_name=")
                            .append(model.login_name)
                            .append("&login_type=")
                            .append(model.login_type)
                            .append("&name=")
                        // The display name is URL-encoded and added only when non-empty; otherwise
                        // the `name=` parameter is left blank.
                        if (!TextUtils.isEmpty(model.name)) {
                            builder.append(Uri.encode(model.name))
                        }

                        // Fixed values for packageCode, hideHeader and lang are always appended;
                        // of the org and unit fields only the unit name is URL-encoded.
                        builder.append("&user_id=")
                            .append(model.user_id)
                            .append("&packageCode=crm_base")
                            .append("&hideHeader=1")
                            .append("&lang=zh_CN")
                            .append("&orgId=")
                            .append(orgId)
                            .append("&memberId=")
                            .append(memberId)//会员编号
                            .append("&memberNo=")
                            .append(memberNo)//会员编号
                            .append("&unitIds=")
                            .append(crmUnitId)//业务单元编号
                            .append("&unitNames=")
                            .append(Uri.encode(crmUnitName))//业务单元名称
                            .append("&userId=")
                            .append(model.user_id)
                        val bundle = Bundle()
                        bundle.putString("webUrl", builder.toString()) //内嵌的h5网址
                        // The same URL is saved in preferences and passed in the bundle, so it can
                        // be used again later.
                        PrefsUtils.put(PrefKeys.webUrlKey, builder.toString())
                        PrefsUtils.put(
                            PrefKeys.isLoginKey,
                            true
                        )
                        PrefsUtils.put(
                            PrefKeys.userNameKey,
                            model.login_name
                        )
                        // The stored password is read back from the field, trimmed, not taken from
                        // the login call's argument.
                        PrefsUtils.put(
                            PrefKeys.userPasswordKey,
                            et_password.text.toString().trim()
                        )
                        PrefsUtils.put(
                            PrefKeys.userIdKey,
                            model.user_id
                        )
                        PrefsUtils.put(
                            PrefKeys.loginTypeKey,
                            model.login_type
                        )
                        PrefsUtils.put(PrefKeys.orgIdKey, orgId)
                        PrefsUtils.put(PrefKeys.memberIdKey, memberId)
                        PrefsUtils.put(
                            PrefKeys.orgNameKey,
                            memberNo
                        )
                        PrefsUtils.put(PrefKeys.unitIdsKey, crmUnitId)
                        PrefsUtils.put(
                            PrefKeys.unitNamesKey,
                            crmUnitName
                        )
                        // All activities on the shared stack are finished before the web view is
                        // started with this activity as the context.
                        ActivityStack.getInstance().finishAll()
                        bundle.putBoolean(
                            "leftShow",
                            false
                        )
                        bundle.putBoolean(
                            "rightShow",
                            true
                        )
                        // Opens WebViewActivity with the URL, leftShow false and rightShow true.
                        ActivityJumpUtils.startActivity(
                            this@VerificationCodeAndPasswordActivity,
                            WebViewActivity::class.java,
                            bundle
                        )
                        Log.i("打印数据", "${code}隔开$user")
                    } else {
                        val hint: String = resources.getString(R.string.no_match_crm)
                        // A non-zero code shows the response's "msg", or the "no matching CRM"
                        // string if that field is missing, and then always returns to
                        // LoginActivity through finally.
                        try {
                            val msg = jsonObject.getString("msg")
                            ToastUtils.showShortFormatted(msg)
                        } catch (e: JSONException) {
                            ToastUtils.showShortFormatted(hint)
                        } finally {
                            ActivityJumpUtils.startActivity(
                                this@VerificationCodeAndPasswordActivity,
                                LoginActivity::class.java
                            )
                        }
                    }
                }

                // Resets loginType and shows the failure message; no navigation happens in this
                // case.
                override fun onFailure(msg: String) {
                    NetworkConfig.loginType = 0
                    ToastUtils.showShortFormatted(msg)
                }
            })
    }

    /**
     * Fills the request map with the OAuth-style password grant fields and calls the login
     * endpoint with the chosen locale tag.
     */
    private class LoginRequestMapper(
        private val password: String,
        private val username: String,
        private val admin: String,
        private val lang: String
    ) : Function<LoginParams, Observable<LoginModel>> {
        @Throws(Exception::class)
        override fun apply(it: LoginParams): Observable<LoginModel> {
            // Writes into the LoginParams instance passed in, so each login call needs its own
            // fresh map, as login provides with Observable.just.
            it["grant_type"] = "password"
            it["password"] = password
            it["username"] = username
            it["admin"] = admin
            return NetworkConfig.getInstance()
                .apiService
                .login(
                    lang,
                    it
                )
        }
    }

    /**
     * Empty map used as the seed for LoginRequestMapper, which fills in the login fields.
     */
    class LoginParams : HashMapNull()

}
