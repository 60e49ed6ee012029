/*
 * Shows one product's detail page: it reads the product and store identifiers from the launching
 * intent, posts a detail request and an image request, and sends every network callback back to
 * the UI thread. Each request builder fills the shared MyParms.maps, posts it and clears it, so
 * two builders must not interleave. A spec dialog is built once and cached in productSpecDialog.
 * It reports back through onDialogListener (add to cart, buy now, close, poster, share) and
 * through onDialogOtherListener (a chosen SKU, which sets skuNo and the shown prices).
 * Pull-to-refresh and a new intent drop the cached dialog so that it is rebuilt from current data.
 */
package com.evnovo.jxih.activity.deatils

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
import android.widget.FrameLayout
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
import com.evnovo.jxih.activity.common.ContactOwnerActivity
import com.evnovo.jxih.activity.common.ShoppingCartActivity
import com.evnovo.jxih.activity.common.SubmitOrderActivity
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
import com.evnovo.jxih.dialog.ShareProductDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.OnDialogOtherListener
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.banner.MZBannerView
import com.evnovo.jxih.view.banner.MZHolderCreator
import com.evnovo.jxih.view.banner.MZViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 商品详情页
 */
class ProductsDetailsActivity : BaseActivity(),
    View.OnClickListener,
    onRequestResultListener,
    OnRefreshListener,
    ViewPager.OnPageChangeListener,
    OnDialogListener,
    OnDialogOtherListener {

    /**
     * Reloads the page for the product named in the new intent. It clears the cached spec dialog
     * and skuNo so that a SKU or price chosen for the previous product cannot be sent with the new
     * one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        spuNo = intent?.getStringExtra(MyParms.PARAMS)
        storeNum = intent?.getStringExtra(MyParms.PARAMS_OTHER)
        productSpecDialog = null
        skuNo = null
        // A missing extra counts as true. INVISIBLE hides the collect button but keeps its space
        // in the layout.
        val flag = intent?.getBooleanExtra(MyParms.PARAMS_VALUE, true) ?: true
        findViewById<LinearLayout>(R.id.llCollectLay).visibility =
            if (flag) View.VISIBLE else View.INVISIBLE
        requestData()
        requestSkuImgs()
    }

    var bannerView: MZBannerView<String>? = null
    /**
     * Backs the banner. The page counter and the spec dialog image both read it, and the dialog
     * uses entry 0.
     */
    var bannerList: ArrayList<String>? = null
    var imageList: ArrayList<String>? = null
    var specList: ArrayList<SpecParamsBean>? = null
    /**
     * Product identifier from the intent's PARAMS extra. It is sent with the detail, image,
     * collection and share requests.
     */
    var spuNo: String? = null
    /**
     * Store identifier from the PARAMS_OTHER extra. It is sent with the detail and cart requests
     * and copied into the buy-now cart entry.
     */
    var storeNum: String? = null
    /**
     * Spec attributes filled by setAttribute. The spec dialog receives this list, and the
     * choose-spec row refuses to open while it is null or empty.
     */
    var attrList: ArrayList<AttributeBean>? = null
    var productImgAdapter: ProductImgAdapter? = null
    var productSpecAdapter: ProductSpecAdapter? = null
    var goodsDetailsBean: GoodsDetailsBean? = null
    /**
     * Picks the collection request: true sends a maintenance request that cancels the favorite,
     * false sends an add request.
     */
    var collectionFlag = false
    /**
     * Cached dialog, created lazily by specDialogShow and set back to null on refresh or on a new
     * intent.
     */
    var productSpecDialog: ProductSpecDialog? = null
    /**
     * Button set for the spec dialog: 1 add to cart, 2 buy now, 3 choose spec, as set by the
     * matching click handlers.
     */
    var dialogType: Int = 1
    /**
     * SKU chosen in the spec dialog, set in setViewPrice. It stays null until a SKU arrives, and
     * that null is what gets sent in that case.
     */
    var skuNo: String? = null
    /**
     * Passed to both share dialogs as haveStatus. It keeps the value 2 unless other code changes
     * it.
     */
    var haveStatusPro = 2
    var isOnline = false

    /**
     * initView must run first because it reads spuNo and storeNum from the intent, and both
     * requests at the end depend on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details_view)
        initView()
        initData()
        initListener()
        requestData()
        requestSkuImgs()
    }

    /**
     * Reads the stored userId, with an empty string when absent, and posts the detail request. The
     * loading dialog is shown only when isShow is true, so pull-to-refresh can rely on its own
     * indicator.
     */
    override fun requestData(isShow: Boolean) {
        val userId = SPUtils.spUtils.get(this, "userId", "") as String
        MyParms.maps["customerNo"] = userId
        MyParms.maps["storeNo"] = this.storeNum
        MyParms.maps["spuNo"] = this.spuNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest()
            .postJsonRequest(this, MyParms.PRODUCT_DETAIL, MyParms.maps, this)
        // Clearing right after the post leaves the shared map empty for the next request builder.
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    /**
     * 请求商品图片
     */
    private fun requestSkuImgs() {
        // Sends only the product number and session context, without customer or store, and shows
        // no loading dialog.
        MyParms.maps["spuNo"] = spuNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest()
            .postJsonRequest(this, MyParms.PRODUCT_IMAGE, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * 请求收藏
     */
    private fun requestCollection() {
        // The customer, product and session keys are common to both branches. Only the cancel
        // branch adds maintenanceType.
        val userId = SPUtils.spUtils.get(this, "userId", "") as String
        MyParms.maps["customerNo"] = userId
        MyParms.maps["spuNo"] = spuNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        // This method does not change collectionFlag, so the next click still takes the same
        // branch until other code updates the flag.
        if (collectionFlag) {
            //已收藏 取消收藏
            MyParms.maps["maintenanceType"] = "2"
            HttpRequest.getHttpRequest()
                .postJsonRequest(this, MyParms.FAVORITE_MAINTENANCE, MyParms.maps, this)
        } else {
            HttpRequest.getHttpRequest()
                .postJsonRequest(this, MyParms.FAVORITE_ADD, MyParms.maps, this)
        }
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initView() {
        // Sets the title and draws the original price with a strike-through, then turns off the
        // banner indicator and sets a 5000 ms auto-slide interval.
        findViewById<TextView>(R.id.tvTitle).run { text = "商品详情" }
        findViewById<TextView>(R.id.tvOldMoney).run { paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG }
        bannerView = findViewById(R.id.bannerView)
        bannerView?.setIndicatorVisible(false) //关闭指示器
        bannerView?.setDelayedTime(5000)   //设置滑动间隔时间
        // Same extras as in onNewIntent: PARAMS holds the product number and PARAMS_OTHER holds
        // the store number.
        this.spuNo = intent.getStringExtra(MyParms.PARAMS)
        this.storeNum = intent.getStringExtra(MyParms.PARAMS_OTHER)
        val flag = intent?.getBooleanExtra(MyParms.PARAMS_VALUE, true) ?: true
        findViewById<LinearLayout>(R.id.llCollectLay).visibility =
            if (flag) View.VISIBLE else View.INVISIBLE
    }

    override fun initData() {
        // Starts with the single entry "1", so the banner has one page and the counter can read
        // 1/1.
        bannerList = arrayListOf("1")
        bannerView?.setPages(bannerList, object : MZHolderCreator<BannerViewHolder> {
            override fun createViewHolder(): BannerViewHolder {
                return BannerViewHolder()
            }
        })
        imageList = ArrayList()
        // The adapter receives this same list reference, so adding to imageList and notifying the
        // adapter updates the image list on screen.
        productImgAdapter = ProductImgAdapter(this, imageList)
        val manger = LinearLayoutManager(this)
        manger.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvImgList).run {
            layoutManager = manger
            adapter = productImgAdapter
        }
        specList = ArrayList()
        // Same pattern as above: specList is shared with the adapter, and setSpecView changes it
        // in place before calling notifyDataSetChanged.
        productSpecAdapter = ProductSpecAdapter(this, specList)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rvSpecList).run {
            this.layoutManager = layoutManager
            adapter = productSpecAdapter
        }
    }

    /**
     * One click handler serves every button, and onClick dispatches on the view id.
     */
    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        bannerView?.addPageChangeLisnter(this)
        findViewById<ImageView>(R.id.ivRight).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCollectLay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlChooseLay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlFreightLay).setOnClickListener(this)
        findViewById<TextView>(R.id.tvService).setOnClickListener(this)
        findViewById<TextView>(R.id.tvStore).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCar).setOnClickListener(this)
        findViewById<Button>(R.id.addCarBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.buyLay).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivShare).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRefresh).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivToTop).setOnClickListener(this)
        findViewById<Button>(R.id.finishBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDown).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUp).setOnClickListener(this)
    }

    /**
     * Reloads the detail without a loading dialog, reloads the images, and drops the cached spec
     * dialog so it picks up the new data. finishLoad ends the refresh animation when a response or
     * failure arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestData(false)
        requestSkuImgs()
        productSpecDialog = null
    }

    /**
     * The position is zero-based. For example, position 0 with three banner entries shows "1/3",
     * and a null list gives "1/0".
     */
    override fun onPageSelected(position: Int) {
        findViewById<TextView>(R.id.tvCurrent).text =
            String.format("%s/%s", position + 1, bannerList?.size ?: 0)
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Callback from the spec dialog and the more dialog. flag 1 adds the chosen quantity to the
     * cart, 2 goes straight to order submission, 3 closes the page, 4 shows a poster, and 5 shares
     * through shareToWxProudct.
     */
    override fun onDialogListener(flag: Int, data: Any?, data2: Any?) {
        try {
            when (flag) {
                1 -> {
                    //加入购物车
                    val chooseSpuBean = data2 as ChooseSpuBean
                    val userId = SPUtils.spUtils.get(this, "userId", "") as String
                    MyParms.maps["customerNo"] = userId
                    MyParms.maps["quantity"] = chooseSpuBean.count
                    MyParms.maps["skuNo"] = skuNo
                    MyParms.maps["storeNo"] = storeNum
                    MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                    HttpRequest.getHttpRequest()
                        .postJsonRequest(this, MyParms.CART_ADDITION, MyParms.maps, this)
                    MyParms.maps.clear()
                    showLoadDialog()
                }
                2 -> {
                    //立即购买
                    if (goodsDetailsBean == null) {
                        Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                    val chooseSpuBean = data2 as ChooseSpuBean
                    // Builds the same shape a cart selection would have: one store entry holding
                    // one product entry with the chosen quantity, prices and skuNo.
                    val addCartList = ArrayList<CartBean>()
                    val cartBean = CartBean()
                    cartBean.storeName = goodsDetailsBean?.store?.shopName
                    cartBean.storeNo = storeNum
                    cartBean.storeUrl = goodsDetailsBean?.store?.shopUrl
                    val productList = ArrayList<CartBean.ProductListBean>()
                    val product = CartBean.ProductListBean()
                    product.storeUrl = goodsDetailsBean?.store?.shopUrl
                    product.templateNo = goodsDetailsBean?.templateNo
                    product.attachmentUrl = chooseSpuBean.attachmentUrl
                    product.count = chooseSpuBean.count
                    product.ownFeat = chooseSpuBean.ownFeat
                    product.specsNo = skuNo
                    product.productTitle = goodsDetailsBean?.productTitle
                    product.priceCost = chooseSpuBean.priceCost
                    product.priceSales = chooseSpuBean.priceSales
                    // A missing status defaults to 1, and productSource is always 1 for an order
                    // started here.
                    product.status = goodsDetailsBean?.status ?: 1
                    product.productSource = 1
                    productList.add(product)
                    cartBean.productList = productList
                    addCartList.add(cartBean)
                    val intent = Intent(this, SubmitOrderActivity::class.java)
                    // The order screen receives the list as a fastjson string, and PARAMS_OTHER is
                    // set to 1 for this buy-now path.
                    intent.putExtra(MyParms.PARAMS, JSON.toJSONString(addCartList))
                    intent.putExtra(MyParms.PARAMS_OTHER, 1)
                    startActivity(intent)
                }
                3 -> {
                    //关闭页面
                    finish()
                }
                4 -> {
                    //分享海报
                    if (goodsDetailsBean == null || TextUtils.isEmpty(spuNo)) {
                        Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT)
                            .show()
                        return
                    }

                    val shareDate = ShareBean()
                    // An empty or missing share text falls back to the product title.
                    shareDate.shareText = "${goodsDetailsBean?.shareText ?: ""}"
                    if (TextUtils.isEmpty(shareDate.shareText))
                        shareDate.shareText = goodsDetailsBean?.productTitle
                    // Takes the first SPU image if there is one, otherwise null.
                    shareDate.productImg =
                        goodsDetailsBean?.spuImageUrlList?.firstOrNull()?.imageUrl
                    shareDate.productSpuNo = this.spuNo
                    shareDate.productTitle = goodsDetailsBean?.productTitle
                    shareDate.productPrice = goodsDetailsBean?.priceSales ?: 0.0
                    shareDate.haveStatus = haveStatusPro
                    val postDialog = PostDialog(this, shareDate)
                    postDialog.show()
                }
                5 -> {
                    //分享到微信
                    val haveStatus = goodsDetailsBean?.haveStatus
                    val imgList = goodsDetailsBean?.spuImageUrlList
                    val userId = SPUtils.spUtils.get(this, "userId", "") as String
                    val inviteCode = SPUtils.spUtils.get(this, "invite", "") as String
                    val levelSum = SPUtils.spUtils.get(this, "level_sum",-1) as Int
                    // haveStatus 1 selects the first page path and anything else selects the
                    // second. The query then gets spuNo, the stored invite code, userId and
                    // level_sum, with -1 when it is not stored. For example, with haveStatus 2 the
                    // path is
                    // "pages/shop/shopDetail/shopDetail?spuNo=…&beInviteCode=…&shareCustomerNo=…&shareLevelSum=-1".
                    val path = String.format("${if (haveStatus != null && haveStatus == 1) "packageA/autotrophy/details/details" else "pages/shop/shopDetail/shopDetail"}?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s", spuNo, inviteCode,userId,levelSum)
                    // With at least one image, the first image URL is loaded as the share
                    // thumbnail.
                    if (imgList != null && imgList.size > 0) {
                        val imgPath = imgList[0].imageUrl
                        object : AsyncTask<Void, Void, Bitmap?>() {
                            /**
                             * Loads the bitmap off the main thread. onPostExecute then runs on the
                             * UI thread.
                             */
                            override fun doInBackground(vararg params: Void?): Bitmap {
                                return ImageLoadUtils.getBitmap(
                                    this@ProductsDetailsActivity,
                                    imgPath
                                )
                            }

                            override fun onPostExecute(result: Bitmap?) {
                                super.onPostExecute(result)
                                // The share starts only when a bitmap was loaded. A null result
                                // silently skips it.
                                result?.apply {
                                    PublicTools.tools.shareToWxProudct(
                                        this@ProductsDetailsActivity,
                                        path,
                                        this
                                    )
                                }
                            }
                        }.execute()
                    } else {
                        // With no product images, a bundled drawable is decoded and used as the
                        // thumbnail.
                        val bitmap =
                            BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6)
                        PublicTools.tools.shareToWxProudct(this, path, bitmap)
                    }
                }
            }
        } catch (e: Exception) {
            // A failed cast or parse in any branch ends here and is only printed. Whatever ran
            // before the failure stays done.
            e.printStackTrace()
        }
    }

    /**
     * Only type 1 is handled: data carries the chosen SKU, which is turned into text and passed to
     * setViewPrice.
     */
    override fun onDialogOtherListener(
        type: Int,
        data: Any?,
        data1: Any?,
        data2: Any?,
        data3: Any?
    ) {
        when (type) {
            1 -> {
                // "%s" turns data into its string form, which setViewPrice parses as JSON for a
                // SpuBean.
                val rsJson = String.format("%s", data)
                setViewPrice(rsJson)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCar -> {
                //跳转购物车
                startActivity(Intent(this, ShoppingCartActivity::class.java))
            }
            R.id.tvStore -> {
                // The store page needs shopNo, so the click is refused until the details have
                // loaded.
                if (goodsDetailsBean != null) {
                    val intent = Intent(this, MerchantDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, goodsDetailsBean?.store?.shopNo)
                    startActivity(intent)
                } else {
                    Toast.makeText(applicationContext, "请稍后重试查看店铺", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            // Unlike the store button, this opens the contact page even before the details load,
            // and the shopNo extra is then null.
            R.id.tvService -> {
                val intent = Intent(this, ContactOwnerActivity::class.java)
                intent.putExtra(MyParms.PARAMS, goodsDetailsBean?.store?.shopNo)
                startActivity(intent)
            }
            R.id.addCarBtn -> {
                //加入购物车
                dialogType = 1
                specDialogShow()
            }
            R.id.rlFreightLay -> {
                if (goodsDetailsBean == null) {
                    Toast.makeText(applicationContext, "请稍后重试查看运费", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                // Reads the freight data from the loaded details. The null check above means the
                // dialog always has a details object to read from.
                val freightData = goodsDetailsBean?.freigntData
                val freightDialog = FreightDialog(this, freightData)
                freightDialog.show()
            }
            R.id.tvRefresh -> {
                //重新刷新
                requestData()
            }
            R.id.rlChooseLay -> {
                //选择规格
                dialogType = 3
                if (attrList == null || attrList?.size == 0) {
                    //还未正常加载过数据 或者 无规格
                    Toast.makeText(applicationContext, "请稍后重试选择规格数量", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                specDialogShow()
            }
            R.id.ivRight -> {
                //更多
                val moreDialog = MoreDialog(this, this, isOnline)
                moreDialog.show()
            }
            R.id.tvDown -> {
                val tvDown = findViewById<TextView>(R.id.tvDown)
                val tvUp = findViewById<TextView>(R.id.tvUp)
                val tvProductInfo = findViewById<TextView>(R.id.tvProductInfo)
                // Expands the product info to several lines and swaps the down button for the up
                // button.
                tvDown.visibility = View.GONE
                tvUp.visibility = View.VISIBLE
                tvProductInfo.run {
                    setSingleLine(false)
                }

            }
            R.id.tvUp -> {
                val tvDown = findViewById<TextView>(R.id.tvDown)
                val tvUp = findViewById<TextView>(R.id.tvUp)
                val tvProductInfo = findViewById<TextView>(R.id.tvProductInfo)
                tvUp.visibility = View.GONE
                tvDown.visibility = View.VISIBLE
                tvProductInfo.run {
                    // Collapses the info back to one line ending in an ellipsis; valueOf("END")
                    // resolves to TruncateAt.END.
                    setSingleLine(true)
                    ellipsize = TextUtils.TruncateAt.valueOf("END")
                }
            }
            R.id.llCollectLay -> {
                //收藏
                requestCollection()
            }
            // Both the back icon and the finish button close the page.
            R.id.finishBtn, R.id.ivBack -> finish()
            R.id.buyLay -> {
                //立即购买
                dialogType = 2
                specDialogShow()
            }
            R.id.ivToTop -> {
                //返回顶部
                val scrollView = findViewById<NestedScrollView>(R.id.scrollView)
                // A zero-velocity fling replaces any running fling, so the smooth scroll to the
                // top is not overridden by leftover momentum.
                scrollView.fling(0)
                scrollView.smoothScrollTo(0, 0)
            }
            R.id.ivShare -> {
                //分享
                if (goodsDetailsBean == null || TextUtils.isEmpty(spuNo)) {
                    Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                // Same ShareBean as the poster path, plus priceCost, the store's shopNo and its
                // level, shown in ShareProductDialog.
                val shareDate = ShareBean()
                shareDate.shareText = "${goodsDetailsBean?.shareText ?: ""}"
                if (TextUtils.isEmpty(shareDate.shareText))
                    shareDate.shareText = goodsDetailsBean?.productTitle
                shareDate.productImg =
                    goodsDetailsBean?.spuImageUrlList?.firstOrNull()?.imageUrl
                shareDate.productSpuNo = this.spuNo
                shareDate.productTitle = goodsDetailsBean?.productTitle
                shareDate.productPrice = goodsDetailsBean?.priceSales ?: 0.0
                shareDate.priceCost = goodsDetailsBean?.priceCost ?: 0.0
                shareDate.haveStatus = haveStatusPro
                shareDate.StorShopNo = goodsDetailsBean?.store?.shopNo
                shareDate.storeLevel = goodsDetailsBean?.store?.levelVal
                val productShareDialog = ShareProductDialog(this, shareDate)
                productShareDialog.show()
            }
        }
    }

    /**
     * 规格选择弹窗
     */
    private fun specDialogShow() {
        // The dialog is built once. Later calls reuse it, so price text and attributes are read
        // only when it is first built after a refresh or new intent.
        if (productSpecDialog == null) {
            // The prices are taken from the text already shown, so they reflect the last
            // setViewPrice call or the detail response.
            val oldPrice = findViewById<TextView>(R.id.tvOldMoney).text.trim().toString()
            val price = findViewById<TextView>(R.id.tvJmoney).text.trim().toString()
            val specDialogBean = SpecDialogBean()
            specDialogBean.dspuNo = this.spuNo
            specDialogBean.doldMoney = oldPrice
            specDialogBean.dprice = price
            // Uses the first banner entry as the dialog image. Null bannerList gives an empty
            // path.
            specDialogBean.dimgPath = bannerList?.get(0) ?: ""
            specDialogBean.dpresellStatus = goodsDetailsBean?.presellStatus ?: 0
            specDialogBean.dstatus = goodsDetailsBean?.status ?: 0
            // Defaults used when details have not loaded: presellStatus 0, status 0, haveStatus 2
            // and productSource 1.
            specDialogBean.dhaveStatus = goodsDetailsBean?.haveStatus ?: 2
            specDialogBean.dstatus = goodsDetailsBean?.status ?: 0
            specDialogBean.productSource = goodsDetailsBean?.productSource ?: 1
            productSpecDialog =
                ProductSpecDialog(this, specDialogBean, attrList, this)
            // Registers for the second callback, through which the dialog reports a chosen SKU to
            // onDialogOtherListener.
            productSpecDialog?.setOtherListener(this)
        }
        productSpecDialog?.show()
        // Shows the buttons for the current dialogType each time the dialog opens, whether it is
        // new or reused.
        productSpecDialog?.showBtn(dialogType, null)
    }

    /**
     * 解析规格参数数据
     */
    fun setAttribute(att: String?) {
        // Parses a JSON array of objects with keyName and a comma-separated vals string into
        // AttributeBean entries. An empty or null input leaves the previous attrList as it is.
        try {
            if (!TextUtils.isEmpty(att)) {
                // A fresh list is created only for non-empty input, so each call replaces the old
                // attributes.
                attrList = ArrayList()
                val jsArray = JSON.parseArray(att)
                for (j in 0 until jsArray.size) {
                    val jsObj = jsArray.getJSONObject(j)
                    val key = jsObj.getString("keyName")
                    val values = jsObj.getString("vals")
                    // For example, vals "Red,Blue" becomes ["Red", "Blue"]. A missing vals throws
                    // here, and the catch keeps whatever entries were parsed before it.
                    val dVal = values.split(",")
                    if (attrList != null) {
                        val att = AttributeBean()
                        att.keyName = key
                        att.vals = dVal
                        attrList?.add(att)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 解析规格信息
     */
    fun setSpecView(specStr: String) {
        // Accepts two JSON shapes. If the text contains "groupName", it is an array of groups
        // whose paramList entries are merged. Otherwise it is a flat array of SpecParamsBean. The
        // spec title and card are hidden whenever no entries remain.
        try {
            if (TextUtils.isEmpty(specStr)) {
                //规格信息数据为空
                findViewById<TextView>(R.id.tvSpec).visibility = View.GONE
                findViewById<CardView>(R.id.cvSpecLay).visibility = View.GONE
                return
            }
            // Grouped form: the list is cleared first and then rebuilt from every group's
            // paramList.
            if (specStr.contains("groupName")) {
                specList?.clear()
                val specArray = JSON.parseArray(specStr)
                for (i in 0 until specArray.size) {
                    // Each group's paramList is re-serialized and parsed as SpecParamsBean, so one
                    // group with a missing paramList throws, and the catch leaves the partially
                    // rebuilt list.
                    val specLists = JSON.parseArray(
                        specArray.getJSONObject(i).getJSONArray("paramList").toString(),
                        SpecParamsBean::class.java
                    )
                    if (specLists != null && specLists.size > 0) {
                        specList?.addAll(specLists)
                    }
                }
                // After merging, an empty result hides the section instead of showing an empty
                // card.
                if (specList != null && specList!!.size > 0) {
                    findViewById<TextView>(R.id.tvSpec).visibility = View.VISIBLE
                    findViewById<CardView>(R.id.cvSpecLay).visibility = View.VISIBLE
                    productSpecAdapter?.notifyDataSetChanged()
                } else {
                    findViewById<TextView>(R.id.tvSpec).visibility = View.GONE
                    findViewById<CardView>(R.id.cvSpecLay).visibility = View.GONE
                }
            } else {
                //规格信息
                val specLists = JSON.parseArray(specStr, SpecParamsBean::class.java)
                // Flat form: a null or empty parse leaves both the list and the visibility
                // unchanged.
                if (specLists != null && specLists.size > 0) {
                    // Entries with null or empty vals are dropped. The list is replaced only when
                    // at least one entry remains.
                    val specLs = specLists.filter { !it.vals.isNullOrEmpty() }
                    if (specLs.isNotEmpty()) {
                        specList?.clear()
                        specList?.addAll(specLs)
                        findViewById<TextView>(R.id.tvSpec).visibility = View.VISIBLE
                        findViewById<CardView>(R.id.cvSpecLay).visibility = View.VISIBLE
                        productSpecAdapter?.notifyDataSetChanged()
                    } else {
                        findViewById<TextView>(R.id.tvSpec).visibility = View.GONE
                        findViewById<CardView>(R.id.cvSpecLay).visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 更换价格
     */
    private fun setViewPrice(rsJson: String) {
        // Applies the SKU chosen in the spec dialog: it stores skuNo, enables buying, rewrites the
        // three price labels and refreshes the spec list from genericSpec. A null parse or any
        // exception disables the buy button.
        try {
            val skuBean = JSON.parseObject(rsJson, SpuBean::class.java)
            if (skuBean != null) {
                // This is the skuNo that the add-to-cart and buy-now branches of onDialogListener
                // send.
                skuNo = skuBean.skuNo
                findViewById<LinearLayout>(R.id.buyLay).isEnabled = true
                findViewById<TextView>(R.id.tvOldMoney).text = String.format(
                    "¥%s",
                    BigDecimal(skuBean.priceCost).setScale(2, RoundingMode.HALF_UP)
                )
                findViewById<TextView>(R.id.tvJmoney).text = String.format(
                    "%s",
                    BigDecimal(skuBean.priceSales).setScale(2, RoundingMode.HALF_UP)
                )
                // The pay price uses the same sales price as tvJmoney, but with the currency sign.
                // setSpecView then runs with genericSpec, or with an empty string that hides the
                // spec section.
                findViewById<TextView>(R.id.tvPayPrice).text = String.format(
                    "¥%s",
                    BigDecimal(skuBean.priceSales).setScale(2, RoundingMode.HALF_UP)
                )
                //更新sku规格名称
                setSpecView(skuBean.genericSpec ?: "")
            } else {
                findViewById<LinearLayout>(R.id.buyLay).isEnabled = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            findViewById<LinearLayout>(R.id.buyLay).isEnabled = false
        }
    }

    /**
     * The network callback may arrive off the main thread, so the response is handled in
     * RequestSuccessRunnable on the UI thread.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread(RequestSuccessRunnable(this, action, body))
    }

    /**
     * Any failure ends loading. Only a failed detail request swaps the normal layout for the error
     * layout, so a failed image or cart request leaves the page as it is.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.PRODUCT_DETAIL) {
                findViewById<View>(R.id.norLay).visibility = View.GONE
                findViewById<View>(R.id.errorLay).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Ends loading and shows the request's message as a toast, whatever the action.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Banner auto-scrolling runs only while the page is in the foreground: it starts here and
        // pauses in onPause.
        bannerView?.start()
    }

    override fun onPause() {
        super.onPause()
        bannerView?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the details and empties the lists shared with the adapters.
        goodsDetailsBean = null
        bannerList?.clear()
        imageList?.clear()
        specList?.clear()
        attrList?.clear()
    }

    /**
     * Used by every response path: it stops the pull-to-refresh animation and hides the loading
     * dialog, whichever of the two was shown.
     */
    fun finishLoad() {
        findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        disLoadDialog()
    }

    /**
     * Banner page holder: createView inflates one page, and onBind loads the entry's URL into that
     * page's image view.
     */
    inner class BannerViewHolder : MZViewHolder<String> {
        private var mImageView: ImageView? = null
        override fun createView(context: Context): View {
            // 返回页面布局
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.banner_details_item, null)
            // The image view is cached in the holder so onBind can reach it without another
            // lookup.
            mImageView = view.findViewById<View>(R.id.banner_image) as ImageView
            return view
        }

        override fun onBind(context: Context, position: Int, data: String) {
            // 数据绑定
            mImageView?.let {
                // Loads the URL with full disk caching. A failed load or a null model shows the
                // bundled default product image.
                Glide.with(context)
                    .load(data)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.product_defautl)
                    .fallback(R.mipmap.product_defautl)
                    .into(it)
            }
        }
    }
}
