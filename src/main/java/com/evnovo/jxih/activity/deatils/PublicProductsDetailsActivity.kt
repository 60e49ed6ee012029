/*
 * Shows one product, picked by the spuNo in the launching intent, and lets the user choose a SKU,
 * add it to the cart, buy it, collect it or share it. Every request is built in the shared static
 * MyParms.maps, posted through HttpRequest, and then the map is cleared, so building two requests
 * at once would mix their keys. Replies come back through requestSuccess, requestFailureData and
 * requestFault, and the success path hands off to RequestSuccessTask. SKU choice runs as a loop:
 * setAttribute picks a default index and requests that SKU, and onDialogOtherListener passes the
 * dialog's SKU data to setViewPrice, asking for the SKU again when the quantity changes.
 */
package com.evnovo.jxih.activity.deatils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.common.EvaluationDetailsActivity
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.common.ShoppingCartActivity
import com.evnovo.jxih.activity.common.SubmitOrderActivity
import com.evnovo.jxih.adapter.CommonAdapter
import com.evnovo.jxih.adapter.ProductImgAdapter
import com.evnovo.jxih.adapter.ProductSpecAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.AddressBean
import com.evnovo.jxih.bean.AttributeBean
import com.evnovo.jxih.bean.ChooseSpuBean
import com.evnovo.jxih.bean.CommonDataBean
import com.evnovo.jxih.bean.GoodsDetailsBean
import com.evnovo.jxih.bean.RecentOrderBean
import com.evnovo.jxih.bean.ShareBean
import com.evnovo.jxih.bean.SpecDialogBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.bean.SpuBean
import com.evnovo.jxih.bean.ToOrderBean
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
import com.evnovo.jxih.view.CustomScrollView
import com.evnovo.jxih.view.banner.MZBannerView
import com.evnovo.jxih.view.banner.MZViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_public_products_details_view.*

import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 商品详情（商品列表通用入口），回包由 RequestSuccessTask 处理
 */
