/*
 * Binds a phone number to an account identified by two ids passed in the launching Intent. The
 * user first requests an SMS verification code, then submits the phone number, the code and the
 * ids to the bind endpoint. Clicks go through onClick, which checks the input, fills the shared
 * MyParms.maps, posts through HttpRequest with this activity as listener, clears the map and shows
 * a loading dialog. The three result callbacks switch to the UI thread and close the dialog. On
 * success they either start the resend countdown or save the returned session and profile in
 * SPUtils before moving on to MainActivity.
 */
package com.evnovo.jxih.activity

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
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.AppManager
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

class BindPhoneActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {
    /**
     * Counts down 60 seconds in 1-second ticks, writing the remaining time onto codeBtn. For
     * example, l = 59999 gives 59999 / 1000 = 59 by integer division, so the button shows "59s".
     */
    private var countDownTimer: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {

        override fun onTick(l: Long) {
            // Ticks that arrive while the activity is finishing are ignored, so no label is
            // written to a closing screen.
            if (!this@BindPhoneActivity.isFinishing) {
                findViewById<Button>(R.id.codeBtn).text = String.format("%s%s", l / 1000, "s")
            }
        }

        override fun onFinish() {
            val codeButton = findViewById<Button>(R.id.codeBtn)
            // This must be exactly the same text that onClick compares against, or a new code
            // could never be requested again.
            codeButton.text = "获取验证码"
        }
    }

    /**
     * Filled from the Intent extras in initData and sent unchanged with the bind request; it stays
     * null if the extra is missing.
     */
    var unionId:String?=null
    var openId:String?=null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The layout must be set before the init calls, because each of them looks up its views by
        // id.
        setContentView(R.layout.activity_bind_phone_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "绑定手机号"

    }

    override fun initData() {
        unionId=intent.getStringExtra(MyParms.PARAMS)
        openId=intent.getStringExtra(MyParms.PARAMS_OTHER)
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.codeBtn).setOnClickListener(this)
        findViewById<Button>(R.id.sureBtn).setOnClickListener(this)
        // Only changes codeBtn's background between two drawables as a visual hint. The button
        // stays clickable either way, so onClick still does its own checks.
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {


            }

