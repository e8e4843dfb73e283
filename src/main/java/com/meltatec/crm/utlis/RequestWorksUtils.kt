/*
 * Obtains a fresh token pair from the server and saves it to preferences. refreshToken picks a
 * language code from the saved preference, then pushes an empty TokenParams map through
 * TokenRequestMapper. The mapper fills in either password-grant or refresh-token-grant fields from
 * stored preferences and issues the request. TokenObserver, registered with the caller's
 * CompositeDisposable through BaseObserver, stores both returned tokens before handing the model
 * to the callback. Because the observer writes the new refresh token, each refresh in
 * refresh-token mode sends the value saved by the previous one.
 */
package com.meltatec.crm.utlis

import android.content.Context
import com.meltatec.crm.model.LoginModel
import com.meltatec.crm.networks.BaseObserver
import com.meltatec.crm.networks.HashMapNull
import app.network.NetworkConfig
import app.network.SchedulerTransformers
import app.util.I18nUtils
import app.util.PrefKeys
import app.util.PrefsUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function

object RequestWorksUtils {
    /**
     * Returns the object itself, so RequestWorksUtils.instance and RequestWorksUtils reach the
     * same members.
     */
    val instance get() = this

    abstract class Callback<T> {
        abstract fun onSuccess(data: T)
        abstract fun onError(message: String?)
    }


    /**
     * 刷新 Token
     */
    fun refreshToken(
        context: Context?,
        compositeDisposable: CompositeDisposable,
        isNeedPassWord: Boolean,
        callback: Callback<LoginModel>?
    ) {
        val currentLanguage = PrefsUtils.getString("morelang")
        // Maps the stored preference to the code sent with the request: "english" gives "en" and
        // "chinese" gives "zh_CN". "system" or an empty value falls back to the device tag, and
        // any other stored value also gives "zh_CN".
        val language = when (currentLanguage) {
            "english" -> "en"
            "chinese" -> "zh_CN"
            "system", "" -> {
                val tag = I18nUtils.getLanguageTag(context)
                // Any tag containing "zh", for example "zh-TW", yields "zh_CN"; every other tag
                // yields "en".
                if (tag.contains("zh")) "zh_CN" else "en"
            }
            else -> "zh_CN"
        }

        // A single empty map is emitted so that the parameters are filled and the request is made
        // inside the mapper when the stream is subscribed.
        Observable.just(TokenParams())
            .concatMap(TokenRequestMapper(isNeedPassWord, language))
            .compose(SchedulerTransformers.applySchedulers(context))
            .subscribe(TokenObserver(callback, compositeDisposable))
    }

    /**
     * 参数容器
     */
    private class TokenParams : HashMapNull()

    /**
     * 参数映射 + 网络请求
     */
    private class TokenRequestMapper(
        private val isNeedPassWord: Boolean,
        private val language: String
    ) : Function<TokenParams, Observable<LoginModel>> {

        override fun apply(params: TokenParams): Observable<LoginModel> {

            // In password mode, fields are only added when the stored login type is "local"; for
            // any other type the map stays empty and is sent without a grant_type.
            if (isNeedPassWord) {
                val type = PrefsUtils.getString(PrefKeys.loginTypeKey)
                if (type == "local") {
                    params["grant_type"] = "password"
                    params["password"] = PrefsUtils.getString(PrefKeys.userPasswordKey)
                    // The stored user name gets a "local:" prefix, e.g. stored "user1" is sent as
                    // "local:user1".
                    params["username"] =
                        "local:" + PrefsUtils.getString(
                            PrefKeys.userNameKey
                        )
                }
            } else {
                params["grant_type"] = "refresh_token"
                params["refresh_token"] = PrefsUtils.getString(PrefKeys.refreshTokenKey)
            }

            return NetworkConfig.getInstance().apiService.requestToken(language, params)
        }
    }

    /**
     * 请求结果处理
     */
    private class TokenObserver(
        private val callback: Callback<LoginModel>?,
        disposable: CompositeDisposable
    ) : BaseObserver<LoginModel>(disposable) {

        override fun onSuccess(data: LoginModel) {
            // Both tokens are saved before the callback runs, so code in onSuccess already reads
            // the new values from preferences.
            PrefsUtils.put(PrefKeys.refreshTokenKey, data.refresh_token)
            PrefsUtils.put(PrefKeys.accessTokenKey, data.access_token)
            callback!!.onSuccess(data)
        }

        override fun onFailure(message: String) {
            callback!!.onError(message)
        }
    }
}
