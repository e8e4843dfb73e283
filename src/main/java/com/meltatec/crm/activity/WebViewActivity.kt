/*
 * Hosts an X5 web view that loads an H5 page named in the launching intent and links it to native
 * features: QR scanning, image cropping and upload, face-upload results, share sheets, a title-bar
 * menu, text-to-speech, location results and task rewards. initData reads the serialized model and
 * prepares the speech engine and share lists. initView then parses the other extras, picks how to
 * load the page, styles the title bar, and wires the buttons, the JavaScript bridge and the web
 * clients. Native results arrive through onActivityResult and network observers, and each one ends
 * by calling a page function through evaluateJavascript. Shared state sits in global NetworkConfig
 * fields, and the timers, speech engine, EventBus registration and web view are released in
 * onDestroy.
 */
package com.meltatec.crm.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocation
import com.meltatec.crm.MyApplication
import com.meltatec.crm.R
import com.meltatec.crm.base.BaseActivity
import com.meltatec.crm.jswebview.JsPickFileProcess
import com.meltatec.crm.jswebview.NativeApis
import com.meltatec.crm.model.BaseModels
import com.meltatec.crm.model.GlideEngineModel
import com.meltatec.crm.model.LocationModel
import com.meltatec.crm.model.PictureModel
import com.meltatec.crm.model.RightItemModel
import com.meltatec.crm.model.WebModel
import com.meltatec.crm.networks.BaseObserver
import com.meltatec.crm.utlis.NetworkUtils
import com.meltatec.crm.view.ProgressView
import com.meltatec.crm.view.RightCornerView
import com.meltatec.crm.view.StateButton
import com.meltatec.crm.view.X5WebView
import com.meltatec.crm.view.crow
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView
import com.yalantis.ucrop.UCrop
import app.ViewIds
import app.crm.core.adapter.MenuGridAdapter
import app.crm.core.adapter.ShareGridAdapter
import app.location.WebBridge
import app.crm.core.event.PageChangeEvent
import app.network.NetworkConfig
import app.network.SchedulerTransformers
import app.util.ActivityJumpUtils
import app.util.ActivityStack
import app.util.DateUtils
import app.util.DensityUtils
import app.util.I18nUtils
import app.util.JsonUtils
import app.util.LoginNavigator
import app.util.PrefKeys
import app.util.PrefsUtils
import app.util.ShareHelper
import app.util.StatusBarUtil
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UrlUtils
import app.util.MediaStateManager
import com.amap.api.location.AMapLocationListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Date
import java.util.Locale

/**
 * 功能：webview页面视图
 */
class WebViewActivity : BaseActivity(), X5WebView.CallBack, TextToSpeech.OnInitListener, AMapLocationListener {

    /**
     * Read from the serializable "webModel" extra in initData. The right image button parses
     * params.webString1 from it to find the page callback it should invoke.
     */
    var webModel: WebModel? = null

    /**
     * Parsed with toInt from the "needExitBtn" string extra in initView, so a non-numeric value
     * throws NumberFormatException during setup.
     */
    var needExitBtn: Int = 0
        private set
    var webviewContainer: ConstraintLayout? = null
        private set

    // 刷新回到首页的定时器
    var refreshTimer: CountDownTimer? = null

    /**
     * Non-null only while the points bubble is counting down. showPointsBubble starts a timer only
     * when this is null, and the timer's onFinish sets it back to null.
     */
    private var pointTimer: CountDownTimer? = null

    //获得任务奖励计时器
    private var awardTimer: CountDownTimer? = null

    var needRefresh = false
    // 浏览任务倒计时进行中
    var isCounting = false
    var useTitle = false
    /**
     * Built in initProgressView and added as a child of the web view. showLoading only switches
     * its visibility.
     */
    lateinit var progressView: ProgressView
        private set
    /**
     * Pending callback for a page file chooser. The requestCode 99 branch of onActivityResult
     * completes it with the picked Uri, or with an empty array on cancel.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set to true when initView renders content directly with loadData instead of loading a URL.
     */
    var dataLoaded = false
    private lateinit var menuGrid: GridView
    private lateinit var shareGrid: GridView

    private var webUrl = ""

    /**
     * Copy of crow.colorState taken before initView clears it. It is written back only when the
     * back arrow finishes the activity.
     */
    var crowRbg = ""
        private set
    private var titleRgb = ""
    private var bgRgb = ""
    var pageTitle = ""
        private set
    /**
     * One-shot argument for homePageNeedRefresh. refreshHomePage passes it once and then clears it
     * to empty.
     */
    var homeRefreshArg = ""

    /**
     * Rebuilt from menuTitles and menuIcons every time showMenuDialog opens.
     */
    private var rightItems: MutableList<RightItemModel> = mutableListOf()
    /**
     * menuTitles and menuIcons are parallel lists read at the same index, so menuIcons needs at
     * least as many entries. menuMessages is offset by two: title position 2 pairs with message 0,
     * because positions 0 and 1 are fixed menu actions.
     */
    val menuTitles: MutableList<String> = mutableListOf()
    val menuMessages: MutableList<String> = mutableListOf()
    val menuIcons: MutableList<String> = mutableListOf()
    /**
     * Cleared and refilled from shareIcons and shareTitles each time a share sheet is built.
     */
    private var shareItems: MutableList<RightItemModel> = ArrayList()
    /**
     * shareIcons holds drawable names and shareTitles holds labels at matching indices 0 to 3. The
     * share sheets filter by these indices, so the two lists must stay in the same order.
     */
    private var shareIcons: MutableList<String> = ArrayList()
    private var shareTitles: MutableList<String> = ArrayList()
    private lateinit var menuAdapter: MenuGridAdapter
    private lateinit var shareAdapter: ShareGridAdapter
    /**
     * Created on the first share request and reused afterwards, so its theme is the one chosen on
     * that first call. The isShowing check stops a second sheet from opening over it.
     */
    var shareDialog: Dialog? = null
        private set
    /**
     * Name of the page function that receives the location JSON in onLocationChanged.
     */
    private var locationCallback = ""
    var pageEnabled = true
    /**
     * Created in initData and shut down in onDestroy. The engine reports readiness later, through
     * onInit.
     */
    private lateinit var tts: TextToSpeech

    /**
     * Runs before initView. It reads the serialized model from the extras, starts the speech
     * engine with default pitch 1 and rate 0.8, and fills the share icon and title lists.
     */
    override fun initData() {
        intent.extras?.let {
            webModel = it.getSerializable("webModel") as WebModel?
        }
        // Uses the application context, so the engine is not tied to this activity. The language
        // is chosen later, in the asynchronous onInit callback.
        tts = TextToSpeech(MyApplication.getAppContext(), this)
        tts.setPitch(1F)
        tts.setSpeechRate(0.8f)

        // 图标
        shareIcons.add(0, "share_qq")
        shareIcons.add(1, "share_qqz")
        shareIcons.add(2, "share_wx")
        shareIcons.add(3, "share_wxf")
        // 标题
        shareTitles.add(0, "QQ好友")
        shareTitles.add(1, "QQ空间")
        shareTitles.add(2, "微信好友")
        shareTitles.add(3, "微信朋友圈")
    }