class PublicProductsDetailsActivity : BaseActivity(), View.OnClickListener, onRequestResultListener, OnRefreshListener,
    ViewPager.OnPageChangeListener, OnDialogListener, OnDialogOtherListener, TagFlowLayout.OnTagClickListener {

    //拼团轮播消息
    val TYPE_VALUE_A = 1

    //Banner
    var bannerList: ArrayList<String>? = null

    /**
     * Assigned in initView and set up with placeholder pages in initData. It is started in
     * onResume and paused in onPause, so it only turns while the screen is visible.
     */
    var bannerView: MZBannerView<String>? = null

    //商品图片
    var imageList: ArrayList<String>? = null

    /**
     * Created in initData around imageList. Pointing imageList at a new list later would not reach
     * this adapter, so the list is edited in place and then the adapter is notified.
     */
    var productImgAdapter: ProductImgAdapter? = null

    //商品规格
    var specList: ArrayList<SpecParamsBean>? = null

    /**
     * Built around specList in initData. setSpecView refills that same list and then calls
     * notifyDataSetChanged.
     */
    var productSpecAdapter: ProductSpecAdapter? = null

    //评论标签
    var commonTypeList = ArrayList<CommonDataBean.CommentTags>()

    /**
     * Built when the activity is constructed, before onCreate, with the commonTypeList instance
     * above. onTagClick also indexes that list, so its positions must match the tags shown.
     */
    val tagAdapter = PublicProductsDetailsTagAdapter(this, commonTypeList)

    //评论数据
    var commonList: ArrayList<CommonDataBean.CommentContentBean>? = null

    var commonAdapter: CommonAdapter? = null

    //评论超过5条
    var moreFive = false

    //SKU索引
    var indexStr: String? = null

    //商品编号 spu
    var spuNo: String? = null

    //sku
    var skuNo: String? = null

    //店铺编号
    var storeNum: String? = null

    //详情数据
    var goodsDetailsBean: GoodsDetailsBean? = null

    //店铺
    var storeBean: GoodsDetailsBean.StoreBean? = null
    var defaultStoreBean: GoodsDetailsBean.StoreBean? = null
    var storeDate: GoodsDetailsBean.StoreBean? = null

    //属性列表
    var attrList: ArrayList<AttributeBean>? = null

    //规格弹窗
    var productSpecDialog: ProductSpecDialog? = null

    //SKU返回的收货地址
    var chooseAddr: AddressBean? = null

    //现货状态，默认2
    var haveStatusPro = 2

    //是否收藏
    var collectionFlag = false

    //是否上架
    var online = false

    //哪个按钮进来的弹窗 1加入购物车 2立即购买 3选择规格
    var dialogType = 1

    /**
     * The quantity chosen in the spec dialog, sent as num in SKU requests. The count label shows
     * it only above 1, and onRefresh sets it back to 1.
     */
    var purchCount = 1

    //拼团/秒杀倒计时
    var downTimer: CountDownTimer? = null

    //最近下单
    var pinList: ArrayList<RecentOrderBean>? = null
    /**
     * Index of the next recent order MyHandler will show. It wraps to 0 once it reaches the end of
     * pinList.
     */
    var pinIndex = 0
    /**
     * Drives the recent-order rotation. requestPing and onDestroy remove its pending messages.
     */
    var handler: MyHandler? = null

    /**
     * Order matters: initView reads spuNo and storeNum from the intent, which both requests send,
     * and initData creates the lists and adapters before any reply can fill them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_public_products_details_view)
        initView()
        initData()
        initListener()
        requestData()
        requestSkuImgs()
    }

    /**
     * The detail request carries the logged-in user, the store and the spuNo. userId falls back to
     * "" when nothing is stored. isShow false skips the loading dialog, as pull-to-refresh does,
     * since it has its own indicator.
     */
    override fun requestData(isShow: Boolean) {
        val uid = SPUtils.getSpUtils().get(this, "userId", "") as String
        MyParms.maps["customerNo"] = uid
        MyParms.maps["storeNo"] = storeNum
        MyParms.maps["spuNo"] = spuNo
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.PRODUCT_DETAIL, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    /**
     * 获取商品详情图片
     */
    private fun requestSkuImgs() {
        // Sends only spuNo and the session context, and shows no loading dialog of its own.
        MyParms.maps["spuNo"] = spuNo
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.PRODUCT_IMAGE, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * 获取最近拼团下单
     */
    fun requestPing() {
        // A running rotation is stopped first, so the reply starts a single new one.
        handler?.removeMessages(TYPE_VALUE_A)
        MyParms.maps["spuNo"] = spuNo
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.GROUP_WORK, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * 收藏/取消收藏
     */
    private fun requestCollection() {
        // Which request is sent depends on collectionFlag. When it is true, FAVORITE_MAINTENANCE
        // goes out with maintenanceType "2"; otherwise FAVORITE_ADD goes out. This method never
        // changes the flag, so tapping again before it is updated sends the same request again.
        val uid = SPUtils.getSpUtils().get(this, "userId", "") as String
        MyParms.maps["customerNo"] = uid
        MyParms.maps["spuNo"] = spuNo
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        if (collectionFlag) {
            //已收藏 取消收藏
            MyParms.maps["maintenanceType"] = "2"
            HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.FAVORITE_MAINTENANCE, MyParms.maps, this)
        } else {
            HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.FAVORITE_ADD, MyParms.maps, this)
        }
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initView() {
        tvTitle.text = "商品详情"

        // Adds a strike-through to the original price while keeping the paint's other flags.
        tvOldMoney.paint.flags = tvOldMoney.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        bannerView = findViewById(R.id.banner)

        bannerView?.setIndicatorVisible(false)

        bannerView?.setDelayedTime(5000)

        // spuNo and storeNum are null when the extras are missing, and they are sent to the server
        // as they are.
        spuNo = intent.getStringExtra(MyParms.PARAMS)

        storeNum = intent.getStringExtra(MyParms.PARAMS_OTHER)

        // A missing extra counts as true, so the favourite button is hidden only when a caller
        // passes false.
        val showCollection = intent.getBooleanExtra(MyParms.PARAMS_VALUE, true)
        ivCollection.visibility = if (showCollection) View.VISIBLE else View.INVISIBLE
    }

    override fun initData() {
        // One placeholder page so the banner has content before details arrive; RequestSuccessTask
        // replaces the pages only while the list is not empty.
        bannerList = arrayListOf("1")
        // The creator's own type parameter is unused (bounded by MZViewHolder<Any>); it makes
        // BannerViewHolder pages either way.
        bannerView?.setPages(bannerList, PublicProductsDetailsBannerCreator<MZViewHolder<Any>>(this))

        imageList = ArrayList()
        productImgAdapter = ProductImgAdapter(this, imageList)
        val mLayoutManager1 = LinearLayoutManager(this)
        mLayoutManager1.orientation = LinearLayoutManager.VERTICAL
        rvImgList.layoutManager = mLayoutManager1
        rvImgList.adapter = productImgAdapter

        specList = ArrayList()
        productSpecAdapter = ProductSpecAdapter(this, specList)
        val mLayoutManager3 = LinearLayoutManager(this)
        mLayoutManager3.orientation = LinearLayoutManager.VERTICAL
        rvSpecList.layoutManager = mLayoutManager3
        rvSpecList.adapter = productSpecAdapter

        commonList = ArrayList()
        commonAdapter = CommonAdapter(this, commonList)
        val mLayoutManager4 = LinearLayoutManager(this)
        mLayoutManager4.orientation = LinearLayoutManager.HORIZONTAL
        rvCommonList.adapter = commonAdapter
        rvCommonList.layoutManager = mLayoutManager4
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        sRefresh.setOnRefreshListener(this)
        bannerView?.addPageChangeLisnter(this)
        ivRight.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        ivCollection.setOnClickListener(this)
        tvStore.setOnClickListener(this)
        tvCar.setOnClickListener(this)
        rlChooseLay.setOnClickListener(this)
        rlFreightLay.setOnClickListener(this)
        addCarBtn.setOnClickListener(this)
        buyLay.setOnClickListener(this)
        tvRefresh.setOnClickListener(this)
        finishBtn.setOnClickListener(this)
        tvDown.setOnClickListener(this)
        tvUp.setOnClickListener(this)
        rlInsuranceLay.setOnClickListener(this)
        commonFlow.setOnTagClickListener(this)
        rlSeeAllCommon.setOnClickListener(this)
        flMoreLay.setOnClickListener(this)

        // Starts the scroll view's scroller task each time a finger lifts. Returning false lets
        // the view handle the touch itself as well.
        hscrollView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                if (motionEvent?.action == MotionEvent.ACTION_UP) {
                    hscrollView.startScrollerTask()
                }
                return false
            }
        })
        hscrollView.setOnScrollStopListner(object : CustomScrollView.OnScrollStopListner {
            override fun onScrollToLeftEdge() {
            }

            override fun onScrollToRightEdge() {
                // Reaching the right edge opens the full comment list when there are more than 5.
                if (moreFive) toListComment(-1)
            }

            override fun onScrollToMiddle() {
            }

            override fun onScrollStoped() {
            }
        })
    }

    /**
     * Reloads details and images without the loading dialog, since the pull indicator is already
     * showing. finishLoad ends that indicator when a reply arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestData(false)
        requestSkuImgs()
        // Forces the spec dialog to be rebuilt with the refreshed prices.
        productSpecDialog = null
        purchCount = 1
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * The counter is 1-based: with five pages, position 2 shows "3/5".
     */
    override fun onPageSelected(position: Int) {
        tvCurrent.text = String.format("%s/%s", position + 1, bannerList?.size ?: 0)
    }

    /**
     * 按钮可用状态（下架时不可购买）
     */
    fun btnEnable(enable: Boolean) {
        // The enabled state and the background always change together, so each control gets the
        // drawable that matches the flag.
        addCarBtn.isEnabled = enable
        addCarBtn.background = resources.getDrawable(if (enable) R.drawable.orange_to_light_left_cicle_shape else R.drawable.hui_ca_left_circle_shape)
        buyLay.isEnabled = enable
        buyLay.background = resources.getDrawable(if (enable) R.drawable.red_to_light_right_cicle_shape else R.drawable.hui_a8_right_circle_shape)
    }

    /**
     * 拼团/秒杀倒计时
     * @param miles 剩余毫秒
     */
    fun initPinTime(miles: Long) {
        // Ticks every 1000 ms. Each tick splits the remaining milliseconds into hours, minutes and
        // seconds and pads values below 10 with a zero: 3,725,000 ms shows 距结束01:02:05. Hours are
        // not capped, so 90,000,000 ms shows 25 hours.
        downTimer = object : CountDownTimer(miles, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val h = millisUntilFinished / (60 * 60 * 1000)
                val min = millisUntilFinished % (60 * 60 * 1000) / (60 * 1000)
                val se = millisUntilFinished % (60 * 1000) / 1000
                tvPinTime.text = String.format("距结束%s:%s:%s", if (h < 10) "0$h" else h, if (min < 10) "0$min" else min, if (se < 10) "0$se" else se)
            }

            override fun onFinish() {
                tvPinTime.text = String.format("距结束00:00:00")
            }
        }
        downTimer?.start()
    }

    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            // 1 add to cart, 2 buy now (spec dialog); 3 home, 4 poster, 5 WeChat share (more dialog).
            when (position) {
                //加入购物车
                1 -> {
                    // data2 must be a ChooseSpuBean; any other type throws, and the catch below
                    // only prints it. skuNo comes from the last SKU reply handled by setViewPrice,
                    // not from the dialog.
                    val spuBean = data2 as ChooseSpuBean
                    val uid = SPUtils.getSpUtils().get(this, "userId", "") as String
                    MyParms.maps["customerNo"] = uid
                    MyParms.maps["quantity"] = spuBean.count
                    MyParms.maps["skuNo"] = skuNo
                    MyParms.maps["storeNo"] = storeNum
                    // productSource falls back to 1 while the details have not loaded.
                    MyParms.maps["productSource"] = goodsDetailsBean?.productSource ?: 1
                    MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                    HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.CART_ADDITION, MyParms.maps, this)
                    MyParms.maps.clear()
                    showLoadDialog()
                }

                //立即购买
                2 -> {
                    if (goodsDetailsBean == null) {
                        Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val productBean = data2 as ChooseSpuBean
                    // The order screen gets a one-item list. The count and price come from the
                    // dialog, while the store, SKU, freight template, source and sharer come from
                    // this screen's state.
                    val toOrderBean = ToOrderBean()
                    val orderBeans = ArrayList<ToOrderBean>()
                    toOrderBean.storeNo = storeNum
                    toOrderBean.specsNo = skuNo
                    toOrderBean.num = productBean.count
                    toOrderBean.priceSales = productBean.priceSales
                    toOrderBean.freightTemplateNo = goodsDetailsBean?.templateNo
                    toOrderBean.productSource = goodsDetailsBean?.productSource ?: 1
                    toOrderBean.shareCustomerNo = goodsDetailsBean?.shareCustomerNo
                    orderBeans.add(toOrderBean)
                    val intent = Intent(this, SubmitOrderActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, JSON.toJSONString(orderBeans))
                    // Only a saved address is passed on; without one the order screen asks for it.
                    if (chooseAddr != null && chooseAddr?.addressNo != "addressNo") {
                        intent.putExtra(MyParms.PARAMS_VALUE, JSON.toJSONString(chooseAddr))
                    }
                    intent.putExtra(MyParms.PARAMS_OTHER, 1)
                    startActivity(intent)
                }

                //go home
                3 -> {
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                    // The "current" channel receives "0" after MainActivity is started, and then
                    // this screen closes.
                    LiveEventBus.get<String>("current", String::class.java).post("0")
                    finish()
                }

                //海报
                4 -> {
                    if (goodsDetailsBean == null || TextUtils.isEmpty(spuNo)) {
                        Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val shareText = goodsDetailsBean?.shareText ?: ""
                    val postBean = ShareBean()
                    // An empty or missing shareText falls back to the product title. The image is
                    // the first SPU image, or null when there are none.
                    postBean.shareText = shareText.takeIf { it.isNotEmpty() } ?: goodsDetailsBean?.productTitle
                    postBean.productImg = goodsDetailsBean?.spuImageUrlList?.firstOrNull()?.imageUrl
                    postBean.productSpuNo = spuNo
                    postBean.productTitle = goodsDetailsBean?.productTitle
                    postBean.productPrice = goodsDetailsBean?.priceSales ?: 0.00
                    postBean.haveStatus = haveStatusPro
                    PostDialog(this, postBean).show()
                }

                //微信分享
                5 -> {
                    val type = goodsDetailsBean?.haveStatus
                    val imgList = goodsDetailsBean?.spuImageUrlList
                    val uid = SPUtils.getSpUtils().get(this, "userId", "") as String
                    val code = SPUtils.getSpUtils().get(this, "invite", "") as String
                    val levelSum = SPUtils.getSpUtils().get(this, "level_sum", -1) as Int
                    // The share path depends on haveStatus: 1 picks the first route, and any other
                    // value, including null, picks the second. With spuNo S1, invite code AB, user
                    // U1 and level 3, the query is
                    // "?spuNo=S1&beInviteCode=AB&shareCustomerNo=U1&shareLevelSum=3". levelSum is
                    // -1 when nothing is stored.
                    val path = String.format("%s?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s",
                        if (type == 1) "packageA/autotrophy/details/details" else "pages/shop/shopDetail/shopDetail",
                        spuNo, code, uid, levelSum)
                    if (imgList != null && imgList.isNotEmpty()) {
                        val imgPath = imgList[0].imageUrl
                        // The first image is fetched off the main thread in doInBackground, and
                        // the share runs on the UI thread in onPostExecute. If the fetch returns
                        // null, nothing is shared.
                        object : AsyncTask<Void?, Void?, Bitmap?>() {
                            override fun doInBackground(vararg params: Void?): Bitmap? {
                                return ImageLoadUtils.getBitmap(this@PublicProductsDetailsActivity, imgPath)
                            }

                            override fun onPostExecute(result: Bitmap?) {
                                super.onPostExecute(result)
                                if (result != null) PublicTools.getTools()
                                    .shareToWxProudct(this@PublicProductsDetailsActivity, path, result)
                            }
                        }.execute()
                    } else {
                        // Without product images, a bundled image is decoded and shared instead,
                        // on the calling thread.
                        val logo = BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6)
                        PublicTools.getTools().shareToWxProudct(this, path, logo)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDialogOtherListener(position: Int, data1: Any?, data2: Any?, data3: Any?, data4: Any?) {
        // 1 SKU chosen, 2 SKU refresh (quantity changed): both update the label and price, 2 also
        // re-requests the SKU.
        if (position != 1 && position != 2) return
        // A null data4 falls back to 1, and the count label shows "x3" for three and nothing for
        // one. data2 and data1 go through toString and %s, so a null arrives as "null", which both
        // the label check and setViewPrice treat as empty.
        purchCount = data4 as Int? ?: 1
        indexStr = data3.toString()
        tvCount.text = if (purchCount > 1) "x$purchCount" else ""
        val specStr = data2.toString()
        tvSpecSb.text = if ("null" != specStr && specStr.isNotBlank()) specStr else "请选择规格数量"
        setViewPrice(String.format("%s", data1))
        if (position == 2) reqeustSpecData(indexStr ?: "")
    }

    override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
        // Positions past the end of commonTypeList are ignored. Otherwise the tag's
        // commentQueryType becomes the filter for the comment list. Returning true marks the click
        // as handled.
        if (position <= commonTypeList.size - 1) toListComment(commonTypeList[position].commentQueryType)
        return true
    }

    /**
     * Tag clicks pass a commentQueryType here; the see-all row, the more area and the right-edge
     * scroll all pass -1.
     */
    fun toListComment(tag: Int) {
        val intent = Intent(this, EvaluationDetailsActivity::class.java)
        intent.putExtra(MyParms.PARAMS, spuNo)
        intent.putExtra(MyParms.PARAMS_VALUE, tag)
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //返回
            R.id.ivBack, R.id.finishBtn -> finish()
            //刷新
            R.id.tvRefresh -> {
                requestData()
                requestSkuImgs()
            }
            //更多
            R.id.ivRight -> MoreDialog(this, this, online).show()
            //分享
            R.id.ivShare -> {
                // Sharing needs loaded details and a spuNo. shareText falls back to the title, as
                // for the poster, and the store fields stay null while storeBean is null.
                if (goodsDetailsBean == null || TextUtils.isEmpty(spuNo)) {
                    Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT).show()
                    return
                }
                val shareText = goodsDetailsBean?.shareText ?: ""
                val shareDate = ShareBean()
                shareDate.shareText = shareText.takeIf { it.isNotEmpty() } ?: goodsDetailsBean?.productTitle
                shareDate.productImg = goodsDetailsBean?.spuImageUrlList?.firstOrNull()?.imageUrl
                shareDate.productSpuNo = spuNo
                shareDate.productTitle = goodsDetailsBean?.productTitle
                shareDate.productPrice = goodsDetailsBean?.priceSales ?: 0.0
                shareDate.priceCost = goodsDetailsBean?.priceCost ?: 0.0
                shareDate.haveStatus = haveStatusPro
                shareDate.StorShopNo = storeBean?.shopNo
                shareDate.storeLevel = storeBean?.levelVal
                ShareProductDialog(this, shareDate).show()
            }
            //收藏
            R.id.ivCollection -> requestCollection()
            //店铺
            R.id.tvStore -> {
                // The store screen opens only once storeBean is set; until then a retry toast
                // shows.
                if (storeBean != null) {
                    val intent = Intent(this, MerchantDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, storeBean?.shopNo)
                    startActivity(intent)
                } else {
                    Toast.makeText(applicationContext, "请稍后重试查看店铺", Toast.LENGTH_SHORT).show()
                }
            }
            //购物车
            R.id.tvCar -> startActivity(Intent(this, ShoppingCartActivity::class.java))
            //加入购物车
            R.id.addCarBtn -> {
                // dialogType tells the shared spec dialog which button opened it. specDialogShow
                // passes it to showBtn on every open.
                dialogType = 1
                specDialogShow()
            }
            //购买
            R.id.buyLay -> {
                dialogType = 2
                specDialogShow()
            }
            //规格选择
            R.id.rlChooseLay -> {
                dialogType = 3
                // Choosing specs needs attrList, which setAttribute fills from the details. The
                // cart and buy buttons open the dialog even before that.
                if (attrList != null && attrList?.size != 0) {
                    specDialogShow()
                } else {
                    Toast.makeText(applicationContext, "请稍后重试选择规格数量", Toast.LENGTH_SHORT).show()
                }
            }
            //运费展示
            R.id.rlFreightLay -> {
                if (goodsDetailsBean == null) {
                    Toast.makeText(applicationContext, "请稍后重试查看运费", Toast.LENGTH_SHORT).show()
                    return
                }
                FreightDialog(this, goodsDetailsBean?.freigntData).show()
            }
            //展开
            R.id.tvDown -> {
                // Expanding lets the info wrap over several lines; collapsing returns it to one
                // line cut off with an ellipsis at the end.
                tvDown.visibility = View.GONE
                tvUp.visibility = View.VISIBLE
                tvProductInfo.isSingleLine = false
            }
            //收起
            R.id.tvUp -> {
                tvDown.visibility = View.VISIBLE
                tvUp.visibility = View.GONE
                tvProductInfo.isSingleLine = true
                tvProductInfo.ellipsize = TextUtils.TruncateAt.END
            }
            //保险
            R.id.rlInsuranceLay -> {
                val intent = Intent(this, MyWebActivity::class.java)
                // The insurance link is read from the row's tag, and an empty string is sent when
                // there is no tag.
                intent.putExtra(MyParms.PARAMS, (rlInsuranceLay.tag ?: "").toString())
                startActivity(intent)
            }
            //全部评论
            R.id.rlSeeAllCommon, R.id.flMoreLay -> toListComment(-1)
        }
    }

    private fun specDialogShow() {
        // Built once and cached; onRefresh drops it so the next open uses fresh prices.
        if (productSpecDialog == null) {
            val bean = SpecDialogBean()
            bean.dspuNo = spuNo
            // Prices are copied from the text views as they read when the dialog is built, for
            // example "¥9.90" and "9.90". Missing details fall back to presell 0, haveStatus 2,
            // status 0, source 1 and channel 0.
            bean.doldMoney = tvOldMoney.text.toString().trim()
            bean.dprice = tvJmoney.text.toString().trim()
            bean.dimgPath = bannerList?.firstOrNull() ?: ""
            bean.dpresellStatus = goodsDetailsBean?.presellStatus ?: 0
            bean.dhaveStatus = goodsDetailsBean?.haveStatus ?: 2
            bean.dstatus = goodsDetailsBean?.status ?: 0
            bean.productSource = goodsDetailsBean?.productSource ?: 1
            bean.defAddress = chooseAddr
            bean.templateNo = goodsDetailsBean?.templateNo
            bean.channel = goodsDetailsBean?.channel ?: 0
            productSpecDialog = ProductSpecDialog(this, bean, attrList, this)
            productSpecDialog?.setOtherListener(this)
        }
        // showBtn runs on every open, so a reused dialog still follows the latest dialogType and
        // address.
        productSpecDialog?.show()
        productSpecDialog?.showBtn(dialogType, chooseAddr)
    }

    /**
     * 解析规格属性，默认选中每组第一个值并请求对应的SKU
     */
    fun setAttribute(attr: String) {
        try {
            // An empty spec string returns before attrList is replaced, so the previous groups
            // stay.
            if (TextUtils.isEmpty(attr)) return
            attrList = ArrayList()
            val jsonArray = JSON.parseArray(attr)
            for (k in 0 until jsonArray.size) {
                val item: JSONObject = jsonArray.getJSONObject(k)
                val attributeBean = AttributeBean()
                attributeBean.keyName = item.getString("keyName")
                // vals is split on commas, so "red,blue" gives two values. A missing vals makes
                // split throw, and the catch then leaves attrList holding only the groups parsed
                // before it.
                attributeBean.vals = item.getString("vals").split(",")
                attrList?.add(attributeBean)
            }
            val sBuffer = StringBuffer()
            val indexsStr = StringBuffer()
            // The first value of each group is selected, e.g. "red S " with index "1-1".
            attrList?.forEach {
                val valIterator = it.vals?.iterator()
                if (valIterator != null && valIterator.hasNext()) {
                    sBuffer.append(valIterator.next() + " ")
                    indexsStr.append("1-")
                }
            }
            if (indexsStr.isNotEmpty()) {
                // Drops the trailing '-', so "1-1-" becomes "1-1". With no groups, no SKU request
                // is made.
                indexsStr.deleteCharAt(indexsStr.length - 1)
                indexStr = indexsStr.toString()
                reqeustSpecData(indexStr!!)
            }
            tvSpecSb.text = sBuffer
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Accepts two JSON shapes. Text containing "groupName" is an array of groups whose paramList
     * entries are flattened into specList. Any other text is a flat array of SpecParamsBean, and
     * only entries with non-empty vals are kept. The section hides when nothing is left.
     */
    fun setSpecView(specStr: String) {
        try {
            if (TextUtils.isEmpty(specStr)) {
                tvSpec.visibility = View.GONE
                cvSpecLay.visibility = View.GONE
            } else if (specStr.contains("groupName")) { //新格式
                specList?.clear()
                val jsonArray = JSON.parseArray(specStr)
                for (i in 0 until jsonArray.size) {
                    val array = JSON.parseArray(jsonArray.getJSONObject(i).getJSONArray("paramList").toString(), SpecParamsBean::class.java)
                    if (array != null && array.size > 0) specList?.addAll(array)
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
                // In the flat shape, a null or empty array changes nothing, so the previous specs
                // and visibility stay as they were.
                val list = JSON.parseArray(specStr, SpecParamsBean::class.java)
                if (list != null && list.size > 0) {
                    val filter = list.filter { !it.vals.isNullOrEmpty() }
                    if (filter.isNotEmpty()) {
                        specList?.clear()
                        specList?.addAll(filter)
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

    /**
     * 根据SKU数据刷新价格、规格和运费
     */
    fun setViewPrice(data: String) {
        try {
            // "null" is what String.format("%s", null) gives, so it counts as no data.
            if ("null" == data || data.isBlank()) return
            // Each SKU reply overwrites the details' limitNum and skuNo, so later cart and order
            // requests use this SKU. Prices are rounded half up to two places: 9.9 shows as
            // "¥9.90" and "9.90".
            val skuBean = JSON.parseObject(data, SpuBean::class.java)
            if (skuBean != null) {
                goodsDetailsBean?.limitNum = skuBean.limitNum
                skuNo = skuBean.skuNo
                tvOldMoney.text = String.format("\u00A5%s", BigDecimal(skuBean.priceCost).setScale(2, RoundingMode.HALF_UP).toString())
                tvJmoney.text = String.format("%s", BigDecimal(skuBean.priceSales).setScale(2, RoundingMode.HALF_UP).toString())
                // The SKU's genericSpec replaces the spec table, and an empty one hides it.
                setSpecView(skuBean.genericSpec ?: "")
                // A null address keeps the previous chooseAddr, which the next SKU request sends
                // again.
                if (skuBean.customerAddress != null) chooseAddr = skuBean.customerAddress
                // A missing summary or estimatedFreight blanks its label.
                tvDefFreight.text = skuBean.summary ?: ""
                tvFreight.text = skuBean.estimatedFreight ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取SKU属性接口
     */
    private fun reqeustSpecData(index: String) {
        // A blank index sends nothing. The request reads productSource, channel and templateNo
        // from the details, so these go as null when the details have not loaded.
        if (index.isNotBlank()) {
            MyParms.maps["customerAddress"] = chooseAddr
            MyParms.maps["spuNo"] = spuNo
            MyParms.maps["productSource"] = goodsDetailsBean?.productSource
            MyParms.maps["index"] = index
            MyParms.maps["num"] = purchCount
            MyParms.maps["channel"] = goodsDetailsBean?.channel
            MyParms.maps["templateNo"] = goodsDetailsBean?.templateNo
            MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
            HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.SKU_NEW, MyParms.maps, this)
            MyParms.maps.clear()
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Replies arrive on worker threads; RequestSuccessTask touches views, so it runs on the UI
        // thread.
        runOnUiThread(RequestSuccessTask(this, action, body))
    }

    /**
     * Only two actions give feedback here: a failed detail load switches to the error layout, and
     * a failed cart add shows the server message or 服务繁忙. Any other failure just ends loading.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            when (action) {
                MyParms.PRODUCT_DETAIL -> {
                    norLay.visibility = View.GONE
                    errorLay.visibility = View.VISIBLE
                }
                MyParms.CART_ADDITION -> {
                    Toast.makeText(applicationContext, error ?: "服务繁忙", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Any action's fault ends loading and shows the raw message in a toast.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Inflates one banner page. onBind loads the page's URL with Glide, shows the same default
     * image while loading and on error, and caches with DiskCacheStrategy.ALL.
     */
    inner class BannerViewHolder : MZViewHolder<String> {
        private var mImageView: ImageView? = null
        override fun createView(context: Context): View {
            val view: View = LayoutInflater.from(context).inflate(R.layout.banner_details_item, null)
            mImageView = view.findViewById(R.id.banner_image)
            return view
        }

        override fun onBind(context: Context, position: Int, data: String) {
            // A bind that comes before createView has no view to load into and does nothing.
            if (mImageView != null) {
                Glide.with(context)
                    .load(data)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.product_defautl)
                    .placeholder(R.mipmap.product_defautl)
                    .into(mImageView!!)
            }
        }
    }

    /**
     * Shows the recent group orders one at a time, moving to the next entry every 7 s. Holds the
     * activity weakly so a pending message does not keep it alive.
     */
    class MyHandler(activity: PublicProductsDetailsActivity) : Handler(Looper.getMainLooper()) {
        private val activityWeakReference: WeakReference<PublicProductsDetailsActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityWeakReference.get() ?: return
            // The rotation stops once the screen is finishing or destroyed, and any message code
            // other than TYPE_VALUE_A is ignored.
            if (activity.isFinishing || activity.isDestroyed || msg.what != activity.TYPE_VALUE_A) return
            val list = activity.pinList
            if (list == null || list.isEmpty()) return
            // Wraps back to the start, so three entries show in the order 0, 1, 2, 0.
            if (activity.pinIndex >= list.size) activity.pinIndex = 0
            val bean = list[activity.pinIndex]
            activity.findViewById<LinearLayout>(R.id.llRecentLay).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tvRecentMsg).text = bean.orderMessage ?: ""
            Glide.with(activity)
                .load(bean.customerUrl)
                .error(R.mipmap.default_circle_head)
                .placeholder(R.mipmap.default_circle_head)
                .into(activity.findViewById<ImageView>(R.id.ivRecentHead))
            // Each shown entry schedules the next, so the loop keeps going until the list is
            // empty, the screen closes, or requestPing or onDestroy removes the message.
            activity.pinIndex++
            sendEmptyMessageDelayed(activity.TYPE_VALUE_A, 7000)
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

    override fun onDestroy() {
        super.onDestroy()
        // Stops the rotation and the countdown so neither writes to this finished screen.
        handler?.removeCallbacksAndMessages(null)
        downTimer?.cancel()
        // After the handler and timer stop, the details are dropped and the lists emptied.
        goodsDetailsBean = null
        bannerList?.clear()
        imageList?.clear()
        specList?.clear()
        attrList?.clear()
    }

    /**
     * Ends both loading indicators, whichever one started: the pull-to-refresh animation and the
     * loading dialog.
     */
    fun finishLoad() {
        sRefresh.finishRefresh()
        disLoadDialog()
    }
}
