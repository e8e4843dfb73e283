/*
 * RxJava Function that turns a mutable parameter map into the picture upload request. It writes
 * orgId, appCode and memberId read from PrefsUtils into the given map. This replaces any values
 * already under those keys and changes the caller's map too. It then calls
 * apiService.uploadPicture with the stored url, NetworkConfig.uploadImgUrl and the multipart part.
 */
package com.meltatec.crm.activity

import app.network.NetworkConfig
import app.util.PrefsUtils
import com.meltatec.crm.model.BaseModels
import com.meltatec.crm.model.PictureModel
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.MultipartBody

class PictureUploadMapper(
    private val url: String,
    private val part: MultipartBody.Part
) : Function<HashMap<String, String>, Observable<BaseModels<PictureModel>>> {
    override fun apply(params: HashMap<String, String>): Observable<BaseModels<PictureModel>> {
        params["orgId"] = PrefsUtils.getString("orgId")
        params["appCode"] = PrefsUtils.getString("appCode")
        val memberId = PrefsUtils.getString("memberId")
        params["memberId"] = memberId
        // getInstance()!! throws if NetworkConfig has no instance.
        return NetworkConfig.getInstance()!!.apiService.uploadPicture(url, NetworkConfig.uploadImgUrl, part, params as Map<String, Any>)
    }
}
