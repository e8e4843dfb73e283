package com.meltatec.crm.activity

import app.network.HttpsManager
import app.util.SpUtils
import com.meltatec.crm.model.BaseModels
import com.meltatec.crm.model.PictureModel
import g.a.k_2
import g.a.z.o
import i.w

/**
 * Maps each upload's parameters to the upload request for the given URL and file part.
 */
class PictureUploadMapper(
    private val url: String,
    private val part: w.c_2
) : o<FaceUploadParams, k_2<BaseModels<PictureModel>>> {
    /**
     * Mutates and returns the caller's params. The observer blanks these keys after a successful
     * upload, so they must be stored again first.
     */
    override fun apply(params: FaceUploadParams): k_2<BaseModels<PictureModel>> {
        params["orgId"] = SpUtils.getString("orgId")
        params["appCode"] = SpUtils.getString("appCode")
        val memberId = SpUtils.getString("memberId")
        params["memberId"] = memberId
        // getInstance() is asserted non-null and throws if it returns null.
        return HttpsManager.getInstance()!!.apiService.uploadPicture(url, HttpsManager.camera, part, params)
    }
}
