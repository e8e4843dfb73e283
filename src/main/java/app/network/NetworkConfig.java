/*
 * Derives every server address from one string resource when the class loads, and builds one
 * Retrofit ApiService on the first getInstance call. Most fields are public mutable statics with
 * no locking, and nothing in this class resets them. The client's interceptor reads loginType on
 * every request, so a change takes effect for later requests without rebuilding the client.
 */
package app.network;

import com.meltatec.crm.MyApplication;
import com.meltatec.crm.R;

import app.util.PrefKeys;
import app.util.PrefsUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The server's addresses, all built from one setting (R.string.server_url), the backend's
 * {@link ApiService}, and the state the screens share.
 */
public final class NetworkConfig {

    /**
     * Read when the class is first used, so the app context must exist by then. The value must end
     * in "/" because apiUrl appends "gateway" directly. The derived URLs are computed once, so
     * reassigning serverUrl later leaves them unchanged.
     */
    public static String serverUrl = MyApplication.getAppContext().getString(R.string.server_url);
    /** The API gateway, without a trailing "/". */
    public static String apiUrl = serverUrl + "gateway";
    /** The user center's pages, with a trailing "/". */
    public static String ucUrl = serverUrl + "usercenter/";
    public static String homeUrl = serverUrl + "crm/index.html";
    public static String agreementUrl = ucUrl + "agreement.html";
    public static String privacyPolicyUrl = ucUrl + "privacyPolicy.html";
    public static String forgetPasswordUrl = ucUrl + "forgetPassword.html?source=crmMobile";
    public static String verifyPhoneUrl = ucUrl + "verifyPhone.html?source=crmMobile";
    public static String bindPhoneUrl = ucUrl + "bindPhone.html";
    public static String firstLoginUrl = ucUrl + "firstLogin.html";
    /**
     * apiUrl has no trailing slash, so paths added to it start with "/".
     */
    public static String countryCodeUrl = apiUrl + "/odms/common/countryCode/list";
    public static String NEW_ORG_LIST = apiUrl + "/crm/api/user/orgList";

    /** 1 while a request needs the saved token as its Bearer authorization. */
    public static int loginType;
    /** 1 while a downtime notice waits to be shown. */
    public static int pushCount;
    /** 1 while a web page asks for a Bearer header on its load (the QR flows). */
    public static int bindState;
    /** The app's language as the API takes it. */
    public static String lang = "zh_CN";
    /** "login" when the web page asked the login screen to log in by itself. */
    public static String loginFrom = "";
    /** 1 when the web page asked the home screen to reload its tabs in homeLanguage. */
    public static int homePageFlag;
    public static String homeLanguage = "";
    public static String thirdPackageName = "";
    public static String uploadImgUrl = "";
    public static String imgCount = "";
    public static String uploadCallback = "";
    public static String avatarUrl = "";
    public static String faceCallback = "";
    public static String faceUploadResult = "";
    public static boolean faceCaptured;
    public static boolean faceAccepted;
    public static String facePhotoPath = "";
    public static int retryCount;
    public static String tokenCache = "";
    public static String rightButtonScript = "";
    public static String rightButtonValue = "";

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static NetworkConfig instance;

    public final ApiService apiService;

    private NetworkConfig() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            if (loginType == 1) {
                // The token is read on each request, so a token saved after the client was built
                // is still used.
                request.header("Authorization", "Bearer " + PrefsUtils.getString(PrefKeys.accessTokenKey));
            }
            return chain.proceed(request.build());
        }).build();
        apiService = new Retrofit.Builder()
                .baseUrl(apiUrl + "/")
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * synchronized ensures that threads racing on the first call still build only one instance.
     */
    public static synchronized NetworkConfig getInstance() {
        if (instance == null) {
            instance = new NetworkConfig();
        }
        return instance;
    }
}
