/*
 * Runs a phone-number sign-up screen: the user picks a dial code, types a number, ticks an
 * agreement toggle and presses Next, which sends the area code and number to a server endpoint
 * and, on code 200, opens VerificationCodeAndPasswordActivity with both values. initListeners
 * wires every view and then starts a country-list download whose items fill three index-aligned
 * lists. Those lists feed the dial-code picker screen and the length check on Next. The error
 * TextView is shared state: the text watcher, click handlers and server replies all write it, and
 * a global layout listener moves the agreement text whenever it appears or hides.
 */
package com.meltatec.crm.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.meltatec.crm.R
import com.meltatec.crm.base.BaseActivity
import com.meltatec.crm.model.BaseModels
import com.meltatec.crm.model.CountryCodeModel
import com.meltatec.crm.networks.BaseObserver
import com.meltatec.crm.networks.HashMapNull
import com.meltatec.crm.utlis.KeyboardUtils
import com.meltatec.crm.utlis.NetworkUtils
import com.meltatec.crm.view.StateButton

import app.ViewIds

import app.network.NetworkConfig
import app.network.SchedulerTransformers
import app.util.ActivityJumpUtils
import app.util.I18nUtils
import app.util.JsonUtils
import app.util.EditTextWatcher
import app.util.PrefKeys
import app.util.PrefsUtils
import app.util.StatusBarUtil
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UrlUtils

import io.reactivex.Observable
import io.reactivex.functions.Function

import org.json.JSONException

/**
 * Acts as the click listener for every tappable view it registers, so onClick dispatches on view
 * id.
 */
class RegisterActivity : BaseActivity(), View.OnClickListener {
    /**
     * Kept in a field so the same listener instance stays registered on the error view's tree
     * observer for the life of the screen.
     */
    lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Server result code that onSuccess in requestVerifyCode turns into the inline
     * login_phone_exist message instead of a toast.
     */
    val phoneExistCode = 6007
    /**
     * countryCodes, countryNames and phoneLengths are filled together per server item, so the same
     * index refers to the same country in all three.
     */
    val countryCodes = java.util.ArrayList<String>()
    val countryNames = java.util.ArrayList<String>()
    val phoneLengths = java.util.ArrayList<Int>()
    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    /**
     * Shows the stored dial-code selection, defaulting to "+86", and pre-fills the number from the
     * launching intent's "phone" extra.
     */
    override fun initData() {
        val mobileNumberStr =
            PrefsUtils.getString(PrefKeys.mobileNumberSelectionKey, "+86")
        findViewById<TextView>(ViewIds.rs_select_phone_number).text = mobileNumberStr
        val phone = intent.getStringExtra("phone")

        // The text watcher only reacts to later edits, so a pre-filled number has to enable and
        // colour the Next button here.
        if (phone.isNullOrEmpty().not()) {
            findViewById<StateButton>(ViewIds.rs_stb_next).setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            findViewById<StateButton>(ViewIds.rs_stb_next).setPressedBackgroundColor(
                resources.getColor(R.color.colorPrimaryDark))
            findViewById<Button>(ViewIds.rs_stb_next).isEnabled = true
        }
        findViewById<AppCompatEditText>(ViewIds.rs_iv_user)
            .setText(phone)
    }

