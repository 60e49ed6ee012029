/*
 * Shows the goods a user can buy with a received coupon, loaded page by page from
 * MyParms.COUPON_PRODUCT, and starts an order for one of them. onCreate sets up views, adapter and
 * listeners, then requests page 1; requestSuccess fills the coupon header, store number, default
 * address and the shared skuList, and load-more repeats the request with the next pageNum. Tapping
 * an item needs an address: without one AddAddrDialog opens, whose position 6 starts address entry
 * (request 777). With an address a spec dialog opens; it reports the chosen SKU through
 * onDialogOtherListener and the confirmation through onDialogListener position 2, which opens
 * SubmitOrderActivity.
 */
package com.evnovo.jxih.activity.common

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.other.AddOrEditAddressActivity
import com.evnovo.jxih.adapter.surprised.PreferentialProudctAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.AddressBean
import com.evnovo.jxih.bean.AttributeBean
import com.evnovo.jxih.bean.ChooseSpuBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.bean.SpecDialogBean
import com.evnovo.jxih.bean.SpuBean
import com.evnovo.jxih.bean.ToOrderBean
import com.evnovo.jxih.bean.me.CouponProductBean
import com.evnovo.jxih.dialog.AddAddrDialog
import com.evnovo.jxih.dialog.ProductSpecDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.OnDialogOtherListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

/**
 * 优惠购
 */
class PreferentialPurchaseActivity : BaseActivity(),View.OnClickListener, onAdapterAnyListener, onRequestResultListener, OnDialogListener, OnDialogOtherListener, OnLoadMoreListener {
    /**
     * Set only by onDialogOtherListener from the spec dialog's selection, and sent as specsNo in
     * the order, so it stays null until the dialog reports a choice.
     */
    var skuNo: String? = null
    /**
     * Taken from the response's storeNo, and "" when that key is missing.
     */
    var shopNo: String? = null
    /**
     * Comes from the response's customerAddress or from the address screen's result; while null,
     * item taps open AddAddrDialog instead of the spec dialog.
     */
    var addressBean: AddressBean? = null
    /**
     * One-based page number, raised before each load-more request and lowered again when that page
     * comes back empty or fails, so the next load-more asks for the same page.
     */
    var pageNum = 1
    /**
     * Item tapped last; both the spec dialog defaults and the order entry read their fields from
     * it.
     */
    var skuBean: SkuBean? = null
    /**
     * The same list object is handed to the adapter in initData, so it is changed in place and
     * followed by notifyDataSetChanged, never replaced.
     */
    var skuList = ArrayList<SkuBean>()
    var preferentialProudctAdapter: PreferentialProudctAdapter? = null
    /**
     * Adapter, list view and load-more listener are set up before the first request, so the
     * response has somewhere to land.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferential_purchase_view)
        initView()
        initData()
        initListener()
        requestData()
    }
    override fun requestData(isShow: Boolean) {
        // MyParms.maps is one shared map: it is filled, handed to the post call, then cleared so
        // the next request starts empty; the coupon record id comes from the launching intent.
        MyParms.maps["receiveRecordId"] = intent.getStringExtra(MyParms.PARAMS)
        // The tools' page map is changed in place to carry the current pageNum.
        MyParms.maps["page"] = PublicTools.tools.pageMap.apply { put("pageNum",pageNum) }
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.COUPON_PRODUCT,MyParms.maps,this)
        MyParms.maps.clear()
        // Load-more passes false, so only a full request shows the loading dialog, and it is shown
        // after the post call returns.
        if (isShow)
            showLoadDialog()
    }
    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "优惠购"
    }
    override fun initData() {
        preferentialProudctAdapter = PreferentialProudctAdapter(this,skuList)
        preferentialProudctAdapter?.setAdapterClickListener(this)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        val listView = findViewById<RecyclerView>(R.id.rvList)
        listView.layoutManager = linearLayoutManager
        listView.adapter = preferentialProudctAdapter
    }

    /**
     * 加载更多
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is raised before the request; requestSuccess or the failure callbacks lower it
        // back if nothing new arrives.
        pageNum++
        requestData(false)
    }
    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
    }
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ivBack -> finish()
            else -> {}
        }
    }

    /**
     * Position 2 is the spec panel's confirmation, carrying a ChooseSpuBean in data2; position 6
     * is the add-address choice. A failed cast is caught and logged, so nothing opens.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        when(position){
            //规格面板
            2 -> try {
                val bean = data2 as ChooseSpuBean
                val list = ArrayList<ToOrderBean>()
                // Builds a single order line from the store, the SKU picked in the dialog, the
                // confirmed count and price, and fields of the tapped item; productSource falls
                // back to 1.
                ToOrderBean().let {
                    it.storeNo = shopNo
                    it.specsNo = skuNo
                    it.num = bean.count
                    it.priceSales = bean.priceSales
                    it.freightTemplateNo = skuBean?.templateNo
                    it.productSource = skuBean?.productSource?:1
                    it.shareCustomerNo = skuBean?.shareCustomerNo
                    list.add(it)
                }
                val intent = Intent(this, SubmitOrderActivity::class.java)
                intent.putExtra(MyParms.PARAMS, JSON.toJSONString(list))
                // The address is passed only when one is known.
                if (addressBean != null)
                    intent.putExtra(MyParms.PARAMS_VALUE, JSON.toJSONString(addressBean))
                intent.putExtra(MyParms.PARAMS_OTHER,1)
                intent.putExtra(MyParms.PARAMS_FIVE,1)
                startActivity(intent)
            }catch (e : Exception){e.printStackTrace()}
            //新增地址
            6 -> {
                try {
                    // Request code 777 is the one onActivityResult checks to take the new address.
                    startActivityForResult(Intent(this, AddOrEditAddressActivity::class.java), 777)
                }catch (e : Exception){e.printStackTrace()}
            }
            else -> {}
        }
    }

    /**
     * An index outside skuList throws and is caught, leaving skuBean unchanged and no dialog
     * shown.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            if (addressBean == null) {
                AddAddrDialog(this, this).show()
                return
            }
            skuBean = skuList[postion]
            specDialogShow()
        }catch (e: Exception){e.printStackTrace()}
    }

    /**
     * data1 is turned into text and parsed as a SpuBean; only its skuNo is kept, for the order
     * built later.
     */
    override fun onDialogOtherListener(position: Int, data1: Any?, data2: Any?, data3: Any?, data4: Any?) {
        try {
            val spuBean = JSON.parseObject("$data1", SpuBean::class.java)
            spuBean?.let {
                skuNo = it.skuNo
            }
        }catch (e : Exception){e.printStackTrace()}
    }

