/*
 * Receives JSON messages that web pages post through postMessage, parses each one into a WebModel,
 * and dispatches on its func name in handleWebModel. Each branch either performs a native action
 * and returns, or builds a JavaScript call of the form callback(value). The shared
 * evaluateJavascript at the end of handleWebModel runs that call in the same webView. Token checks
 * and refreshes go through handleWebModelWithContext and refreshLoginThenCallback, which share
 * retryCount and tokenChecking with the checkToken branch. Throttling timestamps are kept per
 * instance, and many branches cast context to a specific activity, so behaviour depends on the
 * activity that hosts the view.
 */
package com.meltatec.crm.jswebview

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.format.Formatter
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import android.app.Activity
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.m7.imkfsdk.KfStartHelper
import com.meltatec.crm.event.MessageEvent
import app.network.NetworkConfig
import app.network.SchedulerTransformers
import app.util.ActivityJumpUtils
import app.util.ActivityStack
import app.util.AppBootstrap
import app.util.AppUtils
import app.crm.core.util.BadgeUtils
import app.util.DateUtils
import app.util.JsonUtils
import app.util.PrefKeys
import app.util.I18nUtils
import app.util.LoginNavigator
import app.util.PrefsUtils
import app.util.StatusBarUtil
import app.util.StringUtils
import app.util.TimeUtils
import app.util.ToastUtils
import app.util.VibrationUtils
import app.util.WebCacheCleaner
import app.crm.core.util.calendar.AlarmUtils
import app.crm.core.util.calendar.CalendarEvent
import app.crm.core.util.calendar.CalendarUtils
import app.util.LoadingDialog
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.meltatec.crm.MyApplication
import com.meltatec.crm.R
import com.meltatec.crm.activity.ChangeNewPasswordActivity
import com.meltatec.crm.activity.HomeActivity
import com.meltatec.crm.activity.LoginActivity
import com.meltatec.crm.activity.MapViewActivity
import com.meltatec.crm.activity.MyUCropActivity
import com.meltatec.crm.activity.PhotoSelect
import com.meltatec.crm.activity.SelectOrganizationActivity
import com.meltatec.crm.activity.ValidatePasswordActivity
import com.meltatec.crm.activity.WebViewActivity
import com.meltatec.crm.model.ChackTokenModel
import com.meltatec.crm.model.GlideEngine
import com.meltatec.crm.model.LocationModel
import com.meltatec.crm.model.LoginModel
import com.meltatec.crm.model.ThirdSelect
import com.meltatec.crm.model.WebModel
import com.meltatec.crm.model.WifiBssidModel
import com.meltatec.crm.networks.BaseObserver
import com.meltatec.crm.utlis.NetworkUtils
import com.meltatec.crm.utlis.RequestWorksUtils
import com.meltatec.crm.view.X5WebView
import com.meltatec.crm.view.crow
import com.meltatec.crm.zxing.CaptureActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebStorage
import com.yalantis.ucrop.UCrop
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File
import java.util.ArrayList
import java.util.Calendar

/**
 * Bound to one X5WebView for its whole life. The context taken from that view is the activity that
 * every cast below refers to.
 */
class NativeApis(webView: X5WebView) {
    /**
     * Set once in init from the view's context. Branches cast it with as to WebViewActivity,
     * HomeActivity, AppCompatActivity or FragmentActivity, and a cast to a type the host is not
     * throws ClassCastException.
     */
    var context: Context? = null
    val webView: X5WebView? = webView
    /**
     * Counts consecutive token refresh attempts. refreshLoginThenCallback increments it before
     * each request and resets it to 0 on success. Above 1 the refresh asks for a password, and an
     * error once it is above 2 ends in logout.
     */
    var retryCount: Int = 0
    /**
     * Re-entry guard for checkToken. It is set when a check starts and cleared when a token reply
     * is sent or the refresh flow gives up. While it is true, further checkToken messages are
     * dropped without any reply.
     */
    var tokenChecking: Boolean = false
    /**
     * Time in milliseconds of the last check that went to the server. Within 30000 ms of it,
     * checkToken answers from the stored token instead.
     */
    private var lastTokenCheck: Long = 0
    /**
     * Kept in seconds and initialised to the construction time. A consultation message arriving in
     * the same second the bridge was created is therefore ignored.
     */
    private var lastConsultTime = TimeUtils.currentTimeSeconds()
    /**
     * Time in milliseconds of the last refreshToken call that passed the 20-second window. It
     * drives both the 20 s and the 2 s throttles in that branch.
     */
    private var lastRefreshTime: Long = 0

    init {
        context = webView.context
    }

