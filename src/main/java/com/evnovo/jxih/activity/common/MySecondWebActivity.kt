/*
 * Hosts a web page in an AgentWeb view and serves as the native side of that page's JavaScript
 * bridge. initData builds the view from the MyParms.PARAMS extra, loading it as a URL, or as
 * inline HTML when it holds angle brackets, and registers AndroidInterface under the name
 * "android". Commands from the page arrive in jsPullUpMethod, which switches on a method name to
 * open other screens, start payments or share to WeChat. Payment state lives in orderNo and
 * isJump: "toPay" and "h5ToH5PayJump" set them, and onResume consumes and resets them. Answers go
 * back to the page through quickCallJs calls such as isInstall, givePayResult, handleRealName and
 * handleCommission.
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
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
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

import java.util.UUID

/**
 * Screen that owns one AgentWeb instance at a time. It also acts as click handler for the toolbar
 * buttons, as bridge listener for page commands, as ShareDialog callback, and as HTTP callback for
 * the PAY_RESULT query made in requestData.
 */
class MySecondWebActivity : BaseActivity(), View.OnClickListener, JsInterfaceListener,
        OnDialogListener, onRequestResultListener {

    /**
     * WebView工具
     */
    var mAgentWeb: AgentWeb? = null

    /**
     * 订单编号
     */
    var orderNo: String? = null
    /**
     * 是否需要调用支付结果
     */
    var isJump: Int = 0

    /**
     * 分享
     */
    var shareUrl: String? = null

    /**
     * Reuses this instance for a new page when an intent is delivered to it, instead of creating
     * another activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new URL is read from the new intent, into a fresh web view in place of the old one.
        setIntent(intent)
        // The container must be emptied first because initData attaches a new web view to the same
        // R.id.view parent at match-parent size. Without this, the old and new views would sit
        // side by side in the layout.
        findViewById<LinearLayout>(R.id.view).removeAllViews()
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_web_view)
        // Order matters: initView registers the bus observer, initData creates mAgentWeb and
        // starts the load, and initListener wires the toolbar. The observer uses safe calls, so an
        // event that arrives before mAgentWeb exists is dropped.
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        // The observer is tied to this activity's lifecycle, so events reach it only while the
        // screen is active. Only the value "h5Share" has an effect: it calls the page's
        // handleCommission with "0". Any other string is ignored.
        LiveEventBus.get("share", String::class.java).observe(this, object :
                Observer<String> {
            override fun onChanged(t: String?) {
                when (t) {
                    "h5Share" -> {
                        mAgentWeb?.jsAccessEntrace?.quickCallJs("handleCommission", "0")
                    }
                }
            }
        })
    }

    override fun initData() {
        // A missing extra becomes an empty string, so go("") below is called rather than failing
        // on null.
        val path = intent.getStringExtra(MyParms.PARAMS) ?: ""
        // Builds the web view inside R.id.view with match-parent size. It enables strict security
        // checks and the interception of unknown URL schemes, plugs in the two client objects
        // declared further down, and then starts loading path as a URL.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(findViewById<LinearLayout>(R.id.view), ViewGroup.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebChromeClient(webChromeClient)
                .setWebViewClient(webViewClient)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(path)
        // These settings are applied to the view that go(path) has just begun loading. JavaScript
        // must stay enabled, or neither the page scripts nor the "android" bridge object would
        // work.
        val webSettings = mAgentWeb?.webCreator?.webView?.settings
        webSettings?.apply {
            defaultTextEncodingName = "UTF-8"
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            databaseEnabled = true
            domStorageEnabled = true
            useWideViewPort = true //设置此属性，可任意比例缩放。大视图模式
            loadWithOverviewMode = true //和setUseWideViewPort(true)一起解决网页自适应问题
            // This is not the final value: blockNetworkImage is set back to false at the end of
            // this block.
            blockNetworkImage = true // 把图片加载放在最后来加载渲染
            allowFileAccess = true // 设置允许访问文件数据
            saveFormData = true
            setGeolocationEnabled(true)
            setJavaScriptCanOpenWindowsAutomatically(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS //支持内容重新布局
            // This second assignment overwrites NARROW_COLUMNS on the line above, so SINGLE_COLUMN
            // is the algorithm in effect.
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN //支持内容重新布局
            // Under this mode, http sub-resources are not loaded into an https page.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // The net result of this line and the earlier true is that network images are not
            // blocked.
            blockNetworkImage = false
        }
        // Exposes AndroidInterface to page scripts as the global object "android". Page commands
        // then come back to this activity through the listener it was given.
        mAgentWeb?.jsInterfaceHolder?.addJavaObject("android", AndroidInterface(this))
        // Any path containing both '<' and '>' is treated as markup. For example, "<p>hi</p>" is
        // rendered directly with a null base URL, replacing the load that go(path) started. A URL
        // that happens to contain both characters takes this branch too.
        if (path.contains("<") && path.contains(">")) {
            this.runOnUiThread {
                mAgentWeb?.webCreator?.webView?.loadDataWithBaseURL(
                        null,
                        path,
                        "text/html",
                        "utf-8",
                        null
                )
            }
        }
    }

    /**
     * All three toolbar buttons share onClick, which tells them apart by view id.
     */
    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.ivRefresh).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.ivClose).setOnClickListener(this)
    }

    /**
     * Called back by the ShareDialog opened in "toShare". Only position 0 is handled: data1 is
     * cast to Int and passed on as the first numeric argument to shareUrlToWx, together with
     * shareUrl, or an empty string when it is null. A failed cast or share is caught and only
     * logged.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        when (position) {
            0 -> {
                try {
                    PublicTools.tools.shareUrlToWx(
                            this,
                            data1 as Int,
                            "中国光大银行信用卡",
                            "惊喜汇俱乐部邀请您申请光大银行信用卡，你懂世界，而我懂你",
                            shareUrl ?: "",
                            R.mipmap.gdxyk
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Dispatches one page command by name, with parmas as its argument. Depending on the command,
     * parmas is a plain string or JSON. Unknown names fall through and do nothing. Branches that
     * touch the web view run their work on the UI thread through runOnUiThread.
     */
    override fun jsPullUpMethod(method: String, parmas: String) {
        when (method) {
            "isInstallApp" -> {
                this.runOnUiThread {
                    // The reply echoes payType and adds isInstall only for "1" (isWeixinAvilible),
                    // "2" (isAliPayInstalled) and "3" (checkWalletInstalled). For example, "2"
                    // with the app present sends {"payType":"2","isInstall":"1"}. Any other value
                    // sends a map without isInstall.
                    val map = hashMapOf<String, String>()
                    map["payType"] = parmas
                    when (parmas) {
                        "1" -> {
                            map["isInstall"] =
                                    if (SystemUtils.tools.isWeixinAvilible(this)) "1" else "0"
                        }
                        "2" -> {
                            map["isInstall"] =
                                    if (SystemUtils.tools.isAliPayInstalled(this)) "1" else "0"
                        }
                        "3" -> {
                            map["isInstall"] =
                                    if (UPPayAssistEx.checkWalletInstalled(this)) "1" else "0"
                        }
                    }
                    mAgentWeb?.jsAccessEntrace?.quickCallJs(
                            "isInstall",
                            JSON.toJSONString(map)
                    )
                }
            }
            "h5Toh5" -> { // 在H5页面进行跳转
                this.runOnUiThread {
                    // Loads the address in the same view, so the history grows and Back returns to
                    // the calling page.
                    mAgentWeb?.webCreator?.webView?.loadUrl(parmas)
                }
            }
            "toService" -> { // 跳转到客服
                // Initialises the service helper, then opens a chat using the stored "sdktoken"
                // under "init_base_name" as the user token.
                val serviceTools = ServiceTools.tools
                serviceTools.initService(applicationContext)
                val userToken = PreferenceHelper.readString(
                        applicationContext,
                        "init_base_name",
                        "sdktoken"
                ).let {
                  // When no token is stored, a fresh random UUID is used. Each such call then
                  // enters the chat under a different identity, because the UUID is not saved
                  // here.
                  return@let if(TextUtils.isEmpty(it)){
                      UUID.randomUUID().toString()
                  }else it
                }
                UdeskSDKManager.getInstance().entryChat(
                        applicationContext,
                        UdeskConfig.createDefualt(),
                        userToken
                )
            }
            "toShare" -> { // 跳转到分享界面
                shareUrl = parmas.replace("\"", "")
                // Taken together, these three checks mean the stripped string is not blank. A
                // blank string shows a toast instead of the dialog.
                if (!shareUrl.isNullOrEmpty() && !shareUrl.isNullOrBlank() && shareUrl!!.isNotEmpty()) {
                    ShareDialog(this, this, true).show()
                } else {
                    Toast.makeText(
                        this,
                        "服务繁忙",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            "h5ToMain" -> { // h5返回首页
                // Only closes this screen. Unlike "toMain", it starts no activity and posts no
                // event.
                finish()
            }
            "toMain" -> { // 回到首页
                // Starts MainActivity and posts "0" on the "current" bus channel before this
                // screen finishes.
                startActivity(Intent(this, MainActivity::class.java))
                LiveEventBus.get("current", String::class.java).post("0")
                finish()
            }
            "toH5Jump" -> { // h5跳H5
                // Opens the argument in a new instance of this same activity. It goes through
                // initData, so both URLs and inline HTML work.
                startActivity(
                    Intent(
                        this,
                        MySecondWebActivity::class.java
                    ).apply {
                        putExtra(
                            MyParms.PARAMS,
                            parmas
                        )
                    })
            }
            "toPay" -> { // 跳转到支付
                try {
                    // Expects JSON with payType, payParams, isJump and payRecordNo. getIntValue
                    // returns 0 for a missing field, so an absent payType fails the check below.
                    val parmasMap = JSON.parseObject(parmas)
                    val payType = parmasMap.getIntValue("payType")
                    val payParmas = parmasMap.getString("payParams")
                    // isJump and orderNo are stored before validation. If payRecordNo is non-empty
                    // but payment is refused here, onResume still acts on them the next time the
                    // screen resumes.
                    isJump = parmasMap.getIntValue("isJump")
                    orderNo = parmasMap.getString("payRecordNo")
                    // Payment starts only when payType is nonzero and both payParams and
                    // payRecordNo are non-empty. Everything else, including malformed JSON caught
                    // below, shows the retry toast.
                    if (payType != 0 && !TextUtils.isEmpty(payParmas) && !TextUtils.isEmpty(orderNo)) {
                        PayTools.tools.payMethod(this, payType, payParmas)
                    } else {
                        Toast.makeText(
                                applicationContext,
                                "请稍后再试！",
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(
                            applicationContext,
                            "请稍后再试！",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            "shareTxt" -> { // 分享文本给微信朋友
                // Sends parmas as plain text to a WeChat chat session. The text doubles as the
                // message description.
                val api = WXAPIFactory.createWXAPI(this, MyParms.APPID, false)
                val textObj = WXTextObject()
                textObj.text = parmas
                val msg = WXMediaMessage()
                msg.mediaObject = textObj
                msg.description = parmas
                val req = SendMessageToWX.Req()
                req.transaction = utils.buildTransaction("text")
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneSession
                api.sendReq(req)
            }
            "toSharePost" -> { // 分享海报给微信朋友
                if (method == "toSharePost") {
                    this.runOnUiThread {
                        // An argument of four or more characters is decoded as a base64 image. A
                        // shorter or empty one makes the poster a capture of the current web view
                        // instead. If decoding fails and null comes back, nothing is sent.
                        val bitmap = if (!TextUtils.isEmpty(parmas) && parmas.length >= 4) {
                            utils.base64ToBitmap(parmas)
                        } else utils.getWebViewBitmap(
                                this,
                                mAgentWeb?.webCreator?.webView
                        )
                        if (bitmap != null) {
                            val api = WXAPIFactory.createWXAPI(this, MyParms.APPID)
                            val wxmage = WXImageObject(bitmap)
                            val msg = WXMediaMessage()
                            msg.mediaObject = wxmage
                            // WeChat receives a 150x150 scaled copy as the thumbnail, next to the
                            // full image object.
                            val newBitmap =
                                    Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                            msg.thumbData =
                                    PublicTools.tools.wxBmpToByteArray(newBitmap, true)
                            // The source bitmap is recycled only after both the image object and
                            // the scaled thumbnail have been built from it.
                            bitmap.recycle()
                            val req = SendMessageToWX.Req()
                            req.transaction = PublicTools.tools.buildTransaction("img")
                            req.message = msg
                            req.scene = SendMessageToWX.Req.WXSceneSession
                            api.sendReq(req)
                        }
                    }
                } else if (method == "toSharePost") {
                    try {
                        val mapBase = JSON.parseObject(parmas)
                        val coverImg = mapBase.getString("coverImg")
                        val coreImg = mapBase.getString("coreImg")
                        if (!coverImg.isNullOrEmpty() && !coverImg.isNullOrBlank() && !coreImg.isNullOrEmpty() && !coreImg.isNullOrBlank()) {
                            startActivity(
                                    Intent(
                                            this,
                                            CodeScaleShareActivity::class.java
                                    ).apply {
                                        putExtra(
                                                MyParms.PARAMS,
                                                coverImg
                                        )
                                        putExtra(
                                                MyParms.PARAMS_OTHER,
                                                coreImg
                                        )
                                        putExtra(
                                                MyParms.PARAMS_VALUE,
                                                2
                                        )
                                    })
                        } else {
                            Toast.makeText(
                                    applicationContext,
                                    "请稍后再试！",
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(
                                applicationContext,
                                "请稍后再试！",
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            "h5ToSelfGoods" -> { // 跳转到自营商品详情
                // Ignores parmas and always opens the same screen. Failure to start it is reported
                // by toast without logging.
                try {
                    startActivity(
                            Intent(
                                    this,
                                    MyStoreGoodsActivity::class.java
                            )
                    )
                } catch (e: java.lang.Exception) {
                    Toast.makeText(
                            applicationContext,
                            "服务繁忙",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            "details" -> { // 公共商品详情
                try {
                    // Only spuNo is read from the JSON. If it is missing, a null extra is passed
                    // on.
                    val spuNo = JSON.parseObject(parmas).getString("spuNo")
                    startActivity(
                            Intent(
                                    this,
                                    PublicProductsDetailsActivity::class.java
                            ).putExtra(
                                    MyParms.PARAMS,
                                    spuNo
                            )
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Toast.makeText(
                            applicationContext,
                            "服务繁忙",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            "toRealName" -> { // 跳转到实名认证
                try {
                    val mapBase = JSON.parseObject(parmas)
                    // customerInfoStatus selects the screen: 2 opens real-name authentication, 3
                    // opens ID-card entry, and 4 opens signUrl in a new web instance. Any other
                    // value, including 0 for a missing field, does nothing. All three branches use
                    // request code 666, which onActivityResult listens for.
                    val custInfoStatus = mapBase.getIntValue("customerInfoStatus")
                    val url = mapBase.getString("signUrl") ?: ""
                    when (custInfoStatus) {
                        2 -> {
                            // The stored "real_status" defaults to 1. A stored 2 passes 1 to the
                            // next screen; any other value, including the default, passes 2.
                            val real_status = SPUtils.spUtils.get(
                                    this,
                                    "real_status",
                                    1
                            ) as Int
                            startActivityForResult(
                                    Intent(
                                            this,
                                            RealNameAuthenActivity::class.java
                                    ).apply {
                                        putExtra(
                                                MyParms.PARAMS,
                                                if (real_status == 2) 1 else 2
                                        )
                                    },
                                    666
                            )
                        }
                        3 -> {
                            startActivityForResult(
                                    Intent(
                                            this,
                                            IdCardActivity::class.java
                                    ), 666
                            )
                        }
                        4 -> {
                            // Status 4 without a signUrl shows the retry toast instead of opening
                            // an empty page.
                            if (TextUtils.isEmpty(url)) {
                                Toast.makeText(
                                        applicationContext,
                                        "请稍后再试！",
                                        Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                startActivityForResult(
                                        Intent(
                                                this,
                                                MySecondWebActivity::class.java
                                        ).apply {
                                            putExtra(
                                                    MyParms.PARAMS,
                                                    url
                                            )
                                        },
                                        666
                                )
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Toast.makeText(
                            applicationContext,
                            "请稍后再试！",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            "toTargetActivity" -> { // 跳转到目标界面
                try {
                    val parmasMap = JSON.parseObject(parmas)
                    // A missing toType returns from jsPullUpMethod at once, with no toast. Values
                    // other than "1" and "2" are ignored.
                    when (parmasMap.getString("toType") ?: return) {
                        "1" -> {
                            startActivity(Intent(this, CreateTeamActivity::class.java))
                        }
                        "2" -> {
                            startActivity(
                                    Intent(this, RankingListActivity::class.java).apply {
                                        putExtra(MyParms.PARAMS_VALUE, 1)
                                    }
                            )
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Toast.makeText(
                            applicationContext,
                            "请稍后再试!",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            "h5ToDetails" -> { // 跳转到商品详情
                try {
                    val parmasObject = JSON.parseObject(parmas)
                    // Passes type, params and shopNo from the JSON to ClickToTarget, which decides
                    // which screen to open.
                    ClickToTarget.tools.clickToActivity(
                            this,
                            parmasObject.getInteger("type"),
                            parmasObject.getString("params"),
                            parmasObject.getString("shopNo")
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Toast.makeText(
                            applicationContext,
                            "服务繁忙",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            "h5ToH5PayJump" -> { // H5跳转H5支付
                try {
                    // Sets the same payment state as "toPay", then opens url in a new instance of
                    // this activity. When the user comes back, this instance's onResume finds
                    // orderNo and either opens the result screen or asks the page to check the
                    // result.
                    val result = JSON.parseObject(parmas)
                    val url = result.getString("url")
                    isJump = result.getIntValue("isJump")
                    orderNo = result.getString("payRecordNo")
                    if (!TextUtils.isEmpty(orderNo) && !TextUtils.isEmpty(url)) {
                        val intent = Intent(
                                this,
                                MySecondWebActivity::class.java
                        )
                        intent.putExtra(
                                MyParms.PARAMS,
                                url
                        )
                        startActivity(intent)
                    } else {
                        Toast.makeText(
                                applicationContext,
                                "请稍后再试！",
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(
                            applicationContext,
                            "请稍后再试！",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            "h5ToActive" -> { // 跳转到活动
                try {
                    // The raw argument string is handed to the activity screen unchanged.
                    startActivity(
                            Intent(
                                    this,
                                    IconToHotActivity::class.java
                            ).apply {
                                putExtra(
                                        MyParms.PARAMS,
                                        parmas
                                )
                            })
                } catch (e: Exception) {
                    Toast.makeText(
                            applicationContext,
                            "服务繁忙",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            "toSeeLogistics" -> { // 查看物流
                try {
                    val mapBase = JSON.parseObject(parmas)
                    val expressOrg = mapBase.getString("expressOrg")
                    val expressNo = mapBase.getString("expressNo")
                    // Both the carrier and the tracking number must be present. Otherwise the
                    // logistics screen is not opened.
                    if (!TextUtils.isEmpty(expressOrg) && !TextUtils.isEmpty(expressNo)) {
                        startActivity(
                                Intent(
                                        this,
                                        LogisticsDetailsActivity::class.java
                                ).apply {
                                    putExtra(
                                            MyParms.PARAMS,
                                            expressOrg
                                    )
                                    putExtra(
                                            MyParms.PARAMS_OTHER,
                                            expressNo
                                    )
                                }
                        )
                    } else {
                        Toast.makeText(
                                applicationContext,
                                "请稍后再试！",
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(
                            applicationContext,
                            "请稍后再试！",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            "h5ShareMin" -> { // H5分享小程序
                try {
                    val parmasMap = JSON.parseObject(parmas)
                    val sharePoster = parmasMap.getString("sharePoster")
                    val shareCopywriting = parmasMap.getString("shareCopywriting")
                    // This local shareUrl shadows the field of the same name, so the field keeps
                    // its earlier value.
                    val shareUrl = parmasMap.getString("shareUrl")
                    if (!TextUtils.isEmpty(sharePoster) && !TextUtils.isEmpty(shareCopywriting) && !TextUtils.isEmpty(
                                    shareUrl
                            )
                    ) {
                        val user_id = SPUtils.spUtils.get(
                                this,
                                "userId",
                                ""
                        ) as String
                        val invite_code = SPUtils.spUtils.get(
                                this,
                                "invite",
                                ""
                        ) as String
                        val path: String =
                                shareUrl + (if (shareUrl.contains("?")) "&" else "?") + "beInviteCode=$invite_code&shareCustomerNo=$user_id&userId=$user_id"
                        // The poster is fetched on a background thread and shared from
                        // onPostExecute on the main thread. If the fetched bitmap is null, nothing
                        // is shared and no message is shown.
                        object :
                                AsyncTask<Void, Void, Bitmap>() {
                            override fun doInBackground(vararg params: Void?): Bitmap {
                                val imageUrl = sharePoster
                                return ImageLoadUtils.getBitmap(
                                        this@MySecondWebActivity,
                                        imageUrl
                                )
                            }

                            override fun onPostExecute(result: Bitmap?) {
                                super.onPostExecute(result)

                                if (result != null) {
                                    PublicTools.tools.shareToWxProudct(
                                            applicationContext,
                                            path,
                                            result,
                                            shareCopywriting,
                                            true
                                    )
                                }
                            }
                        }.execute()
                        // Returning here skips the retry toast below, which is reached only when
                        // one of the three fields is empty.
                        return
                    }
                    Toast.makeText(
                            applicationContext,
                            "请稍后再试！",
                            Toast.LENGTH_SHORT
                    ).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(
                            applicationContext,
                            "请稍后再试!",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            "shareApplets" -> { // 分享小程序
                this@MySecondWebActivity.runOnUiThread {
                    // These three checks together mean the argument is not blank.
                    if (!TextUtils.isEmpty(parmas) && parmas.isNotBlank() && parmas.isNotEmpty()) {
                        try {
                            val parmasMap = JSON.parseObject(parmas)
                            val appletsPath = parmasMap.getString("appletsPath")
                            val imgPath = parmasMap.getString("imgPath")
                            val title = parmasMap.getString("title")
                            if (!TextUtils.isEmpty(imgPath)) {
                                // With imgPath set, the image is downloaded in the background and
                                // shared when it arrives. A null download shares nothing.
                                object :
                                        AsyncTask<Void, Void, Bitmap>() {
                                    override fun doInBackground(vararg params: Void?): Bitmap {
                                        val imageUrl = imgPath
                                        return ImageLoadUtils.getBitmap(
                                                this@MySecondWebActivity,
                                                imageUrl
                                        )
                                    }

                                    override fun onPostExecute(result: Bitmap?) {
                                        super.onPostExecute(result)
                                        if (result != null) {
                                            PublicTools.tools.shareToWxProudct(
                                                    applicationContext,
                                                    appletsPath,
                                                    result,
                                                    title
                                            )
                                        }
                                    }
                                }.execute()
                                // Leaves the UI-thread block so that the default-icon share below
                                // does not also run.
                                return@runOnUiThread
                            }
                            // Without imgPath, a bundled icon serves as the share image, and the
                            // share happens synchronously on the UI thread.
                            val defaultIcon = BitmapFactory.decodeResource(
                                    resources,
                                    R.mipmap.ic_image_6
                            )
                            PublicTools.tools.shareToWxProudct(
                                    this@MySecondWebActivity,
                                    appletsPath,
                                    defaultIcon,
                                    title
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(
                                    applicationContext,
                                    "请稍后再试！",
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                                applicationContext,
                                "请稍后再试！",
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Declared as a property so that it already exists when initData passes it to the builder. It
     * copies each page title into the tvTitle header.
     */
    private val webChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            findViewById<TextView>(R.id.tvTitle).text = title
        }
    }

    private val webViewClient =
            object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                        view: WebView,
                        url: String
                ): Boolean {
                    // Links containing "platformapi/startapp" are turned into an Intent and handed
                    // to the system. Adding BROWSABLE and clearing component and selector limits
                    // the launch to activities that accept browser-style links, so the URL cannot
                    // name an explicit component. Any failure, such as no handler app, is silently
                    // ignored.
                    if (url.contains("platformapi/startapp")) {
                        try {
                            Uri.parse(url)
                            val intent = Intent.parseUri(
                                    url,
                                    Intent.URI_INTENT_SCHEME
                            )
                            intent.addCategory("android.intent.category.BROWSABLE")
                            intent.component = null
                            intent.selector = null
                            startActivity(intent)
                        } catch (e: Exception) {
                        }
                    } else {
                        // Every other URL loads in this same view. Returning true tells the web
                        // view the navigation was handled here.
                        view.loadUrl(url)
                    }
                    return true
                }

                override fun onReceivedSslError(
                        view: WebView?,
                        handler: SslErrorHandler?,
                        error: SslError?
                ) {
                    // Every SSL error cancels the load; there is no option to proceed.
                    handler?.cancel()
                }
            }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                // Back first walks the web history through AgentWeb. The screen closes only when
                // there is no history left, or no AgentWeb.
                if (mAgentWeb == null || !mAgentWeb!!.back()) {
                    finish()
                }
            }
            R.id.ivRefresh -> {
                mAgentWeb?.webCreator?.webView?.reload()
            }
            R.id.ivClose -> {
                finish()
            }
        }
    }

    /**
     * Posts a PAY_RESULT query for orderNo with businessType 2 and the session map from
     * PublicTools. The answer comes back through requestSuccess, requestFailureData or
     * requestFault.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["orderNo"] = orderNo
        MyParms.maps["businessType"] = 2
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(
                this,
                MyParms.PAY_RESULT,
                MyParms.maps,
                this
        )
        // MyParms.maps is shared, so it is cleared right after the post to keep these keys out of
        // the next request that fills it.
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    /**
     * The web view is paused before the activity's own pause.
     */
    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
        //支付成功后,调支付结果
        if (!TextUtils.isEmpty(orderNo)) {
            // An isJump of 1 replaces this screen with PaymentResultsActivity for orderNo. Any
            // other value asks the page to run handleCheckResult instead.
            if (isJump == 1) {
                val intent = Intent(
                        this@MySecondWebActivity,
                        PaymentResultsActivity::class.java
                )
                intent.putExtra(
                        MyParms.PARAMS,
                        orderNo
                )
                startActivity(intent)
                finish()
            } else {
                mAgentWeb?.jsAccessEntrace?.quickCallJs("handleCheckResult")
            }
            // Both fields are reset so the payment follow-up runs once per order. On a first
            // launch orderNo is null and this block is skipped.
            orderNo = null
            isJump = 0
        }
    }

    override fun onDestroy() {
        // Releases the web view through AgentWeb before the activity is torn down.
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
        if (shareUrl != null) {

        }
    }

    override fun onKeyDown(
            keyCode: Int,
            event: KeyEvent?
    ): Boolean {
        // Key events go to AgentWeb first, for example Back popping web history. Only unhandled
        // keys reach the default handling.
        return if (mAgentWeb != null && mAgentWeb!!.handleKeyEvent(
                        keyCode,
                        event
                )
        ) true else super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(
                requestCode,
                resultCode,
                data
        )
        // Code 666 is used by every "toRealName" branch. The page is told to run handleRealName
        // with "0" whatever result code the child screen returned.
        if (requestCode == 666) {
            mAgentWeb?.jsAccessEntrace?.quickCallJs("handleRealName", "0")
        }
    }

    /**
     * Switches to the UI thread because the dialog and web view calls need it. For PAY_RESULT it
     * clears orderNo and passes resultNo to givePayResult as text. For example, a body of
     * {"resultNo":1} gives "1", while a null body or a missing field gives "0".
     */
    override fun requestSuccess(
            action: String,
            body: JSONObject?
    ) {
        this@MySecondWebActivity.runOnUiThread {
            try {
                disLoadDialog()
                when (action) {
                    MyParms.PAY_RESULT -> {
                        orderNo = null
                        mAgentWeb?.jsAccessEntrace?.quickCallJs(
                                "givePayResult",
                                (body?.getIntValue("resultNo") ?: 0).toString()
                        )
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A failed PAY_RESULT query also clears orderNo and reports "0" to the page, the same value as
     * a missing resultNo.
     */
    override fun requestFailureData(
            action: String,
            error: String?
    ) {
        this@MySecondWebActivity.runOnUiThread {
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
     * A transport-level fault is handled exactly like a failure: the dialog is closed, orderNo is
     * cleared and the page receives "0".
     */
    override fun requestFault(
            action: String,
            mistake: String
    ) {
        this@MySecondWebActivity.runOnUiThread {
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