    /**
     * 规格面板
     */
    private fun specDialogShow(){
        val specialSpec = skuBean?.specialSpec
        // specialSpec must be JSON array text; anything shorter than four characters is refused,
        // e.g. "[]" (two characters) gives the retry toast and no dialog.
        if (specialSpec.isNullOrEmpty() || specialSpec.length < 4) {
            Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }
        // Missing item values fall back to defaults: stock status 1, listing status 0,
        // certification 1, channel 0, and "" for images.
        val defaultSpec = SpecDialogBean().apply {
            dspuNo = skuBean?.spuNo
            doldMoney = String.format("%s", skuBean?.priceCost)
            dprice = String.format("%s", skuBean?.priceSales)
            dimgPath = skuBean?.mainImageUrl ?: ""
            dpresellStatus = skuBean?.presellStatus?:0
            dhaveStatus = skuBean?.haveStatus?:1//库存状态
            dstatus = skuBean?.status?:0//是否上下架
            productSource = skuBean?.productSource?:1
            defAddress = addressBean
            templateNo = skuBean?.templateNo
            channel = skuBean?.channel?:0
            ifCertification = skuBean?.ifCertification?:1
            productImg = skuBean?.mainImageUrl?:""
            productSpuNo = skuBean?.spuNo
        }
        // Each array element needs keyName and a comma-separated vals string, e.g. vals "S,M,L"
        // becomes three choices for that key.
        val parseArray = JSON.parseArray(specialSpec)
        val attributes = ArrayList<AttributeBean>()
        repeat(parseArray.size) {
            val itemJSON = parseArray.getJSONObject(it)
            val keyName = itemJSON.getString("keyName")
            val vals = itemJSON.getString("vals")
            val str = vals.split(",")
            attributes.add(AttributeBean().apply {
                this.keyName = keyName
                this.vals = str
            })
        }
        // This activity is both the dialog listener and its other listener, so confirmation and
        // SKU selection come back here.
        val productSpecDialog = ProductSpecDialog(this, defaultSpec, attributes, this,true)
        productSpecDialog.setOtherListener(this)
        productSpecDialog.show()
        productSpecDialog.showBtn(2, addressBean)
    }

