/*
 * Shows the payment outcome for an order number passed in the intent. It posts one pay-result
 * query and starts a 10-second countdown, then switches the screen among four states through
 * setView. The request listener callbacks each cancel the countdown, and a successful reply maps
 * resultNo to a state. If the countdown ends first, the timeout state appears with a tappable
 * refresh label. The two buttons open the main screen or the order list and finish this one.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

class PaymentResultsActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {

    /**
     * Kept so the listener callbacks and onDestroy can cancel it; stays null when no order number
     * was given.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Read once in initData and sent with every query, including refreshes.
     */
    var orderNo:String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_results_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "支付"
    }

    override fun initData() {
        orderNo=intent.getStringExtra(MyParms.PARAMS)
        // A missing or empty order number goes straight to the failure state, with no query and no
        // timer.
        if(TextUtils.isEmpty(orderNo)){
            setView(3,0.0)
        }else{
            requestData(false)
            initTimer()
        }
    }

    private fun initTimer(){
        // Runs 10000 ms and ticks every 1000 ms; with 7400 ms left, integer division gives 7 and
        // the label shows "7s".
        countDownTimer=object : CountDownTimer(10000,1000){
            override fun onTick(surplus: Long) {
                val tvTipResult = findViewById<TextView>(R.id.tvTipResult)
                tvTipResult.text=String.format("%s%s",(surplus/1000).toInt(),"s")
            }

            override fun onFinish() {
                // Reached only if no callback cancelled the timer first; the timeout state also
                // sets the refresh text that onClick checks for.
                setView(2,0.0);
            }

        }.start()
    }

    /**
     * Only type 4 reads money. A type outside 1 to 4 matches no branch and leaves the views
     * unchanged.
     */
    private  fun setView(type:Int,money:Double){
        when(type){
            //类型为1，正在查询
            1->{
                Glide.with(this@PaymentResultsActivity).asGif().load(R.mipmap.order_search).into(findViewById<ImageView>(R.id.ivResult))
                val tvTipResult = findViewById<TextView>(R.id.tvTipResult)
                tvTipResult.setTextColor(resources.getColor(R.color.hui_ff6))
                val tvPayResult = findViewById<TextView>(R.id.tvPayResult)
                tvPayResult.text="正在查询支付结果"
                val tvFlagResult = findViewById<TextView>(R.id.tvFlagResult)
                tvFlagResult.text=""
            }
            //类型为2，查询超时
            2->{
                Glide.with(this@PaymentResultsActivity).load(R.mipmap.order_overtime).into(findViewById<ImageView>(R.id.ivResult))
                val drawable = resources.getDrawable(R.mipmap.refresh_red)
                drawable.setBounds(0,0,drawable.intrinsicWidth, drawable.intrinsicHeight)
                val tvTipResult = findViewById<TextView>(R.id.tvTipResult)
                tvTipResult.text="刷新结果"
                tvTipResult.setCompoundDrawables(null, null, drawable, null)
                tvTipResult.setTextColor(resources.getColor(R.color.red_ffe))
                val tvPayResult = findViewById<TextView>(R.id.tvPayResult)
                tvPayResult.text="查询超时"
                val tvFlagResult = findViewById<TextView>(R.id.tvFlagResult)
                tvFlagResult.text="网络故障，请勿取消订单"
            }
            //类型为3,支付失败
            3->{
                Glide.with(this@PaymentResultsActivity).load(R.mipmap.order_fail).into(findViewById<ImageView>(R.id.ivResult))
                val tvTipResult = findViewById<TextView>(R.id.tvTipResult)
                tvTipResult.text=""
                val tvPayResult = findViewById<TextView>(R.id.tvPayResult)
                tvPayResult.text="支付失败"
                val tvFlagResult = findViewById<TextView>(R.id.tvFlagResult)
                tvFlagResult.text="如果扣款成功，请勿取消订单\n我们将在24小时内修复支付状态"
            }
            //类型为4，支付成功
            4->{
                Glide.with(this@PaymentResultsActivity).load(R.mipmap.order_success).into(findViewById<ImageView>(R.id.ivResult))
                val tvTipResult = findViewById<TextView>(R.id.tvTipResult)
                tvTipResult.setTextColor(resources.getColor(R.color.hui_ff6))
                tvTipResult.text=money.toString()
                val tvPayResult = findViewById<TextView>(R.id.tvPayResult)
                tvPayResult.text="支付成功"
                val tvFlagResult = findViewById<TextView>(R.id.tvFlagResult)
                tvFlagResult.text=""
            }
        }
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTipResult).setOnClickListener(this)
        findViewById<Button>(R.id.bacIndexBtn).setOnClickListener(this)
        findViewById<Button>(R.id.seeOrderBtn).setOnClickListener(this)
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is a shared static map; it is filled, posted and then cleared, so these
        // entries do not leak into the next request built from it.
        MyParms.maps.put("orderNo", orderNo)
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.PAY_RESULT, MyParms.maps, this)
        MyParms.maps.clear()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.tvTipResult -> {
                val trim = findViewById<TextView>(R.id.tvTipResult).text.toString().trim()
                // The label only re-queries while it shows the refresh text from the timeout
                // state, compared ignoring case; the countdown is not restarted here.
                if ("刷新结果".equals(trim,true)){
                    requestData(false)
                }
            }

            R.id.bacIndexBtn -> {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            R.id.seeOrderBtn -> {
                startActivity(Intent(this, MyOrderActivity::class.java))
                finish()
            }
            else -> {}
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // View updates are wrapped in runOnUiThread so they run on the main thread, whatever
        // thread the listener calls from.
        runOnUiThread {
            countDownTimer?.cancel()
            if (action == MyParms.PAY_RESULT) {
                // resultNo 1 shows timeout, 2 shows failure and 3 shows success. A null body gives
                // null here and falls to the else branch, so it also shows failure.
                when (body?.getIntValue("resultNo")) {
                    1 -> setView(2,0.0)
                    2 -> setView(3,0.0)
                    3 -> {
                        // amtPay is displayed through Double.toString, so 12.5 appears as "12.5".
                        val money=body?.getDoubleValue("amtPay") ?: 0.0
                        setView(4,money) // 支付成功

                    }
                    else -> setView(3,0.0)
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            countDownTimer?.cancel()
            // A failure response only shows its error in a toast, or an empty toast when the error
            // is null; the screen state stays as it was.
            Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            countDownTimer?.cancel()
            // Only this exact timeout message switches to the timeout state; any other fault
            // leaves the screen unchanged.
            if ("服务超时" == mistake) {
                setView(2,0.0)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onTick and onFinish from touching views after the activity is
        // destroyed.
        countDownTimer?.cancel()
    }
}
