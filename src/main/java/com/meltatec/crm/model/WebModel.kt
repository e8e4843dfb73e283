/*
 * Parses one page message into func, callback and a flat ParamsBean, and keeps the raw JSON in a
 * static field. Every function's params share this one bean, so a field has meaning only for the
 * functions that send it. Both classes are Serializable, so a parsed message can be put in an
 * Intent or a Bundle.
 */
package com.meltatec.crm.model

import app.util.JsonUtils
import java.io.Serializable

/**
 * A message the web page posts to NativeApis: {func, params, callback}.
 */
class WebModel : Serializable {
    var func: String = ""
    var callback: String = ""
    /**
     * Starts as an empty bean, so params is non-null even before parsing.
     */
    var params: ParamsBean = ParamsBean()

    class ParamsBean : Serializable {
        var url: String = ""
        var title: String = ""
        var lang: String = ""
        var show: String = ""
        var hidden: String = ""
        var imageBtn: String = ""
        var text: String = ""
        var titles: String = ""
        var images: String = ""
        var webString1: String = ""
        var password: String = ""
        var username: String = ""
        var companyCode: String = ""
        var value: String = ""
        var mode: String = ""
        var key: String = ""
        var imgCount: String = ""
        var orgId: String = ""
        var memberId: String = ""
        var appCode: String = ""
        var uploadImgUrl: String = ""
        var callLastViewJS: String = ""
        var callNowViewJS: String = ""
        var className: String = ""
        var desc: String = ""
        var icon: String = ""
        var userName: String = ""
        var path: String = ""
        // Unlike the other strings, titleRGB and bgRGB default to null rather than to empty text.
        var titleRGB: String? = null
        var bgRGB: String? = null
        var refreshIdentifier: String = ""
        var type: String = ""
        var taskTheme: String = ""
        var taskRemark: String = ""
        var taskPlace: String = ""
        var gender: String = ""
        var homeName: String = ""
        var messageName: String = ""
        var myName: String = ""
        var homeURL: String = ""
        var messageURL: String = ""
        var myURL: String = ""
        var badgeNum: String = ""
        var packageName: String = ""
        var businessId: String = ""
        var assessmentIndexCode: String = ""
        var countTitle: String = ""
        // The Int fields default to 0.
        var navBarHidden: Int = 0
        var needExitBtn: Int = 0
        var completeValue: Int = 0
        var countTime: Int = 0
        var num: Int = 0
        // These colour channels default to null rather than 0, so a missing channel can be told
        // apart from a zero one.
        var rValue: Int? = null
        var gValue: Int? = null
        var bValue: Int? = null
    }

    /**
     * The companion's members are static, so paramsString is one value shared by all messages.
     */
    companion object {
        // The whole message last parsed, read where a function needs params the bean has no field for
        @JvmStatic
        var paramsString: String = ""

        @JvmStatic
        fun from(json: String): WebModel {
            // Set before parsing, so the field holds the text even if fromJson throws; each call
            // overwrites it, so a reader sees the latest message, which may not be its own.
            paramsString = json
            return JsonUtils.fromJson(json, WebModel::class.java)
        }
    }
}