    /**
     * Parses the extras, loads the page, applies title-bar colours and wires every control. The
     * web view with id ViewIds.webView must already be in the layout, because initProgressView
     * adds a child to it.
     */
    @SuppressLint("CheckResult")
    override fun initView() {
        // Takes the shared crow colour state for this screen and resets the global value to empty.
        crowRbg = crow.colorState
        crow.colorState = ""
        // Registering here lets the sticky PageChangeEvent reach onPageChange. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)
        MediaStateManager.getInstance().register(this)
        initProgressView()
        webviewContainer = findViewById(R.id.webview_container)

        if (intent != null && intent.extras != null) {
            // 遍历所有传入参数
            val bundle = intent.extras
            // Only the five known keys are read, and all other extras are ignored. Each value must
            // be a String: getString returns null for any other type, and the !! then throws.
            val iterator = bundle!!.keySet().iterator()
            while (iterator.hasNext()) {
                when (iterator.next() ?: continue) {
                    "webUrl" -> webUrl = bundle.getString("webUrl")!!
                    "title" -> pageTitle = bundle.getString("title")!!
                    "titleRGB" -> titleRgb = bundle.getString("titleRGB")!!
                    "bgRGB" -> bgRgb = bundle.getString("bgRGB")!!
                    "needExitBtn" -> needExitBtn = bundle.getString("needExitBtn")!!.toInt()
                }
            }
        }

        // 获得网页控件
        val webView = findViewById<X5WebView>(ViewIds.webView)
        // Connects the web view back to this activity through the X5WebView.CallBack interface,
        // and gives it the title TextView.
        webView.setCallBack(this)
        webView.setTvTitle(findViewById<TextView>(ViewIds.tv_title))

        // bindState 1 is set just before a scan result opens a new instance of this activity. It
        // is reset to 0 at once, so only that launch takes the token-header path.
        if (NetworkConfig.bindState == 1) {
            NetworkConfig.bindState = 0
            if (UrlUtils.isValidUrl(webUrl)) {
                val additionalHttpHeaders = HashMap<String, String>()
                // Sends the stored access token as a Bearer Authorization header with the first
                // request.
                additionalHttpHeaders["Authorization"] = "Bearer " + PrefsUtils.getString(PrefKeys.accessTokenKey)
                if (checkNetwork()) {
                    findViewById<X5WebView>(ViewIds.webView).loadUrl(webUrl, additionalHttpHeaders)
                }
            } else {
                // Not a valid URL. Text that does not start with "http" is rendered as inline
                // HTML. Text that does start with "http" but failed validation is replaced by the
                // scan_content_error string.
                findViewById<X5WebView>(ViewIds.webView).settings.defaultTextEncodingName = "UTF-8"
                dataLoaded = true
                if (!webUrl.startsWith("http")) findViewById<X5WebView>(ViewIds.webView).loadData(
                        webUrl, "text/html; charset=UTF-8", null
                )
                else findViewById<X5WebView>(ViewIds.webView).loadData(
                        getString(R.string.scan_content_error),
                        "text/html; charset=UTF-8",
                        null
                )
                // Pauses shared media playback because this page shows scanned content instead of
                // a live page.
                MediaStateManager.getInstance().pause()
            }
        }
        else {
            // Normal launch: the URL loads without extra headers. When checkNetwork fails, the
            // page stays empty and the retry button takes over.
            if (checkNetwork()) {
                findViewById<X5WebView>(ViewIds.webView).loadUrl(webUrl)
            }
        }

        // Shows the title bar and applies the default status-bar colour and mode. The custom
        // colour block below may then override both.
        setTitleBarVisibility(View.VISIBLE)
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarMode(this, true, false)

        // Both colour extras must be present and written as three comma-separated numbers.
        // Whitespace is stripped before toInt, so " 12, 34 ,56" becomes Color.rgb(12, 34, 56).
        // Fewer than three parts, or a non-number, throws.
        if (titleRgb != "" && bgRgb != "") {
            val arr01 = titleRgb.split(",").toTypedArray()
            val r = arr01[0].replace("\\s".toRegex(), "").toInt()
            val g = arr01[1].replace("\\s".toRegex(), "").toInt()
            val b = arr01[2].replace("\\s".toRegex(), "").toInt()
            findViewById<TextView>(ViewIds.tv_title).setTextColor(Color.rgb(r, g, b))
            val arr02 = bgRgb.split(",").toTypedArray()
            val r1 = arr02[0].replace("\\s".toRegex(), "").toInt()
            val g1 = arr02[1].replace("\\s".toRegex(), "").toInt()
            val b1 = arr02[2].replace("\\s".toRegex(), "").toInt()
            // The background colour covers the status bar, title, back arrow, right corner view
            // and view3, and the status-bar mode is then switched to its non-light variant.
            window.statusBarColor = Color.rgb(r1, g1, b1)
            findViewById<TextView>(ViewIds.tv_title).setBackgroundColor(Color.rgb(r1, g1, b1))
            findViewById<crow>(ViewIds.iv_back).setBackgroundColor(Color.rgb(r1, g1, b1))
            findViewById<RightCornerView>(ViewIds.aw_tv_right).setBackgroundColor(Color.rgb(r1, g1, b1))
            findViewById<View>(ViewIds.view3).setBackgroundColor(Color.rgb(r1, g1, b1))
            StatusBarUtil.setStatusBarMode(this, false, false)
        }

        // 返回
        findViewById<crow>(ViewIds.iv_back).setOnItemSelectListener(object : crow.OnItemSelectListener {
            // First asks the page's onCustomBack(). Only the exact result "true" means the page
            // handled back itself. Any other value, including "null" when the function is missing,
            // falls back to web history. When there is no history, the saved crow colour is
            // restored and the activity finishes.
            override fun onItemSelect() {
                findViewById<X5WebView>(ViewIds.webView).evaluateJavascript(
                    "javascript:onCustomBack()",
                    object : ValueCallback<String> {
                        override fun onReceiveValue(value: String?) {
                            if (value.toString() != "true") {
                                if (findViewById<X5WebView>(ViewIds.webView).canGoBack()) {
                                    findViewById<X5WebView>(ViewIds.webView).goBack()
                                }
                                else {
                                    crow.colorState = crowRbg
                                    finish()
                                }
                            }
                        }
                    })
            }
        })
        // 退出
        findViewById<TextView>(ViewIds.btn_back).setOnClickListener {
            // Closes the page at once, without asking onCustomBack and without restoring the crow
            // colour.
            finish()
        }

        // 标题右侧按钮
        findViewById<TextView>(ViewIds.tv_title_right).setOnClickListener {
            if (checkNetwork()) {
                // Runs the script kept in NetworkConfig.rightButtonScript as a javascript: URL,
                // but only while the network is available.
                findViewById<X5WebView>(ViewIds.webView).loadUrl("javascript:" + NetworkConfig.rightButtonScript)
            }
        }
        // 退出
        findViewById<TextView>(ViewIds.tv_title_right_out).setOnClickListener {
            // Logout: clears the login flag and the saved URL and cache entries, closes every
            // other activity, opens LoginActivity and finishes this one.
            PrefsUtils.put(PrefKeys.isLoginKey, false)
            NetworkConfig.loginFrom = "home"
            PrefsUtils.put(PrefKeys.webUrlKey, "") // 网址为空
            PrefsUtils.put(PrefKeys.saveUrlCacheKey, "") //保存缓存key
            PrefsUtils.put(PrefKeys.saveUrlCacheValueKey, "") //保存缓存value
            ActivityStack.getInstance().finishOthers()
            ActivityJumpUtils.startActivity(this, LoginActivity::class.java)
            finish()
        }

        //无网络时重试
        findViewById<StateButton>(ViewIds.stb_retry).setOnClickListener {
            if (!NetworkUtils.isNetworkAvailable()) ToastUtils.showLongFormatted(R.string.please_open_the_network, "～～")
            else {
                // An empty web view URL means the first load never started, for example when the
                // device was offline, so the app opens HomeActivity instead of reloading.
                if (StringUtils.isEmpty(findViewById<X5WebView>(ViewIds.webView).url)) ActivityJumpUtils.startActivity(this@WebViewActivity, HomeActivity::class.java) //重新加载首页
                else findViewById<X5WebView>(ViewIds.webView).reload()
            }
        }

        // Returning true for image hits consumes the long press, so the web view's default image
        // menu does not appear. Every other hit type gets false and keeps normal behaviour.
        findViewById<X5WebView>(ViewIds.webView).setOnLongClickListener {
            val hitTestResult = findViewById<X5WebView>(ViewIds.webView).hitTestResult
            // 图片类型时消费长按事件
            if (hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE) {
                return@setOnLongClickListener true
            }
            false
        }

        if (webUrl.startsWith("https://kq")) {
            JsPickFileProcess().requestPermissions(1, this) { granted ->
                if (granted) {
                    RxPermissions(this@WebViewActivity).requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                    ).subscribe { permission ->
                        //判断获取权限
                        when {
                            // requestEach reports each permission on its own. A granted one needs
                            // nothing. A denial that may still be explained shows a toast. A
                            // permanent denial opens the app settings.
                            permission.granted -> {}
                            permission.shouldShowRequestPermissionRationale -> {
                                var stringRejectApply: String = resources.getString(R.string.text_rejectApply)
                                ToastUtils.showShortFormatted(stringRejectApply)
                            }
                            else -> {
                                LoginNavigator.openAppSettings(this@WebViewActivity)
                            }
                        }
                    }
                }
            }
        }

