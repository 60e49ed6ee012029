/*
 * Shows the details of one order record for the signed-in customer and lets the user act on it:
 * confirm receipt, apply for or view after-sale service, add the item to the cart again, leave or
 * view an evaluation, track packages and change the address. onCreate sets the layout, then calls
 * initView, initData, initListener and requestData in that order. initView reads the intent extras
 * and sets the visible sections for the state, and requestData posts ORDER_DETAIL. requestSuccess
 * parses the reply into detailsBean and binds every field. It also picks the after-sale and
 * evaluation buttons that onClick later reads back by their text. Each request is built in the
 * shared MyParms.maps, which is filled, posted and cleared at once. Child screens started with
 * request code 666 trigger a reload when they return.
 */
package com.evnovo.jxih.activity.order.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.common.ProductEvaluationActivity
import com.evnovo.jxih.activity.common.ProductEvaluationDetailsActivity
import com.evnovo.jxih.activity.deatils.CommuneProductsDetailsActivity
import com.evnovo.jxih.activity.deatils.LogisticsDetailsActivity
import com.evnovo.jxih.activity.other.AddOrEditAddressActivity
import com.evnovo.jxih.adapter.OrderCouponAdapter
import com.evnovo.jxih.adapter.Packagedapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.ApplySaleBean
import com.evnovo.jxih.bean.FreeInsuranceBean
import com.evnovo.jxih.bean.OrderCouponBean
import com.evnovo.jxih.bean.OrderDeatilsBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.bean.ToCommonBean
import com.evnovo.jxih.dialog.OrderDialog
import com.evnovo.jxih.dialog.ShowAddressDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.math.BigDecimal
import java.math.RoundingMode

class OrderPublicActivity : BaseActivity(), View.OnClickListener, OnDialogListener, onRequestResultListener, onAdapterAnyListener {

    /**
     * Sent as orderRecordNo in the detail request and as recordNo when confirming receipt. If it
     * is null or empty, the confirm dialog is never opened.
     */
    var childNo: String? = null  //二级父单号
    /**
     * Sent as orderNo in the detail request. It is read from the PARAMS_OTHER extra.
     */
    var parentNo: String? = null  //一级父单号
    /**
     * Null until the first ORDER_DETAIL reply is parsed. Each reload replaces it, so click
     * handlers either check it or use safe calls.
     */
    var detailsBean: OrderDeatilsBean? = null
    var packagedapter: Packagedapter? = null
    var orderCouponAdapter:OrderCouponAdapter?=null
    /**
     * Read from the PARAMS extra, defaulting to 1. Only initView uses it, and requestSuccess later
     * reads back the title it chose.
     */
    var type: Int = 1 //1代表待发货2代表待收货3代表已完成4代表已退款
    /**
     * Package numbers split from the comma-separated expressNo. The same instance is handed to
     * Packagedapter, so it is refilled in place and never reassigned after initData.
     */
    var packaeList = arrayListOf<String>()  //包裹号集合
    /**
     * Shared with OrderCouponAdapter by reference, so it is cleared and refilled in place on each
     * detail reply.
     */
    var listCoupon: ArrayList<OrderCouponBean> = arrayListOf() //优惠券
    /**
     * Status string of the first serveList entry, set only when canServe is 2. onClick maps it to
     * the after-sale screen to open.
     */
    var status: String? = null  //判断按钮显示文字
    var orderStatus:Int=0
    /**
     * Taken from the detail reply. An empty value makes a package click show a toast instead of
     * opening logistics.
     */
    var expressOrg: String? = null  //物流公司