    /**
     * Besides setting click targets, this installs the layout listener and text watcher, builds
     * the agreement links, picks the logo and finally starts loadCountries.
     */
    override fun initListeners() {
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarMode(this,true,false)
        findViewById<StateButton>(ViewIds.rs_stb_next).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.rs_iv_remove_phone).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.rs_iv_back).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.tv_regist_agree_selectr).setOnClickListener(this)
        // Fires on every layout pass of the error view's tree, which is how a change to the error
        // view's visibility reaches the constraint.
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val set = ConstraintSet()
                val layout = findViewById<TextView>(ViewIds.tv_login_agree_register).parent as ConstraintLayout
                set.clone(layout)
                val rs_tv_error = findViewById<TextView>(ViewIds.rs_tv_error)
                // Anchor the agreement text below the error text while it is shown, else below the phone input
                set.connect(findViewById<TextView>(ViewIds.tv_login_agree_register).id,
                    ConstraintSet.TOP,
                    if (rs_tv_error?.visibility == View.GONE || rs_tv_error?.visibility == View.INVISIBLE) findViewById<EditText>(
                        ViewIds.rs_iv_user).id else findViewById<TextView>(
                        ViewIds.rs_tv_error).id,
                    ConstraintSet.BOTTOM)
                // An unchanged set would lay the screen out again and call this listener again, without end
                if (set.getConstraint(ViewIds.tv_login_agree_register).layout.topToBottom != (findViewById<TextView>(ViewIds.tv_login_agree_register).layoutParams as ConstraintLayout.LayoutParams).topToBottom)
                set.applyTo(findViewById<TextView>(ViewIds.tv_login_agree_register).parent as ConstraintLayout)
            }

        }
        // Registered once and never swapped, so each later visibility change of the error text
        // re-runs the check above.
        findViewById<TextView>(ViewIds.rs_tv_error).viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        //edittext 输入监听
        var textWatcher: EditTextWatcher =
            object : EditTextWatcher(findViewById<AppCompatEditText>(ViewIds.rs_iv_user),
                3,
                findViewById<ImageView>(ViewIds.rs_iv_remove_phone)) {
                // Only defers to the base watcher, which also receives the clear icon view.
                override fun afterTextChanged(s: Editable) {
                    super.afterTextChanged(s)
                }

                // Any edit hides the previous error and derives the Next button's state purely
                // from whether the field is empty.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    findViewById<TextView>(ViewIds.rs_tv_error).text = ""
                    findViewById<TextView>(ViewIds.rs_tv_error).visibility = View.GONE
                    var b: Boolean = findViewById<AppCompatEditText>(ViewIds.rs_iv_user).text.toString() == ""
                    val stateButton = findViewById<StateButton>(ViewIds.rs_stb_next)
                    if (b.not()){
                        stateButton.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                        stateButton.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    }else{
                        stateButton.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                        stateButton.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    }
                    // Example: typing "1" gives b = false, so the button is enabled with the dark
                    // colour; deleting it gives b = true and disables it with the light colour.
                    stateButton.isEnabled = b.not()
                }
            }

        findViewById<EditText>(ViewIds.rs_iv_user).addTextChangedListener(textWatcher)
        // The spans built there only respond to taps because the LinkMovementMethod is set on the
        // next statement.
        findViewById<TextView>(ViewIds.tv_login_agree_register).text = buildAgreementText()
        findViewById<TextView>(ViewIds.tv_login_agree_register).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<ImageView>(ViewIds.rs_select_pic).setOnClickListener(this)
        findViewById<TextView>(ViewIds.rs_select_phone_number).setOnClickListener(this)

        // "chinese" and "english" pick a logo directly; "" and "system" both fall back to whether
        // the device language tag contains "zh"; any other value leaves the layout's default
        // image.
        when (PrefsUtils.getString("morelang"))
        {
            "chinese" -> findViewById<ImageView>(ViewIds.rs_iv_logo).setImageResource(R.drawable.logo_slogan)
            "english" -> findViewById<ImageView>(ViewIds.rs_iv_logo).setImageResource(R.drawable.im_logoslogan)
            "" -> {
                if (I18nUtils.getLanguageTag(this).contains("zh")) {
                    findViewById<ImageView>(ViewIds.rs_iv_logo).setImageResource(R.drawable.logo_slogan)
                } else {
                    findViewById<ImageView>(ViewIds.rs_iv_logo).setImageResource(R.drawable.im_logoslogan)
                }
            }
            "system" -> {
                if (I18nUtils.getLanguageTag(this).contains("zh")) {
                    findViewById<ImageView>(ViewIds.rs_iv_logo).setImageResource(R.drawable.logo_slogan)
                } else {
                    findViewById<ImageView>(ViewIds.rs_iv_logo).setImageResource(R.drawable.im_logoslogan)
                }
            }
        }
        // Runs last, so the country lists start empty and Next rejects every number until this
        // download has filled phoneLengths.
        loadCountries()
    }


    /**
     * Without a connection no request is made and only a toast is shown, leaving the three lists
     * empty.
     */
    fun loadCountries() {
        val isConnected = NetworkUtils.isConnected()
        if (isConnected) {
            // NetworkConfig.loginType is set to 2 only for this request; onFailure and the start
            // of parsing put it back to 0.
            NetworkConfig.loginType = 2
            // Observable.just emits one item, so concatMap makes exactly one call through
            // CountryCodeFetcher, whose String result is handled below.
            Observable.just(HashMapNull())
                .concatMap<String>(CountryCodeFetcher)
                .compose(SchedulerTransformers.applySchedulers<String>(this))
                .subscribe(object : BaseObserver<String>(disposable) {
                    public override fun onSuccess(data: String) {
                        parseCountryCodeResponse(data)
                    }

                    override fun onFailure(msg: String) {
                        NetworkConfig.loginType = 0
                    }

                    // Parses the envelope: "code" is compared as the string "200", and
                    // "resultData" is itself a JSON string holding a "list" array.
                    @SuppressLint("SetTextI18n")
                    private fun parseCountryCodeResponse(data: String) {
                        NetworkConfig.loginType = 0
                        try {
                            if (JsonUtils.parseJsonObject(data)
                                    .getString("code") == "200"
                            ) {
                                val gson = Gson()
                                val jsonObjectString =
                                    JsonUtils.parseJsonObject(data).getString("resultData")
                                val jsonParser = JsonParser() // 初始化解析json格式的对象
                                val jsonObject = JsonUtils.parseJsonObject(jsonObjectString)
                                val jsonArray = jsonParser.parse(jsonObject.getString("list"))
                                    .asJsonArray
                                // Each array element becomes a CountryCodeModel whose code, name
                                // and length are appended at the same position in the three lists.
                                for (i in jsonArray) {
                                    val countryCode = gson.fromJson(i,
                                        CountryCodeModel::class.java)
                                    countryCodes.add(countryCode.countryCode)
                                    countryNames.add(countryCode.countryName)
                                    phoneLengths.add(countryCode.phoneLength)
                                }
                            } else {
                                // A non-200 reply only produces a debug toast with the code, and
                                // the lists stay as they were.
                                ToastUtils.debugShow(JsonUtils.parseJsonObject(data)
                                    .getString("code"))
                            }
                        } catch (e: JSONException) {
                            // A JSONException stops the loop, so countries parsed before it stay
                            // in the lists.
                            e.printStackTrace()
                        }
                    }
                })
        } else {
            // 弹窗提示网络异常
            ToastUtils.showShortFormatted(resources.getString(R.string.string_country_code))
        }
    }

    /**
     * Every view that registered this activity as its listener is routed here by id.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.rs_iv_back -> finish()
            // Clears the number, which also triggers the text watcher and disables Next.
            R.id.rs_iv_remove_phone -> {
                findViewById<AppCompatEditText>(ViewIds.rs_iv_user).setText("")
                findViewById<ImageView>(ViewIds.rs_iv_remove_phone).visibility = View.GONE
            }
            // The dial-code label and the flag icon both open the picker, passing codes and names
            // but not phone lengths.
            R.id.rs_select_phone_number, R.id.rs_select_pic->
            {
                val bundle = Bundle()
                val intent = Intent(this, MobileNumberSelectionActivity::class.java)
                bundle.putStringArrayList("countryCodeSum", countryCodes)
                bundle.putStringArrayList("countryNameSum", countryNames)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            // Checks run in order: agreement ticked, then a non-empty numeric number with a loaded
            // country list, then length; only a passing request returns early.
            R.id.rs_stb_next ->{
                KeyboardUtils.hideSoftInput(this)
                findViewById<AppCompatEditText>(ViewIds.rs_iv_user).clearFocus()
                // The agreement toggle keeps its state in the ImageButton's selected flag, flipped
                // by the tv_regist_agree_selectr branch below.
                val b: Boolean = findViewById<ImageButton>(ViewIds.tv_regist_agree_selectr).isSelected
                if (b){
                    val phone = findViewById<AppCompatEditText>(ViewIds.rs_iv_user).text.toString().trim()
                    if (StringUtils.isEmpty(phone) || !UrlUtils.isNumeric(phone)
                        || phoneLengths.size <= 0) {
                        findViewById<TextView>(ViewIds.rs_tv_error).setText(R.string.string_photo_number_login)
                        findViewById<TextView>(ViewIds.rs_tv_error).visibility = View.VISIBLE
                        return
                    }
                    // The stored country index defaults to 0, the first downloaded country, and
                    // picks the length limit from phoneLengths.
                    val countryShortCode =
                        PrefsUtils.getInt(PrefKeys.countryCodeKey, 0)
                    // Only an upper bound is checked: with a limit of 11, "13800138000" (11
                    // digits) is sent while a 12-digit number shows the error.
                    if (phone.length <= phoneLengths[countryShortCode]) {
                        // The area code comes from the label text with "+" removed, so "+86" is
                        // sent as "86".
                        requestVerifyCode(phone,
                            findViewById<TextView>(
                                ViewIds.rs_select_phone_number).text.toString().replace("+",""))
                        return
                    } else {
                        findViewById<TextView>(ViewIds.rs_tv_error).setText(R.string.string_photo_number_login)
                    }

                }else{
                    findViewById<TextView>(ViewIds.rs_tv_error).text = resources.getString(R.string.dialog_agree_terms)
                }
                // Shared by the too-long and no-agreement branches; the requestVerifyCode path
                // returned before reaching it.
                findViewById<TextView>(ViewIds.rs_tv_error).visibility = View.VISIBLE

            }
            // Tapping the toggle also hides any error, which re-anchors the agreement text through
            // the layout listener.
            R.id.tv_regist_agree_selectr ->{
                findViewById<TextView>(ViewIds.rs_tv_error).visibility = View.GONE
                findViewById<ImageButton>(ViewIds.tv_regist_agree_selectr).isSelected =
                    !findViewById<ImageButton>(ViewIds.tv_regist_agree_selectr).isSelected
            }
        }
    }


    /**
     * Appends areaCode and mobile to the query string exactly as given and reacts to the reply's
     * numeric code.
     */
    @SuppressLint("CheckResult")
    fun requestVerifyCode(phoneNo: String, areaCode: String) {
        val params = "areaCode=" + areaCode + "&mobile=" + phoneNo
        val url: String = NetworkConfig.apiUrl +
                "/odms/common/member/activate/verify" + "?" +
                params
        NetworkConfig.getInstance().apiService
            .fetchDetail(url)
            .compose(SchedulerTransformers.applySchedulers<BaseModels<Any>>(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(disposable) {
                override fun showReason(reason: ExceptionReason) {
                    ToastUtils.debugShow(reason.toString())
                }

                // Failures produce nothing here; onError and showReason only show debug toasts.
                override fun onFailure(msg: String) {}
                override fun onError(e: Throwable) {
                    ToastUtils.debugShow(e.localizedMessage)
                }

                // 200 opens the next step with both values, phoneExistCode shows an inline error,
                // and any other code toasts the server message.
                public override fun onSuccess(data: BaseModels<Any>) {
                    if (200 == data.code) {
                        val bundle = Bundle()
                        bundle.putString("areaCode", areaCode)
                        bundle.putString("phoneNo", phoneNo)
                        ActivityJumpUtils.startActivity(this@RegisterActivity,
                            VerificationCodeAndPasswordActivity::class.java, bundle)
                    }else if (phoneExistCode == data.code){
                        findViewById<TextView>(ViewIds.rs_tv_error).setText(R.string.login_phone_exist)
                        findViewById<TextView>(ViewIds.rs_tv_error).visibility = View.VISIBLE
                    } else {
                            ToastUtils.showShortFormatted(data.message)
                    }
                }
            })
    }

    companion object {
        /**
         * Used as the concatMap mapper in loadCountries; its HashMapNull input is ignored and it
         * only starts the plain-text fetch of the country list URL.
         */
        object CountryCodeFetcher : Function<HashMapNull, Observable<String>>
        {
            @Throws(Exception::class)
            override fun apply(o: HashMapNull): Observable<String> {
                return NetworkConfig.getInstance().apiService
                    .fetchPlain(NetworkConfig.countryCodeUrl)
            }
        }
    }

    /**
     * Re-reads the stored dial code each time the screen returns to the foreground, so a change to
     * that preference made while another screen was shown appears here.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TextView>(ViewIds.rs_select_phone_number).text = PrefsUtils.getString(PrefKeys.mobileNumberSelectionKey, "+86")
    }



    /**
     * Makes two fixed character ranges of the login_agree string clickable, each opening
     * WebViewActivity with a page under NetworkConfig.ucUrl and a lang parameter.
     */
    fun buildAgreementText(): SpannableString {
        val string = SpannableString(resources.getString(R.string.login_agree))
        // The resolved tag s is used twice: as the lang query value and to choose which set of
        // offsets matches the string's language.
        val s = I18nUtils.resolveLocaleTag(this,
            PrefsUtils.getString("morelang"))
        val agreeementClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("webUrl",
                    NetworkConfig.ucUrl + "agreement.html?lang=" + s)
                ActivityJumpUtils.startActivity(this@RegisterActivity,
                    WebViewActivity::class.java, bundle)
            }

            // Both spans draw in the same colour with the underline turned off, so the links
            // differ from the rest of the text only by colour.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.zb3d80fc)
                ds.isUnderlineText = false
            }
        }
        // The offsets are hard-coded and must match the login_agree text for each language; for
        // example the non-"zh" range 8 to 27 covers 19 characters because the end is exclusive.
        val start: Int
        val end:Int
        if (s.contains("zh")){
            start= 7
            end=13
        }else{
            end=27
            start= 8
        }
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at either edge.
        string.setSpan(agreeementClick,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val privacyClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("webUrl",
                    NetworkConfig.ucUrl + "privacyPolicy.html?lang=" + s)
                ActivityJumpUtils.startActivity(this@RegisterActivity,
                    WebViewActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.zb3d80fc)
                ds.isUnderlineText = false
            }
        }

        // The second link uses 14 to 20 for "zh" (6 characters) and 30 to 46 otherwise (16
        // characters).
        val begin:Int
        val endd:Int
        if (s.contains("zh")){
            begin=14
            endd=20
        }else{
            begin=30
            endd=46
        }
        // setSpan throws if an offset lies past the end of the string, so a translation shorter
        // than these offsets fails here.
        string.setSpan(privacyClick,begin,endd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return string
    }
}
