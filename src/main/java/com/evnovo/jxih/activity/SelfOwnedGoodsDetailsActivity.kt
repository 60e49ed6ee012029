/*
 * Shows one product's detail page: it loads the product and its images by spuNo and store number,
 * shows the price, specs and store, and lets the user favourite, share, add to cart or buy.
 * onCreate wires the views, fills the banner and lists, and sends the first requests. Every
 * request fills the shared MyParms.maps, posts it with this activity as callback, and then clears
 * the map. Callbacks switch to the UI thread. ProductSpecDialog and MoreDialog report back through
 * onDialogListener and onDialogOtherListener, which drive cart, checkout, sharing and price
 * updates. The dialog is cached and rebuilt only after a refresh.
 */
package com.evnovo.jxih.activity

import android.app.Activity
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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ProductImgAdapter
import com.evnovo.jxih.adapter.ProductSpecAdapter
import com.evnovo.jxih.base.BaseSelfActivity
import com.evnovo.jxih.bean.AttributeBean
import com.evnovo.jxih.bean.CartBean
import com.evnovo.jxih.bean.ChooseSpuBean
import com.evnovo.jxih.bean.GoodsDetailsBean
import com.evnovo.jxih.bean.ShareBean
import com.evnovo.jxih.bean.SpecDialogBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.bean.SpuBean
import com.evnovo.jxih.dialog.FreightDialog
import com.evnovo.jxih.dialog.LoadingSelfDialog
import com.evnovo.jxih.dialog.MoreDialog
import com.evnovo.jxih.dialog.PostDialog
import com.evnovo.jxih.dialog.ProductSpecDialog
import com.evnovo.jxih.dialog.ShareProductDialog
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

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.android.synthetic.main.activity_self_owned_goods_details_view.*

