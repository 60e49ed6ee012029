/*
 * Shows a single order that is either awaiting payment or cancelled, and lets the user cancel it
 * or pay for it. onCreate reads the order key and mode from the Intent, sets up the list, then
 * sends a payment inquiry; requestSuccess dispatches each response by its action name. The cancel
 * and pay dialogs report back through onDialogListener, which sends either a cancel request or a
 * pay-apply request, and the pay-apply response hands the returned payment string to PayTools.
 * Every request is built in the shared MyParms.maps, which is cleared right after each send, and
 * paying needs the orderNo that only the inquiry response supplies.
 */
package com.evnovo.jxih.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chinaums.pppay.unify.UnifyPayListener
import com.chinaums.pppay.unify.UnifyPayPlugin
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.OrderAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.BePayBean
import com.evnovo.jxih.bean.PayAddrBean
import com.evnovo.jxih.dialog.OrderDialog
import com.evnovo.jxih.dialog.PayChooseDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.PayTools
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_to_be_paid_view.*
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

/**
 * 待支付与已取消及已关闭
 */
class ToBePaidOrCancleActivity : BaseActivity(), View.OnClickListener, OnDialogListener,
    onRequestResultListener, UnifyPayListener {

    /**
     * Business order number taken from the inquiry response and sent as businessNo when paying; it
     * stays null until that response arrives.
     */
    var orderNo: String? = null
    var dataList: ArrayList<BePayBean>? = null
    var orderAdapter: OrderAdapter? = null
    //1待支付，其他为已取消
    var type = 1
    /**
     * Order key passed in as the MyParms.PARAMS_OTHER extra; the inquiry and cancel requests send
     * it as orderNo.
     */
    var orderRecordNo: String? = null
    //支付类型 2为微信 3为支付宝 4为云闪付
    var payType = 2
    //是否是支付宝返回
    var isAliPay = false
    /**
     * Only started in the pending mode when the expiry time is still in the future; onDestroy
     * cancels it.
     */
    var downTimer : CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_to_be_paid_view)
        // initView has to run first because it reads orderRecordNo from the Intent, and the
        // request sent below uses that value; initData must also build the list and adapter before
        // any response tries to fill them.
        initView()
        initData()
        initListener()
        //网络请求
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // The shared map is filled, posted and cleared in one pass, so the parameters of one
        // request never carry into the next one.
        MyParms.maps["orderNo"] = orderRecordNo
        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this@ToBePaidOrCancleActivity, "userId", "")
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this@ToBePaidOrCancleActivity, MyParms.PAY_INQUIRY, MyParms.maps, this)
        MyParms.maps.clear()
        // The loading dialog is dismissed through finishLoad in every response callback, whether
        // it succeeds, fails or faults.
        showLoadDialog()
    }

    override fun initView() {
        orderRecordNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
        // A missing extra defaults to 1, the pending-payment mode; any other value shows the
        // cancelled title and hides both the countdown row and the bottom buttons.
        type = intent.getIntExtra(MyParms.PARAMS, 1)
        if (type == 1) {
            tvTitle.text = "待支付"
        } else {
            tvTitle.text = "已取消"
            rlTime.visibility = View.GONE
            rlBottomLay.visibility = View.GONE
        }
    }

    override fun initData() {
        dataList = ArrayList()
        val manager = LinearLayoutManager(this@ToBePaidOrCancleActivity)
        manager.orientation = RecyclerView.VERTICAL
        orderAdapter = OrderAdapter(this@ToBePaidOrCancleActivity, dataList)
        rvList.layoutManager = manager
        rvList.adapter = orderAdapter
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        cancleBtn.setOnClickListener(this)
        nowPayBtn.setOnClickListener(this)
    }

    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            // data1 chooses the action: 1 sends a cancel request and 2 sends a pay request. A null
            // or non-Int value matches neither branch, so nothing is sent.
            val type = data1 as? Int
            when (type) {
                1 -> {
                    MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this@ToBePaidOrCancleActivity, "userId", "")
                    MyParms.maps["orderNo"] = orderRecordNo
                    MyParms.maps["reason"] = "不想要了"
                    MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                    HttpRequest.getHttpRequest().postJsonRequest(this@ToBePaidOrCancleActivity,  MyParms.ORDER_CANCEL, MyParms.maps, this@ToBePaidOrCancleActivity)
                    MyParms.maps.clear()
                    showLoadDialog()
                }
                2 -> {
                    // The position of the chosen option maps to payType: 1 to 2, 2 to 3 and 3 to
                    // 4, using the codes listed on payType. Any other position keeps the previous
                    // payType, which starts at 2.
                    when (position) {
                        1 -> {
                            payType = 2
                        }
                        2 -> {
                            payType = 3
                        }
                        3 -> {
                            payType = 4
                        }
                    }
                    // orderNo stays empty until the inquiry response has been parsed, so a tap
                    // before then only shows a retry toast.
                    if (TextUtils.isEmpty(orderNo)) {
                        Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show()
                    } else {
                        MyParms.maps["businessNo"] = orderNo
                        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this@ToBePaidOrCancleActivity, "userId", "")
                        MyParms.maps["payType"] = payType
                        MyParms.maps["parOrg"] = 2
                        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                        HttpRequest.getHttpRequest().postJsonRequest(this@ToBePaidOrCancleActivity,  MyParms.PAY_APPLY, MyParms.maps, this@ToBePaidOrCancleActivity)
                        MyParms.maps.clear()
                        showLoadDialog()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResult(resultCode: String?, resultInfo: String?) {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.cancleBtn -> {
                OrderDialog(this@ToBePaidOrCancleActivity, this).show()
            }
            R.id.nowPayBtn -> {
                PayChooseDialog(this@ToBePaidOrCancleActivity, this).show()
            }
        }
    }

    /**
     * Turns off both actions and dims the pay button's text after the payment window has closed.
     */
    fun setViewEnable() {
        cancleBtn.isEnabled = false
        nowPayBtn.isEnabled = false
        nowPayBtn.setTextColor(nowPayBtn.resources.getColor(R.color.white_40))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // The response is handled on the UI thread because every branch below updates views.
        runOnUiThread {
            try {
                finishLoad()
                when (action) {
                    MyParms.PAY_APPLY -> {
                        // This flag makes onResume close the screen when the user comes back from
                        // the payment step that uses code 3.
                        if (payType == 3) {
                            isAliPay = true
                        }
                        // A missing data or appPayRequest field gives an empty string, and that
                        // empty string is still passed on to the chosen PayTools method.
                        val pay_order = body?.getJSONObject("data")?.getString("appPayRequest") ?: ""
                        when (payType) {
                            2 -> {
                                PayTools.getTools().payWX(this, pay_order.toString())
                            }
                            3 -> {
                                PayTools.getTools().payAliPay(this@ToBePaidOrCancleActivity, pay_order.toString())
                            }
                            4 -> {
                                PayTools.getTools().payCloudQuickPay(this@ToBePaidOrCancleActivity, pay_order.toString())
                            }
                        }
                    }
                    MyParms.ORDER_CANCEL -> {
                        Toast.makeText(this@ToBePaidOrCancleActivity, "取消订单成功", Toast.LENGTH_SHORT).show()
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    MyParms.PAY_INQUIRY -> {
                        // A missing orderMast falls back to an empty string; when parsing gives no
                        // bean, the header fields and the countdown are skipped.
                        val orderMast = body?.getJSONObject("data")?.getJSONObject("orderMast") ?: ""
                        val payAddrBean = JSON.parseObject(orderMast.toString(), PayAddrBean::class.java)
                        if (payAddrBean != null) {
                            orderNo = payAddrBean.orderNo
                            if (type == 1) {
                                val datPayExpire = payAddrBean.datPayExpire ?: ""
                                if (TextUtils.isEmpty(datPayExpire)) {
                                    tvDownTime.text = "已到期"
                                    setViewEnable()
                                } else {
                                    val nowTime = System.currentTimeMillis()
                                    val payTime = PublicTools.getTools().Date2TimeStamp(datPayExpire)
                                    // An expiry time that has already passed is treated the same
                                    // as one that is missing: the screen shows the expired text
                                    // and both buttons are disabled.
                                    if (payTime < nowTime) {
                                        tvDownTime.text = "已到期"
                                        setViewEnable()
                                    } else {
                                        val paySub = payTime - nowTime
                                        // The timer runs for the exact time left and ticks once
                                        // per second; for example, an expiry 90 seconds away gives
                                        // paySub = 90000.
                                        downTimer = object : CountDownTimer(paySub, 1000) {
                                            override fun onFinish() {
                                                tvDownTime.text = "已到期"
                                                setViewEnable()
                                            }

                                            override fun onTick(millisUntilFinished: Long) {
                                                // The label shows only minutes and seconds. Example:
                                                // 3,725,000 ms left gives a day remainder of
                                                // 3,725,000; removing whole hours leaves 125,000,
                                                // which is minute 2 and second 5, so the label reads
                                                // "02:05".
                                                val day = 1000 * 60 * 60 * 24
                                                //不足一天的剩余毫秒数
                                                var remainder = millisUntilFinished % day
                                                val hour = 1000 * 60 * 60
                                                //不足一小时的剩余毫秒数
                                                remainder -= remainder / hour * hour
                                                val minute = remainder / (1000 * 60)
                                                remainder -= minute * (1000 * 60)
                                                val second = remainder / 1000

                                                tvDownTime?.let {
                                                    val StrNumber =
                                                        String.format("%s:%s",
                                                            if (minute < 10) "0$minute" else minute,
                                                            if (second < 10) "0$second" else second)
                                                    it.text = StrNumber
                                                }
                                            }

                                        }
                                        downTimer?.start()
                                    }
                                }
                            }
                            tvOrderNum.text = "订单号：${payAddrBean.orderNo}"
                            tvName.text = payAddrBean.contactPerson ?: "无"
                            tvPhone.text = payAddrBean.mobile ?: "无"
                            tvAddr.text = String.format("%s%s%s%s",
                                payAddrBean.addressProvince ?: "", payAddrBean.addressCity ?: "",
                                payAddrBean.addressDistrict ?: "", payAddrBean.addressDetail ?: "")
                        }
                        // The stores array is summed across every sub-order of every store, adding
                        // num into the item count and amtPay into the goods total.
                        val stores = body?.getJSONObject("data")?.getJSONArray("stores") ?: ""
                        val beanList = JSON.parseArray(stores.toString(), BePayBean::class.java)
                        var total = BigDecimal(0.00)
                        var productCount = 0
                        // The price fields and the list are refreshed only when at least one store
                        // is parsed; an empty result leaves them as they were.
                        if (beanList != null && beanList.size > 0) {
                            for (item in beanList) {
                                val subOrders = item.subOrders
                                if (subOrders != null) {
                                    for (sub in subOrders) {
                                        productCount += sub.num

                                        total = total.add(BigDecimal(sub.amtPay))
                                    }
                                }
                            }
                            tvProductCount.text = "x$productCount"
                            // The total is rounded half-up to two decimals; for example, 10.005
                            // plus 2.5 shows as ¥12.51.
                            tvPriceCount.text = "¥${total.setScale(2, RoundingMode.HALF_UP)}"
                            // If the order header did not parse, the !! here throws, and the catch
                            // below stops the rest of this update.
                            tvPayPrice.text = payAddrBean!!.amtPayTotal.toString()
                            tvPriceFree.text = "¥${payAddrBean.freightPrice}"
                            tvRemarks.text = payAddrBean.desc ?: "无"
                            tvCreateTime.text = payAddrBean.datOrder ?: "无"
                            // The list is cleared and refilled in place because the adapter holds
                            // this same dataList instance.
                            dataList?.clear()
                            dataList?.addAll(beanList)
                            orderAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A null error message produces an empty toast instead of a crash.
            Toast.makeText(this@ToBePaidOrCancleActivity, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this@ToBePaidOrCancleActivity, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    fun finishLoad() {
        disLoadDialog()
    }

    override fun onResume() {
        super.onResume()
        // This runs when the user returns from the payment step that uses code 3. It posts "1" on
        // the myOrder event channel, resets the flag so the post happens once, and then closes the
        // screen.
        if (payType == 3 && isAliPay) {
            LiveEventBus
                .get("myOrder", String::class.java)
                .post("1")
            isAliPay = false
            finish()
        }
    }

    override fun onDestroy() {
        // The UnifyPayPlugin instance tied to this activity is cleaned before the activity is
        // destroyed.
        UnifyPayPlugin.getInstance(this@ToBePaidOrCancleActivity).clean()
        super.onDestroy()
        dataList?.clear()
        // Cancelling the timer stops onTick and onFinish from updating views after the activity
        // has been destroyed.
        downTimer?.cancel()
    }
}
