/*
 * Declares the backend calls for Retrofit, each returning an RxJava Observable that sends its
 * request when subscribed. Fixed paths resolve against the gateway base URL, while the @Url
 * methods take whatever address the caller passes. No Authorization header is declared here;
 * NetworkConfig's interceptor adds it while loginType is 1.
 */
package app.network;

import com.meltatec.crm.model.BaseModels;
import com.meltatec.crm.model.ChackTokenModel;
import com.meltatec.crm.model.IsLoginModel;
import com.meltatec.crm.model.LoginModel;
import com.meltatec.crm.model.PictureModel;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The CRM backend, relative to {@link NetworkConfig#apiUrl}; "lang" carries the app's language.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("usercenter/api/authenticate/checkLogin")
    Observable<BaseModels<IsLoginModel>> checkStandardLogin(@Header("lang") String lang, @FieldMap Map<String, Object> params);

    /**
     * Same endpoint and signature as requestToken; only the form fields the callers pass can tell
     * the two requests apart.
     */
    @FormUrlEncoded
    @POST("usercenter/oauth/token")
    Observable<LoginModel> login(@Header("lang") String lang, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("usercenter/oauth/token")
    Observable<LoginModel> requestToken(@Header("lang") String lang, @FieldMap Map<String, Object> params);

    @GET("usercenter/oauth/check_token")
    Observable<ChackTokenModel> checkToken(@Header("lang") String lang, @Query("token") String token);

    @GET("usercenter/api/authenticate/resetSmsCode")
    Observable<BaseModels<Object>> sendResetSmsCode(@Header("lang") String lang, @Query("phone") String phone);

    @POST("usercenter/api/authenticate/resetPassword")
    Observable<BaseModels<Object>> resetPassword(@Header("lang") String lang, @Body Map<String, Object> params);

    @GET
    Observable<BaseModels<Object>> qrLogin(@Url String url);

    /**
     * String results come back as raw text through the scalars converter, which NetworkConfig
     * registers before Gson.
     */
    @GET
    Observable<String> fetchPlain(@Url String url);

    @GET
    Observable<String> fetchWithQuery(@Url String url, @QueryMap Map<String, Object> params);

    /**
     * Sends orgId as a header; no lang header is sent on this call.
     */
    @GET
    Observable<String> fetchTextWithOrgId(@Header("orgId") String orgId, @Url String url);

    @GET
    Observable<BaseModels<Object>> fetchDetail(@Url String url);

    @POST
    Observable<BaseModels<Object>> submitToUrl(@Header("lang") String lang, @Url String url, @Body RequestBody body);

    @PUT
    Observable<BaseModels<Object>> putToUrl(@Header("lang") String lang, @Url String url, @Body RequestBody body);

    /**
     * The file goes as a multipart part, while params travel as URL query parameters, not as form
     * parts.
     */
    @Multipart
    @POST
    Observable<BaseModels<PictureModel>> uploadPicture(@Header("lang") String lang, @Url String url,
                                                       @Part MultipartBody.Part file, @QueryMap Map<String, Object> params);
}
