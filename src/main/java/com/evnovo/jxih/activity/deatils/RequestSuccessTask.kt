/*
 * Applies one successful server response to the open product details screen, picking the branch by
 * the action key it was built with. Most branches parse part of the JSON body with fastjson and
 * copy values into fields, lists and adapters on PublicProductsDetailsActivity. They also switch
 * that activity's views on and off. The product detail branch fills most of the page, as ordered
 * blocks: availability, banner, group buy, flash sale, first-order offer, prices, labels,
 * description, favourite, insurance, store, specs and comments. The image branch also chains the
 * next request by calling requestPing. Every branch reads and writes activity views, so the task
 * has to run on the main thread.
 */
package com.evnovo.jxih.activity.deatils

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.CommonDataBean
import com.evnovo.jxih.bean.FirstOrderBean
import com.evnovo.jxih.bean.GoodsDetailsBean
import com.evnovo.jxih.bean.RecentOrderBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zhy.view.flowlayout.TagFlowLayout

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Holds the target activity, the action key that selects the branch, and the response body. The
 * body may be null; each branch then falls back to an empty string or a null object before
 * parsing.
 */
class RequestSuccessTask(private val activity: PublicProductsDetailsActivity, private val action: String, private val body: JSONObject?) : Runnable {
    override fun run() {
        // Any exception in any branch, such as a parse failure or a missing view, is caught below.
        // The rest of that branch is then skipped, so the screen keeps whatever was already
        // updated before the failure.
        try {
            // Runs before the action check, so the loading state ends for every action, including
            // ones that match no branch.
            activity.finishLoad()
            when (action) {
                MyParms.GROUP_WORK -> {
                    // A missing body or "recentOrderList" array becomes an empty string before
                    // parsing. The recent orders are read as RecentOrderBean entries.
                    val str = (body?.getJSONArray("recentOrderList") ?: "").toString()
                    val data: MutableList<RecentOrderBean> =
                        JSON.parseArray(str, RecentOrderBean::class.java)
                    // Only a non-empty result replaces pinList. An empty one leaves the previous
                    // orders and the handler schedule untouched.
                    if (data != null && data.size>0){
                        // Resets the position to the first order, since the list is about to be
                        // replaced.
                        activity.pinIndex = 0
                        if (activity.pinList == null) {
                            activity.pinList = arrayListOf()
                        }
                        activity.pinList?.clear()
                        activity.pinList?.addAll(data)
                        // Creates the handler on first use, then queues TYPE_VALUE_A to run 7000
                        // ms (7 seconds) later.
                        if (activity.handler == null){
                            activity.handler = PublicProductsDetailsActivity.MyHandler(activity)
                        }
                        activity.handler?.sendEmptyMessageDelayed(activity.TYPE_VALUE_A,7000)
                    }
                }
                MyParms.SKU_NEW -> {
                    // Hands the "data" object to setViewPrice as JSON text, or an empty string
                    // when the body or the object is missing.
                    activity.setViewPrice((body?.getJSONObject("data") ?: "").toString())
                }
                MyParms.FAVORITE_MAINTENANCE -> {
                    // The flag is set to not collected, matching the not-collected image set
                    // below.
                    activity.collectionFlag = false
                    activity.findViewById<ImageView>(R.id.ivCollection).setImageResource(R.mipmap.collection_nor)
                    Toast.makeText(activity.applicationContext, "取消收藏成功", Toast.LENGTH_SHORT).show()
                }
                MyParms.FAVORITE_ADD -> {
                    // The flag is set to collected, matching the collected image set below.
                    activity.collectionFlag = true
                    activity.findViewById<ImageView>(R.id.ivCollection).setImageResource(R.mipmap.collection_sel)
                    Toast.makeText(activity.applicationContext, "收藏成功", Toast.LENGTH_SHORT).show()
                }
                MyParms.CART_ADDITION -> {
                    // Closes the spec dialog only when it exists and is on screen, then confirms
                    // the cart addition with a toast.
                    if(activity.productSpecDialog != null && activity.productSpecDialog!!.isShowing){
                        activity.productSpecDialog?.dismiss()
                    }
                    Toast.makeText(activity.applicationContext, "加入购物车成功", Toast.LENGTH_SHORT).show()
                    // Any code that observes the "type" key on LiveEventBus receives the "refresh"
                    // string.
                    LiveEventBus.get("type", String::class.java).post("refresh") //发送一条字符串Str，用作标字符串
                }
                MyParms.PRODUCT_IMAGE -> {
                    val imageList = body?.getJSONArray("productDetailImageList")
                    // The image list is cleared and rebuilt only when the response has at least
                    // one entry. Entries with an empty "attachmentUrl" are skipped, so the adapter
                    // may end up with fewer images than the response had.
                    if (imageList!=null && imageList.size>0){
                        activity.imageList?.clear()
                        for (i in 0 until imageList.size){
                            val url = imageList.getJSONObject(i).getString("attachmentUrl")
                            if (!TextUtils.isEmpty(url)){
                                activity.imageList?.add(url)
                            }
                        }
                        activity.productImgAdapter?.notifyDataSetChanged()
                    }
                    // Called whether or not any images came back, so the next request always
                    // follows this response.
                    activity.requestPing()
                }
                MyParms.PRODUCT_DETAIL->{
                    val str = (body?.getJSONObject("data") ?: "").toString()
                    // A missing "data" object parses from an empty string. A null bean shows the
                    // error layout in place of the normal one.
                    activity.goodsDetailsBean = JSON.parseObject(str, GoodsDetailsBean::class.java)
                    if(activity.goodsDetailsBean != null){
                        // haveStatusPro falls back to 2 when the bean has no haveStatus.
                        activity.haveStatusPro =  activity.goodsDetailsBean?.haveStatus ?: 2
                        activity.findViewById<View>(R.id.norLay).visibility = View.VISIBLE
                        activity.findViewById<View>(R.id.errorLay).visibility = View.GONE
                    }else{
                        activity.findViewById<View>(R.id.norLay).visibility = View.GONE
                        activity.findViewById<View>(R.id.errorLay).visibility = View.VISIBLE
                    }
                    // Pre-sale products (presellStatus 1) get the choose row and the freight row
                    // made unclickable, with share and the bottom buttons hidden. The status block
                    // below runs after this one, so its clickable settings win. For example, a
                    // pre-sale product with status 2 ends with both rows clickable again. The
                    // label block further down can change the freight row once more.
                    if (activity.goodsDetailsBean?.presellStatus == 1){  //属于预售商品
                        activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isClickable = false
                        activity.findViewById<LinearLayout>(R.id.rlFreightLay).isClickable = false
                        activity.findViewById<TextView>(R.id.tvSelfPreSale).visibility = View.VISIBLE
                        activity.findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.llBtnLay).visibility = View.GONE
                    }else {
                        activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isClickable = true
                        activity.findViewById<LinearLayout>(R.id.rlFreightLay).isClickable = true
                        activity.findViewById<TextView>(R.id.tvSelfPreSale).visibility = View.GONE
                        activity.findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.llBtnLay).visibility = View.VISIBLE
                    }
                    // Status 2 marks the product as online and enables the buttons. Any other
                    // status, including a null bean, shows the off-shelf notice and disables them.
                    if (activity.goodsDetailsBean?.status == 2){  //商品上架
                        activity.online = true
                        activity.findViewById<TextView>(R.id.tvProductOff).visibility = View.GONE
                        activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isClickable = true
                        activity.findViewById<LinearLayout>(R.id.rlFreightLay).isClickable = true
                        activity.btnEnable(true)
                    }else{  //商品下架
                        activity.online = false
                        activity.findViewById<TextView>(R.id.tvProductOff).visibility = View.VISIBLE
                        activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isClickable = false
                        activity.findViewById<LinearLayout>(R.id.rlFreightLay).isClickable = false
                        activity.btnEnable(false)
                    }

                    //轮播
                    val spuImageUrlList = activity.goodsDetailsBean?.spuImageUrlList
                    // The banner is replaced only when the bean has an image list and bannerList
                    // already holds entries. The counter starts at the first page, for example
                    // "1/4" for four images. A null imageUrl is added as an empty string.
                    if (spuImageUrlList != null && activity.bannerList!!.size>0) {
                        activity.findViewById<TextView>(R.id.tvCurrent).text = String.format( "%s/%s",1,spuImageUrlList.size)
                        activity.bannerList?.clear()
                        for (e in spuImageUrlList){
                            activity.bannerList?.add(e.imageUrl?:"")
                        }
                        // New pages are set through PublicProductsDetailsBannerCreator, then the
                        // banner is started again.
                        activity.bannerView?.setPages(activity.bannerList,PublicProductsDetailsBannerCreator<com.evnovo.jxih.view.banner.MZViewHolder<Any>>(activity))
                        activity.bannerView?.start()
                    }

                    val bean = activity.goodsDetailsBean?.limitTimeGroupPurchaseData
                    // A non-null limitTimeGroupPurchaseData switches the page into group-buy mode.
                    // The button text, share icon, price badge and group panel all change
                    // together.
                    if(bean != null) { //拼团中
                        activity.findViewById<TextView>(R.id.tvJxj).text = "立即拼团"
                        activity.findViewById<ImageView>(R.id.ivShare).setImageResource(R.mipmap.yqpt)
                        activity.findViewById<LinearLayout>(R.id.llPinLay).visibility = View.VISIBLE
                        val drawable = activity.resources.getDrawable(R.mipmap.jxptj)
                        drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
                        activity.findViewById<TextView>(R.id.tvJmoney).setCompoundDrawables(null,null,drawable,null)
                        // The countdown length is the endTime timestamp minus the nowTime
                        // timestamp. The local names are swapped relative to what they hold. A
                        // missing time is parsed from "0".
                        val endMiles = PublicTools.tools.Date2TimeStamp(bean.nowTime?:"0")
                        val startMiles = PublicTools.tools.Date2TimeStamp(bean.endTime?:"0")
                        if (startMiles > endMiles) {
                            val newMiles = startMiles - endMiles
                            // Cancels any running downTimer so that initPinTime starts from the
                            // new difference alone.
                            if (activity.downTimer != null) {
                                activity.downTimer!!.cancel()
                            }
                            activity.initPinTime(newMiles)
                        }else{
                            // When the end time is not after the current time, a zeroed countdown
                            // is shown and no timer is started.
                            activity.findViewById<TextView>(R.id.tvPinTime)?.text = String.format("距结束00:00:00")
                        }

                        val tvPin = activity.findViewById<TextView>(R.id.tvPin)
                        // The progress bar is scaled to maxPeople and filled to attendPeople. For
                        // example, 3 attendees out of 10 fills 30 percent.
                        tvPin.text = String.format("已拼%s单,仅差%s单达成拼团价", bean.attendPeople,bean.deltaPeople)
                        val pbPin = activity.findViewById<ProgressBar>(R.id.pbPin)
                        pbPin.max = bean.maxPeople
                        pbPin.progress = bean.attendPeople
                        //拼团说明
                        val detailRemark = bean.detailRemark
                        // The explanation is shown only when the remark has non-whitespace text.
                        // Null, empty and blank remarks all hide it.
                        if (detailRemark.isNullOrEmpty()){
                            activity.findViewById<TextView>(R.id.tvPinExplain).visibility = View.GONE
                        } else if (detailRemark.isNullOrBlank()){
                            activity.findViewById<TextView>(R.id.tvPinExplain).visibility = View.GONE
                        }else {
                            activity.findViewById<TextView>(R.id.tvPinExplain).visibility = View.VISIBLE
                            activity.findViewById<TextView>(R.id.tvPinExplain).text = detailRemark
                        }
                    }else{  //没在拼团
                        // Not in group-buy mode: these views go back to the plain purchase text,
                        // the share icon and the label badge, and the group panel is hidden.
                        activity.findViewById<TextView>(R.id.tvJxj).text = "立即购买"
                        activity.findViewById<ImageView>(R.id.ivShare).setImageResource(R.mipmap.share_deatils)
                        activity.findViewById<LinearLayout>(R.id.llPinLay).visibility = View.GONE
                        val drawable = activity.resources.getDrawable(R.mipmap.ic_label)
                        drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
                        activity.findViewById<TextView>(R.id.tvJmoney).setCompoundDrawables(null,null,drawable,null)
                    }

                    //秒杀中
                    val seckillData = activity.goodsDetailsBean?.seckillProductDetailData
                    // A null seckillProductDetailData hides the whole flash-sale section.
                    if (seckillData == null){   //没有秒杀
                        activity.findViewById<LinearLayout>(R.id.llKillLay).visibility = View.GONE
                    }else {
                        activity.findViewById<LinearLayout>(R.id.llKillLay).visibility = View.VISIBLE
                        // seckillStatus 3 shows the notice layout in place of the progress layout.
                        // Every other status goes to the progress branch.
                        if (seckillData.seckillStatus ==3){    //未开始
                            activity.findViewById<RelativeLayout>(R.id.rlKillLay).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.rlKillNoticeLay).visibility = View.VISIBLE
                            val startStrs = (seckillData.seckilStartTime?:"")
                            // The start time must have exactly one space, and its date part must
                            // split into three hyphen fields. Otherwise the notice time text keeps
                            // its previous content.
                            if (startStrs.isNotEmpty() && !TextUtils.isEmpty(startStrs)&& startStrs.split(" ").size==2){
                                val split:List<String> = startStrs.split(" ")[0].split("-")
                                if (split.size ==3){
                                    // Month and day come from the second and third fields, each
                                    // with one leading zero removed. For example, "03" becomes "3"
                                    // and "10" stays "10".
                                    var clockM = split[1]
                                    var clockD = split[2]
                                    if(clockM.startsWith("0")){
                                        clockM = clockM.removeRange(0,1)
                                    }
                                    if(clockD.startsWith("0")){
                                        clockD = clockD.removeRange(0,1)
                                    }
                                    activity.findViewById<TextView>(R.id.tvNoticeTime).text = String.format("明日 (%s月%s日)",clockM,clockD)
                                }
                            }
                            // A null price becomes 0, giving 0.00. BigDecimal(Double) keeps the
                            // double's exact binary value before rounding half-up to two places.
                            // For example, 12.5 gives 12.50.
                            activity.findViewById<TextView>(R.id.tvNoticePrice).text = String.format("秒杀价: ¥%s", BigDecimal(seckillData.seckillPrice?:0.toDouble()).setScale(2, RoundingMode.HALF_UP))

                        }else{
                            activity.findViewById<RelativeLayout>(R.id.rlKillLay).visibility = View.VISIBLE
                            activity.findViewById<LinearLayout>(R.id.rlKillNoticeLay).visibility = View.GONE
                            val seckilStartTime = PublicTools.tools.Date2TimeStamp(seckillData.nowTime?:"0")
                            val endtime = PublicTools.tools.Date2TimeStamp(seckillData.seckillEndTime?:"0")
                            // An end time earlier than the current time shows a full bar and
                            // sold-out text, and no countdown is started.
                            if (endtime < seckilStartTime) {
                                activity.findViewById<ProgressBar>(R.id.pbKill).max = 100
                                activity.findViewById<ProgressBar>(R.id.pbKill).progress = 100
                                activity.findViewById<TextView>(R.id.tvKillState).text = "已抢完"
                            }else{
                                val drawable = activity.resources.getDrawable(R.mipmap.jxmsj)
                                drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
                                activity.findViewById<TextView>(R.id.tvJmoney).setCompoundDrawables(null,null,drawable,null)
                                // The bar is scaled to the stock limit and filled with the sold
                                // count.
                                activity.findViewById<ProgressBar>(R.id.pbKill).max = (seckillData.limitMaxStock)
                                activity.findViewById<ProgressBar>(R.id.pbKill).progress = (seckillData.saledStock)
                                // When sold reaches or passes the limit, the add button layout is
                                // hidden. A grey, unclickable sold-out button is shown in its
                                // place.
                                if (seckillData.saledStock >= seckillData.limitMaxStock){
                                    activity.findViewById<LinearLayout>(R.id.llAddBtnLay).visibility = View.GONE
                                    activity.findViewById<TextView>(R.id.tvKillState).text = "已抢完"
                                    activity.findViewById<TextView>(R.id.tvSlotBtn).apply {
                                        isClickable = false
                                        visibility = View.VISIBLE
                                        text = "已抢完"
                                        background = resources.getDrawable(R.drawable.hui_da_20_circle_shape_bg)
                                    }
                                }else{
                                    // Percent sold is sold × 100 ÷ limit, rounded half-up to a
                                    // whole number. For example, 37 of 120 gives 3700 ÷ 120 =
                                    // 30.83, shown as "31%".
                                    activity.findViewById<TextView>(R.id.tvKillState).text =  String.format("已抢%s%s",BigDecimal(seckillData.saledStock * 100).divide(BigDecimal(seckillData.limitMaxStock),0,RoundingMode.HALF_UP) ,"%")
                                }
                                // Shares downTimer and initPinTime with the group-buy countdown.
                                // Whichever block runs last sets the timer.
                                val newMiles = endtime - seckilStartTime
                                if (activity.downTimer != null) {
                                    activity.downTimer!!.cancel()
                                }
                                activity.initPinTime(newMiles)
                            }
                        }
                    }

                    //新客首单
                    if (activity.goodsDetailsBean!=null && activity.goodsDetailsBean!!.productSource == 5){
                        val freeData = body?.getJSONObject("data")?.getJSONObject("marketFirstOrderData")
                        val freeBean: FirstOrderBean? = JSON.parseObject((freeData?:"").toString(),FirstOrderBean::class.java)
                        if(freeBean == null){
                            activity.findViewById<LinearLayout>(R.id.llNewCustomFreeLay).visibility = View.GONE
                        }else{
                            activity.findViewById<LinearLayout>(R.id.llNewCustomFreeLay).visibility = View.VISIBLE
                            // The activity number is stored as the layout's tag, together with the
                            // offer text.
                            activity.findViewById<LinearLayout>(R.id.llNewCustomFreeLay).tag = freeBean.activityNo
                            activity.findViewById<TextView>(R.id.tvFreeContent).text = freeBean.copywriting
                        }
                    }else{
                        activity.findViewById<LinearLayout>(R.id.llNewCustomFreeLay).visibility = View.GONE
                    }

                    // Missing prices show as 0.00. BigDecimal.valueOf uses the double's string
                    // form, so 19.9 shows as "19.90".
                    activity.findViewById<TextView>(R.id.tvOldMoney).text = String.format("¥%s", BigDecimal.valueOf(activity.goodsDetailsBean?.priceCost?:0.toDouble()).setScale(2, RoundingMode.HALF_UP))
                    activity.findViewById<TextView>(R.id.tvJmoney).text = String.format("%s", BigDecimal.valueOf(activity.goodsDetailsBean?.priceSales?:0.toDouble()).setScale(2, RoundingMode.HALF_UP))

                    val ownBrand: Int = activity.goodsDetailsBean?.ownBrand ?: 0
                    val haveStatus: Int = activity.goodsDetailsBean?.haveStatus ?: 0
                    val sourceType: Int = activity.goodsDetailsBean?.sourceType ?: 0
                    val channel: Int = activity.goodsDetailsBean?.channel ?: 0
                    val merchantType: Int = activity.goodsDetailsBean?.merchantType ?: 0
                    // Missing fields default to 0 before showTabl combines them. Results 1 to 4
                    // pick a labelled title, and anything else shows the plain title.
                    val showTabl = PublicTools.tools.showTabl(channel, sourceType, haveStatus, merchantType, ownBrand)

                    val productTitle = activity.goodsDetailsBean?.productTitle ?: "无"
                    if (showTabl == 1) {//自营
                        // In each labelled call, the number argument equals the character count of
                        // the prefix text: 2, 3, 4 and 4.
                        activity.findViewById<TextView>(R.id.tvProductName).text = PublicTools.tools.strAddDrawble(activity, 2, "自营 $productTitle", R.mipmap.self_zy)
                        activity.findViewById<LinearLayout>(R.id.llXckLay).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.rlFreightLay).isClickable = false
                        activity.findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
                    } else if (showTabl == 2) {//星辰客
                        activity.findViewById<TextView>(R.id.tvProductName).text = PublicTools.tools.strAddDrawble(activity, 3, "星辰客 $productTitle", R.mipmap.xck_flag)
                        activity.findViewById<LinearLayout>(R.id.llXckLay).visibility = View.VISIBLE
                        // The label name is shown, and the label number is kept as rlXckLay's tag.
                        // Both fall back to an empty string.
                        activity.findViewById<TextView>(R.id.tvXckName).text = activity.goodsDetailsBean?.labelInfo?.name ?: ""
                        activity.findViewById<RelativeLayout>(R.id.rlXckLay).tag = activity.goodsDetailsBean?.labelInfo?.no ?: ""
                        activity.findViewById<LinearLayout>(R.id.rlFreightLay).isClickable = true
                        activity.findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE
                    } else if (showTabl == 3) {//自营闪购
                        activity.findViewById<TextView>(R.id.tvProductName).text = PublicTools.tools.strAddDrawble(activity, 4, "自营闪购 $productTitle", R.mipmap.zysg_flag)
                        activity.findViewById<LinearLayout>(R.id.llXckLay).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.rlFreightLay).isClickable = false
                        activity.findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
                    } else if (showTabl == 4) {
                        activity.findViewById<TextView>(R.id.tvProductName).text = PublicTools.tools.strAddDrawble(activity, 4, "自主品牌 $productTitle", R.mipmap.zzpp_flag)
                        activity.findViewById<LinearLayout>(R.id.llXckLay).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.rlFreightLay).isClickable = true
                        activity.findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE
                    } else {//普通
                        activity.findViewById<LinearLayout>(R.id.llXckLay).visibility = View.GONE
                        activity.findViewById<TextView>(R.id.tvProductName).text = productTitle
                        activity.findViewById<LinearLayout>(R.id.rlFreightLay).isClickable = true
                        activity.findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE
                    }
                    var productInfo = activity.goodsDetailsBean?.productInfo ?: ""
                    if (TextUtils.isEmpty(productInfo)) {
                        activity.findViewById<View>(R.id.expandLay).visibility = View.GONE
                    } else {
                        activity.findViewById<View>(R.id.expandLay).visibility = View.VISIBLE
                        // Descriptions under 22 characters hide the tvDown view. For example, 21
                        // characters hides it and 22 shows it.
                        if (productInfo.length < 22) {
                            activity.findViewById<TextView>(R.id.tvDown).visibility = View.GONE
                        } else {
                            activity.findViewById<TextView>(R.id.tvDown).visibility = View.VISIBLE
                        }
                        activity.findViewById<TextView>(R.id.tvProductInfo).text = productInfo
                    }
                    activity.findViewById<TextView>(R.id.tvSaleCount).text = String.format("销量：%s", activity.goodsDetailsBean?.numSales)
                    // The favourite flag comes from the server, false when missing, and the icon
                    // is set to match it.
                    activity.collectionFlag = activity.goodsDetailsBean?.collectionFlag ?: false
                    activity.findViewById<ImageView>(R.id.ivCollection).setImageResource(if(activity.collectionFlag) R.mipmap.collection_sel else R.mipmap.collection_nor)

                    val dataBean = activity.goodsDetailsBean?.freeInsurance
                    // Only insuranceStatus 2 shows the insurance row, with its URL kept in the
                    // tag. Any other non-null status leaves the row's visibility as it was.
                    if (dataBean == null){     //无免费保险
                        activity.findViewById<LinearLayout>(R.id.llInsuranceLay).visibility = View.GONE
                    }else if (dataBean.insuranceStatus == 2){   //有免费保险
                        activity.findViewById<LinearLayout>(R.id.llInsuranceLay).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.tvInsurance).text = dataBean.productInsuranceName ?:""
                        activity.findViewById<RelativeLayout>(R.id.rlInsuranceLay).tag = dataBean.insuranceUrl ?: ""
                    }

                    // The same store object, or null, is assigned to all three store fields.
                    activity.storeBean = activity.goodsDetailsBean?.store ?:null
                    activity.defaultStoreBean =  activity.goodsDetailsBean?.store ?:null
                    activity.storeDate =  activity.goodsDetailsBean?.store ?:null

                    // Spec strings are passed through as given, or as an empty string when
                    // missing.
                    activity.setAttribute(activity.goodsDetailsBean?.specialSpec ?: "")
                    activity.setSpecView(activity.goodsDetailsBean?.genericSpec ?: "")

                    //评价
                    val obj = body?.getJSONObject("data")?.getJSONObject("productCommentData")
                    // Comment data is parsed from the raw body, not from the bean. When it is
                    // missing, the section is hidden and the old commonList is kept.
                    val evaluateBean: CommonDataBean? = JSON.parseObject((obj ?: "").toString(), CommonDataBean::class.java)
                    if (evaluateBean != null) {
                        activity.commonList?.clear()
                        activity.findViewById<LinearLayout>(R.id.llCommentLay).visibility = View.VISIBLE
                        //更新评论列表
                        val evaList: List<CommonDataBean.CommentContentBean>? = evaluateBean.commentContent
                        if (evaList != null) {
                            activity.commonList?.addAll(evaList)
                        }
                        activity.commonAdapter?.notifyDataSetChanged()
                        val commentTotal: Int = evaluateBean.commentTotal
                        activity.findViewById<TextView>(R.id.tvCommonCount).text = String.format("宝贝评价 (%s)", commentTotal)
                        // More than five comments sets moreFive and shows the "more" frame. For
                        // example, 5 comments hides it and 6 shows it.
                        if (commentTotal > 5) {
                            activity.moreFive = true
                            activity.findViewById<FrameLayout>(R.id.flMoreLay).visibility = View.VISIBLE
                        } else {
                            activity.moreFive = false
                            activity.findViewById<FrameLayout>(R.id.flMoreLay).visibility = View.GONE
                        }
                        // Comment tags replace commonTypeList only when present. The adapter is
                        // assigned again so the flow layout rebinds to the new tags.
                        val mutableList = evaluateBean.commentTags
                        if (mutableList != null) {
                            activity.commonTypeList.clear()
                            activity.commonTypeList.addAll(mutableList)
                            activity.findViewById<TagFlowLayout>(R.id.commonFlow).adapter = activity.tagAdapter
                        }
                    } else {
                        activity.findViewById<LinearLayout>(R.id.llCommentLay).visibility = View.GONE
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // The failure is only printed. No message is shown to the user.
            e.printStackTrace()
        }
    }
}
