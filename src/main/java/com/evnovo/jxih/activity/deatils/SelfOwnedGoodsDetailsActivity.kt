/*
 * Shows one product's detail page and handles the actions on it: favoriting, adding to the cart,
 * buying now, sharing, and viewing or switching the store. requestData and requestSkuImgs fill the
 * shared MyParms.maps, post it and then clear it. Every HTTP reply comes back through
 * requestSuccess, requestFailureData or requestFault, and each of these moves to the UI thread.
 * RequestSuccessRunnable then fills the banner, price, stock, spec table, detail images and store
 * card from the reply. The spec dialog sends the chosen SKU back through onDialogOtherListener to
 * setViewPrice, which stores skuNo. The dialog's cart and buy buttons then call onDialogListener,
 * which uses that skuNo.
 */
package com.evnovo.jxih.activity.deatils

import android.annotation.SuppressLint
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
import com.evnovo.jxih.activity.store.ChooseBusinessActivity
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
 * 自营商品详情
 * */
class SelfOwnedGoodsDetailsActivity :BaseSelfActivity(),View.OnClickListener,ViewPager.OnPageChangeListener,onRequestResultListener,OnRefreshListener,OnDialogListener,OnDialogOtherListener{

    /**
     * Carousel of image URLs. Its pages are rebuilt from bannerList whenever a detail reply
     * arrives.
     */
    var bannerView: MZBannerView<String>?=null
    /**
     * Banner image URLs. initData seeds it with the single entry "1" so the carousel has one page
     * before any data arrives. Its size is the denominator of the "n/m" counter in tvCurrent.
     */
    var bannerList:ArrayList<String>?=null
    /**
     * Detail-image URLs shown in rvImgList. productImgAdapter holds this same list, so it is
     * cleared and refilled in place and then notified, never reassigned after initData.
     */
    var imageList:ArrayList<String>?=null
    /**
     * Spec rows shared with productSpecAdapter. setSpecView clears and refills it in place, so the
     * adapter sees each change after notifyDataSetChanged.
     */
    var specList: ArrayList<SpecParamsBean>?=null
    /**
     * Selectable attribute keys and values parsed from skuValueJson by setAttribute. It is handed
     * to the spec dialog, and rlChooseLay will not open the dialog while this list is null or
     * empty.
     */
    var attrList: ArrayList<AttributeBean>?=null
    var productImgAdapter: ProductImgAdapter?=null
    var productSpecAdapter: ProductSpecAdapter?=null

    //判断是否收藏
    var collectionFlag=false

    /**
     * Only passed to MoreDialog; nothing in this class reassigns it.
     */
    var isOnline=false

    /**
     * Product key read from the PARAMS extra. Every product, image, favorite and share request
     * sends it.
     */
    var spuNo:String?=null
    /**
     * Store code. It starts from the PARAMS_OTHER extra and setStoreDate overwrites it with the
     * shown store's shopNo. Cart addition, buy-now, store details and contact all send whichever
     * store is current.
     */
    var shopNo:String?=null
    /**
     * Copy of the detail's haveStatus that is passed to both share dialogs. It is 2 until the
     * first detail reply and becomes 1 when the reply has no haveStatus.
     */
    var haveStatusPro=2
    //点击购不按钮来源 1加入购物车  2 立即购买
    var dialogType = 1

    //商品详情数据模型
    var goodsDetailsBean: GoodsDetailsBean?=null
    //店铺对象
    var storeBean: GoodsDetailsBean.StoreBean?=null

    /**
     * Built lazily by specDialogShow and reused. It is reset to null on refresh and new intent so
     * that the next open uses fresh prices and attributes.
     */
    var productSpecDialog:ProductSpecDialog?=null
    /**
     * SKU picked in the spec dialog. Only setViewPrice sets it, and the cart request and the
     * buy-now order both read it.
     */
    var skuNo:String?=null

    /**
     * Store remembered when concatBtn is pressed and passed to ChooseBusinessActivity as the
     * default choice. It stays null until that button is used.
     */
    var defaultStoreBean:GoodsDetailsBean.StoreBean?=null