    /**
     * Dispatches one parsed message. Branches touch activity views and the WebView, so this must
     * run on the thread that owns them. Reply branches only set result and callback and fall
     * through to the single evaluateJavascript at the end; all other branches return early and
     * send nothing back, unless they reply on their own.
     */
    @SuppressLint("ObsoleteSdkInt")
    fun handleWebModel(webModel: WebModel) {
        // A blank func is ignored completely, so the page gets no reply even when it passed a
        // callback name.
        if (StringUtils.isBlank(webModel.func))
            return
        // Stays true for every matched branch. Only the else arm of the when sets it false, which
        // triggers the no_func reply at the end.
        var handled = true
        val func = webModel.func

        // Handled before the when and always returns, so it never replies to the page's callback.
        // It only acts when the host is a WebViewActivity.
        if (func == "setNavRightBtn") {
            if (context is WebViewActivity) {
                // An empty imageBtn hides both right-hand controls first. The show branch below
                // may then make the text button visible again.
                if (StringUtils.isEmpty(webModel.params.imageBtn)) {
                    (context as WebViewActivity).findViewById<View>(R.id.aw_tv_right).visibility = View.GONE
                    (context as WebViewActivity).findViewById<View>(R.id.btn_image_right).visibility = View.GONE
                }
                // A non-empty imageBtn wins over the menu: only the image button is shown. The
                // whole webModel is stored on the activity so its right-button handling can read
                // it.
                if (!StringUtils.isEmpty(webModel.params.imageBtn)) {
                    (context as WebViewActivity).findViewById<View>(R.id.aw_tv_right).visibility = View.GONE
                    (context as WebViewActivity).findViewById<View>(R.id.btn_image_right).visibility = View.VISIBLE
                    (context as WebViewActivity).webModel = webModel
                    (context as WebViewActivity).setRightButton(webModel.params)
                } else if (webModel.params.show.toInt() == 1) {
                    (context as WebViewActivity).findViewById<View>(R.id.aw_tv_right).visibility = View.VISIBLE
                    (context as WebViewActivity).menuTitles.clear()
                    (context as WebViewActivity).menuIcons.clear()
                    (context as WebViewActivity).menuMessages.clear()
                    // The menu lists are rebuilt from scratch. Close and refresh are always the
                    // first two titles and icons, so page entries sit two places later in
                    // menuTitles and menuIcons but start at index 0 in menuMessages. For example,
                    // titles "A,B" gives menuTitles [close, refresh, A, B].
                    var languRefresh = (context as WebViewActivity).getString(R.string.button_refresh)
                    var languColse = (context as WebViewActivity).getString(R.string.button_close)
                    // Any lang containing "en", such as "en_US", switches the two labels to the
                    // translated strings. Every other value keeps the default resources.
                    if (!StringUtils.isEmpty(webModel.params.lang)) {
                        val lang = webModel.params.lang
                        if (lang.contains("en")) {
                            languRefresh = I18nUtils.getStringTranslated(context as WebViewActivity, R.string.button_refresh)
                            languColse = I18nUtils.getStringTranslated(context as WebViewActivity, R.string.button_close)
                        }
                    }
                    (context as WebViewActivity).menuTitles.add(languColse)
                    (context as WebViewActivity).menuIcons.add("nav_exit")
                    (context as WebViewActivity).menuTitles.add(languRefresh)
                    (context as WebViewActivity).menuIcons.add("nav_refresh")
                    //titles更多方法下拉的具体咧彪
                    if (webModel.params.titles.contains(",")) {
                        // Re-parses the raw message text held in WebModel.paramsString, because
                        // the numbered webStringN keys are read by name rather than through params
                        // fields. This relies on paramsString still holding the current message.
                        val jsonObject = JsonUtils.parseJsonObject(WebModel.paramsString).optJSONObject("params")
                        // Titles and images are split independently. If their counts differ, the
                        // extra titles or icons are appended anyway, with no padding.
                        val subString1 = webModel.params.titles.split(",")
                        val subString2 = webModel.params.images.split(",")
                        for (c in subString1) {
                            (context as WebViewActivity).menuTitles.add(c)
                        }
                        for (c in subString2) {
                            (context as WebViewActivity).menuIcons.add(c)
                        }
                        // When the raw message has no "params" object, optJSONObject returns null
                        // and no menu messages are added at all.
                        if (jsonObject != null) {
                            // The keys are 1-based: the first title pairs with webString1. A
                            // missing key is skipped rather than filled, so later messages move up
                            // one slot.
                            for (i1 in 0 until subString1.size) {
                                if (jsonObject.has("webString" + (i1 + 1))) {
                                    val params = jsonObject.getString("webString" + (i1 + 1))
                                    (context as WebViewActivity).menuMessages.add(params)
                                }
                            }
                        }

                    } else {
                        (context as WebViewActivity).menuTitles.add(webModel.params.titles)
                        (context as WebViewActivity).menuMessages.add(webModel.params.webString1)
                        // Because && binds tighter than ||, the first group needs both empty
                        // images and the first title. The second title matches whatever images
                        // holds.
                        if (webModel.params.images == "" && webModel.params.titles == "考勤规则" || webModel.params.titles == "批量通过") {
                            if (webModel.params.titles == "考勤规则") {
                                (context as WebViewActivity).menuIcons.add("nav_rule")
                            } else {

                                (context as WebViewActivity).menuIcons.add("nav_partagree")
                            }
                        } else {

                            // A title that lowercases to "batch passed" gets the nav_partagree
                            // icon. Any other title uses images exactly as given, which may be
                            // empty.
                            if (webModel.params.titles.lowercase() == "batch passed") {
                                if (webModel.params.titles == "考勤规则") {
                                    (context as WebViewActivity).menuIcons.add("nav_rule")
                                } else {
                                    (context as WebViewActivity).menuIcons.add("nav_partagree")
                                }
                            } else {
                                (context as WebViewActivity).menuIcons.add(webModel.params.images)
                            }


                        }
                    }
                } else {
                    (context as WebViewActivity).findViewById<View>(R.id.aw_tv_right).visibility = View.GONE
                    // A show value other than 1 hides the text button and clears the global
                    // NetworkConfig.rightButtonScript.
                    NetworkConfig.rightButtonScript = ""
                }
            }
            // Returns even when the host is not a WebViewActivity, so the message is then silently
            // ignored.
            return
        }
        // result holds the JavaScript source to run, and callback receives its return value. Reply
        // branches fill both, and the code after the when consumes them.
        var result = ""
        var callback: ValueCallback<String>? = null

        when (func) {
            "changeWebURL" -> {
                // Loads the new page in this same view and sends no reply.
                webView!!.loadUrl(webModel.params.url)
                return
            }
            "back" -> {
                // Goes back only when history exists. Otherwise nothing happens and nothing is
                // reported.
                if (webView!!.canGoBack()) {
                    webView!!.goBack()
                }
                return
            }


            "logout" -> {

                // Outside the login screen, the logged-out flag and the cached URL keys are
                // written before finishAll and the start of LoginActivity. This order means the
                // new login screen already sees a logged-out state with empty caches and web
                // storage.
                if (!AppUtils.isTopActivity(context, "com.meltatec.crm.activity.LoginActivity")) {
                    PrefsUtils.put(PrefKeys.isLoginKey, false)
                    NetworkConfig.loginFrom = "home"
                    PrefsUtils.put(PrefKeys.webUrlKey, "")
                    PrefsUtils.put(PrefKeys.saveUrlCacheKey, "")
                    PrefsUtils.put(PrefKeys.saveUrlCacheValueKey, "")
                    WebStorage.getInstance().deleteAllData()
                    ActivityStack.getInstance().finishAll()
                    ActivityJumpUtils.startActivity(context, LoginActivity::class.java)
                } else {
                    // The login screen is already on top here. A MessageEvent(200) is posted only
                    // when the page supplied a password, and then the hosting activity is
                    // finished.
                    if (!StringUtils.isEmpty(webModel.params.password)){
                        EventBus.getDefault().post(MessageEvent(200))
                    }
                    (context as AppCompatActivity).finish()
                }
                return
            }
            "getAppCode" -> {
                // Passes the constant PrefKeys.appIdKey itself as the value; nothing is read from
                // preferences here.
                result = webModel.callback + "(\"" + PrefKeys.appIdKey + "\")"
                callback = NoopStringCallbackFourteen
            }
            "getToken" -> {
                val token = PrefsUtils.getString(PrefKeys.accessTokenKey)
                // The token is wrapped in single quotes. For example, callback onToken with token
                // abc produces onToken('abc').
                result = webModel.callback + "('" + token + "')"
                callback = NoopStringCallbackSix
            }
            "setMsgBadgeNum" -> {
                // Only HomeActivity shows this badge. On other hosts the message is dropped.
                if (context is HomeActivity)
                    (context as HomeActivity).updateBadge(webModel.params.num)
                return
            }
            "loadingH5Show" -> {
                // LoadingDialog is a singleton, so loadingH5Hide dismisses the same dialog
                // wherever it was shown.
                LoadingDialog.getInstance().show(context)
                return
            }
            "getLanguage" -> {
                val language = I18nUtils.getLanguage(context)
                result = webModel.callback + "(\"" + language + "\")"
                callback = NoopStringCallbackTwentyOne
            }
            "getNotificationOpenState" -> {
                // The reply is the string "1" or "0", not a boolean.
                result = webModel.callback + if (LoginNavigator.isNotificationEnabled(context)) "(\"1\")" else "(\"0\")"
                callback = NoopStringCallbackTwo
            }
            "goToSetting" ->{
                LoginNavigator.openAppSettings(context)
                return
            }
            "openMessage" ->{
                // Shows a toast when notifications are already enabled; otherwise it opens the app
                // settings. No reply is sent either way.
                if (LoginNavigator.isNotificationEnabled(context)
                ){
                    ToastUtils.showShortFormatted("消息通知权限已开启")
                } else {
                    LoginNavigator.openAppSettings(context)
                }
                return
            }
            "getVersion" -> {
                val version = AppUtils.getVersionName()

                result = webModel.callback + "(\"" + version + "\")"
                callback = NoopStringCallbackNineteen
            }
            "loadingH5Hide" -> {
                LoadingDialog.getInstance().dismiss()
                return
            }
            "messageShellPop" -> {
                // Always answers the string "true" and performs no native action.
                result = webModel.callback + "(\"true\")"
                callback = NoopStringCallbackFifteen
            }
            "getCache" -> {
                val cache = PrefsUtils.getString(PrefKeys.saveUrlCacheValueKey)
                // A missing value and an empty value both yield the string 'null'. Other values go
                // through JSONObject.quote, which escapes quotes and backslashes into a valid JS
                // literal; for example, a"b becomes cb("a\"b").
                if (cache != null) {
                    result = if ("" == cache) webModel.callback + "('null')" else webModel.callback + "(" + JSONObject.quote(cache) + ")"
                } else
                    result = webModel.callback + "('null')"
                callback = NoopStringCallbackTwentyThree
            }
            "saveCache" -> {
                // Writes under the same key that getCache reads. The logout branch also clears
                // this key.
                PrefsUtils.put(PrefKeys.saveUrlCacheValueKey, webModel.params.value)
                return
            }
            "handleMemory" -> {
                // A key/value store in preferences under a key the page chooses. "get" is matched
                // without regard to case, and any other mode writes the value with no reply.
                val mode = webModel.params.mode
                if (mode.lowercase() == "get") {
                    val key = PrefsUtils.getString(webModel.params.key)
                    // Uses the same convention as getCache: a missing or empty value answers
                    // 'null', and everything else is quoted.
                    result = if (key != null && "" != key) webModel.callback + "(" + JSONObject.quote(key) + ")" else webModel.callback + "('null')"
                    callback = NoopStringCallbackEleven
                } else {
                    PrefsUtils.put(webModel.params.key, webModel.params.value)
                    return
                }
            }
            "cleanCaches" -> {
                // The reply "1" is built before the clearing call and sent regardless of what
                // clearAllCache does.
                result = webModel.callback + "(\"1\")"
                WebCacheCleaner.clearAllCache()
                callback = NoopStringCallbackOne
            }
            "getCacheSize" -> {
                val size = WebCacheCleaner.getTotalCacheSize()
                // Formatter.formatFileSize turns the byte count into a locale-aware,
                // human-readable size string, which is passed back quoted.
                val cacheSize = Formatter.formatFileSize(context, size.toLong())
                result = webModel.callback + "(\"" + cacheSize + "\")"
                callback = NoopStringCallbackTwentyTwo
            }
            "QRCode" -> {
                // Flattens the raw params into a query-string suffix stored under
                // qrcodePostfixKey. For example, {"a":"1","b":"2"} loses its braces and quotes to
                // become a:1,b:2, which builds &a=1&b=2. Values that contain commas or colons are
                // split as well.
                var paramType: String
                var keyMa: String
                // With an empty paramsString no suffix is written, and the previously stored
                // suffix stays in place.
                if (WebModel.paramsString != "") {
                    val json = JsonUtils.parseJsonObject(WebModel.paramsString)
                    // getString on a nested object returns that object's JSON text, which the
                    // replace calls below then strip.
                    val params = json.getString("params")
                    paramType = params.replace("{", "")
                    paramType = paramType.replace("}", "")
                    paramType = paramType.replace("\"", "")
                    val strArray = paramType.split(",".toRegex()).toTypedArray()
                    for (i in strArray.indices) {
                        val strArrayC = strArray[i].split(":".toRegex()).toTypedArray()
                        for (ci in strArrayC.indices) {
                            keyMa = strArrayC[ci]
                            result = if (ci == 0) "$result&$keyMa=" else result + keyMa
                        }
                    }
                    // Drops the leading "&". An empty object {} builds "&=" and stores "=". result
                    // only serves as a buffer here, because this branch returns without replying.
                    val currentMa = result.substring(1, result.length)
                    PrefsUtils.put(PrefKeys.qrcodePostfixKey, currentMa)
                }

                // The camera permission is requested only after JsPickFileProcess reports true for
                // request code 0. The scanner starts with request code 1, so its result arrives in
                // the host activity's onActivityResult, not here.
                JsPickFileProcess().requestPermissions(0, context as FragmentActivity) {
                    if (it) {
                        RxPermissions(context as AppCompatActivity).requestEach(Manifest.permission.CAMERA).subscribe(Consumer<Permission>
                        { permission ->
                            run {

                                if (permission.granted) {
                                    val openCameraIntent = Intent(context, CaptureActivity::class.java)
                                    (context as AppCompatActivity).startActivityForResult(openCameraIntent, 1)
                                }else if (permission.shouldShowRequestPermissionRationale){
                                    ToastUtils.showShortFormatted("拒绝权限申请")
                                } else {
                                    LoginNavigator.openAppSettings(context)
                                }
                            }
                        }
                        )
                    }
                }

                return
            }
            "openCamera" -> {
                // The upload parameters go to preferences and NetworkConfig because the crop
                // result is handled later, outside this bridge. The page callback name is kept in
                // NetworkConfig.uploadCallback rather than answered now.
                PrefsUtils.put("imgCount", webModel.params.imgCount)
                PrefsUtils.put("orgId", webModel.params.orgId)
                PrefsUtils.put("memberId", webModel.params.memberId)
                PrefsUtils.put("appCode", webModel.params.appCode)
                PrefsUtils.put("uploadImgUrl", webModel.params.uploadImgUrl)
                NetworkConfig.uploadImgUrl = webModel.params.uploadImgUrl
                NetworkConfig.uploadCallback = webModel.callback
                // Assumes a WebViewActivity host; any other host throws at this cast.
                val builder = EasyPhotos.createCamera(context as WebViewActivity)
                builder.setFileProviderAuthority("com.meltatec.crm.file.provider")
                builder.start(object : SelectCallback() {
                    override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
                        var path = ""
                        // Only the last photo's URI is kept. An empty list leaves path as "",
                        // which is still handed to UCrop.
                        for (photo in photos) {
                            path = photo.uri.toString()
                        }
                        // The crop output always goes to the same file in cacheDir, so each crop
                        // overwrites the previous one.
                        val mDestinationUri = Uri.fromFile(File((context as WebViewActivity).cacheDir, "uCrop.jpg"))
                        val options = UCrop.Options()
                        val uCrop = UCrop.of(Uri.parse(path), mDestinationUri)
                        options.setToolbarTitle("示例应用")//设置标题栏标题
                        options.setHideBottomControls(true)// 隐藏底部工具
                        options.setToolbarWidgetColor(Color.parseColor("#ffffff"))//标题字的颜色白色
                        options.setToolbarColor(Color.parseColor("#ff282828"))//标题栏颜色
                        options.setStatusBarColor(Color.parseColor("#ff282828"))
                        uCrop.withOptions(options)
                        val bundle = Bundle()
                        // UCrop builds the intent with its extras and options, and setClass then
                        // retargets it to MyUCropActivity. The result comes back to the host under
                        // UCrop.REQUEST_CROP.
                        val intent = uCrop.getIntent(context as WebViewActivity)
                        intent.setClass(context as WebViewActivity, MyUCropActivity::class.java);
                        ActivityCompat.startActivityForResult(context as WebViewActivity, intent, UCrop.REQUEST_CROP, bundle)
                    }
                })
                return
            }
            "passPramToLastView" -> {
                // The script text is posted as a plain String event on EventBus. Whatever
                // subscribes to String events receives it; this view does nothing further.
                EventBus.getDefault().post(webModel.params.callLastViewJS)
                return
            }
            "passPramToNowView" -> {
                // Runs the page-supplied code in this same view through a javascript: URL.
                webView!!.loadUrl("javascript:" + webModel.params.callNowViewJS)
                return
            }
            "getSIMCountryCode" -> {
                // The SIM ISO code is uppercased and compared with the second comma-separated
                // field of each CountryCodes entry, and the first field is returned. For example,
                // an entry "X,AB" with SIM iso "ab" yields "X". With no match, the reply is an
                // empty quoted string.
                val manager = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val isoC = manager.simCountryIso.uppercase()

                val countryCodes = context!!.resources.getStringArray(R.array.CountryCodes)
                for (countryCode in countryCodes) {
                    val codes = countryCode.split(",".toRegex()).toTypedArray()
                    // trim { it <= ' ' } strips spaces and control characters on both sides before
                    // the comparison.
                    if (codes[1].trim { it <= ' ' } == isoC.trim { it <= ' ' }) {
                        result = codes[0]
                        break
                    }
                }
                result = webModel.callback + "(\"" + result + "\")"
                callback = NoopStringCallbackThirteen
            }
            "openNavController" -> {
                // Two controller names, matched without regard to case, open native password
                // screens. Any other className is ignored without a reply.
                if (webModel.params.className.equals("CRMCheckPasswordViewController", true)) {
                    ActivityJumpUtils.startActivity(context, ValidatePasswordActivity::class.java)
                    return
                }

                if (webModel.params.className.equals("CRMFixPasswordViewController", true)) {
                    ActivityJumpUtils.startActivity(context, ChangeNewPasswordActivity::class.java)
                    return
                }
                return
            }
            "shareMiniProgram" -> {
                // All sharing fields, together with the callback name, are forwarded to the
                // activity's share sheet, so any reply is sent from there. Nothing happens on
                // other hosts.
                val shareTitle = webModel.params.title
                val shareDesc = webModel.params.desc
                val shareIcon = webModel.params.icon
                val shareUrl = webModel.params.url
                val userName = webModel.params.userName
                val path = webModel.params.path
                val callbackFunction = webModel.callback
                if (context is WebViewActivity) {
                    (context as WebViewActivity).showWeChatShareSheet(shareTitle, shareIcon, shareDesc, path, shareUrl, userName, callbackFunction)
                }
                return
            }
            "systemShare" -> {
                // Note that the argument order differs from showWeChatShareSheet: the URL comes
                // before the description here.
                val shareTitle = webModel.params.title
                val shareDesc = webModel.params.desc
                val shareIcon = webModel.params.icon
                val shareUrl = webModel.params.url
                val callbackFunction = webModel.callback
                if (context is WebViewActivity) {
                    (context as WebViewActivity).showShareSheet(shareTitle, shareUrl, shareDesc, shareIcon, callbackFunction)
                }
                return
            }
            "openH5Vc" -> {
                // Replies at once with a call to the callback with no arguments.
                result = webModel.callback + "()"
                callback = NoopStringCallbackSeventeen
            }
            "webviewClosed" -> {
                (context as AppCompatActivity).finish()
                return
            }
            "consultation" -> {
                // Debounced at one-second resolution: with lastConsultTime 100, a call at 100 is
                // dropped and one at 101 goes through, even if only milliseconds apart.
                val time = TimeUtils.currentTimeSeconds()
                if (time - this.lastConsultTime < 1) {
                    return
                }
                this.lastConsultTime = time

                // The refresh identifier is handed to the host so it can refresh later; each host
                // type stores it differently.
                if (context is WebViewActivity) {
                    (context as WebViewActivity).homeRefreshArg = webModel.params.refreshIdentifier
                } else if (context is HomeActivity) {
                    (context as HomeActivity).setPlaceholder(webModel.params.refreshIdentifier)
                }

                // When navBarHidden is 0, a new WebViewActivity is opened with the whole model
                // serialised in the bundle. Any other value loads the URL in the current view.
                if (webModel.params.navBarHidden == 0) {
                    val bundle = Bundle().apply {
                        putSerializable("webModel", webModel)
                    }
                    // When both colours are present, only the URL and the colours are passed.
                    // Title and exit-button settings are then left out of the bundle.
                    if (webModel.params.titleRGB != null && webModel.params.bgRGB != null) {
                        bundle.putString("webUrl", webModel.params.url)
                        bundle.putString("titleRGB", webModel.params.titleRGB)
                        bundle.putString("bgRGB", webModel.params.bgRGB)
                    } else {
                        bundle.putString("webUrl", webModel.params.url)
                        bundle.putString("needExitBtn", webModel.params.needExitBtn.toString())
                        bundle.putString("title", webModel.params.title)

                        // URLs with this prefix start the native chat through KfStartHelper
                        // instead of a page. Each of the three query parameters is forced with !!,
                        // so a missing one throws.
                        if (webModel.params.url.startsWith("https://webchat.7moor.com")) {
                            val uri = Uri.parse(webModel.params.url)
                            uri.queryParameterNames
                            val accessd = uri.getQueryParameter("accessId")!!
                            val clientId = uri.getQueryParameter("clientId")!!
                            val otherParams = uri.getQueryParameter("otherParams")!!

                            // otherParams is flattened by removing braces, quotes and whitespace,
                            // then split on ':'; lists[1] is used. For example, {"k":"v"} becomes
                            // k:v, which gives "v".
                            var withoutOpenBrace = otherParams.replace("{","")
                            var withoutBraces = withoutOpenBrace.replace("}","")
                            var withoutQuotes = withoutBraces.replace("\"","")

                            val withoutSpaces = withoutQuotes.replace("[\\s]".toRegex(), "")
                            val lists = withoutSpaces.trim().split(":")

                            Log.i("", "" + accessd + clientId + lists[1])
                            // Returns after starting the chat, so no WebViewActivity is opened for
                            // this URL.
                            KfStartHelper(context as Activity).initSdkChat(accessd, lists[1], clientId)
                            return
                        }
                    }
                    ActivityJumpUtils.startActivity(context, WebViewActivity::class.java, bundle)
                } else {
                    webView!!.loadUrl(webModel.params.url)
                }
                return
            }
            "refreshToken" -> {
                // Without a context the refresh path could not run, so the message is dropped.
                if (context == null) {
                    return
                }
                val time = System.currentTimeMillis()
                val shouldNotRefresh: Boolean
                // After more than 20 s, a token that is not yet expired is answered directly and
                // the refresh stops. An expired one falls through to a refresh. Within 20 s, only
                // calls less than 2 s after lastRefreshTime are dropped. For example: refresh at
                // t=0, dropped at t=1 s, refreshed again at t=5 s.
                if (time - lastRefreshTime > 20000) {
                    val needRefreshFirst = !DateUtils.isTokenExpired(0, false)
                    if (needRefreshFirst) {
                        val token = PrefsUtils.getString(PrefKeys.accessTokenKey)
                        result = webModel.callback + "(\"" + token + "\")"
                        webView!!.evaluateJavascript(result, NoopStringCallbackFive)
                    }
                    shouldNotRefresh = needRefreshFirst
                    lastRefreshTime = time
                } else {
                    shouldNotRefresh = time - lastRefreshTime < 2000
                }
                if (shouldNotRefresh) {
                    return
                }
                // The refresh path sends its reply itself from refreshLoginThenCallback.
                handleWebModelWithContext(webModel, context!!)
                return
            }
            "noNetwork" -> {
                // The offline page is chosen from the "morelang" preference: "chinese" and
                // "english" are fixed, while "system" or "" follow the device language, with zh
                // meaning Chinese. Any other value, or null, leaves webUrl unset, and the activity
                // is still started.
                val bundle = Bundle()
                val langVar = PrefsUtils.getString("morelang")
                if (langVar != null) {
                    when (langVar) {
                        "chinese" -> bundle.putString("webUrl", "file:///android_asset/NoNetwork.html")//断网页面
                        "english" -> bundle.putString("webUrl", "file:///android_asset/NoNetwork_EN.html")
                        "system", "" ->{
                            val language = I18nUtils.getLanguage(context)
                            if (language.contains("zh")){
                                bundle.putString("webUrl", "file:///android_asset/NoNetwork.html")
                            }else{
                                bundle.putString("webUrl", "file:///android_asset/NoNetwork_EN.html")
                            }
                        }
                    }
                }
                ActivityJumpUtils.startActivity(context, WebViewActivity::class.java, bundle)
                return
            }
            "webGuidanceShow" -> {
                // "1" hides the navigation chrome of the host and "0" restores it. Other values
                // change nothing.
                val show = webModel.params.show
                if (show == "1") {
                    if (context is HomeActivity) {
                        (context as HomeActivity).findViewById<View>(R.id.bottomNaView).visibility = View.GONE
                    } else if (context is WebViewActivity) {
                        (context as WebViewActivity).findViewById<View>(R.id.iv_back).visibility = View.GONE
                        (context as WebViewActivity).findViewById<View>(R.id.tv_title).visibility = View.GONE
                    }
                } else if (show == "0") {
                    if (context is HomeActivity) {
                        (context as HomeActivity).findViewById<View>(R.id.bottomNaView).visibility = View.VISIBLE
                    } else if (context is WebViewActivity) {
                        (context as WebViewActivity).findViewById<View>(R.id.iv_back).visibility = View.VISIBLE
                        (context as WebViewActivity).findViewById<View>(R.id.tv_title).visibility = View.VISIBLE
                    }
                }
                return
            }

            "requestFail" -> {
                // Only shows the no-network overlay; nothing here hides it again.
                if (context is WebViewActivity) {
                    (context as WebViewActivity).findViewById<View>(R.id.ll_not_network).visibility = View.VISIBLE
                } else if (context is HomeActivity) {
                    (context as HomeActivity).findViewById<View>(R.id.ll_not_network).visibility = View.VISIBLE
                }
                return
            }
            "openSystemMap" -> {
                // Always opens MapViewActivity; the page's parameters are not passed to it.
                val intent = Intent(context, MapViewActivity::class.java)
                context!!.startActivity(intent)
                return
            }
            "openNativeH5View" -> {
                // type_a opens the agreement page and type_b the privacy page, with the same
                // language rules as noNetwork. An unknown type is ignored.
                when (webModel.params.type) {
                    "type_a" -> {
                        val bundle = Bundle()
                        val langVar = PrefsUtils.getString("morelang")
                        if (langVar != null) {
                            when (langVar) {
                                "chinese" -> bundle.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                                "english" -> bundle.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                                "system", "" ->{
                                    val language = I18nUtils.getLanguage(context)
                                    if (language.contains("zh")){
                                        bundle.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                                    }else{
                                        bundle.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                                    }
                                }
                            }
                        }
                        ActivityJumpUtils.startActivity(context, WebViewActivity::class.java, bundle)
                        return
                    }
                    "type_b" -> {
                        val bundle = Bundle()
                        val langVar = PrefsUtils.getString("morelang")
                        if (langVar != null) {
                            when (langVar) {
                                "chinese" -> bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
                                "english" -> bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy_EN.html")
                                "system", "" ->{
                                    val language = I18nUtils.getLanguage(context)
                                    if (language.contains("zh")){
                                        bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
                                    }else{
                                        bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy_EN.html")
                                    }
                                }
                            }
                        }
                        ActivityJumpUtils.startActivity(context, WebViewActivity::class.java, bundle)
                        return
                    }
                }
                return
            }
            "setAlarmClock" -> {
                // requestEachCombined emits one Permission that is granted only when both calendar
                // permissions are granted.
                RxPermissions(context as FragmentActivity).requestEachCombined(Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR).subscribe(Consumer<Permission>
                { permission ->
                    run {
                        if (permission.granted) {
                            // The calendar event starts now and lasts 60 seconds. Its text comes
                            // from the page's task fields.
                            val eventStartTime = System.currentTimeMillis()
                            val eventEndTime = System.currentTimeMillis() + 60 * 1000
                            val calendarEvent = CalendarEvent(webModel.params.taskTheme, webModel.params.taskRemark,
                                    webModel.params.taskPlace, eventStartTime, eventEndTime, 0, null)

                            // The result code selects the toast: 0 success, -1 write failure, -2
                            // no permission. Any other code is silent.
                            val type = CalendarUtils.writeCalendar(context, calendarEvent)

                            if (type == 0) {
                                // The alarm is set for the current hour and minute, that is, the
                                // moment of the click. For example, 14:05 passes hour 14 and
                                // minute 5.
                                val eventClickTime = System.currentTimeMillis()
                                val mCalendar = Calendar.getInstance()
                                mCalendar.timeInMillis = eventClickTime

                                AlarmUtils.setClockEvent(context, webModel.params.taskTheme, mCalendar.get(Calendar.HOUR_OF_DAY).toLong(), mCalendar.get(Calendar.MINUTE), 1)
                                ToastUtils.showShortFormatted("日程写入成功")
                            } else if (type == -1) {
                                ToastUtils.showShortFormatted("写入失败")
                            } else if (type == -2) {
                                ToastUtils.showShortFormatted("没有权限")
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            ToastUtils.showShortFormatted("拒绝权限申请")
                        } else {
                            LoginNavigator.openAppSettings(context)
                        }
                    }
                })
                return
            }
            "setNavLeftBtn" -> {
                // Only "1" hides the back icon; any other value, including an empty one, shows it.
                if (context is WebViewActivity) {
                    (context as WebViewActivity).setBackIconHidden(webModel.params.hidden.equals("1"))
                }
                return
            }
            "setCRMNavRightBtn" -> {
                if (context is WebViewActivity) {
                    (context as WebViewActivity).setTitleRightOutHidden(webModel.params.hidden.equals("1"))
                }
                return
            }
            "textToSpeech" -> {
                // Speech is only available in WebViewActivity; on other hosts the message is
                // dropped.
                if (context is WebViewActivity)
                    (context as WebViewActivity).startSpeak(webModel.params.gender, webModel.params.text)
                return

            }
            "changeNavBarHidden" -> {
                // A navBarHidden of 1 hides the title, and any other value shows it. Only the two
                // listed host types react.
                if (context is WebViewActivity) {
                    (context as WebViewActivity).findViewById<TextView>(R.id.tv_title).visibility = if (webModel.params.navBarHidden == 1) View.GONE else View.VISIBLE
                } else if (context is SelectOrganizationActivity) {
                    (context as SelectOrganizationActivity).findViewById<TextView>(R.id.tv_title).visibility = if (webModel.params.navBarHidden == 1) View.GONE else View.VISIBLE
                }
                return
            }
            "openHomePage" -> {
                // Tab titles and URLs are saved first so that the home screen can read them. From
                // SelectOrganizationActivity the stack is cleared and HomeActivity started. From
                // any other non-home host, the flags are set, the host finishes, and params are
                // posted on EventBus. Inside HomeActivity only the preferences change.
                PrefsUtils.put(PrefKeys.homeTitleKey, webModel.params.homeName)
                PrefsUtils.put(PrefKeys.messageTitleKey, webModel.params.messageName)
                PrefsUtils.put(PrefKeys.myTitleKey, webModel.params.myName)
                PrefsUtils.put(PrefKeys.wapHomeKey, webModel.params.homeURL)
                PrefsUtils.put(PrefKeys.wapMessageKey, webModel.params.messageURL)
                PrefsUtils.put(PrefKeys.wapMyKey, webModel.params.myURL)
                if (context is SelectOrganizationActivity)
                {
                    ActivityStack.getInstance().finishAll()
                    ActivityJumpUtils.startActivity(context, HomeActivity::class.java)
                }else if (context !is HomeActivity) {
                    NetworkConfig.homePageFlag  = 1
                    // "en" maps to en and "zh_CN" to zh. Any other value, or null, maps to system.
                    if (webModel.params.lang != null) {
                        when (webModel.params.lang) {
                            "en" ->   NetworkConfig.homeLanguage = "en"
                            "system" -> NetworkConfig.homeLanguage = "system"
                            "zh_CN" -> NetworkConfig.homeLanguage = "zh"
                            else -> NetworkConfig.homeLanguage = "system"
                        }
                    } else {
                        NetworkConfig.homeLanguage = "system"
                    }
                    (context as AppCompatActivity).finish()
                    EventBus.getDefault().post(webModel.params)
                }
                return
            }
            "openGaodMap" -> {
                // When the map app is missing, a toast is shown and its store page is opened only
                // if some app resolves the market intent. This avoids starting an intent nothing
                // can handle.
                if (!AppUtils.isAppInstalled("com.autonavi.minimap")) {
                    ToastUtils.showShortFormatted("您尚未安装高德地图")
                    val marketUri = Uri.parse("market://details?id=com.autonavi.minimap")
                    val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
                    if (marketIntent.resolveActivity(context!!.packageManager) != null) {
                        context!!.startActivity(marketIntent)
                    }
                } else {
                    context!!.startActivity(context!!.packageManager.getLaunchIntentForPackage("com.autonavi.minimap"))
                }
                return
            }

            "setNavTitle" -> {
                if (context is WebViewActivity) {
                    (context as WebViewActivity).setTvTitle(webModel.params.title)
                }
                return
            }

            "listenInternet" -> {
                // Answers the current connection state as "1" or "0". postMessage also stores this
                // callback name under callbackKey.
                result = webModel.callback + if (NetworkUtils.isConnected()) "(\"1\")" else "(\"0\")"
                callback = NoopStringCallbackFour
            }
            "checkToken" -> {
                // A second checkToken while one is running returns without any reply.
                if (tokenChecking)
                    return
                tokenChecking = true
                val time = System.currentTimeMillis()
                val keyToken = PrefsUtils.getString(PrefKeys.accessTokenKey)
                // result starts as just the callback name, and the token is appended later.
                // keyToken is read now, so non-refresh replies carry the token as it was when the
                // check started.
                result = webModel.callback
                // Within 30 s of the last server check, the stored token is answered with no
                // network call. For example: check at t=0, local reply at t=10 s, server again at
                // t=31 s.
                if (time - lastTokenCheck > 30000) {
                    lastTokenCheck = time
                    // One checkToken request is made, carrying the language and the current token.
                    // concatMap is applied to a single value here.
                    Observable.just(PrefsUtils.getString(PrefKeys.accessTokenKey))
                            .concatMap { s ->
                                NetworkConfig.getInstance().apiService
                                        .checkToken(I18nUtils.getLanguage(context), s)
                            }
                            .compose(SchedulerTransformers.applySchedulers(context))
                            .subscribe(object : BaseObserver<ChackTokenModel>() {
                                override fun onSuccess(chackTokenModel: ChackTokenModel) {

                                    // An expiry reported by the server sends the flow into
                                    // refresh, which replies with the new token and clears
                                    // tokenChecking on success.
                                    if (DateUtils.isTokenExpired(chackTokenModel.exp, true)) {
                                        handleWebModelWithContext(webModel, context!!)
                                    } else {
                                        result = result+"(\"" + keyToken + "\")"
                                        webView!!.evaluateJavascript(result, NoopStringCallbackEight)
                                        tokenChecking = false
                                    }
                                }
                                override fun onFailure(s: String?) {
                                    // Only a failure message containing "invalid_token" triggers a
                                    // refresh; other failures answer with the stored token. s!!
                                    // throws if the message is null.
                                    if (s!!.contains("invalid_token")) {
                                        handleWebModelWithContext(webModel, context!!)
                                    } else {
                                        result = result+"(\"" + keyToken + "\")"
                                        webView!!.evaluateJavascript(result, NoopStringCallbackSeven)
                                        tokenChecking = false
                                    }
                                }
                            })

                } else {
                    result = result+"(\"" + keyToken + "\")"
                    webView!!.evaluateJavascript(result, NoopStringCallbackNine)

                    tokenChecking = false
                }
                return
            }
            "webLogin" -> {
                // The model is always posted on EventBus. Only when loginFrom is "home" does it
                // flip to "login", store the credentials with the "local:" prefix on the name, and
                // open the login screen.
                EventBus.getDefault().post(webModel)
                if (NetworkConfig.loginFrom == "home") {
                    NetworkConfig.loginFrom = "login"
                    PrefsUtils.put("name", "local:"+webModel.params.username)
                    PrefsUtils.put("passw", webModel.params.password)
                    val intent = Intent(context, LoginActivity::class.java)
                    context!!.startActivity(intent)
                }
                return
            }
            "setBadgeNum" -> {
                // badgeNum must be an integer string; toInt throws NumberFormatException
                // otherwise.
                BadgeUtils.setBadgeCount((webModel.params.badgeNum).toInt(), context)
                return
            }
            "openApp" -> {
                // Opens this app's store page. When no app handles market links, startActivity
                // throws, and the catch turns that into a toast.
                try {
                    val uri = Uri.parse("market://details?id=" + context!!.packageName)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context!!.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showShortFormatted("您尚未安装任何市场", Toast.LENGTH_SHORT)
                }

                return

            }
            "setStatusBarColor" -> {
                // Acts only when all three components are present and the host is a
                // WebViewActivity. Pure white (255,255,255) gives black text and a light status
                // bar mode. Any other colour gives white text and sets crow.colorState. The same
                // colour is then painted on the title, view3, the status bar and the back
                // controls.
                val r = webModel.params.rValue
                val g = webModel.params.gValue
                val b = webModel.params.bValue
                if (r != null && g != null && b != null && context is WebViewActivity) {
                    if (webModel.params.rValue != null && webModel.params.rValue == 255 && webModel.params.gValue == 255 && webModel.params.bValue == 255) {
                        (context as WebViewActivity).findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                        (context as WebViewActivity).findViewById<TextView>(R.id.btn_back).setTextColor(Color.BLACK)
                        StatusBarUtil.setStatusBarMode(context as WebViewActivity, true, false)
                    } else {
                        crow.colorState = "change"
                        (context as WebViewActivity).findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                        (context as WebViewActivity).findViewById<TextView>(R.id.btn_back).setTextColor(Color.WHITE)
                        StatusBarUtil.setStatusBarMode(context as WebViewActivity,false ,false)
                    }
                    (context as WebViewActivity).findViewById<TextView>(R.id.tv_title).setBackgroundColor(Color.rgb(r, g, b))
                    (context as WebViewActivity).findViewById<View>(R.id.view3).setBackgroundColor(Color.rgb(r, g, b))
                    (context as WebViewActivity).window.setStatusBarColor(Color.rgb(r, g, b))
                    (context as WebViewActivity).findViewById<View>(R.id.iv_back).setBackgroundColor(Color.rgb(r, g, b))
                    (context as WebViewActivity).findViewById<View>(R.id.btn_back).setBackgroundColor(Color.rgb(r, g, b))
                }

                return
            }
            "goToWifi" -> {
                // Opens the system Wi-Fi settings; no reply.
                val wifiIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
                context!!.startActivity(wifiIntent)
                return
            }
            "getLocation" -> {
                // Location permissions are asked only after JsPickFileProcess approves request
                // code 5. requestEach emits one Permission per requested permission, so the
                // handler below can run, and reply, once for each.
                JsPickFileProcess().requestPermissions(5, context as FragmentActivity) {
                    if (it) {
                        RxPermissions(context as AppCompatActivity)
                                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                ).subscribe(Consumer<Permission> { it: Permission ->
                            if (it.granted) {
                                // Uses the location client held statically by HomeActivity. It
                                // reads the last known location right after starting, so the reply
                                // may carry an earlier fix.
                                val locationService = HomeActivity.mLocationClient
                                locationService.startLocation()
                                val locationResult = locationService.getLastKnownLocation()
                                if (locationResult != null) {
                                    // Error code 0 replies with a JSON object holding the name,
                                    // latitude and longitude. Code 4 shows a toast and evaluates
                                    // an empty string, so no callback runs. Any other code replies
                                    // with an empty call. stopLocation runs afterwards in every
                                    // case.
                                    val result: String = if (locationResult.getErrorCode() == 0) {
                                        val locactionName = locationResult.getAddress()
                                        val latitude = locationResult.latitude
                                        val longitude = locationResult.longitude
                                        val locationModel = LocationModel()
                                        locationModel.locationName = locactionName
                                        locationModel.latitude = latitude
                                        locationModel.longitude = longitude
                                        val json = JsonUtils.toJson(locationModel)
                                        webModel.callback + "(" + json + ")"
                                    } else if (locationResult.getErrorCode() == 4) {
                                        ToastUtils.showShortFormatted("请检查是否网络是否正常")
                                        ""
                                    } else {
                                        locationService.startLocation()
                                        webModel.callback + "()"
                                    }
                                    locationService.stopLocation()
                                    webView!!.evaluateJavascript(result, NoopStringCallbackTwenty)
                                } else {
                                    // 尚无定位结果：页面得到空回调
                                    webView!!.evaluateJavascript(webModel.callback + "()", NoopStringCallbackTwenty)
                                }
                            } else if (it.shouldShowRequestPermissionRationale) {
                                ToastUtils.showShortFormatted("拒绝权限申请")
                            } else {
                                LoginNavigator.openAppSettings(context)
                            }
                        }
                        )
                    }
                }
                return
            }
            "recgFaceCamera" -> {
                // Same flow as openCamera, except that faceCaptured is reset first and the camera
                // opens only after JsPickFileProcess approves request code 2.
                NetworkConfig.faceCaptured = false
                PrefsUtils.put("imgCount", webModel.params.imgCount)
                PrefsUtils.put("orgId", webModel.params.orgId)
                PrefsUtils.put("memberId", webModel.params.memberId)
                PrefsUtils.put("appCode", webModel.params.appCode)
                PrefsUtils.put("uploadImgUrl", webModel.params.uploadImgUrl)
                NetworkConfig.uploadImgUrl = webModel.params.uploadImgUrl
                NetworkConfig.uploadCallback = webModel.callback
                JsPickFileProcess()
                        .requestPermissions(2, context as FragmentActivity) { granted ->
                            if (granted) {
                                val builder = EasyPhotos.createCamera(context as WebViewActivity)
                                builder.setFileProviderAuthority("com.meltatec.crm.file.provider")
                                builder.start(object : SelectCallback() {
                                    override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
                                        var path = ""
                                        for (photo in photos) {
                                            path = photo.uri.toString()
                                        }
                                        val mDestinationUri = Uri.fromFile(File((context as WebViewActivity).cacheDir, "uCrop.jpg"))
                                        val options = UCrop.Options()
                                        val uCrop = UCrop.of(Uri.parse(path), mDestinationUri)

                                        options.setToolbarTitle("考勤打开相机测试")
                                        options.setHideBottomControls(true)
                                        options.setToolbarWidgetColor(Color.parseColor("#ffffff"))//标题字的颜色白色
                                        options.setToolbarColor(Color.parseColor("#ff282828"))//标题栏颜色
                                        options.setStatusBarColor(Color.parseColor("#ff282828"))
                                        uCrop.withOptions(options)

                                        val bundle = Bundle()
                                        val intent = uCrop.getIntent(context as WebViewActivity)
                                        intent.setClass(context as WebViewActivity, MyUCropActivity::class.java);

                                        ActivityCompat.startActivityForResult(context as WebViewActivity, intent, UCrop.REQUEST_CROP, bundle)
                                    }
                                })
                            }
                        }
                return
            }

