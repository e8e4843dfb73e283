/*
 * Observer for a BaseModels<PictureModel> upload response that drives the progress bar, toasts and
 * stored results. onSuccess publishes the returned ids as a JSON string in
 * NetworkConfig.faceUploadResult and closes the activity. onFailure and onComplete both reset
 * NetworkConfig.loginType to 0. onComplete also clears the prefs keys that PictureUploadMapper
 * reads.
 */
package com.meltatec.crm.activity

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import app.network.NetworkConfig
import app.util.PrefsUtils
import app.util.ToastUtils
import com.meltatec.crm.R
import com.meltatec.crm.model.BaseModels
import com.meltatec.crm.model.PictureModel
import com.meltatec.crm.networks.BaseObserver
import com.meltatec.crm.utlis.NetworkUtils
import io.reactivex.disposables.CompositeDisposable

/**
 * Handles the picture upload result. The disposable given is disposed once onComplete succeeds.
 */
class PictureUploadObserver(private val activity: Activity, private val progressBar: ProgressBar, disposable : CompositeDisposable) : BaseObserver<BaseModels<PictureModel>>(disposable) {
    override fun onSuccess(response: BaseModels<PictureModel>) {
        // Only code 200 counts as success; any other code toasts the server message. The progress
        // bar is hidden on both paths.
        if (response.code == 200) {
            val result = response.datas
            // Values are concatenated without escaping, and a null datas puts the text null in
            // each field. Example: ossKey k1, ossUrl u1 and id 7 give
            // {"ossKey":"k1","ossUrl":"u1","id":"7"}.
            NetworkConfig.faceUploadResult = "{\"ossKey\":\"" + result?.ossKey + "\",\"ossUrl\":\"" + result?.ossUrl +"\",\"id\":\"" + result?.id + "\"" + "}"
            ToastUtils.showLong(R.string.saveSuccess)
            this.activity.finish()
        } else {
            ToastUtils.showLongFormatted("返回码非200${response.message}")
        }
        progressBar.visibility = View.GONE
    }

    override fun onFailure(e: String?) {
        // When offline, the same network toast shows whatever e holds. When connected, a non-empty
        // e reports a server response error, while a null or empty e reports a generic image
        // upload failure.
        if (e != null && e != "") {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLongFormatted("网路状况太差，请检查网络后重试\n上传失败")

            } else {
                ToastUtils.showLongFormatted("请求失败，服务器响应异常")
            }

        } else {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLongFormatted("网路状况太差，请检查网络后重试\n上传失败")
            } else {
                ToastUtils.showLongFormatted("图片上传失败")
            }
        }
        progressBar.visibility = View.GONE
        NetworkConfig.loginType = 0

    }

    override fun onComplete() {
        // Cleanup runs only when PhotoSelect's selected result equals the literal 成功. Clearing
        // orgId, appCode and memberId means a later PictureUploadMapper call sends the cleared
        // values. loginType is reset either way.
        if(PhotoSelect.photoselect.getSelectedResult() == "成功") {
            progressBar.visibility = View.GONE
            ToastUtils.showLongFormatted("上传成功")
            PrefsUtils.put("orgId","")
            PrefsUtils.put("appCode","")
            PrefsUtils.put("memberId","")
            disposable.dispose()
        }
        NetworkConfig.loginType = 0
    }

}
