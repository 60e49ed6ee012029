/*
 * Shows the signed-in user's shopping cart grouped by store, and lets the user check products,
 * change quantities, delete items and go to checkout. When the cart is empty it shows paged
 * recommendations instead. onCreate builds the views and calls requestData, which posts CART_NEW.
 * Every server reply comes back through requestSuccess, which branches on the action string.
 * Clicks from the adapter and the dialogs edit cartList in place, refresh the adapter and call
 * calculationPrice, which posts COUPON_PRICES so the server can set the shown total. Every request
 * fills the shared MyParms.maps and clears it right after posting, and
 * parentDelPosition/childDelPositon carry the affected row from a click to the dialog or delete
 * reply that acts on it.
 */
package com.evnovo.jxih.activity.common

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

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.ServiceSettings
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.act.SelfCommuneActivity
import com.evnovo.jxih.activity.deatils.CommuneProductsDetailsActivity
import com.evnovo.jxih.activity.deatils.MerchantDetailsActivity
import com.evnovo.jxih.activity.other.AddOrEditAddressActivity
import com.evnovo.jxih.activity.other.AddressManagerActivity
import com.evnovo.jxih.adapter.CartAdapter
import com.evnovo.jxih.adapter.GoodsAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.AddressBean
import com.evnovo.jxih.bean.CartBean
import com.evnovo.jxih.bean.CheckedProductBean
import com.evnovo.jxih.bean.DisCouponBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.bean.ToOrderBean
import com.evnovo.jxih.dialog.DelProdectDialog
import com.evnovo.jxih.dialog.InputDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.utils.HttpUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The activity is its own listener for clicks, network replies, pull-to-refresh, the cart adapter,
 * the dialogs and location fixes, so each callback branches on a view id, an action string or a
 * numeric type.
 */
