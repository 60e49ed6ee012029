/*
 * Shows a web page in an AgentWeb view and connects its script to native screens, WeChat sharing,
 * customer-service chat and payment apps. initData registers an AndroidInterface built with this
 * activity as its JsInterfaceListener, and jsPullUpMethod routes each method name with its string
 * payload to one native action. Answers go back to the page by quickCallJs, through functions such
 * as isInstall, handleRealName, handleCheckResult and givePayResult. Payment branches store
 * orderNo and isJump, onResume acts on them when the user returns, and the PAY_RESULT callbacks of
 * requestData clear orderNo. onCreate runs initView, initData and initListener in that order.
 */
package com.evnovo.jxih.activity.common

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.http.SslError
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.lifecycle.Observer

import cn.udesk.PreferenceHelper
import cn.udesk.UdeskSDKManager
import cn.udesk.config.UdeskConfig

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.act.IconToHotActivity
import com.evnovo.jxih.activity.deatils.LogisticsDetailsActivity
import com.evnovo.jxih.activity.deatils.PublicProductsDetailsActivity
import com.evnovo.jxih.activity.store.CodeScaleShareActivity
import com.evnovo.jxih.activity.store.IdCardActivity
import com.evnovo.jxih.activity.store.MyStoreGoodsActivity
import com.evnovo.jxih.activity.store.RealNameAuthenActivity
import com.evnovo.jxih.activity.team.CreateTeamActivity
import com.evnovo.jxih.activity.team.RankingListActivity
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.dialog.ShareDialog
import com.evnovo.jxih.iml.AndroidInterface
import com.evnovo.jxih.iml.JsInterfaceListener
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PayTools
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.tools.ServiceTools
import com.evnovo.jxih.tools.SystemUtils
import com.evnovo.jxih.tools.utils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unionpay.UPPayAssistEx
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import kotlinx.android.synthetic.main.activity_my_web_view.*

import java.util.UUID