    /**
     * The address is replaced only when the result extras carry an AddressBean under
     * MyParms.PARAMS_OTHER; the result code is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 777) {//新增地址
            data?.extras?.getParcelable<Parcelable?>(MyParms.PARAMS_OTHER)?.let {
                if (it is AddressBean)
                    addressBean = it
            }
        }
    }
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            // This work touches views, so it runs on the UI thread. The try sits inside the block,
            // so it covers the work itself.
            try {
                // finishLoad runs before any pageNum rollback below, so a load-more that returns
                // nothing still has its indicator closed while pageNum is above 1.
                finishLoad()
                when (action) {
                    MyParms.COUPON_PRODUCT -> {
                        // The store number, address and coupon header are read again on every
                        // page, not only the first.
                        shopNo = body?.getString("storeNo")?:""
                        (body?.getJSONObject("customerAddress")?:"").toString().let { add->
                            addressBean = JSON.parseObject(add, AddressBean::class.java)
                        }
                        (body?.getJSONObject("couponRecordDTO")?:"").toString().let {cRecord ->
                            val bean = JSON.parseObject(cRecord, CouponProductBean::class.java)
                            // The header is filled only when couponRecordDTO parses into a bean.
                            bean?.let {
                                //优惠券类型 1满减优惠券 2直减优惠券
                                when(it.couponType){
                                    // Type 1 shows a spending threshold and the reduction; type 2
                                    // shows no threshold and the direct reduction; other types
                                    // leave both views as they were.
                                    1 -> {//满减
                                        findViewById<TextView>(R.id.tvUserCondition)?.let { tv->
                                            tv.text = String.format("满%s元可用", PublicTools.tools.couponNumHandler(it.fullReduceNeed))
                                        }
                                        findViewById<TextView>(R.id.tvCouponPrice)?.let { tv->
                                            tv.text = PublicTools.tools.couponNumHandler(it.fullReduceValue)
                                        }
                                    }
                                    2 -> {//直减
                                        findViewById<TextView>(R.id.tvUserCondition)?.let { tv->
                                            tv.text = String.format("%s", "无门槛优惠券")
                                        }
                                        findViewById<TextView>(R.id.tvCouponPrice)?.let { tv->
                                            tv.text = PublicTools.tools.couponNumHandler(it.directReduceValue)
                                        }
                                    }
                                }
                                //使用范围:1、全场通用2、指定商品3、指定品牌4、指定类目
                                when(it.conditionType){
                                    // Scope codes 1 to 4 map to fixed labels; any other value
                                    // blanks the label.
                                    1 -> {
                                        findViewById<TextView>(R.id.tvUserType)?.let { tv->
                                            tv.text = "全场通用"
                                        }
                                    }
                                    2 -> {
                                        findViewById<TextView>(R.id.tvUserType)?.let { tv->
                                            tv.text = "指定商品"
                                        }
                                    }
                                    3 -> {
                                        findViewById<TextView>(R.id.tvUserType)?.let { tv->
                                            tv.text = "指定品牌"
                                        }
                                    }
                                    4 -> {
                                        findViewById<TextView>(R.id.tvUserType)?.let { tv->
                                            tv.text = "指定类目"
                                        }
                                    }
                                    else -> {
                                        findViewById<TextView>(R.id.tvUserType)?.let { tv->
                                            tv.text = ""
                                        }
                                    }
                                }
                                // Shows the validity window as start and end values from the
                                // coupon.
                                findViewById<TextView>(R.id.tvTime)?.let { tv->
                                    tv.text = String.format("有效期:%s至%s", it.validStartTime, it.validEndDatetime)
                                }
                            }
                        }
                        (body?.getJSONArray("productList")?:"").toString().let {pro ->
                            val list = JSON.parseArray(pro, SkuBean::class.java)
                            // A filled page 1 replaces the list and later pages append. An empty
                            // page turns load-more off and, after page 1, steps pageNum back.
                            if (!list.isNullOrEmpty()) {
                                if (pageNum == 1)
                                    skuList.clear()
                                skuList.addAll(list)
                            } else {
                                findViewById<SmartRefreshLayout>(R.id.sRefresh).setEnableLoadMore(false)
                                if (pageNum == 1)
                                    Toast.makeText(applicationContext, "暂无优惠购商品", Toast.LENGTH_SHORT).show()
                                else {
                                    pageNum -= 1
                                    Toast.makeText(applicationContext, "没有更多优惠购商品了", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                        // Runs after every successful COUPON_PRODUCT response, including empty
                        // pages.
                        preferentialProudctAdapter?.notifyDataSetChanged()
                    }
                    else -> {}
                }
            }catch (e : Exception){e.printStackTrace()
                // Repeated in the catch so the loading dialog and load-more indicator close even
                // when parsing throws.
                finishLoad()}
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // Only a failed load-more of this request steps the page back; pageNum never drops
            // below 1.
            if (action == MyParms.COUPON_PRODUCT && pageNum > 1)
                pageNum -= 1
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Same rollback and message as requestFailureData, using the fault text.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.COUPON_PRODUCT && pageNum > 1)
                pageNum -= 1
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }
    private fun finishLoad(){
        disLoadDialog()
        // The load-more indicator is closed only when the finished request was for a page above 1.
        if (pageNum > 1)
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
    }
    override fun onDestroy() {
        super.onDestroy()
        // The adapter holds this same list, so clearing it also empties the adapter's data.
        skuList.clear()
    }
}
