/*
 * Drives the login screen, which signs a customer in by phone plus SMS verification code, by
 * account plus password, or through WeChat authorization, and saves the returned session into
 * shared preferences. Clicks and text changes land in onClick and the listeners wired in
 * initListener, which validate input, fill the shared maps, post it through httpRequest and show a
 * loading dialog. Replies come back through requestSuccess, requestFailureData or requestFault,
 * each of which hops to the UI thread and closes that dialog. A WeChat result instead arrives on
 * the "data" event bus observed in initData and is turned into another login request. The isCode
 * flag, flipped by switchLoginMethod, decides which form is shown, how the second field is checked
 * and which keys are sent.
 */
package com.evnovo.jxih.activity.common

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
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.LiveBean
import com.evnovo.jxih.dialog.PrivacyPolicyDialog
import com.evnovo.jxih.iml.MyParms.Companion.APPID
import com.evnovo.jxih.iml.MyParms.Companion.AUTHOR_TYPE
import com.evnovo.jxih.iml.MyParms.Companion.CUSTOMER_LOGIN
import com.evnovo.jxih.iml.MyParms.Companion.IS_LOGIN
import com.evnovo.jxih.iml.MyParms.Companion.IS_STORE
import com.evnovo.jxih.iml.MyParms.Companion.PARAMS
import com.evnovo.jxih.iml.MyParms.Companion.PARAMS_OTHER
import com.evnovo.jxih.iml.MyParms.Companion.PRIVACY_POLICY
import com.evnovo.jxih.iml.MyParms.Companion.USER_AGREEMENT
import com.evnovo.jxih.iml.MyParms.Companion.VERIFICATION_CODE
import com.evnovo.jxih.iml.MyParms.Companion.WECHAT_ID
import com.evnovo.jxih.iml.MyParms.Companion.maps
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.PublicTools.Companion.tools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest.Companion.httpRequest
import com.calvato.mylibrary.tools.SPUtils.Companion.spUtils

/**
 * Acts as its own click listener, HTTP result listener and privacy dialog listener, so every
 * callback routes back into the methods below.
 */
class LoginActivity:BaseActivity(), View.OnClickListener, onRequestResultListener, OnDialogListener {

