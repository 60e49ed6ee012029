/*
 * Shows the result of a payment lookup for the order number passed in the intent. On start it
 * posts one query to PAY_RESULT and runs a 10-second countdown. The server's resultNo, a failed
 * request, or the end of the countdown then chooses one display state in setView, and every
 * response callback cancels the countdown first. When the intent carries a non-blank PARAMS_OTHER
 * value, the two navigation buttons stay disabled until a successful payment starts a 3-second
 * timer or the user taps tvInsurance. Either of those opens MyWebActivity with that value. Without
 * an order number, the failure state is shown and no request is sent.
 */
package com.evnovo.jxih.activity.common

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.order.mine.MyOrderActivity
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

class PaymentResultsActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {
    /**
     * Query countdown started by initTimer. Every request callback cancels it, and if it runs out,
     * onFinish switches to the timeout state.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Three-second timer started only after a successful payment when PARAMS_OTHER is non-blank.
     * It is cancelled by a tvInsurance tap or onDestroy.
     */
    var insuranDownTimer: CountDownTimer? = null
    /**
     * Order number from the PARAMS extra; requestData sends it as "orderNo".
     */
    var orderNo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_results_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        (findViewById(R.id.tvTitle) as TextView).text = "支付"

        // A non-blank PARAMS_OTHER extra marks the order as one that must go on to the web page.
        // The buttons are disabled so the user cannot leave before that hand-off.
        val insurance = intent.getStringExtra(MyParms.PARAMS_OTHER) ?: ""
        if (insurance.isNotBlank() && insurance.isNotEmpty()) {
            (findViewById(R.id.tvInsurance) as TextView).text =
                intent.getStringExtra(MyParms.PARAMS_VALUE)
                    ?: ""
            setBtnClickAble(false)
        } else {
            setBtnClickAble(true)
        }

    }

    /**
     * Sets both clickable and enabled on the home and order buttons, so they look and behave as
     * one switch.
     */
    private fun setBtnClickAble(b: Boolean) {
        (findViewById(R.id.bacIndexBtn) as Button).run {
            isClickable = b
            isEnabled = b
        }

        (findViewById(R.id.seeOrderBtn) as Button).run {
            isClickable = b
            isEnabled = b
        }
    }

    override fun initData() {
        orderNo = intent.getStringExtra(MyParms.PARAMS)
        // A null or empty order number goes straight to failure (flag 3), and neither the request
        // nor the countdown is started.
        if (orderNo.isNullOrEmpty()) {
            setView(3, 0.0)
        } else {
            requestData(false)
            initTimer()
        }
    }

    private fun initTimer() {
        // Ticks every 1000 ms for 10000 ms. A tick with 7400 ms left becomes 7400 / 1000 = 7 and
        // shows "7s".
        countDownTimer = object : CountDownTimer(10000, 1000) {
            override fun onTick(l: Long) {
                val time = (l / 1000).toInt()
                (findViewById(R.id.tvTipResult) as TextView).text = String.format("%s%s", time,"s" )
            }

            override fun onFinish() {
                setView(2, 0.0)
            }
        }
        countDownTimer?.start()
    }


    private fun initInsuranceTimer() {
        // Ticks every 1000 ms for 3000 ms. onTick shows the whole seconds left, for example 2600
        // ms gives 2. onFinish re-enables the buttons, clears the message and opens MyWebActivity
        // with PARAMS_OTHER under the PARAMS key.
        insuranDownTimer = object :CountDownTimer(3000,1000){
            override fun onFinish() {
                setBtnClickAble(true)
                (findViewById(R.id.tvFlagResult) as TextView).text = ""
                val toWebStr:String = intent?.getStringExtra(MyParms.PARAMS_OTHER) ?: ""
                val webIntent = Intent(this@PaymentResultsActivity , MyWebActivity::class.java)
                webIntent.putExtra(MyParms.PARAMS , toWebStr)
                startActivity(webIntent)
            }

            override fun onTick(millisUntilFinished: Long) {
                (findViewById(R.id.tvFlagResult) as TextView).text = String.format("%s秒后自动跳转", (millisUntilFinished / 1000).toInt(), "s")
            }
        }
        insuranDownTimer?.start()
    }

    /**
     * Display states: 1 loading, 2 timeout with a tappable refresh label, 3 failed, 5 cancelled
     * (sharing the failure layout), 4 success showing amountPay. The amount is only used in state
     * 4. Each state skips view updates once the activity is finishing.
     */
    private fun setView(flag: Int, amountPay: Double) {
        when (flag) {
            1 -> {  //加载
                setBtnClickAble(true)
                if (!isFinishing) {
                    Glide.with(this).asGif().load(R.mipmap.order_search)
                        .into(findViewById(R.id.ivResult) as ImageView)
                    (findViewById(R.id.tvTipResult) as TextView).setTextColor(resources.getColor(R.color.hui_ff6))
                    (findViewById(R.id.tvPayResult) as TextView).text = "正在查询支付结果"
                    (findViewById(R.id.tvFlagResult) as TextView).text = ""
                }
            }

            2 -> {  //查询超时，可刷新
                setBtnClickAble(true)
                if (!isFinishing) {
                    Glide.with(this).load(R.mipmap.order_overtime)
                        .into(findViewById(R.id.ivResult) as ImageView)
                    val drawable = resources.getDrawable(R.mipmap.refresh_red)
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    (findViewById(R.id.tvTipResult) as TextView).text = "刷新结果"
                    (findViewById(R.id.tvTipResult) as TextView).setCompoundDrawables(
                        null, null, drawable, null
                    )
                    (findViewById(R.id.tvTipResult) as TextView).setTextColor(resources.getColor(R.color.red_ffe))

                    (findViewById(R.id.tvPayResult) as TextView).text = "查询超时"
                    (findViewById(R.id.tvFlagResult) as TextView).text = "网络故障，请勿取消订单"
                }
            }
            3,5 -> {  //失败
                setBtnClickAble(true)
                if (!isFinishing) {
                    Glide.with(this).load(R.mipmap.order_fail)
                        .into(findViewById(R.id.ivResult) as ImageView)
                    (findViewById(R.id.tvTipResult) as TextView).text = ""
                    (findViewById(R.id.tvPayResult) as TextView).text = if(flag == 3)"支付失败" else "取消支付"
                    (findViewById(R.id.tvFlagResult) as TextView).text =
                        "如果扣款成功，请勿取消订单\n我们将在24小时内修复支付状态"
                }
            }
            // Unlike the other states, success does not re-enable the buttons. For PARAMS_OTHER
            // orders they stay disabled until the insurance timer finishes or tvInsurance is
            // tapped.
            4 -> {  //成功
                if (!isFinishing) {
                    Glide.with(this).load(R.mipmap.order_success)
                        .into(findViewById(R.id.ivResult) as ImageView)
                    (findViewById(R.id.tvTipResult) as TextView).setTextColor(resources.getColor(R.color.hui_ff6))
                    (findViewById(R.id.tvTipResult) as TextView).text =
                        "$amountPay"
                    (findViewById(R.id.tvPayResult) as TextView).text = "支付成功"

                    //如果是保险的订单则需要处理界面跳转
                    val insurance = intent.getStringExtra(MyParms.PARAMS_OTHER) ?: ""
                    if (insurance.isNotBlank() && insurance.isNotEmpty()) {
                        (findViewById(R.id.tvFlagResult) as TextView).text = "3秒后自动跳转"
                        initInsuranceTimer()
                    } else {
                        (findViewById(R.id.tvFlagResult) as TextView).text = ""
                        (findViewById(R.id.tvInsurance) as TextView).text = ""
                    }
                }
            }
        }
    }

    override fun initListener() {
        (findViewById(R.id.ivBack) as FrameLayout).setOnClickListener(this)
        (findViewById(R.id.tvTipResult) as TextView).setOnClickListener(this)
        (findViewById(R.id.bacIndexBtn) as Button).setOnClickListener(this)
        (findViewById(R.id.seeOrderBtn) as Button).setOnClickListener(this)
        (findViewById(R.id.tvInsurance) as TextView).setOnClickListener(this)
    }

    /**
     * Fills the shared MyParms.maps with the order number, businessType 1 and the session map,
     * then posts it to PAY_RESULT with this activity as listener. The map is cleared right after
     * the call, so later requests that use it start empty.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["orderNo"] = orderNo
        MyParms.maps["businessType"] = 1
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.PAY_RESULT, MyParms.maps, this)
        MyParms.maps.clear()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.bacIndexBtn -> {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            R.id.seeOrderBtn -> {
                startActivity(Intent(this, MyOrderActivity::class.java))
                finish()
            }
            // Taps on the tip text only re-query when it holds the refresh label set by the
            // timeout state. During the countdown it shows "Ns", so taps then do nothing.
            R.id.tvTipResult -> {
                val tip = (findViewById(R.id.tvTipResult) as TextView).text.toString()
                if ("刷新结果".equals(tip.trim(), true)) {
                    requestData(false)
                }
            }
            // Manual jump to the web page. Both timers are cancelled so the automatic jump cannot
            // open a second MyWebActivity. The countdown message is cleared only if it is still
            // showing.
            R.id.tvInsurance->{
                countDownTimer?.cancel()
                insuranDownTimer?.cancel()
                setBtnClickAble(true)
                val tv = (findViewById(R.id.tvFlagResult) as TextView).text.toString().trim()
                if (tv.contains("自动跳转")){
                    (findViewById(R.id.tvFlagResult) as TextView).text = ""
                }
                val toWebStr:String = intent?.getStringExtra(MyParms.PARAMS_OTHER) ?: ""
                val webIntent = Intent(this, MyWebActivity::class.java)
                webIntent.putExtra(MyParms.PARAMS,toWebStr)
                startActivity(webIntent)
            }
        }
    }

    override fun requestSuccess(cmd: String, jsonObject: JSONObject?) {
        // The callback updates views and timers, so the work is posted to the UI thread.
        runOnUiThread {
            countDownTimer?.cancel()
            if (cmd == MyParms.PAY_RESULT) {
                // A null response defaults to 2, which is the failure state.
                val resultNo = jsonObject?.getIntValue("resultNo") ?: 2//查询结果code

                // Maps the server code to a display state: 1 → timeout (2), 2 → failure (3), 3 →
                // success (4) with amtPay, 4 → cancelled (5). Any other code is shown as failure.
                when (resultNo) {
                    1 -> setView(2, 0.0)//超时，允许重新刷新
                    2 -> setView(3, 0.0)//有问题，直接失败
                    3 -> {
                        val amount = jsonObject?.getDoubleValue("amtPay") ?: 0.00
                        setView(4, amount)//成功
                    }
                    4 -> setView(5, 0.0)//取消支付
                    else -> setView(3, 0.0)//有问题，直接失败
                }
            }
        }
    }

    /**
     * A failure message is shown as a toast, then the timeout state offers a refresh.
     */
    override fun requestFailureData(cmd: String, message: String?) {
        runOnUiThread {
            countDownTimer?.cancel()
            Toast.makeText(applicationContext, message ?: "", Toast.LENGTH_SHORT).show()
            setView(2, 0.0)
            setBtnClickAble(true)
        }

    }

    /**
     * Same recovery as requestFailureData but without a toast: buttons enabled, countdown stopped,
     * timeout state shown.
     */
    override fun requestFault(cmd: String, error: String) {
        runOnUiThread {
            setBtnClickAble(true)
            countDownTimer?.cancel()
            setView(2, 0.0)
        }

    }

    /**
     * Both timers are cancelled so their onTick and onFinish cannot touch views or start
     * MyWebActivity after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        insuranDownTimer?.cancel()
    }
}
