/*
 * An RxJava mapping function that builds a WebModel from a JSON string with WebModel.from, then
 * logs the raw string at error level under the tag https.
 */
package com.meltatec.crm.jswebview

import android.util.Log
import com.meltatec.crm.model.WebModel
import io.reactivex.functions.Function

object WebModelParser : Function<String, WebModel> {
    override fun apply(jsonString: String): WebModel {
        val webModel = WebModel.from(jsonString)
        Log.e("https", jsonString)
        return webModel
    }
}
