/*
 * Signs a user in with a username and password, tags the account as local or enterprise, then
 * loads CRM organisation data and opens the home web page with tokens and user fields in its query
 * string. The login button goes through onClick to isOneLogin, which pre-checks the credentials;
 * only response code 200 calls login. login stores the tokens and passes the LoginModel to
 * fetchCrmData, whose success path saves everything to preferences, finishes all activities and
 * opens WebViewActivity. A sticky WebModel event, or NetworkConfig.loginFrom being "login" in
 * initView, can start the same chain. The username, password, langSetting, resolvedLang and
 * areaCode fields are shared state read by the request builders, so they must be set before
 * isOneLogin or login runs.
 */
package com.meltatec.crm.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.meltatec.crm.R
import com.meltatec.crm.base.BaseActivity
import com.meltatec.crm.model.BaseModels
import com.meltatec.crm.model.IsLoginModel
import com.meltatec.crm.model.LoginModel
import com.meltatec.crm.model.QQUserInfoModel
import com.meltatec.crm.model.WebModel
import com.meltatec.crm.model.WeiXinTokenModel
import com.meltatec.crm.networks.BaseObserver
import com.meltatec.crm.networks.HashMapNull
import com.meltatec.crm.view.StateButton
import com.meltatec.crm.utlis.KeyboardUtils

import com.meltatec.crm.event.MessageEvent
import app.network.NetworkConfig
import app.network.SchedulerTransformers
import app.util.ActivityJumpUtils
import app.util.ActivityStack
import app.util.AppBootstrap
import app.util.JsonUtils
import app.util.I18nUtils
import app.util.PrefKeys
import app.util.PrefsUtils
import app.util.StatusBarUtil
import app.util.StringUtils
import app.util.EditTextWatcher
import app.util.ToastUtils
import app.util.UrlUtils

import com.google.gson.reflect.TypeToken
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import io.reactivex.Observable
import io.reactivex.functions.Function

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import kotlin.system.exitProcess

/**
 * The activity is its own click listener: every view registered in initView reports to onClick,
 * which branches on the view id.
 */
