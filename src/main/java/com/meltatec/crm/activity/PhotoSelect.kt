/*
 * Lets the user pick one gallery image, compresses it with Luban and saves its Base64 text in
 * preferences, and also compresses and uploads a list of images for a web page. The activity opens
 * the picker in initData, turns the returned Uri into a file path, compresses that file into an
 * external-storage folder, stores the result under "base64" and finishes. The nested companion's
 * compressAndUpload starts one compression and one multipart upload per path. It collects replies
 * in shared static maps, and once every upload has answered with code 200 it passes a JSON array,
 * in selection order, to the page's JavaScript callback.
 */
package com.meltatec.crm.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.meltatec.crm.R
import com.meltatec.crm.base.BaseActivity
import com.meltatec.crm.model.BaseModels
import com.meltatec.crm.model.PictureModel
import com.meltatec.crm.model.WebModel
import com.meltatec.crm.networks.BaseObserver
import com.meltatec.crm.networks.HashMapNull
import com.meltatec.crm.utlis.NetworkUtils
import com.meltatec.crm.view.X5WebView
import app.ViewIds
import app.network.NetworkConfig
import app.network.SchedulerTransformers
import app.util.I18nUtils
import app.util.PrefsUtils
import app.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.util.TreeMap
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 压缩图片使用的 Luban
 */
class PhotoSelect : BaseActivity() {

    /**
     * Request code the gallery pick is started with and checked against in onActivityResult; the
     * permission callback uses 1 instead.
     */
    private val requestCode = 2

    /**
     * Divides by 1024*1024 to two decimals, rounding up, and shows MB only when that is strictly
     * above 1; otherwise it divides by 1024. For example, 1,100,000 bytes gives 1.049..., rounded
     * up to "1.05MB". 512,000 bytes gives 0.49 MB, so it shows "500.0KB". Exactly 1,048,576 bytes
     * gives 1.00, which is not above 1, so it shows "1024.0KB".
     */
    private fun formatFileSize(fileS: Long): String {
        val fileSizeBytes = BigDecimal(fileS)
        val float =
            fileSizeBytes.divide(BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_UP).toFloat()

        return StringBuilder().apply {
            if (float > 1) {
                append(float.toString())
                append("MB")
            } else {
                append(
                    fileSizeBytes.divide(BigDecimal(1024), 2, BigDecimal.ROUND_UP).toFloat()
                        .toString()
                )
                append("KB")
            }

        }.toString()

    }


    /**
     * Returns the DATA column of the first row the query yields, with `addition` as the selection.
     * It returns null when the provider gives no cursor or the cursor is empty, and the cursor is
     * closed in both cases.
     */
    private fun queryDataPath(input: Uri, addition: String?): String? {
        var path: String? = null
        val cursor = contentResolver.query(input, null, addition, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }

    /**
     * 4.4以下处理图片结果
     */
    private fun handleLegacyResult(intent: Intent) {
        // Below KitKat the returned Uri is queried directly; a null data Uri throws here.
        compressImage(queryDataPath(intent.data!!, null))
    }

    /**
     * Luban compresses only paths this predicate accepts. It rejects null or empty paths and any
     * path ending in ".gif" in any letter case, so "photo.GIF" is lowercased to "photo.gif" and
     * refused.
     */
    private object PhotoFilter : CompressionPredicate {
        override fun apply(path: String?): Boolean {
            return !(TextUtils.isEmpty(path) || path!!.lowercase().endsWith(".gif"))
        }
    }

    /**
     * 4.4及以上4.x处理图片结果
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun handleDocumentResult(intent: Intent) {
        // Resolves the picked Uri to a file path by its provider, then compresses it. Document
        // Uris from authorities other than media and downloads, and Uris whose scheme is neither
        // content nor file, leave path null, and compressImage still receives that null.
        val uri: Uri? = intent.data
        var path: String? = null
        if (DocumentsContract.isDocumentUri(this, uri)) {
            //如果是document类型的Uri，则通过document id操作
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri!!.authority) {
                // A media document id has the form "type:number", so "image:42" gives "42" and the
                // selection "_id=42" against the external images table.
                val id = docId.split(":").toTypedArray()[1] //解析数字格式的ID
                val selection = MediaStore.Images.Media._ID + "=" + id
                path = queryDataPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    selection
                )
            }


            else if ("com.android.providers.downloads.documents" == uri.authority) {
                // ids that are not plain numbers (such as "msf:" or "raw:") are looked up by the document uri
                val contentUrl = docId.toLongOrNull()?.let { ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    it
                ) } ?: uri
                path = queryDataPath(contentUrl, null)
            }
        } else if ("content".equals(uri!!.scheme, ignoreCase = true)) {
            path = queryDataPath(uri, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            // A file Uri already carries the filesystem path, so no query is needed.
            path = uri.path
        }
        compressImage(path)
    }


    /**
     * Returns null for a null or empty path and for any exception while reading. It reads
     * available() bytes in a single read, and NO_WRAP keeps the Base64 output on one line. The
     * stream is closed in finally whether or not reading succeeded.
     */
    private fun encodeFileToBase64(path: String?): String? {

        if (TextUtils.isEmpty(path)) return null
        var inputStream: InputStream? = null
        var base64: String? = null

        try {
            inputStream =
                FileInputStream(path)
            val bytes = ByteArray(inputStream.available())
            inputStream.read(bytes)
            base64 = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return base64


    }

    /**
     * 压缩图片
     */
    private fun compressImage(path: String?) {
        // Every outcome finishes the activity, so one pick always leads to one compression and
        // then closing. ignoreBy(1) is Luban's size threshold in KB below which a file is not
        // compressed, and the output goes to the folder from getCompressDir.
        Luban.with(this)
            .load(path)
            .ignoreBy(1)
            .setTargetDir(getCompressDir())
            .filter(PhotoFilter)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                // Logs the compressed size, saves the Base64 of the compressed file in preferences
                // under "base64" for other screens to read, and shows it in a toast.
                override fun onSuccess(index: Int, file: File) {
                    //这里压缩完成后的回调
                    val size = getFileSizeText(file.path)
                    Log.i("", size.toString())
                    PrefsUtils.put("base64", encodeFileToBase64(file.path))
                    ToastUtils.showLongFormatted("压缩成功" + encodeFileToBase64(file.path))
                    finish()
                }

                // A failed compression also closes the activity, and nothing is written to
                // preferences.
                override fun onError(index: Int, e: Throwable?) {
                    ToastUtils.showLongFormatted("压缩失败")
                    finish()
                }
            })
            .launch()
    }


