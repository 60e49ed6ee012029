/*
 * Runs a real-name verification form with name, ID number, bank card, phone and SMS code fields.
 * The intent extra MyParms.PARAMS picks the mode: 2 makes the form read-only and loads the details
 * already submitted, and any other value starts a first attempt that asks how many attempts
 * remain, prefills the stored phone and prepares a 60-second resend countdown. Each request is
 * built in the shared MyParms.maps, posted through HttpRequest with this activity as listener, and
 * the map is then cleared. Responses come back to requestSuccess, requestFailureData or
 * requestFault, keyed by the action constant, and each handler switches to the UI thread. The bank
 * choice comes back from SelectBankActivity, and a success dialog callback moves on to
 * IdCardActivity.
 */
package com.evnovo.jxih.activity.store

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseImmerseActivity
import com.evnovo.jxih.bean.AuthBean
import com.evnovo.jxih.bean.BankBean
import com.evnovo.jxih.dialog.AuthDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_real_name_authen_view.*

/**
 * 实名认证
 */
class RealNameAuthenActivity : BaseImmerseActivity(), View.OnClickListener, onRequestResultListener, OnDialogListener {
    // Created only in first-attempt mode, so it stays null in view mode and every use goes through
    // a safe call. Its label also acts as state: onClick sends a new code request only when
    // tvGetCode reads exactly "获取验证码".
    private var countDownTimer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_name_authen_view)
        initListener()
        initData()
    }

    override fun initData() {
        // Defaults to 1 when the extra is missing, so every value except 2 takes the first-attempt
        // branch.
        var params = intent.getIntExtra(MyParms.PARAMS, 1)
        if (params == 2) {
            //只查看已提交的认证信息
            etName.isEnabled = false
            etId.isEnabled = false
            tvChooseBank.isEnabled = false
            etBankNum.isEnabled = false
            etPhone.isEnabled = false
            llPhoneErrorLay.visibility = View.GONE
            ivClear.visibility = View.GONE
            llGetCodeLay.visibility = View.GONE
            llCodeLay.visibility = View.GONE
            submitBtn.visibility = View.INVISIBLE
            // Clears the bank picker's drawables so the disabled picker shows no icons.
            tvChooseBank.setCompoundDrawables(null, null, null, null)
            // The REALNAME_DETAIL response fills these disabled fields in requestSuccess.
            requestData()
        } else {
            //首次认证
            requestRealTime()
            etPhone.setText(SPUtils.spUtils.get(this@RealNameAuthenActivity, "customerMobile", "").toString())
            // Created but not started here. It starts only after a VERIFICATION_CODE request
            // succeeds. Ticks fall every 1000 ms over 60000 ms.
            countDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    if (!isFinishing)
                        // Integer division truncates, so 59400 ms left shows "59s". The
                        // isFinishing check skips label updates once the activity is closing.
                        tvGetCode.text = String.format("%s%s", millisUntilFinished / 1000, "s")
                }

                override fun onFinish() {
                    // Restores the exact text that onClick compares against, which allows code
                    // requests again. Both strings must change together.
                    tvGetCode.text = "获取验证码"
                }
            }
        }
    }

    /**
     * 查询剩余认证次数
     */
    fun requestRealTime() {
        // Keys are put through params, but MyParms.maps is what gets posted, so this relies on
        // both naming the same map.
        val params = MyParms.maps
        params["customerNo"] = SPUtils.spUtils.get(this@RealNameAuthenActivity, "userId", "")
        params["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this@RealNameAuthenActivity, MyParms.DETAIL_INFO, MyParms.maps, this)
        // Cleared right after posting so customerNo and sessionContext don't carry over into the
        // next request built in the shared map.
        MyParms.maps.clear()
    }

    // isShow is not read. sendType 1 here differs from the 2 sent with a code request. The loading
    // dialog shown here is dismissed by finishLoad in every callback.
    override fun requestData(isShow: Boolean) {
        MyParms.maps.put("sendType", 1)
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
        HttpRequest.httpRequest.postJsonRequest(this@RealNameAuthenActivity, MyParms.REALNAME_DETAIL, MyParms.maps, this)
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            // runOnUiThread runs this block at once when called on the main thread, but posts it
            // otherwise. The try sits inside the block, so its catch sees exceptions in both cases.
            try {
                finishLoad()
                if (action == MyParms.DETAIL_INFO) {
                    var data = body?.getJSONObject("data")
                    // A missing body or data counts as 0 attempts, which locks the form. With 0,
                    // the code button and submit are disabled and greyed. With 1 or 2, only the
                    // remaining count is shown. Any other value leaves the UI unchanged.
                    var times = if (body != null && data != null) data.getIntValue("realnameTimes") else 0
                    when (times) {
                        0 -> {
                            tvGetCode.setTextColor(resources.getColor(R.color.hui_cb))
                            tvGetCode.isEnabled = false
                            tvAuthCount.visibility = View.VISIBLE
                            tvAuthCount.text = String.format("剩余%s次认证机会!", times)
                            submitBtn.isEnabled = false
                            submitBtn.setBackgroundResource(R.drawable.hui_cb_20_circle_shape)
                        }
                        in 1..2 -> {
                            tvAuthCount.visibility = View.VISIBLE
                            tvAuthCount.text = String.format("剩余%s次认证机会!", times)
                        }
                    }
                } else if (action == MyParms.VERIFICATION_CODE) {
                    // In view mode the timer is null, so this does nothing.
                    countDownTimer?.start()
                } else if (action == MyParms.REALNAME_DETAIL) {
                    var data = body?.getJSONObject("data")
                    var bean = JSON.parseObject(if (body != null && data != null) data.toString() else "", AuthBean::class.java)
                    // Null bean fields become empty text, so the form shows blanks rather than
                    // "null".
                    if (bean != null) {
                        etName.setText(if (bean.name == null) "" else bean.name)
                        etId.setText(if (bean.certNo == null) "" else bean.certNo)
                        tvChooseBank.text = if (bean.cardName == null) "" else bean.cardName
                        etBankNum.setText(if (bean.cardNo == null) "" else bean.cardNo)
                        etPhone.setText(if (bean.phoneNo == null) "" else bean.phoneNo)
                    }
                } else if (action == MyParms.REAL_NAME) {
                    // A missing body leaves status null, so it falls to the failure branch
                    // together with every status other than 1.
                    var status = body?.getIntValue("status")
                    when (status) {
                        1 -> {
                            //成功
                            submitBtn.isEnabled = false
                            // Submit is disabled so the accepted data cannot be sent again while
                            // the dialog is open. onDialogListener reacts to position 1 by opening
                            // IdCardActivity.
                            AuthDialog(this@RealNameAuthenActivity, 1, "", this@RealNameAuthenActivity).show() }
                        else -> {
                            var msg = body?.getJSONObject("transactionStatus")?.getString("replyText")
                            AuthDialog(this@RealNameAuthenActivity, 2, msg ?: "认证失败", this@RealNameAuthenActivity).show()
                            // A missing count becomes 0. For example, times 0 shows "剩余0次认证机会!"
                            // and disables and greys both the code button and submit.
                            var times = body?.getIntValue("times")
                            times = if (times == null) 0 else times
                            tvAuthCount.visibility = View.VISIBLE
                            tvAuthCount.text = String.format("剩余%s次认证机会!", times)
                            if (times == 0) {
                                tvGetCode.setTextColor(resources.getColor(R.color.hui_cb))
                                tvGetCode.isEnabled = false
                                submitBtn.isEnabled = false
                                submitBtn.setBackgroundResource(R.drawable.hui_cb_20_circle_shape)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception in the handler is logged and the loading dialog is still
                // dismissed, so the spinner does not stay up.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // Only a failed submission shows a dialog, of type 3. Failures for other actions just
            // dismiss the loading dialog.
            if (action == MyParms.REAL_NAME) {
                AuthDialog(this@RealNameAuthenActivity, 3, error
                        ?: "认证失败", this@RealNameAuthenActivity).show()
            }
        }
    }


    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            // Faults for every action are reported only as a toast with the given message.
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from touching tvGetCode after the activity is destroyed.
        countDownTimer?.cancel()
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        tvChooseBank.setOnClickListener(this)
        tvGetCode.setOnClickListener(this)
        ivClear.setOnClickListener(this)
        submitBtn.setOnClickListener(this)
    }


    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        // Finishing here keeps Back from returning to the completed form.
        if (position == 1) {
            startActivity(Intent(this@RealNameAuthenActivity, IdCardActivity::class.java))
            finish()
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvChooseBank -> {
                // Request code 666 is matched in onActivityResult.
                startActivityForResult(Intent(this, SelectBankActivity::class.java), 666)
            }
            R.id.tvGetCode -> {
                var phone = etPhone.editableText.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    tvPhoneError.visibility = View.VISIBLE
                    viewShake(tvPhoneError)
                    return
                }
                // Phones need at least 11 characters, so a 10-character entry shows the error and
                // shakes it.
                if (phone.length < 11) {
                    tvPhoneError.visibility = View.VISIBLE
                    viewShake(tvPhoneError)
                    return
                } else
                    tvPhoneError.visibility = View.INVISIBLE

                var string = tvGetCode.text.toString()
                // A running countdown shows something like "42s", which fails this comparison, so
                // repeated taps only toast.
                if ("获取验证码" == string.trim()) {
                    MyParms.maps.put("mobile", phone)
                    MyParms.maps.put("sendType", 2)
                    MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
                    HttpRequest.httpRequest.postJsonRequest(this@RealNameAuthenActivity, MyParms.VERIFICATION_CODE, MyParms.maps, this)
                    MyParms.maps.clear()
                    showLoadDialog()
                } else {
                    Toast.makeText(applicationContext, "请稍后再获取", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.ivClear -> {
                etPhone.setText("")
            }

            R.id.submitBtn -> {

                var name = etName.editableText.toString().trim()
                var certNo = etId.editableText.toString().trim()
                // Reads the picker's visible text, which is either set from a BankBean or filled
                // from saved details.
                var cardName = tvChooseBank.text.trim()
                var cardNo = etBankNum.editableText.toString().trim()
                var phone = etPhone.editableText.toString().trim()
                var code = etCode.editableText.toString().trim()

                // Checks run in field order and return at the first failure, so only one error
                // shows per tap. A passing check hides its own error. Minimum lengths are name 2,
                // ID 18, card 8, phone 11 and code 4.
                if (TextUtils.isEmpty(name)) {
                    tvNameError.visibility = View.VISIBLE
                    viewShake(tvNameError)
                    return
                }
                if (name.length < 2) {
                    tvNameError.visibility = View.VISIBLE
                    viewShake(tvNameError)
                    return
                } else
                    tvNameError.visibility = View.INVISIBLE

                if (TextUtils.isEmpty(certNo)) {
                    tvIdError.visibility = View.VISIBLE
                    viewShake(tvIdError)
                    return
                }
                if (certNo.length < 18) {
                    tvIdError.visibility = View.VISIBLE
                    viewShake(tvIdError)
                    return
                } else
                    tvIdError.visibility = View.INVISIBLE

                if (TextUtils.isEmpty(cardName)) {
                    tvTypeError.visibility = View.VISIBLE
                    viewShake(tvTypeError)
                    return
                } else
                    tvTypeError.visibility = View.INVISIBLE

                if (TextUtils.isEmpty(cardNo)) {
                    tvBankError.visibility = View.VISIBLE
                    viewShake(tvBankError)
                    return
                }
                if (cardNo.length < 8) {
                    tvBankError.visibility = View.VISIBLE
                    viewShake(tvBankError)
                    return
                } else
                    tvBankError.visibility = View.INVISIBLE


                if (TextUtils.isEmpty(phone)) {
                    tvPhoneError.visibility = View.VISIBLE
                    viewShake(tvPhoneError)
                    return
                }
                // Unlike the other length checks, this one shows the error without shaking it.
                if (phone.length < 11) {
                    tvPhoneError.visibility = View.VISIBLE
                    return
                } else
                    tvPhoneError.visibility = View.INVISIBLE

                if (TextUtils.isEmpty(code)) {
                    // Code errors toggle the whole llCodeLay row rather than just tvCodeError, and
                    // a valid code hides that row with GONE.
                    llCodeLay.visibility = View.VISIBLE
                    viewShake(tvCodeError)
                    return
                }
                if (code.length < 4) {
                    llCodeLay.visibility = View.VISIBLE
                    viewShake(tvCodeError)
                    return
                } else
                    llCodeLay.visibility = View.GONE

                MyParms.maps.put("cardNo", cardNo)
                MyParms.maps.put("cardName", cardName)
                // The tag is set only in onActivityResult from BankBean.type, so it carries the
                // picked bank's type alongside its display name.
                MyParms.maps.put("cardType", tvChooseBank.tag)
                MyParms.maps.put("certNo", certNo)
                MyParms.maps.put("name", name)
                MyParms.maps.put("phoneNo", phone)
                MyParms.maps.put("verificationCode", code)
                MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
                HttpRequest.httpRequest.postJsonRequest(this@RealNameAuthenActivity, MyParms.REAL_NAME, MyParms.maps, this)
                MyParms.maps.clear()
                showLoadDialog()
            }


        }
    }

    /**
     * 抖动
     */
    private fun viewShake(view: View) {
        // Moves the view 15 px left and back. With repeatCount 3 and REVERSE, it makes 4 passes of
        // 100 ms each, about 400 ms, ending at the start position. OvershootInterpolator carries
        // each pass slightly past -15.
        val translateAnimation = TranslateAnimation(0f, -15f, 0f, 0f)
        translateAnimation.interpolator = OvershootInterpolator()
        translateAnimation.duration = 100
        translateAnimation.repeatCount = 3
        translateAnimation.repeatMode = Animation.REVERSE
        view.startAnimation(translateAnimation)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                666 -> {
                    // The result of SelectBankActivity is read as a serializable BankBean under
                    // MyParms.PARAMS. Its name is shown and its type is kept in the tag for
                    // submission.
                    var bean = data?.getSerializableExtra(MyParms.PARAMS) as BankBean
                    tvChooseBank.text = bean.name
                    tvChooseBank.tag = bean.type
                }
            }
        }
    }

    // Every response callback uses this to dismiss the loading dialog opened before each request.
    private fun finishLoad() {
        disLoadDialog()
    }


}