class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * 控制密码可视
     */
    private var passwordVisible = false
    /**
     * 记录返回键（back）的单击事件
     */
    private var lastBackPressTime: Long = 0
    /**
     * 微信登录返回的的
     */
    private var weiXinToken: WeiXinTokenModel? = null
    /**
     * QQ 登录使用的 Tencent 对象
     */
    private lateinit var mTencent: Tencent
    /**
     * QQ登录的监听
     */
    private lateinit var loginListener: IUiListener
    /**
     * 控制本地的密码可视
     */
    private var passwordVisibleLocal = false
    /**
     * 控制企业的密码可视
     */
    private var passwordVisibleEnterprise = false
    /**
     * 布局变化的监听
     */
    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * 记录手机号码带来的用户名
     */
    var username: String = ""
    /**
     * 记录手机上一次登录密码
     */
    var password: String = ""
    /**
     * 上传语言
     */
    var langSetting = ""
    /**
     * Language code passed as the first argument to checkStandardLogin and login. onResume sets it
     * to "zh_CN" or "en", while langSetting may hold "system" and is the value that goes into page
     * URLs. If the "morelang" preference holds any value other than "", "system", "english" or
     * "chinese", neither field changes.
     */
    var resolvedLang = ""
    /**
     * 电话的区号
     */
    var areaCode: Int = 86
    /**
     * 跳转页面携带的参数
     */
    private val extras = Bundle()
    /**
     * Loaded in initData from PrefKeys.startIsFirstKey, and true when that key has never been
     * written.
     */
    private var agreedPolicy = true
    /**
     * These are getters, not cached fields: every read calls findViewById again on the current
     * layout.
     */
    private val stb_login get() = findViewById<StateButton>(R.id.stb_login)
    private val iv_password_yes get() = findViewById<View>(R.id.iv_password_yes)
    private val tv_forget_password get() = findViewById<View>(R.id.tv_forget_password)
    private val iv_remove_phone get() = findViewById<View>(R.id.iv_remove_phone)
    private val tv_login_agree_select get() = findViewById<View>(R.id.tv_login_agree_select)
    private val tv_enterprise_add get() = findViewById<View>(R.id.tv_enterprise_add)
    private val et_username get() = findViewById<EditText>(R.id.et_username)
    private val et_password get() = findViewById<EditText>(R.id.et_password)
    private val et_login_enterprise_code get() = findViewById<EditText>(R.id.et_login_enterprise_code)
    private val tv_error get() = findViewById<TextView>(R.id.tv_error)
    private val tv_login_agree get() = findViewById<TextView>(R.id.tv_login_agree)
    private val view5 get() = findViewById<View>(R.id.view5)
    private val tv_account_switch get() = findViewById<TextView>(R.id.tv_account_switch)
    private val loginProgressBar get() = findViewById<View>(R.id.loginProgressBar)
    /**
     * 初始化数据
     */
    override fun initData() {
        // A missing preference yields the default, true.
        agreedPolicy = PrefsUtils.getBoolean(PrefKeys.startIsFirstKey, true)
        // Must be assigned before onActivityResult forwards a QQ result to it. onJsonResult first
        // stores the token and openid on mTencent, then calls startQqLogin. That order matters
        // because startQqLogin reads mTencent.qqToken.
        loginListener = object : TencentLoginListener() {
            override fun onJsonResult(jsonObject: JSONObject) {
                handleQqToken(jsonObject)
                startQqLogin()
            }
        }

    }

    /**
     * Wires click listeners, the text watchers and the layout listener, then sets the agreement
     * text. Last, it may start an automatic login.
     */
    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarMode(this, true, false)
        // Pairs with the unregister in onDestroy. Both subscribers are sticky, so a WebModel or
        // MessageEvent posted before this point is delivered as soon as registration happens. That
        // can start isOneLogin from inside initView.
        EventBus.getDefault().register(this)
        stb_login!!.setOnClickListener(this)
        iv_password_yes!!.setOnClickListener(this)
        tv_forget_password!!.setOnClickListener(this)
        iv_remove_phone!!.setOnClickListener(this)
        tv_login_agree_select!!.setOnClickListener(this)
        tv_enterprise_add!!.setOnClickListener(this)
        tv_account_switch.setOnClickListener(this)

        //登录帐号变化检测
        et_username!!.addTextChangedListener(object : EditTextWatcher(et_username!!, 3, iv_remove_phone!!) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // Empty text gives the default account icon; any other text gives the selected
                // one.
                var drawable: Drawable = if (et_username!!.text.toString() == "") {
                    resources.getDrawable(R.drawable.ic_logn_account_default)
                } else {
                    if (et_username!!.text != null) {
                        resources.getDrawable(R.drawable.ic_logn_account_selected)
                    } else {
                        resources.getDrawable(R.drawable.ic_logn_account_default)
                    }
                }
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                // Only the left compound drawable is set; passing null clears the top, right and
                // bottom slots.
                et_username!!.setCompoundDrawables(drawable, null, null, null)
            }

            // Any edit hides the error line. That causes a layout pass, and the global layout
            // listener then re-anchors the agreement text under view5.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (tv_error.visibility == View.VISIBLE) {
                    tv_error!!.visibility = View.GONE
                }

                // 当输入框有输入的时候按钮背景颜色变换,并且可以进行点击状态变换
                if (et_username!!.text.toString() != "" && et_password!!.text.toString() != "") {
                    stb_login!!.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_login!!.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_login!!.isEnabled = true// 设置按钮可点击
                } else {
                    stb_login!!.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login!!.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login!!.isEnabled = false// 设置按钮不可点击
                }
            }
        })
        //密码输入最监听
        et_password!!.addTextChangedListener(object : EditTextWatcher(et_password!!, 1) {
            // Same rule as the username watcher, so an edit in either field re-checks both fields
            // before the button state changes.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                //判断密码输入框是什么状态,当监听到输入内容的时候立即消失
                if (tv_error!!.visibility == View.VISIBLE) {
                    tv_error!!.visibility = View.GONE
                }

                if (et_username!!.text.toString() != "" && et_password!!.text.toString() != "") {
                    stb_login!!.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_login!!.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_login!!.isEnabled = true// 设置按钮可点击
                } else {
                    stb_login!!.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login!!.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login!!.isEnabled = false// 设置按钮不可点击
                }
            }
        })
        // 错误提示隐藏时协议文字接在 view5 下方，否则接在错误提示下方
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Built fresh on every layout pass by cloning the parent's current constraints, so
            // only the top anchor of tv_login_agree is changed.
            val constraintSet = ConstraintSet()
            constraintSet.clone(tv_login_agree!!.parent as ConstraintLayout)
            // && binds tighter than ||, so this reads as (tv_error present and GONE) or (tv_error
            // present and INVISIBLE). A VISIBLE error line makes the agreement text sit below
            // tv_error.
            if (tv_error != null && tv_error.visibility == View.GONE || tv_error != null && tv_error.visibility == View.INVISIBLE) {
                constraintSet.connect(tv_login_agree!!.id, ConstraintSet.TOP, view5!!.id, ConstraintSet.BOTTOM)
            } else {
                constraintSet.connect(tv_login_agree!!.id, ConstraintSet.TOP, tv_error.id, ConstraintSet.BOTTOM)
            }
            // An unchanged set would lay the screen out again and call this listener again, without end
            if (constraintSet.getConstraint(tv_login_agree!!.id).layout.topToBottom != (tv_login_agree!!.layoutParams as ConstraintLayout.LayoutParams).topToBottom)
            // Applied only when the wanted anchor differs from the current LayoutParams. After one
            // change the next pass finds them equal and the layout settles.
            constraintSet.applyTo(tv_login_agree!!.parent as ConstraintLayout)
        }
        // Registered on tv_error's tree observer, so it runs on every global layout of the window.
        // onDestroy removes it.
        tv_error!!.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        //企业输入框检测
        et_login_enterprise_code!!.addTextChangedListener(object : EditTextWatcher(et_login_enterprise_code!!, 2) {
        })
        // The spans in buildAgreementText only react to taps because LinkMovementMethod is set on
        // the next line.
        tv_login_agree!!.text = buildAgreementText()
        tv_login_agree!!.movementMethod = LinkMovementMethod.getInstance()
        // Automatic login path. If pushCount is exactly 1, it is reset to 0 so the jump happens
        // once, and the screen moves to DownTime with extras without any request. Otherwise login
        // is called directly, which skips the isOneLogin pre-check. login then takes the saved
        // "name" and "passw" preferences if a name exists.
        if (NetworkConfig.loginFrom == "login") {
            // extras is passed to HomeActivity.Holder.handleBundle before it is forwarded to
            // DownTime.
            HomeActivity.Holder.handleBundle(extras)
            if (NetworkConfig.pushCount == 1) {
                NetworkConfig.pushCount = 0
                ActivityJumpUtils.startActivity(this@LoginActivity, DownTime::class.java, extras)
                ActivityStack.getInstance().finishAll()
            } else {
                login()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login3
    }

    /**
     * Only these two request codes are handed to the QQ SDK together with loginListener. super
     * still runs for every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // QQ 登录回调的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 检测点击
     */
    override fun onClick(v: View) {
        // Assigned only in the forget-password and register branches, the only ones that fall
        // through to startActivity. Every other branch returns first.
        var target: Class<*>?
        val bundle = Bundle()
        when (v.id) {
        //登录
            R.id.stb_login -> {
                // The keyboard is hidden and focus is cleared before any check, so the error line
                // shows on an uncovered screen.
                KeyboardUtils.hideSoftInput(this)
                et_username!!.clearFocus()
                et_password!!.clearFocus()
                // The agreement box state is the view's isSelected flag, which the
                // tv_login_agree_select branch toggles. Unchecked, the box shows the terms message
                // and nothing is sent.
                if (!tv_login_agree_select!!.isSelected) {
                    tv_error!!.text = resources.getString(R.string.dialog_agree_terms)
                    tv_error!!.visibility = View.VISIBLE
                    return
                }
                // Read fresh from the fields on every click, so an account prefix added by an
                // earlier click is replaced, not doubled.
                username = et_username.text.toString()
                password = et_password.text.toString()

                // An empty username or password only reveals tv_error, showing whatever text it
                // last held.
                if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                    tv_error!!.visibility = View.VISIBLE
                } else {
                    // A username that UrlUtils.isNumeric accepts but isMobileNumber rejects is
                    // allowed only in enterprise mode. In local mode it shows the phone-number
                    // message and stops.
                    if (UrlUtils.isNumeric(username) && !UrlUtils.isMobileNumber(username)) {
                        if (!et_login_enterprise_code!!.isShown) {
                            tv_error!!.text = resources.getString(R.string.string_photo_number_login)
                            tv_error!!.visibility = View.VISIBLE
                            return
                        }
                    }
                    // The mode comes from whether the enterprise code field is shown. For example,
                    // "alice" in local mode becomes "local:alice", and "bob" with code "AC1"
                    // becomes "enterprise:AC1:bob".
                    if (!et_login_enterprise_code.isShown) {
                        username = "local:" + username
                        isOneLogin()
                    } else {
                        val companyCode = et_login_enterprise_code.text.toString()
                        // The prefixed name is stored before the empty-code check, so username
                        // holds it even when the "enter enterprise code" error is shown.
                        username = "enterprise:$companyCode:$username"
                        if (!StringUtils.isEmpty(companyCode)) {
                            isOneLogin()
                        } else {
                            tv_error.text = "请输入企业代码"
                            tv_error.visibility = View.VISIBLE
                        }
                    }
                }
                // Login never opens another screen from here; any navigation happens later in the
                // network callbacks.
                return
            }
        //同意条款
            R.id.tv_login_agree_select -> {
                tv_error.visibility = View.GONE
                // Toggles the agreement checkbox and clears any pending error, including the terms
                // message set above.
                tv_login_agree_select.isSelected = !tv_login_agree_select.isSelected
                return
            }
        //切换状态
            R.id.iv_password_yes -> {
                // Flips the shared flag and records the new state in the flag for the current
                // mode. The account-switch branch can then restore each mode's own visibility.
                if (!passwordVisible) {
                    passwordVisible = true
                    iv_password_yes.isSelected = passwordVisible
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    if (et_login_enterprise_code.isShown) {
                        passwordVisibleEnterprise = true
                    } else {
                        passwordVisibleLocal = true
                    }
                } else {
                    passwordVisible = false
                    iv_password_yes.isSelected = passwordVisible
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    if (et_login_enterprise_code.isShown) {
                        passwordVisibleEnterprise = false
                    } else {
                        passwordVisibleLocal = false
                    }
                }
                // Moves the cursor to the end of the password after the transformation method
                // changes.
                et_password.setSelection(et_password.text.toString().length)
                return
            }
        //忘记密码
            R.id.tv_forget_password -> {
                target = WebViewActivity::class.java
                // Falls back to "&lang=zh_CN" only while langSetting is empty. After onResume it
                // holds "system", "en" or "zh_CN". For example, "english" in preferences gives
                // "&lang=en".
                var url = NetworkConfig.forgetPasswordUrl + "&lang=zh_CN"
                if (langSetting != "") {
                    url = NetworkConfig.forgetPasswordUrl + "&lang=" + langSetting
                }
                bundle.putString("webUrl", url)
            }
        //注册
            R.id.tv_enterprise_add -> {
                target = RegisterActivity::class.java
                var url = NetworkConfig.verifyPhoneUrl + "&lang=zh_CN"
                if (langSetting != "") {
                    url = NetworkConfig.verifyPhoneUrl + "&lang=" + langSetting
                }
                // The register screen receives the current username text under the "phone" key.
                bundle.putString("phone", et_username.text.toString())
            }

        //账户切换
            R.id.tv_account_switch -> {
                // Switching to local mode: the code field and view5 are hidden. Both text fields
                // are cleared only when no local username is saved. The local-only links come
                // back, and the local visibility flag is reapplied to the password field.
                if (et_login_enterprise_code.isShown) {
                    et_login_enterprise_code.visibility = View.GONE
                    view5.visibility = View.GONE
                    if (StringUtils.isEmpty(PrefsUtils.getString(PrefKeys.userNameKey))) {
                        et_username.setText("")
                        et_password.setText("")
                    }
                    tv_account_switch.text = resources.getString(R.string.user_firm_account_switch)
                    tv_forget_password.visibility = View.VISIBLE
                    tv_enterprise_add.visibility = View.VISIBLE
                    iv_password_yes.isSelected = passwordVisibleLocal
                    if (passwordVisibleLocal) {
                        et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                } else {
                    // Switching to enterprise mode: the code field and view5 appear, and the
                    // fields are cleared only when no enterprise username is saved. The
                    // forget-password and register links are hidden, and the enterprise visibility
                    // flag is reapplied.
                    et_login_enterprise_code.visibility = View.VISIBLE
                    view5.visibility = View.VISIBLE
                    if (StringUtils.isEmpty(PrefsUtils.getString(PrefKeys.firmUserNameKey))) {
                        et_username.setText("")
                        et_password.setText("")
                    }
                    tv_account_switch.text = resources.getString(R.string.user_account_switch)
                    tv_forget_password.visibility = View.GONE
                    tv_enterprise_add.visibility = View.GONE
                    iv_password_yes.isSelected = passwordVisibleEnterprise
                    if (passwordVisibleEnterprise) {
                        et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                }
                return
            }
            // Clears the username and hides its clear icon straight away. The text change also
            // reruns the username watcher, which disables the login button.
            R.id.iv_remove_phone -> {
                et_username.setText("")
                iv_remove_phone.visibility = View.GONE
                return
            }
            else -> return
        }
        // Reached only from the forget-password and register branches, with target and bundle
        // filled there.
        ActivityJumpUtils.startActivity(this, target, bundle)
    }

    /**
     * 页面注销
     */
    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only if registered, matching the register call in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        try {
            // Detaches the layout listener added in initView from tv_error's observer.
            tv_error.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 收到事件码 200 时清空保存的账号和密码
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventMainThread(messageEvent: MessageEvent) {
        // Only code 200 acts. It empties both fields and blanks the saved local username and
        // password keys; the enterprise keys stay as they are.
        if (messageEvent.code == 200) {
            et_username.setText("")
            et_password.setText("")
            PrefsUtils.put(PrefKeys.userNameKey, "")
            PrefsUtils.put(PrefKeys.userPasswordKey, "")
        }
    }

    /**
     * 点击back键逻辑（两次退出app）
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Double back to exit. A press more than 2000 ms after the last one shows a toast and
        // records the time; a press within 2000 ms finishes all activities and ends the process.
        // For example, presses at 10000 and 11500 ms exit, while 10000 and 12500 ms show the toast
        // twice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastBackPressTime > 2000) {
                val exit = StringUtils.getStringOrEmpty(R.string.press_again_to_exit)
                // press_again_to_exit is a format string, and the app name is inserted into it.
                val format = String.format(exit, StringUtils.getStringOrEmpty(R.string.app_name))
                ToastUtils.showShort(format)
                lastBackPressTime = currentTime
                return true
            } else {
                ActivityStack.getInstance().finishAll()
                exitProcess(0)
            }
        }
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 收到 WebModel 事件后用其中的账号密码登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onLoginMainThread(webModel: WebModel) {
        // Builds the same prefixed username as onClick. An empty companyCode gives "local:user"; a
        // code "AC1" gives "enterprise:AC1:user".
        val params = webModel.params
        val builder = StringBuilder()
        if (TextUtils.isEmpty(params.companyCode)) {
            builder.append("local:")
        } else {
            builder.append("enterprise:").append(params.companyCode).append(':')
        }
        username = builder.append(params.username).toString()
        password = params.password
        // Decided from the raw username, not the prefixed one. "x:60123" contains ":60" and gives
        // 60; anything else gives 86.
        areaCode = if (params.username.contains(":60")) {
            60
        } else {
            86
        }
        // Goes straight to the pre-check. The agreement checkbox and the field checks in onClick
        // are not applied on this path.
        isOneLogin()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.setIntent(intent)
        // The new intent must carry a non-null weiXinTokenModel extra, because fetchWeiXinUserInfo
        // dereferences weiXinToken with !! when the request is built.
        weiXinToken = intent?.getParcelableExtra<WeiXinTokenModel>("weiXinTokenModel")
        fetchWeiXinUserInfo()
    }


    override fun onResume() {
        super.onResume()
        // An empty or "system" setting follows the device language. For example, a tag containing
        // "zh" gives resolvedLang "zh_CN", while langSetting stays "system".
        when (PrefsUtils.getString("morelang")) {
            "", "system" -> {
                langSetting = "system"
                val language = I18nUtils.getLanguageTag(this)
                resolvedLang = if (language.contains("zh")) {
                    "zh_CN"
                } else {
                    "en"
                }
            }
            "english" -> {
                langSetting = "en"
                resolvedLang = langSetting
            }
            "chinese" -> {
                langSetting = "zh_CN"
                resolvedLang = langSetting
            }
        }
    }

    /**
     * 用户协议和隐私政策的可点击文字
     */
    fun buildAgreementText(): SpannableString {
        // Both links are placed at fixed character offsets picked by the locale language. Those
        // offsets must match the login_agree text for that language; setSpan throws if an offset
        // falls past the end of the string.
        val spanString = SpannableString(resources.getString(R.string.login_agree))
        // Opens the agreement URL in WebViewActivity. updateDrawState recolours the link text and
        // removes the underline.
        val agreement = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("webUrl", NetworkConfig.agreementUrl)
                ActivityJumpUtils.startActivity(this@LoginActivity, WebViewActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.zb3d80fc)
                ds.isUnderlineText = false
            }
        }
        var start = 0
        var end = 0
        // End offsets are exclusive. For example, the "zh" range 7 to 13 covers six characters;
        // every other language uses 8 to 27.
        if (resources.configuration.locale.language == "zh") {
            start = 7
            end = 13
        } else {
            start = 8
            end = 27
        }
        spanString.setSpan(agreement, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Same setup as the agreement span, but opens privacyPolicyUrl.
        val policy = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("webUrl", NetworkConfig.privacyPolicyUrl)
                ActivityJumpUtils.startActivity(this@LoginActivity, WebViewActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.zb3d80fc)
                ds.isUnderlineText = false
            }
        }
        // The policy range for "zh" is 14 to 20; every other language uses 30 to 46.
        if (resources.configuration.locale.language == "zh") {
            start = 14
            end = 20
        } else {
            start = 30
            end = 46
        }
        spanString.setSpan(policy, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanString
    }

    /**
     * 获取 QQ 用户信息
     */
    fun startQqLogin() {
        // Reads the token that handleQqToken stored, so it must run after it, as loginListener's
        // onJsonResult does.
        val token = mTencent.qqToken
        val userInfo = UserInfo(this, token)
        userInfo.getUserInfo(QqUserInfoListener())
    }

    /**
     * qq登录以后的数据监听
     */
    class QqUserInfoListener : IUiListener {
        /**
         * Subclassing TypeToken keeps the generic type, so JsonUtils.fromJson can build a
         * QQUserInfoModel.
         */
        class QqUserInfoTypeToken : TypeToken<QQUserInfoModel>()

        override fun onComplete(o: Any?) {
            /**
             * The SDK result is converted through its string form. A null result becomes the text
             * "null".
             */
            val userInfoModel = JsonUtils.fromJson(o.toString(), QqUserInfoTypeToken().type) as QQUserInfoModel?
        }

        override fun onError(systemInfo: UiError?) {

        }

        override fun onCancel() {

        }

    }

    /**
     * 保存 QQ 登录返回的 token 和 openid
     */
    fun handleQqToken(jsonObject: JSONObject) {
        // A missing key makes getString throw; the empty catch then leaves mTencent unchanged.
        // Empty values are skipped too, so the token and openid are set only together.
        try {
            val accessToken = jsonObject.getString("access_token")
            val expires = jsonObject.getString("expires_in")
            val openId = jsonObject.getString("openid")
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(accessToken, expires)
                mTencent.setOpenId(openId)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * QQ 登录结果的监听，把返回的 JSON 交给 onJsonResult
     */
    abstract inner class TencentLoginListener : IUiListener {
        /**
         * A null result fails on the !!, and a result that is not a JSONObject fails on the cast,
         * both before onJsonResult is reached.
         */
        override fun onComplete(o: Any?) {
            onJsonResult((o as JSONObject?)!!)
        }

        override fun onError(systemInfo: UiError) {

        }

        override fun onCancel() {

        }

        abstract fun onJsonResult(jsonObject: JSONObject)
    }

    /**
     * 获取微信用户信息
     */
    fun fetchWeiXinUserInfo() {
        // The map is filled inside concatMap, so the token and openid are read when the stream is
        // subscribed, not when it is built. The request uses apiService.fetchWithQuery with the
        // stream's schedulers.
        Observable.just(HashMapNull())
                .concatMap(Function<HashMapNull, Observable<String>> { it ->
                    it["access_token"] = weiXinToken!!.access_token
                    it["openid"] = weiXinToken!!.openid
                    NetworkConfig.getInstance().apiService.fetchWithQuery("https://api.weixin.qq.com/sns/userinfo", it)
                })
                .compose(SchedulerTransformers.applySchedulers(this))
                .subscribe(object : BaseObserver<String>(disposable) {
                    override fun onSuccess(response: String) {

                    }

                    override fun onFailure(message: String) {

                    }
                })
    }

    /**
     * 检测密码
     */
    fun isOneLogin() {
        // Same push shortcut as in initView: when pushCount is 1, no credentials are sent.
        HomeActivity.Holder.handleBundle(extras)
        if (NetworkConfig.pushCount == 1) {
            NetworkConfig.pushCount = 0
            ActivityJumpUtils.startActivity(this@LoginActivity, DownTime::class.java, extras)
            ActivityStack.getInstance().finishAll()
        } else {
            // Sends the current username and password, together with resolvedLang, to
            // checkStandardLogin.
            Observable.just(object : HashMapNull() {})
                    .concatMap(Function<HashMapNull, Observable<BaseModels<IsLoginModel>>> {
                        it["password"] = password
                        it["username"] = username
                        NetworkConfig.getInstance().apiService.checkStandardLogin(resolvedLang, it)
                    })
                    .compose(SchedulerTransformers.applySchedulers(this))
                    .subscribe(object : BaseObserver<BaseModels<IsLoginModel>>(disposable) {
                        override fun onSuccess(response: BaseModels<IsLoginModel>) {
                            // Codes 1 and 2 show the password error only if tv_error is not
                            // already shown. Codes 11 and 12 open bind or first-login pages. 200
                            // continues to login. 3 and 4 show toasts. 0 and any other code do
                            // nothing.
                            when (response.code) {
                                1, 2 -> if (!tv_error.isShown) {
                                    tv_error.text = resources.getString(R.string.login_user_password_error)
                                    tv_error.visibility = View.VISIBLE
                                }
                                0 -> {
                                }
                                11 -> {
                                    val bindUrl = SpannableStringBuilder(NetworkConfig.bindPhoneUrl)
                                    val datas = response.datas
                                    // For example, usercenterUrl "U", id "7", langSetting "en" and
                                    // areaCode 86 give bindPhoneUrl +
                                    // "?belongto=U&userId=7&source=crmMobile&lang=en&areaCode=86".
                                    bindUrl.append("?belongto=").append(datas?.usercenterUrl)
                                            .append("&userId=").append(datas?.id)
                                            .append("&source=crmMobile")
                                            .append("&lang=" + langSetting)
                                            .append("&areaCode=" + areaCode)
                                    val bindBundle = Bundle()
                                    bindBundle.putString("webUrl", bindUrl.toString())
                                    ActivityJumpUtils.startActivity(this@LoginActivity,
                                            WebViewActivity::class.java,
                                            bindBundle)
                                }
                                12 -> {
                                    val bindUrl = SpannableStringBuilder(NetworkConfig.firstLoginUrl)
                                    val datas = response.datas
                                    // Same shape as code 11, but built on firstLoginUrl and
                                    // carrying the account's mobile number in place of the user
                                    // id.
                                    bindUrl.append("?belongto=").append(datas?.usercenterUrl)
                                            .append("&phone=").append(datas?.mobile)
                                            .append("&source=crmMobile")
                                            .append("&lang=" + langSetting)
                                            .append("&areaCode=" + areaCode)
                                    val bindBundle = Bundle()
                                    bindBundle.putString("webUrl", bindUrl.toString())
                                    ActivityJumpUtils.startActivity(this@LoginActivity,
                                            WebViewActivity::class.java,
                                            bindBundle)
                                }
                                200 -> {
                                    login()
                                }
                                3 -> {
                                    ToastUtils.showShort(R.string.software_is_disabled)
                                }
                                4 -> {
                                    ToastUtils.showShort(R.string.software_has_expired)
                                }
                            }
                        }

                        override fun onFailure(message: String) {
                            // Transport or server failures show the observer's message as a toast.
                            ToastUtils.showShort(message)
                        }
                    })
        }
    }

    /**
     * 密码登录
     */
    fun login() {
        // When loginFrom is "login" and a "name" preference exists, the saved "name" and "passw"
        // replace the fields, and loginFrom is cleared so this happens once. Without a saved name,
        // loginFrom stays set and the current fields are sent.
        if (NetworkConfig.loginFrom == "login") {
            if (PrefsUtils.getString("name")!= "") {
                username = PrefsUtils.getString("name")
                password = PrefsUtils.getString("passw")
                NetworkConfig.loginFrom = ""
            }
        }
        // Shown here; hidden again in onFailure or onComplete.
        loginProgressBar.visibility = View.VISIBLE
        Observable.just(object : HashMapNull() {})
                .concatMap(Function<HashMapNull, Observable<LoginModel>> {
                    // Form fields of an OAuth 2.0 password grant, sent with resolvedLang.
                    it["grant_type"] = "password"
                    it["password"] = password
                    it["username"] = username
                    NetworkConfig.getInstance().apiService.login(resolvedLang, it)
                })
                .compose(SchedulerTransformers.applySchedulers(this))
                .subscribe(object : BaseObserver<LoginModel>(disposable) {
                    override fun onSuccess(response: LoginModel) {
                        // Tokens are saved before fetchCrmData runs, and the LoginModel itself is
                        // passed along so its tokens can go into the home URL.
                        AppBootstrap.initialize(this@LoginActivity)
                        PrefsUtils.put(PrefKeys.accessTokenKey, response.access_token)
                        PrefsUtils.put(PrefKeys.refreshTokenKey, response.refresh_token)
                        fetchCrmData(response)
                    }

                    override fun onFailure(message: String) {
                        loginProgressBar.visibility = View.GONE
                        // The failure message is parsed as JSON, and its "error" value picks the
                        // outcome. For example, "invalid_grant" toasts the password error and
                        // reveals tv_error if it is hidden. Unknown keys produce nothing.
                        val json = JsonUtils.parseJsonObject(message)
                        val errorKey = json.optString("error")
                        when (errorKey) {
                            "user_not_found", "invalid_grant" ->
                                if (!tv_error.isShown) {
                                    ToastUtils.showShort(R.string.login_user_password_error)
                                    tv_error.visibility = View.VISIBLE
                                }
                            "company_expired" -> ToastUtils.showShort(R.string.software_has_expired)
                            "company_not_found" -> ToastUtils.showShort(R.string.enterprise_code_error)
                            "company_unavailable" -> ToastUtils.showShort(R.string.software_is_disabled)
                            else -> {
                            }
                        }
                    }


                    override fun onComplete() {
                        loginProgressBar.visibility = View.GONE
                    }
                })
    }

    /**
     * 获取 CRM 数据，拼接地址后跳转页面
     */
    fun fetchCrmData(loginData: LoginModel) {
        // Set to 1 while the organisation list is requested, and reset to 0 in both the success
        // parse and onFailure.
        NetworkConfig.loginType = 1
        // OrgListMapper turns the empty map into the NEW_ORG_LIST request.
        Observable.just(object : HashMapNull() {})
                .concatMap(OrgListMapper)
                .compose(SchedulerTransformers.applySchedulers(this))
                .subscribe(object : BaseObserver<String>(disposable) {
                    override fun onSuccess(response: String) {
                        parseCrmResult(response)
                    }

                    /** 解析返回的 CRM 数据 **/
                    private fun parseCrmResult(data: String) {
                        NetworkConfig.loginType = 0
                        val jsonObject = JsonUtils.parseJsonObject(data)
                        val code = jsonObject.getString("code")
                        // The code arrives as a string and is converted with toInt, so a
                        // non-numeric value throws here. Only 0 counts as success.
                        if (code.toInt() == 0) {
                            val user = JsonUtils.parseJsonObject(data).getString("user")
                            val userObject = JSONObject(user)
                            val mpmOrgId = userObject.getString("mpmOrgId")
                            val mpmMemberId = userObject.getString("mpmMemberId")
                            val memberNo = userObject.getString("memberNo")
                            val crmUnitId = userObject.getString("crmUnitId")
                            val crmUnitName = userObject.getString("crmUnitName")
                            val builder = SpannableStringBuilder()
                            // The home URL carries the access token twice (token and
                            // access_token), the refresh token, login fields, the org, member and
                            // unit fields, and the user id twice (user_id and userId). name and
                            // crmUnitName go through Uri.encode, so a space becomes %20.
                            builder.append(NetworkConfig.homeUrl)
                                    .append("?token=")
                                    .append(loginData.access_token)
                                    .append("&access_token=")
                                    .append(loginData.access_token)
                                    .append("&refresh_token=")
                                    .append(loginData.refresh_token)
                                    .append("&login_name=")
                                    .append(loginData.login_name)
                                    .append("&login_type=")
                                    .append(loginData.login_type)
                                    .append("&name=")
                            // With no name, the URL keeps "&name=" with an empty value.
                            if (!TextUtils.isEmpty(loginData.name)){
                                builder.append(Uri.encode(loginData.name))
                            }
                            builder.append("&user_id=")
                                    .append(loginData.user_id)
                                    .append("&packageCode=crm_base")
                                    .append("&hideHeader=1")
                                    .append("&lang=" + langSetting)
                                    .append("&orgId=")
                                    .append(mpmOrgId)
                                    .append("&memberId=")
                                    .append(mpmMemberId)
                                    .append("&memberNo=")
                                    .append(memberNo)
                                    .append("&unitIds=")
                                    .append(crmUnitId)
                                    .append("&unitNames=")
                                    .append(Uri.encode(crmUnitName))
                                    .append("&userId=")
                                    .append(loginData.user_id)
                            val bundle = Bundle()
                            bundle.putString("webUrl", builder.toString())
                            // The same URL is stored under webUrlKey, along with the login flag,
                            // identity fields and the password.
                            PrefsUtils.put(PrefKeys.webUrlKey, builder.toString())
                            PrefsUtils.put(PrefKeys.isLoginKey, true)
                            PrefsUtils.put(PrefKeys.userNameKey, loginData.login_name)
                            PrefsUtils.put(PrefKeys.userPasswordKey, password)
                            PrefsUtils.put(PrefKeys.userIdKey, loginData.user_id)
                            PrefsUtils.put(PrefKeys.loginTypeKey, loginData.login_type)
                            PrefsUtils.put(PrefKeys.orgIdKey, mpmOrgId)
                            PrefsUtils.put(PrefKeys.memberIdKey, mpmMemberId)
                            PrefsUtils.put(PrefKeys.orgNameKey, memberNo)
                            PrefsUtils.put(PrefKeys.unitIdsKey, crmUnitId)
                            PrefsUtils.put(PrefKeys.unitNamesKey, crmUnitName)
                            // the start screen logs an enterprise account in again with these
                            if (loginData.login_type != "local") {
                                // Any login_type other than "local" also stores the enterprise
                                // name, company code and password.
                                PrefsUtils.put(PrefKeys.firmUserNameKey, loginData.login_name)
                                PrefsUtils.put(PrefKeys.firmUserCodeKey, loginData.company_code)
                                PrefsUtils.put(PrefKeys.firmUserPasswordKey, password)
                            }
                            // All tracked activities are finished before WebViewActivity starts,
                            // with leftShow false and rightShow true.
                            ActivityStack.getInstance().finishAll()
                            bundle.putBoolean("leftShow", false)
                            bundle.putBoolean("rightShow", true)
                            ActivityJumpUtils.startActivity(this@LoginActivity, WebViewActivity::class.java, bundle)
                            Log.i("打印数据", code + "隔开" + user)
                        } else {
                            // A non-zero code shows the server's "msg". If that key is absent,
                            // getString throws and no_match_crm is shown instead.
                            val noMatchCrm = resources.getString(R.string.no_match_crm)
                            try {
                                val msg = jsonObject.getString("msg")
                                ToastUtils.showShort(msg)
                            } catch (e: JSONException) {
                                ToastUtils.showShort(noMatchCrm)
                            }

                        }
                    }

                    // On failure loginType is reset, just as on success, and the message is shown
                    // as a toast.
                    override fun onFailure(message: String) {
                        NetworkConfig.loginType = 0
                        ToastUtils.showShort(message)
                    }
                })
    }

    /**
     * 请求组织列表
     */
    object OrgListMapper : Function<HashMapNull, Observable<String>> {
        /**
         * Every call makes a new plain request to NetworkConfig.NEW_ORG_LIST through the shared
         * apiService.
         */
        override fun apply(params: HashMapNull): Observable<String> {
            return NetworkConfig.getInstance().apiService.fetchPlain(NetworkConfig.NEW_ORG_LIST)
        }
    }
}