class MyWebActivity : BaseActivity(), View.OnClickListener, JsInterfaceListener, OnDialogListener, onRequestResultListener {
    /**
     * Rebuilt by every initData call, in onCreate and in onNewIntent. It stays null until the
     * first build, so every use goes through safe calls, and clicks or key events before then fall
     * back to finishing or default handling.
     */
    var mAgentWeb: AgentWeb? = null
    /**
     * Payment record number stored by the toPay and h5ToH5PayJump branches. A non-empty value
     * makes onResume act. onResume and all three PAY_RESULT callbacks set it back to null.
     */
    var orderNo: String? = null
    /**
     * Read only in onResume, for a non-empty orderNo. A value of 1 opens PaymentResultsActivity
     * and finishes this screen. Any other value asks the page to run handleCheckResult. It is
     * reset to 0 afterwards.
     */
    var isJump = 0
    /**
     * Set by toShare with its double quotes stripped, and read when the share dialog reports
     * position 0. Null is passed on as an empty string.
     */
    var shareUrl: String? = null
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new URL is read from the new intent, into a fresh web view in place of the old one.
        setIntent(intent)
        // Clears the previous page's views from the container before initData attaches a new
        // AgentWeb to it. The new AgentWeb then replaces mAgentWeb.
        view.removeAllViews()
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_web_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
       // The observer is bound to this activity's lifecycle, so events stop arriving once it is
       // destroyed. Only the payload "h5Share" is handled: it calls the page's handleCommission
       // with "0". Any other payload on the "share" channel is ignored.
       LiveEventBus.get("share", String::class.java).observe(this, Observer {
           when(it){
               "h5Share"->{
                   mAgentWeb?.jsAccessEntrace?.quickCallJs("handleCommission", "0")
               }
           }

       })
    }
    override fun initData() {
        // A missing extra becomes an empty string. The same string is passed to go() as a URL and
        // then tested below as possible inline HTML.
        val parms = intent.getStringExtra(MyParms.PARAMS) ?: ""
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(view, ViewGroup.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebChromeClient(webChromeClient)
                .setWebViewClient(webViewClient)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(parms)
        // The settings come from the WebView that AgentWeb has just created. They are applied
        // after go() has been called.
        val settings = mAgentWeb?.webCreator?.webView?.settings
        settings?.defaultTextEncodingName = "UTF-8"
        settings?.javaScriptEnabled = true
        settings?.javaScriptCanOpenWindowsAutomatically = true
        settings?.databaseEnabled = true
        settings?.domStorageEnabled = true
        //将图片调整到适合webView的大小
        settings?.useWideViewPort = true
        //缩放到屏幕的大小
        settings?.loadWithOverviewMode = true
        // Only the last write of a setting takes effect. blockNetworkImage ends up false, so
        // images load, and layoutAlgorithm ends up SINGLE_COLUMN.
        settings?.blockNetworkImage = true
        settings?.allowFileAccess = true
        settings?.setSaveFormData(true)
        settings?.setGeolocationEnabled(true)
        settings?.javaScriptCanOpenWindowsAutomatically = true
        settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // An https page may not load any http subresource; such requests are blocked rather than
        // upgraded.
        settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings?.blockNetworkImage = false
        val jsAccessEntrace = mAgentWeb?.jsInterfaceHolder
        // The page's script reaches this object as window.android.
        jsAccessEntrace?.addJavaObject("android", AndroidInterface(this))
        val pathUrl = parms
        // Raw HTML passed instead of a URL is rendered directly
        if (pathUrl.contains("<") && pathUrl.contains(">")) {
            runOnUiThread { mAgentWeb?.webCreator?.webView?.loadDataWithBaseURL(null, pathUrl, "text/html", "utf-8", null) }
        }
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        ivRefresh.setOnClickListener(this)
        ivClose.setOnClickListener(this)
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {

        // Returning true for every URL means the WebView never navigates on its own. Alipay-style
        // "platformapi/startapp" links are handed to another app, and every other URL is loaded
        // into this same view by loadUrl.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.contains("platformapi/startapp")) {
                try {
                    val uri = Uri.parse(url)
                    // The URL is parsed as an intent: URI. The BROWSABLE category is added and
                    // component and selector are cleared, so only an activity that accepts
                    // browsable intents can receive it, not one named inside the URL.
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    intent.addCategory("android.intent.category.BROWSABLE")
                    intent.component = null
                    intent.selector = null
                    // If no app handles the intent, startActivity throws. The catch below ignores
                    // this, so the page simply stays where it is.
                    startActivity(intent)
                } catch (e: Exception) {
                    //未安装支付宝App
                }
            } else {
                view.loadUrl(url)
            }
            return true
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Any certificate error cancels the load, and the user is never offered a way to
            // proceed.
            handler?.cancel()
        }
    }

    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // Whatever title the page reports is shown, and a null title clears the text.
            tvTitle.text = title
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                // back() is true only when AgentWeb went back one page in its history. When it is
                // false, or mAgentWeb is null, the screen closes.
                if (!(mAgentWeb?.back() ?: false)) {
                    finish()
                }
            }
            R.id.ivClose -> finish()
            R.id.ivRefresh -> mAgentWeb?.webCreator?.webView?.reload()
            else -> {
            }
        }
    }

    /**
     * Called by the ShareDialog opened in toShare, which receives this activity as its listener.
     * Only position 0 is handled. data1 must be an Int, and a failed cast is caught and printed.
     * The share uses shareUrl together with fixed title, text and icon.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        when (position) {
            0 -> try {
                val data = data1 as Int
                PublicTools.tools.shareUrlToWx(this, data, "示例银行信用卡", "示例俱乐部邀请您申请示例银行信用卡，你懂世界，而我懂你", shareUrl ?: "", R.mipmap.gdxyk)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            else -> {
            }
        }
    }

    /**
     * Dispatches on the method name, and unknown names do nothing. Most payloads are JSON objects
     * parsed with fastjson. A parse failure or a missing field usually ends in the catch and a
     * short toast. A plain return inside a branch leaves the whole method, and
     * return@runOnUiThread leaves only the posted block. Branches that touch the WebView post to
     * the UI thread.
     */
    override fun jsPullUpMethod(method: String, parmas: String) {
        when (method) {
            "toService" -> {
                ServiceTools.tools.initService(applicationContext)
                // The token is read from the value saved under "sdktoken" in the "init_base_name"
                // store. When it is empty, a random UUID is used for this chat only and is not
                // saved here.
                var token = PreferenceHelper.readString(applicationContext, "init_base_name", "sdktoken")
                if (TextUtils.isEmpty(token)) {
                    token = UUID.randomUUID().toString()
                }
                UdeskSDKManager.getInstance().entryChat(applicationContext, UdeskConfig.createDefualt(), token)
            }
            "shareTxt" -> {
                // Sends parmas as a plain WeChat text message, using it as both text and
                // description.
                val api = WXAPIFactory.createWXAPI(this, MyParms.APPID, false)
                val textObj = WXTextObject()
                textObj.text = parmas
                val msg = WXMediaMessage()
                msg.mediaObject = textObj
                msg.description = parmas
                val req = SendMessageToWX.Req()
                req.transaction = utils.buildTransaction("text")
                req.message = msg
                //WXSceneSession表示分享到好友会话、WXSceneTimeline分享到朋友圈、WXSceneFavorite：分享到微信收藏
                req.scene = SendMessageToWX.Req.WXSceneSession
                api.sendReq(req)
            }
            "h5Toh5" -> {
                // Loads the given URL in this same view. Links it opens go through webViewClient
                // like any other navigation.
                runOnUiThread { mAgentWeb?.webCreator?.webView?.loadUrl(parmas) }
            }
            "toSubOrder" -> {
                runOnUiThread {
                    try {
                        if (TextUtils.isEmpty(parmas)) {
                            val toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                            toast.show()
                            return@runOnUiThread
                        }
                        // Expects an orderList array and a couponId. The array is passed on as a
                        // JSON string, and the two constant extras 2 and 1 are sent with every
                        // order.
                        val jsonObject = JSON.parseObject(parmas)
                        val intent = Intent(this@MyWebActivity, SubmitOrderActivity::class.java)
                        intent.putExtra(MyParms.PARAMS, jsonObject.getJSONArray("orderList").toString())
                        intent.putExtra(MyParms.PARAMS_OTHER, 2)
                        intent.putExtra(MyParms.PARAMS_FOUR, jsonObject.getString("couponId"))
                        intent.putExtra(MyParms.PARAMS_FIVE, 1)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }

            }
            "h5ToMain" -> finish()
            "toShare" -> {
                shareUrl = parmas.replace("\"", "")
                if (!shareUrl.isNullOrBlank() && !shareUrl.isNullOrEmpty()) {
                    ShareDialog(this, this, true).show()
                } else {
                    val toast = Toast.makeText(this, "服务繁忙", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
            "isInstallApp" -> runOnUiThread(Runnable {
                val map: MutableMap<String, String> = HashMap()
                map["payType"] = parmas
                when (parmas) {
                    "1" -> map["isInstall"] = if (SystemUtils.tools.isWeixinAvilible(this@MyWebActivity)) "1" else "0"
                    "2" -> map["isInstall"] = if (SystemUtils.tools.isAliPayInstalled(this@MyWebActivity)) "1" else "0"
                    "3" -> map["isInstall"] = if (UPPayAssistEx.checkWalletInstalled(this@MyWebActivity)) "1" else "0"
                }
                mAgentWeb?.jsAccessEntrace?.quickCallJs("isInstall", JSON.toJSONString(map))
            })
            "toPay" -> try {
                // getIntValue returns 0 for a missing key. A missing payType is therefore caught
                // by the payType == 0 test, and a missing isJump reads as 0, which onResume treats
                // as "ask the page".
                val jsonObject = JSON.parseObject(parmas)
                val payType = jsonObject.getIntValue("payType")
                val payParams = jsonObject.getString("payParams")
                isJump = jsonObject.getIntValue("isJump")
                // orderNo and isJump are set before the check below. When the user comes back from
                // the payment app, onResume finds orderNo and handles the outcome.
                orderNo = jsonObject.getString("payRecordNo")
                if (payType == 0 || TextUtils.isEmpty(payParams) || TextUtils.isEmpty(orderNo)) {
                    val toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                // Hands off to the payment app for this payType, passing this activity.
                PayTools.tools.payMethod(this, payType, payParams)
            } catch (e: Exception) {
                e.printStackTrace()
                val toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                toast.show()
            }
            "details" -> {
                try {
                    val jsonObject = JSON.parseObject(parmas)
                    // The spuNo string is passed straight to the product details screen.
                    val spuNo = jsonObject.getString("spuNo")
                    val intent = Intent(this@MyWebActivity, PublicProductsDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, spuNo)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    val toast = Toast.makeText(applicationContext, "服务繁忙", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
            "toTargetActivity" -> {
                try {
                    val toType = JSON.parseObject(parmas).getString("toType")
                    // Only "1", which opens team creation, and "2", which opens the ranking list
                    // with value 1, are acted on. Other toType values do nothing.
                    when (toType) {
                        "1" -> startActivity(Intent(this@MyWebActivity, CreateTeamActivity::class.java))
                        "2" -> {
                            val intent1 = Intent(this@MyWebActivity, RankingListActivity::class.java)
                            intent1.putExtra(MyParms.PARAMS_VALUE, 1)
                            startActivity(intent1)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    val toast = Toast.makeText(applicationContext, "请稍后再试!", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
            "h5ShareMin" -> {
                try {
                    val jsonObject = JSON.parseObject(parmas)
                    val sharePoster = jsonObject.getString("sharePoster")
                    val shareCopywriting = jsonObject.getString("shareCopywriting")
                    val appletsPath = jsonObject.getString("shareUrl")
                    // All three fields must be non-empty, or a toast is shown and nothing is
                    // shared.
                    if (TextUtils.isEmpty(sharePoster) || TextUtils.isEmpty(shareCopywriting) || TextUtils.isEmpty(appletsPath)) {
                        val toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                        toast.show()
                        return
                    }
                    val spUtils = SPUtils.spUtils
                    // The stored values must be Strings. Any other stored type throws, and the
                    // catch shows a toast.
                    val userId = spUtils[this@MyWebActivity, "userId", ""] as String
                    val beInviteCode = spUtils[this@MyWebActivity, "invite", ""] as String
                    // The separator depends on whether the path already has a query. For example,
                    // "pages/a?id=5" with invite "X1" and userId "9" gives
                    // "pages/a?id=5&beInviteCode=X1&shareCustomerNo=9&userId=9". userId fills both
                    // shareCustomerNo and userId.
                    val mAppletsPath = String.format("%s%sbeInviteCode=%s&shareCustomerNo=%s&userId=%s", appletsPath, if (appletsPath.contains("?")) "&" else "?", beInviteCode, userId, userId)
                    // The poster is downloaded in doInBackground, off the main thread, and shared
                    // in onPostExecute, on it. If the download yields null, nothing is shared and
                    // no message is shown.
                    object : AsyncTask<Void?, Void?, Bitmap>() {
                        override fun doInBackground(vararg p0: Void?): Bitmap? {
                            return ImageLoadUtils.getBitmap(
                                this@MyWebActivity,
                                sharePoster
                            )
                        }

                        override fun onPostExecute(result: Bitmap?) {
                            super.onPostExecute(result)
                            if (result != null) {
                                PublicTools.tools.shareToWxProudct(applicationContext, mAppletsPath, result, shareCopywriting, true)
                            }
                        }
                    }.execute()
                } catch (e: Exception) {
                    e.printStackTrace()
                    val toast = Toast.makeText(applicationContext, "请稍后再试!", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
            "toSeeLogistics" -> {
                try {
                    val jsonObject = JSON.parseObject(parmas)
                    val expressOrg = jsonObject.getString("expressOrg")
                    val expressNo = jsonObject.getString("expressNo")
                    // Both the carrier and the tracking number are needed by the logistics screen,
                    // so either one missing shows a toast instead.
                    if (TextUtils.isEmpty(expressOrg) || TextUtils.isEmpty(expressNo)) {
                        val toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                        toast.show()
                        return
                    }
                    val intent = Intent(this@MyWebActivity, LogisticsDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, expressOrg)
                    intent.putExtra(MyParms.PARAMS_OTHER, expressNo)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    val toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
            "toMain" -> {
                startActivity(Intent(this@MyWebActivity, MainActivity::class.java))
                // Posts "0" on the "current" channel for any observer of that key, after starting
                // MainActivity and before closing this screen.
                LiveEventBus.get("current", String::class.java).post("0")
                finish()
            }
            "toSharePost" ->
                runOnUiThread(Runnable {
                    var bitmap: Bitmap? = null
                    // An empty payload, or one shorter than 4 characters such as "abc", shares a
                    // snapshot of the current web view. A longer payload is decoded as Base64
                    // image data. A null bitmap shares nothing.
                    bitmap = if (TextUtils.isEmpty(parmas)) {
                        utils.getWebViewBitmap(this@MyWebActivity, mAgentWeb?.webCreator?.webView)
                    } else {
                        if (parmas.length < 4) {
                            utils.getWebViewBitmap(this@MyWebActivity, mAgentWeb?.webCreator?.webView)
                        } else {
                            utils.base64ToBitmap(parmas)
                        }
                    }
                    if (bitmap != null) {
                        val api = WXAPIFactory.createWXAPI(this@MyWebActivity, MyParms.APPID)
                        val imgObj = WXImageObject(bitmap)
                        val wxMediaMessage = WXMediaMessage()
                        wxMediaMessage.mediaObject = imgObj
                        //设置缩略图
                        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                        wxMediaMessage.thumbData = PublicTools.tools.wxBmpToByteArray(thumbBmp, true)
                        // The bitmap is recycled only after both the image object and the
                        // thumbnail have been made from it, so this line must stay below them.
                        bitmap.recycle()
                        val req = SendMessageToWX.Req()
                        req.transaction = PublicTools.tools.buildTransaction("img")
                        req.message = wxMediaMessage
                        //WXSceneSession表示分享到好友会话、WXSceneTimeline分享到朋友圈、WXSceneFavorite：分享到微信收藏
                        req.scene = SendMessageToWX.Req.WXSceneSession
                        api.sendReq(req)
                    }
                }
                )
            "h5ToH5PayJump" -> try {
                // Like toPay, but the payment page opens in MySecondWebActivity. orderNo and
                // isJump are stored so that onResume handles the outcome when the user returns.
                // Both orderNo and url must be present.
                val jsonObject = JSON.parseObject(parmas)
                val url = jsonObject.getString("url")
                isJump = jsonObject.getIntValue("isJump")
                orderNo = jsonObject.getString("payRecordNo")
                if (TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(url)) {
                    val toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                val intent = Intent(this@MyWebActivity, MySecondWebActivity::class.java)
                intent.putExtra(MyParms.PARAMS, url)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                val toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                toast.show()
            }
            "h5ToDetails" -> try {
                val jsonObject = JSON.parseObject(parmas)
                // getInteger returns null for a missing type, and that null is passed on to
                // clickToActivity together with params and shopNo.
                val toType = jsonObject.getInteger("type")
                val spuNo = jsonObject.getString("params")
                val spuNo2 = jsonObject.getString("shopNo")
                ClickToTarget.tools.clickToActivity(this, toType, spuNo, spuNo2)
            } catch (e: Exception) {
                e.printStackTrace()
                val toast = Toast.makeText(applicationContext, "服务繁忙", Toast.LENGTH_SHORT)
                toast.show()
            }
            "h5ToSelfGoods" -> try {
                startActivity(Intent(this@MyWebActivity, MyStoreGoodsActivity::class.java))
            } catch (e: Exception) {
                val toast = Toast.makeText(applicationContext, "服务繁忙", Toast.LENGTH_SHORT)
                toast.show()
            }
            "h5ToActive" -> try {
                val intent = Intent(this, IconToHotActivity::class.java)
                // The raw payload is passed unparsed to IconToHotActivity.
                intent.putExtra(MyParms.PARAMS, parmas)
                startActivity(intent)
            } catch (e: Exception) {
                val toast = Toast.makeText(applicationContext, "服务繁忙", Toast.LENGTH_SHORT)
                toast.show()
            }
            "toRealName" -> try {
                val jsonObject = JSON.parseObject(parmas)
                // Status 2 opens real-name authentication: the stored real_status, which defaults
                // to 1, maps 2 to 1 and anything else to 2. Status 3 opens the ID card screen, and
                // 4 opens signUrl in MySecondWebActivity. Other statuses do nothing. Request code
                // 666 makes onActivityResult notify the page afterwards.
                val customerInfoStatus = jsonObject.getIntValue("customerInfoStatus")
                val sign = jsonObject.getString("signUrl") ?: ""
                when (customerInfoStatus) {
                    2 -> {
                        val intValueauthenticationStatus = (SPUtils.spUtils
                            .get(this, "real_status", 1) as Int)
                        val intent = Intent(this@MyWebActivity, RealNameAuthenActivity::class.java)
                        intent.putExtra(
                            MyParms.PARAMS,
                            if (intValueauthenticationStatus == 2) 1 else 2
                        )
                        startActivityForResult(intent, 666)
                    }
                    3 -> startActivityForResult(Intent(this, IdCardActivity::class.java), 666)
                    4 -> {
                        if (TextUtils.isEmpty(sign)) {
                            val toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                            toast.show()
                            return
                        }
                        val intent = Intent(this@MyWebActivity, MySecondWebActivity::class.java)
                        intent.putExtra(MyParms.PARAMS, sign)
                        startActivityForResult(intent, 666)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                val toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                toast.show()
            }
            "toH5Jump" -> {
                // The payload is used as the URL without any check.
                val intent = Intent(this@MyWebActivity, MySecondWebActivity::class.java)
                intent.putExtra(MyParms.PARAMS, parmas)
                startActivity(intent)
            }
            "shareApplets" -> runOnUiThread {
                val toast: Toast
                // isBlank already covers the empty case. A blank payload shows a toast and leaves
                // only this posted block.
                if (parmas.isBlank() || parmas.isEmpty()) {
                    toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                    toast.show()
                    return@runOnUiThread
                }
                try {
                    val jsonObject = JSON.parseObject(parmas)
                    val appletsPath = jsonObject.getString("appletsPath")
                    val imgPath = jsonObject.getString("imgPath")
                    val title = jsonObject.getString("title")
                    // Without imgPath, the bundled R.mipmap.ic_image_6 is used as the picture and
                    // the share happens at once. Otherwise the image is downloaded first, as in
                    // h5ShareMin.
                    if (TextUtils.isEmpty(imgPath)) {
                        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6)
                        PublicTools.tools.shareToWxProudct(this@MyWebActivity, appletsPath, bitmap, title)
                        return@runOnUiThread
                    }
                    object : AsyncTask<Void?, Void?, Bitmap>() {
                        override fun doInBackground(vararg p0: Void?): Bitmap? {
                            return ImageLoadUtils.getBitmap(this@MyWebActivity, imgPath)
                        }

                        override fun onPostExecute(result: Bitmap?) {
                            super.onPostExecute(result)
                            if (result != null) {
                                PublicTools.tools.shareToWxProudct(applicationContext.applicationContext, appletsPath, result, title)
                            }
                        }
                    }.execute()
                } catch (e: Exception) {
                    e.printStackTrace()
                    toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
            "toSharePost" -> {
                var toast: Toast
                try {
                    val objectJson = JSON.parseObject(parmas)
                    val poster = objectJson.getString("coverImg")
                    val codeUrl = objectJson.getString("coreImg")
                    if (poster.isNullOrEmpty() || poster.isBlank() || codeUrl.isNullOrEmpty() || codeUrl.isBlank()) {
                        toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                        toast.show()
                    } else {
                        val intent = Intent(this, CodeScaleShareActivity::class.java)
                        intent.putExtra(MyParms.PARAMS, poster)
                        intent.putExtra(MyParms.PARAMS_OTHER, codeUrl)
                        intent.putExtra(MyParms.PARAMS_VALUE, 2)
                        startActivity(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    toast = Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }

        }
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is a shared map filled for this request. It is cleared right after
        // postJsonRequest returns, so these keys do not leak into the next request that uses it.
        MyParms.maps["orderNo"] = orderNo
        MyParms.maps["businessType"] = 2
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        // The answer arrives in requestSuccess, requestFailureData or requestFault, since this
        // activity is passed as the listener, and each of those dismisses the loading dialog.
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.PAY_RESULT, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    override fun onPause() {
        // Pauses the web view before the base activity pauses. onResume and onDestroy forward to
        // AgentWeb in the same way.
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
        // Also runs on the first start, when orderNo is null and nothing happens. For example,
        // toPay with payRecordNo "P1" and isJump 1 leads, on return, to PaymentResultsActivity
        // with "P1" and this screen closing. With isJump 0 the page's handleCheckResult is called
        // instead. Both fields are then reset, so later resumes do nothing.
        if (!TextUtils.isEmpty(orderNo)) {
            if (isJump == 1) {
                val intent = Intent(this, PaymentResultsActivity::class.java)
                intent.putExtra(MyParms.PARAMS, orderNo)
                startActivity(intent)
                finish()
            } else {
                mAgentWeb?.jsAccessEntrace?.quickCallJs("handleCheckResult")
            }
            orderNo = null
            isJump = 0
        }
    }

    override fun onDestroy() {
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // AgentWeb gets the key first, for example to go back in its history. Only keys it does
        // not handle reach the default handling.
        return if (mAgentWeb?.handleKeyEvent(keyCode, event) ?: false) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            666 -> {
                // Request code 666 comes from the toRealName branch. The page is told "0" whatever
                // the resultCode was.
                mAgentWeb?.jsAccessEntrace?.quickCallJs("handleRealName", "0")
            }
            else -> {
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                disLoadDialog()
                when (action) {
                    MyParms.PAY_RESULT -> {
                        orderNo = null
                        // resultNo falls back to 0 when body is null or has no such key, and it is
                        // passed to the page as a string.
                        val resultNo = body?.getIntValue("resultNo") ?: 0
                        mAgentWeb?.jsAccessEntrace?.quickCallJs("givePayResult", resultNo.toString())
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A failed PAY_RESULT request reports "0" to the page, the same value as a response without
     * resultNo.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            when (action) {
                MyParms.PAY_RESULT -> {
                    orderNo = null
                    mAgentWeb?.jsAccessEntrace?.quickCallJs("givePayResult", "0")
                }
            }
        }
    }

    /**
     * Handled exactly like requestFailureData: the dialog is dismissed, orderNo is cleared and the
     * page receives "0".
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            when (action) {
                MyParms.PAY_RESULT -> {
                    orderNo = null
                    mAgentWeb?.jsAccessEntrace?.quickCallJs("givePayResult", "0")
                }
            }
        }
    }
}
