/*
 * Exposes device queries to page scripts through @JavascriptInterface methods: a fixed "true"
 * marker, the Wi-Fi state, the connected network's SSID and BSSID as JSON, opening Wi-Fi settings,
 * and a location result as JSON. Wi-Fi methods go through ensureWifiManager, which lazily builds
 * the WifiManager from the stored Context. Location uses one shared LocationInfo: initLocation
 * starts an AMap one-shot request whose LocationListener writes into it, and myLocation serializes
 * what it holds. Calls that reach context need the Context constructor.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import org.json.JSONObject;

public class WebBridge {

    /**
     * Created once and handed to each LocationListener that initLocation makes, so every started
     * client writes into this same object.
     */
    public LocationInfo locationInfo;
    public WifiInfo wifiInfo;
    public WifiManager wifiManager;
    public AMapLocationClient locationClient;
    public LocationListener locationListener;
    public AMapLocationClientOption locationOption;
    public Context context;

    public WebBridge() {
        locationInfo = new LocationInfo();
        locationClient = null;
        locationListener = null;
        locationOption = null;
    }

    public WebBridge(Context context) {
        this();
        this.context = context;
    }

    /**
     * null，空白，空格皆为true
     */
    public static boolean isBlank(String str) {
        int length;
        // Null or empty returns true at once; otherwise any non-whitespace character gives false,
        // so "  " is blank and " a" is not.
        if (str == null || (length = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    @JavascriptInterface
    public String myAndroid() {
        return Boolean.TRUE.toString();
    }

    @JavascriptInterface
    public int androidNetworkStatus() {
        ensureWifiManager();
        return wifiManager.getWifiState();
    }

    @JavascriptInterface
    public void androidGotoSetting() {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @JavascriptInterface
    public String androidGetConnectedWifi() {
        ensureWifiManager();
        wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null) {
            return null;
        }

        // WIFI 就绪态
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // Strips the double quotes around the SSID, so "\"Home\"" becomes Home; an exception
            // while building the JSON falls through to null.
            jsonObject.put("SSID", wifiInfo.getSSID().replace("\"", ""));
            jsonObject.put("BSSID", wifiInfo.getBSSID());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void ensureWifiManager() {
        // The manager is created only on first use, from the application context.
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();
        }
    }


    /**
     * Written by LocationListener and read by myLocation; coordinates are boxed, so null means no
     * successful fix has been stored.
     */
    public class LocationInfo {
        public boolean success = false;
        public Double longitude;//经度
        public Double latitude;//纬度
        public String country;// 国家
        public String address;// 地址
        public String message; //错误信息


        @Override
        public String toString() {
            return "Info{" +
                    "success=" + success +
                    ", longitude=" + longitude +
                    ", latitude=" + latitude +
                    ", country='" + country + '\'' +
                    ", address='" + address + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }
    }


    public final void initLocation() {

        try {
            locationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure locationClient keeps its previous value, so the next myLocation call
            // tries again.
            return;
        }
        locationListener = new LocationListener(locationInfo);
        //设置定位监听器
        locationClient.setLocationListener(locationListener);
        //定位参数配置
        locationOption = new AMapLocationClientOption();
        //设置定位场景
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        //设置定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //是否返回地址信息
        locationOption.setNeedAddress(true);
        //设置定位间隔
        locationOption.setInterval(3000L);
        //是否强制刷新WIFI
        locationOption.setWifiActiveScan(true);
        //是否单次定位
        locationOption.setOnceLocation(true);
        if (null != locationClient) {
            locationClient.setLocationOption(locationOption);
            //停止定位
            locationClient.stopLocation();
            //启动定位
            locationClient.startLocation();
        }
    }


    @JavascriptInterface
    public String myLocation() {
        // A client is started when none exists or no fix has succeeded; once success is true,
        // later calls reuse stored values without restarting.
        if (null == locationClient) {
            initLocation();
        }
        if (!locationInfo.success) {
            initLocation();

        }
        // Fields are filled only when the listener is called back; success with coordinates but no
        // address gives {"success":true,"longitude":120.1,"latitude":30.2}.
        StringBuffer sb = new StringBuffer();
        if (locationInfo != null) {
            sb.append("{");
            sb.append("\"success\":" + locationInfo.success);
            if (locationInfo.longitude != null) {
                sb.append(",\"longitude\":" + locationInfo.longitude);
                sb.append(",\"latitude\":" + locationInfo.latitude);
            }
            // Country and address go out as a pair, and message only when that pair is absent.
            if (isNotBlank(locationInfo.country) && isNotBlank(locationInfo.address)) {
                sb.append(",\"country\":" + JSONObject.quote(locationInfo.country));
                sb.append(",\"address\":" + JSONObject.quote(locationInfo.address));
            } else if (isNotBlank(locationInfo.message)) {
                sb.append(",\"message\":" + JSONObject.quote(locationInfo.message));
            }
            sb.append("}");
            return sb.toString();
        }
        return "";
    }


}
