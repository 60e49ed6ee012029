/*
 * Runs the second step of closing the signed-in account: it sends a verification code to the
 * stored mobile number and then submits that code to cancel the account. The activity requests a
 * code as soon as it opens. A successful code request starts a 60-second countdown on the code
 * button. The confirm button stays disabled until at least six non-blank characters are typed.
 * Both requests go out through the shared MyParms.maps and report back to this activity's result
 * callbacks, which dismiss the loading dialog and re-enable whichever button the failed request
 * had disabled.
 */
package com.evnovo.jxih.activity.other

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface
import cn.udesk.PreferenceHelper
import cn.udesk.UdeskSDKManager

import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.LoginActivity
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.AppManager
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_cancellation_two_view.*

class CancellationTwoActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {
    // Counts down 60 seconds in one-second ticks and only starts after the server accepts a code
    // request. While it runs, the code button shows the seconds left and stays disabled, so no new
    // code can be requested until it finishes.
    private var countDownTimer: CountDownTimer? = object : CountDownTimer((1000 * 60).toLong(), 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Skips view updates once the activity is finishing. With 59000 ms left, the label
            // becomes "59s".
            if (!isFinishing) {
                tvGetCode.text = String.format("%s%s", millisUntilFinished / 1000, "s")
                tvGetCode.isEnabled = false
            }
        }

        override fun onFinish() {
            tvGetCode.text = "获取验证码"
            tvGetCode.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancellation_two_view)
        initView()
        initData()
        initListener()
        // Requests a code immediately on open, so the countdown begins without a tap.
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        val mobile = SPUtils.getSpUtils()[this@CancellationTwoActivity, "customerMobile", ""] as String
        // MyParms.maps is one shared map. It is filled, posted and cleared right after the call,
        // so keys from this request do not carry over into the next request built on it.
        MyParms.maps["mobile"] = mobile
        MyParms.maps["sendType"] = 4
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this@CancellationTwoActivity,
            MyParms.VERIFICATION_CODE,
            MyParms.maps, this@CancellationTwoActivity)
        MyParms.maps.clear()
        // The loading dialog is dismissed in each of the three result callbacks.
        showLoadDialog()
    }

    override fun initView() {
        consLay.setBackgroundColor(ContextCompat.getColor(this@CancellationTwoActivity,
            R.color.hui_f9))
    }

    override fun initData() {
        // Disabled until the code watcher sees six or more characters.
        tvSure.isEnabled = false
        val phone = SPUtils.getSpUtils()[this@CancellationTwoActivity, "customerMobile", ""] as String
        // Shows only the first three and last four digits of the mobile number
        tvPhone.text = String.format("+86 %s****%s",
            phone.subSequence(0, 3),
            phone.subSequence(phone.length - 4, phone.length))
    }

    override fun initListener() {
        ivBack.setOnClickListener(this@CancellationTwoActivity)
        tvSee.setOnClickListener(this@CancellationTwoActivity)
        tvSure.setOnClickListener(this@CancellationTwoActivity)
        tvGetCode.setOnClickListener(this@CancellationTwoActivity)
        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimmed length decides the state: "12345" keeps the button grey and disabled,
                // while "123456" turns it red and enables it.
                val code = s.toString().trim()
                if (!TextUtils.isEmpty(code) && code.length >= 6) {
                    tvSure.background =
                        ContextCompat.getDrawable(this@CancellationTwoActivity,
                            R.drawable.red_eb_to_light_red_ten_cricle_shape)
                    tvSure.isEnabled = true
                } else {
                    tvSure.background = ContextCompat.getDrawable(this@CancellationTwoActivity,
                        R.drawable.hui_da_10_circle_shape_bg)
                    tvSure.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack, R.id.tvSee -> finish()
            R.id.tvGetCode -> {
                // Disabled before sending so repeated taps do not request duplicate codes. It
                // becomes clickable again on failure, on fault, or when the countdown finishes.
                tvGetCode.isEnabled = false
                tvSure.background =
                    ContextCompat.getDrawable(this@CancellationTwoActivity, R.drawable.hui_da_10_circle_shape_bg)
                requestData()
            }
            R.id.tvSure -> {
                // Blocks repeat submissions while the request is pending. The failure and fault
                // callbacks re-enable the button.
                tvSure.isEnabled = false
                val mobile = SPUtils.getSpUtils()[this@CancellationTwoActivity, "customerMobile", ""] as String
                MyParms.maps["mobile"] = mobile
                val code = etCode.editableText.toString()
                MyParms.maps["verificationCode"] = code.trim()
                MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                HttpRequest.getHttpRequest().postJsonRequest(this@CancellationTwoActivity,
                    MyParms.CANCEL_ACCOUNT,
                    MyParms.maps, this@CancellationTwoActivity)
                MyParms.maps.clear()
                showLoadDialog()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops later ticks from touching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Runs on the main thread so view, dialog and toast work happen there whichever thread
        // delivers the callback.
        runOnUiThread {
            disLoadDialog()
            when (action) {
                MyParms.VERIFICATION_CODE -> {
                    // Starts the countdown only once the server has confirmed the code request.
                    countDownTimer!!.start()
                }
                MyParms.CANCEL_ACCOUNT -> {
                    Toast.makeText(applicationContext, "注销成功", Toast.LENGTH_SHORT).show()
                    // After cancellation, this clears the Udesk session and its stored token,
                    // closes every tracked activity, wipes SPUtils preferences, removes the JPush
                    // alias and opens LoginActivity.
                    UdeskSDKManager.getInstance().logoutUdesk()
                    PreferenceHelper.write(this@CancellationTwoActivity, "init_base_name", "sdktoken", "")
                    AppManager.finishAllActivity()
                    SPUtils.getSpUtils().clear(this@CancellationTwoActivity)
                    JPushInterface.deleteAlias(applicationContext, 1)
                    startActivity(Intent(this@CancellationTwoActivity, LoginActivity::class.java))
                    finish()
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            when (action) {
                // Re-enables only the button whose request failed, so the other button's state is
                // left as it is.
                MyParms.VERIFICATION_CODE -> tvGetCode.isEnabled = true
                MyParms.CANCEL_ACCOUNT -> {
                    tvSure.isEnabled = true
                    tvSure.background =
                        ContextCompat.getDrawable(this@CancellationTwoActivity,
                            R.drawable.red_eb_to_light_red_ten_cricle_shape)
                }
            }
            // A null error message is shown as an empty toast.
            Toast.makeText(applicationContext, if (error !== null) error else "", Toast.LENGTH_SHORT).show()
        }
    }

    // Mirrors requestFailureData, except the message is non-null and shown as given.
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            when (action) {
                MyParms.VERIFICATION_CODE -> tvGetCode.isEnabled = true
                MyParms.CANCEL_ACCOUNT -> {
                    tvSure.isEnabled = true
                    tvSure.background =
                        ContextCompat.getDrawable(this@CancellationTwoActivity,
                            R.drawable.red_eb_to_light_red_ten_cricle_shape)
                }
            }
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }
}