    /******************************1.布局初始化方式********************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_publc_view)
        // initView has to run before requestData, because it fills parentNo and childNo from the
        // intent and the request sends them.
        initView()
        initData()
        initListener()
        // Runs last, once the adapters and listeners are ready, so the reply can bind to lists
        // that already exist.
        requestData()
    }

    /******************************2.服务器接口请求********************************/
    override fun requestData(isShow: Boolean) {
        // MyParms.maps is one shared map. Each request fills it, posts it and clears it right
        // away, so keys from one call do not leak into the next.
        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this,"userId","")
        MyParms.maps["orderNo"] = parentNo
        MyParms.maps["orderRecordNo"] = childNo
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        // The reply comes back through requestSuccess with action ORDER_DETAIL, or through
        // requestFailureData or requestFault. All three dismiss the loading dialog.
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.ORDER_DETAIL, MyParms.maps, this)
        MyParms.maps.clear();
        // Reloads started from onActivityResult pass true. The first load in onCreate relies on
        // the parameter's default.
        if (isShow) showLoadDialog()
    }

    /******************************3.初始化view********************************/
    override fun initView() {
        // If an extra is missing, the state falls back to 1 and both order numbers stay null, so
        // the detail request sends nulls.
        type = intent.getIntExtra(MyParms.PARAMS, 1)
        parentNo =  intent.getStringExtra(MyParms.PARAMS_OTHER)
        childNo =  intent.getStringExtra(MyParms.PARAMS_VALUE)

        // The title set here is read back in requestSuccess, where "已完成" enables the evaluation
        // logic. Views a branch does not touch keep their layout defaults. A type outside 1 to 4
        // changes nothing.
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.tvTitle).text="待发货"
                // State 1 is the only one that hides the package list. The other states leave it
                // as the layout defines it.
                findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rlBtnLay).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llHuiLay).visibility=View.VISIBLE
                findViewById<Button>(R.id.singleSaleBtn).visibility=View.VISIBLE
                findViewById<Button>(R.id.evaluateBtn).visibility=View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.tvTitle).text="待收货"
                findViewById<LinearLayout>(R.id.rlBtnLay).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llHuiLay).visibility=View.GONE
                findViewById<Button>(R.id.evaluateBtn).visibility=View.GONE
            }
            3 -> {
                findViewById<TextView>(R.id.tvTitle).text="已完成"
                findViewById<LinearLayout>(R.id.rlBtnLay).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llHuiLay).visibility=View.VISIBLE
                findViewById<Button>(R.id.addCarBtn).visibility=View.VISIBLE
                findViewById<Button>(R.id.singleSaleBtn).visibility=View.VISIBLE
                findViewById<Button>(R.id.evaluateBtn).visibility=View.VISIBLE
            }
            4 -> {
                findViewById<TextView>(R.id.tvTitle).text="已退款"
                findViewById<LinearLayout>(R.id.rlBtnLay).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llHuiLay).visibility=View.VISIBLE
                findViewById<Button>(R.id.addCarBtn).visibility=View.GONE
                findViewById<Button>(R.id.singleSaleBtn).visibility=View.VISIBLE
                findViewById<Button>(R.id.evaluateBtn).visibility=View.GONE

            }

        }

    }

    /******************************4.初始化数据********************************/
    override fun initData() {
        // Assigned before the adapter is built, so the field and the adapter share one list for
        // later in-place updates.
        packaeList = arrayListOf()
        var layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        packagedapter = Packagedapter(this, packaeList)
        // Row clicks in the package list come back to onAdapterViewClick with the row index.
        packagedapter!!.setAdapterClickListener(this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvList).adapter = packagedapter


        var layoutManager1 = LinearLayoutManager(this)
        layoutManager1.orientation = LinearLayoutManager.VERTICAL
        orderCouponAdapter = OrderCouponAdapter(this, listCoupon)
        findViewById<RecyclerView>(R.id.rvCouponList).layoutManager = layoutManager1
        findViewById<RecyclerView>(R.id.rvCouponList).adapter = orderCouponAdapter
    }

    /**物流*/
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        if(!expressOrg.isNullOrEmpty()) {
            var intent = Intent(this, LogisticsDetailsActivity::class.java)
            intent.putExtra(MyParms.PARAMS, expressOrg)
            intent.putExtra(MyParms.PARAMS_OTHER, packaeList[postion])
            startActivity(intent)
        }else{
            Toast.makeText(applicationContext,"暂无物流信息", Toast.LENGTH_SHORT).show()
        }
    }

    /******************************5.initListener********************************/
    override fun initListener() {
        // Every view registered here is handled by the single onClick dispatcher below.
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.afterSaleBtn).setOnClickListener(this)  //申请售后
        findViewById<Button>(R.id.afterSaleBtn).setOnClickListener(this)
        findViewById<Button>(R.id.sureBtn).setOnClickListener(this)
        findViewById<Button>(R.id.singleSaleBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivCopy).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlInsurance).setOnClickListener(this) //保险单号
        findViewById<ImageView>(R.id.tvYwen).setOnClickListener(this) //投保协议
        findViewById<RelativeLayout>(R.id.rlInfoLay).setOnClickListener(this) //商品信息
        findViewById<Button>(R.id.addCarBtn).setOnClickListener(this)
        findViewById<Button>(R.id.evaluateBtn).setOnClickListener(this)
        findViewById<Button>(R.id.updateBtn).setOnClickListener(this)
        findViewById<Button>(R.id.seeUpdateBtn).setOnClickListener(this)
    }

    /**
     * Callback from OrderDialog. Only position 1 sends CONFIRM_ORDER with recordNo set to childNo.
     * Any other position does nothing. On success the activity broadcasts on "myOrder" and
     * finishes.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        if (position == 1) {
            MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this,"userId","")
            MyParms.maps["recordNo"] = childNo
            MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
            HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.CONFIRM_ORDER, MyParms.maps, this)
            MyParms.maps.clear()
          showLoadDialog()
        }
    }


    /******************************点击事件********************************/
    override fun onClick(v: View?) {
        // A null view matches no branch and nothing happens.
        when (v?.id) {
            /***返回**/
            R.id.ivBack -> finish()
            /**确认收货**/
            R.id.sureBtn -> {
                // childNo comes from the intent, so this check does not depend on the detail
                // having loaded.
                if (!childNo.isNullOrEmpty()) {
                    var dialog = OrderDialog(this, this)
                    dialog.show()
                    dialog.setContentStr("是否确认收货", null, "确认收货")
                }else{
                    Toast.makeText(applicationContext,"请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
            /**申请售后**/
            R.id.afterSaleBtn, R.id.singleSaleBtn -> {  //查看售后
              // Both buttons branch on afterSaleBtn's text, which requestSuccess sets for both
              // together: "申请售后" when canServe is 1, and "查看售后" when canServe is 2 and a usable
              // service entry exists.
              if("申请售后"==findViewById<Button>(R.id.afterSaleBtn).text.toString().trim()){
                  toApplyAfter()
              }else {
                  // The service number comes from detailsBean's first serveList entry. status, by
                  // contrast, was read from the raw JSON of the same reply.
                  var serveNo:String? = detailsBean?.serveList?.get(0)?.serveNo
                  // Status 1, 2, 4 or 512 opens ApplyingActivity. 8 and 16 open
                  // ReturnedOrToBeActivity in mode 1 or 2. 32 and 64 open RefundedOrToBeActivity
                  // in mode 1 or 2. Any other value, including null, does nothing. Only the 666
                  // launches trigger a reload on return.
                  when (status) {
                      "2", "1", "4", "512" -> {
                          var intent = Intent(this, ApplyingActivity::class.java)
                          intent.putExtra(MyParms.PARAMS, serveNo)
                          startActivityForResult(intent, 666)
                      }
                      "8" -> {
                          var intent = Intent(this, ReturnedOrToBeActivity::class.java)
                          intent.putExtra(MyParms.PARAMS_VALUE, 1)
                          intent.putExtra(MyParms.PARAMS, serveNo)
                          startActivityForResult(intent,666)
                      }
                      "16" -> {
                          var intent = Intent(this, ReturnedOrToBeActivity::class.java)
                          intent.putExtra(MyParms.PARAMS_VALUE, 2)
                          intent.putExtra(MyParms.PARAMS, serveNo)
                          startActivity(intent)
                      }
                      "32" -> {
                          var intent = Intent(this, RefundedOrToBeActivity::class.java)
                          intent.putExtra(MyParms.PARAMS_VALUE, 1)
                          intent.putExtra(MyParms.PARAMS, serveNo)
                          startActivity(intent)
                      }
                      "64" -> {
                          var intent = Intent(this, RefundedOrToBeActivity::class.java)
                          intent.putExtra(MyParms.PARAMS_VALUE, 2)
                          intent.putExtra(MyParms.PARAMS, serveNo)
                          startActivity(intent)
                      }
                  }
              }
            }
            /**复制订单号**/
            R.id.ivCopy -> {
                // Removes the "订单号：" prefix that requestSuccess adds, so "订单号：R1" copies as "R1".
                PublicTools.getTools().copyTxt(this, findViewById<TextView>(R.id.tvOrderNum).text.toString().trim().removePrefix("订单号：").trim())
                Toast.makeText(applicationContext,"复制成功", Toast.LENGTH_SHORT).show()
            }

            /**商品详情**/
            R.id.rlInfoLay -> {
                // Before the detail loads, taps on the product row are ignored.
                if (detailsBean == null) return
                var productNo:String = detailsBean?.productNo?:  ""
                var storeNo = detailsBean?.storeNo?: ""
                // Products with productSource 2 open the commune product page with the product and
                // store numbers. All others go through ClickToTarget with the same two values.
                if(detailsBean?.productSource!=null && detailsBean?.productSource==2){
                    var intent =Intent(this,CommuneProductsDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, productNo)
                    intent.putExtra(MyParms.PARAMS_OTHER, storeNo)
                    startActivity(intent)
                }else{
                    ClickToTarget.getTools().listClickToTarget(this,productNo,storeNo)
                }
            }
            /**加入购物车**/
            R.id.addCarBtn -> {
                // Re-adds the ordered item using the quantity, spec number and store from the
                // loaded detail. The datFinish field is sent as well.
                MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this,"userId","") as String
                MyParms.maps["quantity"] = detailsBean?.num
                MyParms.maps["skuNo"] = detailsBean?.specsNo
                MyParms.maps["storeNo"] = detailsBean?.storeNo
                MyParms.maps["entryType"] = 1
                MyParms.maps["datFinish"] = detailsBean?.datFinish
                MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                // On success, requestSuccess posts "refresh" on the "type" bus channel and shows a
                // toast. Nothing else on this screen changes.
                HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.CART_ADDITION, MyParms.maps, this)
                MyParms.maps.clear();
                showLoadDialog()
            }
            /**评价**/
            R.id.evaluateBtn -> {
                // For completed orders, requestSuccess sets this text to "评价" when commentStatus
                // is 1. Otherwise the text is "查看评价", and the else branch opens the existing
                // evaluation by recordNo.
                var  btnStr: String? =findViewById<Button>(R.id.evaluateBtn).text.toString()
                if("评价"==btnStr){
                    // Packs the product and order fields the evaluation screen needs into a
                    // parcelable bean. The screen is started with 666, so submitting an evaluation
                    // reloads the details.
                    var tracBean= ToCommonBean();
                    tracBean.productNo= detailsBean?.productNo
                    tracBean.orderNo = detailsBean?.orderNo
                    tracBean.recordNo = detailsBean?.recordNo
                    tracBean.specsNo = detailsBean?.specsNo
                    tracBean.productImg = detailsBean?.productImgUrl
                    tracBean.productName = detailsBean?.productTitle
                    tracBean.productSpec = detailsBean?.ownFeatStr

                    var intent =Intent(this,ProductEvaluationActivity::class.java)
                    var bundle = Bundle()
                    bundle.putParcelable(MyParms.PARAMS, tracBean)
                    intent.putExtras(bundle)
                    startActivityForResult(intent,666)
                }else{
                    var intent =Intent(this,ProductEvaluationDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, detailsBean?.recordNo)
                    startActivity(intent)
                }
            }
            /**保险单号**/
            R.id.rlInsurance -> startActivity(Intent(this,MyWebActivity::class.java).putExtra(MyParms.PARAMS, "${findViewById<RelativeLayout>(R.id.rlInsurance).tag}"))
            /**投保协议**/
            R.id.tvYwen -> startActivity(Intent(this,MyWebActivity::class.java).putExtra(MyParms.PARAMS, "${findViewById<ImageView>(R.id.tvYwen).tag}"))
            R.id.updateBtn -> {  //修改地址
                 // Opens the address dialog with mode 3.
                 var dialog= ShowAddressDialog(this,3)
                dialog.show()
            }
            R.id.seeUpdateBtn -> {
                // Started with request code 888, which onActivityResult does not handle, so
                // returning from it does not reload the details.
                startActivityForResult(Intent(this, AddOrEditAddressActivity::class.java), 888)
            }
        }
    }

    /**申请售后**/
    private fun toApplyAfter(){
        if(detailsBean!=null) {
            var shopBean = ApplySaleBean()
            shopBean.orderNo = detailsBean?.orderNo
            shopBean.recordNo = detailsBean?.recordNo
            shopBean.storeName = detailsBean?.storeName
            shopBean.productImgUrl = detailsBean?.productImgUrl
            shopBean.productTitle = detailsBean?.productTitle
            shopBean.ownFeat = detailsBean?.ownFeat
            shopBean.amtSale = detailsBean?.amtSale ?: 0.0
            shopBean.amtUnit = detailsBean?.amtUnit ?: 0.0
            shopBean.num = detailsBean?.num ?: 1
            shopBean.amtPay = detailsBean?.amtPay ?: 0.0
            shopBean.orderStatus = detailsBean?.orderStatus ?: 0
            shopBean.storeUrl = detailsBean?.storeUrl
            shopBean.couponAmount = detailsBean?.couponAmount ?: 0.0  //优惠券抵扣
            shopBean.discountAmount = detailsBean?.discountAmount ?: 0.0
            shopBean.amtPay = detailsBean?.amtPay ?: 0.0
            shopBean.productTotalPrice = detailsBean?.productTotalPrice ?: 0.0
            shopBean.orderCouponDisplay = detailsBean?.orderCouponDisplay

            val intent = Intent(this, ApplySaleActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable(MyParms.PARAMS, shopBean)
            intent.putExtras(bundle);
            startActivityForResult(intent, 666)
        }else{
            Toast.makeText(applicationContext,"请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }

     private fun setUpdateAddress(addressType:Int){  //1代表不通过2代表待审核3代表通过
         when(addressType){
             1->{
                 var drawable= this.resources.getDrawable(R.mipmap.jing_red)
                 drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) //设置边界
                 findViewById<TextView>(R.id.tvToExamineStr).apply {
                     text="地址审核不通过,地址超过配送区域"
                     setCompoundDrawables(drawable, null, null, null)
                     this.setTextColor(this.resources.getColor(R.color.red_ffe))
                 }

             }
             2->{
                 var drawable= this.resources.getDrawable(R.mipmap.dai_orange)
                 drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) //设置边界
                 findViewById<TextView>(R.id.tvToExamineStr).apply {
                     text="请耐心等待地址审核~"
                     setCompoundDrawables(drawable, null, null, null)
                     this.setTextColor(resources.getColor(R.color.orange_fe))
                 }
                 findViewById<Button>(R.id.updateBtn).visibility = View.GONE
             }
             3->{
                 var drawable= this.resources.getDrawable(R.mipmap.dai_orange)
                 drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) //设置边界
                 findViewById<TextView>(R.id.tvToExamineStr).apply {
                     text="审核通过,地址修改成功~"
                     setCompoundDrawables(drawable, null, null, null)
                     this.setTextColor(this.resources.getColor(R.color.orange_fe))
                 }
                 findViewById<Button>(R.id.updateBtn).visibility = View.GONE
             }
         }
        

    }

    /******************************1.requestSuccess********************************/
    override fun requestSuccess(action: String, body: JSONObject?) {
        // All view updates run on the UI thread. Any exception while parsing or binding is
        // printed, and the loading dialog is closed. That leaves the screen filled only up to the
        // failing step.
        runOnUiThread {
            try {
                finishLoad()
                when (action) {
                    MyParms.CART_ADDITION->{
                        // Other screens listening on the "type" channel receive "refresh".
                        LiveEventBus.get("type", String::class.java).post("refresh")
                        Toast.makeText(applicationContext, "加入购物车成功", Toast.LENGTH_SHORT).show()
                    }
                    MyParms.CONFIRM_ORDER->{
                        // Posts "1" on "myOrder" before finishing, so listeners can refresh the
                        // order list that this record belongs to.
                        var bus =LiveEventBus.get("myOrder", String::class.java)
                        bus.post("1")
                        Toast.makeText(applicationContext, "收货成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    //订单详情
                    MyParms.ORDER_DETAIL -> {
                        // Each detail reply replaces the whole bean. The rest of this branch
                        // rebinds from it.
                        detailsBean = JSON.parseObject("${body?.getJSONObject("data")}", OrderDeatilsBean::class.java)

                        // The prefix added here is the one the copy action strips.
                        findViewById<TextView>(R.id.tvOrderNum).text=String.format("订单号：%s", detailsBean?.recordNo)

                        // Image loads are skipped once the activity is finishing.
                        if(!this.isFinishing) {
                            Glide.with(this).load(detailsBean?.storeUrl)
                                    .placeholder(R.mipmap.store)
                                    .error(R.mipmap.store)
                                    .into(findViewById(R.id.ivStore))
                            Glide.with(this).load(detailsBean?.productImgUrl)
                                    .placeholder(R.mipmap.ic_image_6)
                                    .error(R.mipmap.ic_image_6)
                                    .into(findViewById(R.id.ivImg))
                        }
                        findViewById<TextView>(R.id.tvName).text = detailsBean?.contactPerson?:"无"
                        findViewById<TextView>(R.id.tvPhone).text = detailsBean?.mobile?:"无"
                        findViewById<TextView>(R.id.tvAddress).text = String.format("%s %s %s %s %s",
                                detailsBean?.addressProvince,
                                detailsBean?.addressCity,
                                detailsBean?.addressDistrict,
                                detailsBean?.addressStreet,
                                detailsBean?.addressDetail)

                        findViewById<TextView>(R.id.tvStore).text = detailsBean?.storeName
                        findViewById<TextView>(R.id.tvDesc).text = detailsBean?.productTitle
                        // ownFeat holds a JSON array of spec objects. Their vals are joined, each
                        // followed by a space. For example, [{vals:"Red"},{vals:"L"}] shows "Red L
                        // ". An empty array shows nothing.
                        var ownFeat = detailsBean?.ownFeat
                        if (ownFeat.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tvSpec)?.text = ""
                        } else {
                            var list = JSON.parseArray(ownFeat, SpecParamsBean::class.java)
                            var valStr: String? = ""
                            if (list != null && list.size > 0) {
                                var buffer = StringBuffer()
                                for (fea in list) {
                                    valStr = fea.vals
                                    buffer.append("${valStr} ")
                                }
                                findViewById<TextView>(R.id.tvSpec)?.text = buffer
                            } else {
                                findViewById<TextView>(R.id.tvSpec)?.text = ""
                            }
                        }

                        // The package list is replaced only when expressNo is non-empty. A reload
                        // with an empty value keeps the earlier packages.
                        var ex=detailsBean?.expressNo
                        expressOrg=detailsBean?.expressOrg
                        if(!ex.isNullOrEmpty()){
                            packaeList.clear()
                            packaeList.addAll(ex.split(","))
                            packagedapter?.notifyDataSetChanged()
                        }

                        // The shown unit price is amtSale when any coupon or discount applies,
                        // otherwise amtUnit. It goes through the double's string form, so 12.345
                        // becomes 12.35 with HALF_UP.
                        var couponAmount = detailsBean?.couponAmount ?: 0.0
                        var discountAmount = detailsBean?.discountAmount ?: 0.0
                        findViewById<TextView>(R.id.tvMoney).apply {
                            text = String.format("¥%s", (if (couponAmount > 0 || discountAmount > 0) {
                                detailsBean?.amtSale
                            } else {
                                detailsBean?.amtUnit
                            }).toString().toBigDecimal().setScale(2, RoundingMode.HALF_UP))
                        }

                        findViewById<TextView>(R.id.tvCount).text = String.format("x%s", detailsBean?.num) //加购数量
                        findViewById<TextView>(R.id.tvProductCount).text = String.format("x%s", detailsBean?.num) //商品数量
                        // These amounts go through BigDecimal(Double), which keeps the exact
                        // binary value. So 2.675 rounds to 2.67 here, unlike the string route used
                        // for the unit price.
                        findViewById<TextView>(R.id.tvTotalPrice).text = String.format("¥%s", BigDecimal(detailsBean?.productTotalPrice
                                ?: 0.0).setScale(2, RoundingMode.HALF_UP))
                         findViewById<TextView>(R.id.tvFreightPrice).text = String.format("¥%s", BigDecimal(detailsBean?.freightPrice
                                ?: 0.0).setScale(2, RoundingMode.HALF_UP))


                        // Cleared on every reply. The adapter is notified only when the reply
                        // carries a coupon list.
                        listCoupon.clear()
                        detailsBean?.let {
                            it.orderCouponDisplay?.let {
                                listCoupon.addAll(it)
                                orderCouponAdapter?.notifyDataSetChanged()
                            }
                        }

                        // The discount row appears only for a positive discount. In setScale(2,
                        // 4), 4 is BigDecimal's ROUND_HALF_UP code, and toPlainString keeps the
                        // value out of exponent form.
                        if(discountAmount > 0){
                            findViewById<RelativeLayout>(R.id.rlDiscountLay).visibility=View.VISIBLE
                            findViewById<TextView>(R.id.tvDiscount).text=String.format("-¥%s",BigDecimal(discountAmount).setScale(2, 4).toPlainString())
                        }else{
                            findViewById<RelativeLayout>(R.id.rlDiscountLay).visibility=View.GONE
                        }

                        findViewById<TextView>(R.id.tvPriceCount).text = String.format("¥%s",BigDecimal(detailsBean?.amtPay?:0.0).setScale(2,RoundingMode.HALF_UP))
                        // The remark row is shown only when desc has non-blank text.
                        if(!detailsBean?.desc.isNullOrBlank()){
                            findViewById<RelativeLayout>(R.id.rlOrderRemarksLay).visibility=View.VISIBLE
                            findViewById<TextView>(R.id.tvRemarks).text=detailsBean?.desc?:"无"
                        }else{
                            findViewById<RelativeLayout>(R.id.rlOrderRemarksLay).visibility=View.GONE
                        }

                        findViewById<TextView>(R.id.tvCreateTime).text = detailsBean?.datOrder
                        findViewById<TextView>(R.id.tvPayTime).text = detailsBean?.payFinish

                        // payType values 1 and 2 share one icon and label, while 3 and 4 each have
                        // their own. Any other value, including null, hides the icon and clears
                        // the label.
                        when(detailsBean?.payType){
                            1,2->{
                                findViewById<ImageView>(R.id.ivPayMethod).setImageResource(R.mipmap.wx_pay)
                                findViewById<TextView>(R.id.tvPayMethod).text="微信支付"
                            }
                            3->{
                                findViewById<ImageView>(R.id.ivPayMethod).setImageResource(R.mipmap.zfb_pay)
                                findViewById<TextView>(R.id.tvPayMethod).text="支付宝支付"
                            }
                            4->{
                                findViewById<ImageView>(R.id.ivPayMethod).setImageResource(R.mipmap.ysf_pay)
                                findViewById<TextView>(R.id.tvPayMethod).text="云闪付支付"
                            }
                            else->{
                                findViewById<ImageView>(R.id.ivPayMethod).visibility=View.GONE
                                findViewById<TextView>(R.id.tvPayMethod).text=""
                            }
                        }

                        // The delivery and receipt rows each appear only when their timestamp text
                        // is non-blank.
                        if (!detailsBean?.datDelivery.isNullOrBlank()) {
                            findViewById<RelativeLayout>(R.id.rlDeliverLay)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvDeliverTime)?.text = detailsBean?.datDelivery
                        } else {
                            findViewById<RelativeLayout>(R.id.rlDeliverLay)?.visibility = View.GONE
                        }

                        if(!detailsBean?.datConfirmReceipt.isNullOrBlank()){
                            findViewById<RelativeLayout>(R.id.rlRecevieLay)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvRecevieTime)?.text = detailsBean?.datConfirmReceipt
                        }else{
                            findViewById<RelativeLayout>(R.id.rlRecevieLay)?.visibility = View.GONE
                        }

                        var insurance: FreeInsuranceBean? = detailsBean?.freeInsurance
                        // Only insuranceStatus 2 shows the insurance row. Its two URLs are stored
                        // as view tags for the click handlers.
                        if(insurance!=null&&insurance.insuranceStatus==2){
                            findViewById<RelativeLayout>(R.id.rlInsurance).visibility=View.VISIBLE
                            findViewById<TextView>(R.id.tvInsurance).text=insurance.productInsuranceName

                            findViewById<RelativeLayout>(R.id.rlInsurance).tag=insurance.applyInsuranceUrl
                            findViewById<ImageView>(R.id.tvYwen).tag=insurance.insuranceUrl
                        }else{
                            findViewById<RelativeLayout>(R.id.rlInsurance).visibility=View.GONE
                        }

                        // canServe 1 labels both after-sale buttons with the apply text in grey.
                        // canServe 2 depends on the first service entry. Any other value,
                        // including null, hides both buttons.
                        when(detailsBean?.canServe){
                            1->{
                                var titleStr="申请售后"
                                findViewById<Button>(R.id.afterSaleBtn).apply {
                                    text = titleStr
                                    setTextColor(this.resources.getColor(R.color.hui_ff9))
                                    background = this.resources.getDrawable(R.drawable.white_to_hui_hui_cricle_shape)
                                }
                                findViewById<Button>(R.id.singleSaleBtn).apply {
                                    text=titleStr
                                    setTextColor(this.resources.getColor(R.color.hui_ff9))
                                    background =this.resources.getDrawable(R.drawable.white_to_hui_hui_cricle_shape)
                                }
                            }
                            2->{
                                // Read from the raw reply JSON rather than detailsBean. onClick
                                // takes serveNo from detailsBean.serveList, so both views of the
                                // list are expected to agree.
                                var serveList = body?.getJSONObject("data")?.getJSONArray("serveList")

                            status = if (serveList != null && serveList.size > 0) serveList.getJSONObject(0)?.getString("status") else null

                            // Both buttons are hidden when there is no service entry, or when the
                            // first entry's status is "256" or "128". Otherwise they switch to the
                            // view text in the orange style.
                            if (serveList == null || serveList.isEmpty() || status == "256" || status == "128") {
                                findViewById<Button>(R.id.afterSaleBtn).visibility = View.GONE
                                findViewById<Button>(R.id.singleSaleBtn).visibility = View.GONE
                            }else{
                                var titleStr="查看售后"
                                findViewById<Button>(R.id.afterSaleBtn).apply {
                                    text = titleStr
                                    setTextColor(this.resources.getColor(R.color.white))
                                    background = this.resources.getDrawable(R.drawable.orange_to_light_orange_cricle_shape)
                                }
                                findViewById<Button>(R.id.singleSaleBtn).apply {
                                    text=titleStr
                                    setTextColor(this.resources.getColor(R.color.white))
                                    background =this.resources.getDrawable(R.drawable.orange_to_light_orange_cricle_shape)
                                }
                            }
                            }else->{
                                findViewById<Button>(R.id.afterSaleBtn).visibility = View.GONE
                                findViewById<Button>(R.id.singleSaleBtn).visibility = View.GONE
                            }
                        }

                        // The title comes from initView's state 3. commentStatus 3 hides the
                        // evaluate button, 1 labels it "评价", and any other value, including null,
                        // labels it "查看评价".
                        var title= findViewById<TextView>(R.id.tvTitle).text.toString()
                        if("已完成"==title){
                            var commentStatus=detailsBean?.commentStatus  //评价状态1未评价3已评价
                            if(commentStatus!=3){
                                findViewById<Button>(R.id.evaluateBtn).visibility=View.VISIBLE
                                if(commentStatus==1){
                                    findViewById<Button>(R.id.evaluateBtn).text="评价"
                                }else{
                                    findViewById<Button>(R.id.evaluateBtn).text="查看评价"
                                }
                            }else{
                                findViewById<Button>(R.id.evaluateBtn).visibility=View.GONE
                            }
                        }
                    }

                   else->{}
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /******************************2.requestFail********************************/
    override fun requestFailureData(action: String, error: String?) {
        // Shows the server's error text, or an empty toast when none is given.
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext,error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /******************************3.requestFault********************************/
    override fun requestFault(action: String, mistake: String) {
        // Shows the failure message passed in by the request layer.
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext,"$mistake", Toast.LENGTH_SHORT).show()
        }
    }

    /******************************3.finishLoad********************************/
    private fun finishLoad() {
        // Every request callback closes the loading dialog through this method.
        disLoadDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 666 is used by the after-sale, evaluation and apply screens. Any result code, even
        // a cancel, reloads the details with the loading dialog.
        if(requestCode==666){
            requestData(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the list that the package adapter still references.
        packaeList.clear()
    }
}
