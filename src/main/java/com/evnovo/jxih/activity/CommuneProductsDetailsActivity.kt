/*
 * Shows one product's detail screen and starts the add-to-cart, buy-now and share actions from it.
 * The spuNo and store number arrive as intent extras, and two requests are sent: the product
 * detail and the detail images. Both answers come back to requestSuccess, which picks a branch by
 * action and fills the banner, prices, spec list, attribute list and freight text. Clicks open
 * ProductSpecDialog, which reports back through onDialogListener (cart, buy, share) and
 * onDialogOtherListener (SKU choice and price update). Every request is built in the shared
 * MyParms.maps, which is filled, posted and then cleared, and initView must run before any request
 * because it reads the extras.
 */
package com.evnovo.jxih.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ProductImgAdapter
import com.evnovo.jxih.adapter.ProductSpecAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.AttributeBean
import com.evnovo.jxih.bean.CartBean
import com.evnovo.jxih.bean.ChooseSpuBean
import com.evnovo.jxih.bean.GoodsDetailsBean
import com.evnovo.jxih.bean.ShareBean
import com.evnovo.jxih.bean.SpecDialogBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.bean.SpuBean
import com.evnovo.jxih.dialog.FreightDialog
import com.evnovo.jxih.dialog.MoreDialog
import com.evnovo.jxih.dialog.PostDialog
import com.evnovo.jxih.dialog.ProductSpecDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.OnDialogOtherListener
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.banner.MZBannerView
import com.evnovo.jxih.view.banner.MZViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import com.jeremyliao.liveeventbus.LiveEventBus

import java.math.BigDecimal

/**
 * The activity is its own listener for clicks, network results, pull-to-refresh, banner page
 * changes and both dialog callbacks, so every flow in this screen ends in one of its override
 * methods.
 */