    /**
     * Takes the size from available() on a fresh stream, so a missing or unreadable file yields 0
     * bytes and the text "0.0KB".
     */
    fun getFileSizeText(filePath: String): String {
        // 创建File对象
        val file = File(filePath)
        var fileSize: Long = 0
        val inputStream: FileInputStream?
        inputStream = try {
            FileInputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
        try {
            if (inputStream != null){
                fileSize = inputStream.available().toLong()
                inputStream.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return formatFileSize(fileSize)
    }

    override fun initView() {


    }

    /**
     * The picker opens as soon as BaseActivity runs initData, so the layout is only a backdrop.
     */
    override fun initData() {

            openGallery()

    }


    override fun getLayoutId(): Int {
        return R.layout.activity_photo_select
    }


    /**
     * 压缩文件输出路径
     */
    private fun getCompressDir(): String {

        // The path always ends with "/Luban/" under the external storage root and is returned
        // whether or not mkdirs had to create it.
        val compressDir =
            Environment.getExternalStorageDirectory().toString() + "/" + "Luban" + "/"

        val file = File(compressDir)
        file.mkdirs()
        return compressDir
    }


    /**
     * 打开相册
     */
    private fun openGallery() {
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.type = "image/*"

        startActivityForResult(
            intent,
            requestCode
        )
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes, cancelled picks and null data are ignored, and the
        // activity then stays open until the back key closes it.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // KitKat and later may return document Uris, which need handleDocumentResult;
                // older versions return plain media Uris.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (data != null) handleDocumentResult(data)
                } else {
                    if (data != null) handleLegacyResult(data)
                }
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }


    /**
     * Back finishes the activity and still passes the event on to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)

    }



    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // When permission request 1 is granted the picker is reopened; a denial only shows a
        // toast.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                openGallery()

            } else {
                Toast.makeText(
                    this,
                    "You denied the permission",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Holds upload state in companion fields that are shared by every call and exposed through the
     * getters below.
     */
    class photoselect {
        companion object {
            /**
             * Set to "成功" only by the reply that completes a batch, and read in onComplete to
             * decide whether to hide the progress bar and clear the stored ids.
             */
            private var selectedResult = ""
            /**
             * Counts successful replies, one entry per multipart part; its size is compared with
             * the number of paths.
             */
            private val resultMap = HashMap<MultipartBody.Part, String>()
            private val fileMap = HashMap<String, File>()
            /**
             * Keyed by each path's index in the selection, so values iterate in selection order
             * whatever order the replies arrive in.
             */
            private val resultList = TreeMap<Int, String>()

            /**
             * Starts an independent Luban compression for each path, and each successful
             * compression uploads its file. ctx must be a WebViewActivity because the callbacks
             * cast it to reach the progress bar, and view must be non-null once a batch completes.
             * ignoreBy(100) leaves files under 100 KB uncompressed.
             */
            fun compressAndUpload(

                ctx: Context?,
                listpath: ArrayList<String>,
                view: X5WebView?,
                webModel: WebModel
            ) {
                Log.i("压缩前的顺序列表", "$listpath")

                for (msg in listpath) {
                    Log.i("开始压缩的顺序", msg)

                    Luban.with(ctx)
                        .load(msg)
                        .ignoreBy(100)
                        .setCompressListener(
                            object : OnCompressListener {
                                override fun onStart() {
                                    // 压缩开始前调用，可以在方法内启动 loading UI

                                    (ctx as WebViewActivity).findViewById<ProgressBar>(
                                        ViewIds.uploadProgressBar
                                    ).visibility =
                                        View.VISIBLE
                                }

                                override fun onSuccess(index: Int, file: File) {
                                    // Chooses the language sent with the upload from the
                                    // "morelang" preference. An empty value or "system" follows
                                    // the device tag: a tag containing "zh", such as "zh-CN",
                                    // gives "zh_CN", and anything else gives "en". "chinese" and
                                    // "english" map directly, and any other value falls back to
                                    // "zh_CN".
                                    val language = when (PrefsUtils.getString("morelang")) {
                                        "" -> {
                                            if (I18nUtils.getLanguageTag(ctx)
                                                    .contains("zh")
                                            ) "zh_CN" else "en"
                                        }
                                        "system" -> {
                                            if (I18nUtils.getLanguageTag(ctx)
                                                    .contains("zh")
                                            ) "zh_CN" else "en"
                                        }
                                        "chinese" -> {
                                            "zh_CN"
                                        }
                                        "english" -> {
                                            "en"
                                        }
                                        else -> {
                                            "zh_CN"
                                        }
                                    }


                                    // Without a connection the file is not uploaded; the progress
                                    // bar is hidden and an error toast is shown instead.
                                    if (NetworkUtils.isConnected()) {


                                        // fileMap holds the compressed file only until this
                                        // callback has sent its request; it is removed and cleared
                                        // right after subscribing.
                                        fileMap.put(msg, file)

                                        val total = listpath.size
                                        val size = fileMap.size
                                        Log.i("file的顺序值", "${fileMap.values}")

                                        // The part is sent under the field name "multipartFile"
                                        // and typed image/png whatever the real image format.
                                        val fileRequestBody =
                                            RequestBody.create("image/png".toMediaTypeOrNull(), file)
                                        val body = MultipartBody.Part.createFormData(
                                            "multipartFile",
                                            file.name,
                                            fileRequestBody
                                        )


                                        // loginType is set to 1 while the upload runs and reset to
                                        // 0 on failure or when a completed batch finishes.
                                        NetworkConfig.loginType = 1

                                        val compositeDisposable = CompositeDisposable()




                                        // The fresh HashMapNull carries orgId, appCode and
                                        // memberId from preferences as extra request parameters;
                                        // concatMap builds the upload call only when the chain is
                                        // subscribed.
                                        Observable.just(object : HashMapNull() {})
                                            .concatMap(object :
                                                Function<HashMapNull, Observable<BaseModels<PictureModel>>> {
                                                @Throws(Exception::class)
                                                override fun apply(param: HashMapNull): Observable<BaseModels<PictureModel>> {
                                                    param["orgId"] = PrefsUtils.getString("orgId")
                                                    param["appCode"] = PrefsUtils.getString("appCode")
                                                    param["memberId"] = PrefsUtils.getString("memberId")
                                                    return NetworkConfig.getInstance().apiService.uploadPicture(
                                                        language,
                                                        webModel.params.uploadImgUrl,
                                                        body,
                                                        param
                                                    )
                                                }
                                            })
                                            .compose(SchedulerTransformers.applySchedulers(ctx))
                                            .subscribe(object :
                                                BaseObserver<BaseModels<PictureModel>>(
                                                    compositeDisposable
                                                ) {


                                                override fun onSuccess(t: BaseModels<PictureModel>) {
                                                    // Replies whose code is not 200 are neither counted
                                                    // nor stored, so that batch never reaches the
                                                    // JavaScript callback.
                                                    if (t.code == 200) {


                                                        resultMap[body] =
                                                            t.datas.toString()
                                                        val answered = resultMap.size
                                                        // kept by the picture's place in the selection
                                                        val place = listpath.indexOf(msg)
                                                        // indexOf gives the first matching position, so a
                                                        // path listed twice writes to the same key twice,
                                                        // while resultMap still counts both parts.
                                                        resultList.put(place,
                                                            "{\"ossKey\":\"${t.datas?.ossKey}\",\"ossUrl\":\"${t.datas?.ossUrl}\",\"id\":\"${t.datas?.id}\"}"
                                                        )



                                                        Log.i(
                                                            "list的顺序值",
                                                            resultList[place]!!
                                                        )


                                                        // Cleared on every reply, so only the reply that
                                                        // makes the count reach the total leaves "成功" for
                                                        // onComplete to see.
                                                        selectedResult = ""

                                                        // With three paths, the third successful reply makes
                                                        // answered 3, equal to total 3, and the joined
                                                        // results are sent.
                                                        if (total == answered) {
                                                            selectedResult = "成功"



                                                            var result = ""
                                                            // Joins the values with commas and then drops the
                                                            // trailing comma, so two entries give "{…},{…}".
                                                            if (resultList.size > 0) {
                                                                for (i in resultList.values) {
                                                                    result += (i + ",")
                                                                }
                                                                result =
                                                                    result.substring(0, result.length - 1)
                                                            }


                                                            // With a callback named cb this evaluates
                                                            // cb([{…},{…}]) in the page, and the return value is
                                                            // discarded.
                                                            val js = "${webModel.callback}([$result])"
                                                            view!!.evaluateJavascript(
                                                                js,
                                                                EmptyValueCallback
                                                            )
                                                            Log.i("返回前端", result)
                                                            // Clearing both collections lets the next batch
                                                            // count again from zero.
                                                            resultList.clear()
                                                            resultMap.remove(body)
                                                            resultMap.clear()

                                                        }



                                                    }
                                                }


                                                // A non-empty message and an empty one lead to
                                                // different toasts, and both check connectivity
                                                // first. Any failure hides the progress bar and
                                                // resets loginType.
                                                override fun onFailure(msg: String) {
                                                    if (msg != "") {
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
                                                    (ctx as WebViewActivity).findViewById<ProgressBar>(
                                                        ViewIds.uploadProgressBar
                                                    ).visibility =
                                                        View.GONE
                                                    NetworkConfig.loginType = 0

                                                }

                                                override fun onComplete() {
                                                    // Only the reply that completed the batch hides the
                                                    // bar, clears the stored ids from preferences and
                                                    // disposes its own CompositeDisposable. Other
                                                    // replies leave the bar visible.
                                                    if (selectedResult == "成功") {

                                                        (ctx as WebViewActivity).findViewById<ProgressBar>(
                                                            ViewIds.uploadProgressBar
                                                        ).visibility =
                                                            View.GONE
                                                        ToastUtils.showLongFormatted("上传成功")
                                                        PrefsUtils.put("orgId", "")
                                                        PrefsUtils.put("appCode", "")
                                                        PrefsUtils.put("memberId", "")
                                                        compositeDisposable.dispose()
                                                        NetworkConfig.loginType = 0
                                                    }

                                                }

                                            })
                                        fileMap.remove(msg)
                                        fileMap.clear()


                                    } else {
                                        (ctx as WebViewActivity).findViewById<ProgressBar>(
                                            ViewIds.uploadProgressBar
                                        ).visibility =
                                            View.GONE
                                        ToastUtils.showLongFormatted("网路状况太差，请检查网络后重试\n上传失败")

                                    }
                                }

                                // A compression error hides the progress bar and reports an upload
                                // failure for that path only, while the other paths carry on.
                                override fun onError(index: Int, e: Throwable?) {
                                    (ctx as WebViewActivity).findViewById<ProgressBar>(
                                        ViewIds.uploadProgressBar
                                    ).visibility =
                                        View.GONE
                                    ToastUtils.showLongFormatted("图片上传失败")
                                }
                            })

                        .launch()


                }
                // Runs right after the compressions are started, resetting the shared collections
                // and leaving the per-path callbacks to fill them again.
                fileMap.clear()
                resultMap.clear()
                resultList.clear()

            }
            /**
             * Returns the live map rather than a copy, so changes made by callers affect the
             * shared upload state.
             */
            fun getFileMap(): HashMap<String, File> {
                return fileMap
            }

            /**
             * Lets callers change the marker that onComplete checks against "成功".
             */
            fun setSelectedResult(str: String) {
                selectedResult = str
            }

            fun getResultMap(): HashMap<MultipartBody.Part, String> {
                return resultMap
            }

            fun getSelectedResult(): String {
                return selectedResult
            }

            fun getResultList(): TreeMap<Int, String> {
                return resultList
            }

        }
    }

}
