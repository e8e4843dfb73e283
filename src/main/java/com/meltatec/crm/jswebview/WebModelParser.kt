package com.meltatec.crm.jswebview

import android.util.Log
import app.util.JsonUtils
import com.meltatec.crm.model.WebModel
import g.a.z.Function

object WebModelParser : Function<String, WebModel> {
    /**
     * The parsed WebModel is returned as JsonUtils produced it, with nothing checked or changed.
     */
    override fun apply(jsonString: String): WebModel {
        val webModel = JsonUtils.fromJson(jsonString, WebModel::class.java)
        Log.e("https", jsonString)
        return webModel
    }
}