class CommuneProductsDetailsActivity : BaseActivity(), View.OnClickListener, onRequestResultListener,
    OnRefreshListener, ViewPager.OnPageChangeListener, OnDialogListener, OnDialogOtherListener {
    var bannerView: MZBannerView<String>? = null

    /**
     * Set only by setViewPrice when the spec dialog reports a chosen SKU, and null until then; it
     * is sent as skuNo when adding to the cart and as specsNo when buying now.
     */
    var skuNo: String? = null

    var spuNo: String? = null
    /**
     * Starts as the PARAMS_OTHER intent extra and is overwritten with store.shopNo once the detail
     * response is parsed, so later cart and order requests use the server's value.
     */
    var storeNum: String? = null
    /**
     * Holds the banner image URLs; the first entry is also used as the picture in the spec dialog.
     */
    var bannerList: ArrayList<String>? = null
    var imageList: ArrayList<String>? = null
    var productImgAdapter: ProductImgAdapter? = null
    var specList: ArrayList<SpecParamsBean>? = null
    var productSpecAdapter: ProductSpecAdapter? = null
    var attrList: ArrayList<AttributeBean>? = null
    /**
     * Built lazily by specDialogShow and then reused; onRefresh sets it to null so the next open
     * builds it again with fresh prices and attributes.
     */
    var productSpecDialog: ProductSpecDialog? = null
    /**
     * Stays null until a PRODUCT_DETAIL response parses; the freight, buy-now and share paths
     * check it first and show a toast instead of going on.
     */
    var goodsDetailsBean: GoodsDetailsBean? = null

    //自营1
    var haveStatusPro = 2

    /**
     * 1加入购物车
     * 2立即购买
     * 3显示商品规格
     */
    var dialogType = 1

    /**
     * The order matters: initView reads spuNo and the store number that the requests send, and
     * initData creates the lists and adapters that the responses fill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commune_product_details_view)
        initView()
        initData()
        initListener()
        requestData()
        requestSkuImgs()
    }

    /**
     * Every detail request sends productSource 2 and the stored userId; an empty string is the
     * default when no userId is saved. Pull-to-refresh passes false, so only the explicit calls
     * show the loading dialog.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["customerNo"] = SPUtils.spUtils?.get(this, "userId", "") as String
        MyParms.maps["storeNo"] = storeNum
        MyParms.maps["spuNo"] = spuNo
        MyParms.maps["productSource"] = 2
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.PRODUCT_DETAIL, MyParms.maps, this)
        // MyParms.maps is shared by every request in this class, so it is cleared right after
        // posting to keep the next request from carrying these keys.
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    //获取商品详情图片
    private fun requestSkuImgs() {
        // Sends only spuNo and the session context; the answer arrives in requestSuccess under
        // PRODUCT_IMAGE and fills imageList.
        MyParms.maps["spuNo"] = spuNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.PRODUCT_IMAGE, MyParms.maps, this)
        MyParms.maps.clear()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "商品详情"
        // Initial price text gets the strike-through here, and it stays in place when setViewPrice
        // and requestSuccess later replace the text.
        val tvOldMoney = findViewById<TextView>(R.id.tvOldMoney)
        // Strike-through is added to the existing paint flags, so anti-aliasing and the rest stay.
        tvOldMoney.paint.flags = tvOldMoney.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        bannerView = findViewById(R.id.bannerView)
        bannerView?.setIndicatorVisible(false)
        bannerView?.setDelayedTime(5000)
        // If the extra is missing, spuNo stays null and both requests send it as null.
        spuNo = intent.getStringExtra(MyParms.PARAMS)
        storeNum = intent.getStringExtra(MyParms.PARAMS_OTHER)
    }

    override fun initData() {
        bannerList = ArrayList()
        // The list is seeded with one entry so the banner has a page before data arrives;
        // requestSuccess only swaps in real URLs when bannerList already has an entry.
        bannerList?.add("1")
        bannerView?.setPages(bannerList
        ) { BannerViewHolder() }
        // The adapter keeps this same list object; requestSuccess clears and refills it in place
        // and then notifies, so the field must not be given a new list.
        imageList = ArrayList()
        productImgAdapter = ProductImgAdapter(this, imageList)
        val imgLayout = LinearLayoutManager(this)
        imgLayout.orientation = RecyclerView.VERTICAL
        val rvImgList = findViewById<RecyclerView>(R.id.rvImgList)
        rvImgList.layoutManager = imgLayout
        rvImgList.adapter = productImgAdapter

        //参数
        specList = ArrayList()
        // Like imageList, specList is shared with its adapter and only changed in place by
        // setSpecView.
        productSpecAdapter = ProductSpecAdapter(this, specList)
        val specLayout = LinearLayoutManager(this)
        specLayout.orientation = RecyclerView.VERTICAL
        val rvSpecList = findViewById<RecyclerView>(R.id.rvSpecList)
        rvSpecList.layoutManager = specLayout
        rvSpecList.adapter = productSpecAdapter
    }

    override fun initListener() {
        findViewById<View>(R.id.ivBack).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        bannerView?.addPageChangeLisnter(this)
        findViewById<View>(R.id.ivRight).setOnClickListener(this)
        findViewById<View>(R.id.rlChooseLay).setOnClickListener(this)
        findViewById<View>(R.id.rlFreightLay).setOnClickListener(this)
        findViewById<View>(R.id.tvCar).setOnClickListener(this)
        findViewById<View>(R.id.addCarBtn).setOnClickListener(this)
        findViewById<View>(R.id.buyLay).setOnClickListener(this)
        findViewById<View>(R.id.tvRefresh).setOnClickListener(this)
        findViewById<View>(R.id.ivToTop).setOnClickListener(this)
    }

    /**
     * Both requests run again without the loading dialog, and the refresh indicator is ended by
     * finishLoad in whichever callback answers. Dropping the dialog makes it pick up the new
     * attrList and prices.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestData(false)
        requestSkuImgs()
        productSpecDialog = null
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        val tvCurrent = findViewById<TextView>(R.id.tvCurrent)
        // The position is zero-based, so the page at position 0 of a four-image banner shows
        // "1/4".
        val currentStr = String.format("%s/%s", position + 1, bannerList?.size ?: 0)
        tvCurrent.text = currentStr
    }

    override fun onPageScrollStateChanged(state: Int) {}
    /**
     * Position codes from the dialogs: 1 adds the chosen count to the cart, 2 buys now, 3 closes
     * the screen, 4 opens the poster share and 5 shares to a mini-program. The whole body sits in
     * a try, so a data2 that is not a ChooseSpuBean is only printed.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        var shareText: String? = ""
        try {
            when (position) {
                1 -> {
                    val chooseSpuBean = data2 as ChooseSpuBean
                    MyParms.maps["customerNo"] = SPUtils.spUtils?.get(this, "userId", "") as String
                    // The quantity comes from the dialog, but the SKU comes from the field that
                    // setViewPrice last set.
                    MyParms.maps["quantity"] = chooseSpuBean.count
                    MyParms.maps["skuNo"] = skuNo
                    MyParms.maps["storeNo"] = storeNum
                    MyParms.maps["productSource"] = 2
                    MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                    HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.CART_ADDITION, MyParms.maps, this)
                    MyParms.maps.clear()
                    // The loading dialog shown here is closed by finishLoad in the success,
                    // failure or fault callback.
                    showLoadDialog()
                }
                2 -> {
                    if (goodsDetailsBean == null) {
                        Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val chooseSpuBean1 = data2 as ChooseSpuBean
                    //立即购买
                    val cartList = ArrayList<CartBean>()
                    val cartBean = CartBean()
                    cartBean.storeName = goodsDetailsBean?.store?.shopName
                    cartBean.storeNo = storeNum
                    cartBean.storeUrl = goodsDetailsBean?.store?.shopUrl
                    val productList = ArrayList<CartBean.ProductListBean>()
                    val productBean = CartBean.ProductListBean()
                    productBean.storeUrl = goodsDetailsBean?.store?.shopUrl
                    // The non-null assertions here rest on the null check of goodsDetailsBean at
                    // the top of this branch.
                    productBean.templateNo = goodsDetailsBean!!.templateNo
                    productBean.attachmentUrl = chooseSpuBean1.attachmentUrl
                    productBean.count = chooseSpuBean1.count
                    productBean.ownFeat = chooseSpuBean1.ownFeat
                    productBean.specsNo = skuNo
                    productBean.productTitle = goodsDetailsBean!!.productTitle
                    productBean.priceCost = chooseSpuBean1.priceCost
                    // Prices and the picture come from the dialog's ChooseSpuBean, while the
                    // title, template and status come from the detail bean.
                    productBean.setPriceSales(chooseSpuBean1.priceSales)
                    productBean.status = goodsDetailsBean!!.status
                    productBean.productSource = 2
                    productList.add(productBean)
                    cartBean.productList = productList
                    cartList.add(cartBean)
                    val intent = Intent(this, SubmitOrderActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, JSON.toJSONString(cartList))
                    intent.putExtra(MyParms.PARAMS_OTHER, 1)
                    startActivity(intent)
                }
                3 -> finish()
                4 -> {
                    // The poster needs both the detail bean and spuNo, because the share carries
                    // spuNo as its product key.
                    if (goodsDetailsBean == null || TextUtils.isEmpty(spuNo)) {
                        Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show()
                        return
                    }
                    try {
                        shareText = goodsDetailsBean!!.shareText
                        // Share text falls back in two steps: null becomes empty, and empty
                        // becomes the product title. For example, a null shareText and the title
                        // "Tea" give "Tea".
                        if (shareText == null) {
                            shareText = ""
                        }
                        val shareBean = ShareBean()
                        if (TextUtils.isEmpty(shareText)) {
                            shareText = goodsDetailsBean!!.productTitle
                        }
                        shareBean.shareText = shareText
                        // The first SPU image is the poster picture; on an empty list, get(0)
                        // throws, the inner catch prints it and no dialog appears.
                        shareBean.productImg = goodsDetailsBean!!.spuImageUrlList?.get(0)?.imageUrl
                        shareBean.setProductSpuNo(spuNo)
                        shareBean.productTitle = goodsDetailsBean!!.productTitle
                        shareBean.productPrice = goodsDetailsBean!!.priceSales
                        shareBean.haveStatus = haveStatusPro
                        val sharedDialog = PostDialog(this, shareBean)
                        sharedDialog.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                5 -> {
                    //分享到微信小程序
                    val struts = goodsDetailsBean?.haveStatus
                    val list = goodsDetailsBean?.spuImageUrlList
                    val userId = SPUtils.spUtils?.get(this, "userId", "") as String
                    val invite = SPUtils.spUtils?.get(this, "invite", "") as String
                    val level_sum = SPUtils.spUtils?.get(this, "level_sum", -1) as Int
                    val path = "pages/shop/shopDetail/shopDetail?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s"
                    val path2 = "packageA/autotrophy/details/details?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s"
                    // Four placeholders are filled in order with spuNo, invite code, userId and
                    // level_sum; with no stored level_sum the default -1 gives "shareLevelSum=-1".
                    val wxPath = String.format(
                        if (struts == 1) path2 else path,
                        spuNo, invite, userId, level_sum
                    )
                    // With no product images, the share goes out at once with the bundled
                    // ic_image_6 bitmap.
                    if (list == null || list.size <= 0) {
                        val bitmap = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_image_6)
                        PublicTools.tools.shareToWxProudct(this, wxPath, bitmap)
                        return
                    }
                    val imgPath = list[0]?.imageUrl
                    // The first image is loaded in doInBackground off the main thread, and the
                    // share runs in onPostExecute on the main thread; a null bitmap means nothing
                    // is shared.
                    @SuppressLint("StaticFieldLeak") val task: AsyncTask<Void, Void, Bitmap> = @SuppressLint("StaticFieldLeak")
                    object : AsyncTask<Void, Void, Bitmap>() {
                        override fun doInBackground(vararg params: Void?): Bitmap {
                            return ImageLoadUtils.getBitmap(this@CommuneProductsDetailsActivity, imgPath)
                        }

                        override fun onPostExecute(result: Bitmap?) {
                            super.onPostExecute(result)
                            if (result == null) {
                                return
                            }
                            PublicTools.tools.shareToWxProudct(this@CommuneProductsDetailsActivity, wxPath, result)
                        }
                    }
                    task.execute()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only position 1 is handled. data1 is turned into its string form, the JSON of a SpuBean, and
     * passed to setViewPrice. The local skuNo hides the field, which setViewPrice sets itself.
     */
    override fun onDialogOtherListener(position: Int, data1: Any?, data2: Any?) {
        if (position != 1) {
            return
        }
        val skuNo: String
        try {
            skuNo = String.format("%s", data1)
            setViewPrice(skuNo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Buy and add-to-cart open the dialog without checking attrList; only rlChooseLay
            // requires attributes to be loaded.
            R.id.buyLay -> {
                dialogType = 2
                specDialogShow()
            }
            R.id.addCarBtn -> {
                dialogType = 1
                specDialogShow()
            }
            R.id.rlFreightLay -> {
                if (goodsDetailsBean == null) {
                    Toast.makeText(this, "请稍后重试查看运费", Toast.LENGTH_SHORT).show()
                    return
                }
                // The non-null assertion rests on the check just above.
                val freigntData = goodsDetailsBean!!.freigntData
                val freightDialog = FreightDialog(this, freigntData)
                freightDialog.show()
            }
            R.id.rlChooseLay -> {
                dialogType = 3
                if (attrList == null || attrList!!.size == 0) {
                    Toast.makeText(this, "请稍后重试选择规格数量", Toast.LENGTH_SHORT).show()
                } else {
                    specDialogShow()
                }
            }
            R.id.ivBack -> finish()
            R.id.ivRight -> {
                val moreDialog = MoreDialog(this, this, false)
                moreDialog.show()
            }
            // Sends only the detail request again; the image list is not re-requested from here.
            R.id.tvRefresh -> requestData()
            R.id.ivToTop -> {
                // A zero-velocity fling replaces any fling still running, so the smooth scroll to
                // the top is not carried on by leftover momentum.
                findViewById<NestedScrollView>(R.id.scrollView).fling(0)
                findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
            }
            R.id.tvCar -> startActivity(Intent(this, ShoppingCartActivity::class.java))
        }
    }

    /**
     * The dialog is built once from what the screen shows at that moment, including the price
     * texts read back from the views. When details are missing the defaults are presell 0, status
     * 0, haveStatus 2 and productSource 2. Later calls reuse it and only change the buttons
     * through showBtn.
     */
    private fun specDialogShow() {
        if (productSpecDialog == null) {
            // This text carries the "¥" prefix from the price formatting, for example "¥12.50",
            // while tvJmoney holds a bare "9.90".
            val oldPrice = findViewById<TextView>(R.id.tvOldMoney).text.toString().trim()
            val jPrice = findViewById<TextView>(R.id.tvJmoney).text.toString().trim()
            val bean = SpecDialogBean()
            bean.dspuNo = spuNo
            bean.doldMoney = oldPrice
            bean.dprice = jPrice
            bean.dimgPath = bannerList?.getOrNull(0) ?: ""
            bean.dpresellStatus = goodsDetailsBean?.presellStatus ?: 0
            bean.dstatus = goodsDetailsBean?.status ?: 0
            bean.dhaveStatus = goodsDetailsBean?.haveStatus ?: 2
            bean.dstatus = goodsDetailsBean?.status ?: 0
            bean.productSource = goodsDetailsBean?.productSource ?: 2
            productSpecDialog = ProductSpecDialog(this, bean, attrList, this)
            productSpecDialog!!.setOtherListener(this)
        }
        productSpecDialog?.show()
        productSpecDialog?.showBtn(dialogType, false)
    }

    /**
     * Parses an array of objects that have keyName and a comma-joined vals, so
     * [{"keyName":"color","vals":"red,blue"}] gives one AttributeBean with vals [red, blue]. Empty
     * input leaves attrList as it was, and a failure partway leaves the beans already added.
     */
    private fun setAttribute(genericSpec: String?) {
        try {
            if (!TextUtils.isEmpty(genericSpec)) {
                attrList = ArrayList()
                val jsonArray = JSON.parseArray(genericSpec)
                for (i in 0 until jsonArray.size) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    //销售属性
                    val keyName = jsonObject.getString("keyName")
                    //销售属性值
                    val valsStr = jsonObject.getString("vals")
                    //拆分字符串成list集合
                    val vals = valsStr.split(",")
                    if (attrList != null) {
                        val bean = AttributeBean()
                        bean.keyName = keyName
                        bean.vals = vals
                        attrList!!.add(bean)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles two formats. If the text contains "groupName", it is an array of groups whose
     * paramList entries are flattened into specList. Otherwise it is a flat SpecParamsBean array
     * in which only entries with non-empty vals are kept. The spec section is hidden whenever
     * nothing survives.
     */
    private fun setSpecView(genericSpec: String?) {
        try {
            if (TextUtils.isEmpty(genericSpec)) {
                findViewById<TextView>(R.id.tvSpec).visibility = android.view.View.GONE
                findViewById<CardView>(R.id.cvSpecLay).visibility = android.view.View.GONE
                return
            }
            // Detection is a plain substring test, so "groupName" appearing anywhere in the text
            // selects the grouped parse.
            if (genericSpec!!.contains("groupName")) {
                //表示连接对象
                specList!!.clear()
                val jsonArray = JSON.parseArray(genericSpec)
                for (i in 0 until jsonArray.size) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val paramList = jsonObject.getJSONArray("paramList").toString()
                    val params = JSON.parseArray(paramList, SpecParamsBean::class.java)
                    if (params != null && params.size > 0) {
                        specList!!.addAll(params)
                    }
                }
                if (specList != null && specList!!.size > 0) {
                    findViewById<TextView>(R.id.tvSpec).visibility = android.view.View.VISIBLE
                    findViewById<CardView>(R.id.cvSpecLay).visibility = android.view.View.VISIBLE
                    productSpecAdapter!!.notifyDataSetChanged()
                } else {
                    findViewById<TextView>(R.id.tvSpec).visibility = android.view.View.GONE
                    findViewById<CardView>(R.id.cvSpecLay).visibility = android.view.View.GONE
                }
                return
            }
            //表示连接数组
            val jsonArray = JSON.parseArray(genericSpec, SpecParamsBean::class.java)
            if (jsonArray != null && jsonArray.size > 0) {
                val arrayList = ArrayList<SpecParamsBean>()
                for (b in jsonArray) {
                    // A null vals counts as empty, so that entry is dropped.
                    if ((b!!.vals ?: "").length > 0) {
                        arrayList.add(b)
                    }
                }
                if (!arrayList.isEmpty()) {
                    specList!!.clear()
                    specList!!.addAll(arrayList)
                    findViewById<TextView>(R.id.tvSpec).visibility = android.view.View.VISIBLE
                    findViewById<CardView>(R.id.cvSpecLay).visibility = android.view.View.VISIBLE
                    productSpecAdapter!!.notifyDataSetChanged()
                } else {
                    findViewById<TextView>(R.id.tvSpec).visibility = android.view.View.GONE
                    findViewById<CardView>(R.id.cvSpecLay).visibility = android.view.View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Applies a SKU chosen in the dialog: it stores skuNo, enables buying, and redraws the three
     * price texts rounded half-up to two places, so 12.5 shows as "¥12.50". The spec section is
     * then rebuilt from this SKU's genericSpec. A null bean or any exception disables buyLay
     * instead.
     */
    private fun setViewPrice(json: String) {
        try {
            val bean = JSON.parseObject(json, SpuBean::class.java)
            if (bean != null) {
                skuNo = bean.skuNo
                val buyLay = findViewById<LinearLayout>(R.id.buyLay)
                buyLay.isEnabled = true
                val priceCost = String.format(
                    "¥%s",
                    BigDecimal(bean.priceCost).setScale(2, BigDecimal.ROUND_HALF_UP)
                )
                findViewById<TextView>(R.id.tvOldMoney).text = priceCost
                val priceSales = String.format(
                    "%s",
                    BigDecimal(bean.priceSales).setScale(2, BigDecimal.ROUND_HALF_UP)
                )
                findViewById<TextView>(R.id.tvJmoney).text = priceSales
                val payPrice = String.format(
                    "¥%s",
                    BigDecimal(bean.priceSales).setScale(2, BigDecimal.ROUND_HALF_UP)
                )
                findViewById<TextView>(R.id.tvPayPrice).text = payPrice
                val spec = bean.genericSpec
                setSpecView(spec)
            } else {
                val buyLay = findViewById<LinearLayout>(R.id.buyLay)
                buyLay.isEnabled = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val buyLay = findViewById<LinearLayout>(R.id.buyLay)
            buyLay.isEnabled = false
        }
    }

    /**
     * Results are moved onto the UI thread, and finishLoad runs first for every action, so the
     * refresh indicator and the loading dialog end whichever request answers.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                if (action == MyParms.CART_ADDITION) {
                    val toast = Toast.makeText(this@CommuneProductsDetailsActivity, "加入购物车成功", Toast.LENGTH_SHORT)
                    toast.show()
                    // After a successful add, "refresh" is posted on the LiveEventBus key "type"
                    // for any observer of that key.
                    LiveEventBus.get("type", String::class.java).post("refresh")
                } else if (action == MyParms.PRODUCT_IMAGE) {
                    val productDetailImageList = body?.getJSONArray("productDetailImageList")
                    // An empty or missing image array keeps the images already shown; entries with
                    // an empty attachmentUrl are skipped.
                    if (productDetailImageList != null && productDetailImageList.size > 0) {
                        imageList!!.clear()
                        for (i in 0 until productDetailImageList.size) {
                            val jsonObject = productDetailImageList.getJSONObject(i)
                            val attachmentUrl = jsonObject.getString("attachmentUrl")
                            if (!TextUtils.isEmpty(attachmentUrl)) {
                                imageList!!.add(attachmentUrl)
                            }
                        }
                        productImgAdapter!!.notifyDataSetChanged()
                    }
                } else if (action == MyParms.PRODUCT_DETAIL) {
                    // A missing data object becomes an empty string before parsing; when no bean
                    // results, the error layout replaces the normal one.
                    val data = body?.getJSONObject("data") ?: ""
                    goodsDetailsBean = JSON.parseObject(data.toString(), GoodsDetailsBean::class.java)
                    if (goodsDetailsBean != null) {
                        haveStatusPro = goodsDetailsBean!!.haveStatus
                        // From here on, cart and order requests use the server's shop number
                        // instead of the intent extra.
                        storeNum = goodsDetailsBean!!.store?.shopNo
                        findViewById<View>(R.id.norLay).visibility = View.VISIBLE
                        findViewById<View>(R.id.errorLay).visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.norLay).visibility = View.GONE
                        findViewById<View>(R.id.errorLay).visibility = View.VISIBLE
                    }
                    //预售商品
                    val presellStatus = goodsDetailsBean?.presellStatus
                    // Only presellStatus 1 marks a presale, which hides the two-button bar and
                    // disables the choose and freight rows; a null counts as not presale.
                    if (presellStatus != 1) {
                        findViewById<TextView>(R.id.tvPreSale).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llTwoBtnLay).visibility = View.VISIBLE
                    } else {
                        findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled = false
                        findViewById<RelativeLayout>(R.id.rlFreightLay).isEnabled = false
                        findViewById<TextView>(R.id.tvPreSale).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llTwoBtnLay).visibility = View.GONE
                    }
                    //商品是否上线
                    val status = goodsDetailsBean?.status
                    // Only status 2 gets the normal style, and any other value, including null,
                    // greys out and disables the buttons. Because this block runs after the
                    // presale block, status 2 enables rlChooseLay and rlFreightLay again even for
                    // a presale item.
                    if (status != 2) {
                        //灰色样式
                        findViewById<TextView>(R.id.tvProductOff).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled = false
                        findViewById<RelativeLayout>(R.id.rlFreightLay).isEnabled = false
                        findViewById<Button>(R.id.addCarBtn).isEnabled = false
                        findViewById<LinearLayout>(R.id.buyLay).isEnabled = false
                        findViewById<Button>(R.id.addCarBtn).setTextColor(this@CommuneProductsDetailsActivity.resources.getColor(R.color.white_40))
                        findViewById<TextView>(R.id.tvPayPrice).setTextColor(this@CommuneProductsDetailsActivity.resources.getColor(R.color.white_40))
                        findViewById<TextView>(R.id.tvJxj).setTextColor(this@CommuneProductsDetailsActivity.resources.getColor(R.color.white_40))
                    } else {
                        //正常样式
                        findViewById<TextView>(R.id.tvProductOff).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled = true
                        findViewById<RelativeLayout>(R.id.rlFreightLay).isEnabled = true
                        findViewById<Button>(R.id.addCarBtn).isEnabled = true
                        findViewById<LinearLayout>(R.id.buyLay).isEnabled = true
                        findViewById<Button>(R.id.addCarBtn).setTextColor(this@CommuneProductsDetailsActivity.resources.getColor(R.color.white))
                        findViewById<TextView>(R.id.tvPayPrice).setTextColor(this@CommuneProductsDetailsActivity.resources.getColor(R.color.white))
                        findViewById<TextView>(R.id.tvJxj).setTextColor(this@CommuneProductsDetailsActivity.resources.getColor(R.color.white))
                    }
                    val spuImageUrlList = goodsDetailsBean?.spuImageUrlList
                    if (spuImageUrlList != null) {
                        // Because initData seeded bannerList, this check passes once data arrives.
                        // The counter resets to "1/n" and null image URLs become empty strings.
                        if (bannerList!!.size > 0) {
                            val current = String.format("%s/%s", 1, spuImageUrlList.size)
                            findViewById<TextView>(R.id.tvCurrent).text = current
                            bannerList!!.clear()
                            for (bean in spuImageUrlList) {
                                bannerList!!.add(bean!!.imageUrl ?: "")
                            }
                            bannerView?.setPages(
                                bannerList
                            ) { BannerViewHolder() }
                            bannerView?.start()
                        }
                    }
                    // Missing prices fall back to 0.0, which shows as "¥0.00".
                    val oldPrice = String.format(
                        "¥%s",
                        BigDecimal(goodsDetailsBean?.priceCost ?: 0.0).setScale(2, BigDecimal.ROUND_HALF_UP)
                    )
                    findViewById<TextView>(R.id.tvOldMoney).text = oldPrice
                    val jPrice = String.format(
                        "%s",
                        BigDecimal(goodsDetailsBean?.priceSales ?: 0.0).setScale(2, BigDecimal.ROUND_HALF_UP)
                    )
                    findViewById<TextView>(R.id.tvJmoney).text = jPrice
                    val payPrice = String.format(
                        "¥%s",
                        BigDecimal(goodsDetailsBean?.priceSales ?: 0.0).setScale(2, BigDecimal.ROUND_HALF_UP)
                    )
                    findViewById<TextView>(R.id.tvPayPrice).text = payPrice
                    val productTitle = goodsDetailsBean?.productTitle ?: ""
                    //自营1
                    val struts = goodsDetailsBean?.haveStatus
                    // When haveStatus is 1, the title is prefixed and passed to strAddDrawble
                    // together with the self_zy drawable; for any other value it is shown plain.
                    if (struts != 1) {
                        findViewById<TextView>(R.id.tvProductName).text = productTitle
                    } else {
                        findViewById<TextView>(R.id.tvProductName).text =
                            PublicTools.tools.strAddDrawble(
                                this@CommuneProductsDetailsActivity,
                                2,
                                "自营 $productTitle",
                                R.mipmap.self_zy
                            )
                    }
                    // A null numSales is formatted by %s as the text "null".
                    findViewById<TextView>(R.id.tvSaleCount).text =
                        String.format("销量：%s", goodsDetailsBean?.numSales)
                    //属性
                    val genericSpec = goodsDetailsBean?.specialSpec ?: ""
                    setAttribute(genericSpec)
                    //规格
                    var spec = ""
                    if (goodsDetailsBean?.genericSpec != null) {
                        spec = goodsDetailsBean!!.genericSpec
                    }
                    setSpecView(spec)
                    //运费
                    val freigntData = goodsDetailsBean?.freigntData
                    val baseUnitVal = freigntData?.baseUnitVal ?: 0.0
                    val increAseUnitVal = freigntData?.increaseUnitVal ?: 0.0
                    val limitArea = freigntData?.limitArea
                    val areafare = freigntData?.areaFareList
                    var freight = ""
                    // When both the base and increment charges are 0, the free-shipping text is
                    // shown, with the regional-exception suffix if limitArea or areaFareList is
                    // present. Otherwise the base charge is shown, so base 5.0 with no limitArea
                    // gives "5.0元起", and areaFareList is not consulted.
                    if (baseUnitVal.toDouble() == 0.0 && increAseUnitVal.toDouble() == 0.0) {
                        freight = if (limitArea == null && areafare == null) {
                            "包邮"
                        } else {
                            "包邮(部分区域除外)"
                        }
                    } else {
                        freight = if (limitArea == null) {
                            //全国设置运费
                            String.format("%s元起", baseUnitVal)
                        } else {
                            String.format("%s元起(部分区域除外)", baseUnitVal)
                        }
                    }
                    findViewById<TextView>(R.id.tvFreight).text = freight
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A null error message becomes an empty toast; finishLoad still ends the refresh and the
     * loading dialog.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            val toast = Toast.makeText(this@CommuneProductsDetailsActivity, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Same cleanup as requestFailureData, then the fault text is shown as a toast.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            val toast = Toast.makeText(this@CommuneProductsDetailsActivity, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Banner autoplay follows the activity's visibility: it starts on resume and is paused in
        // onPause.
        bannerView?.start()
    }

    override fun onPause() {
        super.onPause()
        bannerView?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the lists also empties the adapters that share them.
        goodsDetailsBean = null
        bannerList?.clear()
        imageList?.clear()
        specList?.clear()
        attrList?.clear()
    }

    /**
     * Every response callback calls this, so neither the pull-to-refresh indicator nor the loading
     * dialog is left running.
     */
    private fun finishLoad() {
        findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        disLoadDialog()
    }

    /**
     * Each holder keeps the ImageView it inflated in createView and binds one URL string into it
     * with Glide, caching on disk; a failed or null load shows product_defautl.
     */
    inner class BannerViewHolder : MZViewHolder<String> {
        private var mImageView: ImageView? = null

        override fun createView(context: Context): View {
            val view = LayoutInflater.from(context).inflate(R.layout.banner_details_item, null)
            mImageView = view.findViewById<View>(R.id.banner_image) as ImageView
            return view
        }

        override fun onBind(context: Context, position: Int, data: String) {
            // 数据绑定
            if (mImageView != null) {
                Glide.with(context).load(data)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.product_defautl)
                    .fallback(R.mipmap.product_defautl)
                    .into(mImageView!!)
            }
        }
    }
}