            override fun afterTextChanged(editable: Editable) {

                if (TextUtils.isEmpty(editable)) {
                    val codeButton = findViewById<Button>(R.id.codeBtn)
                    codeButton.background = resources.getDrawable(R.mipmap.hui_code)
                } else {
                    val codeButton = findViewById<Button>(R.id.codeBtn)
                    codeButton.background = resources.getDrawable(R.mipmap.red_code)
                }

            }
        })

        // Does the same for sureBtn, based on whether the code field is empty.
        findViewById<EditText>(R.id.etCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {

                if (TextUtils.isEmpty(editable)) {
                    val codeButton = findViewById<Button>(R.id.sureBtn)
                    codeButton.background = resources.getDrawable(R.mipmap.hui_bind_btn)
                } else {
                    val codeButton = findViewById<Button>(R.id.sureBtn)
                    codeButton.background = resources.getDrawable(R.mipmap.red_bind_btn)
                }

            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.codeBtn -> {
                val editText = findViewById<EditText>(R.id.etPhone)
                val phone = editText.editableText.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    val toast = Toast.makeText(this, "请输入电话号码", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }

                // Only a minimum length is checked. A 10-character entry is rejected here, but 12
                // or more characters pass.
                if (phone.length < 11) {
                    val toast = Toast.makeText(this, "电话号码有误", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }

                val button = findViewById<Button>(R.id.codeBtn)
                val txt = button.text.toString().trim()
                // While the countdown runs the button shows the remaining seconds instead
                if ("获取验证码" == txt) {
                    // The map is cleared right after the post call, so each request starts from an
                    // empty shared map.
                    MyParms.maps.put("mobile", phone)
                    MyParms.maps.put("sendType",1)
                    MyParms.maps.put("sessionContext",PublicTools.tools.getMap(applicationContext))
                    HttpRequest.httpRequest.postJsonRequest<Any>(this, MyParms.VERIFICATION_CODE, MyParms.maps, this)
                    MyParms.maps.clear()
                    // The dialog opened here is closed by whichever of the three result callbacks
                    // runs.
                    showLoadDialog()

                } else {
                    val toast = Toast.makeText(this, "请稍后再获取", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }

            }
            R.id.sureBtn -> {
                val editText = findViewById<EditText>(R.id.etPhone)
                val phone = editText.editableText.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    val toast = Toast.makeText(this, "请输入电话号码", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }

                if (phone.length < 11) {
                    val toast = Toast.makeText(this, "电话号码有误", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                val editText1 = findViewById<EditText>(R.id.etCode)
                val code = editText1.editableText.toString().trim()
                if (TextUtils.isEmpty(code)) {
                    val toast = Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }

                // The code must be at least 4 characters long; there is no upper limit and no
                // digit check.
                if (code.length < 4) {
                    val toast = Toast.makeText(this, "验证码有误", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }

                // The bind request combines the entered phone and code, the ids taken from the
                // Intent, two fixed auth values and the session context from PublicTools.
                MyParms.maps.put("phoneNumber", phone)
                MyParms.maps.put("verificationCode", code)
                MyParms.maps.put("openId", openId)
                MyParms.maps.put("unionId", unionId)
                MyParms.maps.put("authType",2)
                MyParms.maps.put("authOrg", 1)
                MyParms.maps.put("sessionContext",PublicTools.tools.getMap(applicationContext))
                HttpRequest.httpRequest.postJsonRequest<Any>(this, MyParms.AUTH_BIND, MyParms.maps, this)
                MyParms.maps.clear()
                showLoadDialog()
            }

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops further ticks from running against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel()

        }
    }


    /**
     * Results are matched to their request by the action string, which is the endpoint the request
     * was posted to.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            disLoadDialog()
            if (action == MyParms.VERIFICATION_CODE) {
                // The countdown starts only after the server accepts the send. A failed send
                // leaves the idle label in place, so the user can retry at once.
                countDownTimer.start()

            }else if(action == MyParms.AUTH_BIND){
                val obj = body?.getJSONObject("data")
                // The token is read from the top level of the body, while the profile fields come
                // from its data object. Strings default to an empty string. The -1 fallback for
                // integers applies only when the body or data is null, because fastjson's
                // getIntValue returns 0 for a missing key.
                val token= body?.getString("token")?:""
                val customerNo = obj?.getString("customerNo") ?: ""
                val customerName = obj?.getString("customerName") ?: ""
                val customerNickname = obj?.getString("customerNickname") ?: ""
                val customerType = body?.getJSONObject("data")?.getIntValue("customerType")?:-1
                val customerLevel = body?.getJSONObject("data")?.getIntValue("customerLevel")?:-1
                val levelSum = body?.getJSONObject("data")?.getIntValue("levelSum")?:-1
                val photoUrl = obj?.getString("photoUrl") ?: ""
                val invite = obj?.getString("invite") ?: ""
                val customerMobile = obj?.getString("customerMobile") ?: ""
                val wechatId = obj?.getString("wechatId") ?: ""
                SPUtils.spUtils.put(this, "authorization_berear", token)
                SPUtils.spUtils.put(this, "userId", customerNo)
                SPUtils.spUtils.put(this, "customerName", customerName)
                SPUtils.spUtils.put(this, "customerNickname", customerNickname)
                SPUtils.spUtils.put(this, "customerType", customerType)
                SPUtils.spUtils.put(this, "customerMobile", customerMobile)
                SPUtils.spUtils.put(this, "customerLevel", customerLevel)
                SPUtils.spUtils.put(this, "level_sum", levelSum)
                SPUtils.spUtils.put(this, "photoUrl", photoUrl)
                SPUtils.spUtils.put(this, "invite", invite)
                SPUtils.spUtils.put(this, MyParms.IS_LOGIN, true)
                // Bit 2 of customerType marks a store account
                SPUtils.spUtils.put(this, MyParms.IS_STORE, (customerType and 2) > 0)
                SPUtils.spUtils.put(this, MyParms.WECHAT_ID, wechatId)
                // Closing LoginActivity and then this screen leaves MainActivity as the screen the
                // user returns to.
                startActivity(Intent(this, MainActivity::class.java))
                AppManager.finishActivity(LoginActivity::class.java)
                finish()
            }

        }


    }

    /**
     * The countdown does not start, so the code button keeps its idle label. A null error shows an
     * empty toast.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            val toast = Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Handled the same way as requestFailureData, except that the message here is never null.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            val toast = Toast.makeText(this, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }


}
