/*
 * Binds a phone number to an account identified by unionId and openId, which it reads from the
 * launching intent. The user types a phone number, asks for a verification code, types the code,
 * and then submits the bind request. Both requests go through HttpRequest with this activity as
 * the listener, and each callback first closes the loading dialog. After the code request
 * succeeds, a 60-second countdown replaces the code button's label, and the button refuses new
 * requests until the label comes back. A successful bind stores the returned session and profile
 * in SPUtils, opens MainActivity, and closes both LoginActivity and this screen.
 */
package com.evnovo.jxih.activity.common

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.AppManager
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

/**
 * Acts as its own click listener and its own request listener, so onClick and the request
 * callbacks all dispatch on view ids or action constants.
 */
class BindPhoneActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {

    /**
     * Both ids are filled only in initData and are null when the intent lacks the extra; they are
     * sent as they are in the bind request.
     */
    var unionId: String? = null
    var openId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = "绑定手机号"
    }

    override fun initData() {

        unionId = intent.getStringExtra(MyParms.PARAMS)
        openId = intent.getStringExtra(MyParms.PARAMS_OTHER)
    }

    /**
     * Views are looked up locally here and again in onClick, because the activity keeps no view
     * fields.
     */
    override fun initListener() {
        val ivBack: FrameLayout = findViewById(R.id.ivBack)
        ivBack.setOnClickListener(this)
        val codeBtn: Button = findViewById(R.id.codeBtn)
        codeBtn.setOnClickListener(this)
        val sureBtn: Button = findViewById(R.id.sureBtn)
        sureBtn.setOnClickListener(this)
        val etPhone: EditText = findViewById(R.id.etPhone)
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only restyles the code button (grey when the phone field is empty, red otherwise);
            // it does not enable or disable it, and onClick does the real checks.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) codeBtn.background = resources.getDrawable(R.mipmap.hui_code) else codeBtn.background = resources.getDrawable(R.mipmap.red_code)
            }
        })
        val etCode: EditText = findViewById(R.id.etCode)
        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Same styling rule for the bind button, driven by whether the code field is empty.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) sureBtn.background = resources.getDrawable(R.mipmap.hui_bind_btn) else sureBtn.background = resources.getDrawable(R.mipmap.red_bind_btn)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            // A phone number shorter than 11 characters is rejected, but a longer one passes; for
            // example, 12 digits still reaches the request.
            R.id.codeBtn -> {
                val etPhone: EditText = findViewById(R.id.etPhone)
                val phone = etPhone.editableText.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(applicationContext, "请输入电话号码", Toast.LENGTH_SHORT).show()
                } else if (phone.length < 11) {
                    Toast.makeText(applicationContext, "电话号码有误", Toast.LENGTH_SHORT).show()
                } else {
                    val codeBtn: Button = findViewById(R.id.codeBtn)
                    val str = codeBtn.text.toString()
                    // the button only shows this text when no countdown is running
                    if ("获取验证码".equals(str.trim())) {
                        // MyParms.maps is a shared map, so it is filled, handed to the request and
                        // cleared straight afterwards, leaving no keys behind for the next
                        // request.
                        MyParms.maps.put("mobile", phone)
                        MyParms.maps.put("sendType", 1)
                        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
                        HttpRequest.httpRequest.postJsonRequest(this, MyParms.VERIFICATION_CODE, MyParms.maps, this)
                        MyParms.maps.clear()
                        showLoadDialog()
                    } else {
                        Toast.makeText(applicationContext, "请稍后再获取", Toast.LENGTH_SHORT).show()
                    }

                }
            }
            // Checks run in order (phone empty, phone too short, code empty, code shorter than 4),
            // and each failure shows a toast and returns before anything is sent.
            R.id.sureBtn -> {
                val etPhone: EditText = findViewById(R.id.etPhone)
                val phone = etPhone.editableText.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(applicationContext, "请输入电话号码", Toast.LENGTH_SHORT).show()
                    return
                } else if (phone.length < 11) {
                    Toast.makeText(applicationContext, "电话号码有误", Toast.LENGTH_SHORT).show()
                    return
                }
                val etCode: EditText = findViewById(R.id.etCode)
                val code = etCode.editableText.toString().trim()
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(applicationContext, "请输入验证码", Toast.LENGTH_SHORT).show()
                    return
                } else if (code.length < 4) {
                    Toast.makeText(applicationContext, "验证码有误", Toast.LENGTH_SHORT).show()
                    return
                }
                // authType 2 and authOrg 1 are fixed values sent with every bind request, together
                // with the ids taken from the intent.
                MyParms.maps.put("phoneNumber", phone)
                MyParms.maps.put("verificationCode", code)
                MyParms.maps.put("openId", openId)
                MyParms.maps.put("unionId", unionId)
                MyParms.maps.put("authType", 2)
                MyParms.maps.put("authOrg", 1)
                MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
                HttpRequest.httpRequest.postJsonRequest(this, MyParms.AUTH_BIND, MyParms.maps, this)
                MyParms.maps.clear()
                showLoadDialog()
            }
        }
    }

    /**
     * Runs 60000 ms with a tick every 1000 ms. It is started only after the code request succeeds.
     * Because onFinish restores the idle label, the check in onClick lets the user ask for a code
     * again.
     */
    private var countDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            val codeBtn: Button = findViewById(R.id.codeBtn)
            codeBtn.text = "获取验证码"
        }

        // Integer division truncates the remaining time, so 58999 ms shows as "58s". The
        // isFinishing guard stops writes to the button once the activity is closing.
        override fun onTick(millisUntilFinished: Long) {
            if (!isFinishing) {
                val codeBtn: Button = findViewById(R.id.codeBtn)
                codeBtn.text = String.format("%s%s", millisUntilFinished / 1000, "s")
            }
        }
    }

    /**
     * Cancelling here stops the ticks and onFinish from touching views after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    /**
     * Callbacks are wrapped in runOnUiThread so that the dialog and the views are touched on the
     * main thread, whichever thread calls back.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            disLoadDialog()
            when (action) {
                MyParms.VERIFICATION_CODE -> {
                    countDownTimer.start()
                }
                MyParms.AUTH_BIND -> {
                    // Each field falls back to "" or -1 only when body or its data object is null;
                    // a key missing inside data is left to fastjson's getter defaults.
                    val token: String = body?.getString("token") ?: ""
                    val customerNo: String = body?.getJSONObject("data")?.getString("customerNo") ?: ""
                    val customerName: String = body?.getJSONObject("data")?.getString("customerName") ?: ""
                    val customerNickname: String = body?.getJSONObject("data")?.getString("customerNickname") ?: ""
                    val customerType: Int = body?.getJSONObject("data")?.getIntValue("customerType") ?: -1
                    val customerLevel: Int = body?.getJSONObject("data")?.getIntValue("customerLevel") ?: -1
                    val level_sum: Int = body?.getJSONObject("data")?.getIntValue("levelSum") ?: -1
                    val photoUrl: String = body?.getJSONObject("data")?.getString("photoUrl") ?: ""
                    val customerMobile: String = body?.getJSONObject("data")?.getString("customerMobile") ?: ""
                    val weChatId: String = body?.getJSONObject("data")?.getString("wechatId") ?: ""
                    SPUtils.spUtils.put(this, "authorization_berear", token)
                    SPUtils.spUtils.put(this, "userId", customerNo)
                    SPUtils.spUtils.put(this, "customerName", customerName)
                    SPUtils.spUtils.put(this, "customerNickname", customerNickname)
                    SPUtils.spUtils.put(this, "customerType", customerType)
                    SPUtils.spUtils.put(this, "customerMobile", customerMobile)
                    SPUtils.spUtils.put(this, "customerLevel", customerLevel)
                    SPUtils.spUtils.put(this, "level_sum", level_sum)
                    SPUtils.spUtils.put(this, "photoUrl", photoUrl)
                    SPUtils.spUtils.put(this, MyParms.IS_LOGIN, true)
                    // The store flag is bit 2 of customerType. A value of 3 gives 3 and 2 = 2, so
                    // the flag is true; 1 gives 0, so it is false. The fallback -1 also gives 2,
                    // so the flag is true.
                    SPUtils.spUtils.put(this, MyParms.IS_STORE, (customerType and 2) > 0)
                    SPUtils.spUtils.put(this, MyParms.WECHAT_ID, weChatId)
                    // Starting MainActivity before finishing LoginActivity and this activity means
                    // the app always has a screen in front during the switch.
                    startActivity(Intent(this, MainActivity::class.java))
                    AppManager.finishActivity(LoginActivity::class.java)
                    finish()
                }
            }
        }
    }

    /**
     * A null error shows an empty toast. Like requestFault, this callback only closes the dialog,
     * so the user can retry, and the countdown does not start after a failed code request.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }
}
