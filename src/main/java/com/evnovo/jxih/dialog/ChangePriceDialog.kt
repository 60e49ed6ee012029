/*
 * Shows an order's items in a centred dialog so their unit prices can be edited within allowed
 * bounds, with a countdown to the payment expiry. onCreate sets up the window, then initData fills
 * the order number, timer, item count, total and list, then initListener wires the two buttons.
 * Price edits come back from ChangePriceAdapter through onAdapterViewClick, which stores each one
 * in the item's editPrice and recomputes the total. On confirm, the same editPrice values are
 * checked and the whole list is sent to the listener. dismiss cancels the timer so its callbacks
 * stop touching views.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ChangePriceAdapter
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.bean.OrderRecordsBean
import com.evnovo.jxih.bean.ShopPayCanBean
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 改价Dialog
 */
class ChangePriceDialog : BaseDialog, View.OnClickListener, onAdapterAnyListener {

    /**
     * Its recordOrderList is shared with the adapter, so edits written here and in the adapter
     * affect the same items.
     */
    var orderBean: ShopPayCanBean

    var listener: OnDialogListener

    /**
     * Kept in a field so initData can replace it and dismiss can cancel it.
     */
    var downTimer: CountDownTimer? = null
    constructor(context: Context, orderBean: ShopPayCanBean, listener: OnDialogListener) : super(context, R.style.dialog) {
        this.orderBean = orderBean
        this.listener = listener

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_price_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        // Sets a centred window that wraps its content, and taps outside close the dialog.
        var attr = window?.attributes
        attr?.apply {
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }

        window?.attributes = attr
        setCanceledOnTouchOutside(true)
    }

    override fun initData() {
    findViewById<TextView>(R.id.tvOrderNum).text = "订单号："+orderBean.orderNo

        // A null expiry falls back to "0" so the parse below always gets a string.
        var datPayExpire = orderBean.datPayExpire ?: "0"
        var startTime = System.currentTimeMillis()
        var  endTime = PublicTools.getTools().Date2TimeStamp(datPayExpire)
        // If the expiry is already past, no timer is started and the timer row and its line are
        // hidden at once.
        if (endTime < startTime)
        {
            findViewById<View>(R.id.lineView).setVisibility(View.GONE)
            findViewById<RelativeLayout>(R.id.rlTimeBtnLay).setVisibility(View.GONE)

        }else{
            var differValue = endTime- startTime
            if (downTimer != null) {
                downTimer!!.cancel()
            }
            // Ticks once a second until the expiry, and each tick redraws the remaining time.
            downTimer = object : CountDownTimer(differValue,1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // The remaining milliseconds are split into days, hours, minutes and seconds
                    // by subtracting each larger unit in turn.
                    val day = millisUntilFinished / (24 * 60 * 60 * 1000)
                    //计算差多少小时
                    var millisUntilFinished = millisUntilFinished
                    millisUntilFinished -= day * 24 * 60 * 60 * 1000
                    val hour = millisUntilFinished / (60 * 60 * 1000)
                    //计算差多少分钟
                    millisUntilFinished -= hour * 60 * 60 * 1000
                    val minute = millisUntilFinished / (60 * 1000)
                    //计算差多少秒
                    millisUntilFinished -= minute * 60 * 1000
                    val second = millisUntilFinished / 1000
                    findViewById<TextView>(R.id.tvEffecTime).let {
                        // Only minutes and seconds are shown, padded to two digits. For example,
                        // 125000 ms left gives 2 minutes and 5 seconds, shown as 02:05.
                        it?.text = String.format("%s:%s",if( minute<10)"0" + minute else minute,if(second <10) "0" + second else second)

                    }
                }

                // Hides the same views as the expired case above.
                override fun onFinish() {
                    findViewById<View>(R.id.lineView).setVisibility(View.GONE)
                    findViewById<RelativeLayout>(R.id.rlTimeBtnLay).setVisibility(View.GONE)

                }
            }
            downTimer!!.start()


        }

