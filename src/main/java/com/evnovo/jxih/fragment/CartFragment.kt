/*
 * Shows the signed-in customer's shopping cart, grouped by store, with selection, quantity edits,
 * deletion, a price total and a checkout hand-off, plus a paged grid of recommended goods when the
 * cart is empty. Every server call fills the shared static MyParms.maps, posts it with this
 * fragment as listener and clears it, and every reply arrives in requestSuccess (or a failure
 * callback), which switches on the action key on the UI thread. The cart and recommendation
 * adapters hold the same list objects as cartList and skuList, so those lists are only changed in
 * place and then notified. Store and product positions are saved before a dialog or delete request
 * so the later callback acts on the same item. After any change to selection or counts,
 * calculationPrice recomputes the footer and asks the server for the discounted total.
 */
package com.evnovo.jxih.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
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
import com.evnovo.jxih.activity.act.SelfCommuneActivity
import com.evnovo.jxih.activity.common.SubmitOrderActivity
import com.evnovo.jxih.activity.deatils.CommuneProductsDetailsActivity
import com.evnovo.jxih.activity.deatils.MerchantDetailsActivity
import com.evnovo.jxih.activity.other.AddOrEditAddressActivity
import com.evnovo.jxih.activity.other.AddressManagerActivity
import com.evnovo.jxih.adapter.CartAdapter
import com.evnovo.jxih.adapter.GoodsAdapter
import com.evnovo.jxih.base.BaseImmerseFragment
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
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Cart screen. Each click, dialog, location and network callback lands here and changes cartList,
 * chooseAddr or pageIndex.
 */
class CartFragment : BaseImmerseFragment(), onRequestResultListener, OnRefreshListener, View.OnClickListener, onAdapterAnyListener, OnDialogListener, AMapLocationListener {
    // 当前列表中哪一项被删除
    var parentDelPosition = 0
    var childDelPositon = 0

    // 选中地址
    var chooseAddr: AddressBean? = null

    // 购物车列表
    var cartList: ArrayList<CartBean>? = null
    /**
     * Built over the same ArrayList as cartList, so every change to cartList must be followed by
     * notifyDataSetChanged.
     */
    var cartAdapter: CartAdapter? = null

    // 是否去除无效商品
    var ifRemoveInvalid = false

    // 全选按钮：单数选中，双数不选中（每次点击按当前勾选状态设定）
    var clickCount = 0

    // 优惠券
    var couponId: String? = null

    // 定位
    var mLocationOption: AMapLocationClientOption? = null
    /**
     * Created again on each initLocation call and released in onDestroyView.
     */
    var mlocationClient: AMapLocationClient? = null

    // 商品列表
    var skuList: ArrayList<SkuBean>? = null
    /**
     * Built over the same ArrayList as skuList; the CART_RECOMMEND reply clears or extends that
     * list in place.
     */
    var goodsAdapter: GoodsAdapter? = null

