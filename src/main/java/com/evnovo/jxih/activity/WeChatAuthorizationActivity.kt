/*
 * Starts WeChat authorization from a button, then waits for the authorization code on the "wechat"
 * LiveEventBus channel and sends it, together with the phone number from the launching intent, to
 * the customer login endpoint. The activity is its own onRequestResultListener, so HttpRequest
 * reports back through requestSuccess, requestFailureData or requestFault. Each of these switches
 * to the UI thread and closes the loading dialog that the observer opened. On success the profile
 * fields are saved through SPUtils, the login screen is closed and MainActivity replaces this one.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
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

/**
 * 微信一键登录
 */
class WeChatAuthorizationActivity : BaseActivity(), View.OnClickListener ,onRequestResultListener{
    /**
     * Read from the intent's MyParms.PARAMS extra in initView; if the extra is absent it stays
     * null and is posted as a null phoneNumber.
     */
    var phone:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_we_chat_authorization_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        var tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text="授权登录"
        phone = intent.getStringExtra(MyParms.PARAMS)
    }
    override fun initData() {
        // The observer is tied to this activity's lifecycle, so codes arrive only while it is
        // active, and it is removed on destroy. Each code is put into the shared MyParms.maps with
        // loginType "4" and posted. The map is then emptied so later requests do not inherit these
        // keys, and the loading dialog is shown.
        LiveEventBus.get("wechat", String::class.java).observe(this,Observer<String>{code->
                Log.e("code",code.toString())
                MyParms.maps["loginType"] = "4"
                MyParms.maps["wxJsCode"] = code
                MyParms.maps["phoneNumber"] = phone
                MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                HttpRequest.httpRequest.postJsonRequest(this, MyParms.CUSTOMER_LOGIN, MyParms.maps, this)
                MyParms.maps.clear()
                showLoadDialog()
        })


    }
    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.wxAuthorBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCancle).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack->{
                finish()
            }
            R.id.tvCancle->{
                finish()
            }
            R.id.wxAuthorBtn->{
                // Sets the shared MyParms.AUTHOR_TYPE to 2 before the request leaves the app,
                // marking that this screen started the authorization.
                MyParms.AUTHOR_TYPE = 2
                // A new API object is created and registered with MyParms.APPID on every tap. The
                // scope snsapi_userinfo asks for user-info authorization, and state is a fixed
                // string that WeChat returns with its response.
                val wxapi = WXAPIFactory.createWXAPI(this, MyParms.APPID, true)
                wxapi.registerApp(MyParms.APPID)
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_dsy"
                wxapi.sendReq(req)
            }
        }

    }

    /**
     * Called from the network layer, so all UI and preference work is posted with runOnUiThread.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            disLoadDialog()
            when(action){
                MyParms.CUSTOMER_LOGIN->{
                    // A missing "data" object stops the login here; a missing field falls back to
                    // "" or -1, so no null is ever written to SPUtils.
                    body?.getJSONObject("data") ?: return@runOnUiThread
                    var customerName = body?.getJSONObject("data")?.getString("customerName")?:""
                    var customerNickname = body?.getJSONObject("data")?.getString("customerNickname")?:""
                    var customerType = body?.getJSONObject("data")?.getIntValue("customerType")?:-1
                    var customerMobile = body?.getJSONObject("data")?.getString("customerMobile")?:""
                    var customerLevel = body?.getJSONObject("data")?.getIntValue("customerLevel")?:-1
                    var levelSum = body?.getJSONObject("data")?.getIntValue("levelSum")?:-1
                    var photoUrl = body?.getJSONObject("data")?.getString("photoUrl")?:""
                    var invite = body?.getJSONObject("data")?.getString("invite")?:""
                    var wechatId = body?.getJSONObject("data")?.getString("wechatId")?:""
                    SPUtils.spUtils.put(this, "customerName", customerName)
                    SPUtils.spUtils.put(this, "customerNickname", customerNickname)
                    SPUtils.spUtils.put(this, "customerType", customerType)
                    SPUtils.spUtils.put(this, "customerMobile", customerMobile)
                    SPUtils.spUtils.put(this, "customerLevel", customerLevel)
                    SPUtils.spUtils.put(this, "level_sum", levelSum)
                    SPUtils.spUtils.put(this, "photoUrl", photoUrl)
                    SPUtils.spUtils.put(this, "invite", invite)
                    SPUtils.spUtils.put(this, MyParms.IS_LOGIN, true)
                    // Tests the bit with value 2 of customerType for store accounts: 3 gives 3 and
                    // 2 = 2, so IS_STORE is true, while 1 gives 0, so it is false.
                    if (customerType.and(2)>0) {
                        SPUtils.spUtils.put(this, MyParms.IS_STORE, true)
                    }else{
                        SPUtils.spUtils.put(this, MyParms.IS_STORE, false)
                    }
                    SPUtils.spUtils.put(this, MyParms.WECHAT_ID, wechatId)
                    // The login screen is finished through AppManager before MainActivity starts,
                    // so pressing back from the main screen does not return to login, and finish()
                    // also drops this screen.
                    AppManager.finishActivity(LoginActivity::class.java)
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()

                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            // A null error message becomes an empty toast instead of failing.
            val loginFail = error ?: ""
            Toast.makeText(this, loginFail, Toast.LENGTH_SHORT).show()

        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            val error = mistake
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
        }
    }
}