        // A null list becomes an empty one, so the count shows 0 and the total ¥0.00.
        orderBean.apply {
            var recordOrderList = recordOrderList ?: ArrayList()
            var totalCount = 0
            var totalPrice = BigDecimal(0)
            recordOrderList.forEach {
                totalCount += it.num
                // The first total uses amtSale times num. Later totals use editPrice instead.
                // BigDecimal(double) keeps the exact binary value and setScale rounds it; for
                // example 9.9 × 3 is shown as ¥29.70.
                totalPrice = totalPrice.add(BigDecimal(it.amtSale).multiply(BigDecimal(it.num)))
                // Each editable price starts at amtUnit, which is what the confirm checks see if
                // the user edits nothing.
                it.editPrice = it.amtUnit
            }
            findViewById<TextView>(R.id.tvTotalCount).text = "共${totalCount}件商品"
            findViewById<TextView>(R.id.tvPrice).text = "¥" + totalPrice.setScale(2, RoundingMode.HALF_UP)
            findViewById<RecyclerView>(R.id.rvList).apply {
                val linearLayoutManager = LinearLayoutManager(this@ChangePriceDialog.context)
                linearLayoutManager.orientation = OrientationHelper.VERTICAL
                val mAdapter = ChangePriceAdapter(this@ChangePriceDialog.context, recordOrderList)
                mAdapter.setAdapterClickListener(this@ChangePriceDialog)
                layoutManager = linearLayoutManager
                adapter = mAdapter
            }
        }


    }

    override fun initListener() {
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        findViewById<Button>(R.id.changeBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvCancel -> {
                dismiss()
            }
            R.id.changeBtn -> {
                // Moves focus to the layout and hides the keyboard so a price still being typed is
                // committed before the checks read editPrice.
                findViewById<LinearLayout>(R.id.llLay).requestFocus()
                hideSoftKeyboard(context, arrayListOf(findViewById<Button>(R.id.changeBtn)))
             // First check: any item whose editPrice is exactly 0.0 blocks the submit with a
             // centred toast.
             var priceZeroList =   orderBean.recordOrderList?.filter{
                    it?.editPrice == 0.0
                }
             priceZeroList?.takeIf { it.size >0 }?.let {
                 val toast = Toast.makeText(context, "请输入正常价", Toast.LENGTH_SHORT)
                 toast.setGravity(Gravity.CENTER, 0, 0)
                 toast.show()
                 return
             }

            // Second check: each editPrice must lie between amtAgency and amtSale, both ends
            // included. For example, with agency 8 and sale 10, the value 7.5 or 10.5 is rejected.
            var priceFalseList =   orderBean.recordOrderList?.filter {
                val agencyPrice = it.amtAgency
                val salePrice = it.amtSale
                var editPrice = it.editPrice
                 !(editPrice>= agencyPrice && editPrice<=salePrice)

            }
                priceFalseList?.takeIf { it.size >0 }?.let {
                    val toast = Toast.makeText(context, "请输入正常价", Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                    return
                }

                // Only reached when both checks pass. It sends the edited list with both codes set
                // to 1, then closes.
                listener?.onDialogListener(1,1,orderBean.recordOrderList)
                dismiss()
            }
        }
    }

    /**
     * Called by the adapter with the item position and the new price in data1. If data1 is not a
     * Double, or the list is shorter than the position, the exception is printed and the total is
     * left unchanged.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            val priceStr = data1 as Double
            orderBean.recordOrderList?.get(postion)?.editPrice = priceStr
            var totalPrice = BigDecimal(0)
            orderBean.recordOrderList?.forEach {
                // Recomputed from every item's editPrice and num. For example, prices 5.0×2 and
                // 3.5×1 give ¥13.50.
                totalPrice = totalPrice.add(BigDecimal(it.editPrice).multiply(BigDecimal(it.num)))
            }
            findViewById<TextView>(R.id.tvPrice).text = "¥" + totalPrice.setScale(2, RoundingMode.HALF_UP)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        super.dismiss()
        if (downTimer != null) {
            downTimer!!.cancel()
        }
    }
}