    /**
     * Reuses this activity for another product. The method re-reads the extras, reloads the detail
     * and images, and drops the cached dialog and SKU so nothing carries over from the previous
     * product.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        spuNo=intent?.getStringExtra(MyParms.PARAMS)
        shopNo=intent?.getStringExtra(MyParms.PARAMS_OTHER)
        // A missing PARAMS_VALUE extra counts as true. False hides the favorite area with
        // INVISIBLE, which keeps its space in the layout.
        val value=intent?.getBooleanExtra(MyParms.PARAMS_VALUE,true)?:true
        val llCollectLay=findViewById<LinearLayout>(R.id.llCollectLay) as LinearLayout
        llCollectLay.setVisibility(if(value) View.VISIBLE else View.INVISIBLE)
        requestData()//请求数据
        requestSkuImgs()
        // Discarding the dialog makes the next specDialogShow build it again with the new
        // product's prices and attributes.
        productSpecDialog=null
        skuNo=null

    }

    /**
     * initView must run first because it reads spuNo and shopNo from the intent. initData and
     * initListener then set up adapters and clicks, and the two requests go last because they send
     * spuNo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_owned_goods_details_view)
        initView()
        initData()
        initListener()
        requestData()//请求数据
        requestSkuImgs()
    }

    override fun requestData(isShow:Boolean) {
        // The customer number comes from preferences under "userId". It is an empty string when
        // nothing is stored.
        val customerNo=SPUtils.spUtils.get(this,"userId","") as String
        // MyParms.maps is one shared map. Each request fills it, posts it and clears it straight
        // after, so keys from one request do not leak into the next.
        MyParms.maps.put("customerNo",customerNo)
        MyParms.maps.put("spuNo",spuNo)
        MyParms.maps.put("storeNo",shopNo)
        //系统上下文
        MyParms.maps.put("sessionContext",PublicTools.tools.getMap(applicationContext))
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.PRODUCT_DETAIL,MyParms.maps,this)
        MyParms.maps.clear()
        // The loading dialog is shown only on request. Pull-to-refresh passes false because the
        // refresh header already shows progress. finishLoad closes both.
        if (isShow){
            showLoadDialog()
        }
    }

    /**
     * Asks for the description data of spuNo. Its reply, handled under PRODUCT_IMAGE, sets the
     * text and tag of tvProductInfo.
     */
    private fun  requestSkuImgs(){
       MyParms.maps.put("spuNo",spuNo)
        //系统上下文
        MyParms.maps.put("sessionContext",PublicTools.tools.getMap(applicationContext))
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.PRODUCT_IMAGE,MyParms.maps,this)
        MyParms.maps.clear()
    }


     /**
      * Toggles the favorite. collectionFlag true posts FAVORITE_MAINTENANCE with maintenanceType
      * "2", and false posts FAVORITE_ADD. The flag and the star icon change only when the matching
      * success reply arrives.
      */
     private fun requestCollection(){
          val customerNo=SPUtils.spUtils.get(this,"userId","") as String
          MyParms.maps.put("customerNo",customerNo)
          MyParms.maps.put("spuNo",spuNo)
          MyParms.maps.put("sessionContext",PublicTools.tools.getMap(applicationContext))
          if(collectionFlag){
              MyParms.maps.put("maintenanceType","2")//取消收藏
              HttpRequest.httpRequest.postJsonRequest(this, MyParms.FAVORITE_MAINTENANCE,MyParms.maps,this)
          }else{
              HttpRequest.httpRequest.postJsonRequest(this, MyParms.FAVORITE_ADD,MyParms.maps,this)
          }
          MyParms.maps.clear()
          showLoadDialog()
     }

    /**
     * Sets the title, strikes through the original price, configures the carousel and reads the
     * product and store keys from the launching intent.
     */
    override fun initView() {
        val tvTitle=findViewById<TextView>(R.id.tvTitle) as TextView
        tvTitle.setText("商品详情")
        val tvOldMoney=findViewById<TextView>(R.id.tvOldMoney) as TextView
        // OR-ing the strike-through bit into the existing paint flags keeps any flags already set,
        // such as anti-aliasing.
        tvOldMoney.paint.flags = tvOldMoney.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        bannerView=findViewById(R.id.special_detail_banner) as MZBannerView<String>
        // The carousel auto-advances every 5000 ms. The page indicator is hidden because tvCurrent
        // shows the position as text.
        bannerView?.setDelayedTime(5000)
        bannerView?.setIndicatorVisible(false)
        spuNo=intent.getStringExtra(MyParms.PARAMS)//spuNo
        shopNo=intent.getStringExtra(MyParms.PARAMS_OTHER)//店铺编码
        val value=intent?.getBooleanExtra(MyParms.PARAMS_VALUE,true)?:true
        val llCollectLay=findViewById<LinearLayout>(R.id.llCollectLay) as LinearLayout
        llCollectLay.setVisibility(if(value) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Creates the lists and binds them to the carousel and both RecyclerViews. The adapters keep
     * these list instances, which is why later code only mutates them in place.
     */
    override fun initData() {
        imageList=ArrayList<String>()
        // Placeholder page so the carousel has something to show before the detail reply.
        // BannerViewHolder passes "1" to Glide like any other URL.
        bannerList= arrayListOf("1")
        bannerView?.setPages(bannerList, object : MZHolderCreator<BannerViewHolder> {
            override fun createViewHolder(): BannerViewHolder {
                return BannerViewHolder()
            }
        })
        //设置监听
        bannerView?.addPageChangeLisnter(this)

        //图片
        imageList=ArrayList<String>()
        // The adapter is built over the still-empty imageList. The PRODUCT_DETAIL reply fills that
        // list later.
        productImgAdapter= ProductImgAdapter(this,imageList)
        val layoutManager= LinearLayoutManager(this)
        layoutManager.orientation=RecyclerView.VERTICAL
        val rvImgList=findViewById<RecyclerView>(R.id.rvImgList) as RecyclerView
        rvImgList.layoutManager=layoutManager
        rvImgList.adapter=productImgAdapter
        //规格
        specList=ArrayList<SpecParamsBean>()
        // specList starts empty. setSpecView fills it from either the detail's or the chosen SKU's
        // genericSpec.
        productSpecAdapter= ProductSpecAdapter(this,specList)
        val layoutManager1= LinearLayoutManager(this)
        layoutManager1.orientation=RecyclerView.VERTICAL
        val rvSpecList=findViewById<RecyclerView>(R.id.rvSpecList) as RecyclerView
        rvSpecList.layoutManager=layoutManager1
        rvSpecList.adapter=productSpecAdapter
    }

    /**
     * Every click target routes to onClick, and pull-to-refresh routes to onRefresh.
     */
    override fun initListener() {
        findViewById<LinearLayout>(R.id.llCollectLay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlChooseLay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlFreightLay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSeeLay).setOnClickListener(this)
        findViewById<TextView>(R.id.tvChoose).setOnClickListener(this)
        findViewById<TextView>(R.id.tvStore).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCar).setOnClickListener(this)
        findViewById<Button>(R.id.addCarBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.buyLay).setOnClickListener(this)
        findViewById<Button>(R.id.concatBtn).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivRight).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivShare).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<TextView>(R.id.tvRefresh).setOnClickListener(this)
        findViewById<Button>(R.id.finishBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivToTop).setOnClickListener(this)
        findViewById<Button>(R.id.finishBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDown).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUp).setOnClickListener(this)
    }
    /**
     * Same reload as tvRefresh but without the loading dialog. Dropping the cached spec dialog
     * makes its prices and attributes follow the refreshed data.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestData(false)//请求数据
        requestSkuImgs()
        productSpecDialog=null
    }
    /**
     * position is zero-based. For example, with three banners the second page shows "2/3".
     */
    override fun onPageSelected(position: Int) {
        findViewById<TextView>(R.id.tvCurrent).setText(String.format("%s/%s",position+1,bannerList?.size?:0))
    }
    /**
     * The spec dialog reports a chosen SKU with position 1 and its data as JSON in data1. Other
     * positions are ignored here.
     */
    override fun onDialogOtherListener(position: Int, data1: Any?, data2: Any?, data3: Any?, data4: Any?) {
          if(position==1){
               setViewPrice(String.format("%s",data1))
          }
    }

    /**
     * 规格数据
     * */
    private fun setViewPrice(data:String){
           // Parses the chosen SKU's JSON and applies its prices and spec. Any parse or number
           // error lands in the catch and disables the buy button.
           try{
               val spuBean= JSON.parseObject(data,SpuBean::class.java)
               // On success the method stores skuNo and enables buying. Both prices are rounded to
               // two places with HALF_UP, so a priceSales of 9.5 shows as "9.50" in tvJmoney and
               // "¥9.50" in tvPayPrice. tvOldMoney also gets the "¥" prefix.
               if (spuBean!=null){
                   // 商品编码
                   skuNo=spuBean.skuNo
                   //启用按钮
                   findViewById<LinearLayout>(R.id.buyLay).setEnabled(true)
                   //原金额
                   findViewById<TextView>(R.id.tvOldMoney).setText(String.format("¥%s", BigDecimal(spuBean.priceCost).setScale(2, RoundingMode.HALF_UP)))
                   //销售金额
                   findViewById<TextView>(R.id.tvJmoney).setText(String.format("%s", BigDecimal(spuBean.priceSales).setScale(2, RoundingMode.HALF_UP)))
                   //实付金额
                   findViewById<TextView>(R.id.tvPayPrice).setText(String.format("¥%s", BigDecimal(spuBean.priceSales).setScale(2, RoundingMode.HALF_UP)))
                   // The spec table switches to this SKU's genericSpec. A null value becomes "",
                   // which hides the table.
                   setSpecView(spuBean.genericSpec?:"")
               }else{
                   // A null parse result means no usable SKU, so buying is disabled until a valid
                   // choice comes back.
                   findViewById<LinearLayout>(R.id.buyLay).setEnabled(false)
               }
           }catch (e:Exception){
               e.printStackTrace()
               findViewById<LinearLayout>(R.id.buyLay).setEnabled(false)
           }
    }


    /**
     * Dispatches the dialog callbacks by position. 1 adds to the cart, 2 buys now, 3 closes the
     * page, 4 opens the share poster, 5 shares to WeChat and 6 shows the store card. Each branch
     * catches its own exceptions, so a failure only prints a stack trace.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        when(position){
           1->{//加入购物车
               try{
                   // data2 must be a ChooseSpuBean. Any other type throws, the catch swallows it,
                   // and nothing is posted.
                   val chooseSpuBean=data2 as ChooseSpuBean
                   val customerNo=SPUtils.spUtils.get(this,"userId","") as String
                   MyParms.maps.put("customerNo",customerNo)
                   MyParms.maps.put("quantity",chooseSpuBean.count)
                   // skuNo comes from the last setViewPrice. It is null if no SKU has been
                   // reported since the page was opened or a new intent arrived.
                   MyParms.maps.put("skuNo",skuNo)
                   // shopNo may have been replaced by setStoreDate after a store pick, so the cart
                   // entry goes to the store currently shown.
                   MyParms.maps.put("storeNo",shopNo)
                   //系统上下文
                   MyParms.maps.put("sessionContext",PublicTools.tools.getMap(applicationContext))
                   HttpRequest.httpRequest.postJsonRequest(this, MyParms.CART_ADDITION,MyParms.maps,this)
                   MyParms.maps.clear()
                   showLoadDialog()
               }catch (e:Exception){
                   e.printStackTrace()
               }
           }
           2->{//立即购买
              try{
                  // Without a loaded detail there is no title, template or status to build the
                  // order from, so a retry toast is shown instead.
                  if (goodsDetailsBean==null){
                      Toast.makeText(applicationContext,"请稍后重试", Toast.LENGTH_SHORT).show()
                      return
                  }
                  val selectSkuBean=data2 as ChooseSpuBean
                  //商品数据
                  val data=ArrayList<CartBean>()
                  val goodsData = CartBean()
                  goodsData.storeName=storeBean?.shopName
                  goodsData.storeNo=shopNo
                  goodsData.storeUrl=storeBean?.shopUrl
                  val goodsList=ArrayList<CartBean.ProductListBean>()
                  val goods= CartBean.ProductListBean()
                  goods.storeUrl=storeBean?.shopUrl
                  goods.templateNo=goodsDetailsBean?.templateNo
                  goods.attachmentUrl=selectSkuBean.attachmentUrl
                  goods.count=selectSkuBean.count
                  goods.ownFeat=selectSkuBean.ownFeat
                  // The spec number is the activity's skuNo, not a field of the dialog's bean. The
                  // price and count, by contrast, come from the dialog's bean.
                  goods.specsNo=skuNo
                  goods.productTitle=goodsDetailsBean?.productTitle
                  goods.priceCost=selectSkuBean.priceCost
                  goods.priceSales=selectSkuBean.priceSales
                  // A detail without status is treated as status 1.
                  goods.status=goodsDetailsBean?.status?:1
                  goods.productSource =1
                  goods.productNo=goodsDetailsBean?.productNo
                  goods.productNo=goodsDetailsBean?.productNo?:null
                  goodsList.add(goods)
                  goodsData.productList=goodsList
                  data.add(goodsData)
                  val intent=Intent(this,SubmitOrderActivity::class.java)
                  intent.putExtra(MyParms.PARAMS, JSON.toJSONString(data))
                  // The extra value 1 tells SubmitOrderActivity which business type this order
                  // belongs to.
                  intent.putExtra(MyParms.PARAMS_OTHER,1)//自营业务
                  startActivity(intent)
              }catch (e:Exception){
                  e.printStackTrace()
              }
           }
           // Position 3 closes the page.
           3->{
               finish()
           }
           4->{//分享
               try{
                   // Sharing needs both the loaded detail and a product key. Without them a retry
                   // toast is shown.
                   if (goodsDetailsBean==null||TextUtils.isEmpty(spuNo)){
                       Toast.makeText(applicationContext,"请稍后重试",Toast.LENGTH_SHORT).show()
                       return
                   }
                   val spuData= ShareBean()
                   val shareText=goodsDetailsBean?.shareText?:""
                   // An empty share text falls back to the product title.
                   spuData.shareText=if(TextUtils.isEmpty(shareText)) goodsDetailsBean?.productTitle else shareText
                   // Uses the first carousel image, or null when the detail has no images.
                   spuData.productImg=goodsDetailsBean?.spuImageUrlList?.getOrNull(0)?.imageUrl
                   spuData.productSpuNo=spuNo
                   spuData.productTitle=goodsDetailsBean?.productTitle
                   spuData.productPrice=goodsDetailsBean?.priceSales?:0.00
                   spuData.haveStatus=haveStatusPro
                   PostDialog(this,spuData).show()
               }catch (e:Exception){
                   e.printStackTrace()
               }
           }
           // Builds a WeChat mini-program page path from haveStatus and the sharer's stored
           // identifiers, then shares it with a thumbnail.
           5->{//微信分享
             try{
                 val status=goodsDetailsBean?.haveStatus
                 val skuImgList=goodsDetailsBean?.spuImageUrlList
                 val customerId=SPUtils.spUtils.get(this,"userId","") as String
                 val beInviteCode=SPUtils.spUtils.get(this,"invite","") as String
                 // level_sum defaults to -1 when it was never stored, and -1 is then written into
                 // the path.
                 val levelSum=SPUtils.spUtils.get(this,"level_sum",-1) as Int//市场层级
                 // Status 1 selects the first page path and every other value, including null,
                 // selects the shop page. For example, status 1 and spuNo "A1" give
                 // "packageA/autotrophy/details/details?spuNo=A1&beInviteCode=…".
                 val path = String.format(
                         "%s?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s",
                         when(status){
                           1-> "packageA/autotrophy/details/details"
                           2->"pages/shop/shopDetail/shopDetail"
                           else -> "pages/shop/shopDetail/shopDetail"
                         },spuNo,beInviteCode,customerId,levelSum
                 )
                 // With carousel images, the first image is fetched on a background thread and the
                 // share happens in onPostExecute on the main thread. A null bitmap means no share
                 // happens. Without images, a bundled picture is shared immediately.
                 if (skuImgList!=null&&skuImgList.size>0) {
                     val imgPath=skuImgList.get(0)?.imageUrl
                     // The anonymous task refers to the activity through
                     // this@SelfOwnedGoodsDetailsActivity. That lets it build the bitmap and share
                     // from within the activity.
                     object : AsyncTask<Void?, Void?, Bitmap?>() {
                         override fun doInBackground(vararg voids: Void?): Bitmap? {
                             return ImageLoadUtils.getBitmap(this@SelfOwnedGoodsDetailsActivity, imgPath)
                         }

                         override fun onPostExecute(newsBitMap: Bitmap?) {
                             super.onPostExecute(newsBitMap)
                             if (newsBitMap != null) {
                                 PublicTools.tools.shareToWxProudct(
                                         this@SelfOwnedGoodsDetailsActivity,
                                         path, newsBitMap)
                             }
                         }
                     }.execute()
                 } else {
                     // Fallback thumbnail for products that have no images.
                     val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6)
                     PublicTools.tools.shareToWxProudct(this,path,bitmap)
                 }
             }catch (e:Exception){
                 e.printStackTrace()
             }
           }
           // Position 6 performs the same store-card switch as concatBtn but leaves
           // defaultStoreBean untouched.
           6->{//查看门店
               try{
                   isCick=true
                   LoadingSelfDialog(this).show()
                   // Setting storeBean is what lets the rlSeeLay click open the store details.
                   storeBean=goodsDetailsBean?.store
                   findViewById<LinearLayout>(R.id.singleLay).setVisibility(View.GONE)
                   findViewById<LinearLayout>(R.id.llManyLay).setVisibility(View.VISIBLE)
                   findViewById<RelativeLayout>(R.id.rlSeeLay).setVisibility(View.VISIBLE)
                   setStoreDate(goodsDetailsBean?.store)
               }catch (e:Exception){
                   e.printStackTrace()
               }
           }
       }
    }

    /**
     * Opens the spec dialog and builds it only when there is no cached one. The dialog copies the
     * prices currently displayed, so a dialog built after setViewPrice shows the "¥"-prefixed old
     * price.
     */
    private fun specDialogShow(){
        if (productSpecDialog==null){
            val oldMoney=findViewById<TextView>(R.id.tvOldMoney).text.toString().trim()
            val discountPrice=findViewById<TextView>(R.id.tvJmoney).text.toString().trim()
            val specBean=SpecDialogBean()
            specBean.dspuNo=spuNo
            specBean.doldMoney=oldMoney
            specBean.dprice=discountPrice
            // Uses the first banner URL, which is "1" before any detail reply and "" when the
            // detail had no images.
            specBean.dimgPath = bannerList?.getOrNull(0)?:""
            specBean.dpresellStatus=goodsDetailsBean?.presellStatus?:0
            specBean.dhaveStatus=goodsDetailsBean?.haveStatus?:1
            specBean.dstatus=goodsDetailsBean?.status?:0
            specBean.productSource =goodsDetailsBean?.productSource?:1
            //实例化
            productSpecDialog= ProductSpecDialog(this,specBean,attrList,this)
            productSpecDialog?.setOtherListener(this)
        }
        productSpecDialog?.show()
        // showBtn is called on every open with the current dialogType (1 cart, 2 buy, 3 choose),
        // so one cached dialog can show different buttons.
        productSpecDialog?.showBtn(dialogType,null)
    }

    /**
     * 设置店铺数据
     * */
    private fun setStoreDate(storeData:GoodsDetailsBean.StoreBean?){
        // Shows a store card and makes that store current. A null storeData clears shopNo and
        // shows an empty name with the level "LV".
        shopNo=storeData?.shopNo
        // Skips the Glide load while the activity is finishing, since Glide refuses loads for a
        // destroyed activity.
        if (!isFinishing){
            Glide.with(this)
                    .load(storeData?.shopUrl)
                    .placeholder(R.mipmap.see_store)
                    .error(R.mipmap.see_store)
                    .into(findViewById<ImageView>(R.id.ivStore))
        }
        findViewById<TextView>(R.id.tvStoreName).setText(storeData?.shopName?:"")
        // Level codes "4" and "8" are shown as LV3 and LV4. Any other code is shown as is, so "5"
        // gives "LV5" and a missing level gives "LV".
        when(val levelStr=storeData?.levelVal?:""){
            "4" -> findViewById<TextView>(R.id.tvLevel).setText("LV3")
            "8" -> findViewById<TextView>(R.id.tvLevel).setText("LV4")
            else -> findViewById<TextView>(R.id.tvLevel).setText("LV$levelStr")
        }

    }


    var isCick=false //是否点击查看门店

    /**
     * Handles all the taps wired in initListener. Each data-dependent action first checks for a
     * loaded detail and otherwise shows a retry toast.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack,R.id.finishBtn -> finish()
            R.id.llCollectLay -> requestCollection()//收藏
            R.id.rlChooseLay->{//选择
                // Type 3 makes the dialog show its choose-only buttons. The type is set before the
                // empty-attribute check, so it stays 3 even when the dialog does not open.
                dialogType=3
                // The attributes come from skuValueJson. Without them the dialog has nothing to
                // offer.
                if (attrList==null||attrList?.size==0){
                    Toast.makeText(applicationContext,"请稍后重试选择规格数量",Toast.LENGTH_SHORT).show()
                }else{
                    specDialogShow()
                }
            }
            R.id.rlFreightLay->{//运费
                if (goodsDetailsBean==null){
                    Toast.makeText(applicationContext,"请稍后重试查看运费",Toast.LENGTH_SHORT).show()
                }else{
                    FreightDialog(this, goodsDetailsBean?.freigntData).show()
                }
            }
            R.id.concatBtn->{//查看门店
               if (goodsDetailsBean==null){
                   Toast.makeText(applicationContext,"请稍后重试",Toast.LENGTH_SHORT).show()
               }else{
                   // Switches from the single-store layout to the multi-store layout and shows the
                   // detail's own store.
                   isCick=true
                   LoadingSelfDialog(this).show()
                   storeBean=goodsDetailsBean?.store
                   // The store shown now is remembered as the default choice for the tvChoose
                   // picker.
                   defaultStoreBean=goodsDetailsBean?.store
                   findViewById<LinearLayout>(R.id.singleLay).setVisibility(View.GONE)
                   findViewById<LinearLayout>(R.id.llManyLay).setVisibility(View.VISIBLE)
                   findViewById<RelativeLayout>(R.id.rlSeeLay).setVisibility(View.VISIBLE)
                   setStoreDate(goodsDetailsBean?.store)
               }
            }
            R.id.rlSeeLay->{//店铺详情
                // storeBean is set only by concatBtn, dialog position 6 or a picker result. Until
                // then this opens nothing.
                if (goodsDetailsBean!=null&&storeBean!=null){
                    val intent=Intent(this,MerchantDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS,shopNo)
                    startActivity(intent)
                }else{
                    Toast.makeText(applicationContext,"请稍后重试查看店铺",Toast.LENGTH_SHORT).show()
                }
            }
            R.id.ivShare->{//分享
                if (goodsDetailsBean==null||TextUtils.isEmpty(spuNo)){
                    Toast.makeText(applicationContext,"请稍后重试",Toast.LENGTH_SHORT).show()
                }else{
                    val shareText=goodsDetailsBean?.shareText?:""
                    val spuData= ShareBean()
                    spuData.shareText=if(TextUtils.isEmpty(shareText)) goodsDetailsBean?.productTitle else shareText
                    spuData.productImg= goodsDetailsBean?.spuImageUrlList?.getOrNull(0)?.imageUrl
                    spuData.productSpuNo=spuNo
                    spuData.productTitle=goodsDetailsBean?.productTitle
                    spuData.productPrice=goodsDetailsBean?.priceSales?:0.00
                    // Unlike the poster share in dialog position 4, this dialog also gets the cost
                    // price and the store's number and level.
                    spuData.priceCost=goodsDetailsBean?.priceCost?:0.00
                    spuData.haveStatus=haveStatusPro
                    spuData.StorShopNo=goodsDetailsBean?.store?.shopNo
                    spuData.storeLevel=goodsDetailsBean?.store?.levelVal
                    ShareProductDialog(this,spuData).show()
                }
            }
            R.id.ivRight->{//更多
             MoreDialog(this,this,isOnline).show()
            }
            R.id.ivToTop->{
                val scrollView=findViewById<NestedScrollView>(R.id.scrollView)
                // fling(0) stops any fling in progress so the smooth scroll to the top is not
                // overridden.
                scrollView.fling(0)
                scrollView.smoothScrollTo(0,0)
            }
            R.id.tvRefresh->{//刷新
               // Unlike pull-to-refresh, this reload shows the loading dialog.
               requestData(true)
               requestSkuImgs()
               productSpecDialog=null
            }
            R.id.addCarBtn->{//加车
                // Type 1 makes the dialog show the add-to-cart button.
                dialogType=1
                specDialogShow()
            }
            R.id.buyLay ->{//购买
              // Type 2 makes the dialog show the buy-now button.
              dialogType=2
              specDialogShow()
            }
            R.id.tvCar->{//购物车
                startActivity(Intent(this,ShoppingCartActivity::class.java))
            }
            R.id.tvUp->{//收起
                findViewById<TextView>(R.id.tvUp).visibility=View.GONE
                findViewById<TextView>(R.id.tvDown).visibility=View.VISIBLE
                // Collapses the description to one line ending in an ellipsis. valueOf("END")
                // resolves to TruncateAt.END.
                findViewById<TextView>(R.id.tvProductInfo).setSingleLine(true)
                findViewById<TextView>(R.id.tvProductInfo).setEllipsize(TextUtils.TruncateAt.valueOf("END"))
            }
            R.id.tvDown->{//展开
                findViewById<TextView>(R.id.tvUp).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tvDown).visibility=View.GONE
                // Restores multi-line display. The previously set ellipsize only takes effect in
                // single-line mode.
                findViewById<TextView>(R.id.tvProductInfo).setSingleLine(false)
            }
            R.id.tvStore->{//联系客服
                startActivity(Intent(this,ContactOwnerActivity::class.java)
                        .putExtra(MyParms.PARAMS,shopNo))
            }
            // Opens the store picker with the remembered default store, which may be null, and the
            // product key. Request code 666 is matched in onActivityResult.
            R.id.tvChoose->{//是够选择店铺
                if (TextUtils.isEmpty(shopNo)|| TextUtils.isEmpty(spuNo)){
                    Toast.makeText(applicationContext,"请稍后重试",Toast.LENGTH_SHORT).show()
                    return
                }
                val intent=Intent(this, ChooseBusinessActivity::class.java)
                val bundle= Bundle()
                bundle.putSerializable(MyParms.PARAMS,defaultStoreBean)
                intent.putExtras(bundle)
                intent.putExtra(MyParms.PARAMS_OTHER,spuNo)
                startActivityForResult(intent,666)
            }
        }
    }


    /**
     * Applies the store picked in ChooseBusinessActivity. Only a StoreBean result with RESULT_OK
     * changes anything.
     */
    override fun  onActivityResult(requestCode:Int , resultCode:Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 666) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val data=data?.getSerializableExtra(MyParms.PARAMS)
                if(data is GoodsDetailsBean.StoreBean){
                    // Setting storeBean lets rlSeeLay open this store, and setStoreDate also makes
                    // its shopNo the current store.
                    storeBean=data
                    setStoreDate(data)
                }
            }
        }
    }
    /**
     * The carousel auto-scrolls only while the page is in the foreground.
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
     * Builds one carousel page that shows a single image URL.
     */
    inner  class BannerViewHolder : MZViewHolder<String> {
        private var mImageView: ImageView? = null
        override fun createView(context: Context): View {
            // Inflating with a null parent leaves the layout params to MZBannerView when it
            // attaches the view.
            val view = LayoutInflater.from(context).inflate(R.layout.banner_details_item, null)
            mImageView = view.findViewById<View>(R.id.banner_image) as ImageView
            return view
        }
        /**
         * Loads the URL with full disk caching. An invalid or null URL shows the default product
         * image.
         */
        override fun onBind(context: Context, position: Int, data: String) {
            if (mImageView!=null){
              Glide.with(context)
                      .load(data)
                      .diskCacheStrategy(DiskCacheStrategy.ALL)
                      .error(R.mipmap.product_defautl)
                      .fallback(R.mipmap.product_defautl)
                      .into(mImageView!!)
            }
        }
    }
    /**
     * 获取规格数据
     * */
    internal fun setAttribute(attr:String?){
        // Rebuilds attrList from a JSON array of objects that each carry keyName and a
        // comma-separated vals string. An empty input leaves the previous list untouched. An error
        // stops the loop but keeps the entries added so far.
        try {
            if (!TextUtils.isEmpty(attr)) {
                attrList = ArrayList()
                val array=JSON.parseArray(attr)
                for (i in 0 until array.size){
                    val attrBean=array.getJSONObject(i)
                    val keyName=attrBean.getString("keyName")
                    val arrayString=attrBean.getString("vals")
                    // For example, vals "red,blue" becomes ["red","blue"], while an empty string
                    // becomes a single empty entry.
                    val vals=arrayString.split(",")
                    attrList?.let {
                        val attribute = AttributeBean()
                        attribute.keyName=keyName
                        attribute.vals=vals
                        it.add(attribute)
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * 设置规格
     * */
    internal fun setSpecView(specStr:String){
        // Fills the spec table from one of two JSON shapes and shows the table only when at least
        // one row results. Empty input hides it.
        try {
            if (TextUtils.isEmpty(specStr)){
                findViewById<TextView>(R.id.tvSpec).visibility=View.GONE
                findViewById<CardView>(R.id.cvSpecLay).visibility = View.GONE
            }else if(specStr.contains("groupName")){
                specList?.clear()
                val array=JSON.parseArray(specStr)
                for (j in 0 until array.size) {
                    val jsonObject = array.getJSONObject(j)
                    // Each paramList is re-serialized and then parsed as SpecParamsBean rows.
                    val specArray=JSON.parseArray(jsonObject.getJSONArray("paramList").toString(), SpecParamsBean::class.java)
                    if (specArray!=null&&specArray.size>0){
                        specList?.addAll(specArray)
                    }
                }
                val list = specList
                if (list != null && list.size > 0) {
                    findViewById<TextView>(R.id.tvSpec).visibility=View.VISIBLE
                    findViewById<CardView>(R.id.cvSpecLay).visibility = View.VISIBLE
                    productSpecAdapter?.notifyDataSetChanged()
                }else{
                    findViewById<TextView>(R.id.tvSpec).visibility=View.GONE
                    findViewById<CardView>(R.id.cvSpecLay).visibility = View.GONE
                }
            }else {
                // The flat shape is an array of rows. Rows with empty or null vals are dropped. A
                // null or empty array leaves the current rows and visibility as they were.
                val list = JSON.parseArray(specStr, SpecParamsBean::class.java)
                if (list != null && list.size > 0) {
                    //过滤数据
                    val filterList=list.filter { (it?.vals?:"").length>0 }
                    if (filterList!=null&&filterList.isNotEmpty()){
                        specList?.clear()
                        specList?.addAll(filterList)
                        findViewById<TextView>(R.id.tvSpec).visibility=View.VISIBLE
                        findViewById<CardView>(R.id.cvSpecLay).visibility = View.VISIBLE
                        productSpecAdapter?.notifyDataSetChanged()
                    }else{
                        findViewById<TextView>(R.id.tvSpec).visibility=View.GONE
                        findViewById<CardView>(R.id.cvSpecLay).visibility = View.GONE
                    }
                }
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Applies one successful reply on the UI thread, branching on the endpoint that produced it.
     * The payload is read from the body's "data" object.
     */
    internal inner class RequestSuccessRunnable(private val action:String, private val body:JSONObject?):Runnable{
        @SuppressLint("SetTextI18n")
        override fun run() {
            val  data=body?.getJSONObject("data")
            if (action== MyParms.PRODUCT_DETAIL){
                try {
                  // The product JSON sits under data.product. A parse failure throws into the
                  // catch, which swaps in the error layout.
                  val product=data?.getString("product")
                  goodsDetailsBean= JSON.parseObject(product, GoodsDetailsBean::class.java)
                  // Old carousel and detail images are dropped first so a reload never appends to
                  // the previous product's images.
                  bannerList?.clear()
                  imageList?.clear()
                  productImgAdapter?.notifyDataSetChanged()
                  //轮播图
                  val spuImageName=goodsDetailsBean?.spuImageUrlList
                   // Each image becomes a banner page. A missing URL becomes "", which
                   // BannerViewHolder shows as the default image.
                   if(spuImageName!=null&&spuImageName!!.size>0){
                       for(bean in spuImageName!!){
                           bannerList?.add(bean.imageUrl?:"")
                       }
                   }
                   //spu数组
                   bannerView?.setPages(bannerList, object : MZHolderCreator<BannerViewHolder> {
                        override fun createViewHolder(): BannerViewHolder {
                            return BannerViewHolder()
                        }
                   })
                  //当前个数
                  val currentSize=(bannerView?.getCurrentIndex()?:0)+1
                  // The counter is one-based, so the first of four images shows "1/4".
                  findViewById<TextView>(R.id.tvCurrent).setText(String.format("%s/%s",currentSize,bannerList?.size?:0))
                  //状态
                  haveStatusPro=(goodsDetailsBean?.haveStatus)?:2

                  // haveStatus 1 shows the single-layout section and every other value shows the
                  // many-layout section. A missing value behaves like 1 and also sets
                  // haveStatusPro to 1.
                  val haveStatus=goodsDetailsBean?.haveStatus
                  if (haveStatus!=null){
                      when(haveStatus){
                          1->{
                              findViewById<RelativeLayout>(R.id.rlManyLay).setVisibility(View.GONE)
                              findViewById<LinearLayout>(R.id.llSingleLay).setVisibility(View.VISIBLE)
                          }
                          else->{//其他
                              findViewById<RelativeLayout>(R.id.rlManyLay).setVisibility(View.VISIBLE)
                              findViewById<LinearLayout>(R.id.llSingleLay).setVisibility(View.GONE)
                          }
                      }
                  }else{
                      haveStatusPro=1
                      findViewById<RelativeLayout>(R.id.rlManyLay).setVisibility(View.GONE)
                      findViewById<LinearLayout>(R.id.llSingleLay).setVisibility(View.VISIBLE)
                  }
                  //多规格数据
                   val skuList=goodsDetailsBean?.skuValueJson
                   // Only a non-empty skuValueJson rebuilds attrList. Otherwise the attributes
                   // from the last load remain.
                   if (!TextUtils.isEmpty(skuList)){
                       setAttribute(skuList)
                   }
                   //规格数据
                   val genericSpec=goodsDetailsBean?.genericSpec
                   // The spec table starts from the product's own genericSpec. A chosen SKU later
                   // replaces it through setViewPrice.
                   if (TextUtils.isEmpty(genericSpec)){
                       findViewById<View>(R.id.tvSpec).visibility=View.GONE
                       findViewById<View>(R.id.cvSpecLay).visibility=View.GONE
                   }else{
                       setSpecView(genericSpec!!)
                   }
                   //商品编码
                   findViewById<TextView>(R.id.tvProductNo).setText(String.format("商品编码:%s",goodsDetailsBean?.productNo))
                   //商品详情
                   findViewById<TextView>(R.id.tvProductInfo).setText(String.format("    %s",goodsDetailsBean?.productTitle?:" "))
                   //价格
                   findViewById<TextView>(R.id.tvMoney).setText(String.format("¥%s", BigDecimal(goodsDetailsBean?.priceSales?:0.0).setScale(2, RoundingMode.HALF_UP)))
                   //库存
                   findViewById<TextView>(R.id.tvCount).setText(String.format("库存%s",goodsDetailsBean?.count?:0))
                  //运费
                   val templateName=goodsDetailsBean?.freigntData?.templateName
                   // An empty template name shows the prompt "选择快递" instead.
                   findViewById<TextView>(R.id.tvFTemplate).text=if(TextUtils.isEmpty(templateName)) "选择快递" else templateName
                   // Only chooseStatus "0" shows and enables the spec chooser row. Any other
                   // value, including null, hides it.
                   if (goodsDetailsBean?.chooseStatus=="0"){//启用选择
                       findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled=true
                       findViewById<RelativeLayout>(R.id.rlChooseLay).visibility=View.VISIBLE
                   }else{//禁用选择开关
                       findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled=false
                       findViewById<RelativeLayout>(R.id.rlChooseLay).visibility=View.GONE
                   }
                   //多店铺数据
                    val storeBean=goodsDetailsBean?.store
                    // The detail's store becomes current again, which replaces any store chosen in
                    // the picker.
                    setStoreDate(storeBean)
                    // Only storeFlag "1" shows the store-details row.
                    if (goodsDetailsBean?.storeFlag=="1"){//启用选择
                        findViewById<RelativeLayout>(R.id.rlSeeLay).isEnabled=true
                        findViewById<RelativeLayout>(R.id.rlSeeLay).visibility=View.VISIBLE
                    }else{//禁用查看门店开关
                        findViewById<RelativeLayout>(R.id.rlSeeLay).isEnabled=false
                        findViewById<RelativeLayout>(R.id.rlSeeLay).visibility=View.GONE
                    }
                   //商品详情图
                   val imgUrlPath=goodsDetailsBean?.productContentList
                   // Detail images are appended to the already-cleared imageList. Entries without
                   // a URL become "".
                   if (imgUrlPath!=null&&imgUrlPath.size>0){
                       imgUrlPath?.let {
                           for( beanImg in it){
                               imageList?.add(beanImg?.productUrl?:"")
                           }
                       }
                       productImgAdapter?.notifyDataSetChanged()
                   }
                } catch (e:Exception) {
                    // Any error while applying the detail hides the normal content and shows the
                    // error layout. tvRefresh can then retry.
                    findViewById<View>(R.id.norLay).setVisibility(View.GONE)
                    findViewById<View>(R.id.errorLay).setVisibility(View.VISIBLE)
                    e.printStackTrace()
                }
            }else if(action== MyParms.FAVORITE_ADD){//收藏
                try{
                    // The flag flips only after the server confirms, and the next
                    // requestCollection reads it to pick the endpoint.
                    collectionFlag=true
                    findViewById<ImageView>(R.id.ivStar).setImageResource(R.mipmap.product_star_select)
                    findViewById<TextView>(R.id.tvStarText).setText("已收藏")
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }else if(action== MyParms.FAVORITE_MAINTENANCE){//取消收藏
                try{
                    collectionFlag=false
                    findViewById<ImageView>(R.id.ivStar).setImageResource(R.mipmap.product_star_unselect)
                    findViewById<TextView>(R.id.tvStarText).setText("收藏")
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }else if(action== MyParms.PRODUCT_IMAGE){
                 // The description overwrites tvProductInfo, which the detail reply also sets to
                 // the title, so the reply that arrives last decides the text. A missing
                 // description shows blanks.
                 findViewById<TextView>(R.id.tvProductInfo).setText(data?.getString("contactorDesc")?:"  ")
                //赋值
                if (!TextUtils.isEmpty(data?.getString("descUrl"))) {
                    // The description URL is stored as a view tag under the imageLoader_uri id.
                    findViewById<TextView>(R.id.tvProductInfo).setTag(R.id.imageLoader_uri,data?.getString("descUrl"))
                }
            }else if(action== MyParms.CART_ADDITION){//加入购物车
              try{
                  // The server's reply text is shown, or an empty toast when the body lacks it.
                  Toast.makeText(applicationContext, body?.getJSONObject("transactionStatus")?.getString("replyText")?:"", Toast.LENGTH_SHORT).show()
              }catch (e:Exception){
                  e.printStackTrace()
              }
            }
        }
    }


    /**
     * Both runnables go through runOnUiThread in this order, so the reply is applied before the
     * refresh header and loading dialog close.
     */
    override fun requestSuccess(action:String, body: JSONObject?) {
        runOnUiThread(RequestSuccessRunnable(action,body))
        runOnUiThread { finishLoad() }
    }


    /**
     * Every failure closes the loading UI. Only a failed detail request swaps in the error layout,
     * because the page has nothing to show without it.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread(object :Runnable{
            override fun run() {
                finishLoad()
                if (action== MyParms.PRODUCT_DETAIL){
                    findViewById<View>(R.id.norLay).setVisibility(View.GONE)
                    findViewById<View>(R.id.errorLay).setVisibility(View.VISIBLE)
                }
            }
        })
    }

    /**
     * A fault closes the loading UI and shows the given message as a toast for any endpoint.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread(object :Runnable{
            override fun run() {
               finishLoad()
               Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
            }
        })
    }
    /**
     * Ends pull-to-refresh and the loading dialog. It is called after every request outcome,
     * whichever of the two was active.
     */
    internal fun finishLoad(){
        findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        disLoadDialog()
    }

    /**
     * Drops the loaded detail and empties the shared lists once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        goodsDetailsBean=null
        defaultStoreBean=null
        bannerList?.clear()
        imageList?.clear()
        specList?.clear()
        attrList?.clear()
    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }
    override fun onPageScrollStateChanged(state: Int) {
    }
}
