/*
 * Wraps one OkHttp setup for the app's server calls and turns each response into calls on an
 * onRequestResultListener. Callers reach a single lazily built instance, pick a GET, form, JSON or
 * multipart method, and each method builds a request against baseUrl plus the action path and
 * hands the call to callEnqueue. callEnqueue reads the server's "transactionStatus" envelope and
 * sorts the outcome into requestSuccess, requestFailureData or requestFault. The instance keeps a
 * shared Request.Builder, a requestBody field and the last JSON call, and each request overwrites
 * these. downFile streams a response body into an .apk file and reports progress through
 * OnDownloadListener.
 */
package com.wb.myapp.tools

import android.content.Context
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.iml.OnDownloadListener
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.calvato.mylibrary.tools.SPUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * The private constructor leaves the companion's lazy property as the only way to get an instance.
 */
class HttpRequest private constructor() {
    private val TAG = "HttpRequest"
    /**
     * Set up once in init with 15-second timeouts and no retry. getRequest, getAppointRequest,
     * postRequestKVPNoToken, postSingleFileRequest and postMultipart use it. The other request
     * methods create their own OkHttpClient with default settings.
     */
    private val client: OkHttpClient
    /**
     * Overwritten by each post method just before it builds its request, and read back at once
     * with !!, so it only holds the body of the latest post.
     */
    private var requestBody: RequestBody? = null
    /**
     * One builder shared across calls. getRequest, getAppointRequest, postRequestKVPNoToken and
     * postSingleFileRequest each replace its URL and method and then build from it.
     */
    private val request: Request.Builder = Request.Builder()
    /**
     * Only postJsonRequest assigns this, so cancleCallRequest can only reach the most recent JSON
     * post.
     */
    var call: Call? = null
    val mediaType = MediaType.parse("application/json; charset=utf-8")

    companion object {
        // Without the renamed getter, the property's JVM getter would be getHttpRequest and would
        // clash with the function below.
        @get:JvmName("httpRequestProperty")
        val httpRequest: HttpRequest by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            HttpRequest()
        }
        // Returns the same lazily created singleton as the property.
        fun getHttpRequest() = httpRequest

