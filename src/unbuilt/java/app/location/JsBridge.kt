package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import app.util.LoginNavigator
import app.util.ToastUtils
import com.amap.api.location.AMapLocation
import com.meltatec.crm.MainActivity
import f.a.a.c.a
import io.reactivex.functions.Consumer
import org.json.JSONObject

class JsBridge(val context: Context) {


    private var wifiManager: WifiManager? = null
    private var wifiInfo: WifiInfo? = null
    private var locationHelper: a? = null
    private var location: AMapLocation? = null

    private val ssidKey = "SSID"
    private val bssidKey = "BSSID"


    public fun setLocation(location: AMapLocation?) {
        this.location = location
    }

    public fun setLocationHelper(locationHelper: a?) {
        this.locationHelper = locationHelper
    }

    public fun getLocationHelper(): a? {
        return locationHelper
    }


    @JavascriptInterface
    fun myAndroid(): String? {
        return true.toString()
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    fun myLocation(): String? {

        val activity = context as FragmentActivity
        val rxPermission = f.m.a.b(activity)
        rxPermission.e(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe(object : Consumer<f.m.a.a> {
                override fun accept(permission: f.m.a.a) {

                    if (permission.b) {
                        val activity = context as MainActivity
                        setLocationHelper(activity.locationClient)
                        locationHelper!!.c()
                        setLocation(locationHelper!!.a())
                    } else if (permission.c) {
                        ToastUtils.showShortFormatted("您拒绝了权限申请")
                    } else {
                        LoginNavigator.navigateToLogin(context)
                    }

                }
            })
        if (location != null) {
            val strBuffer = StringBuffer()
            strBuffer.append("{")

            if (location!!.x() == 0) {
                strBuffer.append("\"success\":true")
            } else {
                strBuffer.append("\"success\":false")
            }
            strBuffer.append(",\"longitude\":" + location!!.longitude)
            strBuffer.append(",\"latitude\":" + location!!.latitude)

            // country and address are only written when both are present
            if (!TextUtils.isEmpty(location!!.u())) {
                if (!TextUtils.isEmpty(location!!.o())) {
                    strBuffer.append(",\"country\":\"" + location!!.u() + "\"")
                    strBuffer.append(",\"address\":\"" + location!!.o() + "\"")
                    strBuffer.append("}")
                    return strBuffer.toString()
                }
            }
            if (TextUtils.isEmpty(location!!.o())) {
                strBuffer.append(",\"message\":")
                strBuffer.append(JSONObject.quote("" + location!!.x() + "," + location!!.y() + "," + location!!.A()))
            }
            strBuffer.append("}")
            return strBuffer.toString()
        }
        return ""
    }
    @JavascriptInterface
    fun androidGetConnectedWifi(): String? {

        val jsonObject: JSONObject

        ensureWifiManager()

        wifiInfo = wifiManager!!.getConnectionInfo()
        if (wifiInfo == null) {
            return null
        }
        if (wifiManager!!.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return null
        }

        try {
            jsonObject = JSONObject()
            jsonObject.put(ssidKey, wifiInfo!!.getSSID().replace("\"", ""))
            jsonObject.put(bssidKey, wifiInfo!!.getBSSID())
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return jsonObject.toString()
    }

    @JavascriptInterface
    fun androidNetworkStatus(): Int {
        ensureWifiManager()
        return wifiManager!!.getWifiState()
    }

    @JavascriptInterface
    fun androidGotoSetting() {
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    private fun ensureWifiManager() {
        if (wifiManager == null) {
            wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiInfo = wifiManager!!.getConnectionInfo()
        }
    }
}
