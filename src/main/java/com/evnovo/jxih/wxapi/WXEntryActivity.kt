/*
 * Receives callbacks from the WeChat OpenSDK and forwards their results to the rest of the app.
 * The activity builds the API with MyParms.APPID and hands each incoming intent to handleIntent,
 * which dispatches to onReq or onResp. onResp posts a login code on the "data" or "wechat"
 * LiveEventBus channel, chosen by MyParms.AUTHOR_TYPE. It also reports share results with a toast
 * and a "share" event. Every handled request or response ends by finishing the activity.
 */
package com.evnovo.jxih.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Toast

import com.evnovo.jxih.bean.LiveBean
import com.evnovo.jxih.iml.MyParms
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.lang.ref.WeakReference

import org.json.JSONException
import org.json.JSONObject

/**
 * 如果是微信分享需要再工程下创建wxapi文件夹
 * 然后类名必须是WXEntryActivity,不然微信接收不到回掉信息
 */
class WXEntryActivity:Activity(), IWXAPIEventHandler {
    /**
     * Stays null until onCreate runs; both intent entry points check it before use.
     */
    private var api: IWXAPI? = null
    private var handler:MyHandler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, MyParms.APPID, false)
        handler = MyHandler(this)
        try {
            val intent = intent
            if (api != null) api!!.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return the newest one rather
        // than the launch intent.
        setIntent(intent)
        if (api != null) api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        // Requests are not handled; the activity just closes.
        finish()
    }

    override fun onResp(resp: BaseResp) {
        when (resp.type) {
            // resp.type is matched against the command constants in the companion. Unmatched types
            // fall through to finish.
            COMMAND_SENDAUTH -> {
                // A refused or cancelled login posts nothing.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    try {
                        // A failed cast is caught and only printed, so no code is posted.
                        val response = resp as SendAuth.Resp
                        val code = response.code
                        // With AUTHOR_TYPE 1 the code goes out wrapped as LiveBean(1, code) on
                        // "data"; any other value sends the bare code string on "wechat".
                        if (MyParms.AUTHOR_TYPE == 1) {
                            LiveEventBus
                                    .get("data", LiveBean::class.java)
                                    .post(LiveBean(1, code))
                        } else {
                            LiveEventBus.get("wechat", String::class.java).post(code)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            COMMAND_SENDMESSAGE_TO_WX -> {
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        // Only a successful share emits the "share" event; cancel and failure only
                        // show a toast.
                        LiveEventBus.get("share", String::class.java).post("h5Share")
                        val toast = Toast.makeText(applicationContext, "分享成功",
                                Toast.LENGTH_SHORT) //显示自定义信息
                        toast.show()
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        val toast = Toast.makeText(applicationContext, "分享取消",
                                Toast.LENGTH_SHORT) //显示自定义信息
                        toast.show()
                    }
                    else -> {
                        val toast = Toast.makeText(applicationContext, "分享失败",
                                Toast.LENGTH_SHORT) //显示自定义信息
                        toast.show()
                    }
                }
            }
            COMMAND_SHOWMESSAGE_FROM_WX -> {
                // If resp is not a ShowMessageFromWX.Req, the activity finishes and returns at
                // once, skipping the shared finish below.
                val showReq = resp as? ShowMessageFromWX.Req ?: run { finish(); return }
                val wxMsg = showReq.message
                val obj = wxMsg.mediaObject as WXAppExtendObject
                val appDesc = StringBuffer()
                appDesc.append("description: ")
                appDesc.append(wxMsg.description + "\n")
                appDesc.append("extInfo: ")
                appDesc.append(obj.extInfo + "\n")
                appDesc.append("filePath: ")
                appDesc.append(obj.filePath)
                Log.e("wx", appDesc.toString())
            }
        }
        // Reached after every branch except the early return above, so the activity closes after
        // each response.
        finish()
    }

    /**
     * Reads a "result" JSON string from the message bundle and takes its "code" field. It then
     * posts the code on the same channels as a login response. Holding the activity only through a
     * WeakReference keeps it collectable.
     */
    private class MyHandler internal constructor(wxEntryActivity: WXEntryActivity) : Handler() {
        private val wxEntryActivityWeakReference: WeakReference<WXEntryActivity> = WeakReference(wxEntryActivity)
        override fun handleMessage(msg: Message) {
            val bundle = msg.data
            try {
                val returnStr = bundle.getString("result")
                val jsonObject = JSONObject(returnStr)
                val code = jsonObject.getString("code")
                if (MyParms.AUTHOR_TYPE == 1) {
                    LiveEventBus
                            .get("data", LiveBean::class.java)
                            .post(LiveBean(1, code))
                } else {
                    LiveEventBus.get("wechat", String::class.java).post(code)
                }
            } catch (e: JSONException) {
                Log.e("wxentry", e.message!!)
            }
        }

    }

    /**
     * These values are compared with BaseResp.type in onResp for login, send-message and
     * show-message responses.
     */
    companion object {
        private const val COMMAND_SENDAUTH = 1
        private const val COMMAND_SENDMESSAGE_TO_WX = 2
        private const val COMMAND_SHOWMESSAGE_FROM_WX = 4
    }
}