class ShoppingCartActivity : BaseActivity(), View.OnClickListener, onRequestResultListener,
    OnRefreshListener, onAdapterAnyListener, OnDialogListener, AMapLocationListener {
    /**
     * Holds the stores in display order and is the same list object handed to cartAdapter, so
     * CART_NEW clears and refills it in place rather than replacing it; adapter callbacks index
     * into it with data1.
     */
    var cartList: ArrayList<CartBean>? = null
    var cartAdapter: CartAdapter? = null
    var mlocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null
    /**
     * Sent as customerAddress on every CART_NEW request. It is replaced by the server's reply, a
     * location fix or the address returned under request code 777. An addressNo equal to the text
     * "addressNo" marks an address that was not picked from the address list.
     */
    var chooseAddr :AddressBean ?= null
    /**
     * Set on each all-check tap from the current selection: 1 selects, 2 clears. initializationData
     * resets it to 0.
     */
    var clickCount = 0
    /**
     * When true, requestData adds ifRemoveInvalid=1 to the CART_NEW body; the ivRight tap sets it
     * and only onRefresh clears it, so reloads in between keep sending it.
     */
    var ifRemoveInvalid = false
    /**
     * Store index of the row last acted on by a delete, count-input or delete-dialog click; the
     * dialog callback and the CART_DEL reply read it to find the product.
     */
    var parentDelPosition = 0
    /**
     * Product index inside the store at parentDelPosition, set together with it by the same
     * clicks.
     */
    var childDelPositon = 0
    /**
     * Coupon id from the latest COUPON_PRICES reply, passed to SubmitOrderActivity at checkout; it
     * keeps the last reply's value until another reply arrives.
     */
    var couponId: String? = null
    var skuList :ArrayList<SkuBean> ?= null
    var goodsAdapter: GoodsAdapter? = null
    /**
     * Recommendation page number: reset to 1 each time the empty state is shown, raised by
     * load-more before the request, and lowered again when a later page comes back empty.
     */
    var pageIndex = 1
    /**
     * initData must run before initListener and requestData, because it creates cartList and both
     * adapters that the click handlers and replies use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_cart_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * Posts CART_NEW with the stored userId (empty text if none), the current chooseAddr and the
     * session context map. The reply is handled in requestSuccess under CART_NEW. The loading
     * dialog opens after the post and only when isShow is true; finishLoad closes it.
     */
    override fun requestData(isShow :Boolean) {
        MyParms.maps.put(
            "customerNo",
            SPUtils.getSpUtils().get(this@ShoppingCartActivity, "userId", "") as String
        )
        // The key is only added, never set to 0, so it is absent unless ifRemoveInvalid is set.
        if (ifRemoveInvalid){
            MyParms.maps.put("ifRemoveInvalid", 1)
        }
        MyParms.maps.put("customerAddress", chooseAddr)
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(
            this@ShoppingCartActivity,
            MyParms.CART_NEW,
            MyParms.maps,
            this@ShoppingCartActivity
        )
        // Cleared right after posting so the next request built on this shared map starts without
        // these keys.
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }
    /**
     * Requests page pageIndex of recommendations; callers set pageIndex first. The pageMap
     * obtained from PublicTools has pageNum written into it through apply and is sent under
     * "page".
     */
    private fun requestCommonData() {
        MyParms.maps["page"] = PublicTools.getTools().pageMap.apply {
            put("pageNum", pageIndex)
        }
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(
            this@ShoppingCartActivity,
            MyParms.CART_RECOMMEND,
            MyParms.maps,
            this@ShoppingCartActivity
        )
        MyParms.maps.clear()
    }

    /**
     * Asks the server to price the given checked products with orderSource 2. The COUPON_PRICES
     * reply overwrites the locally summed total in tvAllMoney and sets couponId.
     */
    private fun requestPreAmount(list: ArrayList<CheckedProductBean>) {
        MyParms.maps["orderSource"] = 2
        MyParms.maps["checkedProducts"] = list
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(
            this@ShoppingCartActivity,
            MyParms.COUPON_PRICES,
            MyParms.maps,
            this@ShoppingCartActivity
        )
        MyParms.maps.clear()
    }

    /**
     * The ivRight text button stays invisible until a CART_NEW reply brings a non-empty cart.
     */
    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "购物车"
        findViewById<TextView>(R.id.ivRight).apply {
            text = "清空失效商品"
            visibility = View.INVISIBLE
        }
    }

    /**
     * Sets the AMap privacy flags, releases any earlier client and creates a new one with address
     * lookup, high-accuracy mode and a 2000 ms interval. onLocationChanged stops the client after
     * its first callback, whatever the result. Called from the CART_NEW reply when the server
     * returns no address.
     */
    @Throws(Exception::class)
    private fun initLocation() {
        ServiceSettings.updatePrivacyShow(this@ShoppingCartActivity, true, true)
        ServiceSettings.updatePrivacyAgree(this@ShoppingCartActivity, true)
        mLocationOption = AMapLocationClientOption()
        //初始化定位
        mlocationClient?.unRegisterLocationListener(this)
        mlocationClient?.onDestroy()
        mlocationClient = AMapLocationClient(applicationContext)
        mLocationOption?.setNeedAddress(true)
        //设置定位回调监听
        mlocationClient?.setLocationListener(this)
        //设置为高精度定位模式
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位参数
        mLocationOption?.interval = 2000L
        // The option object is finished before it is handed to the client, since the client is
        // configured from it here.
        mlocationClient?.setLocationOption(mLocationOption)
        mlocationClient?.startLocation()

    }

    override fun initData() {
        // Starts with the sentinel addressNo and empty address parts, so the first CART_NEW sends
        // no real address and the server may return one.
        chooseAddr = AddressBean().apply {
            addressNo = "addressNo"
            addressProvince = ""
            addressCity = ""
            addressDistrict = ""
            addressStreet = ""
        }
        cartList = ArrayList()
        // The adapter keeps a reference to cartList, so later clear/addAll/removeAt calls on the
        // list show up after notifyDataSetChanged.
        cartAdapter = CartAdapter(this@ShoppingCartActivity, cartList).also {
            it.setAdapterClickListener(this)
        }
        LinearLayoutManager(this@ShoppingCartActivity).also {
            it.orientation = RecyclerView.VERTICAL
            findViewById<RecyclerView>(R.id.rvList).apply {
                layoutManager = it
                adapter = cartAdapter
            }
        }
        skuList = ArrayList()
        // Recommendation clicks go to commonListener, not to this activity, so its type codes do
        // not clash with the cart's.
        goodsAdapter = GoodsAdapter(this@ShoppingCartActivity, skuList).also {
            it.setAdapterClickListener(commonListener)
        }
        // Two-column grid with GridSpaceItemDecoration(2, 10, 10) for the recommendation list
        // shown in the empty state.
        GridLayoutManager(this@ShoppingCartActivity, 2).also {
            findViewById<RecyclerView>(R.id.rvCommonList).apply {
                layoutManager = it
                addItemDecoration(GridSpaceItemDecoration(2, 10, 10))
                adapter = goodsAdapter
            }
        }
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.ivRight).setOnClickListener(this)
        findViewById<Button>(R.id.buyBtn).setOnClickListener(this)
        // The main pull-to-refresh goes to onRefresh; the recommendation layout only has
        // load-more, wired below.
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<ImageView>(R.id.ivAllChecked).setOnClickListener(this)
        findViewById<Button>(R.id.strollBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.tvChooseDel).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlChooseAddrLay).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sCommonRefresh).setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // Incremented before the request; the CART_RECOMMEND reply lowers it again if this
                // page is empty, so the next load-more asks for the same page.
                pageIndex++
                requestCommonData()
            }
        })
    }

    /**
     * Cart adapter callback: data2 is the action type, data1 the store index into cartList,
     * postion the product index inside that store, and data3 a checked flag. The casts at the top
     * throw for a null or wrongly typed data1, data2 or data3, and the catch swallows the
     * exception, so the adapter must send an Int, an Int and a Boolean for every type, even where
     * the branch ignores data3.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            val type = data2 as Int
            data1 as Int
            data3 as Boolean
            when (type) {
                // Type 1, store checkbox: checking a store checks only its products that are not
                // status 1, 4 or 8 and have stock above 0, while unchecking clears all of its
                // products.
                1 -> {
                    cartList?.get(data1 as Int)?.isChecked = data3 as Boolean

                    if (data3){
                        cartList?.get(data1 as Int)?.productList?.forEach {
                            if (it.status != 1 && it.status != 4 && it.status != 8 && it.stockNum > 0){
                                it.isChecked = true
                            }
                        }
                    }else{
                        cartList?.get(data1)?.productList?.forEach {
                            it.isChecked = false
                        }
                    }

                    // Every branch that changes a checked flag redraws the list, reprices through
                    // calculationPrice and re-evaluates the all-check icon, in that order.
                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()
                    isAllChecked()
                }
                // Type 2, single product checkbox: sets the product's flag from data3 as sent,
                // then derives the store's flag from its products.
                2 -> {
                    cartList?.get(data1 as Int)?.productList?.get(postion)?.isChecked = data3 as Boolean
                    val productList = cartList?.get(data1 as Int)?.productList


                    // Products that cannot be checked: status 1, 4 or 8, or stock at or below 0.
                    val statusList =productList?.filter {
                        it.status == 1 || it.status== 4 || it.status == 8 || it.stockNum <= 0
                    }
                    val checkedList = productList?.filter {
                        it.isChecked
                    }
                    // The store counts as checked when the checked products equal the products
                    // whose status is not 1, 4 or 8 and whose stock is above 0. For example, 5 products with one at status 4 and
                    // 4 checked gives 5 − 1 = 4, so the store is checked.
                    val i = (productList?.size ?:0) - (statusList?.size ?: 0)
                    // A null productList gives i = 0 and a null checkedList, so the store ends up
                    // unchecked.
                    cartList?.get(data1)?.isChecked =checkedList != null && checkedList.size == i

                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()
                    isAllChecked()
                }
                // Type 3 deletes at once, with no confirmation dialog: it saves the row positions
                // for the CART_DEL reply and posts the product's productSource and refNo.
                3 -> {
                    parentDelPosition = data1 as Int
                    childDelPositon = postion
                    val productSource = cartList?.get(data1)?.productList?.get(postion)?.productSource
                    MyParms.maps["productSource"] = productSource
                    MyParms.maps["refNo"] =
                        cartList?.get(data1)?.productList?.get(postion)?.refNo
                    MyParms.maps["sessionContext"] =
                        PublicTools.getTools().getMap(applicationContext)
                    HttpRequest.getHttpRequest().postJsonRequest(
                        this@ShoppingCartActivity,
                        MyParms.CART_DEL,
                        MyParms.maps,
                        this@ShoppingCartActivity
                    )
                    MyParms.maps.clear()
                    showLoadDialog()
                }
                // Types 4 (minus) and 5 (plus) change the count locally only. Minus stops at 1
                // with a toast. Plus is clamped to limitNum when that is above 0, otherwise to
                // 100: count 3 with limitNum 3 goes to 4, then back to 3 with a toast. The new
                // count reaches the server only through the COUPON_PRICES request from
                // calculationPrice and the checkout list.
                4, 5 -> {
                    val bean = cartList?.get(data1 as Int)?.productList?.get(postion)
                    // A missing count is treated as 1 and a missing limitNum as 0, which means no
                    // per-item limit here.
                    var count = bean?.count?:1
                    val limitNum = bean?.limitNum?:0
                    if (data2 == 4 && count >= 1) {
                        if (count > 1) {
                            count--
                        } else {
                            val toast = Toast.makeText(
                                applicationContext,
                                "商品数量不能再少了",
                                Toast.LENGTH_SHORT
                            )
                            toast.show()
                        }
                    } else {
                        count++
                        if (limitNum > 0) {
                            if (count > limitNum) {
                                val s = String.format("该商品限售%s件", limitNum)
                                if (applicationContext != null) {
                                    val toast = Toast.makeText(applicationContext, s, Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                                count = limitNum
                            }
                        } else {
                            //限购
                            if (count > 100) {
                                count = 100
                            }
                        }

                    }

                    cartList?.get(data1)?.productList?.get(postion)?.count = count
                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()
                }
                // Type 6 opens the product: productSource 2 goes to CommuneProductsDetailsActivity
                // with product and store numbers as extras; any other source goes through
                // ClickToTarget with the same two values, using empty text for nulls.
                6 -> {
                    val productSource = cartList?.get(data1 as Int)?.productList?.get(postion)?.productSource
                    if (productSource != 2){
                        ClickToTarget.getTools().listClickToTarget(
                            this@ShoppingCartActivity,
                            cartList?.get(data1)?.productList?.get(postion)?.productNo ?: "",
                            cartList?.get(data1)?.storeNo ?: ""
                        )
                    }else{
                        startActivity(Intent(this, CommuneProductsDetailsActivity::class.java).apply {
                            putExtra(MyParms.PARAMS, cartList?.get(data1)?.productList?.get(postion)?.productNo)
                            putExtra(MyParms.PARAMS_OTHER, cartList?.get(data1)?.storeNo)
                        })
                    }
                }
                // Type 7, store header: the first product's productSource decides the screen (2
                // opens SelfCommuneActivity, anything else MerchantDetailsActivity with storeNo).
                // A store with no products does nothing.
                7 -> {
                    val bean = cartList?.get(data1 as Int)
                    val productList = bean?.productList
                    if (productList != null && productList.size >0){
                        if (productList[0].productSource  == 2){
                            startActivity(Intent(this, SelfCommuneActivity::class.java))
                        } else{
                            startActivity(
                                Intent(
                                    this@ShoppingCartActivity,
                                    MerchantDetailsActivity::class.java
                                ).apply {
                                    putExtra(MyParms.PARAMS, bean?.storeNo)
                                }
                            )
                        }
                    }


                }
                // Type 8 opens InputDialog with the current count (0 if missing); the typed value
                // comes back as onDialogListener position 1, which uses the positions saved here.
                8 -> {
                    parentDelPosition = data1 as Int
                    childDelPositon = postion
                    val count = cartList?.get(parentDelPosition)?.productList?.get(childDelPositon)?.count
                    InputDialog(this@ShoppingCartActivity, this, count?:0).show()
                }
                // Type 9 opens DelProdectDialog in mode 2 with the product title; its confirmation
                // arrives in onDialogListener position 2 and deletes the saved row through
                // CART_DEL.
                9 -> {
                    parentDelPosition = data1 as Int
                    childDelPositon = postion
                    DelProdectDialog(
                        this@ShoppingCartActivity,
                        2,
                        cartList?.get(parentDelPosition)?.productList?.get(childDelPositon)?.productTitle?:"",
                        this@ShoppingCartActivity
                    ).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dialog callback. Position 1 carries the InputDialog count in data2. Position 2 is a delete
     * confirmation: data1 == 1 deletes every checked product in one batch, and any other Int
     * deletes the single row at parentDelPosition/childDelPositon.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        when (position) {
            1 -> {
                try {
                    // The typed count gets the same upper clamp as the plus button: limitNum when
                    // above 0, otherwise 100; for example, 150 with no limit becomes 100.
                    var count = data2 as Int
                    val limitNum = cartList?.get(parentDelPosition)?.productList?.get(childDelPositon)?.limitNum?:0
                    if (limitNum > 0) {
                        if (count > limitNum) {
                            val s = String.format("该商品限售%s件", limitNum)
                            if (applicationContext != null) {
                                val toast = Toast.makeText(applicationContext, s, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            count = limitNum
                        }
                    } else {
                        if (count > 100) {
                            count = 100
                        }
                    }

                    cartList?.get(parentDelPosition)?.productList?.get(childDelPositon)?.count = count
                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            2 -> {
                try {
                    if (data1 as Int == 1){
                        // Collects refNo from every checked product in every store, whatever its
                        // status, sending empty text for a null refNo; the DELETE_BATCH reply
                        // reloads the whole cart.
                        val refNoList = arrayListOf<String>()
                        cartList?.forEach {
                            it.productList?.forEach {
                                if (it.isChecked){
                                    refNoList.add(it.refNo ?:"")
                                }
                            }
                        }
                        MyParms.maps["refNoList"] = refNoList
                        MyParms.maps["sessionContext"] =
                            PublicTools.getTools().getMap(applicationContext)
                        HttpRequest.getHttpRequest().postJsonRequest(
                            this@ShoppingCartActivity,
                            MyParms.DELETE_BATCH,
                            MyParms.maps,
                            this@ShoppingCartActivity
                        )
                        MyParms.maps.clear()
                        showLoadDialog()
                    }else{
                        // Single delete: this is the same CART_DEL request as adapter type 3, but
                        // it reads the row saved by the type 9 click.
                        val productSource = cartList?.get(parentDelPosition)?.productList?.get(childDelPositon)?.productSource
                        MyParms.maps["productSource"] = productSource
                        MyParms.maps["refNo"] =
                            cartList?.get(parentDelPosition)?.productList?.get(childDelPositon)?.refNo
                        MyParms.maps["sessionContext"] =
                            PublicTools.getTools().getMap(applicationContext)
                        HttpRequest.getHttpRequest().postJsonRequest(
                            this@ShoppingCartActivity,
                            MyParms.CART_DEL,
                            MyParms.maps,
                            this@ShoppingCartActivity
                        )
                        MyParms.maps.clear()
                        showLoadDialog()
                    }



                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Ticks the all-check icon when the number of checked products equals the number of checkable
     * ones, meaning not status 1, 4 or 8 and stock not 0. For example, stores with 3 and 2
     * products, one of them at status 8, give 4 checkable; with 4 checked, the icon is ticked. The
     * batch-delete label is shown when at least one product is checked and hidden otherwise. An
     * empty cart only clears the icon.
     */
    private fun isAllChecked() {
        if (cartList?.size ?: 0 > 0) {
            var productListSize = 0
            var checkedProductListSize = 0
            cartList?.forEach {
                val productList = it.productList
                productListSize += (productList?.size ?: 0) -
                        ((productList?.filter { product ->
                            (product.status == 1 || product.status == 4 || product.status == 8 || product.stockNum == 0)
                        })?.size ?: 0)
                checkedProductListSize += (productList?.filter { product ->
                    product.isChecked
                })?.size ?: 0
            }
            findViewById<ImageView>(R.id.ivAllChecked).setImageResource(
                if (productListSize == checkedProductListSize) R.mipmap.defalut_true else R.mipmap.defalut_false
            )

            if (checkedProductListSize == 0) {
                findViewById<TextView>(R.id.tvChooseDel).visibility = View.INVISIBLE
            }
            if (checkedProductListSize > 0) {
                findViewById<TextView>(R.id.tvChooseDel).visibility = View.VISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.ivAllChecked).setImageResource(R.mipmap.defalut_false)
        }
    }

    /**
     * Resets the footer when a fresh non-empty cart arrives. The total is passed to
     * strNorToSmaller with the decimal point's index and the text length, as calculationPrice
     * does.
     */
    private fun setZero() {
        findViewById<TextView>(R.id.tvAllCount).text = "全选"
        findViewById<Button>(R.id.buyBtn).text = "结算"
        findViewById<TextView>(R.id.tvDisMoney).text = "¥0.00"
        findViewById<ImageView>(R.id.ivAllChecked).setImageResource(R.mipmap.defalut_false)
        findViewById<TextView>(R.id.tvAllMoney)
            .text = PublicTools.getTools().strNorToSmaller("0.00", 1, 4)
    }

    /**
     * Sums count × priceSales over checked products that are not status 1 or 4, and updates the
     * counts on the all-check label and buy button. The summed total shows at once, and when any
     * product is checked a COUPON_PRICES request is posted whose reply replaces it. Example: 2 ×
     * 12.5 plus 1 × 3.333 gives 28.333, shown as "28.33".
     */
    private fun calculationPrice() {
        var allPrice = BigDecimal(0.00)
        var checkedListSize = 0
        val arrayList = arrayListOf<CheckedProductBean>()

        cartList?.forEach {
            val productList = it.productList
            val list = productList?.filter {
                // This exclusion covers only statuses 1 and 4; it is not the stock and status-8
                // rule used for checking products elsewhere.
                it.isChecked && !(it.status == 1 || it.status == 4)
            }
            checkedListSize += list?.size ?: 0
            list?.forEach { product ->
                val price = BigDecimal(product.count).multiply(BigDecimal(product.priceSales))
                allPrice = allPrice.add(price)

                val checkedProduct = CheckedProductBean().apply {
                    count = product.count
                    priceSales = product.priceSales
                    productNo = product.productNo
                    specsNo = product.specsNo
                    productSource = product.productSource
                }

                arrayList.add(checkedProduct)
            }
        }
        // With nothing checked no pricing request is sent, so the local 0.00 total stays and
        // couponId keeps its previous value.
        if (arrayList.isNotEmpty()) {
            requestPreAmount(arrayList)
        }


        if (checkedListSize == 0) {
            findViewById<TextView>(R.id.tvAllCount).text = "全选"
            findViewById<Button>(R.id.buyBtn).text = "结算"
            findViewById<TextView>(R.id.tvDisMoney).text = "¥0.00"
            // The discount row is hidden only here and in the COUPON_PRICES reply when
            // discountedPrices is not above 0.
            findViewById<LinearLayout>(R.id.llDisLay).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvAllCount).text = String.format("全选(%s)", checkedListSize)
            findViewById<Button>(R.id.buyBtn).text =
                String.format("结算(%s)", checkedListSize)
        }
        // Rounds half-up to two places before splitting at the point: for "28.33" the point is at
        // index 2, so strNorToSmaller gets (s1, 2, 5).
        val s1 = allPrice.setScale(2, RoundingMode.HALF_UP).toPlainString()
        val indexOf2 = s1.indexOf(".")
        val s2 = PublicTools.getTools().strNorToSmaller(s1, indexOf2, s1.length)
        findViewById<TextView>(R.id.tvAllMoney).text = s2

    }

    /**
     * Pull-to-refresh drops the chosen address back to the sentinel and stops removing invalid
     * items, so the server decides the address again; the indicator stops in finishLoad when any
     * reply or failure arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        chooseAddr = AddressBean().apply {
            addressNo = "addressNo"
            addressProvince = ""
            addressCity = ""
            addressDistrict = ""
            addressStreet = ""
        }
        ifRemoveInvalid = false
        initializationData()
    }

    /**
     * Resets clickCount and the footer texts, then reloads the cart; isShow only controls the
     * loading dialog. The total is reset to plain "0" here, while setZero uses the formatted
     * "0.00".
     */
    private fun initializationData(isShow :Boolean = false) {
        clickCount = 0
        findViewById<ImageView>(R.id.ivAllChecked).setImageResource(R.mipmap.defalut_false)
        findViewById<TextView>(R.id.tvAllCount).text = "全选"
        findViewById<TextView>(R.id.tvAllMoney).text = "0"
        findViewById<Button>(R.id.buyBtn).text = "结算"
        findViewById<TextView>(R.id.tvDisMoney).text = "¥0.00"
        requestData(isShow)
    }

    /**
     * Listener for the recommendation grid: data1 is the type and only 2 is handled, with postion
     * indexing skuList. productSource 2 opens CommuneProductsDetailsActivity with spuNo, and other
     * sources go through ClickToTarget with spuNo alone. A non-Int data1 throws and is swallowed
     * by the catch.
     */
    private val commonListener = object : onAdapterAnyListener{
        override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
            try {
                when (data1 as Int) {
                    2 -> {
                        val integer = skuList?.get(postion)?.productSource
                        val spuNo = skuList?.get(postion)?.spuNo ?:""
                        if (integer !=2){
                            ClickToTarget.getTools().listClickToTarget(
                                this@ShoppingCartActivity, spuNo
                            )
                        }else{
                            startActivity(Intent(
                                this@ShoppingCartActivity,
                                CommuneProductsDetailsActivity::class.java
                            ).apply {
                                putExtra(
                                    MyParms.PARAMS,
                                    spuNo
                                )
                            })
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Location callback. With errorCode 0 it stops the client after this first fix and builds
     * chooseAddr from province, city and district with the sentinel addressNo. It shows the full
     * address text and also keeps it in the tag, then refetches the cart for that address. With a
     * null location or an error, it stops the client and switches the tip and button to the
     * add-address prompt.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (null != amapLocation) {
            if (amapLocation.errorCode == 0) {
                mlocationClient?.stopLocation()
                //定位成功回调信息，设置相关消息

                chooseAddr = AddressBean().apply {
                    addressNo = "addressNo"
                    addressProvince = amapLocation.province
                    addressCity = amapLocation.city
                    addressDistrict = amapLocation.district
                    addressStreet = ""
                }
                //定位地址
                val address = amapLocation?.address
                findViewById<TextView>(R.id.tvAddrInfo).text = address?.toString() ?: ""
                //存放定位的地址，方便与显示收货地址
                findViewById<TextView>(R.id.tvAddrInfo).tag = address?.toString() ?: ""

                requestData(false)
            } else {
                mlocationClient?.stopLocation()
                //定位失败
                findViewById<TextView>(R.id.tvTip).text = "收货地址可能会影响库存，请正确选择"
                findViewById<Button>(R.id.strollBtn).text = "添加收货地址"
            }
        } else {
            mlocationClient?.stopLocation()
            //定位失败
            findViewById<TextView>(R.id.tvTip).text = "收货地址可能会影响库存，请正确选择"
            findViewById<Button>(R.id.strollBtn).text = "添加收货地址"
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack ->{
                finish()
            }
            // Turns on ifRemoveInvalid, hides the batch-delete label and reloads the cart with the
            // loading dialog, which sends ifRemoveInvalid=1.
            R.id.ivRight ->{
                ifRemoveInvalid = true
                findViewById<TextView>(R.id.tvChooseDel).visibility = View.INVISIBLE
                initializationData(true)
            }
            // Opens the address list with PARAMS = 2 under request code 777; the picked address
            // comes back in onActivityResult.
            R.id.rlChooseAddrLay ->{
                startActivityForResult(Intent(
                    this@ShoppingCartActivity,
                    AddressManagerActivity::class.java
                ).apply {
                    putExtra(MyParms.PARAMS, 2)
                }, 777)
            }
            // The button's own label picks the action. The CART_NEW reply sets "先去逛逛" when an
            // address exists; in that case it opens MainActivity, posts "0" on the "current" event
            // and closes this screen. Any other label opens the add-address screen under the same
            // code 777.
            R.id.strollBtn ->{
                if (findViewById<Button>(R.id.strollBtn).text.toString().trim() == "先去逛逛"){
                    startActivity(Intent(this@ShoppingCartActivity, MainActivity::class.java))
                    LiveEventBus.get("current",String::class.java).post("0")
                    finish()
                }else{
                    startActivityForResult(
                        Intent(
                            this@ShoppingCartActivity,
                            AddOrEditAddressActivity::class.java
                        ), 777
                    )
                }
            }
            R.id.ivAllChecked ->{
                // Ignored when the cart is empty, so the icon and footer stay as they are.
                if (cartList !=null && cartList?.size!! >0){

                    // A tap clears everything when every product select-all would tick is
                    // already checked, and otherwise selects them all.
                    val pickable = cartList!!.flatMap { it.productList.orEmpty() }.filter {
                        it.status != 1 && it.status != 4 && it.status != 8 && it.stockNum > 0 && it.seckillStatus == 1
                    }
                    // For example, with 3 pickable products of which 2 are checked, the tap
                    // selects (1); with all 3 checked, it clears (2). With no pickable products,
                    // all() on the empty list is true, so the tap clears.
                    clickCount = if (pickable.all { it.isChecked }) 2 else 1
                    if (clickCount % 2 == 1) {
                        findViewById<ImageView>(R.id.ivAllChecked).setImageResource(R.mipmap.defalut_true)
                        cartList?.forEach {
                            val productList = it.productList?.filter {
                                it.status != 1 && it.status != 4 && it.status != 8 && it.stockNum > 0
                            }
                            // A store's own flag is set only when none of its products are
                            // excluded: 3 products with one at status 4 leave the store unchecked
                            // even though its other two may be checked.
                            it.isChecked = productList?.size == it.productList?.size
                            productList?.forEach {
                                // Selecting skips checkable products whose seckillStatus is not 1,
                                // matching the pickable rule above.
                                if (it.seckillStatus == 1){
                                    it.isChecked = true
                                }
                            }
                            if (productList?.size == 0) {
                                findViewById<TextView>(R.id.tvChooseDel).visibility =
                                    View.INVISIBLE
                            } else {
                                findViewById<TextView>(R.id.tvChooseDel).visibility = View.VISIBLE
                            }
                        }

                    } else {
                        findViewById<TextView>(R.id.tvChooseDel).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.ivAllChecked).setImageResource(R.mipmap.defalut_false)
                        cartList?.forEach {
                            it.isChecked = false
                            val productList = it.productList?.filter {
                                !(it.status == 1 && it.status == 4 && it.status == 8 && it.stockNum == 0)
                            }
                            productList?.forEach {
                                it.isChecked = false
                            }
                        }
                    }
                    // The icon was set directly above, so isAllChecked is not called here;
                    // calculationPrice updates the counts and requests pricing.
                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()
                }
            }
            // Checkout builds a cart of only the checked products per store, checks them against
            // limit and stock, then sends one ToOrderBean per product as JSON to
            // SubmitOrderActivity with PARAMS_OTHER 2 and couponId. Selection here uses the
            // checked flag alone, with no status filter.
            R.id.buyBtn   ->{
                if (cartList !=null && cartList?.size!! >0 ){

                    val selCartList = arrayListOf<CartBean>()
                    cartList?.forEach {
                        val filter = it.productList?.filter {
                            it.isChecked
                        }
                        if (filter != null && filter.isNotEmpty()){
                            val cartBean = CartBean().apply {
                                storeNo = it.storeNo
                                storeUrl = it.storeUrl
                                storeName = it.storeName
                                // Kotlin's filter builds an ArrayList, so this cast succeeds.
                                productList = filter as ArrayList<CartBean.ProductListBean>?
                            }
                            selCartList.add(cartBean)
                        }
                    }

                    if (selCartList.size >0){
                        var limitCor = false
                        var stockCor = false
                        // 只检查到第一个有问题的店铺为止
                        for (cart in selCartList) {
                            val limitList = cart.productList?.filter {
                                it.limitNum > 0 && it.count > it.limitNum
                            }
                            if (limitList != null && limitList.isNotEmpty()) {
                                limitCor = true
                                break
                            }

                            val stockList = cart.productList?.filter {
                                it.count > it.stockNum
                            }
                            if (stockList != null && stockList.isNotEmpty()) {
                                stockCor = true
                                break
                            }
                        }

                        if (limitCor){
                            val toast = Toast.makeText(
                                applicationContext,
                                "商品超出限购",
                                Toast.LENGTH_SHORT
                            )
                            toast.show()
                            return
                        }
                        if (stockCor){
                            val toast = Toast.makeText(
                                applicationContext,
                                "库存不足",
                                Toast.LENGTH_SHORT
                            )
                            toast.show()
                            return
                        }

                        // The lambda's cartList shadows the activity field and holds one store's
                        // checked products.
                        val orderList = ArrayList<ToOrderBean>()
                        selCartList.forEach { cart ->
                            val cartList = cart.productList
                            cartList?.forEach {
                                val orderBean = ToOrderBean().apply {
                                    storeNo = cart.storeNo
                                    specsNo = it.specsNo
                                    num = it.count
                                    priceSales = it.priceSales
                                    freightTemplateNo = it.templateNo
                                    productSource = it.productSource
                                    shareCustomerNo = it.shareCustomerNo
                                }
                                orderList.add(orderBean)
                            }
                        }
                        startActivity(Intent(
                            this@ShoppingCartActivity,
                            SubmitOrderActivity::class.java
                        ).apply {
                            putExtra(MyParms.PARAMS, JSON.toJSONString(orderList))
                            putExtra(MyParms.PARAMS_OTHER, 2)
                            putExtra(MyParms.PARAMS_FOUR, couponId)
                        })

                    }else{
                        val toast = Toast.makeText(
                            applicationContext,
                            "请至少选择一个商品",
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                    }


                }
            }
            // Batch delete uses DelProdectDialog mode 1 with no title; its confirmation arrives as
            // onDialogListener position 2 with data1 == 1.
            R.id.tvChooseDel -> {
                DelProdectDialog(
                    this@ShoppingCartActivity,
                    1,
                    "",
                    this@ShoppingCartActivity
                ).show()
            }
        }

    }

    /**
     * Code 777 comes from either address screen. A returned AddressBean under PARAMS_OTHER becomes
     * chooseAddr and is shown joined with no separators. The cart is refetched even when nothing
     * was returned, using the current chooseAddr.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            777 -> {
                val bean = if (data != null) data.extras?.getParcelable<AddressBean>(MyParms.PARAMS_OTHER) as? AddressBean else null
                if (bean != null) {
                    chooseAddr = bean
                    val s = String.format(
                        "%s%s%s%s%s",
                        chooseAddr?.addressProvince ?: "",
                        chooseAddr?.addressCity ?: "",
                        chooseAddr?.addressDistrict ?: "",
                        chooseAddr?.addressStreet ?: "",
                        chooseAddr?.addressDetail ?: ""
                    )
                    findViewById<TextView>(R.id.tvAddrInfo).text = s
                }
                requestData(false)
            }

        }
    }

    /**
     * Network replies are moved onto the UI thread and handled by action. finishLoad runs first
     * for every action, so both refresh indicators and the loading dialog stop even for replies
     * that only update the footer. Any exception during parsing or view updates is printed and
     * loading is finished again.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        HttpUtils.runOnUiThread {
            try {
                finishLoad()
                when (action) {
                    MyParms.CART_NEW -> {
                        val addressJson = body?.getJSONObject("customerAddress") ?:""
                        // chooseAddr is replaced by whatever the server returns; the branch below
                        // treats a null result as having no address.
                        this.chooseAddr = JSON.parseObject(addressJson.toString(),AddressBean::class.java)

                        val inform = body?.getJSONArray("inform")
                        if (inform ==null || inform.size == 0){
                            findViewById<View>(R.id.pmdLay).visibility = View.GONE
                        }else{
                            findViewById<View>(R.id.pmdLay).visibility = View.VISIBLE
                            val stringBuffer = StringBuffer()
                            // Each notice is followed by a space and six tabs and shown as one
                            // marquee line.
                            for (i in inform){
                                stringBuffer.append("${i.toString()} \t\t\t\t\t\t")
                            }
                            findViewById<TextView>(R.id.tvMarqueeTip).text = stringBuffer
                            PublicTools.getTools().setMarqueeText(findViewById<TextView>(R.id.tvMarqueeTip))
                        }

                        //地址为空，则显示默认
                        if (chooseAddr ==null){
                            findViewById<TextView>(R.id.tvAddrInfo).text = "添加收货地址"
                            findViewById<TextView>(R.id.tvTip).text = "收货地址可能会影响库存，请正确选择"
                            findViewById<Button>(R.id.strollBtn).text = "添加收货地址"
                            findViewById<TextView>(R.id.ivRight).visibility = View.INVISIBLE
                            findViewById<View>(R.id.cartListLay).visibility = View.GONE
                            findViewById<View>(R.id.emptyLay).visibility = View.VISIBLE
                            initLocation()
                            pageIndex = 1
                            requestCommonData()
                        }else{
                            findViewById<TextView>(R.id.tvTip).text = "购物车空空的，去逛逛吧"
                            findViewById<Button>(R.id.strollBtn).text = "先去逛逛"

                            //若请求收货地址字段为定位地址，则获取地址tag中的字段
                            if (chooseAddr?.addressNo == "addressNo"){
                                val toString = findViewById<TextView>(R.id.tvAddrInfo).tag.toString()
                                findViewById<TextView>(R.id.tvAddrInfo).text = toString
                            }else{
                                val s = String.format(
                                    "%s%s%s%s%s",
                                    chooseAddr?.addressProvince ?: "",
                                    chooseAddr?.addressCity ?: "",
                                    chooseAddr?.addressDistrict ?: "",
                                    chooseAddr?.addressStreet ?: "",
                                    chooseAddr?.addressDetail ?: ""
                                )
                                findViewById<TextView>(R.id.tvAddrInfo).text = s
                            }


                            val jsonArray = body?.getJSONArray("dataList") ?:""
                            val cartBeanList = JSON.parseArray(jsonArray.toString(), CartBean::class.java)
                            // A non-empty list resets the footer and replaces cartList's contents
                            // in place. Checked flags come from the parsed beans, and the footer
                            // is not repriced until the next check change.
                            if (cartBeanList != null && cartBeanList.size >0){
                                setZero()
                                findViewById<TextView>(R.id.tvChooseDel).visibility = View.INVISIBLE
                                findViewById<TextView>(R.id.ivRight).visibility = View.VISIBLE
                                findViewById<View>(R.id.cartListLay).visibility = View.VISIBLE
                                findViewById<View>(R.id.emptyLay).visibility = View.GONE
                                cartList?.clear()
                                cartList?.addAll(cartBeanList)
                                cartAdapter?.notifyDataSetChanged()
                            }else{
                                // An empty cart shows the empty layout and starts recommendations
                                // from page 1.
                                findViewById<TextView>(R.id.ivRight).visibility = View.INVISIBLE
                                findViewById<View>(R.id.cartListLay).visibility = View.GONE
                                findViewById<View>(R.id.emptyLay).visibility = View.VISIBLE
                                pageIndex = 1
                                requestCommonData()
                            }
                        }

                    }
                    // After a single delete the saved row is removed locally instead of reloading.
                    // A "refresh" event is posted on "type" first. The bounds checks skip the
                    // removal if the saved positions no longer fit the list. When the removed
                    // product was its store's last one, the store is removed too. For example,
                    // with parentDelPosition 1, childDelPositon 0 and a one-product store at index
                    // 1, both product and store are removed, and an emptied cart switches to the
                    // recommendation view.
                    MyParms.CART_DEL -> {

                        LiveEventBus.get("type", String::class.java).post("refresh")

                        if (cartList !=null && (cartList?.size ?:0) > 0){
                            if (parentDelPosition <= (cartList?.size?:1) - 1){
                                val productList = cartList?.get(parentDelPosition)?.productList
                                if (productList != null && productList.size >0){

                                    if (childDelPositon <= productList.size -1){
                                        productList.removeAt(childDelPositon)

                                        if (productList.size == 0){
                                            cartList?.removeAt(parentDelPosition)
                                        }

                                        cartAdapter?.notifyDataSetChanged()
                                    }
                                }
                                calculationPrice()
                                isAllChecked()

                                if (cartList != null && cartList?.size == 0){
                                    findViewById<TextView>(R.id.ivRight).visibility = View.INVISIBLE
                                    findViewById<View>(R.id.cartListLay).visibility = View.GONE
                                    findViewById<View>(R.id.emptyLay).visibility = View.VISIBLE
                                    pageIndex = 1
                                    requestCommonData()
                                }

                            }


                        }


                    }
                    // Batch delete posts the same "refresh" event and then reloads the whole cart,
                    // since several stores may have changed.
                    MyParms.DELETE_BATCH ->{
                        LiveEventBus.get("type", String::class.java).post("refresh")
                        initializationData()
                    }
                    // Page 1 replaces the recommendations and later pages append. An empty page 1
                    // hides the header and shows a toast. An empty later page lowers pageIndex, so
                    // from pageIndex 3 it goes back to 2 and the next load-more asks for page 3
                    // again.
                    MyParms.CART_RECOMMEND ->{
                        val any = body?.getJSONArray("data") ?:""
                        val list = JSON.parseArray(any.toString(), SkuBean::class.java)
                        if (list != null && list.size >0){
                            findViewById<TextView>(R.id.tvCommon).visibility = View.VISIBLE
                            if (pageIndex == 1){
                                skuList?.clear()
                            }
                            skuList?.addAll(list)
                        }else{
                            if (pageIndex == 1){
                                skuList?.clear()
                                findViewById<TextView>(R.id.tvCommon).visibility = View.GONE
                                Toast.makeText(this@ShoppingCartActivity, "暂无商品", Toast.LENGTH_SHORT).show()
                            }else{
                                pageIndex--
                                Toast.makeText(this@ShoppingCartActivity, "没有更多商品了", Toast.LENGTH_SHORT).show()
                            }
                        }

                        goodsAdapter?.notifyDataSetChanged()
                    }
                    // The server's pricing replaces the local total and couponId, formatted the
                    // same way as calculationPrice: totalPrices 88.456 shows as "88.46". The
                    // discount row appears only when discountedPrices is above 0. A missing "data"
                    // object leaves the previous values in place.
                    MyParms.COUPON_PRICES ->{
                        val any = body?.getJSONObject("data") ?:""
                        val bean = JSON.parseObject(any.toString(),
                            DisCouponBean::class.java)
                        if (bean !=null){
                            couponId = bean.couponId
                            var scale = BigDecimal(bean.totalPrices).setScale(2, RoundingMode.HALF_UP).toPlainString()
                            var indexOf = scale.indexOf(".")
                            val smaller = PublicTools.getTools().strNorToSmaller(scale, indexOf, scale.length)
                            findViewById<TextView>(R.id.tvAllMoney).text = smaller
                            if (bean.discountedPrices > 0){
                                findViewById<LinearLayout>(R.id.llDisLay).visibility = View.VISIBLE
                                // The scaled BigDecimal is appended as text, so 5 shows as
                                // "¥5.00".
                                findViewById<TextView>(R.id.tvDisMoney).text = "¥" + BigDecimal(bean.discountedPrices).setScale(2, RoundingMode.HALF_UP)
                            }else{
                                findViewById<LinearLayout>(R.id.llDisLay).visibility = View.GONE
                            }
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * Server-reported failure: loading stops and the error text (empty if null) is shown in a
     * toast; cart state and selections stay as they were.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            val toast = Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Transport fault: handled like requestFailureData, showing the given text.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            val toast = Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Stops both the cart's refresh and the recommendations' load-more whichever one started the
     * request, then closes the loading dialog.
     */
    private fun finishLoad() {
        findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.sCommonRefresh).finishLoadMore()
        disLoadDialog()
    }

    /**
     * Releases the location client in the order the AMap client uses: unregister the listener,
     * stop, then destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        cartList?.clear()
        skuList?.clear()
        mlocationClient?.unRegisterLocationListener(this)
        mlocationClient?.stopLocation()
        mlocationClient?.onDestroy()
    }
}
