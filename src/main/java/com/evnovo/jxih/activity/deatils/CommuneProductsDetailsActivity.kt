/*
 * Shows one product's detail page. The spu number, store number and buy type come from the
 * launching Intent, and a detail request and an image request fill the banner, image list and
 * comment tags. The detail reply's attribute JSON becomes attrList, with the first value of each
 * group preselected as an index such as "1-1", and that index drives a SKU request whose reply
 * sets prices, spec parameters, freight and the shipping address. Every request fills the shared
 * MyParms.maps, posts it and clears it before the next request is built. The spec dialog, address
 * screens and location client all report back here, and each of them asks for SKU data again for
 * the current index and address.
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
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.common.EvaluationDetailsActivity
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.common.ShoppingCartActivity
import com.evnovo.jxih.activity.common.SubmitOrderActivity
import com.evnovo.jxih.activity.other.AddOrEditAddressActivity
import com.evnovo.jxih.activity.other.AddressManagerActivity
import com.evnovo.jxih.adapter.CommonAdapter
import com.evnovo.jxih.adapter.ProductImgAdapter
import com.evnovo.jxih.adapter.ProductSpecAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.AddressBean
import com.evnovo.jxih.bean.AttributeBean
import com.evnovo.jxih.bean.ChooseSpuBean
import com.evnovo.jxih.bean.CommonDataBean
import com.evnovo.jxih.bean.GoodsDetailsBean
import com.evnovo.jxih.bean.ShareBean
import com.evnovo.jxih.bean.SpecDialogBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.bean.SpuBean
import com.evnovo.jxih.bean.ToOrderBean
import com.evnovo.jxih.dialog.AddAddrDialog
import com.evnovo.jxih.dialog.FreightDialog
import com.evnovo.jxih.dialog.MoreDialog
import com.evnovo.jxih.dialog.PostDialog
import com.evnovo.jxih.dialog.ProductSpecDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.OnDialogOtherListener
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.CustomScrollView
import com.evnovo.jxih.view.banner.MZBannerView
import com.evnovo.jxih.view.banner.MZHolderCreator
import com.evnovo.jxih.view.banner.MZViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_commune_product_details_view.*

import java.math.BigDecimal
import java.math.RoundingMode

// 商品详情，图片展示为banner+详情图
class CommuneProductsDetailsActivity : BaseActivity(), View.OnClickListener, onRequestResultListener, OnRefreshListener, ViewPager.OnPageChangeListener,
    OnDialogListener, OnDialogOtherListener, AMapLocationListener, NestedScrollView.OnScrollChangeListener, TagFlowLayout.OnTagClickListener {

    //Banner 绑定像Listview 一样
    var bannerList: ArrayList<String>? = null

    /**
     * Banner whose pages come from bannerList. initData sets one placeholder page, and the detail
     * reply replaces it with the product images when it has any.
     */
    var bannerView: MZBannerView<String>? = null

    //商品图片
    var imageList: ArrayList<String>? = null

    //图片适配器
    var productImgAdapter: ProductImgAdapter? = null

    //商品规格
    var specList: ArrayList<SpecParamsBean>? = null

    //商品规格适配器
    var productSpecAdapter: ProductSpecAdapter? = null

    //评论标签
    var commonTypeList = ArrayList<CommonDataBean.CommentTags>()
    /**
     * Flow-layout adapter over commonTypeList. Each tag is a plain TextView showing the bean's
     * toString. It is attached to commonFlow only when the detail reply arrives.
     */
    private val tagAdapter = object : TagAdapter<CommonDataBean.CommentTags>(commonTypeList) {
        override fun getView(parent: FlowLayout?, position: Int, t: CommonDataBean.CommentTags?): View {
            val textView = TextView(this@CommuneProductsDetailsActivity)
            textView.text = t?.toString()
            return textView
        }
    }

    //评论数据
    var commonList: ArrayList<CommonDataBean.CommentContentBean>? = null

    //评论适配器
    var commonAdapter: CommonAdapter? = null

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

    //定位
    var mlocationClient: AMapLocationClient? = null
    /**
     * Created lazily in initLocation together with mlocationClient, and both are reused on later
     * calls instead of being built again.
     */
    var mLocationOption: AMapLocationClientOption? = null

    //属性列表
    var attrList: ArrayList<AttributeBean>? = null

    /**
     * Read from the Intent extra PARAMS_VALUE with default 0. In requestData a value of 1 sends
     * productSource 2, and any other value sends 1.
     */
    var selfBuyType: Int = 0 //购买类型

    //规格弹窗
    var productSpecDialog: ProductSpecDialog? = null

    //用户选择的地址
    var chooseAddr: AddressBean? = null

    /**
     * When true, scrolling the horizontal comment strip to its right edge opens the full comment
     * list with tag -1.
     */
    var isMoreFive: Boolean = false

    //现货状态，默认2
    var haveStatusPro = 2

    //哪个按钮进来的弹窗
    var dialogType = 1

    /**
     * The order matters. initView reads the Intent extras that requestData and requestSkuImgs
     * send, and initData creates the lists and adapters that their replies fill.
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
     * Builds the detail request in the shared MyParms.maps, posts it, then clears the map so the
     * next request starts empty. The loading dialog is shown only when isShow is true, and
     * onRefresh passes false.
     */
    override fun requestData(isShow: Boolean) {
        // The user id comes from shared preferences with an empty-string default, so a missing id
        // is sent as an empty customerNo.
        val uid = SPUtils.getSpUtils().get(this, "userId", "") as String
        MyParms.maps.put("selfBuyType", selfBuyType)
        MyParms.maps["customerNo"] = uid
        MyParms.maps["storeNo"] = storeNum
        MyParms.maps["spuNo"] = spuNo
        // On the first request chooseAddr is the placeholder bean from initData or onRefresh, so
        // the server receives empty province, city, district and street.
        MyParms.maps["customerAddress"] = chooseAddr
        // For example, selfBuyType 1 sends productSource 2, while 0 or any other value sends 1.
        MyParms.maps["productSource"] = if (selfBuyType == 1) 2 else 1
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.PRODUCT_DETAIL, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    /**
     * 获取商品详情图片
     */
    private fun requestSkuImgs() {
        // Only the spu number and session context are sent. The reply is handled under
        // PRODUCT_IMAGE in requestSuccess, which replaces the contents of imageList.
        MyParms.maps["spuNo"] = spuNo
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.PRODUCT_IMAGE, MyParms.maps, this)
        MyParms.maps.clear()
    }


    override fun initView() {

        tvTitle.text = "商品详情"

        tvAddrInfo.text = "添加收货地址"

        // ORs the strike-through flag into the existing paint flags so the other flags stay set
        // and the cost price is drawn crossed out.
        tvOldMoney.paint.flags = tvOldMoney.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        bannerView = findViewById(R.id.banner)

        bannerView?.setIndicatorVisible(false)

        // Pages advance every 5000 ms while the banner runs. onResume starts the rotation and
        // onPause pauses it.
        bannerView?.setDelayedTime(5000)

        // These three extras must be read before onCreate calls requestData, because that request
        // sends spuNo, storeNum and selfBuyType.
        spuNo = intent.getStringExtra(MyParms.PARAMS)

        storeNum = intent.getStringExtra(MyParms.PARAMS_OTHER)

        selfBuyType = intent.getIntExtra(MyParms.PARAMS_VALUE, 0)


    }

    override fun initData() {

        // An addressNo of "addressNo" marks an address that is not one of the user's saved ones.
        // setViewAddress then shows the text kept in the label's tag, and the buy flow leaves such
        // an address out of the order Intent.
        val addressBean = AddressBean()
        addressBean.addressNo = "addressNo"
        addressBean.addressProvince = ""
        addressBean.addressCity = ""
        addressBean.addressDistrict = ""
        addressBean.addressStreet = ""
        chooseAddr = addressBean

        bannerList = ArrayList()
        // One dummy entry lets the banner be built before any image arrives. It also keeps
        // bannerList[0], which specDialogShow reads, present. The PRODUCT_DETAIL reply clears and
        // refills the list only when that reply has images.
        bannerList!!.add("1")
        bannerView?.setPages(bannerList, object : MZHolderCreator<BannerViewHolder> {
            override fun createViewHolder(): BannerViewHolder {
                return BannerViewHolder()
            }
        })


        // imageList is later cleared and refilled in place rather than reassigned, followed by
        // notifyDataSetChanged on this adapter.
        imageList = ArrayList()
        productImgAdapter = ProductImgAdapter(this, imageList)
        val mLayoutManager1 = LinearLayoutManager(this)
        mLayoutManager1.orientation = LinearLayoutManager.VERTICAL
        rvImgList.layoutManager = mLayoutManager1
        rvImgList.adapter = productImgAdapter

        specList = ArrayList()

        // specList is cleared and refilled in place by setSpecView, which then notifies this
        // adapter.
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
        //地址内容显示不下的范围
        if (tvAddrInfo.lineCount > 2) {
            val secondIndex = tvAddrInfo.layout.getLineEnd(1) //第二行结束的位置
            tvAddrInfo.text = tvAddrInfo.text.subSequence(0, secondIndex).toString() + "..."
        }
        ivBack.setOnClickListener(this)

        sRefresh.setOnRefreshListener(this)

        bannerView?.addPageChangeLisnter(this)

        ivRight.setOnClickListener(this)

        rlChooseLay.setOnClickListener(this)

        rlFreightLay.setOnClickListener(this)

        tvCar.setOnClickListener(this)

        addCarBtn.setOnClickListener(this)

        buyLay.setOnClickListener(this)

        tvRefresh.setOnClickListener(this)

        ivToTop.setOnClickListener(this)

        finishBtn.setOnClickListener(this)

        tvDown.setOnClickListener(this)

        tvUp.setOnClickListener(this)

        rlChooseAddrLay.setOnClickListener(this)

        scrollView.setOnScrollChangeListener(this)

        rlInsuranceLay.setOnClickListener(this)

        commonFlow.setOnTagClickListener(this)

        rlSeeAllCommon.setOnClickListener(this)


        // Returns false so the touch is not consumed and the scroll view still handles it. Only
        // ACTION_UP calls startScrollerTask.
        this.hscrollView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                if (motionEvent?.action == MotionEvent.ACTION_UP) {
                    hscrollView.startScrollerTask()
                }
                return false
            }

        })
        this.hscrollView.setOnScrollStopListner(object : CustomScrollView.OnScrollStopListner {
            override fun onScrollToLeftEdge() {

            }

            // Only the right-edge callback acts. When isMoreFive is set it opens the comment list
            // with tag -1, the same tag the see-all row uses.
            override fun onScrollToRightEdge() {
                if (isMoreFive) toListComment(-1)
            }

            override fun onScrollToMiddle() {


            }

            override fun onScrollStoped() {

            }
        })

    }

    override fun onScrollChange(
        v: NestedScrollView?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Shows the back-to-top button once the vertical offset reaches 500. For example, scrollY
        // 499 changes nothing and 500 makes it visible.
        when {
            scrollY >= 500 -> ivToTop.visibility = View.VISIBLE
        }

    }

    /**
     * Sets up a high-accuracy location request with address lookup and a 2000 ms interval, then
     * starts it. onLocationChanged stops the client on its first callback, whatever the outcome.
     */
    private fun initLocation() {
        if (mLocationOption == null) {
            mLocationOption = AMapLocationClientOption()
        }
        if (mlocationClient == null) {
            mlocationClient = AMapLocationClient(applicationContext)
        }
        mLocationOption!!.isNeedAddress = true
        mlocationClient!!.setLocationListener(this)
        mLocationOption!!.locationMode = AMapLocationMode.Hight_Accuracy
        mLocationOption!!.setInterval(2000)
        mlocationClient!!.setLocationOption(mLocationOption)
        mlocationClient!!.startLocation()
    }

    /**
     * Resets to the placeholder address and asks again for details and images without the loading
     * dialog. It also drops the cached spec dialog and resets the quantity to 1, so the next
     * dialog is rebuilt from fresh data.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        val addressBean = AddressBean()
        addressBean.addressNo = "addressNo"
        addressBean.addressProvince = ""
        addressBean.addressCity = ""
        addressBean.addressDistrict = ""
        addressBean.addressStreet = ""
        chooseAddr = addressBean
        requestData(false)
        requestSkuImgs()
        productSpecDialog = null
        purchCount = 1
    }

    override fun onPageScrollStateChanged(state: Int) {


    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {


    }

    override fun onPageSelected(position: Int) {
        // Shows a 1-based page counter. For example, position 0 with four images gives "1/4".
        tvCurrent.text = String.format("%s/%s", position + 1, bannerList?.size ?: 0)
    }

    /**
     * Handles dialog callbacks by code: 1 adds the selected SKU to the cart, 2 builds an order and
     * opens SubmitOrderActivity, 3 returns to MainActivity, 4 shows a poster dialog, 5 shares a
     * picture with a page path, and 6 opens the address editor. For codes 1 and 2, data2 must be a
     * ChooseSpuBean. Any exception thrown, including a failed cast, is printed and the callback
     * ends.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            when (position) {
                //加入购物车
                1 -> {
                    val spuBean = data2 as ChooseSpuBean

                    val uid = SPUtils.getSpUtils().get(this, "userId", "") as String

                    // skuNo is the one stored by the last SKU reply in setViewPrice. Only the
                    // quantity comes from spuBean.
                    MyParms.maps["customerNo"] = uid
                    MyParms.maps["quantity"] = spuBean.count
                    MyParms.maps["skuNo" ] =skuNo
                    MyParms.maps["storeNo"] =storeNum
                    MyParms.maps["productSource"] =2
                    MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                    HttpRequest.getHttpRequest()
                        .postJsonRequest(this, MyParms.CART_ADDITION, MyParms.maps, this)
                    MyParms.maps.clear()
                    showLoadDialog()


                }

                //立即购买
                2 -> {
                    // The detail reply must have arrived, because the template number, product
                    // source and share customer below are read from it.
                    if (goodsDetailsBean == null) {
                        val toast = Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT)
                        toast.show()
                        return
                    }
                    val productBean = data2 as ChooseSpuBean
                    val toOrderBean = ToOrderBean()
                    val orderBeans = ArrayList<ToOrderBean>()
                    toOrderBean.storeNo = storeNum
                    toOrderBean.specsNo = skuNo
                    toOrderBean.num = productBean.count
                    toOrderBean.priceSales = productBean.priceSales
                    toOrderBean.freightTemplateNo = goodsDetailsBean?.templateNo
                    toOrderBean.productSource = goodsDetailsBean?.productSource ?: 2
                    toOrderBean.shareCustomerNo = goodsDetailsBean?.shareCustomerNo
                    orderBeans.add(toOrderBean)
                    // The order goes as a JSON array with a single entry, and PARAMS_OTHER is set
                    // to 1 for this entry point.
                    val intent = Intent(this, SubmitOrderActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, JSON.toJSONString(orderBeans))
                    // A placeholder or located address (addressNo equal to "addressNo") is not
                    // passed, so only a saved address goes with the order.
                    if (chooseAddr?.addressNo != "addressNo") {
                        intent.putExtra(MyParms.PARAMS_VALUE, JSON.toJSONString(chooseAddr))
                    }
                    intent.putExtra(MyParms.PARAMS_OTHER, 1)
                    startActivity(intent)

                }

                //go home
                3 -> {
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                    // After starting MainActivity, posts "0" on the LiveEventBus key "current" and
                    // closes this page.
                    LiveEventBus.get<String>("current", String::class.java).post("0")
                    finish()
                }
                //post
                4 -> {
                    if (goodsDetailsBean == null || TextUtils.isEmpty(spuNo)) {
                        val toast = Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT)
                        toast.show()
                        return
                    }

                    val shareText = goodsDetailsBean?.shareText ?: ""

                    val postBean = ShareBean()

                    // An empty share text falls back to the product title.
                    postBean.shareText =  shareText.takeIf { it.isNotEmpty() } ?: goodsDetailsBean?.productTitle

                    // The first entry of spuImageUrlList supplies the poster image, and a null
                    // list leaves productImg null.
                    postBean.productImg = goodsDetailsBean?.spuImageUrlList?.get(0)?.imageUrl

                    postBean.productSpuNo = spuNo

                    postBean.productTitle = goodsDetailsBean?.productTitle

                    postBean.productPrice = goodsDetailsBean?.priceSales ?: 0.00

                    postBean.haveStatus = haveStatusPro

                    val dialog = PostDialog(this, postBean)
                    dialog.show()

                }

                //微信分享 非压缩图
                5 -> {
                    val type = goodsDetailsBean?.haveStatus
                    val imgList = goodsDetailsBean?.spuImageUrlList
                    val uid = SPUtils.getSpUtils().get(this, "userId", "") as String
                    val code = SPUtils.getSpUtils().get(this, "invite", "") as String
                    // level_sum defaults to -1 when it was never stored, and that value goes into
                    // the path as shareLevelSum.
                    val levelSum = SPUtils.getSpUtils().get(this, "level_sum", -1) as Int
                    //判断 小程序打开地址
                    val path = String.format("%s?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s",
                        if (type == 1) "packageA/autotrophy/details/details" else "pages/shop/shopDetail/shopDetail",
                        spuNo, code, uid, levelSum)
                    if (imgList != null && imgList.size > 0) {
                        val imgPath = imgList[0].imageUrl
                        // Downloads the first image to a bitmap on a background thread, and shares
                        // on the main thread only if a bitmap came back. Without images, the
                        // bundled ic_image_6 bitmap is shared at once.
                        object : AsyncTask<Void?, Void?, Bitmap?>() {
                            protected override fun doInBackground(vararg params: Void?): Bitmap? {
                                return ImageLoadUtils.getBitmap(this@CommuneProductsDetailsActivity, imgPath)
                            }

                            override fun onPostExecute(result: Bitmap?) {
                                super.onPostExecute(result)
                                if (result != null) PublicTools.getTools()
                                    .shareToWxProudct(this@CommuneProductsDetailsActivity, path, result)
                            }
                        }.execute()

                    } else {
                        val logo = BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6)
                        PublicTools.getTools().shareToWxProudct(this, path, logo)
                    }

                }

                //收货地址
                6 -> {
                    val intent = Intent(this, AddOrEditAddressActivity::class.java)
                    // Request code 777 is the one onActivityResult handles, so an address saved
                    // there flows back into chooseAddr.
                    startActivityForResult(intent, 777)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    /**
     * Quantity chosen in the spec dialog. It is sent as num in SKU requests and reset to 1 on
     * refresh.
     */
    var purchCount = 1
    /**
     * Receives the spec dialog's selection: data1 is the SKU data, data2 the spec text, data3 the
     * index string and data4 the quantity. Code 1 only updates the display from data1. Code 2 also
     * asks for fresh SKU data for the new index.
     */
    override fun onDialogOtherListener(position: Int, data1: Any?, data2: Any?, data3: Any?, data4: Any?) {
        when (position) {
            //SKU列表选择
            1 -> {
                // A null quantity falls back to 1. The count label shows "x3" for 3 and stays
                // empty for 1.
                this.purchCount = data4 as Int? ?: 1

                indexStr = data3.toString()

                if (purchCount > 1) tvCount.text = "x$purchCount" else tvCount.text = ""

                // toString on a null data2 gives "null", so that string is checked along with
                // blank text. Both cases show the choose-spec prompt.
                val specStr = data2.toString()

                if ("null" != specStr) {

                    if (specStr.isNotBlank()) {
                        tvSpecSb.text = specStr
                    } else {
                        tvSpecSb.text = "请选择规格数量"

                    }

                } else {
                    tvSpecSb.text = "请选择规格数量"
                }


                // %s turns a null data1 into "null", which setViewPrice treats as no SKU, hiding
                // the freight row.
                var skuStr = String.format("%s", data1)

                setViewPrice(skuStr)


            }

            //SKU刷新 是SKU 刷新
            2 -> {

                this.purchCount = data4 as Int? ?: 1

                indexStr = data3.toString()

                if (purchCount > 1) tvCount.text = "x$purchCount" else tvCount.text = ""

                val specStr = data2.toString()

                if ("null" != specStr) {

                    if (specStr.isNotBlank()) {
                        tvSpecSb.text = specStr
                    } else {
                        tvSpecSb.text = "请选择规格数量"

                    }

                } else {
                    tvSpecSb.text = "请选择规格数量"


                }

                var skuStr = String.format("%s", data1)

                setViewPrice(skuStr)
                // Uses the index just received and the current purchCount. The reply comes back
                // through SKU_NEW into setViewPrice.
                reqeustSpecData(indexStr ?: "")


            }


        }


    }


    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation != null) {
            // errorCode 0 means a fix. The fix becomes a placeholder address with empty street,
            // its full text goes into both the label and its tag so setViewAddress can restore it,
            // and SKU data is requested again for that area.
            if (aMapLocation.errorCode == 0) {
                mlocationClient?.stopLocation()
                chooseAddr = AddressBean()
                chooseAddr?.addressNo = "addressNo"
                chooseAddr?.addressProvince = aMapLocation.province
                chooseAddr?.addressCity = aMapLocation.city
                chooseAddr?.addressDistrict = aMapLocation.district
                chooseAddr?.addressStreet = ""

                var address = aMapLocation.address ?: ""

                tvAddrInfo.text = address

                tvAddrInfo.tag = address

                reqeustSpecData(indexStr ?: "")


            } else {
                // On an error or a null result the label goes back to the prompt text, which makes
                // haveAddress false, and the add-address dialog is shown.
                mlocationClient?.stopLocation()
                tvAddrInfo.text = "添加收货地址"
                AddAddrDialog(this, this).show()
            }
        } else {
            mlocationClient?.stopLocation()
            AddAddrDialog(this, this).show()
            tvAddrInfo.text = "添加收货地址"
        }
    }

    /**
     * Checks the position against commonTypeList, then opens the comment list filtered by that
     * tag's commentQueryType. Returns true to mark the click as handled.
     */
    override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {

        when {
            position <= commonTypeList.size - 1 -> toListComment(commonTypeList[position].commentQueryType)
        }
        return true
    }

    /**
     * Opens EvaluationDetailsActivity with the spu number and a filter tag. -1 is what the see-all
     * row and the right-edge scroll pass.
     */
    fun toListComment(tag: Int) {
        val intent = Intent(this, EvaluationDetailsActivity::class.java)
        intent.putExtra(MyParms.PARAMS, spuNo)
        intent.putExtra(MyParms.PARAMS_VALUE, tag)
        startActivity(intent)
    }


    override fun onClick(v: View?) {

        when (v?.id) {

            //加入购物车
            R.id.addCarBtn -> {
                // haveAddress reads the label text, so while it shows the prompt the add-address
                // dialog opens instead of the spec dialog.
                if (!haveAddress()) {
                    AddAddrDialog(this, this).show()

                } else {
                    // dialogType records the entry point (1 cart button, 2 buy, 3 spec row), and
                    // specDialogShow hands it to showBtn.
                    dialogType = 1
                    specDialogShow()

                }


            }
            //返回
            R.id.ivBack, R.id.finishBtn -> this.finish()
            //刷新
            R.id.tvRefresh -> requestData()
            //修改收货地址
            R.id.rlChooseAddrLay -> startActivityForResult(
                Intent(this, AddressManagerActivity::class.java).putExtra(MyParms.PARAMS, 2),
                777
            )
            //购买
            R.id.buyLay -> {
                if (!haveAddress()) {
                    AddAddrDialog(this, this).show()
                } else {
                    dialogType = 2
                    specDialogShow()
                }

            }
            //更多
            R.id.ivRight -> {
                val dialog = MoreDialog(this,this,false)
                dialog.show()
            }
            //回到顶部
            R.id.ivToTop -> {
                scrollView.fling(0)
                scrollView.smoothScrollTo(0, 0)
            }
            //展开
            R.id.tvDown -> {
                tvDown.visibility = View.GONE
                tvUp.visibility = View.VISIBLE
                tvProductInfo.isSingleLine = false
            }
            //收起
            R.id.tvUp -> {
                tvDown.visibility = View.VISIBLE
                tvUp.visibility = View.GONE
                tvProductInfo.isSingleLine = true
                // valueOf("END") yields TextUtils.TruncateAt.END, so collapsed text ends in an
                // ellipsis.
                tvProductInfo.ellipsize = TextUtils.TruncateAt.valueOf("END");

            }
            //全部评论
            R.id.rlSeeAllCommon -> {

                toListComment(-1)

            }
            //规格选择
            R.id.rlChooseLay -> {
                if (!haveAddress()) {
                    AddAddrDialog(this, this).show()
                } else {
                    dialogType = 3
                    // The spec dialog is built from attrList, which the detail reply fills. While
                    // attrList is null or empty, only a retry toast is shown.
                    if (attrList != null && attrList?.size != 0) {
                        specDialogShow()
                    } else {
                        val toast = Toast.makeText(applicationContext, "请稍后重试选择规格数量", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }


            }

            //运费展示
            R.id.rlFreightLay -> {
                if(goodsDetailsBean ==null){
                    val toast = Toast.makeText(applicationContext, "请稍后重试查看运费", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                // The dialog gets freigntData from the detail bean, so it waits for the detail
                // reply.
                val dialog = FreightDialog(this,goodsDetailsBean?.freigntData)
                dialog.show()
            }


            //购物车
            R.id.tvCar -> {

                startActivityForResult(Intent(this, ShoppingCartActivity::class.java), 777)
            }

            //显示保险
            R.id.rlInsuranceLay -> {
                val intent = Intent(this, MyWebActivity::class.java)
                // The row's tag supplies the value passed as PARAMS to MyWebActivity.
                intent.putExtra(MyParms.PARAMS, rlInsuranceLay.tag.toString())
                startActivity(intent)
            }

        }
    }

    /**
     * Derives the address state from the label. Any trimmed text other than the prompt counts as
     * having an address, including located text.
     */
    private fun haveAddress(): Boolean {
        var addr = tvAddrInfo.text.toString()
        return addr.trim() != "添加收货地址"

    }

    /**
     * Builds the dialog only once, from the prices currently shown, the first banner entry and the
     * detail bean, and later calls reuse it. onRefresh and onActivityResult set productSpecDialog
     * to null to force a rebuild, and showBtn runs on every call with the current dialogType and
     * address.
     */
    private fun specDialogShow() {
        if (productSpecDialog == null) {
            val moenyStr = tvOldMoney.text.toString().trim()

            val jPriceStr = tvJmoney.text.toString().trim()

            val bean = SpecDialogBean()
            bean.dspuNo = spuNo//SPU
            bean.doldMoney = moenyStr //成本价
            bean.dprice = jPriceStr // 售价
            bean.dimgPath = bannerList?.get(0) ?: "" // 商品主图
            bean.dpresellStatus = goodsDetailsBean?.presellStatus ?: 0// 是否预售
            bean.dstatus = goodsDetailsBean?.status ?: 0
            bean.dhaveStatus = goodsDetailsBean?.haveStatus ?: 2 // 现货状态
            bean.dstatus = goodsDetailsBean?.status ?: 0// 商品状态
            bean.productSource = goodsDetailsBean?.productSource ?: 2 // 商品来源
            bean.defAddress = chooseAddr

            bean.templateNo = goodsDetailsBean?.templateNo

            bean.channel = goodsDetailsBean?.channel ?: 0 // 渠道类型

            productSpecDialog = ProductSpecDialog(
                this, bean,
                attrList, this
            )
            productSpecDialog?.setOtherListener(this)


        }

        productSpecDialog?.show() // 如果存在记录
        productSpecDialog?.showBtn(dialogType, chooseAddr) // 按入口显示对应按钮


    }

    /**
     * 解析规格属性，默认选中每组第一个值并请求对应的SKU
     */
    fun setAttribute(attr: String) {
        // Parsing errors are printed and leave whatever attrList, indexStr and label state were
        // reached.
        try {

            if (TextUtils.isEmpty(attr)) return

            attrList = ArrayList()

            // Each element needs keyName and a comma-separated vals string. For example,
            // [{keyName:"Color",vals:"Red,Blue"},{keyName:"Size",vals:"S,M"}] gives two
            // AttributeBeans, the label "Red S " and indexStr "1-1", with indices 1-based per
            // group.
            val jsonArray = JSON.parseArray(attr)

            var vLength = jsonArray.size //最外层长度

            for (k in 0 until vLength) {

                val item: JSONObject = jsonArray.getJSONObject(k)

                //键
                val keyName = item.getString("keyName")

                //值
                val vals = item.getString("vals")

                //处理
                val valList = vals.split(",")
                if (attrList != null) {
                    val attributeBean = AttributeBean()
                    attributeBean.keyName = keyName
                    attributeBean.vals = valList
                    attrList?.add(attributeBean)
                }
            }

            val sBuffer = StringBuffer()
            val indexsStr = StringBuffer()
            attrList?.forEach {

                val valIterator = it.vals?.iterator()
                if (valIterator != null && valIterator.hasNext()) {
                    sBuffer.append(valIterator.next() + " ")
                    indexsStr.append("1-")
                }
            }
            // Removes the trailing "-". An empty attribute array leaves indexStr unchanged and
            // sends no SKU request.
            if (indexsStr.length > 0) {
                indexsStr.deleteCharAt(indexsStr.length - 1)
                indexStr = indexsStr.toString()
                reqeustSpecData(indexStr!!)
                // 先获取规格选择的数据
            }

            tvSpecSb.text = sBuffer

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Accepts two JSON shapes. Text containing "groupName" is a list of groups whose paramList
     * arrays are merged into specList. Other text is a flat list from which entries with empty
     * vals are dropped. Empty input, or no remaining entries, hides the spec title and card. In
     * the flat branch, a null or empty parsed list leaves the views as they were.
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
                    val itemObject = jsonArray.getJSONObject(i)
                    val array = JSON.parseArray(
                        itemObject.getJSONArray("paramList").toString(),
                        SpecParamsBean::class.java
                    )
                    if (array != null && array.size > 0) specList?.addAll(array)

                }
                if (specList != null && specList!!.size > 0) {
                    tvSpec.visibility = View.VISIBLE
                    cvSpecLay.visibility = View.VISIBLE
                    productSpecAdapter?.notifyDataSetChanged()
                } else {
                    tvSpec.visibility = View.GONE  //没有数据则不显示
                    cvSpecLay.visibility = View.GONE
                }
            } else {
                val list = JSON.parseArray(specStr, SpecParamsBean::class.java)
                if (list != null && list.size > 0) {
                    val filter = list.filter {
                        !it.vals.isNullOrEmpty()
                    }
                    if (filter.isNotEmpty()) {
                        specList?.clear()
                        specList?.addAll(filter)
                        tvSpec.visibility = View.VISIBLE
                        cvSpecLay.visibility = View.VISIBLE
                        productSpecAdapter?.notifyDataSetChanged()
                    } else {
                        tvSpec.visibility = View.GONE  //没有数据则不显示
                        cvSpecLay.visibility = View.GONE
                    }
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 根据SKU数据刷新价格、规格和收货地址
     * @param data
     */
    fun setViewPrice(data: String) {
        // Parses the SKU JSON and stores skuNo. It shows cost and sale prices rounded half-up to
        // two places, so 9.5 shows as 9.50, and refreshes the spec table. A returned address is
        // shown with summary and freight. No address resets the label and starts location, which
        // later asks for SKU data again. Any exception disables the buy button.
        try {
            // A null SKU arrives as the string "null" after %s formatting, so it is tested
            // together with blank text.
            if ("null" == data || data.isBlank() || data.isEmpty()) {
                rlFreightLay.visibility = View.GONE
                return
            }
            val skuBean = JSON.parseObject<SpuBean>(data, SpuBean::class.java)
            if (skuBean != null) {
                // limitNum, summary and estimatedFreight are copied onto the detail bean, where
                // setViewAddress reads the latter two.
                goodsDetailsBean?.limitNum = skuBean.limitNum

                skuNo = skuBean.skuNo

                buyLay.isEnabled = true

                tvOldMoney.text = String.format(
                    "\u00A5%s",
                    BigDecimal(skuBean.priceCost).setScale(2, RoundingMode.HALF_UP).toString()
                )

                tvJmoney.text = String.format(
                    "%s",
                    BigDecimal(skuBean.priceSales).setScale(2, RoundingMode.HALF_UP).toString()
                )

                tvPayPrice.text = String.format(
                    "\u00A5%s",
                    BigDecimal(skuBean.priceSales).setScale(2, RoundingMode.HALF_UP).toString()
                )

                //规格参数
                setSpecView(skuBean.genericSpec ?: "")

                // The address echoed in the reply replaces chooseAddr, so later requests send that
                // address.
                chooseAddr = skuBean.customerAddress

                if (chooseAddr == null) {
                    rlFreightLay.visibility = View.GONE
                    tvAddrInfo.text = "添加收货地址"
                    initLocation()
                } else {
                    rlFreightLay.visibility = View.VISIBLE
                    goodsDetailsBean?.summary = skuBean.summary ?: ""
                    goodsDetailsBean?.estimatedFreight = skuBean.estimatedFreight ?: ""
                    setViewAddress()
                }
            } else {
                rlFreightLay.visibility = View.GONE
                tvAddrInfo.text = "添加收货地址"
                initLocation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            buyLay.isEnabled = false
        }
    }

    /**
     * A placeholder address shows the located text saved in the label's tag. A saved address shows
     * province, city, district, street and detail separated by spaces, with null parts as empty
     * strings.
     */
    private fun setViewAddress() {
        if (chooseAddr == null) {
            tvAddrInfo.text = "添加收货地址"
            rlFreightLay.visibility = View.GONE
            initLocation()
        } else {
            if (chooseAddr!!.addressNo == "addressNo") {
                tvAddrInfo.text = tvAddrInfo.tag.toString()
            } else {
                tvAddrInfo.text = String.format(
                    "%s %s %s %s %s",
                    chooseAddr!!.addressProvince ?: "",
                    chooseAddr!!.addressCity ?: "",
                    chooseAddr!!.addressDistrict ?: "",
                    chooseAddr!!.addressStreet ?: "",
                    chooseAddr!!.addressDetail ?: ""
                )
            }
            rlFreightLay.visibility = View.VISIBLE
            tvDefFreight.text = goodsDetailsBean?.summary ?: ""
            tvFreight.text = goodsDetailsBean?.estimatedFreight ?: ""
        }
    }


    /**
     * 获取SKU属性接口
     */
    private fun reqeustSpecData(index:String) {
        // Skipped for a blank index, which is the case until setAttribute or the dialog has
        // produced one. It sends the current address, quantity and detail-bean fields. The reply
        // goes to setViewPrice, and a failure hides freight and starts location.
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
        // Callbacks are moved onto the UI thread because every branch touches views. Each reply
        // first stops refresh and loading, then is dispatched by action.
        runOnUiThread(Runnable {
            finishLoad()

            when (action) {
                MyParms.PRODUCT_DETAIL -> {
                    norLay.visibility = View.VISIBLE
                    errorLay.visibility = View.GONE
                    // The whole body is parsed as the detail bean. The banner is reset only when
                    // there are images, otherwise the previous pages stay.
                    goodsDetailsBean = JSON.parseObject(body?.toJSONString(), GoodsDetailsBean::class.java)
                    haveStatusPro = goodsDetailsBean?.haveStatus ?: 2
                    val images = goodsDetailsBean?.spuImageUrlList
                    if (images != null && images.isNotEmpty()) {
                        bannerList?.clear()
                        images.forEach { bannerList?.add(it.imageUrl ?: "") }
                        bannerView?.setPages(bannerList, object : MZHolderCreator<BannerViewHolder> {
                            override fun createViewHolder(): BannerViewHolder {
                                return BannerViewHolder()
                            }
                        })
                    }
                    // The tag adapter is attached only now, and setAttribute then starts the first
                    // SKU request.
                    commonFlow.adapter = tagAdapter
                    setAttribute(body?.getString("attribute") ?: "")
                }
                MyParms.PRODUCT_IMAGE -> {
                    // The reply holds a JSON array of URL strings under "imageList". When parsing
                    // yields null, the list stays empty after clear.
                    val images = JSON.parseArray(body?.getString("imageList"), String::class.java)
                    imageList?.clear()
                    if (images != null) imageList?.addAll(images)
                    productImgAdapter?.notifyDataSetChanged()
                }
                MyParms.SKU_NEW -> {
                    // The body object is turned back into JSON text through %s for setViewPrice to
                    // parse into a SpuBean. A null body becomes "null".
                    setViewPrice(String.format("%s", body))
                }
                MyParms.CART_ADDITION -> {
                    // The spec dialog is closed only if it exists and is showing. Then "refresh"
                    // is posted on the LiveEventBus key "type".
                    if (productSpecDialog != null && productSpecDialog!!.isShowing) {
                        productSpecDialog?.dismiss()
                    }
                    val toast = Toast.makeText(applicationContext, "加入购物车成功", Toast.LENGTH_SHORT)
                    toast.show()
                    LiveEventBus.get("type", String::class.java).post("refresh")
                }
            }
        })
    }

    /**
     * A detail failure swaps to the error layout, whose refresh button calls requestData. A SKU
     * failure hides freight and starts location. A cart failure shows the server message or the
     * busy fallback text.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread(Runnable {
            finishLoad()

            when (action) {
                MyParms.PRODUCT_DETAIL -> {
                    norLay.visibility = View.GONE
                    errorLay.visibility = View.VISIBLE
                }
                MyParms.SKU_NEW -> {
                    rlFreightLay.visibility = View.GONE
                    initLocation()
                }
                MyParms.CART_ADDITION -> {

                    val toast = Toast.makeText(applicationContext, error ?: "服务繁忙", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }

        })
    }

    /**
     * Shows the fault text for any action after stopping loading.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread(Runnable {
            finishLoad()


            val toast = Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
            toast.show()
        })
    }

    /**
     * 选择收货地址返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // All three screens started with request code 777 land here. A returned AddressBean under
        // PARAMS_OTHER replaces chooseAddr and drops the cached spec dialog. SKU data is requested
        // again even when no address came back, for example on returning from the cart.
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 777) {
            val addr = data?.extras?.getParcelable<AddressBean>(MyParms.PARAMS_OTHER)
            if (addr != null) {
                productSpecDialog = null
                chooseAddr = addr
                tvAddrInfo.text = String.format(
                    "%s %s %s %s %s",
                    chooseAddr?.addressProvince ?: "",
                    chooseAddr?.addressCity ?: "",
                    chooseAddr?.addressDistrict ?: "",
                    chooseAddr?.addressStreet ?: "",
                    chooseAddr?.addressDetail ?: ""
                )
            }

            reqeustSpecData(indexStr ?: "")



        }
    }


    /**
     * Inner class, so it is created inside the setPages callbacks. createView inflates one page
     * and keeps its ImageView. onBind loads the URL with Glide, caches all variants on disk and
     * shows product_defautl while loading or on error.
     */
    inner class BannerViewHolder : MZViewHolder<String> {
        private var mImageView: ImageView? = null
        override fun createView(context: Context): View {
            // 返回页面布局
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.banner_details_item, null)
            mImageView = view.findViewById(R.id.banner_image)
            return view
        }

        override fun onBind(context: Context, position: Int, data: String) {
            // 数据绑定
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
     * Restarts the banner rotation each time the page returns to the foreground, pairing with the
     * pause in onPause.
     */
    override fun onResume() {
        super.onResume()
        bannerView?.start()
    }

    override fun onPause() {
        super.onPause()
        bannerView?.pause()
    }

    /**
     * Unregisters this listener before stopping and destroying the location client, so location
     * results are no longer delivered here. The lists are cleared and the detail and address
     * references dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        goodsDetailsBean = null
        bannerList?.clear()
        imageList?.clear()
        specList?.clear()
        attrList?.clear()
        mlocationClient?.unRegisterLocationListener(this)
        mlocationClient?.stopLocation()
        mlocationClient?.onDestroy()
        chooseAddr = null
    }


    /**
     * Stops both the pull-to-refresh indicator and the loading dialog. Every reply path calls it
     * first.
     */
    fun finishLoad() {
        sRefresh.finishRefresh()
        disLoadDialog()
    }


}
