package com.evnovo.jxih.tools

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.iml.MyParms
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.net.URLEncoder

/**
 * Starts a payment with the parameters the server returned for PAY_APPLY. The result is not
 * reported from here: the calling screen asks the server (PAY_RESULT) when it resumes after the
 * payment app returns.
 *
 * Pay types: 1 and 2 WeChat, 3 Alipay, 4 and 5 UnionPay cloud quick pay.
 */
class PayTools private constructor() {

    fun payMethod(activity: Activity, payType: Int, params: String?) {
        when (payType) {
            1, 2 -> payWX(activity, params)
            3 -> payAliPay(activity, params)
            4, 5 -> payCloudQuickPay(activity, params)
            else -> toast(activity, "暂不支持该支付方式")
        }
    }

    /**
     * WeChat. params is either a JSON object with the app-pay fields (appid, partnerid, prepayid,
     * noncestr, timestamp, package, sign), which goes to WeChat as a PayReq, or a mini-program
     * payment page (JSON miniuser/minipath, or the bare page path), which WeChat opens in the
     * payment mini program.
     */
    fun payWX(activity: Activity, params: String?) {
        if (TextUtils.isEmpty(params)) {
            toast(activity, "支付失败，请稍后重试")
            return
        }
        val api = WXAPIFactory.createWXAPI(activity, MyParms.APPID, false)
        api.registerApp(MyParms.APPID)
        if (!api.isWXAppInstalled) {
            toast(activity, "请先安装微信")
            return
        }
        val json = parseJson(params)
        if (json != null && !TextUtils.isEmpty(json.getString("prepayid"))) {
            val req = PayReq()
            req.appId = json.getString("appid") ?: MyParms.APPID
            req.partnerId = json.getString("partnerid")
            req.prepayId = json.getString("prepayid")
            req.nonceStr = json.getString("noncestr")
            req.timeStamp = json.getString("timestamp")
            req.packageValue = json.getString("package") ?: "Sign=WXPay"
            req.sign = json.getString("sign")
            api.sendReq(req)
        } else {
            val req = WXLaunchMiniProgram.Req()
            req.userName = json?.getString("miniuser") ?: MyParms.WX_PAY_ORIGINAL_ID
            req.path = json?.getString("minipath") ?: params
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            api.sendReq(req)
        }
    }

    /**
     * Alipay. There is no Alipay SDK in the app: the server's precreate QR code
     * ({"qrCode": "https://qr.alipay.com/..."}, or the bare URL) is opened in the Alipay app
     * through its URL scheme. Any other payload cannot be paid here.
     */
    fun payAliPay(activity: Activity, params: String?) {
        val qrCode = parseJson(params)?.getString("qrCode")
            ?: params?.trim()?.takeIf { it.startsWith("http") }
        if (TextUtils.isEmpty(qrCode)) {
            toast(activity, "支付宝支付暂不可用，请选择其他支付方式")
            return
        }
        val uri = Uri.parse("alipays://platformapi/startapp?saId=10000007&qrcode=" +
                URLEncoder.encode(qrCode, "UTF-8"))
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            toast(activity, "请先安装支付宝")
        }
    }

    /**
     * UnionPay cloud quick pay (params is the transaction number). The UnionPay payment plugin
     * is not part of the app, so the payment stays unpaid and the user is told to choose another
     * method.
     */
    fun payCloudQuickPay(activity: Activity, params: String?) {
        toast(activity, "云闪付支付暂不可用，请选择其他支付方式")
    }

    private fun parseJson(params: String?): JSONObject? {
        val text = params?.trim() ?: return null
        if (!text.startsWith("{")) return null
        return try {
            JSON.parseObject(text)
        } catch (e: Exception) {
            null
        }
    }

    private fun toast(activity: Activity, msg: String) {
        val toast = Toast.makeText(activity.applicationContext, msg, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    companion object {
        val tools: PayTools by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PayTools()
        }
    }
}