        /**
         * Server base address, read in this one place: the system property "jxih.baseUrl" when set
         * (the stand-in server), else the production address.
         */
        var baseUrl: String = System.getProperty("jxih.baseUrl") ?: "https://api.service.example/app/"
    }

    init {
        client = OkHttpClient().newBuilder().connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build()
    }

    /**
     * Query values are appended as they are, with no URL encoding. For example, {id=7, page=2}
     * gives "?id=7&page=2". Results go through callEnqueue with action as the tag.
     */
    fun getRequest(context: Context, action: String, map: ArrayMap<String, Any>?=null, requestListener: onRequestResultListener) {
        var builder = StringBuilder()
        if (map != null) {
            builder.append("?")
            for (key in map.keys)
                builder.append("$key=${map[key]}" + "&")
            // This drops the trailing "&". With an empty but non-null map it drops the "?"
            // instead, so no query string is added.
            builder.deleteCharAt(builder.length - 1)

        }
        // For example, baseUrl plus "user/info" plus "?id=7" gives the full GET URL.
        val request = request.url(baseUrl.trim() + action.trim() + builder?.toString() ?: "").method("GET",null)
            .build()
        callEnqueue(context,client.newCall(request),requestListener,action)
    }

    /**
     * Here action is the full URL, not a path under the base address. A successful response with
     * a non-empty JSON body reaches requestSuccess; a network failure or a body that is not JSON
     * reaches requestFault. Non-2xx responses and empty bodies produce no callback.
     */
    fun getAppointRequest(context: Context, action: String, map: ArrayMap<String, Any>?=null, requestListener: onRequestResultListener) {
        var builder = StringBuilder()
        if (map != null) {
            builder.append("?")
            for (key in map.keys)
                builder.append("$key=${map[key]}" + "&")
            builder.deleteCharAt(builder.length - 1)

        }
        val request = request.url(action.trim() + builder?.toString() ?: "").method("GET",null)
            .build()

        // This call skips callEnqueue, so the transactionStatus envelope is not checked. Any JSON
        // object reaches requestSuccess.
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                requestListener.requestFault(action, "服务异常")
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads and consumes the body. A missing body is treated as empty and,
                // per the rule above, produces no callback.
                val string = response.body()?.string() ?: ""
                if (response.isSuccessful && !TextUtils.isEmpty(string)) {
                    val jsonObject = try {
                        JSON.parseObject(string)
                    } catch (e: Exception) {
                        requestListener.requestFault(action, "服务繁忙")
                        return
                    }
                    requestListener.requestSuccess(action,jsonObject)
                }
            }

        })

    }

    /**
     * 请求时附带token
     */
    fun postRequestKVP(context: Context, action: String, map: ArrayMap<String, Any>?=null, requestListener: onRequestResultListener) {
        // A fresh client and builder are used here, so the token header never ends up on the
        // shared builder that other methods reuse.
        val client = OkHttpClient()
        val request = Request.Builder()
        Log.e(TAG, "接口：$action")
        val formBuilder = FormBody.Builder()
        if (map != null) {
            for (key in map.keys) {
                // Each value must be a String. Any other type throws ClassCastException on the
                // caller's thread before anything is sent.
                val value = map[key] as String
                formBuilder.add(key, "" + value)
                Log.e(TAG, "键：{$key}值：{$value}")
            }
        }
        val body = formBuilder.build()
        val url = baseUrl + action
        // The token is read from SharedPreferences under "authorization_berear". When it is empty,
        // the form is posted without the header.
        var token: String = SPUtils.spUtils[context,"authorization_berear",""] as String

        if (!TextUtils.isEmpty(token)) {
            request.addHeader("authorization_berear", token)
        }
        callEnqueue(context,client.newCall(request.url(url.trim()).post(body).build()),requestListener,action.trim())
    }




    /**
     * Same form encoding as postRequestKVP, but it uses the shared client and builder and never
     * adds a token header.
     */
    fun postRequestKVPNoToken(context: Context, action: String, map: ArrayMap<String, Any>?=null, requestListener: onRequestResultListener) {

        Log.e(TAG, "接口：$action")
        val formBuilder = FormBody.Builder()
        if (map != null) {
            for (key in map.keys) {
                val value = map[key] as String
                formBuilder.add(key, "" + value)
                Log.e(TAG, "键：{$key}值：{$value}")
            }
        }
        requestBody = formBuilder.build()
        val url = baseUrl + action
        val request = this.request.url(url.trim()).post(requestBody!!).build()
        callEnqueue(context,client.newCall(request),requestListener,action.trim())
    }

    /**
     * The only method that stores its Call in the call field, which makes it the target of
     * cancleCallRequest.
     */
    fun postJsonRequest(context: Context, action: String, any: Any?, requestListener: onRequestResultListener) {
        var okHttpClient = OkHttpClient()

        val requestBuilder = Request.Builder()
        // A null payload is sent as an empty JSON body instead of being skipped.
        var json = if (any != null) {
            JSONObject.toJSON(any).toString()
        }else{
            ""
        }
        requestBody = RequestBody.create(mediaType, json.trim())
        val token = SPUtils.spUtils[context,"authorization_berear",""]
        // Unlike postJsonTokenRequest, this adds the token and userId headers every time, even
        // when the stored values are empty strings.
        requestBuilder.addHeader("authorization_berear", token as String)
        //添加userId用户信息
        val customerNo = SPUtils.spUtils[context,"userId",""] as String
        requestBuilder.addHeader("userId", customerNo)

        val url = baseUrl  + action
        val request = requestBuilder.url(url.trim()).post(requestBody!!).build()
        call = okHttpClient.newCall(request)
        callEnqueue(context,call!!,requestListener,action.trim())
    }

    /**
     * isExecuted is true once the call has been enqueued, so only a JSON post that has already
     * started gets cancelled. callEnqueue then drops its failure callback.
     */
    fun cancleCallRequest(){
        if (call != null && call!!.isExecuted) {
            call!!.cancel()
        }
    }

    /**
     * 请求时附带token
     */
    fun postJsonTokenRequest(context: Context, action: String, any: Any?, requestListener: onRequestResultListener) {
        val client = OkHttpClient()
        val request = Request.Builder()
        var json = ""
        if (any != null) {
            // String concatenation takes toString() of the fastjson result. With a null payload
            // the body stays "".
            json += JSONObject.toJSON(any)
        }
        Log.e(TAG, "接口：$action")
        Log.e(TAG, "请求数据：$json")
        requestBody = RequestBody.create(mediaType, json)
        val token = SPUtils.spUtils[context,"authorization_berear",""] as String
        if (!TextUtils.isEmpty(token)) {
            request.addHeader("authorization_berear", token)
        }
        val url = baseUrl.trim() + action.trim()
        callEnqueue(context,client.newCall(request.url(url).post(requestBody!!).build()),requestListener,action.trim())
    }

    /**
     * Sends no token or user headers. Only the body length is logged, not its contents.
     */
    fun postLoginJsonRequest(context: Context, action: String, any: Any?, requestListener: onRequestResultListener) {
        val client = OkHttpClient()
        val request = Request.Builder()
        var json = ""
        if (any != null) {
            json += JSONObject.toJSON(any)
        }
        Log.e(TAG, "接口：$action")
        Log.e(TAG, "请求数据长度：${json.length}")
        requestBody = RequestBody.create(mediaType, json)
        val url = baseUrl.trim() + action.trim()
        callEnqueue(context,client.newCall(request.url(url).post(requestBody!!).build()),requestListener,action.trim())
    }

    /**
     * The stored userId goes in as the first "customerNo" form part, then one octet-stream part
     * per file. An empty list posts just customerNo.
     */
    fun postSingleFileRequest(context: Context, action: String, files: List<File>, requestListener: onRequestResultListener, requestType:Int=1) {
        val customerNo = SPUtils.spUtils[context,"userId",""] as String
        val type = MediaType.parse("application/octet-stream")
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("customerNo", customerNo)
        for (file in files) {
            // requestType 1 (the default) names each part "multipartFiles"; any other value names
            // it "file".
            builder.addFormDataPart(if (requestType == 1) "multipartFiles" else "file", file.name, RequestBody.create(type, file))
        }
        requestBody = builder.build()
        val request = this.request.url(baseUrl.trim() + action.trim()).post(requestBody!!).build()

        callEnqueue(context,client.newCall(request),requestListener,action.trim())
    }


    /**
     * The map must not be null, because the loop dereferences it with !!.
     */
    fun postMultipart(context: Context, action: String, map: Map<String, Any?>?=null, requestListener: onRequestResultListener) {
        Log.e(TAG, "接口：$action")
        Log.e(TAG, "请求数据：$map")
        val builder = MultipartBody.Builder().setType(MediaType.parse("multipart/form-data;charset=utf-8"))
        for (key in map!!.keys) {
            // The match is a case-sensitive substring test. A key "profile" contains "file", so
            // its value is read as a file path, while "Image1" is sent as text. A file part uses
            // the file's name and an image/jpg type.
            if (key.contains("image") || key.contains("file")) {
                val file = File("" + map[key])
                builder.addFormDataPart(key, file.name, RequestBody.create(MediaType.parse("image/jpg"), file))
            } else {
                builder.addFormDataPart(key, "" + map[key])
            }
        }
        requestBody = builder.build()

        val request = Request.Builder()
        // The shared client is used here, but the builder is fresh, so this Content-Type header is
        // not left on the shared builder.
        request.addHeader("Content-Type", "multipart/form-data;charset=utf-8")

        callEnqueue(context,client.newCall(request.url(baseUrl.trim() + action.trim()).post(requestBody!!).build()), requestListener, action.trim())
    }



    /**
     * Uses a new default client and the given absolute URL, not baseUrl. Success and failure both
     * arrive on OkHttp's worker thread.
     */
    fun downFile(context: Context, url:String,listener: OnDownloadListener){
        val request: Request = Request.Builder()
            .url(url)
            .build()
        OkHttpClient().newCall(request)
            .enqueue(object : okhttp3.Callback {
                override fun onFailure(call: okhttp3.Call, e: IOException) {
                    listener.onFail()
                }

                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                    var ins: InputStream? = null
                    val buf = ByteArray(2048)
                    var fos: FileOutputStream? = null

                    try {
                        ins = response.body()?.byteStream()
                        if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                        // contentLength is -1 when the server gives no length, and 1 when there is
                        // no body.
                        val total = response.body()?.contentLength() ?: 1


                        // 随便写的文件名称  保存到 initSDPATH_CACHE
                        val file = File(PublicTools.tools.initSDPATH_CACHE(context).toString()+ File.separator + System.currentTimeMillis()+".apk")
                        if (file.exists()) {
                            file.delete()
                        }
                        fos = FileOutputStream(file)
                        //已经下载的文件长度
                        var sum = 0

                        // The body is read in 2048-byte chunks until read returns -1. Every chunk
                        // is written at once and added to the running total.
                        do {
                            val len = ins?.read(buf)
                            val buf1 = len ?: 0
                            if (len!= -1) {
                                //写入文件
                                fos.write(buf, 0, buf1)
                                sum += buf1
                                //计算下载进度
                                // With no known length, no progress is reported.
                                if (total > 0) {
                                    // For example, after 2048 bytes of a 10000-byte body, 2048 /
                                    // 10000 * 100 gives 20.
                                    val progress: Int = (sum * 1.0f / total.toFloat() * 100).toInt()
                                    listener.onProgress(progress)
                                }

                            }else{
                                break
                            }
                        } while (true)

                        fos.flush()
                        // onSuccess runs before the streams are closed in finally. An exception
                        // anywhere, including the HTTP status check, reports onFail instead.
                        listener.onSuccess(file)
                    }catch (e:Exception){
                        e.printStackTrace()
                        listener.onFail()
                    } finally {
                        try {
                            ins?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        try {
                            fos?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }

                }
            })
    }

    /**
     * All four listener outcomes for the shared request path are decided here, on an OkHttp worker
     * thread rather than the main thread.
     */
    private fun callEnqueue(context: Context, call: Call?, requestListener: onRequestResultListener, action: String) {
        // A call that was cancelled before being queued is dropped without any callback.
        if (call!= null && call.isCanceled){
            return
        }
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A call cancelled by cancleCallRequest reports nothing. Timeouts get their own
                // message. Every other IOException, connection errors included, shares one message.
                if (call.isCanceled) return
                if (e is SocketTimeoutException) {//判断超时异常
                    requestListener.requestFault(action, "服务超时")
                } else if (e is ConnectException) {//判断连接异常
                    requestListener.requestFault(action, "服务异常")
                } else {
                    requestListener.requestFault(action, "服务异常")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // A missing body counts as empty, so it takes the "服务繁忙" fault branch below.
                val string = response.body()?.string() ?: ""
                if (response.isSuccessful) {
                    if (!TextUtils.isEmpty(string)) {
                        if (PublicTools.tools.isjson(string)) {
                             try {
                                 val jsonObject = JSON.parseObject(string)
                                 // If "transactionStatus" is absent, getJSONObject returns null
                                 // and the chained call throws. The catch below then turns that
                                 // into a "服务繁忙" fault.
                                 val retCode: String = jsonObject.getJSONObject("transactionStatus").getString("errorCode")
                                 // Only the exact string "0" counts as success. Any other code, or
                                 // a missing one, goes to requestFailureData.
                                 if (retCode == "0") {
                                     requestListener.requestSuccess(action, jsonObject)
                                 } else {
                                     // A missing replyText falls back to "服务繁忙". For example,
                                     // errorCode "3" with replyText "Code expired" reaches
                                     // requestFailureData with "Code expired".
                                     val replyText: String =
                                         jsonObject.getJSONObject("transactionStatus").getString("replyText") ?: "服务繁忙"
                                     // Server texts that mention "SQL" or "Exception" are replaced
                                     // with the generic busy message and never passed to the
                                     // listener.
                                     if (replyText.contains("SQL") || replyText.contains("Exception")) {
                                         requestListener.requestFailureData(action, "服务繁忙")
                                     } else {
                                         requestListener.requestFailureData(action, replyText)
                                     }
                                 }
                            } catch (e: Exception) {
                                 e.printStackTrace()
                                 requestListener.requestFault(action, "服务繁忙")
                            }

                        } else {
                            // A successful response whose body isjson rejects goes to requestFault
                            // instead of requestFailureData.
                            requestListener.requestFault(action, "服务繁忙")
                        }

                    } else {
                        requestListener.requestFault(action, "服务繁忙")
                    }

                } else {
                    // Every non-2xx status gives the same "服务繁忙" fault, with no status code passed
                    // on.
                    requestListener.requestFault(action, "服务繁忙")
                }

            }

        })
    }
}
