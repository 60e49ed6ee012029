/*
 * Drives a sign-in screen that supports verification-code login, password login and WeChat
 * authorization. Each click handler checks the input, fills the shared MyParms.maps, posts it
 * through HttpRequest with this activity as the result listener, then clears the map and shows a
 * loading dialog. The outcome comes back through requestSuccess, requestFailureData or
 * requestFault, each of which runs on the UI thread. The isCode flag picks the mode:
 * switchLoginMethod flips it, and both validation and the request keys depend on it. A successful
 * CUSTOMER_LOGIN stores the token and profile fields and then opens the main screen, the
 * phone-binding screen or the WeChat authorization screen.
 */
package com.evnovo.jxih.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.LiveBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tbruyelle.rxpermissions.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import kotlinx.android.synthetic.main.activity_login_view.*

/**
 * 登录
 */
class LoginActivity : BaseActivity(), View.OnClickListener,onRequestResultListener {
    // True means verification-code mode and false means password mode. It starts as true, so the
    // layout's initial state is expected to match code mode, because switchLoginMethod only runs
    // on a tap. The flag decides which validation rules onClick applies, which loginType and key
    // are sent, and whether the phone watcher recolours tvGetCode.
    var isCode: Boolean = true

        // The layout must be set before the init methods run, because initView and initListener
        // use the synthetic view references from activity_login_view.
        override fun onCreate(savedInstanceState : Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_login_view)
            initView()
            initPermission()
            initListener()
            initData()
        }

        override fun initData() {
            // Subscribes with this activity as lifecycle owner, so the observer is bound to the
            // screen's lifecycle. Only events whose type is 1 trigger a login; any other type is
            // ignored.
            LiveEventBus.get("data", LiveBean::class.java)
                .observe(this, Observer { liveBean ->
                    if (liveBean?.type == 1) {
                        // String concatenation turns data into a String whatever its declared
                        // type. That string is sent as wxJsCode.
                        val code = "" + liveBean?.data
                        // Login type "4" marks this code-based login. onClick uses "1" for code
                        // login and "2" for password login against the same CUSTOMER_LOGIN action.
                        MyParms.maps.put("loginType", "4")
                        MyParms.maps.put("wxJsCode", code)
                        MyParms.maps.put("sessionContext", PublicTools.getTools().getMap(applicationContext))
                        HttpRequest.getHttpRequest().postJsonRequest(
                            this@LoginActivity,
                            MyParms.CUSTOMER_LOGIN,
                            MyParms.maps,
                            this@LoginActivity
                        )
                        // MyParms.maps is shared by every request on this screen, so it is emptied
                        // right after posting and the next request starts without leftover keys.
                        MyParms.maps.clear()
                        showLoadDialog()
                    }
                })
        }

    // Requests a batch of runtime permissions at startup. The subscribe callback ignores the grant
    // result, so nothing on this screen waits for or branches on it.
    private fun initPermission() {
        val rxPermissions = RxPermissions.getInstance(this)
        rxPermissions.request(
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.VIBRATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.REQUEST_INSTALL_PACKAGES
        ).subscribe({ granted ->
        })
    }

    // Routes all six clickable views to onClick and attaches the phone watcher and the
    // show-password toggle.
    override fun initListener() {
        tvGetCode.setOnClickListener(this)
        loginBtn.setOnClickListener(this)
        wxBtn.setOnClickListener(this)
        tvSwitchLogin.setOnClickListener(this)
        tvUseXy.setOnClickListener(this)
        tvPolicy.setOnClickListener(this)
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0 : Editable?) {
                // The background only follows the phone text in code mode; in password mode
                // tvGetCode is hidden. An empty field gets the grey drawable and any text gets the
                // red one.
                if (isCode){
                    if (TextUtils.isEmpty(p0.toString())){
                        tvGetCode.background = resources.getDrawable(R.drawable.hui_da_btn_bg)
                    }else{
                        tvGetCode.background = resources.getDrawable(R.drawable.red_ff_btn_bg)
                    }
                }
            }

            override fun beforeTextChanged(p0 : CharSequence?, p1 : Int, p2 : Int, p3 : Int) {

            }

            override fun onTextChanged(p0 : CharSequence?, p1 : Int, p2 : Int, p3 : Int) {

            }
        })
        seeCheck.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0 : CompoundButton?, p1 : Boolean) {
                // When checked, the password is shown as plain text; when unchecked, it is masked.
                // The cursor is then moved back to the end of the text so typing continues after
                // the existing characters.
                if (p1){
                    etCode.transformationMethod = HideReturnsTransformationMethod.getInstance()
                }else{
                    etCode.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                etCode.setSelection(etCode.text.length)
            }
        })
    }
    override fun onClick(p0 : View?) {
        when (p0?.id) {
            R.id.tvPolicy -> {
                //隐私政策
                val intent = Intent(this, MyWebActivity::class.java)
                intent.putExtra(MyParms.PARAMS, MyParms.PRIVACY_POLICY)
                startActivity(intent)
            }
            R.id.tvUseXy -> {
                //用户协议
                val intent = Intent(this, MyWebActivity::class.java)
                intent.putExtra(MyParms.PARAMS, MyParms.USER_AGREEMENT)
                startActivity(intent)
            }
            // Only a lower length bound is checked. A trimmed phone of 10 characters is rejected,
            // while 11 or more characters pass.
            R.id.tvGetCode -> {
                //发送验证码
                val phone = etPhone.editableText.toString()
                val trim = phone.trim()
                if (TextUtils.isEmpty(trim)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                } else if (trim.length < 11) {
                    Toast.makeText(this, "手机号码有误", Toast.LENGTH_SHORT).show()
                } else {
                    val trim1 = tvGetCode.text.toString()
                    // The button label doubles as the cooldown state. While the timer shows
                    // something like "42s" the comparison fails and the user is told to wait;
                    // onFinish restores the label and re-enables sending.
                    if ("获取验证码" == trim1.trim()) {
                        MyParms.maps.put("mobile", trim)
                        MyParms.maps.put("sendType", 1)
                        MyParms.maps.put("sessionContext",
                            PublicTools.getTools().getMap(applicationContext))
                        HttpRequest.getHttpRequest().postJsonRequest(
                            this,
                            MyParms.VERIFICATION_CODE,
                            MyParms.maps,
                            this
                        )
                        MyParms.maps.clear()
                        // The countdown does not start here. It starts in requestSuccess only
                        // after the server accepts the request, so a failed send leaves the button
                        // usable.
                        showLoadDialog()
                    } else {
                        Toast.makeText(this, "请稍后再获取", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // Checks run in order: phone, then code or password, then the agreement checkbox. The
            // first failure shows a toast and returns without sending anything.
            R.id.loginBtn -> {
                //登录
                val phone = etPhone.editableText.toString()
                val referPhone = phone.trim()
                // 验证手机格式
                if (TextUtils.isEmpty(referPhone)){
                    Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show()
                    return
                }else if (referPhone.length < 11){
                    Toast.makeText(this, "电话号码填写错误", Toast.LENGTH_SHORT).show()
                    return
                }

                // 验证验证码格式
                val code = etCode.editableText.toString()
                val referCode = code.trim()
                if (isCode){//验证码登录
                    if (TextUtils.isEmpty(referCode)){
                        Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show()
                        return
                    }else if (referCode.length < 4){
                        Toast.makeText(this, "验证码填写错误", Toast.LENGTH_SHORT).show()
                        return
                    }
                }else{//密码登录
                    if (TextUtils.isEmpty(referCode)){
                        Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show()
                        return
                    }else if (referCode.length < 6){
                        Toast.makeText(this, "密码太短", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                // 验证是否同意协议
                if (agreeCheck.isChecked){
                    // For example, code mode sends loginType "1", verificationCode and
                    // phoneNumber, while password mode sends loginType "2", password and
                    // phoneNumber.
                    MyParms.maps.put("loginType",if (isCode)"1" else "2")
                    MyParms.maps.put(if (isCode)"verificationCode" else "password",referCode)
                    MyParms.maps.put("phoneNumber",referPhone)
                    MyParms.maps.put("sessionContext",
                        PublicTools.getTools().getMap(applicationContext))
                    HttpRequest.getHttpRequest().postJsonRequest(
                        this,
                        MyParms.CUSTOMER_LOGIN,
                        MyParms.maps,
                        this
                    )
                    MyParms.maps.clear()
                    showLoadDialog()
                }else{
                    Toast.makeText(this, "请先同意《用户协议》和《隐私权政策》", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.wxBtn -> {
                //微信登陆
                //先判断是否选择同意
                if (agreeCheck.isChecked){
                    // Stores the authorization type in the shared MyParms object before handing
                    // off to WeChat.
                    MyParms.AUTHOR_TYPE = 1
                    val api: IWXAPI = WXAPIFactory
                        .createWXAPI(
                            this,
                            MyParms.APPID,
                            true
                        )
                    api.registerApp(MyParms.APPID)
                    val req: SendAuth.Req = SendAuth.Req()
                    // Asks WeChat for the user-info scope and attaches a fixed state string to the
                    // SendAuth request.
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_dsy"
                    api.sendReq(req)
                }else{
                    Toast.makeText(this, "请先同意《用户协议》和《隐私权政策》", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.tvSwitchLogin -> {
                // 切换登录方式
                switchLoginMethod()
            }
        }
    }

    // Flips the mode and reconfigures labels, hints, input type, length limit and which helper
    // control is visible. etCode is cleared so text typed under one mode's rules is never
    // validated under the other's.
    private fun switchLoginMethod() {
        isCode = !isCode
        if (isCode){
            tvSwitchLogin.setText("使用密码登录")
            tvPhoneFlag.setText("手机号")
            tvCodeFlag.setText("验证码")
            etPhone.setHint("请输入注册手机号")
            etCode.setText("")
            etCode.setHint("请输入验证码")
            etCode.transformationMethod = HideReturnsTransformationMethod.getInstance()
            // Code mode takes digits only, up to 6. The field is shown unmasked, and the
            // show-password toggle is hidden.
            etCode.inputType = InputType.TYPE_CLASS_NUMBER
            etCode.filters = arrayOf(
                InputFilter.LengthFilter(6)
            )
            tvGetCode.visibility = View.VISIBLE
            seeCheck.visibility = View.GONE
        }else{
            tvSwitchLogin.setText("使用验证码登录")
            tvPhoneFlag.setText("账号")
            tvCodeFlag.setText("密码")
            etPhone.setHint("请输入账号")
            etCode.setText("")
            etCode.setHint("请输入密码")
            etCode.transformationMethod = PasswordTransformationMethod.getInstance()
            // Password mode takes masked text up to 12 characters, and the show-password toggle is
            // shown in place of the send-code button.
            etCode.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            etCode.filters = arrayOf(
                InputFilter.LengthFilter(12)
            )
            tvGetCode.visibility = View.GONE
            seeCheck.visibility = View.VISIBLE
        }
    }

    // Runs a 60-second cooldown with one-second ticks. Integer division gives whole seconds: for
    // example, 59999 ms left shows "59s" and 999 ms shows "0s".
    private var countDownTimer = object : CountDownTimer(60000, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // Skips label updates once the activity is finishing, so late ticks do not touch a
            // view that is going away.
            if (!this@LoginActivity.isFinishing) {
                tvGetCode.text = String.format("%s%s", millisUntilFinished / 1000, "s")
            }
        }

        override fun onFinish() {
            tvGetCode.text = "获取验证码"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the timer so no ticks or onFinish fire after the activity is destroyed.
        countDownTimer?.cancel()
    }
    /**
     * 请求成功
     */
    override fun requestSuccess(action : String, body : JSONObject?) {
        // Everything runs on the UI thread because it touches views and starts activities. The
        // loading dialog is dismissed before branching on the action.
        runOnUiThread {
            disLoadDialog()
            when(action){
                MyParms.VERIFICATION_CODE -> {
                    countDownTimer.start()
                }
                MyParms.CUSTOMER_LOGIN ->{
                    // Every field falls back to a default when it is missing: "" for strings and 0
                    // for authBit. A body without data therefore ends up in the else branch below.
                    val authorizationBearer: String = body?.getString("token")?:""
                    val userId: String = body?.getJSONObject("data")?.getString("customerNo")?:""
                    val authBit = body?.getJSONObject("data")?.getIntValue("authBit")?:0
                    val customerMobile = body?.getJSONObject("data")?.getString("customerMobile")?:""
                    // 存token和用户ID
                    SPUtils.getSpUtils().put(this, "authorization_berear", authorizationBearer)
                    SPUtils.getSpUtils().put(this, "userId", userId)
                    // Infix and binds tighter than !=, so this tests bit 2. For example, authBit 3
                    // gives 3 and 2 = 2, which is a full login; authBit 1 gives 0, which goes to
                    // the WeChat checks.
                    if (authBit and 2 != 0){
                        val customerName = body?.getJSONObject("data")?.getString("customerName")?:""
                        val customerNickname = body?.getJSONObject("data")?.getString("customerNickname")?:""
                        val customerType = body?.getJSONObject("data")?.getIntValue("customerType")?:0
                        val customerLevel = body?.getJSONObject("data")?.getIntValue("customerLevel")?:-1
                        val levelSum = body?.getJSONObject("data")?.getIntValue("levelSum")?:-1
                        val photoUrl = body?.getJSONObject("data")?.getString("photoUrl")?:""
                        val invite = body?.getJSONObject("data")?.getString("invite")?:""
                        val wechatId = body?.getJSONObject("data")?.getString("wechatId")?:""
                        SPUtils.getSpUtils().put(this, "customerName", customerName)
                        SPUtils.getSpUtils().put(this, "customerNickname", customerNickname)
                        SPUtils.getSpUtils().put(this, "customerType", customerType)
                        SPUtils.getSpUtils().put(this, "customerMobile", customerMobile)
                        SPUtils.getSpUtils().put(this, "customerLevel", customerLevel)
                        SPUtils.getSpUtils().put(this, "level_sum", levelSum)
                        SPUtils.getSpUtils().put(this, "photoUrl", photoUrl)
                        SPUtils.getSpUtils().put(this, "invite", invite)
                        SPUtils.getSpUtils().put(this, MyParms.IS_LOGIN, true)
                        // The store flag is set when bit 2 of customerType is set. For example,
                        // customerType 6 gives 6 and 2 = 2, so the flag is true; customerType 1
                        // gives 0, so it is false.
                        SPUtils.getSpUtils().put(this, MyParms.IS_STORE,(customerType and 2) > 0)
                        SPUtils.getSpUtils().put(this, MyParms.WECHAT_ID,wechatId)

                        val intent = Intent(this@LoginActivity, MainActivity::class.java)
                        startActivity(intent)
                        // Finishing removes the login screen, so pressing back from the main
                        // screen does not return here.
                        finish()
                    }else{
                        // 进入微信授权校验逻辑
                        // 先判断是否绑定手机号码
                        if(TextUtils.isEmpty(customerMobile)){
                            val unionId = body?.getString("unionId")?:""
                            val openId = body?.getString("openId")?:""
                            val intent = Intent(this@LoginActivity, BindPhoneActivity::class.java)
                            intent.putExtra(MyParms.PARAMS,unionId)
                            intent.putExtra(MyParms.PARAMS_OTHER,openId)
                            startActivity(intent)
                        }else{
                            val phone = customerMobile
                            val referPhone = phone.trim()

                            // With a mobile already on the account, the trimmed number is passed
                            // to the authorization screen, and this activity also stays open.
                            val intent = Intent(this@LoginActivity, WeChatAuthorizationActivity::class.java)
                            intent.putExtra(MyParms.PARAMS,referPhone)
                            startActivity(intent)
                        }

                    }

                }
            }
        }
    }

    // Dismisses the dialog and shows the server's message, or an empty toast if it is null. The
    // countdown never starts, so the send-code button stays available for a retry.
    override fun requestFailureData(action : String, error : String?) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(this, error?:"", Toast.LENGTH_SHORT).show()
        }
    }

    // Handles the other failure callback the same way, using its non-null message as the toast
    // text.
    override fun requestFault(action : String, mistake : String) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(this, mistake, Toast.LENGTH_SHORT).show()
        }
    }
}