class SelfOwnedGoodsDetailsActivity : BaseSelfActivity(), View.OnClickListener, ViewPager.OnPageChangeListener, onRequestResultListener, OnRefreshListener,
    OnDialogListener,
    OnDialogOtherListener {
    // Product identifier read from the launching intent; it is sent with the detail, image,
    // favourite and share requests.
    var spuNo: String? = null
    // Store number of the store currently shown; setStoreDate overwrites it, so cart requests and
    // store screens follow the last store chosen.
    var shopNo: String? = null
    // Set only by setViewPrice from the SKU the spec dialog reports; it is the skuNo for the cart
    // request and the specsNo for checkout.
    var skuNo: String? = null
    // Set before specDialogShow so showBtn knows which button opened the dialog: 1 from addCarBtn,
    // 2 from buyLay, 3 from rlChooseLay.
    var dialogType = 1
    var goodsDetailsBean: GoodsDetailsBean? = null
    // Store taken from the product details on concatBtn; onActivityResult never changes it, so
    // ChooseBusinessActivity always receives this store.
    var defaultStoreBean: GoodsDetailsBean.StoreBean? = null
    // Store currently chosen, either from the product details or returned by
    // ChooseBusinessActivity; checkout prefers it over goodsDetailsBean.store.
    var storeBean: GoodsDetailsBean.StoreBean? = null
    var bannerView: MZBannerView<String>? = null
    var bannerList: ArrayList<String>? = null
    var productImgAdapter: ProductImgAdapter? = null
    var imageList: ArrayList<String>? = null
    var productSpecAdapter: ProductSpecAdapter? = null
    var specList: ArrayList<SpecParamsBean>? = null
    var attrList: ArrayList<AttributeBean>? = null
    // Becomes true once the store layout is switched in (concatBtn or dialog type 6) and is passed
    // to showBtn on every dialog show.
    var isCick = false
    // Built lazily by specDialogShow and reused; it is set back to null on refresh so the next
    // show picks up new prices.
    var productSpecDialog: ProductSpecDialog? = null
    // Passed as haveStatus to both share beans; it does not come from the loaded product.
    var haveStatusPro = 2
    // Passed to MoreDialog when the right-hand icon is tapped.
    var isOnline = false
    // Chooses between the remove and add favourite endpoints in requestCollection.
    var collectionFlag = false// true 说明已收藏

    // The order matters: initView reads spuNo and shopNo from the intent, and the requests below
    // send those fields.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_owned_goods_details_view)
        initView()
        initData()
        initListener()
        requestData()
        requestSkuImgs()
    }

    // Sends the customer id from SPUtils (empty string if missing), the spuNo, the store and the
    // session map; isShow only controls whether the loading dialog is shown.
    override fun requestData(isShow: Boolean) {
        MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "") as String
        MyParms.maps["spuNo"] = spuNo
        MyParms.maps["storeNo"] = shopNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.PRODUCT_DETAIL, MyParms.maps,
                this)
        // The shared map is cleared after each post, so the next request starts from an empty map
        // and does not inherit keys.
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    // Asks for the product's image list by spuNo alone; the reply comes back through the same
    // requestSuccess callback as the detail request.
    private fun requestSkuImgs() {
        MyParms.maps["spuNo"] = spuNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.PRODUCT_IMAGE, MyParms.maps,
                this)
        MyParms.maps.clear()
    }

    // Toggles the favourite: with collectionFlag true it posts to FAVORITE_MAINTENANCE with
    // maintenanceType "2", otherwise to FAVORITE_ADD with the same customer, spuNo and session
    // keys.
    private fun requestCollection() {
        MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "") as String
        MyParms.maps["spuNo"] = spuNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        if (collectionFlag) {
            //取消收藏
            MyParms.maps["maintenanceType"] = "2"
            HttpRequest.httpRequest.postJsonRequest(this, MyParms.FAVORITE_MAINTENANCE,
                    MyParms.maps, this)
        } else {
            //添加收藏
            HttpRequest.httpRequest.postJsonRequest(this, MyParms.FAVORITE_ADD, MyParms.maps,
                    this)
        }
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "商品详情"
        val tvOldMoney = findViewById<TextView>(R.id.tvOldMoney)
        // Adds strike-through to the old price while keeping the paint's other flags.
        tvOldMoney.paint.flags = tvOldMoney.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        bannerView = findViewById(R.id.bannerView)
        // Banner auto-play waits 5000 ms per page; onResume and onPause start and pause it.
        bannerView?.setDelayedTime(5000)
        bannerView?.setIndicatorVisible(false)
        spuNo = intent.getStringExtra(MyParms.PARAMS)
        shopNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
    }

    // Sets up the banner and both RecyclerViews. The adapters share the list instances held in
    // imageList and specList, so later code changes those lists in place and then notifies the
    // adapter.
    override fun initData() {
        imageList = ArrayList()
        bannerList = ArrayList()
        // Gives the banner one entry, so bannerList?.get(0) in specDialogShow has an element to
        // read.
        bannerList?.add("1")
        bannerView?.setPages(bannerList) { BannerViewHolder() }
        bannerView?.addPageChangeLisnter(this)
        imageList = ArrayList()
        productImgAdapter = ProductImgAdapter(this, imageList)
        var manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        val rvImgList = findViewById<RecyclerView>(R.id.rvImgList)
        rvImgList.layoutManager = manager
        rvImgList.adapter = productImgAdapter
        specList = ArrayList()
        productSpecAdapter = ProductSpecAdapter(this, specList)
        // A separate LinearLayoutManager is needed, because one layout manager can be attached to
        // only one RecyclerView.
        manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        val rvSpecList = findViewById<RecyclerView>(R.id.rvSpecList)
        rvSpecList.layoutManager = manager
        rvSpecList.adapter = productSpecAdapter
    }

    // Routes every tappable control to onClick and the pull-to-refresh gesture to onRefresh.
    override fun initListener() {
        findViewById<View>(R.id.llCollectLay).setOnClickListener(this)
        findViewById<View>(R.id.rlChooseLay).setOnClickListener(this)
        findViewById<View>(R.id.rlFreightLay).setOnClickListener(this)
        findViewById<View>(R.id.rlSeeLay).setOnClickListener(this)
        findViewById<View>(R.id.tvChoose).setOnClickListener(this)
        findViewById<View>(R.id.tvStore).setOnClickListener(this)
        findViewById<View>(R.id.tvCar).setOnClickListener(this)
        findViewById<View>(R.id.addCarBtn).setOnClickListener(this)
        findViewById<View>(R.id.buyLay).setOnClickListener(this)
        findViewById<View>(R.id.concatBtn).setOnClickListener(this)
        findViewById<View>(R.id.ivBack).setOnClickListener(this)
        findViewById<View>(R.id.ivRight).setOnClickListener(this)
        findViewById<View>(R.id.ivShare).setOnClickListener(this)
        val sRefresh = findViewById<SmartRefreshLayout>(R.id.sRefresh)
        sRefresh.setOnRefreshListener(this)
        findViewById<View>(R.id.tvRefresh).setOnClickListener(this)
        findViewById<View>(R.id.finishBtn).setOnClickListener(this)
        findViewById<View>(R.id.ivToTop).setOnClickListener(this)
    }

    // Reloads details and images without the loading dialog; finishLoad in the failure callbacks
    // stops the refresh indicator.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestData(false)
        requestSkuImgs()
        // Dropping the cached dialog makes specDialogShow build a new one from the reloaded prices
        // and attributes.
        productSpecDialog = null
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        val counter = findViewById<TextView>(R.id.tvCurrent)
        // Shows a 1-based position over the list size, e.g. page index 1 of 5 reads "2/5"; a null
        // list shows "/0".
        counter.text = String.format("%s/%s", position + 1, if (bannerList == null) 0 else bannerList!!.size)
    }

    override fun onPageScrollStateChanged(state: Int) {}
    // Dispatches clicks by view id; handlers that need loaded data show a retry toast while
    // goodsDetailsBean or related fields are still null.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack, R.id.finishBtn -> finish()
            R.id.tvRefresh -> {
                // Manual retry: same as pull-to-refresh but with the loading dialog, and the spec
                // dialog cache is cleared as well.
                requestData(true)
                requestSkuImgs()
                productSpecDialog = null
            }
            R.id.ivShare -> {
                // The share dialog needs the loaded details and a spuNo; the share text falls back
                // to the product title when shareText is empty.
                if (goodsDetailsBean == null || TextUtils.isEmpty(spuNo)) {
                    Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    var shareText: String? = goodsDetailsBean?.shareText ?: ""
                    val mShareBean = ShareBean()
                    if (TextUtils.isEmpty(shareText)) {
                        shareText = goodsDetailsBean?.productTitle
                    }
                    mShareBean.shareText = shareText
                    // An empty image list makes get(0) throw; the catch below swallows it and no
                    // dialog is shown.
                    mShareBean.productImg = goodsDetailsBean?.spuImageUrlList?.get(0)
                            ?.imageUrl
                    mShareBean.productSpuNo = spuNo
                    mShareBean.productTitle = goodsDetailsBean?.productTitle
                    mShareBean.productPrice = goodsDetailsBean?.priceSales ?: 0.0
                    mShareBean.priceCost = goodsDetailsBean?.priceCost ?: 0.0
                    mShareBean.haveStatus = haveStatusPro
                    mShareBean.storShopNo = goodsDetailsBean?.store?.shopNo
                    mShareBean.storeLevel = goodsDetailsBean?.store?.levelVal
                    ShareProductDialog(this, mShareBean).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.llCollectLay -> requestCollection()
            R.id.concatBtn -> {
                if (goodsDetailsBean == null) {
                    Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show()
                    return
                }
                // Switches to the store layout: hides singleLay, shows the store rows and fills
                // them from the product's own store, which becomes both the chosen and the default
                // store.
                isCick = true
                LoadingSelfDialog(this).show()
                storeBean = goodsDetailsBean?.store
                defaultStoreBean = goodsDetailsBean?.store
                findViewById<View>(R.id.singleLay).visibility = View.GONE
                findViewById<View>(R.id.llManyLay).visibility = View.VISIBLE
                findViewById<View>(R.id.rlSeeLay).visibility = View.VISIBLE
                setStoreDate(goodsDetailsBean?.store)
            }
            R.id.addCarBtn -> {
                dialogType = 1
                specDialogShow()
            }
            R.id.buyLay -> {
                dialogType = 2
                specDialogShow()
            }
            R.id.rlChooseLay -> {
                dialogType = 3
                // The spec picker is shown only once attrList holds at least one attribute.
                if (attrList == null || attrList!!.size == 0) {
                    Toast.makeText(this, "请稍后重试选择规格数量", Toast.LENGTH_SHORT).show()
                    return
                }
                specDialogShow()
            }
            R.id.rlFreightLay -> if (goodsDetailsBean == null) {
                Toast.makeText(this, "请稍后重试查看运费", Toast.LENGTH_SHORT).show()
            } else {
                FreightDialog(this, goodsDetailsBean?.freigntData).show()
            }
            // Opens the merchant page for shopNo, which setStoreDate has set to the shown store.
            R.id.rlSeeLay -> if (goodsDetailsBean == null || storeBean == null) {
                Toast.makeText(this, "请稍后重试查看店铺", Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent(this, MerchantDetailsActivity::class.java)
                intent.putExtra(MyParms.PARAMS, shopNo)
                startActivity(intent)
            }
            // Opens the store chooser for this spuNo with the default store; the result comes back
            // in onActivityResult under request code 666.
            R.id.tvChoose -> if (TextUtils.isEmpty(shopNo) || TextUtils.isEmpty(spuNo)) {
                Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show()
            } else {
                val businessIntent = Intent(this, ChooseBusinessActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable(MyParms.PARAMS, defaultStoreBean)
                businessIntent.putExtras(bundle)
                businessIntent.putExtra(MyParms.PARAMS_OTHER, spuNo)
                startActivityForResult(businessIntent, 666)
            }
            R.id.tvStore -> {
                val mIntent = Intent(this, ContactOwnerActivity::class.java)
                mIntent.putExtra(MyParms.PARAMS, shopNo)
                startActivity(mIntent)
            }
            R.id.tvCar -> {
                startActivity(Intent(this, ShoppingCartActivity::class.java))
            }
            R.id.ivToTop -> {
                findViewById<NestedScrollView>(R.id.scrollView).fling(0)
                findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
            }
            R.id.ivRight -> MoreDialog(this, this, isOnline).show()
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        bannerView?.start()
    }

    override fun onPause() {
        super.onPause()
        bannerView?.pause()
    }

    // Accepts only a RESULT_OK reply to request 666 that holds a StoreBean; it updates storeBean
    // and, through setStoreDate, shopNo and the store row, while defaultStoreBean stays as it was.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            val mBean = data?.getSerializableExtra(MyParms.PARAMS) as? GoodsDetailsBean.StoreBean
            if (mBean != null) {
                storeBean = mBean
                setStoreDate(storeBean)
            }
        }
    }

    /**
     * 规格属性
     */
    fun setAttribute(attr: String?) {
        // Parses a JSON array of {keyName, vals} objects into attrList, splitting vals on commas,
        // e.g. "S,M,L" gives three values. Empty input keeps the previous list, and a parse error
        // leaves the list partly built.
        try {
            if (!TextUtils.isEmpty(attr)) {
                // A fresh list is made for each non-empty input, so attributes from an earlier
                // call are dropped.
                attrList = java.util.ArrayList()
                val parseArray: JSONArray = JSON.parseArray(attr)
                for (i in 0 until parseArray.size) {
                    val `object` = parseArray.getJSONObject(i)
                    val attName = `object`.getString("keyName")
                    val attValue = `object`.getString("vals")
                    val value = attValue.split(",")
                    if (attrList != null) {
                        val mBean = AttributeBean()
                        mBean.keyName = attName
                        mBean.vals = value
                        attrList!!.add(mBean)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Shows a store and makes its shopNo the current one; a null store sets shopNo to null and
    // clears the name.
    private fun setStoreDate(store: GoodsDetailsBean.StoreBean?) {
        shopNo = store?.shopNo
        Glide.with(this as FragmentActivity).load(store?.shopUrl).placeholder(R.mipmap.see_store)
                .error(R.mipmap.see_store).into(ivStore)
        tvStoreName.text = store?.shopName ?: ""
        val level = store?.levelVal ?: ""
        // Maps the raw level to a label: "8" shows LV4, "4" shows LV3, anything else is appended
        // as is, e.g. "2" shows LV2 and a missing level shows just "LV".
        when (level) {
            "8" -> tvLevel.text = "LV4"
            "4" -> tvLevel.text = "LV3"
            else -> tvLevel.text = "LV$level"
        }
    }

    /**
     * 规格介绍
     */
    fun setSpecView(specStr: String) {
        // Takes two JSON shapes: grouped objects whose paramList arrays are merged together, or a
        // flat SpecParamsBean array. The spec section is shown only when the result has entries,
        // and an empty string hides it.
        try {
            if (TextUtils.isEmpty(specStr)) {
                tvSpec.visibility = View.GONE
                cvSpecLay.visibility = View.GONE
            } else if (specStr.contains("groupName")) {
                specList?.clear()
                val parseArray: JSONArray = JSON.parseArray(specStr)
                for (k in 0 until parseArray.size) {
                    val bContents = JSON.parseArray(parseArray.getJSONObject(k).getJSONArray("paramList").toString(), SpecParamsBean::class.java)
                    if (bContents != null && bContents.size > 0) specList?.addAll(bContents)
                }
                if (specList != null && specList!!.size > 0) {
                    tvSpec.visibility = View.VISIBLE
                    cvSpecLay.visibility = View.VISIBLE
                    productSpecAdapter?.notifyDataSetChanged()
                } else {
                    tvSpec.visibility = View.GONE
                    cvSpecLay.visibility = View.GONE
                }
            } else {
                val bContents = JSON.parseArray(specStr, SpecParamsBean::class.java)
                if (bContents != null && bContents.size > 0) {
                    // In the flat form, entries with null or empty vals are dropped. If the parsed
                    // array is null or empty, the list and visibility keep their previous state.
                    val mListSub: List<SpecParamsBean> = bContents.filter { it.vals != null && it.vals!!.isNotEmpty()  }
                    if (mListSub.isNotEmpty()) {
                        specList?.clear()
                        specList?.addAll(mListSub)
                        tvSpec.visibility = View.VISIBLE
                        cvSpecLay.visibility = View.VISIBLE
                        productSpecAdapter?.notifyDataSetChanged()
                    } else {
                        tvSpec.visibility = View.GONE
                        cvSpecLay.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Builds the dialog on first use from the prices shown on screen, the first banner entry and
    // the status fields, using defaults when details are missing. Each call then shows the cached
    // dialog and sets its buttons for the current dialogType.
    private fun specDialogShow() {
        if (productSpecDialog == null) {
            // The prices are read as display text, so they reflect the last setViewPrice call made
            // before the dialog was built.
            val priceOne = tvOldMoney.text.toString().trim()
            val priceTwo = tvJmoney.text.toString().trim()
            val aBean = SpecDialogBean()
            aBean.dspuNo = spuNo
            aBean.doldMoney = priceOne
            aBean.dprice = priceTwo
            aBean.dimgPath = bannerList?.get(0) ?: ""
            aBean.dpresellStatus = goodsDetailsBean?.presellStatus ?: 0
            aBean.dhaveStatus = goodsDetailsBean?.haveStatus ?: 1
            aBean.dstatus = goodsDetailsBean?.status ?: 0
            aBean.productSource = goodsDetailsBean?.productSource ?: 1
            // attrList is handed over when the dialog is built; a later setAttribute call makes a
            // new list that this cached dialog does not see.
            productSpecDialog = ProductSpecDialog(this, aBean, attrList, this)
            productSpecDialog?.setOtherListener(this)
        }
        productSpecDialog?.show()
        productSpecDialog?.showBtn(dialogType, isCick)
    }

    // Parses the SKU JSON reported by the spec dialog. It takes its skuNo, shows cost and sales
    // prices rounded half-up to two places (e.g. 9.5 gives "¥9.50"), and refreshes specs from its
    // genericSpec.
    private fun setViewPrice(data: String?) {
        try {
            val mSkuBean = JSON.parseObject(data, SpuBean::class.java)
            if (mSkuBean != null) {
                skuNo = mSkuBean.skuNo
                findViewById<View>(R.id.buyLay).isEnabled = true
                tvOldMoney.text = String.format("¥%s", BigDecimal(mSkuBean.priceCost)
                        .setScale(2,
                                RoundingMode.HALF_UP))
                tvJmoney.text = String.format("%s", BigDecimal(mSkuBean.priceSales)
                        .setScale(2, RoundingMode.HALF_UP))
                tvPayPrice.text = String.format("¥%s", BigDecimal(mSkuBean.priceSales)
                        .setScale(2,
                                RoundingMode.HALF_UP))
                setSpecView(mSkuBean.genericSpec ?: "")
            } else {
                // A null SKU or any failure while parsing or formatting disables the buy button
                // until a valid SKU arrives.
                findViewById<View>(R.id.buyLay).isEnabled = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            findViewById<View>(R.id.buyLay).isEnabled = false
        }
    }

    // Network callbacks may arrive off the main thread, so handling is posted to the UI thread.
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread(RequestSuccessRunnable(this, action, body))
    }

    // Both failure paths stop the refresh spinner and loading dialog, then show the server message
    // (an empty string if null).
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this@SelfOwnedGoodsDetailsActivity, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this@SelfOwnedGoodsDetailsActivity, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    // Ends both progress indicators; the failure callbacks call it.
    fun finishLoad() {
        val sRefresh = findViewById<SmartRefreshLayout>(R.id.sRefresh)
        sRefresh.finishRefresh()
        disLoadDialog()
    }

    // Drops the loaded beans and empties the lists shared with the adapters and banner.
    override fun onDestroy() {
        super.onDestroy()
        goodsDetailsBean = null
        defaultStoreBean = null
        bannerList?.clear()
        imageList?.clear()
        specList?.clear()
        attrList?.clear()
    }

    // Banner page holder: createView keeps the inflated ImageView so onBind can load that page's
    // URL into it.
    inner class BannerViewHolder : MZViewHolder<String> {
        private var mImageView: ImageView? = null
        override fun createView(context: Context): View {
            // 返回页面布局
            val view = LayoutInflater.from(context).inflate(R.layout.banner_details_item, null)
            mImageView = view.findViewById<View>(R.id.banner_image) as ImageView
            return view
        }

        override fun onBind(context: Context, position: Int, data: String) { // 数据绑定
            val imageView = mImageView
            if (imageView != null)
                 // Caches both original and resized images on disk; the error and fallback cases
                 // show the same default product image.
                 Glide.with(context).load(data).diskCacheStrategy(DiskCacheStrategy.ALL)
                         .error(R.mipmap.product_defautl).fallback(R.mipmap.product_defautl).into(imageView)
        }

    }

    // Handles actions reported by the dialogs: 1 add to cart, 2 buy now, 3 close the page, 4
    // poster share, 5 share a path with an image through PublicTools, 6 switch to the store
    // layout.
    override fun onDialogListener(type: Int, data1: Any?, data2: Any?) {
        when (type) {
            1 -> try {
                // A data2 that is not a ChooseSpuBean throws here; the catch skips the request.
                val bean = data2 as ChooseSpuBean
                MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "") as String
                MyParms.maps["quantity"] = bean.count
                // skuNo comes from the last setViewPrice call, so the quantity from the dialog is
                // paired with the SKU shown on screen.
                MyParms.maps["skuNo"] = skuNo
                MyParms.maps["storeNo"] = shopNo
                MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                HttpRequest.httpRequest.postJsonRequest(this, MyParms.CART_ADDITION, MyParms.maps, this)
                MyParms.maps.clear()
                showLoadDialog()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            2 -> try {
                if (goodsDetailsBean == null) {
                    Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show()
                    return
                }
                val bean = data2 as ChooseSpuBean
                // Checkout gets a one-store, one-product cart serialized to JSON, in the same
                // shape SubmitOrderActivity receives for cart orders.
                val mCartBeanList = java.util.ArrayList<CartBean>()
                val mCartBean = CartBean()
                // Store name and URL prefer the chosen store and fall back to the product's own
                // store.
                mCartBean.storeName = (storeBean ?: goodsDetailsBean?.store)?.shopName
                mCartBean.storeNo = shopNo
                mCartBean.storeUrl = (storeBean ?: goodsDetailsBean?.store)?.shopUrl
                val mList = java.util.ArrayList<CartBean.ProductListBean>()
                val mProductListBean = CartBean.ProductListBean()
                // The product's store URL and the cart entry's store details come from the
                // selected store.
                mProductListBean.storeUrl = storeBean?.shopUrl
                mProductListBean.templateNo = goodsDetailsBean?.templateNo
                mProductListBean.attachmentUrl = bean.attachmentUrl
                mProductListBean.count = bean.count
                mProductListBean.ownFeat = bean.ownFeat
                mProductListBean.specsNo = skuNo
                mProductListBean.productTitle = goodsDetailsBean?.productTitle
                mProductListBean.priceCost = bean.priceCost
                mProductListBean.priceSales = bean.priceSales
                mProductListBean.status = goodsDetailsBean?.status ?: 1
                mProductListBean.productSource = 1
                mList.add(mProductListBean)
                mCartBean.productList = mList
                mCartBeanList.add(mCartBean)
                val mIntent = Intent(this, SubmitOrderActivity::class.java)
                mIntent.putExtra(MyParms.PARAMS, JSON.toJSONString(mCartBeanList))
                // Passes 1 as the extra flag to SubmitOrderActivity.
                mIntent.putExtra(MyParms.PARAMS_OTHER, 1)
                startActivity(mIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            3 -> try {
                finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            4 -> try {
                // Same share bean as the share button minus cost and store fields, shown in
                // PostDialog instead.
                if (goodsDetailsBean == null || TextUtils.isEmpty(spuNo)) {
                    Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    var shareText: String? = goodsDetailsBean?.shareText ?: ""
                    val mShareBean = ShareBean()
                    if (TextUtils.isEmpty(shareText)) {
                        shareText = goodsDetailsBean?.productTitle
                    }
                    mShareBean.shareText = shareText
                    mShareBean.productImg = goodsDetailsBean?.spuImageUrlList?.get(0)
                            ?.imageUrl
                    mShareBean.productSpuNo = spuNo
                    mShareBean.productTitle = goodsDetailsBean?.productTitle
                    mShareBean.productPrice = goodsDetailsBean?.priceSales ?: 0.0
                    mShareBean.haveStatus = haveStatusPro
                    PostDialog(this, mShareBean).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            5 -> {
                try {
                    // Builds a page path with query parameters for the share. Only haveStatus 1
                    // selects the details path; null or any other value selects the shop path.
                    val have_status: Int? = goodsDetailsBean?.haveStatus
                    val get_Product50 = goodsDetailsBean?.spuImageUrlList
                    val user_id = SPUtils.spUtils.get(this, "userId", "") as String
                    val invite = SPUtils.spUtils.get(this, "invite", "") as String
                    // A missing level_sum stored value becomes -1, so the path then ends with
                    // shareLevelSum=-1.
                    val min = SPUtils.spUtils.get(this, "level_sum", -1) as Int
                    val append = if (have_status == null) {
                        "pages/shop/shopDetail/shopDetail"
                    } else {
                        if (have_status == 1) {
                            "packageA/autotrophy/details/details"
                        } else {
                            "pages/shop/shopDetail/shopDetail"
                        }
                    }
                    // With haveStatus 1 this gives
                    // "packageA/autotrophy/details/details?spuNo=…&beInviteCode=…&shareCustomerNo=…&shareLevelSum=…";
                    // empty invite or user id leave their values blank.
                    val path = String.format("%s?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s", append, spuNo, invite, user_id, min)
                    if (get_Product50 != null && get_Product50.size > 0) {
                        val imgPath = get_Product50[0].imageUrl
                        // The first product image is loaded off the main thread; sharing happens
                        // in onPostExecute only when a bitmap came back.
                        object : AsyncTask<Void?, Void?, Bitmap?>() {
                            override fun doInBackground(vararg voids: Void?): Bitmap {
                                return ImageLoadUtils.getBitmap(this@SelfOwnedGoodsDetailsActivity, imgPath)
                            }

                            override fun onPostExecute(bitmap: Bitmap?) {
                                super.onPostExecute(bitmap)
                                if (bitmap != null) PublicTools.tools.shareToWxProudct(this@SelfOwnedGoodsDetailsActivity, path, bitmap)
                            }
                        }.execute()
                    } else {
                        // With no product images, a bundled drawable is shared instead and no
                        // background load is needed.
                        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6)
                        PublicTools.tools.shareToWxProudct(this, path, bitmap)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            6 -> try {
                // Same store switch as concatBtn, but defaultStoreBean is left unchanged.
                isCick = true
                LoadingSelfDialog(this).show()
                storeBean = goodsDetailsBean?.store
                findViewById<View>(R.id.singleLay).visibility = View.GONE
                findViewById<View>(R.id.llManyLay).visibility = View.VISIBLE
                findViewById<View>(R.id.rlSeeLay).visibility = View.VISIBLE
                setStoreDate(goodsDetailsBean?.store)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            else -> {}
        }
    }

    // Type 1 carries SKU JSON from the spec dialog; formatting with %s turns a null into the text
    // "null" before parsing.
    override fun onDialogOtherListener(type: Int, data1: Any?, data2: Any?) {
        when (type) {
            1 -> try {
                setViewPrice(java.lang.String.format("%s", data1))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            else -> {}
        }
    }
}