            "getImages" -> {
                // Only handled in WebViewActivity. imgCount is the selection limit, and its
                // trimmed copy in NetworkConfig chooses between cropping and uploading below.
                if (context is WebViewActivity) {
                    PrefsUtils.put("imgCount", webModel.params.imgCount)
                    NetworkConfig.imgCount = webModel.params.imgCount.trim()
                    NetworkConfig.uploadImgUrl = webModel.params.uploadImgUrl
                    NetworkConfig.uploadCallback = webModel.callback
                    PrefsUtils.put("orgId", webModel.params.orgId)
                    PrefsUtils.put("memberId", webModel.params.memberId)
                    PrefsUtils.put("appCode", webModel.params.appCode)
                    PrefsUtils.put("uploadImgUrl", webModel.params.uploadImgUrl)

                    val builder = EasyPhotos.createAlbum(context as WebViewActivity, false, GlideEngine.getInstance())
                    builder.setFileProviderAuthority("com.meltatec.crm.file.provider")
                    builder.setCount(webModel.params.imgCount.toInt())
                    builder.setPuzzleMenu(false)
                    builder.setOriginalMenu(true, true, null)
                    builder.start(object : SelectCallback() {
                        override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
                            var tolistr = ""
                            val pathimg = ArrayList<String>()
                            for (photo in photos) {
                                pathimg.add(photo.path)
                            }

                            Log.i("file开始传的值", pathimg.toString())
                            // With a count of "1", the last picked photo is cropped exactly as in
                            // openCamera. Otherwise all file paths are compressed and uploaded by
                            // PhotoSelect, which receives webModel for the reply.
                            if (NetworkConfig.imgCount == "1") {
                                for (photo in photos) {
                                    tolistr = photo.uri.toString()
                                }
                                val mDestinationUri = Uri.fromFile(File((context as WebViewActivity).cacheDir, "uCrop.jpg"))
                                val options = UCrop.Options()
                                val uCrop = UCrop.of(Uri.parse(tolistr), mDestinationUri)

                                options.setToolbarTitle("示例应用")//设置标题栏标题
                                options.setHideBottomControls(true)// 隐藏底部工具
                                options.setToolbarWidgetColor(Color.parseColor("#ffffff"))//标题字的颜色白色
                                options.setToolbarColor(Color.parseColor("#ff282828"))//标题栏颜色
                                options.setStatusBarColor(Color.parseColor("#ff282828"))
                                uCrop.withOptions(options)

                                val bundle = Bundle()
                                val intent = uCrop.getIntent(context as WebViewActivity)
                                intent.setClass(context as WebViewActivity, MyUCropActivity::class.java);
                                ActivityCompat.startActivityForResult(context as WebViewActivity, intent, UCrop.REQUEST_CROP, bundle)

                            } else {
                                PhotoSelect.photoselect.compressAndUpload(context as WebViewActivity, pathimg, webView, webModel)
                            }
                        }

                    })
                }
                return
            }
            "vibrate" -> {
                // Vibration is delegated to VibrationUtils with -1 and no reply is sent.
                VibrationUtils.vibrate(context, -1)
                return
            }
            "getFontSize" -> {
                // scaledDensity is the display density multiplied by the user's font scale. For
                // example, density 3.0 with font scale 1.15 gives 3.45, sent as a string.
                val appContext = MyApplication.getAppContext()
                val fontSize = appContext!!.resources.displayMetrics.scaledDensity
                result = webModel.callback + "(\"" + fontSize.toString() + "\")"
                callback = NoopStringCallbackSixteen
            }
            "getTimeZone" -> {
                val timeZone = DateUtils.getTimeZone()

                result = webModel.callback + "(\"" + timeZone + "\")"
                callback = NoopStringCallbackTen
            }
            "getWiFi" -> {
                // On Wi-Fi the reply is a JSON object with SSID and BSSID. On 2G, 3G or 4G it is
                // the string "1", and every other network type answers "0".
                when (NetworkUtils.getNetworkType()) {
                    NetworkUtils.NetworkType.NETWORK_WIFI -> {
                        val ssid = NetworkUtils.getSSID(context) //WIFI名字
                        val bssid = NetworkUtils.getBSSID(context)//路由地址
                        val wifiBssidModel = WifiBssidModel()
                        wifiBssidModel.SSID = ssid
                        wifiBssidModel.BSSID = bssid
                        val json = JsonUtils.toJson(wifiBssidModel)
                        result = webModel.callback + "(" + json + ")"
                    }
                    NetworkUtils.NetworkType.NETWORK_4G, NetworkUtils.NetworkType.NETWORK_3G, NetworkUtils.NetworkType.NETWORK_2G -> result = webModel.callback + "(\"" + 1 + "\")"
                    else -> result = webModel.callback + "(\"" + 0 + "\")"
                }

                callback = NoopStringCallbackTwelve;

            }
            "openThirdPartyApp" -> {
                // The package name is kept in NetworkConfig and the URL is posted as a ThirdSelect
                // event; the subscriber of that event does the launching.
                val packageName = webModel.params.packageName
                NetworkConfig.thirdPackageName = packageName
                val url = webModel.params.url
                //发送event 进行操作
                EventBus.getDefault().post(ThirdSelect(url))
                return
            }
            else -> handled = false
        }

        // 支持this.callHandler内callBack不回调字符串
        if (!handled) {
            // Unknown functions answer "no_func" when a callback was given, so the page can detect
            // unsupported calls. Without a callback they are silent.
            if (webModel.callback != "") {
                result = webModel.callback + "(\"no_func\")"
                callback = NoopStringCallbackEighteen
            } else {
                return
            }
        }

        // The single exit point for every reply branch. callback is one of the no-op objects, so
        // the evaluation result is discarded.
        webView!!.evaluateJavascript(result, callback)
    }

    /**
     * The entry point into the refresh flow. It replies through the callback name of the message
     * that triggered it.
     */
    fun handleWebModelWithContext(webModel: WebModel, context: Context) {
        val callbackFn = webModel.callback
        refreshLoginThenCallback(webModel, context, callbackFn)
    }

    // 刷新登录凭证后再回调给网页，主要用于token过期刷新
    fun refreshLoginThenCallback(webModel: WebModel, context: Context, callbackStr: String) {
        // Incremented before the request: the first attempt is 1 and runs without a password, the
        // second is 2 and asks for one. A failure once the count reaches 3 ends in logout.
        retryCount++
        val needPassword = retryCount > 1
        RequestWorksUtils.instance.refreshToken(context, CompositeDisposable(), needPassword, object : RequestWorksUtils.Callback<LoginModel>() {
            override fun onSuccess(data: LoginModel) {
                retryCount = 0
                // Stores both tokens and an absolute expiry time. For example, expires_in 7200
                // gives now + 7,200,000 ms.
                PrefsUtils.put(PrefKeys.accessTokenKey, data.access_token)
                PrefsUtils.put(PrefKeys.refreshTokenKey, data.refresh_token)
                PrefsUtils.put(PrefKeys.expiresInKey, data.expires_in)
                PrefsUtils.put(PrefKeys.expireTimeKey, System.currentTimeMillis() + data.expires_in * 1000)
                val result = "$callbackStr(\"" + data.access_token + "\")"
                webView!!.evaluateJavascript(result, NoopStringCallbackThree)
                tokenChecking = false
            }

            override fun onError(s: String?) {
                // When offline, the error page is shown and no retry is made. tokenChecking is
                // cleared, but retryCount keeps its value.
                if (!NetworkUtils.isConnected()) {
                    webView!!.showErrorPage(true)
                    tokenChecking = false
                    return
                }
                // Retries by recursion: a failure at 1 retries as 2, and a failure at 2 retries as
                // 3. A failure at 3 clears all preferences, marks the user as logged out and goes
                // to login.
                if (retryCount <= 2) {
                    handleWebModelWithContext(webModel, context)
                } else {
                    PrefsUtils.clear()
                    PrefsUtils.put(PrefKeys.isLoginKey, false)
                    tokenChecking = false
                    AppBootstrap.goToLogin(context)
                }
            }
        })
    }

    /**
     * Web pages call this with the raw message string. Parsing runs inside the Rx chain, and
     * handling happens in onSuccess after applySchedulers. Parse failures reach onFailure, which
     * does nothing, so a malformed message gets no reply.
     */
    @JavascriptInterface
    fun postMessage(msg: String) {

        Observable.just(msg)
                .map(WebModelParser)
                .compose(SchedulerTransformers.applySchedulers(context))
                .subscribe(object : BaseObserver<WebModel>() {
                    override fun onSuccess(webModel: WebModel) {
                        handleWebModel(webModel)
                        // Every handled message overwrites isTitleVisibleKey with navBarHidden ==
                        // 1, including messages that have nothing to do with the navigation bar.
                        PrefsUtils.put(PrefKeys.isTitleVisibleKey,
                                webModel.params.navBarHidden == 1)
                        // The listenInternet callback name is kept in preferences so it can be
                        // reused after this message.
                        if (webModel.func == "listenInternet") {
                            PrefsUtils.put(PrefKeys.callbackKey, webModel.callback)
                        }
                    }

                    override fun onFailure(message: String) {

                    }
                })
    }

    companion object {

        /**
         * Each reply branch passes its own no-op callback, but all of them ignore the value
         * returned by the evaluated script.
         */
        private object NoopStringCallbackOne : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackTwo : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackThree : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackFour : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackFive : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackSix : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackSeven : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackEight : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackNine : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackTen : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackEleven : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackTwelve : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackThirteen : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackFourteen : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackFifteen : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackSixteen : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackSeventeen : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackEighteen : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackNineteen : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackTwenty : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackTwentyOne : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackTwentyTwo : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }
        private object NoopStringCallbackTwentyThree : ValueCallback<String> { override fun onReceiveValue(value: String?) {} }


        /**
         * A shared mapper from the raw string to a WebModel. An exception thrown by WebModel.from
         * ends the chain with an error instead of reaching handleWebModel.
         */
        private val WebModelParser = Function<String, WebModel> { WebModel.from(it) }


    }


}
