/*
 * Shows one purchase order that is either awaiting payment or cancelled, loads its details from
 * the server, lists its sub-orders with quantity and price totals and, for an order awaiting
 * payment, runs a payment countdown and offers a price change. onCreate reads the order number and
 * mode from the intent, then requestData posts STORE_ORDER_MAINTENANCE, and requestSuccess fills
 * the header views, the adapter's list and the timer. The change button copies the loaded
 * sub-orders into a ShopPayCanBean for ChangePriceDialog, whose callback posts ORDER_CHANGE_PRICE;
 * on success the activity posts a "shopOrder" event and closes. Each request fills the shared
 * MyParms.maps, posts it and clears it, and every network callback moves onto the UI thread before
 * touching views.
 */
package com.evnovo.jxih.activity

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.OrderInnerAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.BePayBean
import com.evnovo.jxih.bean.ChangePriceBean
import com.evnovo.jxih.bean.OrderRecordsBean
import com.evnovo.jxih.bean.ShopPayCanBean
import com.evnovo.jxih.bean.ShopTopInfoBean
import com.evnovo.jxih.dialog.ChangePriceDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import java.math.BigDecimal

/**
 * 采购订单 待支付 已取消
 */
class ToBePaidOrCancleShopActivity : BaseActivity(), View.OnClickListener, OnDialogListener,
    onRequestResultListener {
    /**
     * Only created for mode 1 when the expiry is still in the future; any earlier timer is
     * cancelled before a new one replaces it, and onDestroy cancels it too.
     */
    var downTimer: CountDownTimer? = null

    var orderAdapter: OrderInnerAdapter? = null
    /**
     * The same ArrayList instance is given to OrderInnerAdapter in initData, so adding to it and
     * calling notifyDataSetChanged is what refreshes the RecyclerView.
     */
    var dataList: ArrayList<BePayBean.SubOrdersBean>? = null
    /**
     * Stays null until the first detail response parses; onClick refuses to open the price dialog
     * while it is null.
     */
    var detailsBean: ShopTopInfoBean? = null
    /**
     * Order number taken from the intent and sent as "orderNo" in the detail request.
     */
    var recordNo: String? = null
    /**
     * Read from the intent in initView with a default of 1, so a caller that omits the extra gets
     * the awaiting-payment layout.
     */
    var type = 1 //1代表待支付 其他代表已取消
    /**
     * The requests in this class take the store number from SPUtils under MyParms.SHOP_NO, not
     * from this field.
     */
    var storeNo: String? = null
    /**
     * Rebuilt on every change-button press and read back in onDialogListener when the dialog
     * reports a price change.
     */
    var shopPayCanBean: ShopPayCanBean? = null

    /**
     * initView has to run before requestData because it sets recordNo from the intent, and
     * initData has to run before any response arrives because it creates dataList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_to_be_paid_shop_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is a shared map: keys are set, the map is posted, then cleared, so nothing
        // from this request carries into the next one built on it.
        MyParms.maps["orderNo"] = recordNo
        MyParms.maps["storeNo"] = SPUtils.spUtils[this , MyParms.SHOP_NO, ""]
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest()
            .postJsonRequest(this as Context?, MyParms.STORE_ORDER_MAINTENANCE, MyParms.maps, this)
        MyParms.maps.clear()
        // The loading dialog is dismissed by finishLoad in whichever result callback fires.
        if (isShow) showLoadDialog()
    }

    override fun initView() {
        recordNo = intent.getStringExtra(MyParms.PARAMS)
        storeNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
        type = intent.getIntExtra(MyParms.PARAMS_VALUE, 1)

        // In cancelled mode the timer row and change button are hidden here for good; in mode 1
        // their visibility is decided later from the expiry in the response.
        if (type == 1) {
            findViewById<TextView>(R.id.tvTitle).text = "待支付"
        } else {
            findViewById<TextView>(R.id.tvTitle).text = "已取消"
            findViewById<RelativeLayout>(R.id.rlTime).visibility = View.GONE
            findViewById<Button>(R.id.changeBtn).visibility = View.GONE
        }
    }


    /**
     * Builds the empty list and vertical RecyclerView once; rows only appear after the detail
     * response adds to dataList.
     */
    override fun initData() {
        dataList = ArrayList<BePayBean.SubOrdersBean>()
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        orderAdapter = OrderInnerAdapter(this@ToBePaidOrCancleShopActivity, dataList)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rvList).adapter = orderAdapter
    }


    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.changeBtn).setOnClickListener(this)

    }

    //-------------------自定义dialog回调------------------
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        // Position 1 is the only value this activity handles; any other position from the dialog
        // is ignored.
        if (position == 1) {//修改价格
            if (shopPayCanBean == null) return

            val priceList = ArrayList<ChangePriceBean>()

            if (shopPayCanBean != null) {
                val list = shopPayCanBean?.recordOrderList
                if (list != null) {
                    // Each price entry pairs a record number with the editPrice stored on the
                    // matching record of shopPayCanBean, the object handed to ChangePriceDialog in
                    // onClick.
                    for (bean in list) {
                        val priceBean = ChangePriceBean()
                        priceBean.amtPay = bean.editPrice
                        priceBean.orderRecordNo = bean.recordNo
                        priceList.add(priceBean)
                    }
                }
            }

            // The customer number comes from the "userId" preference and falls back to an empty
            // string when none is stored.
            MyParms.maps.put(
                "customerNo",
                SPUtils.spUtils[this , "userId", ""]
            ) //用户userID(当前登录用户ID)

            MyParms.maps.put("orderNo", shopPayCanBean?.orderNo) //订单编号
            MyParms.maps.put("storeNo", SPUtils.spUtils[this , MyParms.SHOP_NO, ""]) //店铺编号
            MyParms.maps.put("orderPriceList", priceList) //改价列表
            MyParms.maps.put(
                "sessionContext",
                PublicTools.tools.getMap(applicationContext)
            )
            HttpRequest.getHttpRequest().postJsonRequest(
                this as Context?,
                MyParms.ORDER_CHANGE_PRICE,
                MyParms.maps,
                this
            )
            MyParms.maps.clear()
            showLoadDialog()
        }
    }


    //----------------点击事件----------------
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }

            R.id.changeBtn -> { //修改
                // Without loaded details or at least one sub-order there is nothing to edit, so
                // the user is asked to retry instead of opening the dialog.
                if (detailsBean == null || dataList == null || dataList?.size!! <= 0) {
                    Toast.makeText(this, "请稍后再试", Toast.LENGTH_SHORT).show()
                    return
                }

                // A fresh snapshot is built on each press, so the dialog always works on the
                // sub-orders currently shown; a missing expiry is stored as "0".
                shopPayCanBean = ShopPayCanBean()
                shopPayCanBean?.orderNo = detailsBean?.orderNo
                shopPayCanBean?.datPayExpire = detailsBean?.datPayExpire ?: "0"
                val orderList = ArrayList<OrderRecordsBean>()
                if (dataList != null) {
                    // Copies the display fields, prices, quantity and record number of each
                    // sub-order into an OrderRecordsBean, keeping the list order.
                    for (bean in dataList!!) {
                        val beans = OrderRecordsBean()
                        beans.productImgUrl = bean.productImgUrl
                        beans.productTitle = bean.productTitle
                        beans.ownFeat = bean.ownFeat
                        beans.amtAgency = bean.amtAgency
                        beans.amtSale = bean.amtSale
                        beans.amtUnit = bean.amtUnit
                        beans.num = bean.num
                        beans.recordNo = bean.recordNo
                        orderList.add(beans)
                    }
                }
                shopPayCanBean?.recordOrderList = orderList

                // Passing this activity as the listener routes the dialog's result to
                // onDialogListener.
                ChangePriceDialog(this, shopPayCanBean!!, this@ToBePaidOrCancleShopActivity).show()

            }
        }
    }

    /**
     * 调用接口成功回调
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        // All view work runs inside runOnUiThread, so this callback may be invoked from any
        // thread.
        runOnUiThread {
            // Any exception while parsing or filling views is printed and the loading dialog
            // dismissed, leaving the screen as it was.
            try {
                finishLoad()
                when (action) {
                    MyParms.ORDER_CHANGE_PRICE -> {
                        Toast.makeText(this, "改价成功", Toast.LENGTH_SHORT).show()
                        // Other screens listening on the "shopOrder" channel receive "1" before
                        // this activity finishes.
                        LiveEventBus.get("shopOrder", String::class.java).post("1")
                        finish()
                    }

                    MyParms.STORE_ORDER_MAINTENANCE -> {
                        // The "data" object is turned back into JSON text and parsed into
                        // ShopTopInfoBean; a null result stops the handler before any view is
                        // touched.
                        val details =
                            JSON.parseObject("${body?.getJSONObject("data")}", ShopTopInfoBean::class.java) //详情
                        detailsBean = details
                        if (detailsBean == null) return@runOnUiThread

                        if (type == 1) {//待支付
                            val expire = detailsBean?.datPayExpire ?: ""
                            //剩余时间
                            if (TextUtils.isEmpty(expire)) {//无有效期
                                findViewById<RelativeLayout>(R.id.rlTime).visibility = View.GONE
                                findViewById<Button>(R.id.changeBtn).visibility = View.GONE
                            } else {
                                val current = System.currentTimeMillis()
                                // The converted expiry is compared against
                                // System.currentTimeMillis, so it is treated as epoch
                                // milliseconds.
                                val time = PublicTools.tools.Date2TimeStamp(expire)
                                if (time < current) {//有效期已过
                                    findViewById<RelativeLayout>(R.id.rlTime).visibility = View.GONE
                                    findViewById<Button>(R.id.changeBtn).visibility = View.GONE
                                } else {
                                    findViewById<RelativeLayout>(R.id.rlTime).visibility = View.VISIBLE
                                    findViewById<Button>(R.id.changeBtn).visibility = View.VISIBLE
                                    // For an expiry 30 minutes ahead, late5 is 1,800,000 ms; the
                                    // timer then ticks once a second and the first tick shows
                                    // about "30:00".
                                    val late5 = time - current //剩余时间
                                    // Cancelling first stops a second detail response from leaving
                                    // two timers writing into the same TextView.
                                    if (downTimer != null) downTimer?.cancel()

                                    downTimer = object :
                                        CountDownTimer(
                                            late5,
                                            1000
                                        ) {//第一个参数是总共的时间，第二个参数是隔多少毫秒减一次,1000 = 1秒
                                        override fun onTick(millisUntilFinished: Long) {//在CountDownTimer开始后每隔固定的时间(第二个参数)去调用这个方法
                                            val between = millisUntilFinished //剩余的时间差
                                            // Splits the remaining millis into days, hours,
                                            // minutes and seconds. For 3,725,000 ms: 0 days, 1
                                            // hour, 2 min, 5 s, shown as "1:02:05".
                                            val diffDays =
                                                between / (24 * 60 * 60 * 1000);
                                            val diffHour =
                                                (between - diffDays * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                                            val diffMin =
                                                (between - diffDays * (24 * 60 * 60 * 1000) - diffHour * (60 * 60 * 1000)) / (60 * 1000);
                                            val diffS =
                                                (between - diffDays * (24 * 60 * 60 * 1000) - diffHour * (60 * 60 * 1000) - diffMin * (60 * 1000)) / 1000;

                                            // Days are folded into the hours, which show only
                                            // when there are any: 1d 2h 3m 4s displays as
                                            // 26:03:04 and 2m 5s as 02:05.
                                            findViewById<TextView>(R.id.tvDownTime)?.let { tvTime ->
                                                val totalHour = diffDays * 24 + diffHour
                                                val formatString = (if (totalHour > 0) "$totalHour:" else "") + String.format(
                                                    "%s:%s",
                                                    if (diffMin < 10) "0$diffMin" else diffMin,
                                                    if (diffS < 10) "0$diffS" else diffS
                                                )
                                                tvTime.text = "${formatString}"
                                            }
                                        }

                                        // When the countdown reaches zero the screen switches to
                                        // the expired layout, hiding the timer row and change
                                        // button.
                                        override fun onFinish() {//CountDownTimer结束后最后调用的方法
                                            findViewById<RelativeLayout>(R.id.rlTime).visibility = View.GONE
                                            findViewById<Button>(R.id.changeBtn).visibility = View.GONE
                                        }
                                    }
                                    // Nothing ticks until start is called.
                                    downTimer?.start()
                                }
                            }
                        }


                        // These header fields are filled in both modes, after the countdown setup.
                        findViewById<TextView>(R.id.tvOrderNum).text = String.format(
                            "订单号：%s",
                            detailsBean?.orderNo
                        );
                        findViewById<TextView>(R.id.tvName).text = detailsBean?.contactPerson ?: "无"
                        findViewById<TextView>(R.id.tvPhone).text = detailsBean?.mobile ?: "无"
                        findViewById<TextView>(R.id.tvAddress).text = String.format(
                            "%s%s%s%s",
                            detailsBean?.addressProvince,
                            detailsBean?.addressCity,
                            detailsBean?.addressDistrict,
                            detailsBean?.addressDetail
                        )

                        // The store placeholder image is shown while loading and also when the URL
                        // is null or fails.
                        Glide.with(this).load(detailsBean?.storeUrl)
                            .placeholder(R.mipmap.store).error(R.mipmap.store)
                            .into(findViewById<ImageView>(R.id.ivStore))
                        findViewById<TextView>(R.id.tvStore).text = detailsBean?.storeName

                        val json = body?.getJSONObject("data")
                        // Falls back to an empty string when "data" or its "recordOrderList" is
                        // missing; the null and size check below covers an absent or empty parse
                        // result.
                        val array: Any = json?.getJSONArray("recordOrderList") ?: ""
                        val listBean = JSON.parseArray(
                            "$array",
                            BePayBean.SubOrdersBean::class.java
                        )
                        if (listBean != null && listBean.size > 0) {
                            // Appends to the list the adapter displays and then tells the adapter
                            // to redraw.
                            dataList?.addAll(listBean)
                            orderAdapter?.notifyDataSetChanged()

                            // Quantities are summed and each unit price is multiplied by its
                            // quantity in BigDecimal; for items at 12.5 x 2 and 3 x 1, countNum is
                            // 3 and countPrice is 28.0.
                            var countNum = 0
                            var countPrice = BigDecimal(0)
                            for (bean in listBean) {
                                countNum += bean.num
                                val dec = BigDecimal(bean.amtUnit)
                                val dec2 =
                                    dec.multiply(BigDecimal(bean.num));
                                countPrice = countPrice.add(dec2);
                            }

                            findViewById<TextView>(R.id.tvProductCount).text =
                                String.format("x%s", countNum)
                            // Rounds the total half-up to two decimals, so 28.0 is shown as
                            // "¥28.00" and 10.005 as "¥10.01".
                            val bf: BigDecimal = countPrice.setScale(
                                2,
                                BigDecimal.ROUND_HALF_UP
                            ); //四舍五入，保留两位小数点

                            findViewById<TextView>(R.id.tvPriceCount).text =
                                String.format("¥%s", bf);
                            // Freight, count and total are only written when there is at least one
                            // sub-order; otherwise those views keep their layout text.
                            findViewById<TextView>(R.id.tvPriceFree).text = String
                                .format("¥%s", detailsBean?.freightPrice)
                        }

                        // Remarks and creation time fall back to "无" when missing, and are filled
                        // even when the list is empty.
                        findViewById<TextView>(R.id.tvRemarks).text =
                            String.format("%s", detailsBean?.desc ?: "无");
                        findViewById<TextView>(R.id.tvCreateTime).text =
                            String.format("%s", detailsBean?.datOrder ?: "无")

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }

        }
    }

    /**
     * 调用接口请求失败回调  errorData
     */
    override fun requestFailureData(action: String, error: String?) {
        // A null error message produces an empty toast text rather than a crash.
        runOnUiThread {
            finishLoad()
            Toast.makeText(this@ToBePaidOrCancleShopActivity, "${error ?: ""}", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * 请求 失败 或   异常
     */
    override fun requestFault(action: String, mistake: String) {
        // Server faults and exceptions both dismiss the loading dialog and show the given message.
        runOnUiThread {
            finishLoad()
            Toast.makeText(this@ToBePaidOrCancleShopActivity, "$mistake", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The single point used by every callback to dismiss the loading dialog.
     */
    fun finishLoad() {
        disLoadDialog()
    }


    /**
     * Cancelling the timer stops ticks from touching views of a destroyed activity; the list is
     * then emptied.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 取消倒计时
        if (null != downTimer) {
            if (downTimer != null) downTimer?.cancel()
            downTimer = null
        }
        dataList?.clear()
        if (detailsBean != null) {

        }
        if (detailsBean != null) {

        }
        if (shopPayCanBean != null) {

        }
    }
}
