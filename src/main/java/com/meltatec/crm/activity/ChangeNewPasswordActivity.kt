/*
 * Lets a user set a new password. Each of the two input fields shows a clear icon while it is
 * non-blank. The done button is enabled and recoloured only when both trimmed entries are at least
 * six characters long. Tapping done hides the keyboard and requires the two entries to match
 * exactly, then sends a JSON PUT with the stored user id, the new password and a Basic
 * authorization value. NetworkConfig.loginType is set to 1 for the request and reset to 0 in both
 * callbacks. A 200 code saves the password to preferences and closes the screen.
 */
package com.meltatec.crm.activity

import android.util.Base64
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatEditText

import app.network.NetworkConfig
import app.network.SchedulerTransformers
import app.util.JsonUtils
import app.util.I18nUtils
import app.util.PrefKeys
import app.util.PrefsUtils
import app.util.EditTextWatcher
import app.util.StatusBarUtil
import app.util.ToastUtils

import com.meltatec.crm.MyApplication
import com.meltatec.crm.R
import com.meltatec.crm.base.BaseActivity
import com.meltatec.crm.model.BaseModels
import com.meltatec.crm.networks.BaseObserver
import com.meltatec.crm.utlis.KeyboardUtils
import com.meltatec.crm.view.StateButton

import app.ViewIds

import okhttp3.MediaType.Companion.toMediaTypeOrNull

class ChangeNewPasswordActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_change_new_password
    }

    override fun initData() {

    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarMode(this, true, false)

        findViewById<ImageView>(ViewIds.iv_back2).setOnClickListener(this)
        findViewById<StateButton>(ViewIds.stb_done).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.new_pass_remove).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.new_pass_remove_con).setOnClickListener(this)


        // Both watchers apply the same rule, so editing either field re-checks both. For example,
        // 6 characters in the first field and 5 in the second keep the button disabled until the
        // second reaches 6. Lengths count trimmed text, so spaces alone never enable it.
        findViewById<AppCompatEditText>(ViewIds.new_pass_et).addTextChangedListener(object : EditTextWatcher(findViewById<AppCompatEditText>(ViewIds.new_pass_et), 3) {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // INVISIBLE rather than GONE, so the icon keeps its space in the layout.
                findViewById<ImageView>(ViewIds.new_pass_remove).visibility = if (findViewById<AppCompatEditText>(ViewIds.new_pass_et).text.toString().trim().isNotEmpty()) View.VISIBLE else View.INVISIBLE
                if (findViewById<AppCompatEditText>(ViewIds.new_pass_et).text.toString().trim().length >= 6 && findViewById<AppCompatEditText>(ViewIds.new_pass_et_con).text.toString().trim().length >= 6) {
                    findViewById<StateButton>(ViewIds.stb_done).setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    findViewById<StateButton>(ViewIds.stb_done).setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    findViewById<StateButton>(ViewIds.stb_done).isEnabled = true
                } else {
                    findViewById<StateButton>(ViewIds.stb_done).setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    findViewById<StateButton>(ViewIds.stb_done).setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    findViewById<StateButton>(ViewIds.stb_done).isEnabled = false
                }
            }
        })
        // Mirror of the first watcher for the confirmation field. The two threshold checks must
        // stay identical, or the button state will depend on which field was edited last.
        findViewById<AppCompatEditText>(ViewIds.new_pass_et_con).addTextChangedListener(object : EditTextWatcher(findViewById<AppCompatEditText>(ViewIds.new_pass_et_con), 3) {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                findViewById<ImageView>(ViewIds.new_pass_remove_con).visibility = if (findViewById<AppCompatEditText>(ViewIds.new_pass_et_con).text.toString().trim().isNotEmpty()) View.VISIBLE else View.INVISIBLE

                if (findViewById<AppCompatEditText>(ViewIds.new_pass_et).text.toString().trim().length >= 6 && findViewById<AppCompatEditText>(ViewIds.new_pass_et_con).text.toString().trim().length >= 6) {
                    findViewById<StateButton>(ViewIds.stb_done).setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    findViewById<StateButton>(ViewIds.stb_done).setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    findViewById<StateButton>(ViewIds.stb_done).isEnabled = true
                } else {
                    findViewById<StateButton>(ViewIds.stb_done).setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    findViewById<StateButton>(ViewIds.stb_done).setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    findViewById<StateButton>(ViewIds.stb_done).isEnabled = false
                }
            }
        })

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_back2 -> {
                finish()
            }
            R.id.new_pass_remove -> {
                // setText("") fires the field's watcher, so the done button is re-evaluated and
                // disabled.
                findViewById<AppCompatEditText>(ViewIds.new_pass_et).setText("")
                findViewById<ImageView>(ViewIds.new_pass_remove).visibility = View.INVISIBLE
            }
            R.id.new_pass_remove_con -> {
                findViewById<AppCompatEditText>(ViewIds.new_pass_et_con).setText("")
                findViewById<ImageView>(ViewIds.new_pass_remove_con).visibility = View.INVISIBLE
            }
            R.id.stb_done -> {
                KeyboardUtils.hideSoftInput(this)

                val newPassword = findViewById<AppCompatEditText>(ViewIds.new_pass_et).text.toString().trim()
                val confirmPassword = findViewById<AppCompatEditText>(ViewIds.new_pass_et_con).text.toString().trim()
                // The comparison is case-sensitive on trimmed text. "abc123 " matches "abc123",
                // but "Abc123" does not match "abc123".
                if (!newPassword.equals(confirmPassword, false)) {
                    ToastUtils.showShort(R.string.login_password_not_equal)
                    return
                }
                changePassword(newPassword)
            }
        }
    }

    fun changePassword(newPassword: String) {
        val apiUrl = NetworkConfig.apiUrl + "/usercenter/api/authenticate/modifypwdNew"

        val lang = I18nUtils.getLanguageTag(MyApplication.getAppContext())
        val userId = PrefsUtils.getString(PrefKeys.userIdKey)

        // Base64-encodes a fixed id:secret string into a Basic authorization value. Base64.DEFAULT
        // appends a trailing newline. The value is sent inside the JSON body, not as a header.
        val authorization = "Basic " + String(Base64.encode("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".toByteArray(Charsets.UTF_8), Base64.DEFAULT), Charsets.UTF_8)

        // 创建JSON消息体
        val jsonBody = JsonUtils.toJson(
                mapOf(
                        "userId" to userId,
                        "newPwd" to newPassword,
                        "authorization" to authorization
                )
        )

        // 创建RequestBody
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val body = okhttp3.RequestBody.Companion.create(mediaType, jsonBody)

        // loginType is a shared static switch on NetworkConfig. It is set before the request, and
        // each callback resets it to 0, so it stays 1 only while this request is in flight.
        NetworkConfig.loginType = 1
        // The language tag is passed along with the URL and body. The subscription is tied to the
        // activity's disposable through BaseObserver.
        NetworkConfig.getInstance().apiService
                .putToUrl(lang, apiUrl, body)
                .compose(SchedulerTransformers.applySchedulers(MyApplication.getAppContext()))
                .subscribe(object : BaseObserver<BaseModels<Any>>(disposable) {
                    // Only the flag is reset here and no message is shown, so the screen stays
                    // open for another attempt.
                    override fun onFailure(message: String?) {
                        NetworkConfig.loginType = 0
                    }

                    override fun onSuccess(data: BaseModels<Any>) {
                        NetworkConfig.loginType = 0
                        // A completed call can still carry a non-200 code in its body. Only 200
                        // stores the new password and finishes the activity; any other code just
                        // shows the server's message.
                        if (data.code == 200) {
                            PrefsUtils.put(PrefKeys.userPasswordKey, newPassword)
                            ToastUtils.showShortFormatted("修改密码成功")
                            finish()
                        } else {
                            ToastUtils.showShortFormatted(data.message)
                        }
                    }
                })
    }
}
