/*
 * Hosts a three-tab screen in which the Message, Home and Mine fragments sit in a swipeable pager
 * under a bottom navigation menu, and each one follows the other. initView wires the menu
 * listener, the unread badge, the adapter, the network receiver and the page listener. After that,
 * onResume and the sticky EventBus subscribers reach the fragments by fixed index 0 to 2, so the
 * adapter's order must match the menu's order. The subscribers can load per-tab URLs and switch
 * language, refresh messages, or open a third-party link or a store page. The scan button checks
 * the camera permission, launches a capture screen and opens its string result in a web view.
 */
package com.meltatec.crm.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.amap.api.location.AMapLocationClient
import com.meltatec.crm.MyApplication
import com.meltatec.crm.R
import com.meltatec.crm.base.BaseActivity
import com.meltatec.crm.broadcast.NetBroadcastReceiver
import com.meltatec.crm.fragment.HomeFragment
import com.meltatec.crm.fragment.MessageFragment
import com.meltatec.crm.fragment.MineFragment
import com.meltatec.crm.model.ThirdSelect
import com.meltatec.crm.model.WebModel
import app.network.NetworkConfig
import app.util.ActivityJumpUtils
import app.util.FragmentsAdapter
import app.util.I18nUtils
import app.util.PrefKeys
import app.util.PrefsUtils
import app.util.StatusBarUtil
import com.meltatec.crm.view.CustomScrollViewPager
import com.meltatec.crm.zxing.CaptureActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity() {
    /**
     * Because the client is lazy, it is built on first access with the application context and
     * then shared by every HomeActivity instance.
     */
    companion object {
        // 定位客户端，NativeApis 的 getLocation 取其最近一次定位
        val mLocationClient: AMapLocationClient by lazy { AMapLocationClient(MyApplication.getAppContext()) }
    }

    // 底部的Adapter
    private lateinit var bottomAdapter: FragmentsAdapter

    /**
     * Assigned only in addBadgeView, so updateBadge must not run before initView has called it, or
     * the lateinit access throws.
     */
    private lateinit var tvBadgeNumber: TextView

    // 选中页,默认是0
    private var initialTab : String = "0"

    /**
     * Serves as both the permission request code and the startActivityForResult code, and
     * onActivityResult matches on it.
     */
    private val CAMERA_REQUEST_CODE = 1

    /**
     * Stays null until registerNetReceiver runs, and onDestroy hands it to unregisterReceiver.
     */
    private var netReceiver: NetBroadcastReceiver? = null

    // 设置适配器
    fun setupPagerAdapter(viewPager: ViewPager) {
        // 初始化Adapter
        bottomAdapter = FragmentsAdapter(supportFragmentManager)
        // 给Adapter添加Fragment
        bottomAdapter.addFragment(MessageFragment().newInstance(this))
        // The add order fixes the indices, Message 0, Home 1 and Mine 2, that every cast to
        // MessageFragment, HomeFragment or MineFragment in this class relies on.
        bottomAdapter.addFragment(HomeFragment().newInstance(this))
        bottomAdapter.addFragment(MineFragment().newInstance(this))
        // 设置Adapter
        viewPager.adapter = bottomAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun initView() {
        // Paired with the isRegistered check and unregister in onDestroy. Sticky subscribers
        // receive the last stored event of their type when they register.
        EventBus.getDefault().register(this)
        NetworkConfig.loginFrom = "home";
        // A null tint list lets each menu icon draw in its own drawable colors instead of the
        // menu's tint.
        findViewById<BottomNavigationView>(R.id.bottomNaView).itemIconTintList = null
        // 设置对应的item被点击事件
        findViewById<BottomNavigationView>(R.id.bottomNaView).setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Each branch moves the pager to the matching index and refreshes that fragment.
                // Returning true marks the tapped item as selected, while an unknown id falls
                // through to false and leaves the selection unchanged.
                when (item.itemId) {
                    R.id.item_message -> {
                        // 显示第一页
                        findViewById<CustomScrollViewPager>(R.id.viewPager).currentItem = 0
                        (bottomAdapter.getItem(0) as MessageFragment).refreshHomePage()
                        return true
                    }
                    R.id.item_home -> {
                        findViewById<CustomScrollViewPager>(R.id.viewPager).currentItem = 1
                        (bottomAdapter.getItem(1) as HomeFragment).refreshHomePage()
                        return true
                    }
                    R.id.item_mine -> {
                        findViewById<CustomScrollViewPager>(R.id.viewPager).currentItem = 2
                        (bottomAdapter.getItem(2) as MineFragment).refreshHomePage()
                        return true
                    }
                }

                return false
            }

        })

        addBadgeView()
        setupPagerAdapter(findViewById<CustomScrollViewPager>(R.id.viewPager))
        registerNetReceiver()

        // 设置ViewPager的页面改变监听
        findViewById<CustomScrollViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Pager positions equal menu item positions, so a swipe to page 2 checks menu item 2.
            // setChecked does not go through the item-selected listener, so swiping does not call
            // refreshHomePage.
            override fun onPageSelected(position: Int) {
                // 获取当前页面位置所对应的menu
                val menuItem = findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(position)
                // 设置选中
                menuItem.setChecked(true)
                // 记录当前页面
                currentPage = position;
            }

        })

        // 设置ViewPager的预加载页面数为3
        findViewById<CustomScrollViewPager>(R.id.viewPager).setOffscreenPageLimit(3)
        // initialTab为"1"时显示第一页，否则显示第二页
        if(initialTab.equals("1")){
            // initialTab is declared as "0", so this code opens on Home, index 1. Only the value
            // "1" opens on Message.
            findViewById<CustomScrollViewPager>(R.id.viewPager).currentItem = 0
        }else{
            findViewById<CustomScrollViewPager>(R.id.viewPager).currentItem = 1
        }
    }

    /**
     * Takes the first child of the bottom navigation view as its menu view and that view's first
     * item, the Message tab, then inflates the badge layout. The menu view is passed as parent
     * only for layout params, with attachToRoot false, and the badge is then added to the item.
     */
    fun addBadgeView(){
        // 给ItemView添加BadgeView
        var menuView : BottomNavigationMenuView = findViewById<BottomNavigationView>(R.id.bottomNaView).getChildAt(0) as BottomNavigationMenuView
        var itemView : BottomNavigationItemView = menuView.getChildAt(0) as BottomNavigationItemView

        var badgeView : View = LayoutInflater.from(this).inflate(R.layout.menu_badge_number, menuView, false)
        tvBadgeNumber = badgeView.findViewById<TextView>(R.id.tv_msg_count)!!
        itemView.addView(badgeView)
    }

    /**
     * Listens for Wi-Fi state and connectivity change broadcasts with a NetBroadcastReceiver. The
     * receiver is registered for this activity's lifetime and released in onDestroy.
     */
    fun registerNetReceiver(){
        netReceiver = NetBroadcastReceiver()
        var intentFilter : IntentFilter = IntentFilter()
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(netReceiver, intentFilter);
    }

    /**
     * Forwards the state to all three fragments, but only when the adapter holds exactly three.
     * With any other count nothing is forwarded, which keeps the index casts below in range.
     */
    fun notifyNetworkState(state : Int){
        if (bottomAdapter == null || bottomAdapter!!.fragments == null) return
        if (bottomAdapter!!.fragments != null && bottomAdapter!!.fragments!!.size == 3){
            (bottomAdapter.fragments[0] as MessageFragment).notifyNetworkState(state)
            (bottomAdapter.fragments[1] as HomeFragment).notifyNetworkState(state)
            (bottomAdapter.fragments[2] as MineFragment).notifyNetworkState(state)
        }
    }

    /**
     * Examples: 5 shows "5", 150 shows "99+", and 0 or any negative count hides the badge with
     * GONE.
     */
    fun updateBadge(count : Int){
        var visibility: Int = View.VISIBLE
        if (count > 0) {
            if (count > 99) {
                tvBadgeNumber.setText("99+")
            } else {
                tvBadgeNumber.setText("" + count)
            }
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
        tvBadgeNumber.visibility = visibility
    }

    override fun initData() {
    }

    private var currentPage :Int = 0

    /**
     * launchMarketApp checks the installed packages in the order the package manager returns them
     * against this list, so the first installed store found wins, not the first entry here.
     */
    private val marketPackages = listOf(
        "com.xiaomi.market",           // 小米应用商店
        "com.huawei.appmarket",        // 华为应用商店
        "com.meizu.mstore",            // 魅族应用商店
        "com.oppo.market",             // OPPO应用商店
        "com.bbk.appstore",            // vivo应用商店
        "com.android.vending",         // 谷歌官方应用商店
        "com.wandoujia.phoenix2",      // 豌豆荚
        "com.dragon.android.pandaspace", // 91手机助手
        "com.pp.assistant",            // PP助手
        "com.sogou.androidtool",       // 搜狗应用市场
        "com.sec.android.app.samsungapps", // 三星官方应用商店
        "com.lenovo.leos.appstore",    // 联想乐商店
        "zte.com.market",              // 中兴应用商店
        "com.hiapk.marketpho",         // 安卓市场
        "com.yingyonghui.market",      // 应用汇
        "com.mappn.gfan",              // 机锋市场
        "com.hiapk.marketpho",         // 安卓市场
        "cn.goapk.market",             // 安智市场
        "com.yulong.android.coolmart", // 酷派应用商店
        "com.coolapk.market",          // 酷安市场
        "com.gionee.aora.market",      // 金立应用商店
        "com.tencent.android.qqdownloader",  // 应用宝（腾讯）
        "com.qihoo.appstore",          // 360手机助手
        "com.baidu.appsearch"          // 百度手机助手
    )

    /**
     * 打开应用市场
     * @param appPkg 要跳转的应用包名（为空则不跳转）
     * @param marketPackage 指定的应用市场包名（为空则让系统选择）
     */
    fun openMarket(appPkg : String,marketPackage : String?) {
        try {
            if(TextUtils.isEmpty(appPkg)){
                return
            }
            // 构建跳转应用市场的Uri（market://details?id=包名）
            val marketUri = Uri.parse("market://details?id=$appPkg")
            // 创建Intent（设置动作为ACTION_VIEW，数据为Uri）
            val intent = Intent(Intent.ACTION_VIEW, marketUri)

            // 可选：指定打开特定的应用市场（如华为/小米），不指定则让系统选择
            if(!TextUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage)
            }
            // 设置Intent标志（必须添加，否则在非Activity上下文可能崩溃）
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // 启动Activity
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 判断应用是否已安装
    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        // getApplicationInfo throws NameNotFoundException for an absent package, which leaves flag
        // false. A null or empty name returns false without any lookup.
        var flag: Boolean = false
        try {
            if(!TextUtils.isEmpty(packageName)) {
                context.getPackageManager().getApplicationInfo(packageName.toString(), PackageManager.GET_UNINSTALLED_PACKAGES)
                flag = true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            flag = false
        }
        return flag
    }

    // 在已安装的应用市场中打开指定应用的详情页
    fun launchMarketApp(context: Context, packageName: String) {
        // Walks every installed package and opens the target's store page in the first one that
        // appears in marketPackages. When no listed store is installed, nothing happens and
        // nothing is reported.
        var pm = context.getPackageManager()
        var pkgs = pm.getInstalledPackages(0)
        var pkgNames = ArrayList<String>()
        if(pkgs != null) {
            for (i in 0..pkgs.size - 1) {
                var pack: PackageInfo = pkgs.get(i)
                var item = pack.packageName
                for (name in marketPackages) {
                    if (item == name) {
                        openMarket(packageName, name)
                        return
                    }
                }
            }
        }
    }

    fun setPlaceholder(placeholder: String) {
    }

    /**
     * Changing the pager item fires onPageSelected above, which checks the matching menu item.
     */
    fun selectPage(result: Int) {
        findViewById<CustomScrollViewPager>(R.id.viewPager).setCurrentItem(result);
    }

    /**
     * The home title preference acts as the gate. Only when it is non-empty are all three titles
     * replaced from preferences, otherwise the layout's titles stay.
     */
    fun refreshMenuTitles(){
        if (PrefsUtils.getString(PrefKeys.homeTitleKey) != "") {
            findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(0).title = PrefsUtils.getString(PrefKeys.messageTitleKey)
            findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(1).title = PrefsUtils.getString(PrefKeys.homeTitleKey)
            findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(2).title = PrefsUtils.getString(PrefKeys.myTitleKey)
        }
    }

    /**
     * Back does not finish this activity. It starts the launcher's home screen with CLEAR_TOP and
     * consumes the key, so the screen stays alive in the background.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val home = Intent(Intent.ACTION_MAIN)

            home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)

            return true
        } else
            return super.onKeyDown(keyCode, event)
    }

    internal class Holder {
        companion object {
            @JvmStatic
            fun handleBundle(bundle: Bundle) {
            }
        }
    }

    /**
     * Reapplies titles that may have changed while the screen was away, then refreshes only the
     * fragment whose menu item is currently checked.
     */
    override fun onResume() {
        super.onResume()
        refreshMenuTitles()
        if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(0).isChecked()) {
            (bottomAdapter.getItem(0) as MessageFragment).refreshHomePage()
        } else if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(1).isChecked()) {
            (bottomAdapter.getItem(1) as HomeFragment).refreshHomePage()
        } else if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(2).isChecked()) {
            (bottomAdapter.getItem(2) as MineFragment).refreshHomePage()
        }
    }

    /**
     * Empty bundles are ignored. Any non-empty Bundle posted on the bus triggers a refresh of the
     * checked tab, whatever keys it holds.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setBundle(bundle: Bundle) {
        if (!bundle.isEmpty) {
            if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(0).isChecked()) {
                (bottomAdapter.getItem(0) as MessageFragment).refreshHomePage()
            } else if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(1).isChecked()) {
                (bottomAdapter.getItem(1) as HomeFragment).refreshHomePage()
            } else if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(2).isChecked()) {
                (bottomAdapter.getItem(2) as MineFragment).refreshHomePage()
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setParamsBean(paramsBean: WebModel.ParamsBean) {
        // Acts only when homePageFlag is 1 and resets the flag to 0 at the end. A sticky
        // ParamsBean delivered again on a later registration is therefore ignored. It selects Home
        // and loads each tab's own URL.
        if(NetworkConfig.homePageFlag == 1) {
            if (bottomAdapter != null && bottomAdapter.fragments != null) {
                if (bottomAdapter.fragments.size == 3) {
                    selectPage(1)
                    (bottomAdapter.getItem(0) as MessageFragment).loadPage(paramsBean.messageURL)
                    (bottomAdapter.getItem(1) as HomeFragment).loadPage(paramsBean.homeURL)
                    (bottomAdapter.getItem(2) as MineFragment).loadPage(paramsBean.myURL)
                }
            }
            // 语言：2 中文，1 英文，0 跟随系统
            if (NetworkConfig.homeLanguage == "zh") {
                // "zh" maps to 2, "en" to 1 and anything else, including "", to 0 (follow system).
                // The choice is also stored under "morelang", and homeLanguage is cleared
                // afterwards so it is not reused.
                applyLanguage(2)
                refreshMenuTitles()
                PrefsUtils.put("morelang","chinese")
            } else if (NetworkConfig.homeLanguage == "en") {
                applyLanguage(1)
                refreshMenuTitles()
                PrefsUtils.put("morelang","english")
            } else {
                applyLanguage(0)
                refreshMenuTitles()
                PrefsUtils.put("morelang","system")
            }
            NetworkConfig.homeLanguage = ""
            NetworkConfig.homePageFlag = 0
        }
    }

    /**
     * Every String posted to the bus reaches this subscriber and is handed to the Message
     * fragment, guarded only by the adapter having at least one fragment.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setRefreshMessage(mathJs: String) {
        if (bottomAdapter != null && bottomAdapter!!.fragments != null) {
            if (bottomAdapter!!.fragments!!.size > 0) {
                (bottomAdapter.fragments[0] as MessageFragment).refreshMessage(mathJs)
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun thirdSelect(third : ThirdSelect) {
        // When the configured package is installed, third.url is opened as the intent's data in a
        // new task. Otherwise the store page for that package is attempted. The package name is
        // cleared after either path.
        if (isAppInstalled(this, NetworkConfig.thirdPackageName)) {
            var intent: Intent = Intent()
            intent.data = Uri.parse(third.url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else {
            val value = NetworkConfig.thirdPackageName
            launchMarketApp(this, value)
        }
        NetworkConfig.thirdPackageName = ""
    }

    fun applyLanguage(language: Int) {
        // Only a real language change applies the locale and calls returnToHome. The same language
        // is simply saved again.
        if (!I18nUtils.isSameLanguage(this, language)) {
            I18nUtils.applyLocale(this, language)
            I18nUtils.saveLanguage(this, language)
            I18nUtils.returnToHome(this)
        } else {
            I18nUtils.saveLanguage(this, language)
        }
    }

    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resizes the window for the keyboard and keeps the keyboard hidden on entry.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarMode(this, true, false)
        findViewById<Button>(R.id.scan).setOnClickListener(object : View.OnClickListener {
            override  fun onClick(v: View?) {
                var intent : Intent
                //Android6.0需要动态获取权限
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ContextCompat.checkSelfPermission(this@HomeActivity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this@HomeActivity,
                            arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
                        return
                    } else {
                        intent = Intent(this@HomeActivity, CaptureActivity::class.java)
                    }
                } else {
                    intent = Intent(this@HomeActivity, CaptureActivity::class.java)
                }
                startActivityForResult(intent, CAMERA_REQUEST_CODE)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-null data returned under this request code is handled: its "result" string is
        // passed as "webUrl" to WebViewActivity.
        if (requestCode == CAMERA_REQUEST_CODE && data != null) {
            var result = data.getStringExtra("result")
            var bundle : Bundle = Bundle()
            bundle.putString("webUrl",result)
            ActivityJumpUtils.startActivity(this, WebViewActivity::class.java, bundle)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Releases the receiver registered in registerNetReceiver.
        unregisterReceiver(netReceiver)
    }
}
