/*
 * Logs a user in through WeChat authorization, together with the phone number passed in the
 * starting intent. Tapping wxAuthorBtn sets MyParms.AUTHOR_TYPE to 2, registers the app id with
 * the WeChat API and sends a SendAuth request. initData observes the "wechat" LiveEventBus channel
 * for this activity's lifecycle, and each string posted there is sent as wxJsCode in a customer
 * login request. A successful login stores the token and profile fields in SPUtils, closes
 * LoginActivity, starts MainActivity and finishes this screen. Failures only close the dialog and
 * show a toast.
 */
package com.evnovo.jxih.activity.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.AppManager
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import kotlinx.android.synthetic.main.activity_we_chat_authorization_view.*

/**
 * 微信授权登录
 */
class WeChatAuthorizationActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {

    // Read from the intent in initView and sent with every login request; it is null when the
    // extra is absent.
    var phone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_we_chat_authorization_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        tvTitle.setText("授权登录")
        phone = intent.getStringExtra(MyParms.PARAMS)
    }

    override fun initData() {
        // The observer is bound to this activity's lifecycle, and each code it receives starts a
        // new login request.
        LiveEventBus.get("wechat", String::class.java)
            .observe(this, Observer { code ->
                MyParms.maps["loginType"] = "4"
                // Built in the shared MyParms.maps and cleared right after sending, so nothing
                // carries over to the next request.
                MyParms.maps["wxJsCode"] = code
                MyParms.maps["phoneNumber"] = phone
                MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                HttpRequest.httpRequest.postJsonRequest(this, MyParms.CUSTOMER_LOGIN, MyParms.maps, this)
                MyParms.maps.clear()
                showLoadDialog()
            })
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        wxAuthorBtn.setOnClickListener(this)
        tvCancle.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvCancle -> {
                finish()
            }
            // AUTHOR_TYPE is set to 2 before the authorization request is sent.
            R.id.wxAuthorBtn -> {
                MyParms.AUTHOR_TYPE = 2
                val iwxapi = WXAPIFactory.createWXAPI(this, MyParms.APPID, true)
                iwxapi.registerApp(MyParms.APPID) //注册到微信。

                val req = SendAuth.Req()
                // snsapi_userinfo asks WeChat for the user-info scope; the state string travels
                // with the request.
                req.scope = "snsapi_userinfo"
                req.state = "wechat_dsy"
                iwxapi.sendReq(req)
            }
        }
    }

    // Only CUSTOMER_LOGIN replies are handled here. A reply without a data object ends once the
    // dialog has closed.
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            disLoadDialog()
            if (action == MyParms.CUSTOMER_LOGIN) {
                // A missing "data" object stops the login here.
                body?.getJSONObject("data") ?: return@runOnUiThread
                val customerName = body?.getJSONObject("data")?.getString("customerName") ?: ""
                val customerNickname = body?.getJSONObject("data")?.getString("customerNickname") ?: ""
                // fastjson's getIntValue gives 0 for an absent key.
                val customerType = body?.getJSONObject("data")?.getIntValue("customerType") ?: -1
                val customerMobile = body?.getJSONObject("data")?.getString("customerMobile") ?: ""
                val customerLevel = body?.getJSONObject("data")?.getIntValue("customerLevel") ?: -1
                val level_sum = body?.getJSONObject("data")?.getIntValue("levelSum") ?: -1
                val photoUrl = body?.getJSONObject("data")?.getString("photoUrl") ?: ""
                val wechatId = body?.getJSONObject("data")?.getString("wechatId") ?: ""
                // The token sits at the top level of the body, beside data rather than inside it.
                val token = body?.getString("token") ?: ""
                val userId1 = body?.getJSONObject("data")?.getString("customerNo") ?: ""
                val authBit = body?.getJSONObject("data")?.getIntValue("authBit") ?: 0
                // Every session value is stored before the screens switch below.
                SPUtils.spUtils.put(this, "authorization_berear", token)
                SPUtils.spUtils.put(this, "userId", userId1)
                SPUtils.spUtils.put(this, "customerName", customerName)
                SPUtils.spUtils.put(this, "customerNickname", customerNickname)
                SPUtils.spUtils.put(this, "customerType", customerType)
                SPUtils.spUtils.put(this, "customerMobile", customerMobile)
                SPUtils.spUtils.put(this, "customerLevel", customerLevel)
                SPUtils.spUtils.put(this, "level_sum", level_sum)
                SPUtils.spUtils.put(this, "photoUrl", photoUrl)
                SPUtils.spUtils.put(this, MyParms.IS_LOGIN, true)
                // The store flag comes from bit 2 of customerType. For 3, 3 and 2 = 2, which gives
                // true; for 1, 1 and 2 = 0, which gives false.
                SPUtils.spUtils.put(this, MyParms.IS_STORE, customerType and 2 > 0) //2代表角色当铺
                SPUtils.spUtils.put(this, MyParms.WECHAT_ID, wechatId)
                AppManager.finishActivity(LoginActivity::class.java)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }

    // The dialog closes and the message is toasted, empty when null. The user stays on this screen
    // and can tap the button again.
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            val toast = Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    // Same handling for the other failure path, whose message is never null.
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            val toast = Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

}