    /**
     * True while the form is in verification-code mode and false in account/password mode; the
     * phone watcher, the login validation and the request keys all read it, and only
     * switchLoginMethod changes it.
     */
    var isCode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, initListener and initData run, because all three
        // look up views by id.
        setContentView(R.layout.activity_login_view)
        initView()
        initListener()
        initData()
    }

    override fun initView() {
        // The dialog is shown on every creation and reports its link taps back through
        // onDialogListener, since this activity is passed as its listener.
        val dialog = PrivacyPolicyDialog(this, this)
        dialog.show()
    }

    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        // Position 1 opens the user agreement and 2 the privacy policy in MyWebActivity, the same
        // pages tvUseXy and tvPolicy open; any other position is ignored.
        when (position) {
            1 -> {
                val intent = Intent(this, MyWebActivity::class.java)
                intent.putExtra(PARAMS, USER_AGREEMENT)
                startActivity(intent)
            }
            2 -> {
                val intent = Intent(this, MyWebActivity::class.java)
                intent.putExtra(PARAMS, PRIVACY_POLICY)
                startActivity(intent)
            }
        }
    }

    private fun initPermission() {
        // Asks for the whole set of runtime permissions in one request once the agreement box is
        // ticked; the empty subscriber only starts the request, so grants and denials are not
        // acted on here.
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.WAKE_LOCK,
            "android.permission.SYSTEM_ALERT_WINDOW",
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE).subscribe{}
    }

    override fun initListener() {
        // All six clickable views share this activity as listener and are told apart by id in
        // onClick.
        findViewById<Button>(R.id.tvGetCode).setOnClickListener(this)
        findViewById<Button>(R.id.loginBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.wxBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSwitchLogin).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUseXy).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPolicy).setOnClickListener(this)
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Only in code mode does the get-code button change look: grey while the phone field
            // is empty, red once it holds any character. In password mode that button is hidden,
            // so it is left alone.
            override fun afterTextChanged(s: Editable?) {
                if (isCode) {
                    if (TextUtils.isEmpty(s.toString())) {
                        findViewById<Button>(R.id.tvGetCode).background =
                            resources.getDrawable(R.drawable.hui_da_btn_bg)
                    } else {
                        findViewById<Button>(R.id.tvGetCode).background =
                            resources.getDrawable(R.drawable.red_ff_btn_bg)
                    }
                }
            }
        })
        findViewById<CheckBox>(R.id.seeCheck).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<EditText>(R.id.etCode).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(R.id.etCode).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            // Swapping the transformation method re-renders the text, so the caret is moved back
            // after the last character, e.g. to index 8 for an eight-character password.
            findViewById<EditText>(R.id.etCode).setSelection(findViewById<EditText>(R.id.etCode).text.length)
        }
        findViewById<CheckBox>(R.id.agreeCheck).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                initPermission()
            }
        }
    }

    override fun initData() {
        // Subscribes to LiveBean events on the "data" channel, tied to this activity's lifecycle;
        // only type 1 is handled, and other types fall through the when without effect.
        LiveEventBus.get("data", LiveBean::class.java).observe(this, Observer {
            when (it?.type) {
                // WeChat authorization code delivered back to this screen
                1 -> {
                    // The payload is turned into a String by concatenation and sent as wxJsCode
                    // with loginType "4", the WeChat variant of the CUSTOMER_LOGIN request, so the
                    // reply goes through requestSuccess like the other logins.
                    var json = "" + it?.data
                    maps["loginType"] = "4"
                    maps["wxJsCode"] = json
                    maps["sessionContext"] = tools.getMap(this@LoginActivity.applicationContext)
                    httpRequest.postJsonRequest(this@LoginActivity, CUSTOMER_LOGIN, maps, this@LoginActivity)
                    // maps is shared state, so it is emptied right after each post to keep one
                    // request's keys, such as wxJsCode, out of the next.
                    maps.clear()
                    showLoadDialog()
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvGetCode -> {
                // The agreement box gates code requests, login and WeChat alike, and each path
                // shows the same toast asking the user to accept both documents.
                if (!findViewById<CheckBox>(R.id.agreeCheck).isChecked) {
                    Toast.makeText(this.applicationContext, "请先同意《用户协议》和《隐私权政策》", Toast.LENGTH_SHORT)
                        .show()
                    return
                } else {
                    val phone = findViewById<EditText>(R.id.etPhone).editableText.toString()
                    val phone2 = phone.trim()
                    if (TextUtils.isEmpty(phone2)) {
                        Toast.makeText(this.applicationContext, "请输入手机号", Toast.LENGTH_SHORT).show()
                    } else if (phone2.length < 11) {
                        Toast.makeText(this.applicationContext, "手机号码有误", Toast.LENGTH_SHORT).show()
                    } else {
                        // a running countdown replaces the button text, so only request when it is idle
                        var codeText = findViewById<Button>(R.id.tvGetCode).text.toString()
                        if ("获取验证码" == codeText.trim()) {
                            maps["mobile"] = phone2
                            maps["sendType"] = 1
                            maps["sessionContext"] = tools.getMap(applicationContext)
                            httpRequest.postJsonRequest(
                                this,
                                VERIFICATION_CODE,
                                maps,
                                this
                            )
                            maps.clear()
                            // The loading dialog stays up until one of the three request callbacks
                            // closes it; a successful VERIFICATION_CODE reply starts the
                            // countdown, which locks this button for 60 seconds.
                            showLoadDialog()
                        } else {
                            Toast.makeText(this.applicationContext, "请稍后再获取", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            }
            R.id.loginBtn -> {
                var phone = findViewById<EditText>(R.id.etPhone).editableText.toString()
                phone = phone.trim()
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this.applicationContext, "电话号码不能为空", Toast.LENGTH_SHORT).show()
                    return
                } else if (phone.length < 11) {
                    Toast.makeText(this.applicationContext, "电话号码填写错误", Toast.LENGTH_SHORT).show()
                    return
                }
                var pas = findViewById<EditText>(R.id.etCode).editableText.toString()
                pas = pas.trim()
                // The second field is checked by mode: a code needs at least 4 characters and a
                // password at least 6. With the length filters that switchLoginMethod applies,
                // that allows codes of 4 to 6 characters and passwords of 6 to 12.
                if (isCode) {
                    if (TextUtils.isEmpty(pas)) {
                        Toast.makeText(this.applicationContext, "验证码不能为空", Toast.LENGTH_SHORT).show()
                        return
                    } else if (pas.length < 4) {
                        Toast.makeText(this.applicationContext, "验证码填写错误", Toast.LENGTH_SHORT).show()
                        return
                    }
                } else {
                    if (TextUtils.isEmpty(pas)) {
                        Toast.makeText(this.applicationContext, "密码不能为空", Toast.LENGTH_SHORT).show()
                        return
                    } else if (pas.length < 6) {
                        Toast.makeText(this.applicationContext, "密码太短", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                if (findViewById<CheckBox>(R.id.agreeCheck).isChecked) {
                    // In code mode the body holds loginType "1", verificationCode, phoneNumber and
                    // sessionContext. In password mode loginType becomes "2" and the second field
                    // is sent under password instead.
                    maps["loginType"] = if (isCode) "1" else "2"
                    maps[if (isCode) "verificationCode" else "password"] = pas
                    maps["phoneNumber"] = phone
                    maps["sessionContext"] = tools.getMap(applicationContext)
                    httpRequest.postJsonRequest(this, CUSTOMER_LOGIN, maps, this)
                    maps.clear()
                    showLoadDialog()
                } else {
                    Toast.makeText(this.applicationContext, "请先同意《用户协议》和《隐私权政策》", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.wxBtn -> {
                if (findViewById<CheckBox>(R.id.agreeCheck).isChecked) {
                    // AUTHOR_TYPE is set to 1 before the authorization request goes out through
                    // the WeChat SDK, which is registered with the shared APPID.
                    AUTHOR_TYPE = 1
                    val api = WXAPIFactory.createWXAPI(this, APPID, true)
                    api.registerApp(APPID)
                    val req = SendAuth.Req()
                    // snsapi_userinfo is the WeChat OAuth scope that lets the returned code be
                    // exchanged for the user's profile, and the state string is returned with the
                    // authorization response.
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_dsy"
                    api.sendReq(req)
                } else {
                    Toast.makeText(this.applicationContext, "请先同意《用户协议》和《隐私权政策》", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.tvSwitchLogin -> {
                switchLoginMethod()
            }
            R.id.tvUseXy -> {
                val intent = Intent(this, MyWebActivity::class.java)
                intent.putExtra(PARAMS, USER_AGREEMENT)
                startActivity(intent)
            }
            R.id.tvPolicy -> {
                val intent = Intent(this, MyWebActivity::class.java)
                intent.putExtra(PARAMS, PRIVACY_POLICY)
                startActivity(intent)
            }
        }
    }

    private fun switchLoginMethod() {
        // Each call flips the mode and rewrites labels, hints, input type and length filter, and
        // sets which of the get-code button and the show-password box is visible.
        isCode = !isCode
        if (isCode) {
            findViewById<TextView>(R.id.tvSwitchLogin).text = "使用密码登录"
            findViewById<TextView>(R.id.tvPhoneFlag).text = "手机号"
            findViewById<TextView>(R.id.tvCodeFlag).text = "验证码"
            findViewById<EditText>(R.id.etPhone).hint = "请输入注册手机号"
            // Clearing the field keeps a value typed in one mode from being sent under the other
            // mode's key.
            findViewById<EditText>(R.id.etCode).setText("")
            findViewById<EditText>(R.id.etCode).hint = "请输入验证码"
            findViewById<EditText>(R.id.etCode).transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            // Code mode takes digits only, up to 6 of them.
            findViewById<EditText>(R.id.etCode).inputType = InputType.TYPE_CLASS_NUMBER
            findViewById<EditText>(R.id.etCode).filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(6))
            findViewById<Button>(R.id.tvGetCode).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.seeCheck).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvSwitchLogin).text = "使用验证码登录"
            findViewById<TextView>(R.id.tvPhoneFlag).text = "账号"
            findViewById<TextView>(R.id.tvCodeFlag).text = "密码"
            findViewById<EditText>(R.id.etPhone).hint = "请输入账号"
            findViewById<EditText>(R.id.etCode).setText("")
            findViewById<EditText>(R.id.etCode).hint = "请输入密码"
            findViewById<EditText>(R.id.etCode).transformationMethod =
                PasswordTransformationMethod.getInstance()
            // Password mode takes text, masked by default, up to 12 characters, and shows the
            // seeCheck box so the user can reveal it.
            findViewById<EditText>(R.id.etCode).inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            findViewById<EditText>(R.id.etCode).filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(12))
            findViewById<Button>(R.id.tvGetCode).visibility = View.GONE
            findViewById<CheckBox>(R.id.seeCheck).visibility = View.VISIBLE
        }
    }

    /**
     * Counts down 60 seconds in 1-second ticks after a code has been sent. Each tick writes the
     * whole seconds left, e.g. 45300 ms remaining shows "45s". onFinish restores the original
     * label, which is the text onClick compares against before it allows a new request.
     */
    private val countDownTimer: CountDownTimer =
        object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                findViewById<Button>(R.id.tvGetCode).text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                // Skips the view update while the activity is finishing, since ticks can still
                // arrive then.
                if (!isFinishing) {
                    findViewById<Button>(R.id.tvGetCode).text = String.format("%s%s", millisUntilFinished / 1000, "s")
                }
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from reaching the button of a destroyed activity.
        countDownTimer?.cancel()
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Work is posted through runOnUiThread because it touches views and the loading dialog;
        // when already on the main thread it runs at once.
        runOnUiThread {
            disLoadDialog()
            when (action) {
                VERIFICATION_CODE -> {
                    countDownTimer.start()
                }
                CUSTOMER_LOGIN -> {
                    // Missing fields fall back to defaults: empty strings, 0 for authBit and
                    // customerType, and -1 for customerLevel and levelSum. The token and userId
                    // are stored whatever the result of the authBit check below.
                    val token:String = body?.getString("token") ?: ""
                    val userId = body?.getJSONObject("data")?.getString("customerNo") ?: ""
                    var authBit = body?.getJSONObject("data")?.getIntValue("authBit") ?: 0
                    val customerMobile = body?.getJSONObject("data")?.getString("customerMobile") ?: ""
                    spUtils.put(this, "authorization_berear", token)
                    spUtils.put(this, "userId", userId)
                    // Kotlin parses this as (authBit and 2) != 0, which tests bit value 2: authBit
                    // 3 gives 2 and completes the login, while authBit 1 gives 0 and sends the
                    // user to one of the follow-up screens.
                    if (authBit and 2 != 0) {
                        val customerName =
                            body?.getJSONObject("data")?.getString("customerName") ?: ""
                        val customerNickname =
                            body?.getJSONObject("data")?.getString("customerNickname") ?: ""
                        val customerType =
                            body?.getJSONObject("data")?.getIntValue("customerType") ?: 0
                        val customerLevel =
                            body?.getJSONObject("data")?.getIntValue("customerLevel") ?: -1
                        val levelSum = body?.getJSONObject("data")?.getIntValue("levelSum") ?: -1
                        val photoUrl =
                            body?.getJSONObject("data")?.getString("photoUrl") ?: ""
                        val wechatId =
                            body?.getJSONObject("data")?.getString("wechatId") ?: ""
                        spUtils.put(this@LoginActivity, "customerName", customerName)
                        spUtils.put(this@LoginActivity, "customerNickname", customerNickname)
                        spUtils.put(this@LoginActivity, "customerType", customerType)
                        spUtils.put(this@LoginActivity, "customerMobile", customerMobile)
                        spUtils.put(this@LoginActivity, "customerLevel", customerLevel)
                        spUtils.put(this@LoginActivity, "level_sum", levelSum)
                        spUtils.put(this@LoginActivity, "photoUrl", photoUrl)
                        spUtils.put(this@LoginActivity, IS_LOGIN, true)
                        // IS_STORE tests bit value 2 of customerType: 6 gives 2 and is stored as
                        // true, while 5 gives 0 and is stored as false.
                        spUtils.put(this@LoginActivity, IS_STORE, customerType and 2 > 0)
                        spUtils.put(this@LoginActivity, WECHAT_ID, wechatId)
                        // finish() removes the login screen so back from the main screen does not
                        // return here; the two branches below leave it on the back stack.
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        finish()
                    } else {
                        if (!TextUtils.isEmpty(customerMobile)) {
                            val phone = customerMobile
                            val intent = Intent(
                                this@LoginActivity,
                                WeChatAuthorizationActivity::class.java
                            )
                            // Passes customerMobile from the response, not the account typed in
                            // the field.
                            intent.putExtra(PARAMS, phone.trim())
                            startActivity(intent)
                        } else {
                            // no mobile number on the account yet: bind one first
                            val unionId = body?.getString("unionId") ?: ""
                            // unionId and openId are read from the top level of the body, not from
                            // its data object, and passed on as PARAMS and PARAMS_OTHER.
                            val openId = body?.getString("openId") ?: ""
                            val intent =
                                Intent(this@LoginActivity, BindPhoneActivity::class.java)
                            intent.putExtra(PARAMS, unionId)
                            intent.putExtra(PARAMS_OTHER, openId)
                            startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            // A null error still closes the dialog and shows an empty toast.
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            // Both failure paths only close the loading dialog and show the message; form contents
            // and any running countdown are left as they were.
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }
}
