/*
 * Exposes device location and Wi-Fi state to JavaScript in a WebView through @JavascriptInterface
 * methods. myLocation requests location permissions, starts the location client owned by
 * MainActivity and caches its last known fix, then formats whatever fix is cached as a hand-built
 * JSON string. The Wi-Fi methods share a lazily created WifiManager set up by ensureWifiManager.
 * They report the connected network's SSID and BSSID or the raw Wi-Fi state, and
 * androidGotoSetting opens the system Wi-Fi settings. The context must be a FragmentActivity for
 * the permission request and a MainActivity once permission is granted.
 */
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
import com.amap.api.location.AMapLocationClient
import com.meltatec.crm.MainActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import org.json.JSONObject

class JsBridge(val context: Context) {


    private var wifiManager: WifiManager? = null
    private var wifiInfo: WifiInfo? = null
    private var locationHelper: AMapLocationClient? = null
    /**
     * Last fix taken from the location client; myLocation reports this cached value, so it may
     * come from an earlier call.
     */
    private var location: AMapLocation? = null

    private val ssidKey = "SSID"
    private val bssidKey = "BSSID"


    public fun setLocation(location: AMapLocation?) {
        this.location = location
    }

    public fun setLocationHelper(locationHelper: AMapLocationClient?) {
        this.locationHelper = locationHelper
    }

    public fun getLocationHelper(): AMapLocationClient? {
        return locationHelper
    }


    /**
     * Always returns the string "true".
     */
    @JavascriptInterface
    fun myAndroid(): String? {
        return true.toString()
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    fun myLocation(): String? {

        val activity = context as FragmentActivity
        val rxPermission = RxPermissions(activity)
        // Each permission result arrives separately; the granted branch starts location updates
        // and stores the client's last known location.
        rxPermission.requestEach(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {

                    if (permission.granted) {
                        val activity = context as MainActivity
                        setLocationHelper(activity.locationClient)
                        locationHelper!!.startLocation()
                        setLocation(locationHelper!!.lastKnownLocation)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        ToastUtils.showShortFormatted("您拒绝了权限申请")
                    } else {
                        // Reached when permission is denied without a rationale to show, and sends
                        // the user to the app's settings page.
                        LoginNavigator.openAppSettings(context)
                    }

                }
            })
        // The JSON is built from whatever location is cached when this line runs; with no cached
        // location the method returns an empty string.
        if (location != null) {
            val strBuffer = StringBuffer()
            strBuffer.append("{")

            // success reflects the client error code: 0 gives true and any other code gives false,
            // while coordinates are written either way.
            if (location!!.errorCode == 0) {
                strBuffer.append("\"success\":true")
            } else {
                strBuffer.append("\"success\":false")
            }
            strBuffer.append(",\"longitude\":" + location!!.longitude)
            strBuffer.append(",\"latitude\":" + location!!.latitude)

            // country and address are only written when both are present
            if (!TextUtils.isEmpty(location!!.country)) {
                if (!TextUtils.isEmpty(location!!.address)) {
                    strBuffer.append(",\"country\":\"" + location!!.country + "\"")
                    strBuffer.append(",\"address\":\"" + location!!.address + "\"")
                    strBuffer.append("}")
                    return strBuffer.toString()
                }
            }
            // When address is empty, message carries errorCode, errorInfo and locationDetail
            // joined by commas and quoted by JSONObject.quote, e.g. code 12 gives a message
            // starting with "12,".
            if (TextUtils.isEmpty(location!!.address)) {
                strBuffer.append(",\"message\":")
                strBuffer.append(JSONObject.quote("" + location!!.errorCode + "," + location!!.errorInfo + "," + location!!.locationDetail))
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

        // Connection info is read fresh on each call; null is returned when there is no info or
        // Wi-Fi is not in the enabled state.
        wifiInfo = wifiManager!!.getConnectionInfo()
        if (wifiInfo == null) {
            return null
        }
        if (wifiManager!!.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return null
        }

        try {
            jsonObject = JSONObject()
            // Double quotes are stripped from the SSID, e.g. "\"Office\"" becomes Office.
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
        // Returns one of the WifiManager.WIFI_STATE_* constants, such as WIFI_STATE_ENABLED,
        // rather than general network connectivity.
        return wifiManager!!.getWifiState()
    }

    @JavascriptInterface
    fun androidGotoSetting() {
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    private fun ensureWifiManager() {
        // Only the first call creates the manager; later calls reuse it.
        if (wifiManager == null) {
            wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiInfo = wifiManager!!.getConnectionInfo()
        }
    }
}
