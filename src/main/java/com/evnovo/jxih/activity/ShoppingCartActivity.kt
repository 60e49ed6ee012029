/*
 * Shows the user's shopping cart as a list of stores, each holding products, and lets the user
 * select products, change quantities, delete items, open detail pages and order the selection.
 * requestData posts a CART_LIST request, and requestSuccess refills cartList on the UI thread.
 * Adapter taps arrive in onAdapterViewClick, which changes checked flags and counts on the beans
 * in cartList in place. It then refreshes the adapter and recomputes the footer through
 * calculationPrice and the select-all icon through isAllChecked. parentDelPosition and
 * childDelPositon carry the tapped row from the tap to the later delete response or quantity
 * dialog callback.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.CartAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.CartBean
import com.evnovo.jxih.dialog.InputDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.lzy.okgo.utils.HttpUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

// 购物车主页面
class ShoppingCartActivity : BaseActivity(), View.OnClickListener, onRequestResultListener, OnRefreshListener, onAdapterAnyListener, OnDialogListener {

    /**
     * Stores returned by CART_LIST, each with its productList. The adapter is built on this same
     * instance, so the list is cleared and refilled rather than reassigned, and every selection
     * and count change is made on its beans in place.
     */
    var cartList: ArrayList<CartBean>? = null

    var cartAdapter: CartAdapter? = null

    /**
     * Set from the current counts on each select-all tap (odd selects, even clears) and reset to 0
     * by onRefresh.
     */
    var clickCount = 0

    /**
     * Store index of the last delete or quantity tap, read later by the CART_DEL response and
     * onDialogListener; a second tap before then overwrites it.
     */
    var parentDelPosition = 0

    /**
     * Product index within that store, paired with parentDelPosition.
     */
    var childDelPositon =0

    /**
     * initData runs before the listeners and the request, so cartList and the adapter exist before
     * any callback or response can touch them; requestData uses the base class default for isShow.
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
     * 请求数据
     * isShow 是否显示加载框
     *
     */
    override fun requestData(isShow: Boolean) {
        // MyParms.maps is a shared parameter map: it is filled, posted and then cleared so the
        // next request does not carry these keys. The customer number is read from saved
        // preferences under "userId", or an empty string when absent.
        MyParms.maps["customerNo"] = SPUtils.getSpUtils()[this, "userId", ""] as String

        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.CART_LIST, MyParms.maps, this)
        MyParms.maps.clear()

        // The loading dialog is hidden again by finishLoad on success, failure or fault.
        if (isShow) showLoadDialog()
    }

    /**
     * 布局UI初始化
     *
     */
    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "购物车"
    }

    /**
     * 初始化数据源
     *
     */
    override fun initData() {
        cartList = ArrayList()
        // The adapter holds a reference to cartList itself, which is why later code mutates that
        // list and calls notifyDataSetChanged.
        cartAdapter = CartAdapter(this, cartList)
        cartAdapter?.setAdapterClickListener(this)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = linearLayoutManager
        rvList.adapter = cartAdapter
    }

    /**
     * 初始化监听器
     *
     */
    override fun initListener() {
        // Back and the stroll button both just finish the page (see onClick).
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.buyBtn).setOnClickListener(this)

        val sRefresh = findViewById<SmartRefreshLayout>(R.id.sRefresh)
        // Pull-to-refresh goes to onRefresh, which reloads without the loading dialog.
        sRefresh.setOnRefreshListener(this)

        // Tapping the select-all row toggles every store and product in onClick.
        findViewById<LinearLayout>(R.id.llAllLay).setOnClickListener(this)

        findViewById<Button>(R.id.strollBtn).setOnClickListener(this)
    }

    /**
     * postion is the product index inside a store, data1 the store index, data2 the action type (1
     * to 8) and data3 a checked state. All three casts run before the switch, so a callback must
     * pass an Int, an Int and a Boolean for every action, or the catch at the end swallows it and
     * nothing changes.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            var posit = data1 as Int
            val type = data2 as Int
            val value = data3 as Boolean

            when (type) {
                // Type 1, the store checkbox: checking marks every product of that store except
                // those with status 1 or 4, while unchecking clears all its products, including
                // those.
                1 -> {
                    // 父级全选
                    cartList?.get(posit)?.isChecked = value
                    if (value) { // 选中状态
                        cartList?.get(posit)?.productList?.forEach {
                            when (it.status) {
                                1, 4 -> {
                                    // 状态1、4的商品不选中
                                }
                                else -> {
                                    // 其他状态
                                    it.isChecked = true
                                }
                            }
                        }
                    } else {
                        cartList?.get(posit)?.productList?.forEach {
                            it.isChecked = false
                        }
                    }
                    // Footer totals are recomputed before the select-all icon, and both read the
                    // flags just set.
                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()

                    isAllChecked()
                }
                // Type 2, one product's checkbox: the store is then marked checked only when its
                // checked count equals its product count minus those with status 1 or 4. Example:
                // 5 products with one of status 4 means the store is checked once 4 are checked.
                2 -> {
                    // 子级选择
                    cartList?.get(posit)?.productList?.get(postion)?.isChecked = value

                    val mList = cartList?.get(posit)?.productList


                    val listDown: ArrayList<CartBean.ProductListBean>? = if (mList != null) {
                        ArrayList(mList.filter { mBean ->
                            when (mBean.status) {
                                1, 4 -> {
                                    true
                                }
                                else -> {
                                    // 其他状态
                                    false
                                }
                            }
                        })
                    } else {
                        null
                    }

                    var listSelect: ArrayList<CartBean.ProductListBean>? = null
                    if (mList != null) {
                        val list = mList.filter { mBean ->
                            mBean.isChecked
                        }
                        listSelect = ArrayList(list)
                    }


                    val totalProduct = mList?.size ?: 0
                    val downProduct = listDown?.size ?: 0

                    val sysCount = totalProduct - downProduct

                    // A store with no productList gives sysCount 0 and a null listSelect, so it
                    // ends up unchecked.
                    cartList?.get(posit)?.isChecked = (listSelect != null && listSelect.size == sysCount)

                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()

                    isAllChecked()
                }
                // Type 3, delete: the positions are kept so the CART_DEL response can remove the
                // row; cartList is left unchanged until that response succeeds.
                3 -> {
                    // 删除
                    parentDelPosition=posit
                    childDelPositon=postion

                    val productSource = cartList?.get(posit)?.productList?.get(postion)?.productSource
                    MyParms.maps["productSource"] = productSource
                    MyParms.maps["refNo"] = cartList?.get(posit)?.productList?.get(postion)?.refNo
                    MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                    HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.CART_DEL, MyParms.maps, this)
                    MyParms.maps.clear()
                    showLoadDialog()
                }
                // Type 4 is minus and type 5 is plus, with a missing count taken as 1. Minus stops
                // at 1 (3 goes to 2, 1 stays 1), while a count below 1 falls into the else branch
                // and is raised by one on either button. The new count is kept only in cartList;
                // nothing is posted here.
                4, 5 -> {
                    // 加减件
                    var counts = cartList?.get(posit)?.productList?.get(postion)?.count ?: 1

                    if (type == 4 && counts >= 1) {
                        if (counts > 1) {
                            --counts
                        }
                    } else {
                        ++counts
                    }
                    cartList?.get(posit)?.productList?.get(postion)?.count = counts

                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()
                }
                // Type 6 picks a detail page: productSource 2 opens the community page, otherwise
                // haveStatus 1 opens the self-owned page, and anything else, including nulls,
                // opens the normal product page. All three pass the productNo and the store's
                // storeNo.
                6 -> {
                    // 商品详情跳转
                    val productSource = cartList?.get(posit)?.productList?.get(postion)?.productSource
                    val haveStatus = cartList?.get(posit)?.productList?.get(postion)?.haveStatus

                    if (productSource==null || productSource != 2) {
                        if(haveStatus==null || haveStatus!=1) {
                            val intent = Intent(this, ProductsDetailsActivity::class.java)
                            intent.putExtra(MyParms.PARAMS, cartList?.get(posit)?.productList?.get(postion)?.productNo)
                            intent.putExtra(MyParms.PARAMS_OTHER, cartList?.get(posit)?.storeNo)
                            startActivity(intent)
                        }else{
                            //自产商品跳转入口
                            val intent = Intent(this, SelfOwnedGoodsDetailsActivity::class.java)
                            intent.putExtra(MyParms.PARAMS, cartList?.get(posit)?.productList?.get(postion)?.productNo)
                            intent.putExtra(MyParms.PARAMS_OTHER, cartList?.get(posit)?.storeNo)
                            startActivity(intent)
                        }
                    } else {
                        //社区电商
                        val intent = Intent(this, CommuneProductsDetailsActivity::class.java)
                        intent.putExtra(MyParms.PARAMS, cartList?.get(posit)?.productList?.get(postion)?.productNo)
                        intent.putExtra(MyParms.PARAMS_OTHER, cartList?.get(posit)?.storeNo)
                        startActivity(intent)
                    }
                }
                // Type 7 opens the store page with the store's storeNo.
                7 -> {
                    val bean = cartList?.get(posit)
                    // 店铺详情跳转页面
                    val intent = Intent(this, MerchantDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, bean?.storeNo)
                    startActivity(intent)
                }
                // Type 8 opens a quantity input seeded with the current count, or 0. The positions
                // are stored because onDialogListener receives only the entered text.
                8 ->{
                    // 输入商品数量
                    parentDelPosition=posit
                    childDelPositon=postion
                    InputDialog(this, this,cartList?.get(posit)?.productList?.get(postion)?.count?:0).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 是否全部商品已选中
     *
     */
    private fun isAllChecked() {
        // d1 sums selectable products (not status 1 or 4) and d2 sums checked products across all
        // stores, and the icon is shown as checked when they match. Example: stores of 3 and 2
        // products with one of status 1 give d1 = 4. A cart whose products are all status 1 or 4
        // and none checked gives 0 == 0 and a checked icon, while an empty cart shows unchecked.
        if (cartList != null && cartList!!.size > 0) {
            var d1 = 0
            var d2 = 0
            cartList?.forEach {
                val mList = it.productList
                val totalProduct = mList?.size ?: 0

                val listDown: ArrayList<CartBean.ProductListBean>? = if (mList != null) {
                    ArrayList(mList.filter { mBean ->
                        when (mBean.status) {
                            1, 4 -> {
                                true
                            }
                            else -> {
                                // 其他状态
                                false
                            }
                        }
                    })
                } else {
                    null
                }
                val downProduct = listDown?.size ?: 0
                d1 += (totalProduct - downProduct)


                var count = 0
                if (mList != null) {
                    val list = mList.filter { mBean ->
                        mBean.isChecked
                    }
                    count = list.size
                }

                d2 += count
            }
            val ivAllChecked = findViewById<ImageView>(R.id.ivAllChecked)
            ivAllChecked.setImageResource(if (d1 == d2) R.mipmap.defalut_true else R.mipmap.defalut_false)
        } else {
            val ivAllChecked = findViewById<ImageView>(R.id.ivAllChecked)
            ivAllChecked.setImageResource(R.mipmap.defalut_false)
        }
    }

    /**
     * Only position 1, the confirmed input, is handled: its text is applied to the remembered
     * product, so "12" gives 12, while empty or non-numeric text such as "abc" gives 1.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        when (position) {
            1 -> {
                try {
                    val count = (data2 ?: "") as String
                    cartList?.get(parentDelPosition)?.productList?.get(childDelPositon)?.count = count.toIntOrNull() ?: 1
                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 计算总价
     *
     */
    private fun calculationPrice() {
        // Only products that are checked and not in status 1 or 4 count, even if such a product's
        // flag is set. totalCount counts product lines, not quantities, so a line with count 3
        // adds 1.
        var totalCount = 0

        var price = BigDecimal(0.0) // 总价格

        cartList?.forEach {
            val mList = it.productList
            val listDown: ArrayList<CartBean.ProductListBean>? = if (mList != null) {
                ArrayList(mList.filter { mBean ->
                    if (mBean.isChecked && mBean.status != 1 && mBean.status != 4) {
                        true
                    } else false
                })
            } else {
                null
            }

            totalCount += (listDown?.size ?: 0)

            listDown?.forEach { it1 ->

                val sc = BigDecimal(it1.count)

                val j = BigDecimal(it1.priceSales)

                // Each line adds count × priceSales in BigDecimal. Example: count 3 at 19.9 adds
                // 59.7, displayed as "59.70" after the two-place HALF_UP rounding below, which
                // affects only the text.
                price = price.add(sc.multiply(j))
            }
        }

        // 总计
        val tvAllCount = findViewById<TextView>(R.id.tvAllCount)
        tvAllCount.text = String.format("全选(%s)", totalCount)

        val tvAllMoney = findViewById<TextView>(R.id.tvAllMoney)
        tvAllMoney.text = price.setScale(2, RoundingMode.HALF_UP).toString()

        val buyBtn = findViewById<Button>(R.id.buyBtn)
        buyBtn.text = String.format("立即下单(%s)", totalCount)
    }

    // 刷新事件
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The tap counter is reset. The icon and totals are
        // also reset to match, since the reloaded list replaces the old selection.
        clickCount = 0

        // cartList is not cleared here; the old rows stay visible until requestSuccess replaces
        // them, and the footer is zeroed first.
        val ivAllChecked = findViewById<ImageView>(R.id.ivAllChecked)
        ivAllChecked.setImageResource(R.mipmap.defalut_false)

        val tvAllCount = findViewById<TextView>(R.id.tvAllCount)
        tvAllCount.text = String.format("全选(%s)", 0)

        val tvAllMoney = findViewById<TextView>(R.id.tvAllMoney)
        tvAllMoney.text = "0"

        val buyBtn = findViewById<Button>(R.id.buyBtn)
        buyBtn.text = String.format("立即下单(%s)", 0)

        // false skips the loading dialog because the pull indicator already shows progress;
        // finishLoad ends both.
        requestData(false)
    }


    /**
     * 单击事件
     *
     * @param v 对象
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack,R.id.strollBtn -> {
                finish()
            }
            R.id.llAllLay -> {
                if (cartList == null || cartList!!.size <= 0) return
                // A tap clears everything when the checked count already equals the pickable
                // count, as the icon shows, and otherwise selects everything pickable.
                val pickableCount = cartList!!.sumBy { it.productList?.count { p -> p.status != 1 && p.status != 4 } ?: 0 }
                val checkedCount = cartList!!.sumBy { it.productList?.count { p -> p.isChecked } ?: 0 }
                // Example: 5 pickable and 5 checked gives 2 and clears everything, while 5
                // pickable and 3 checked gives 1 and selects. So clickCount depends only on the
                // counts, not on earlier taps.
                clickCount = if (pickableCount == checkedCount) 2 else 1

                if (clickCount % 2 == 1) {
                    val ivAllChecked = findViewById<ImageView>(R.id.ivAllChecked)
                    ivAllChecked.setImageResource(R.mipmap.defalut_true)

                    // Selecting marks every store checked, even one holding only status 1 or 4
                    // products, but checks only its products not in those states.
                    cartList?.forEach {
                        val mList = it.productList

                        val listDown: ArrayList<CartBean.ProductListBean>? = if (mList != null) {
                            ArrayList(mList.filter { mBean ->
                                when (mBean.status) {
                                    1, 4 -> {
                                        false
                                    }
                                    else -> {
                                        // 其他状态
                                        true
                                    }
                                }
                            })
                        } else {
                            null
                        }

                        it.isChecked = true
                        listDown?.forEach { it1 ->
                            it1.isChecked = true
                        }
                    }
                } else {
                    val ivAllChecked = findViewById<ImageView>(R.id.ivAllChecked)
                    ivAllChecked.setImageResource(R.mipmap.defalut_false)

                    // 取消选中时所有商品都不选中
                    cartList?.forEach {
                        it.isChecked = false
                        it.productList?.forEach { it1 ->
                            it1.isChecked = false
                        }
                    }
                }

                cartAdapter?.notifyDataSetChanged()
                calculationPrice()
            }
            // Builds a new CartBean for each store with at least one checked product, copying the
            // store fields and the checked product beans. Status is not filtered here, unlike
            // calculationPrice.
            R.id.buyBtn -> {
                if (cartList == null || cartList!!.size <= 0) return
                val lis = ArrayList<CartBean>()
                cartList?.forEach {
                    val mList = it.productList
                    val listDown: ArrayList<CartBean.ProductListBean>? = if (mList != null) {
                        ArrayList(mList.filter { mBean -> mBean.isChecked })
                    } else {
                        null
                    }

                    if (listDown != null && listDown.size > 0) {
                        val bean = CartBean()
                        bean.storeNo = it.storeNo
                        bean.storeUrl = it.storeUrl
                        bean.storeName = it.storeName
                        bean.productList = listDown
                        lis.add(bean)
                    }
                }

                if (lis.size > 0) {
                    val intent = Intent(this, SubmitOrderActivity::class.java)
                    // The selection travels as a JSON string, with PARAMS_OTHER set to 2 for the
                    // order page.
                    intent.putExtra(MyParms.PARAMS, JSON.toJSONString(lis))
                    intent.putExtra(MyParms.PARAMS_OTHER, 2)
                    startActivity(intent)
                } else {
                    val toast = Toast.makeText(this, "请至少选择一个商品", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        }
    }

    /**
     * 请求成功返回的数据
     *
     * @param action 请求方法
     * @param body   返回的结果
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        // Results are applied on the UI thread because they touch views and the adapter's list.
        // finishLoad runs first for every action, ending the refresh and the dialog.
        HttpUtils.runOnUiThread(Runnable {
            try {
                finishLoad()
                when (action) {
                    MyParms.CART_LIST -> {
                        // dataList is turned into text and parsed into CartBean objects. A
                        // non-empty result replaces cartList's contents in place, while an empty
                        // or missing one only swaps to the empty layout and leaves cartList as it
                        // was.
                        val a = body?.getJSONArray("dataList") ?: ""
                        @Suppress("CAST_NEVER_SUCCEEDS") val array = (a as Serializable).toString()
                        val list = JSON.parseArray(array, CartBean::class.java)
                        if (list != null && list.size > 0) {
                            findViewById<View>(R.id.cartListLay).visibility = View.VISIBLE
                            findViewById<View>(R.id.emptyLay).visibility = View.GONE
                            cartList?.clear()
                            cartList?.addAll(list)
                            cartAdapter?.notifyDataSetChanged()
                        } else {
                            findViewById<View>(R.id.cartListLay).visibility = View.GONE
                            findViewById<View>(R.id.emptyLay).visibility = View.VISIBLE
                        }
                    }
                    // Removes the product at the remembered positions, and the store too once its
                    // last product is gone. The bounds checks skip the removal if the positions no
                    // longer fit, but the totals and icon are still recomputed.
                    MyParms.CART_DEL -> {
                        if (cartList != null && cartList!!.size > 0) {
                            if (parentDelPosition <= cartList!!.size - 1) {
                                val mList = cartList?.get(parentDelPosition)?.productList

                                if (mList?.size ?: 0 > 0 && childDelPositon <= (mList?.size
                                                ?: 0) - 1) {
                                    mList?.removeAt(childDelPositon)
                                    if (mList?.size == 0) { //如果子级没有则删除父级
                                        cartList?.removeAt(parentDelPosition)
                                    }
                                    cartAdapter?.notifyDataSetChanged()
                                }

                                calculationPrice()

                                isAllChecked()

                                // Deleting the last store switches to the empty layout.
                                if (cartList?.size == 0) {
                                    findViewById<View>(R.id.cartListLay).visibility = View.GONE
                                    findViewById<View>(R.id.emptyLay).visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // finishLoad is repeated here because the exception may come before the first
                // call.
                e.printStackTrace()
                finishLoad()
            }
        })
    }

    /**
     * 请求失败返回的数据
     *
     * @param action 请求方法
     * @param error  返回的结果
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // The server's failure text is shown as is, or an empty toast when it is null.
            val toast = Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * 请求报错返回的结果
     *
     * @param action  请求方法
     * @param mistake 返回的结果
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            // Request errors are only shown; cartList and the footer stay unchanged.
            val toast = Toast.makeText(this, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * 请求结束状态
     *
     */
    private fun finishLoad() {
        // Used by every response path, so the refresh indicator and the dialog end together
        // whichever one was showing.
        findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        disLoadDialog()
    }

    /**
     * 活动销毁
     *
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clears the list the adapter shares when the page is destroyed.
        cartList?.clear()
    }
}