    /**
     * Page of the recommendation list. requestData resets it to 1 and load-more adds one. An empty
     * later page or a failed call lowers it again so the same page is asked for next time.
     */
    var pageIndex = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cart_view, container, false)
    }

    /**
     * The order matters. The views are looked up in initView, the lists and adapters must exist
     * (initData) before the CART_NEW reply fills them, and the listeners are set before the first
     * request goes out.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * Loads the cart for the current address. The reply is handled in the CART_NEW branch of
     * requestSuccess. isShow defaults to true here, unlike initializationData, which passes false
     * unless told otherwise.
     */
    private fun requestData(isShow: Boolean = true) {
        // Any recommendation request made after this cart reply starts again from the first page.
        pageIndex = 1
        // The customer number is the userId kept in SPUtils, read with an empty default.
        MyParms.maps["customerNo"] = SPUtils.spUtils.get(requireActivity(), "userId", "") as String
        // The key is sent only while the flag is true. The flag is set by tvClearInvalid and
        // cleared only by pull-to-refresh, so later reloads keep asking for invalid goods to be
        // removed.
        if (ifRemoveInvalid) {
            MyParms.maps["ifRemoveInvalid"] = 1
        }
        // This is either the "addressNo" placeholder, an address built from a location fix, or one
        // the user picked on the address screens.
        MyParms.maps["customerAddress"] = chooseAddr
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(requireActivity().applicationContext)
        HttpRequest.httpRequest.postJsonRequest(requireActivity(), MyParms.CART_NEW, MyParms.maps, this)
        // The map is static and shared by every request in this class, so it is emptied right
        // after each post. Otherwise keys from one request would leak into the next.
        MyParms.maps.clear()
        // Whichever callback answers will close the dialog through finishLoad.
        if (isShow) {
            showLoadDialog()
        }
    }

    /**
     * Asks for one page of recommended goods. The page map comes from PublicTools with pageNum
     * overwritten by pageIndex, and the reply is appended to or replaces skuList in
     * requestSuccess.
     */
    private fun requestCommonData() {
        MyParms.maps["page"] = PublicTools.tools.getPageMap().apply {
            this["pageNum"] = pageIndex
        }
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(requireActivity().applicationContext)
        HttpRequest.httpRequest.postJsonRequest(requireActivity(), MyParms.CART_RECOMMEND, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * Sends the checked lines (count, price, product, specs, source) to COUPON_PRICES with
     * orderSource 2. The reply sets couponId and replaces the locally computed total with the
     * server's discounted one.
     */
    private fun requestPreAmount(list: ArrayList<CheckedProductBean>) {
        MyParms.maps["orderSource"] = 2
        MyParms.maps["checkedProducts"] = list
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(requireActivity().applicationContext)
        HttpRequest.httpRequest.postJsonRequest(requireActivity(), MyParms.COUPON_PRICES, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * setZero touches views, so it only works after onCreateView; onActivityCreated calls this
     * after the view exists.
     */
    override fun initView() {
        setZero()
        // Any "refresh" posted on the "type" channel reloads the cart. The observer is bound to
        // this fragment's view lifecycle.
        LiveEventBus
            .get("type", String::class.java)
            .observe(viewLifecycleOwner, object :
                Observer<String> {
                override fun onChanged(it: String?) {
                    when (it) {
                        "refresh" -> {
                            initializationData()
                        }
                    }
                }
            })
        // The map services privacy flags are set here, before initLocation ever builds an
        // AMapLocationClient.
        ServiceSettings.updatePrivacyShow(requireContext(), true, true)
        ServiceSettings.updatePrivacyAgree(requireContext(), true)
    }

    /**
     * Starts a location fix, used when the CART_NEW reply has no address. Any earlier client is
     * destroyed first, so repeated empty-address replies do not leave several clients running.
     */
    private fun initLocation() {
        //初始化定位参数和client
        mLocationOption = AMapLocationClientOption()
        mlocationClient?.onDestroy()
        mlocationClient = AMapLocationClient(activity?.applicationContext)
        //设置定位参数
        mLocationOption?.isNeedAddress = true
        //设置定位监听
        mlocationClient?.setLocationListener(this)
        //设置定位模式为高精度模式
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位间隔，单位毫秒
        mLocationOption?.interval = 2000
        //设置定位参数
        mlocationClient?.setLocationOption(mLocationOption)
        //启动定位
        mlocationClient?.startLocation()
    }

    /**
     * Sets the placeholder address and wires both lists to their adapters. It must run before
     * requestData, because the replies fill these list objects.
     */
    override fun initData() {
        // An addressNo of "addressNo" marks an address the user did not choose. Checkout leaves
        // such an address out, and the CART_NEW reply then shows the last located address instead.
        chooseAddr = AddressBean().apply {
            addressNo = "addressNo"
            addressProvince = ""
            addressCity = ""
            addressDistrict = ""
            addressStreet = ""
        }

        // 购物车列表
        cartList = ArrayList()
        // The adapter keeps this very list. Later clear, addAll and removeAt calls on cartList are
        // what it draws.
        cartAdapter = CartAdapter(requireActivity(), cartList!!)
        cartAdapter?.setAdapterClickListener(this)
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rvList).apply {
            this.layoutManager = layoutManager
            adapter = cartAdapter
        }

        // 推荐列表
        skuList = ArrayList()
        goodsAdapter = GoodsAdapter(requireActivity(), skuList!!)
        goodsAdapter?.setAdapterClickListener(commonListener)
        // Recommended goods are laid out in two columns.
        val manager = GridLayoutManager(requireActivity(), 2)
        requireView().findViewById<RecyclerView>(R.id.rvCommonList).apply {
            this.layoutManager = manager
            addItemDecoration(GridSpaceItemDecoration(2, 10, 10))
            adapter = goodsAdapter
        }
    }

    /**
     * Click handler for the recommendation grid. It is created lazily on first use in initData.
     * data1 carries the click type, and only type 2 (item tap) is handled.
     */
    private val commonListener by lazy {
        // 点击推荐商品
        object : onAdapterAnyListener {
            override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
                try {
                    // A non-Int data1 or a bad position throws here and is caught below, so the
                    // tap is ignored.
                    val type = data1 as Int
                    when (type) {
                        2 -> {
                            val sourceType = skuList?.get(postion)?.productSource
                            val url = skuList?.get(postion)?.spuNo ?: ""
                            // Goods with productSource 2 open CommuneProductsDetailsActivity with
                            // the spuNo. Others are routed by ClickToTarget with the same spuNo.
                            if (sourceType == 2) {
                                val intent = Intent(requireActivity(), CommuneProductsDetailsActivity::class.java)
                                intent.putExtra(MyParms.PARAMS, url)
                                startActivity(intent)
                            } else {
                                activity?.let {
                                    ClickToTarget.tools.listClickToTarget(it, url)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun initListener() {
        requireView().findViewById<Button>(R.id.buyBtn).setOnClickListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        requireView().findViewById<ImageView>(R.id.ivAllChecked).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.strollBtn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvClearInvalid).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvChooseDel).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlChooseAddrLay).setOnClickListener(this)
        // Load-more raises the page first, then requests it. A failure or an empty page lowers
        // pageIndex again in the callbacks.
        requireView().findViewById<SmartRefreshLayout>(R.id.sCommonRefresh).setOnLoadMoreListener { pageIndex++; requestCommonData() }
    }

    /**
     * Cart adapter callback. data2 is the action type, data1 is the store index, postion is the
     * product index within that store, and data3 is the new checkbox state for types 1 and 2. A
     * wrong cast or an out-of-range index throws and is caught at the end, so the click does
     * nothing.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            val type = data2 as Int
            val parentItem = data1 as Int
            when (type) {
                // Store checkbox. Checking a store ticks only products whose status is not 1, 4 or
                // 8 and whose stockNum is above 0; unchecking clears every product. For example, a
                // store with 3 products, one with stockNum 0, ends with 2 ticked.
                1 -> {
                    val isParentChecked = data3 as Boolean
                    cartList?.get(parentItem)?.isChecked = isParentChecked
                    if (isParentChecked) {
                        cartList?.get(parentItem)?.productList?.forEach {
                            val status = it.status
                            val stock = it.stockNum
                            if (status != 1 && status != 4 && status != 8 && stock > 0) {
                                it.isChecked = true
                            }
                        }
                    } else {
                        cartList?.get(parentItem)?.productList?.forEach {
                            it.isChecked = false
                        }
                    }
                    // After the redraw, the totals are recomputed (which also sends the coupon
                    // request), and then the select-all icon and the batch-delete label are
                    // updated.
                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()
                    isAllChecked()
                }
                // Product checkbox. It sets the product, then works out the store flag from its
                // siblings.
                2 -> {
                    val isChildChecked = data3 as Boolean
                    cartList?.get(parentItem)?.productList?.get(postion)?.isChecked = isChildChecked
                    val invalidList = cartList?.get(parentItem)?.productList?.filter {
                        it.status == 1 || it.status == 4 || it.status == 8 || it.stockNum <= 0
                    }
                    val checkedList = cartList?.get(parentItem)?.productList?.filter {
                        it.isChecked
                    }
                    val totalSize = (cartList?.get(parentItem)?.productList?.size ?: 0)
                    val invalidSize: Int = (invalidList?.size ?: 0)
                    val checkedSize = checkedList?.size ?: 0
                    // The store is checked only when every product except those with status 1, 4
                    // or 8 or no stock is checked. For example, 5 products, 1 with status 4 and 4
                    // checked gives 4 == 5 - 1, so the store is checked.
                    cartList?.get(parentItem)?.isChecked = checkedList != null && (checkedSize == (totalSize - invalidSize))
                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()
                    isAllChecked()
                }
                // Deletes at once, with no confirmation. The positions are saved so the CART_DEL
                // reply can remove the same item from the local list.
                3 -> {
                    parentDelPosition = parentItem
                    childDelPositon = postion
                    MyParms.maps["productSource"] = cartList?.get(parentItem)?.productList?.get(postion)?.productSource
                    MyParms.maps["refNo"] = cartList?.get(parentItem)?.productList?.get(postion)?.refNo
                    MyParms.maps["sessionContext"] = PublicTools.tools.getMap(requireActivity().applicationContext)
                    HttpRequest.httpRequest.postJsonRequest(requireActivity(), MyParms.CART_DEL, MyParms.maps, this)
                    MyParms.maps.clear()
                    showLoadDialog()
                }
                // Type 4 lowers the count by one and type 5 raises it. Focus moves to the cart
                // layout and the keyboard is hidden before the count changes.
                4, 5 -> {
                    requireView().findViewById<LinearLayout>(R.id.llCartLay).requestFocus()
                    hideSoftKeyboard(requireActivity(), listOf(requireView().findViewById<LinearLayout>(R.id.llCartLay)))
                    // A missing count is taken as 1 and a missing limitNum as 0. A limitNum of 0
                    // or less means the count is capped at 100 instead.
                    val count = cartList?.get(parentItem)?.productList?.get(postion)?.count ?: 1
                    var stockLimit = cartList?.get(parentItem)?.productList?.get(postion)?.limitNum ?: 0
                    var goodsNum = count

                    // A count of 1 is not lowered and shows a toast instead.
                    if (type == 4 && count >= 1) {
                        if (count > 1) {
                            goodsNum-- // 少选1
                        } else {
                            activity?.let {
                                Toast.makeText(it.applicationContext, "商品数量不能再少了", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        // Example: count 5 with limitNum 5 gives 6, which is over the limit, so a
                        // toast shows and the count goes back to 5. With no limit, 100 becomes 101
                        // and is capped back to 100.
                        goodsNum++ // 多选1
                        if (stockLimit > 0) {
                            if (goodsNum > stockLimit) {
                                val stockMsg = String.format("该商品限售%s件", stockLimit)
                                activity?.let {
                                    Toast.makeText(it.applicationContext, stockMsg, Toast.LENGTH_SHORT).show()
                                }
                                goodsNum = stockLimit
                            }
                        } else {
                            if (goodsNum > 100) goodsNum = 100
                        }
                    }

                    // Only the local item changes; this branch sends no request. The new count
                    // reaches the server only through the pre-amount call and checkout.
                    cartList?.get(parentItem)?.productList?.get(postion)?.count = goodsNum
                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()
                }
                // Product tap. Goods with productSource 2 open the commune details screen with
                // productNo and storeNo; the rest go through ClickToTarget with the same two
                // values.
                6 -> {
                    // 点击商品，跳转详情
                    val sourceType = cartList?.get(parentItem)?.productList?.get(postion)?.productSource
                    if (sourceType == 2) {
                        val intent = Intent(activity, CommuneProductsDetailsActivity::class.java)
                        intent.putExtra(MyParms.PARAMS, cartList?.get(parentItem)?.productList?.get(postion)?.productNo)
                        intent.putExtra(MyParms.PARAMS_OTHER, cartList?.get(parentItem)?.storeNo)
                        startActivity(intent)
                    } else {
                        val url = cartList?.get(parentItem)?.productList?.get(postion)?.productNo ?: ""
                        val rich = cartList?.get(parentItem)?.storeNo ?: ""
                        activity?.let {
                            ClickToTarget.tools.listClickToTarget(it, url, rich)
                        }
                    }
                }
                // Store tap. The first product's productSource decides the target: 2 opens
                // SelfCommuneActivity and anything else opens MerchantDetailsActivity for the
                // storeNo. A store with no products does nothing.
                7 -> {
                    // 店铺跳转
                    val cartBean = cartList?.get(parentItem)
                    val productList = cartBean?.productList
                    if (productList != null && productList.size > 0) {
                        val source = productList[0].productSource
                        var isCommune = false
                        if (source == 2) {
                            isCommune = true
                        }
                        if (isCommune) {
                            startActivity(Intent(activity, SelfCommuneActivity::class.java))
                        } else {
                            val intent = Intent(requireActivity(), MerchantDetailsActivity::class.java)
                            intent.putExtra(MyParms.PARAMS, cartBean?.storeNo)
                            startActivity(intent)
                        }
                    }
                }
                // Opens an input dialog with the current count. The entered value comes back
                // through onDialogListener with position 1, which uses the positions saved here.
                8 -> {
                    // 点击编辑数量
                    parentDelPosition = parentItem
                    childDelPositon = postion
                    var num = cartList?.get(parentItem)?.productList?.get(childDelPositon)?.count ?: 0
                    val inputDialog = InputDialog(requireActivity(), this, num)
                    inputDialog.show()
                }
                // Asks for confirmation in mode 2, a single product. Confirming calls
                // onDialogListener with position 2, and the saved positions pick the product to
                // delete.
                9 -> {
                    // 删除商品
                    parentDelPosition = parentItem
                    childDelPositon = postion
                    val productName = cartList?.get(parentItem)?.productList?.get(childDelPositon)?.productTitle ?: ""
                    val delDialog = DelProdectDialog(requireContext(), 2, productName, this)
                    delDialog.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dialog results. Position 1 is a new count from InputDialog, and position 2 is a confirmed
     * delete from DelProdectDialog. Both read the positions saved when the dialog was opened.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        when (position) {
            1 -> {
                // 编辑购物车数量
                try {
                    // data2 holds the entered count. It is clamped the same way as the plus
                    // button: to limitNum when that is positive, otherwise to 100. For example,
                    // 250 with no limit becomes 100, and 8 with limitNum 5 becomes 5 after a
                    // toast.
                    val type = data2 as Int
                    val maxNum = cartList?.get(parentDelPosition)?.productList?.get(childDelPositon)?.limitNum ?: 0
                    var goodsNum = type
                    if (maxNum > 0) {
                        if (goodsNum > maxNum) {
                            val stockMsg = String.format("该商品限售%s件", maxNum)
                            activity?.let {
                                Toast.makeText(it.applicationContext, stockMsg, Toast.LENGTH_SHORT).show()
                            }
                            goodsNum = maxNum
                        }
                    } else {
                        if (goodsNum > 100) {
                            goodsNum = 100
                        }
                    }
                    cartList?.get(parentDelPosition)?.productList?.get(childDelPositon)?.count = goodsNum
                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            2 -> {
                // 删除购物车商品
                try {
                    // data1 of 1 means the dialog was opened from tvChooseDel (mode 1): delete
                    // every checked product in every store. Any other value deletes only the saved
                    // single product.
                    var type = data1 as Int
                    if (type == 1) {
                        val deleteListRefNo: ArrayList<String> = ArrayList()
                        cartList?.forEach {
                            it.productList?.forEach inner@{ it1 ->
                                if (!it1.isChecked) return@inner
                                deleteListRefNo.add(it1.refNo ?: "")
                            }
                        }
                        MyParms.maps["refNoList"] = deleteListRefNo
                        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(requireActivity().applicationContext)
                        // The DELETE_BATCH reply reloads the whole cart instead of editing the
                        // local list.
                        HttpRequest.httpRequest.postJsonRequest(requireActivity(), MyParms.DELETE_BATCH, MyParms.maps, this)
                        MyParms.maps.clear()
                        showLoadDialog()
                    } else {
                        MyParms.maps["productSource"] = cartList?.get(parentDelPosition)?.productList?.get(childDelPositon)?.productSource
                        MyParms.maps["refNo"] = cartList?.get(parentDelPosition)?.productList?.get(childDelPositon)?.refNo
                        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(requireActivity().applicationContext)
                        // The CART_DEL reply removes the item at the saved positions from the
                        // local list.
                        HttpRequest.httpRequest.postJsonRequest(requireActivity(), MyParms.CART_DEL, MyParms.maps, this)
                        MyParms.maps.clear()
                        showLoadDialog()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // 是否全选
    private fun isAllChecked() {
        if (cartList == null || cartList?.size!! <= 0) {
            requireView().findViewById<ImageView>(R.id.ivAllChecked).setImageResource(R.mipmap.defalut_false)
            return
        }

        var totalProductSize = 0
        var totalCheckedSize = 0
        cartList?.forEach {
            val productList = it.productList
            val totalSize = (productList?.size ?: 0)
            val invalidList = productList?.filter { item ->
                item.status == 1 || item.status == 4 || item.status == 8 || item.stockNum == 0
            }
            totalProductSize += totalSize - (invalidList?.size ?: 0)
            totalCheckedSize += productList?.filter { item ->
                item.isChecked
            }?.size ?: 0
        }

        requireView().findViewById<ImageView>(R.id.ivAllChecked).apply {
            setImageResource(if (totalProductSize == totalCheckedSize) R.mipmap.defalut_true else R.mipmap.defalut_false)
        }

        // The batch-delete label is shown exactly when at least one product is checked.
        if (totalCheckedSize == 0) {
            requireView().findViewById<TextView>(R.id.tvChooseDel).visibility = View.INVISIBLE
        }

        if (totalCheckedSize > 0) {
            requireView().findViewById<TextView>(R.id.tvChooseDel).visibility = View.VISIBLE
        }
    }

    /**
     * Resets the footer to no selection and a zero total. "0.00" has its point at index 1 and
     * length 4, the same arguments calculationPrice builds for a real amount.
     */
    private fun setZero() {
        requireView().findViewById<TextView>(R.id.tvAllCount).text = "全选"
        requireView().findViewById<Button>(R.id.buyBtn).text = "结算"
        requireView().findViewById<TextView>(R.id.tvDisMoney).text = "¥0.00"
        requireView().findViewById<ImageView>(R.id.ivAllChecked).setImageResource(R.mipmap.defalut_false)
        requireView().findViewById<TextView>(R.id.tvAllMoney).text = PublicTools.tools.strNorToSmaller("0.00", 1, 4)
    }

    // 计算价格，也要计算数量
    private fun calculationPrice() {
        var priceTotal = BigDecimal(0.0)
        var countTotal = 0
        var skuPriceList = ArrayList<CheckedProductBean>()
        cartList?.forEach { item ->
            val selectedList = item.productList?.filter {
                it.isChecked && it.status != 1 && it.status != 4
            }
            countTotal += selectedList?.size ?: 0
            selectedList?.forEach {
                val count = BigDecimal(it.count)
                val total = count.multiply(BigDecimal(it.priceSales))
                priceTotal = priceTotal.add(total)

                CheckedProductBean().apply {
                    this.count = it.count
                    priceSales = it.priceSales
                    productNo = it.productNo
                    specsNo = it.specsNo
                    productSource = it.productSource
                }.apply {
                    skuPriceList.add(this)
                }
            }
        }

        // With nothing selected, no coupon request is sent and the discount row is hidden.
        // Otherwise the pre-amount request goes out, and its reply later overwrites the total
        // written below.
        if (countTotal == 0) {// 没选择商品
            requireView().findViewById<TextView>(R.id.tvAllCount).text = "全选"
            requireView().findViewById<Button>(R.id.buyBtn).text = "结算"
            requireView().findViewById<TextView>(R.id.tvDisMoney).text = "¥0.00"
            requireView().findViewById<LinearLayout>(R.id.llDisLay).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvAllCount).text = String.format("全选(%s)", countTotal)
            requireView().findViewById<Button>(R.id.buyBtn).text = String.format("结算(%s)", countTotal)
            requestPreAmount(skuPriceList)
        }
        // 设置金额
        val amount = priceTotal.setScale(2, RoundingMode.HALF_UP).toPlainString()
        val index = amount.indexOf(".")
        requireView().findViewById<TextView>(R.id.tvAllMoney).text = PublicTools.tools.strNorToSmaller(
            amount, index, amount.length
        )
    }

    /**
     * Pull-to-refresh also turns off invalid-goods removal, so only tvClearInvalid asks for it and
     * only until the next pull.
     */
    override fun onRefresh(it: RefreshLayout) {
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

    // 数据初始化
    private fun initializationData(isShow: Boolean = false) {
        clickCount = 0
        requireView().findViewById<ImageView>(R.id.ivAllChecked).setImageResource(R.mipmap.defalut_false)
        requireView().findViewById<TextView>(R.id.tvAllCount).text = "全选"
        requireView().findViewById<TextView>(R.id.tvAllMoney).text = PublicTools.tools.strNorToSmaller("0.00", 1, 4)
        requireView().findViewById<TextView>(R.id.tvDisMoney).text = "¥0.00"
        requireView().findViewById<Button>(R.id.buyBtn).text = "结算"
        chooseAddr = AddressBean().apply {
            addressNo = "addressNo"
            addressProvince = ""
            addressCity = ""
            addressDistrict = ""
            addressStreet = ""
        }
        requestData(isShow)
    }

    /**
     * One-off location result, requested when the cart reply had no address. On success it builds
     * a placeholder-marked address from province, city and district and reloads the cart quietly.
     * On failure or null it only changes the empty-state prompt. The client is stopped in every
     * case.
     */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation != null) {
            if (aMapLocation.errorCode == 0) {
                mlocationClient?.stopLocation()
                chooseAddr = AddressBean().apply {
                    addressNo = "addressNo"
                    addressProvince = aMapLocation.province
                    addressCity = aMapLocation.city
                    addressDistrict = aMapLocation.district
                    addressStreet = ""
                }
                val address = aMapLocation.address ?: ""
                requireView().findViewById<TextView>(R.id.tvAddrInfo).text = address
                // The tag keeps the located text so a later CART_NEW reply with a placeholder
                // address can show it again.
                requireView().findViewById<TextView>(R.id.tvAddrInfo).tag = address
                requestData(isShow = false)
            } else {
                mlocationClient?.stopLocation()
                requireView().findViewById<TextView>(R.id.tvTip).text = "收货地址可能会影响库存，请正确选择"
                requireView().findViewById<Button>(R.id.strollBtn).text = "添加收货地址"
            }
        } else {
            mlocationClient?.stopLocation()
            requireView().findViewById<TextView>(R.id.tvTip).text = "收货地址可能会影响库存，请正确选择"
            requireView().findViewById<Button>(R.id.strollBtn).text = "添加收货地址"
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Checkout. It builds per-store copies that hold only the checked products, stops at
            // the first limit or stock problem, and then sends one ToOrderBean per product to
            // SubmitOrderActivity as JSON. An empty cart does nothing, and a cart with nothing
            // checked shows a toast.
            R.id.buyBtn -> {
                // 购物车下单
                if (cartList != null && cartList?.size!! > 0) {
                    val checkedLists: ArrayList<CartBean> = ArrayList()
                    cartList?.forEach {
                        val collection = it.productList?.filter { item ->
                            item.isChecked
                        }
                        if (collection != null && collection.isNotEmpty()) {
                            val goods = CartBean().apply {
                                storeNo = it.storeNo
                                storeUrl = it.storeUrl
                                storeName = it.storeName
                                productList = ArrayList(collection)
                            }
                            checkedLists.add(goods)
                        }
                    }

                    if (checkedLists.size > 0) {
                        // 是否超出限购、库存是否充足
                        var isOverLimit = false
                        var isNoenough = false
                        // The labelled run lets return@goto leave both loops at the first problem.
                        // Within a store, the limit is checked before stock. For example, a
                        // product with count 3 and limitNum 2 in the first store gives the limit
                        // toast, even if a later store is short of stock.
                        run goto@ {
                            checkedLists.forEach {
                                val maxLimit = it.productList?.filter { goods ->
                                    goods.limitNum > 0 && goods.count > goods.limitNum
                                }
                                if (maxLimit != null && maxLimit.isNotEmpty()) {
                                    isOverLimit = true
                                    return@goto
                                }
                                if (it.productList?.filter { goods -> goods.count > goods.stockNum }?.isNotEmpty() == true) {
                                    isNoenough = true
                                    return@goto
                                }
                            }
                        }
                        if (isOverLimit) {
                            Toast.makeText(context?.applicationContext, "商品超出限购", Toast.LENGTH_SHORT).show()
                            return
                        }
                        if (isNoenough) {
                            Toast.makeText(context?.applicationContext, "库存不足", Toast.LENGTH_SHORT).show()
                            return
                        }
                        // 提交订单
                        val goodsList: ArrayList<ToOrderBean> = ArrayList()
                        checkedLists.forEach {
                            it.productList?.forEach { goods ->
                                val orderGoods = ToOrderBean().apply {
                                    storeNo = it.storeNo
                                    specsNo = goods.specsNo
                                    num = goods.count
                                    priceSales = goods.priceSales
                                    freightTemplateNo = goods.templateNo
                                    productSource = goods.productSource
                                    shareCustomerNo = goods.shareCustomerNo
                                    refNo = goods.refNo
                                }
                                goodsList.add(orderGoods)
                            }
                        }
                        val intent = Intent(activity, SubmitOrderActivity::class.java)
                        intent.putExtra(MyParms.PARAMS, JSON.toJSONString(goodsList))
                        // The address is passed only when it is not the placeholder. The
                        // SubmitOrderActivity receives 2 under PARAMS_OTHER and the latest
                        // couponId.
                        if (chooseAddr?.addressNo != "addressNo") {
                            intent.putExtra(MyParms.PARAMS_VALUE, JSON.toJSONString(chooseAddr))
                        }
                        intent.putExtra(MyParms.PARAMS_OTHER, 2)
                        intent.putExtra(MyParms.PARAMS_FOUR, couponId)
                        startActivity(intent)
                    } else {
                        Toast.makeText(activity?.applicationContext, "请至少选择一个商品", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // Opens the address list with 2 as its parameter. The chosen address comes back in
            // onActivityResult under request code 777.
            R.id.rlChooseAddrLay -> {
                // 跳转收货地址列表
                val intent = Intent(requireActivity(), AddressManagerActivity::class.java)
                intent.putExtra(MyParms.PARAMS, 2)
                startActivityForResult(intent, 777)
            }
            // The button has two roles, chosen by its current text. "先去逛逛", set when an address
            // exists, posts "0" on the "current" channel. Otherwise it opens the add-address
            // screen for result 777.
            R.id.strollBtn -> {
                val str = requireView().findViewById<Button>(R.id.strollBtn).text.toString()
                if (str.trim() == "先去逛逛") {
                    LiveEventBus.get("current", String::class.java).post("0")
                } else {
                    startActivityForResult(Intent(activity, AddOrEditAddressActivity::class.java), 777)
                }
            }
            // Select-all toggle. It does nothing on an empty cart.
            R.id.ivAllChecked -> {
                // 全选、全不选
                if (cartList != null && cartList?.size!! > 0) {
                    // A tap clears everything when every product select-all would tick is
                    // already checked, and otherwise selects them all.
                    val pickable = cartList!!.flatMap { it.productList.orEmpty() }.filter { item ->
                        item.status != 1 && item.status != 4 && item.status != 8 && item.stockNum > 0 && item.seckillStatus == 1
                    }
                    // Example: 3 pickable products with 2 checked is not all checked, so
                    // clickCount becomes 1 (odd) and everything eligible gets ticked. With all 3
                    // checked it becomes 2 and everything is cleared.
                    clickCount = if (pickable.all { item -> item.isChecked }) 2 else 1
                    // When selecting, a store's own flag is set only if all its products are
                    // active. Within it, only active products with seckillStatus 1 are ticked.
                    if (clickCount % 2 == 1) {
                        // 全选
                        requireView().findViewById<ImageView>(R.id.ivAllChecked).setImageResource(R.mipmap.defalut_true)
                        cartList?.forEach {
                            val activeList = it.productList?.filter { item ->
                                item.status != 1 && item.status != 4 && item.status != 8 && item.stockNum > 0
                            }
                            val nums = activeList?.size ?: 0
                            // 选择店铺全部商品
                            val allCount = it.productList?.size ?: 0
                            val checkFalg = nums == allCount
                            it.isChecked = checkFalg
                            // 选择有效的商品
                            activeList?.forEach { goods ->
                                if (goods.seckillStatus == 1) {
                                    goods.isChecked = true
                                }
                            }
                            if (activeList?.size == 0) {
                                requireView().findViewById<TextView>(R.id.tvChooseDel).visibility = View.INVISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.tvChooseDel).visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // 全不选
                        requireView().findViewById<TextView>(R.id.tvChooseDel).visibility = View.INVISIBLE
                        requireView().findViewById<ImageView>(R.id.ivAllChecked).setImageResource(R.mipmap.defalut_false)
                        // When clearing, every store flag and its products' flags are set to
                        // false.
                        cartList?.forEach {
                            it.isChecked = false
                            val validList = it.productList?.filter { item ->
                                !(item.status == 1 && item.status == 4 && item.status == 8 && item.stockNum == 0)
                            }
                            validList?.forEach { goods ->
                                goods.isChecked = false
                            }
                        }
                    }
                    // The icon was already set directly above, so only the list and the totals
                    // need refreshing.
                    cartAdapter?.notifyDataSetChanged()
                    calculationPrice()
                }
            }
            // The flag stays on for every later requestData until pull-to-refresh clears it. The
            // reload shows the loading dialog.
            R.id.tvClearInvalid -> {
                // 清除无效商品
                ifRemoveInvalid = true
                requireView().findViewById<TextView>(R.id.tvChooseDel).visibility = View.INVISIBLE
                initializationData(true)
            }
            // Mode 1 asks to delete all checked products. The confirmation reaches
            // onDialogListener position 2 with data1 of 1.
            R.id.tvChooseDel -> {
                // 批量删除商品
                val dialog = DelProdectDialog(requireContext(), 1, "", this)
                dialog.show()
            }
        }
    }

    /**
     * Request code 777 comes from both the address list and the add-address screen. A returned
     * AddressBean under PARAMS_OTHER becomes chooseAddr and is shown space-separated, for example
     * "P C D S detail". The cart is reloaded quietly even when no bean came back, and resultCode
     * is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            777 -> {
                // 切换收货地址
                val dataMap = data?.extras
                val bean = dataMap?.getParcelable<AddressBean>(MyParms.PARAMS_OTHER)
                if (bean != null) {
                    chooseAddr = bean
                    val addr = String.format("%s %s %s %s %s",
                        chooseAddr?.addressProvince ?: "",
                        chooseAddr?.addressCity ?: "",
                        chooseAddr?.addressDistrict ?: "",
                        chooseAddr?.addressStreet ?: "",
                        chooseAddr?.addressDetail ?: ""
                    )
                    requireView().findViewById<TextView>(R.id.tvAddrInfo).text = addr
                }
                requestData(isShow = false)
            }
        }
    }

    /**
     * Network callbacks may arrive off the main thread, so all handling is posted to the UI
     * thread. finishLoad runs first so the refresh spinners and dialog close whatever the action.
     * Any exception is printed and finishLoad runs again.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        HttpUtils.runOnUiThread(object : Runnable {
            override fun run() {
                try {
                    finishLoad()
                    when (action) {
                        // Pre-amount reply. It replaces the local total with totalPrices, keeps
                        // couponId for checkout, and shows the discount row only when
                        // discountedPrices is above 0, rounded HALF_UP to 2 places.
                        MyParms.COUPON_PRICES -> {
                            // 获取优惠金额
                            val any = body?.getJSONObject("data") ?: ""
                            val disCouponBean = JSON.parseObject(any.toString(), DisCouponBean::class.java)
                            if (disCouponBean != null) {
                                couponId = disCouponBean.couponId
                                val amount = BigDecimal(disCouponBean.totalPrices).setScale(2, RoundingMode.HALF_UP).toPlainString()
                                val index = amount.indexOf(".")
                                requireView().findViewById<TextView>(R.id.tvAllMoney).text = PublicTools.tools.strNorToSmaller(
                                    amount, index, amount.length
                                )
                                if (disCouponBean.discountedPrices > 0) {
                                    requireView().findViewById<LinearLayout>(R.id.llDisLay).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvDisMoney).text = "¥" + BigDecimal(disCouponBean.discountedPrices)
                                        .setScale(2, RoundingMode.HALF_UP)
                                } else {
                                    requireView().findViewById<LinearLayout>(R.id.llDisLay).visibility = View.GONE
                                }
                            }
                        }
                        // After a batch delete the whole cart is fetched again, instead of
                        // removing items one by one.
                        MyParms.DELETE_BATCH -> {
                            // 批量删除商品
                            initializationData()
                        }
                        // Single delete succeeded. The item at the saved positions is removed
                        // after bounds checks, and the store goes too when that was its last
                        // product. For example, deleting the only product of the only store
                        // empties cartList, so the empty layout and page 1 of the recommendations
                        // appear.
                        MyParms.CART_DEL -> {
                            // 删除购物车商品
                            if (cartList != null && cartList?.size!! > 0) {
                                if (parentDelPosition <= (cartList?.size!! - 1)) {
                                    val productList = cartList?.get(parentDelPosition)?.productList
                                    if (productList != null && productList.size > 0) {
                                        if (childDelPositon <= (productList.size - 1)) {
                                            cartList?.get(parentDelPosition)?.productList?.apply {
                                                removeAt(childDelPositon)
                                                if (this.size == 0) {
                                                    cartList?.removeAt(parentDelPosition)
                                                }
                                            }
                                        }
                                    }
                                    cartAdapter?.notifyDataSetChanged()
                                    calculationPrice()
                                    isAllChecked()

                                    if (cartList != null && cartList?.size == 0) {
                                        pageIndex = 1
                                        requireView().findViewById<TextView>(R.id.tvClearInvalid).visibility = View.INVISIBLE
                                        requireView().findViewById<View>(R.id.cartListLay).visibility = View.GONE
                                        requireView().findViewById<View>(R.id.emptyLay).visibility = View.VISIBLE
                                        requestCommonData() // 购物车为空时，推荐商品
                                    }
                                }
                            }
                        }
                        // Cart reply. It sets chooseAddr from customerAddress, shows the inform
                        // notices as a marquee, and then shows either the cart or the empty state.
                        MyParms.CART_NEW -> {
                            // 获取购物车
                            val any = body?.getJSONObject("customerAddress") ?: ""
                            chooseAddr = JSON.parseObject(any.toString(), AddressBean::class.java)
                            val informList = body?.getJSONArray("inform")
                            if (informList != null && informList.size != 0) {
                                requireView().findViewById<View>(R.id.pmdLay).visibility = View.VISIBLE
                                val sb = StringBuilder()
                                // The notices are joined into one marquee line, with spaces and
                                // tabs between them.
                                informList.forEach {
                                    sb.append("$it \t\t\t\t\t\t")
                                }
                                requireView().findViewById<TextView>(R.id.tvMarqueeTip).text = sb
                                PublicTools.tools.setMarqueeText(requireView().findViewById(R.id.tvMarqueeTip))
                            } else {
                                requireView().findViewById<View>(R.id.pmdLay).visibility = View.GONE
                            }
                            // When the reply yields no address, dataList is not read at all. The
                            // empty layout is shown, a location fix is started, and
                            // recommendations are requested.
                            if (chooseAddr == null) { // 没有收货地址，开始定位
                                requireView().findViewById<TextView>(R.id.tvAddrInfo).text = "添加收货地址"
                                requireView().findViewById<TextView>(R.id.tvTip).text = "收货地址可能会影响库存，请正确选择"
                                requireView().findViewById<Button>(R.id.strollBtn).text = "添加收货地址"
                                requireView().findViewById<TextView>(R.id.tvClearInvalid).visibility = View.INVISIBLE
                                requireView().findViewById<View>(R.id.cartListLay).visibility = View.GONE
                                requireView().findViewById<View>(R.id.emptyLay).visibility = View.VISIBLE
                                initLocation()
                                requestCommonData() // 购物车为空时，推荐商品
                            } else {
                                requireView().findViewById<TextView>(R.id.tvTip).text = "购物车空空的，去逛逛吧"
                                requireView().findViewById<Button>(R.id.strollBtn).text = "先去逛逛"
                                // A placeholder address shows the text kept in the tag by the last
                                // location fix; a real address shows its parts joined with no
                                // separators.
                                if (chooseAddr?.addressNo == "addressNo") {
                                    val lastAddr = "${requireView().findViewById<TextView>(R.id.tvAddrInfo).tag}"
                                    requireView().findViewById<TextView>(R.id.tvAddrInfo).text = lastAddr
                                } else {
                                    val addr = String.format("%s%s%s%s%s", chooseAddr?.addressProvince ?: "", chooseAddr?.addressCity ?: "", chooseAddr?.addressDistrict ?: "", chooseAddr?.addressStreet ?: "", chooseAddr?.addressDetail ?: "")
                                    requireView().findViewById<TextView>(R.id.tvAddrInfo).text = addr
                                }
                                val dataList = body?.getJSONArray("dataList") ?: ""
                                val list = JSON.parseArray(dataList.toString(), CartBean::class.java)
                                // A non-empty list replaces cartList's contents in place. setZero
                                // resets the footer, and the batch-delete label stays hidden until
                                // something is checked.
                                if (list != null && list.size > 0) {
                                    setZero()
                                    requireView().findViewById<TextView>(R.id.tvChooseDel).visibility = View.INVISIBLE
                                    requireView().findViewById<TextView>(R.id.tvClearInvalid).visibility = View.VISIBLE
                                    requireView().findViewById<View>(R.id.cartListLay).visibility = View.VISIBLE
                                    requireView().findViewById<View>(R.id.emptyLay).visibility = View.GONE
                                    cartList?.clear()
                                    cartList?.addAll(list)
                                    cartAdapter?.notifyDataSetChanged()
                                } else {
                                    requireView().findViewById<TextView>(R.id.tvClearInvalid).visibility = View.INVISIBLE
                                    requireView().findViewById<View>(R.id.cartListLay).visibility = View.GONE
                                    requireView().findViewById<View>(R.id.emptyLay).visibility = View.VISIBLE
                                    requestCommonData() // 购物车为空时，推荐商品
                                }
                            }
                        }
                        // Recommendation page. Page 1 replaces skuList and later pages append to
                        // it. An empty later page lowers pageIndex so the next load-more asks for
                        // the same page. For example, an empty page 3 sets it back to 2, and the
                        // next pull requests 3 again.
                        MyParms.CART_RECOMMEND -> {
                            // 推荐商品
                            val any = body?.getJSONArray("data") ?: ""
                            val commonList = JSON.parseArray(any.toString(), SkuBean::class.java)
                            if (commonList != null && commonList.size > 0) {
                                requireView().findViewById<TextView>(R.id.tvCommon).visibility = View.VISIBLE
                                if (pageIndex == 1) {
                                    skuList?.clear()
                                }
                                skuList?.addAll(commonList)
                            } else {
                                if (pageIndex == 1) {
                                    skuList?.clear()
                                    requireView().findViewById<TextView>(R.id.tvCommon).visibility = View.GONE
                                    Toast.makeText(activity, "暂无商品", Toast.LENGTH_SHORT).show()
                                } else {
                                    pageIndex -= 1
                                    Toast.makeText(activity, "没有更多商品", Toast.LENGTH_SHORT).show()
                                }
                            }
                            goodsAdapter?.notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    finishLoad()
                }
            }
        })
    }

    /**
     * A failed load-more gives its page back. For example, a failure on page 4 leaves pageIndex at
     * 3, so the next pull retries page 4. Page 1 is never lowered.
     */
    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread(object : Runnable {
            override fun run() {
                finishLoad()
                if (action == MyParms.CART_RECOMMEND && pageIndex > 1) pageIndex -= 1
                Toast.makeText(activity, error ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Same page rollback as requestFailureData, for faults, followed by a toast with the message.
     */
    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread(object : Runnable {
            override fun run() {
                finishLoad()
                if (action == MyParms.CART_RECOMMEND && pageIndex > 1) pageIndex -= 1
                Toast.makeText(activity, mistake, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Uses the nullable view, so a callback that lands after the view is destroyed skips the
     * layout calls but still closes the dialog.
     */
    private fun finishLoad() {
        view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishRefresh()
        view?.findViewById<SmartRefreshLayout>(R.id.sCommonRefresh)?.finishLoadMore()
        disLoadDialog()
    }

    /**
     * The location client outlives nothing but the view. The listener is removed before stopping
     * and destroying the client, so no fix reaches a fragment without a view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mlocationClient?.apply {
            unRegisterLocationListener(this@CartFragment)
            stopLocation()
            onDestroy()
        }
    }
}