        // 与h5页面交互
        findViewById<X5WebView>(ViewIds.webView).addJavascriptInterface(WebBridge(this), "app")

        // 设置 WebViewClient
        findViewById<X5WebView>(ViewIds.webView).setWebViewClient(WebViewClientImpl(this))

        // 设置 WebChromeClient
        findViewById<X5WebView>(ViewIds.webView).setWebChromeClient(ChromeClient(this))

        // The corner view opens the bottom menu built from menuTitles.
        findViewById<RightCornerView>(ViewIds.aw_tv_right).setOnItemSelectListener { showMenuDialog() }

        findViewById<Button>(ViewIds.btn_image_right).setOnClickListener {
            // webString1 is parsed as JSON, and its "callback" field is called as a function with
            // no arguments. If there is no model or the string is empty, the button does nothing.
            val webString1 = webModel?.params?.webString1
            if (webModel != null && !StringUtils.isEmpty(webString1)) {
                val callback = "javascript:" + JsonUtils.parseJsonObject(webString1).getString("callback") + "()"
                findViewById<X5WebView>(ViewIds.webView).evaluateJavascript(callback, ValueCallback<String> { })
            }
        }
    }

    /**
     * The requestCode checks below are separate if statements, not a chain, so each one is tested
     * on every result.
     */
    @SuppressLint("Recycle", "CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //--------------------裁剪图片--start------------------------------
        //裁剪图片、OSS上传、webview回调
        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                // Turns the crop output Uri into a file path and uploads it with the locale tag
                // from resolveMoreLang.
                val cropPath = GlideEngineModel.getRealFilePath(this@WebViewActivity, data?.let { UCrop.getOutput(it) })
                //上传图片
                uploadImage(resolveMoreLang(), cropPath)
            }
        }
        else if (resultCode == UCrop.RESULT_ERROR) {
            // Shows the crop error, which arrives with resultCode UCrop.RESULT_ERROR.
            ToastUtils.showShortFormatted("剪切错误码：" + data?.let { UCrop.getError(it) })
        }

        // <input type="file"> 选择图片回调
        if (requestCode == 99) {
            // 选择成功的回调
            if (Activity.RESULT_OK == resultCode && data != null) {
                val results = data.data
                // A successful pick passes a one-element Uri array. Any other result passes an
                // empty array, so the page's pending chooser always completes.
                filePathCallback?.onReceiveValue(arrayOf(results!!))
            }
            // 选择失败的回调
            else {
                filePathCallback?.onReceiveValue(arrayOf())
            }
        }

        // 执行返回的回调
        if (666 == requestCode) {
            // requestCode 666: runs the script string returned in the "callback" extra.
            val callbacks = data?.getStringExtra("callback")
            findViewById<X5WebView>(ViewIds.webView).evaluateJavascript(callbacks, ValueCallback<String> { })
        }

        //二维码扫描回调
        if (requestCode == 1) {
            if (null != data) {
                // Sorts scan results: QR login, organisation join, QR-code URL, API URL, and then
                // any other text as a web URL.
                val result = data.getStringExtra("result")
                val bundle = Bundle()
                if (result != null) {
                    if (result.contains("loginType=")) {
                        // Text containing "loginType=" is handed to QRLoginActivity under
                        // PrefKeys.qrCodeResultKey.
                        val intent = Intent(this, QRLoginActivity::class.java)
                        intent.putExtra(PrefKeys.qrCodeResultKey, result)
                        startActivity(intent)
                    } else if (result.contains("joinOrgInfo") || result.contains("joinOrg")) {
                        // JSONObject.quote turns the raw text into an escaped JavaScript string,
                        // so ab"c is passed as "ab\"c" to QRJoinOrg.
                        val callback = "QRJoinOrg(" + JSONObject.quote(result) + ")"
                        findViewById<X5WebView>(ViewIds.webView).evaluateJavascript(callback, ValueCallback<String> { })
                    } else { // 判断扫码结果
                        if (StringUtils.isQrCodeUrl(result)) {
                            // Adds the stored postfix as a query, so result R and postfix P become
                            // "R?P". bindState 1 makes the new instance load it with the token
                            // header.
                            val qrcodeValue = result + "?" + PrefsUtils.getString(PrefKeys.qrcodePostfixKey)
                            bundle.putString("webUrl", qrcodeValue)
                            //标识启动WebViewActivity
                            NetworkConfig.bindState = 1
                            ActivityJumpUtils.startActivity(this, WebViewActivity::class.java, bundle)
                        } else {
                            if (StringUtils.isApiUrl(result)) {
                                // loginType is 1 while the API request runs. Every outcome below
                                // sets it back to 0.
                                NetworkConfig.loginType = 1
                                NetworkConfig.getInstance().apiService
                                    .fetchTextWithOrgId(PrefsUtils.getString(PrefKeys.orgIdKey), result)
                                    .compose(SchedulerTransformers.applySchedulers(this))
                                    .subscribe(object : BaseObserver<String>(disposable) {
                                        override fun onSuccess(data: String) {
                                            NetworkConfig.loginType = 0
                                            // A reply starting with "mpmsell" is split on '#'. For
                                            // "mpmsell#200#ok", field 1 is "200", so the whole
                                            // reply goes to ticketMachineFun. Any other status
                                            // shows field 2 in a dialog that cannot be cancelled.
                                            if (!StringUtils.isEmpty(data) && data.startsWith("mpmsell")) {
                                                val sells = data.split("#").toTypedArray()
                                                if (sells[1] == "200") findViewById<X5WebView>(ViewIds.webView).evaluateJavascript("ticketMachineFun(\"$data\")", ValueCallback<String> { })
                                                else {
                                                    AlertDialog.Builder(this@WebViewActivity)
                                                        .setTitle(R.string.warm_prompt)
                                                        .setMessage(sells[2].toString())
                                                        .setPositiveButton(R.string.iknow, null)
                                                        .setCancelable(false).create().show()
                                                }
                                            } else {
                                                // Any other reply is treated as a page URL, gets the
                                                // same postfix, and opens a new instance.
                                                val qrcodeValue = data + "?" + PrefsUtils.getString(PrefKeys.qrcodePostfixKey)
                                                bundle.putString("webUrl", qrcodeValue)
                                                //标识启动WebViewActivity
                                                NetworkConfig.bindState = 1
                                                ActivityJumpUtils.startActivity(this@WebViewActivity, WebViewActivity::class.java, bundle)
                                            }
                                        }

                                        override fun onError(e: Throwable) {
                                            NetworkConfig.loginType = 0
                                            ToastUtils.showShortFormatted(PrefKeys.retryMessage)
                                        }

                                        override fun showReason(reason: BaseObserver.ExceptionReason?) {
                                            NetworkConfig.loginType = 0
                                            ToastUtils.showShortFormatted(PrefKeys.retryMessage)
                                        }

                                        override fun onFailure(msg: String?) {
                                            NetworkConfig.loginType = 0
                                            msg?.let {
                                                ToastUtils.showShortFormatted(PrefKeys.retryMessage)
                                            }
                                        }
                                    })
                            } else {
                                // Text that is neither a QR-code URL nor an API URL is converted
                                // by StringUtils.toWebUrl and opened in a new instance.
                                val value = StringUtils.toWebUrl(result)
                                bundle.putString("webUrl", value)
                                //标识启动WebViewActivity
                                NetworkConfig.bindState = 1
                                ActivityJumpUtils.startActivity(this, WebViewActivity::class.java, bundle)
                            }
                        }
                    }
                }
            }
        }

        if (777 == requestCode) {
            // requestCode 777: when a face-upload result is stored, it is passed to the stored
            // face callback as a one-element array, "callback([result])".
            if (NetworkConfig.faceUploadResult != "") {
                val faceResult = (NetworkConfig.faceCallback + "([" + NetworkConfig.faceUploadResult + "])").trimIndent()
                findViewById<X5WebView>(ViewIds.webView).evaluateJavascript(faceResult, ValueCallback<String> { })
            }
        }
    }

    // 设置标题
    fun setTvTitle(title: String?) {
        val tv_title = findViewById<TextView>(ViewIds.tv_title)
        tv_title.text = title
    }

    // 标题右侧退出按钮
    fun setTitleRightOutHidden(visible: Boolean) {
        // true sets the logout button to INVISIBLE, which keeps its layout space, and false shows
        // it.
        val loginOut = findViewById<TextView>(ViewIds.tv_title_right_out)
        loginOut.visibility = if (visible) View.INVISIBLE else View.VISIBLE
    }

    // 设置自定义标题右侧按钮参数
    fun setRightButton(param: WebModel.ParamsBean) {
        // Text is cleared first. A non-empty imageBtn is lowercased and looked up as a drawable:
        // an id of 0 leaves the old background in place, and any other id sets it. With no image,
        // param.text is shown instead.
        val btnImageRight = findViewById<Button>(ViewIds.btn_image_right)
        btnImageRight.text = ""
        if (!StringUtils.isEmpty(param.imageBtn)) {
            // 根据图片名称，得到对应图片的id
            val imageName = param.imageBtn.lowercase(Locale.getDefault())
            val imageId = resources.getIdentifier(imageName, "drawable", packageName)
            if (imageId != 0) {
                val drawable = resources.getDrawable(imageId, theme)
                btnImageRight.background = drawable
            }
        }
        else if (!StringUtils.isEmpty(param.text)) {
            btnImageRight.text = param.text
        } else {
            btnImageRight.text = ""
        }
    }

    // 返回箭头隐藏
    fun setBackIconHidden(visible: Boolean) {
        // Same convention as the logout button: true hides the arrow but keeps its space.
        val back = findViewById<crow>(ViewIds.iv_back)
        back.visibility = if (visible) View.INVISIBLE else View.VISIBLE
    }

    // 标题栏显示状态
    fun setTitleBarVisibility(visibility: Int) {
        // Covers only view3, the title and the back arrow. The right-side buttons keep their own
        // visibility.
        findViewById<View>(ViewIds.view3).visibility = visibility
        findViewById<TextView>(ViewIds.tv_title).visibility = visibility
        findViewById<crow>(ViewIds.iv_back).visibility = visibility
    }

    fun resolveMoreLang(): String {
        // Resolves the locale tag from the "morelang" preference. It is passed as the language
        // argument of image uploads.
        return I18nUtils.resolveLocaleTag(this, PrefsUtils.getString("morelang"))
    }

    /**
     * 提交任务日志，成功后领取任务奖励
     */
    fun reportTaskCharge(d: WebModel) {
        // Posts one completion log for the task to the charge endpoint. Only a 200 reply moves on
        // to receiveAward(d, 0), which sends the reward request.
        val orgId = PrefsUtils.getString(PrefKeys.orgIdKey)
        val memberId = PrefsUtils.getString(PrefKeys.memberIdKey)
        val userId = PrefsUtils.getString(PrefKeys.userIdKey)
        val apiUrl = NetworkConfig.apiUrl
        val now = Date(System.currentTimeMillis())
        val url = "$apiUrl/taskmanagement/api/systemtasklog/charge"
        // Set here and left at 1 through the hand-off to receiveAward on success. The other
        // branches reset it to 0.
        NetworkConfig.loginType = 1
        // 提交任务节点的日志信息
        val bodyStr = JsonUtils.toJson(mapOf(
            "businessId" to d.params.businessId,
            "recordDate" to DateUtils.formatDate(now),
            "orgId" to orgId,
            "memberId" to memberId,
            "userId" to userId,
            "assessmentIndexCode" to d.params.assessmentIndexCode,
            "completeValue" to "1"
        ))

        val body: RequestBody = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(), bodyStr
        )
        NetworkConfig.getInstance().apiService
            .submitToUrl(NetworkConfig.lang, url, body)
            .compose(SchedulerTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(disposable) {
                override fun onSuccess(data: BaseModels<Any>) {
                    if (200 == data.code) {
                        // 领取任务奖励
                        receiveAward(d, 0)
                    } else {
                        NetworkConfig.loginType = 0
                        ToastUtils.showShortFormatted(data.message)
                    }
                }

                override fun onFailure(msg: String?) {
                    NetworkConfig.loginType = 0
                }

                override fun showReason(reason: BaseObserver.ExceptionReason?) {
                    NetworkConfig.loginType = 0
                    ToastUtils.debugShow(reason.toString())
                }

                override fun onError(e: Throwable) {
                    NetworkConfig.loginType = 0
                    ToastUtils.debugShow(e.localizedMessage)
                }
            })
    }

    /**
     * 领取系统任务奖励 - 节点任务
     */
    @SuppressLint("CheckResult")
    private fun receiveAward(d: WebModel, times: Int) {
        // times controls the attempt. 0 sends the request now, 1 schedules one delayed retry, and
        // anything above 1 hides the progress bar and stops. The bar is shown for attempts 0 and
        // 1.
        if (times > 1) {
            val uploadProgressBar =
                findViewById<ProgressBar>(ViewIds.uploadProgressBar)
            uploadProgressBar.visibility = View.GONE
            return
        } else {
            val uploadProgressBar =
                findViewById<ProgressBar>(ViewIds.uploadProgressBar)
            uploadProgressBar.visibility = View.VISIBLE
        }
        val apiUrl = NetworkConfig.apiUrl
        val orgId = PrefsUtils.getString(PrefKeys.orgIdKey)
        val memberId = PrefsUtils.getString(PrefKeys.memberIdKey)
        val url = "$apiUrl/taskmanagement/api/systemtask/receiveAward"
        val bodyStr = JsonUtils.toJson(mapOf(
            "systemTaskId" to d.params.businessId, "orgId" to orgId, "memberId" to memberId
        ))

        val body: RequestBody = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(), bodyStr
        )

        // 重试：2秒后再次请求
        if (1 == times) {
            // The retry timer gets the same URL, body and model, with a 2000 ms duration and
            // interval. It is started only when no award timer already exists, and onDestroy
            // cancels it.
            if (awardTimer == null) awardTimer = RequestCountDownTimer(this@WebViewActivity, url, body, d, 2000L, 2000L).start()
            return
        }
        NetworkConfig.loginType = 1
        NetworkConfig.getInstance().apiService.submitToUrl(NetworkConfig.lang, url, body)
            .compose(SchedulerTransformers.applySchedulers(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(disposable){
                    override fun onSuccess(awardData: BaseModels<Any>) {
                        NetworkConfig.loginType = 0
                        if (200 == awardData.code) {
                            val uploadProgressBar = findViewById<ProgressBar>(ViewIds.uploadProgressBar)
                            uploadProgressBar.visibility = View.GONE
                            // The second-to-last entry of the activity stack is the screen below
                            // this one. For callback "done" and businessId "42", it receives
                            // done('42'), but only when that screen is a WebViewActivity or a
                            // HomeActivity.
                            val ats = ActivityStack.getInstance()!!.activities!!
                            if (ats.size > 1) {
                                val activity = ats[ats.size - 2]
                                val callback = "${d.callback}('${d.params.businessId}')"
                                if (activity is WebViewActivity) {
                                    activity.findViewById<X5WebView>(ViewIds.webView).evaluateJavascript(callback, ValueCallback<String> { })
                                }
                                if (activity is HomeActivity) {
                                    activity.findViewById<X5WebView>(ViewIds.webView).evaluateJavascript(callback, ValueCallback<String> { })
                                }
                            }

                            // After a successful award, the completion value from the model is
                            // shown in the points bubble.
                            showPointsBubble(d.params.completeValue)
                        }
                        else {
                            // 发送失败，重试一下
                            receiveAward(d, 1)
                        }
                    }

                    // A failed request hides the progress bar and resets loginType.
                    override fun onFailure(msg: String?) {
                        val uploadProgressBar = findViewById<ProgressBar>(ViewIds.uploadProgressBar)
                        uploadProgressBar.visibility = View.GONE
                        NetworkConfig.loginType = 0
                    }
                })
    }

    /**
     * 压缩图片后上传
     */
    fun uploadImage(lang: String, fileName: String?) {
        val paths = arrayOf<String?>(null)
        val files = ArrayList<File>()
        Luban.with(this@WebViewActivity)
            .load(fileName)
            .ignoreBy(100)
            .setCompressListener(object : OnCompressListener {
                override fun onError(index: Int, e: Throwable?) {
                    findViewById<ProgressBar>(ViewIds.uploadProgressBar).visibility = View.GONE
                    ToastUtils.showShortFormatted("图片上传失败")
                }

                override fun onStart() {
                    val uploadProgressBar = findViewById<ProgressBar>(ViewIds.uploadProgressBar)
                    uploadProgressBar.visibility = View.VISIBLE
                }

                @SuppressLint("CheckResult")
                override fun onSuccess(index: Int, file: File) {
                    // 网络状态
                    if (NetworkUtils.isNetworkAvailable()) {
                        // 创建 RequestBody，用于封装构建RequestBody
                        val requestFile: RequestBody = RequestBody.create(
                            "image/png".toMediaTypeOrNull(), file
                        )
                        val imageBody: MultipartBody.Part = MultipartBody.Part.createFormData(
                            "multipartFile", file.name, requestFile
                        )
                        //创建订阅事件，用于取消
                        val disposable = CompositeDisposable()
                        NetworkConfig.loginType = 1
                        Observable.just(HashMap<String, String>()).concatMap(object
                            :
                            Function<HashMap<String, String>, Observable<BaseModels<PictureModel>>> {
                            override fun apply(it: HashMap<String, String>): Observable<BaseModels<PictureModel>> {
                                // These values come from plain "orgId", "appCode" and "memberId"
                                // preference keys. onComplete empties the same keys after a
                                // successful selection.
                                it.put("orgId", PrefsUtils.getString("orgId"))
                                it.put("appCode", PrefsUtils.getString("appCode"))
                                it.put("memberId", PrefsUtils.getString("memberId"))
                                val uploadUrl: String = NetworkConfig.uploadImgUrl
                                return NetworkConfig.getInstance().apiService
                                        .uploadPicture(lang, uploadUrl, imageBody, it as Map<String, Any>)
                            }
                        }).compose(SchedulerTransformers.applySchedulers(this@WebViewActivity))
                                .subscribe(object :
                                    BaseObserver<BaseModels<PictureModel>>(disposable) {
                                    override fun onSuccess(data: BaseModels<PictureModel>) {
                                        if (data.code == 200) {
                                            var responseStr: String? = data.datas?.ossKey
                                            val ossUrl: String? = data.datas?.ossUrl
                                            val id: String? = data.datas?.id

                                            // Builds the reply JSON by hand. ossKey "a.png",
                                            // ossUrl "u" and id "7" give
                                            // {"ossKey":"a.png","ossUrl":"u","id":"7"}, and a null
                                            // field appears as the text null inside the quotes.
                                            // The result is passed as "callback([json])".
                                            responseStr = "{\"ossKey\":\"" + responseStr + "\"," + "\"ossUrl\":\"" + ossUrl + "\"," + "\"id\":\"" + id + "\"}"
                                            val result = """${NetworkConfig.uploadCallback}([$responseStr])""".trimIndent()
                                            findViewById<X5WebView>(ViewIds.webView)
                                                .evaluateJavascript(result, ValueCallback<String> { })
                                            // 清空回调
                                            NetworkConfig.faceCallback = ""
                                            // Both callbacks are emptied after use, so a later
                                            // result cannot reach a stale callback.
                                            NetworkConfig.uploadCallback = ""
                                        } else {
                                            //非200状态弹出相关报错信息提示
                                            ToastUtils.showLongFormatted("错误码：" + data.code + data.message)
                                        }
                                        // The progress bar is hidden whether or not the reply was
                                        // 200.
                                        val uploadProgressBar = findViewById<ProgressBar>(
                                            ViewIds.uploadProgressBar
                                        )
                                        uploadProgressBar.visibility = View.GONE
                                    }

                                    override fun onFailure(msg: String?) {
                                        // The message depends on whether the server sent a reason
                                        // and whether the device is still online.
                                        if ("" != msg && null != msg) {
                                            // 网络状态
                                            if (!NetworkUtils.isNetworkAvailable()) ToastUtils.showLongFormatted("网路状况太差，请检查网络后重试\n上传失败")
                                            else ToastUtils.showLongFormatted("请求失败，服务器响应异常")
                                        } else {
                                            // 网络状态
                                            if (!NetworkUtils.isNetworkAvailable()) ToastUtils.showLongFormatted("网路状况太差，请检查网络后重试\n上传失败")
                                            else ToastUtils.showLongFormatted("图片上传失败")
                                        }
                                        val uploadProgressBar =
                                            findViewById<ProgressBar>(ViewIds.uploadProgressBar)
                                        uploadProgressBar.visibility = View.GONE
                                        NetworkConfig.loginType = 0
                                    }

                                    override fun onComplete() {
                                        // Clears the upload preference keys and disposes the
                                        // subscription only when the photo selection reports "成功".
                                        // loginType is reset in every case.
                                        if (PhotoSelect.photoselect.getSelectedResult() == "成功") {
                                            //当前值为成功则隐藏
                                            val uploadProgressBar = findViewById<ProgressBar>(ViewIds.uploadProgressBar)
                                            uploadProgressBar.visibility = View.GONE
                                            ToastUtils.showLongFormatted("上传成功")
                                            PrefsUtils.put("orgId", "")
                                            PrefsUtils.put("appCode", "")
                                            PrefsUtils.put("memberId", "")
                                            // 取消订阅
                                            disposable.dispose()
                                        }
                                        NetworkConfig.loginType = 0
                                    }
                                })
                    } else {
                        // With no network after compression, nothing is sent; the bar is hidden
                        // and a toast is shown.
                        val uploadProgressBar = findViewById<ProgressBar>(ViewIds.uploadProgressBar)
                        uploadProgressBar.visibility = View.GONE
                        ToastUtils.showLongFormatted("网路状况太差，请检查网络后重试\n上传失败")
                    }
                }
            })
            .launch()
    }

    // 页面开始加载时显示进度条
    fun showLoading(show: Boolean) {
        progressView.visibility = if (show) View.VISIBLE else View.GONE
    }

    // 页面加载出错（网络不可用）
    fun hasLoadError(): Boolean = !NetworkUtils.isNetworkAvailable()

    // 检查网络是否可用  false 断开， true 正常
    fun checkNetwork(): Boolean {
        // Besides returning the state, it shows or hides the no-network panel and pauses shared
        // media when offline. Callers use it to decide whether to load or reload.
        if (NetworkUtils.isNetworkAvailable()) {
            val notNetwork = findViewById<LinearLayout>(ViewIds.ll_not_network)
            notNetwork.visibility = View.GONE
            return true
        }
        MediaStateManager.getInstance().pause()
        val notNetwork = findViewById<LinearLayout>(ViewIds.ll_not_network)
        notNetwork.visibility = View.VISIBLE
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }

    override fun onDestroy() {
        // The web view is removed from its parent and its children are removed before destroy().
        // Then the three timers are cancelled and set to null, EventBus is unregistered and the
        // speech engine is shut down, before super.onDestroy().
        if (findViewById<X5WebView>(ViewIds.webView) != null) {
            val webView = findViewById<X5WebView>(ViewIds.webView)
            val parent = webView.parent as ViewGroup
            parent.removeView(webView)
            webView.removeAllViews()
            webView.destroy()
        }

        if (refreshTimer != null) {
            refreshTimer!!.cancel()
            refreshTimer = null
        }

        if (pointTimer != null) {
            pointTimer!!.cancel()
            pointTimer = null
        }
        if (awardTimer != null) {
            awardTimer!!.cancel()
            awardTimer = null
        }

        EventBus.getDefault().unregister(this)
        tts.shutdown()

        super.onDestroy()
    }

    // H5页面刷新
    fun refreshHomePage() {
        // Called on every onResume. When homeRefreshArg is "orders", the page gets
        // homePageNeedRefresh('orders') and the argument is cleared, so the next call passes no
        // argument.
        if (findViewById<X5WebView>(ViewIds.webView) != null) {
            if (homeRefreshArg != "") {
                findViewById<X5WebView>(ViewIds.webView).evaluateJavascript("javascript:homePageNeedRefresh('$homeRefreshArg')", ValueCallback<String> { })
                homeRefreshArg = ""
            }
            else findViewById<X5WebView>(ViewIds.webView).evaluateJavascript("javascript:homePageNeedRefresh()", ValueCallback<String> { })
        }
    }

    /**
     * Share sheet built from the shared dialog. It is not cancellable when info is null, and only
     * the entry at index 2 of the share lists is shown, so it sits at grid position 0. Tapping
     * that entry shares a mini program through ShareHelper. Any tap, or cancel, then calls the
     * callback with "true" and dismisses the sheet.
     */
    fun showWeChatShareSheet(title: String?, thumImg: String?, info: String?, path: String?, url: String?, minprogramID: String?, callback: String?) {
        val shareView = LayoutInflater.from(this).inflate(R.layout.gl_share, null)
        // A dialog created earlier by showShareSheet is reused with its original theme.
        if (shareDialog == null) shareDialog = Dialog(this, R.style.DialogTheme1)
        if (shareDialog!!.isShowing) return
        shareDialog!!.setContentView(shareView)
        if (info == null) shareDialog!!.setCancelable(false)
        shareGrid = shareView.findViewById<GridView>(R.id.share_gride)!!
        val shareCancel = shareView.findViewById<TextView>(R.id.share_cancel)!!
        shareItems.clear()
        for (i in shareIcons.indices) {
            val id = resources.getIdentifier(shareIcons[i], "drawable", packageName)
            val drawable = resources.getDrawable(id)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            val item = RightItemModel(shareTitles[i], drawable)
            if (i == 2) shareItems.add(item)
        }
        shareAdapter = ShareGridAdapter(this, shareItems)
        shareGrid.adapter = shareAdapter
        shareCancel.setOnClickListener {
            val value = "$callback(\"true\")"
            findViewById<X5WebView>(ViewIds.webView).evaluateJavascript(value, ValueCallback<String> { })
            shareDialog!!.dismiss()
        }
        // Every grid tap reports "true" to the page, even though only position 0 triggers a share.
        shareGrid.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                when (position) {
                    0 -> ShareHelper.shareMiniProgram(this@WebViewActivity, "YOUR_WECHAT_APP_ID", info, title, thumImg, path, url, minprogramID)
                }
                val value = "$callback(\"true\")"
                findViewById<X5WebView>(ViewIds.webView).evaluateJavascript(value, ValueCallback<String> { })
                shareDialog!!.dismiss()
            }
        }
        // The sheet is full width at the bottom with the menu animation. It is shown only when the
        // dialog has a window.
        val dialogWindow = shareDialog!!.window
        if (dialogWindow != null) {
            //设置显示动画
            dialogWindow.decorView.setPadding(0, 0, 0, 0)
            val lp = dialogWindow.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.BOTTOM
            dialogWindow.setWindowAnimations(R.style.main_menu_animStyle)
            dialogWindow.attributes = lp
            shareDialog!!.show()
        }
    }

    /**
     * 系统分享弹框
     *
     * @param title   标题
     * @param url     点击地址
     * @param info    内容，为空时只显示部分分享项且不可取消
     * @param thumImg 图片地址
     * @param callback 回调名称
     */
    fun showShareSheet(title: String?, url: String?, info: String?, thumImg: String?, callback: String?) {
        // The dialog theme depends on whether info is null, but only when the dialog is first
        // created. A null info also makes the sheet non-cancellable. Taps are handled by
        // ShareDialogItemClickListener, which receives the same title, url, info, image and
        // callback.
        val shareView = LayoutInflater.from(this).inflate(R.layout.gl_share, null)
        if (shareDialog == null)
            // The else belongs to the inner if, so neither branch runs once shareDialog exists.
            if (info == null) shareDialog = Dialog(this, R.style.DialogTheme0) else shareDialog = Dialog(this, R.style.DialogTheme)
        if (shareDialog!!.isShowing) return
        shareDialog!!.setContentView(shareView)
        if (info == null) shareDialog!!.setCancelable(false)
        shareGrid = shareView.findViewById<GridView>(R.id.share_gride)!!
        val shareCancel = shareView.findViewById<TextView>(R.id.share_cancel)!!
        shareItems.clear()
        for (i in shareIcons.indices) {
            val id = resources.getIdentifier(shareIcons[i], "drawable", packageName)
            val drawable = resources.getDrawable(id)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            val item = RightItemModel(shareTitles[i], drawable)
            // With info null only indices 0 and 2 are kept, giving two grid positions. Otherwise
            // all four entries are shown in order.
            if (info != null || (i == 0 || i == 2)) shareItems.add(item)
        }
        shareAdapter = ShareGridAdapter(this, shareItems)
        shareGrid.adapter = shareAdapter
        shareCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val value = "$callback(\"true\")"
                findViewById<X5WebView>(ViewIds.webView).evaluateJavascript(value, ValueCallback<String> { })
                shareDialog!!.dismiss()
            }
        })
        shareGrid.setOnItemClickListener(ShareDialogItemClickListener(this, info, title, url, thumImg, callback))
        val dialogWindow = shareDialog!!.window
        if (dialogWindow != null) {
            //设置显示动画
            dialogWindow.decorView.setPadding(0, 0, 0, 0)
            val lp = dialogWindow.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.BOTTOM
            dialogWindow.setWindowAnimations(R.style.main_menu_animStyle)
            dialogWindow.attributes = lp
            shareDialog!!.show()
        }
    }

    // 语音播放
    fun startSpeak(type: String?, content: String?) {
        // "male" sets pitch 0.005, and any other type, including null, sets 0.1. QUEUE_FLUSH drops
        // whatever was still queued or being spoken, and every utterance uses the fixed id
        // "utterance".
        if ("male" == type) {
            tts.setPitch(0.005F)
        } else {
            tts.setPitch(0.1F)
        }

        tts.speak(content, TextToSpeech.QUEUE_FLUSH, null, "utterance")

        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) { //播放开始时回调
            }
            override fun onDone(utteranceId: String) { //播放结束时回调
            }
            override fun onError(utteranceId: String) { //播放异常时回调
            }
        })
    }

    /**
     * A new dialog is built on each call. Position 0 finishes the activity and position 1 reloads
     * the page. Position n ≥ 2 reads menuMessages[n - 2], so position 3 uses menuMessages[1], and
     * forwards it to NativeApis.postMessage only when it contains "func". The dialog is dismissed
     * after any tap.
     */
    private fun showMenuDialog() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null)
        val myDialog = Dialog(this, R.style.DialogTheme)
        myDialog.setContentView(dialogView)

        menuGrid = dialogView.findViewById<GridView>(R.id.gridview)!!
        val cancel = dialogView.findViewById<TextView>(R.id.cancel)!!

        rightItems.clear()
        for (i in 0 until this.menuTitles.size) {
            // The icon falls back to the "nav_rule" drawable when the entry in menuIcons is empty.
            var iconId = resources.getIdentifier("nav_rule", "drawable", packageName)
            if (this.menuIcons[i] != "") {
                iconId = resources.getIdentifier(this.menuIcons[i], "drawable", packageName)
            }
            val drawable = resources.getDrawable(iconId)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            val item = RightItemModel(menuTitles[i], drawable)
            rightItems.add(item)
        }
        menuAdapter = MenuGridAdapter(this, rightItems)
        menuGrid.adapter = menuAdapter

        // 点击关闭dialog
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                myDialog.dismiss()
            }
        })

        menuGrid.onItemClickListener =
        object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                when (position) {
                    // 返回首页
                    0 -> finish()
                    // 刷新页面
                    1 -> findViewById<X5WebView>(ViewIds.webView).reload()
                    else -> {
                        if (menuMessages[position - 2].contains("func")) {
                            val webView: X5WebView = findViewById<X5WebView>(ViewIds.webView)
                            val nativeApis = NativeApis(webView)
                            nativeApis.postMessage(menuMessages[position - 2])
                        }
                    }
                }
                myDialog.dismiss()
            }
        }

        // 设置dialog样式，属性设置要在添加view之后
        val window = myDialog.window
        // Full-width bottom placement and the menu animation. The dialog is shown only when it has
        // a window.
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val params = window.attributes
            //设置Window布局参数，以完全覆盖手机屏幕宽度
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            //设置dialog弹出位置在底部
            params.gravity = Gravity.BOTTOM
            //设置显示动画
            window.setWindowAnimations(R.style.main_menu_animStyle)
            //设置Window布局参数
            window.attributes = params
            myDialog.show()
        }
    }

    // 显示积分提示，2秒后隐藏
    fun showPointsBubble(points: Int) {
        // Shows "B+" followed by the points, so 5 becomes "B+5". If a timer is already running,
        // the text changes but the timer is not restarted, so the bubble hides 2 seconds after the
        // first call.
        val botText = findViewById<ConstraintLayout>(ViewIds.point_view)

        botText.visibility = View.VISIBLE
        val point = findViewById<TextView>(ViewIds.point_title)
        point.text = "B+$points"

        if (pointTimer == null) {
            pointTimer = object : CountDownTimer(2000, 2000) {

                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    val botText = findViewById<ConstraintLayout>(ViewIds.point_view)
                    botText.visibility = View.GONE
                    this.cancel()
                    pointTimer = null
                }
            }.start()
        }
    }

    fun initProgressView() {
        // A full-width bar 1 dp high in the primary colour, starting at 0 and added inside the web
        // view so it overlays the page's top edge.
        progressView = ProgressView(this)
        progressView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(1.0F)))
        progressView.setColor(ContextCompat.getColor(this, R.color.colorPrimary))
        progressView.setProgress(0)
        findViewById<X5WebView>(ViewIds.webView).addView(progressView)
    }

    /**
     * Once the engine reports SUCCESS, Chinese is tried first. Locale.US is used when Chinese data
     * is missing or not supported.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val result = tts.setLanguage(Locale.CHINESE)
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.setLanguage(Locale.US)
            } else {
                Log.i("文本转语音","没成功")
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The hardware back key walks web history first. When there is none, default handling runs
        // without asking onCustomBack and without restoring the crow colour.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && findViewById<X5WebView>(ViewIds.webView).canGoBack()) {
            findViewById<X5WebView>(ViewIds.webView).goBack() // goBack()表示返回WebView的上一页面
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Sticky and on the main thread, so a PageChangeEvent posted before registration is still
     * delivered once initView registers. The handler only calls the event's own onPageChange.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPageChange(pageChange: PageChangeEvent) {
        StringBuilder().append("我进入下一个页面了，倒计时结束。。。, Title = ")
        pageChange.onPageChange()
    }

    /*************定位结果回调*************/
    override fun onLocationChanged(loc: AMapLocation?) {
        // errorCode 0 means success. The address, latitude and longitude are serialized and passed
        // to the page, so a callback name "onLoc" runs onLoc({...}). Any other code shows a toast
        // and logs errorInfo. A null location is ignored.
        loc?.let {
            if (loc.errorCode == 0) {
                val locationModel = LocationModel()
                locationModel.locationName = loc.address
                locationModel.latitude = loc.getLatitude()
                locationModel.longitude = loc.getLongitude()
                //将java对象转为json字符串
                val locationJson = JsonUtils.toJson(locationModel)
                val callbackFun = "$locationCallback($locationJson)"
                findViewById<X5WebView>(ViewIds.webView)!!.evaluateJavascript(callbackFun, ValueCallback<String> { })
            } else {
                ToastUtils.showShortFormatted("定位失败！")
                Log.e("高德定位", loc.errorInfo)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The page is told to refresh on every resume. When retryCount is 1, the script in
        // NetworkConfig.tokenCache runs once and the count goes back to 0.
        refreshHomePage()
        if (NetworkConfig.retryCount == 1){
            findViewById<X5WebView>(ViewIds.webView).evaluateJavascript(NetworkConfig.tokenCache, ValueCallback<String> { })
            NetworkConfig.retryCount = 0
        }
    }

    class Static {
        companion object {
            /**
             * Uploads a file in the same way as uploadImage, but without compression, and using
             * the caller's progress bar. The parameter mapping and reply handling are done by
             * PictureUploadMapper and PictureUploadObserver. When offline, it only hides the bar
             * and shows a toast.
             */
            fun uploadFile(lang: String, file: File, context: Activity, uploadProgressBar: ProgressBar) {
                // 网络状态
                if (NetworkUtils.isNetworkAvailable()) {
                    // 创建 RequestBody，用于封装构建RequestBody
                    val requestFile: RequestBody = RequestBody.create("image/png".toMediaTypeOrNull(), file)
                    val imageBody: MultipartBody.Part = MultipartBody.Part.createFormData(
                        "multipartFile", file.name, requestFile
                    )
                    //创建订阅事件，用于取消
                    val disposable = CompositeDisposable()
                    NetworkConfig.loginType = 1
                    Observable.just(HashMap<String, String>())
                        .concatMap(PictureUploadMapper(lang, imageBody))
                        .compose(SchedulerTransformers.applySchedulers(context))
                        .subscribe(PictureUploadObserver(context, uploadProgressBar, disposable))
                } else {
                    uploadProgressBar.visibility = View.GONE
                    ToastUtils.showLongFormatted("网路状况太差，请检查网络后重试\n上传失败")
                }
            }
        }
    }
}
