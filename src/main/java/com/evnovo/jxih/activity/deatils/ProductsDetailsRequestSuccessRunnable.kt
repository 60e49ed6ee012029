/*
 * Applies a successful server response to a ProductsDetailsActivity, picking a branch by the
 * action string it was built with. Once the loading state is ended, a favorite response sets the
 * collection icon and shows a toast, and a cart response also posts a refresh event. An image
 * response refills the activity's image list. A detail response parses the body into a
 * GoodsDetailsBean kept on the activity and uses it to set page visibility, enabled state, prices,
 * banner, title tag, description, spec views and freight text. It writes fields that the activity
 * shares with its other code, such as collectionFlag, imageList, bannerList, goodsDetailsBean,
 * isOnline, haveStatusPro and storeNum. Because it changes views and shows toasts, Android
 * requires it to run on the main thread.
 */
package com.evnovo.jxih.activity.deatils

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.GoodsDetailsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Holds the target activity, the action constant that picks the branch, and the parsed body. The
 * body may be null: the image branch then does nothing, and the detail branch parses an empty
 * string.
 */
internal class RequestSuccessRunnable(private val activity: ProductsDetailsActivity, private val action: String, private val body: JSONObject?) : Runnable {
    override fun run() {
        try {
            // The loading state ends first, so it ends for every action, including ones that match
            // no branch below and so change nothing else.
            activity.finishLoad()
            if (action == MyParms.FAVORITE_MAINTENANCE) {
                // The flag is set to not collected, matching the unselected image set below.
                activity.collectionFlag=false
                activity. findViewById<ImageView>(R.id.ivCollection).setImageResource(R.mipmap.collection_nor)
                val toast = Toast.makeText(activity.applicationContext, "取消收藏成功", Toast.LENGTH_SHORT)
                toast.show()
            } else if (action == MyParms.FAVORITE_ADD) {
                activity.collectionFlag=true
                activity.findViewById<ImageView>(R.id.ivCollection).setImageResource(R.mipmap.collection_sel)
                val toast = Toast.makeText(activity.applicationContext, "收藏成功", Toast.LENGTH_SHORT)
                toast.show()
            } else if (action == MyParms.CART_ADDITION) {
                val toast = Toast.makeText(activity.applicationContext, "加入购物车成功", Toast.LENGTH_SHORT)
                toast.show()
                // Posts "refresh" on the "type" key of LiveEventBus, so any observer of that key
                // can reload after an item is added to the cart.
                LiveEventBus.get("type", String::class.java).post("refresh")
            } else if (action == MyParms.PRODUCT_IMAGE) {
                // The list is replaced only when the array has entries. A missing or empty array
                // leaves the previously shown images in place.
                val jsonArray = body?.getJSONArray("productDetailImageList")
                if (jsonArray != null && jsonArray.size > 0) {
                    activity.imageList?.clear()
                    for (i in 0 until jsonArray.size) {
                        val url = jsonArray.getJSONObject(i).getString("attachmentUrl")
                        // Empty URLs are skipped, so the list can be shorter than the array: three
                        // entries with one empty URL give two images.
                        if (!TextUtils.isEmpty(url)) {
                            activity.imageList?.add(url)
                        }
                    }
                    // The adapter is told to redraw after all adds, so it reads the finished list
                    // once.
                    activity.productImgAdapter?.notifyDataSetChanged()
                }
            } else if (action == MyParms.PRODUCT_DETAIL) {

                val jsonObject = body?.getJSONObject("data")
                // When "data" is missing, an empty string is parsed instead. If parsing gives no
                // bean, the else branch below shows the error layout.
                val `object` = jsonObject ?: ""
                activity.goodsDetailsBean = JSON.parseObject(`object`.toString(), GoodsDetailsBean::class.java)
                if (activity.goodsDetailsBean != null) {
                    // haveStatus and the store's shopNo are copied onto the activity for its own
                    // later use.
                    activity.haveStatusPro = activity.goodsDetailsBean!!.haveStatus
                    activity.storeNum = activity.goodsDetailsBean!!.store?.shopNo
                    val productType = activity.goodsDetailsBean!!.productType
                    // The collect layout shows only when productType is exactly 2. In every other
                    // case it is INVISIBLE, not GONE, so it keeps its space in the layout.
                    activity.findViewById<LinearLayout>(R.id.llCollectLay).visibility = if (null == productType || productType != 2) View.INVISIBLE else View.VISIBLE
                    activity.findViewById<View>(R.id.norLay).visibility = View.VISIBLE
                    activity.findViewById<View>(R.id.errorLay).visibility = View.GONE
                } else {
                    activity.findViewById<View>(R.id.norLay).visibility = View.GONE
                    activity.findViewById<View>(R.id.errorLay).visibility = View.VISIBLE
                }
                // A null presellStatus, a null bean, or any value other than 1 takes the normal
                // branch. Only 1 shows the presale label and hides the two-button bar.
                if (null == activity.goodsDetailsBean?.presellStatus || activity.goodsDetailsBean?.presellStatus != 1) {
                    activity. findViewById<TextView>(R.id.tvPreSale).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.llTwoBtnLay).visibility = View.VISIBLE
                } else {
                    // These rows and the share icon are changed again by the status block below,
                    // which keeps them disabled and hidden for a presale item.
                    activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled=false
                    activity.findViewById<RelativeLayout>(R.id.rlFreightLay).isEnabled=false
                    activity. findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
                    activity. findViewById<TextView>(R.id.tvPreSale).visibility = View.VISIBLE
                    activity. findViewById<LinearLayout>(R.id.llTwoBtnLay).visibility = View.GONE
                }
                // Any status other than 2 is treated as offline, including null and a missing
                // bean. The choose and freight rows and both buy controls are disabled, share is
                // hidden, and texts are dimmed with white_40.
                if (null == activity.goodsDetailsBean?.status || activity.goodsDetailsBean?.status != 2) {
                    activity.isOnline = false
                    activity.findViewById<TextView>(R.id.tvProductOff).visibility=View.VISIBLE
                    activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled=false
                    activity.findViewById<RelativeLayout>(R.id.rlFreightLay).isEnabled=false
                    activity.findViewById<ImageView>(R.id.ivShare).visibility=View.GONE
                    activity.findViewById<Button>(R.id.addCarBtn).isEnabled=false
                    activity. findViewById<LinearLayout>(R.id.buyLay).isEnabled=false
                    activity. findViewById<Button>(R.id.addCarBtn).setTextColor(activity.resources.getColor(R.color.white_40))
                    activity.findViewById<TextView>(R.id.tvPayPrice).setTextColor(activity.resources.getColor(R.color.white_40))
                    activity.findViewById<TextView>(R.id.tvJxj).setTextColor(activity.resources.getColor(R.color.white_40))
                } else {
                    activity.isOnline = true
                    activity.findViewById<TextView>(R.id.tvProductOff).visibility=View.GONE
                    // Even when online, the choose and freight rows and the share icon depend on
                    // presellStatus. Because the test is != 1, a null presellStatus enables them.
                    activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled=activity.goodsDetailsBean?.presellStatus != 1
                    activity.findViewById<RelativeLayout>(R.id.rlFreightLay).isEnabled=activity.goodsDetailsBean?.presellStatus != 1
                    activity.findViewById<ImageView>(R.id.ivShare).visibility=if (activity.goodsDetailsBean?.presellStatus != 1) View.VISIBLE else View.GONE
                    activity.findViewById<Button>(R.id.addCarBtn).isEnabled=true
                    activity. findViewById<LinearLayout>(R.id.buyLay).isEnabled=true
                    activity. findViewById<Button>(R.id.addCarBtn).setTextColor(activity.resources.getColor(R.color.white))
                    activity.findViewById<TextView>(R.id.tvPayPrice).setTextColor(activity.resources.getColor(R.color.white))
                    activity.findViewById<TextView>(R.id.tvJxj).setTextColor(activity.resources.getColor(R.color.white))

                }
                val spuImageUrlList: List<GoodsDetailsBean.SpuImageUrlListBean>? = activity.goodsDetailsBean?.spuImageUrlList
                // The banner is rebuilt only when spuImageUrlList has at least one entry. A
                // null imageUrl becomes an empty entry, so the page count matches the "1/N"
                // counter.
                if (spuImageUrlList != null && spuImageUrlList.size > 0) {
                    // The counter starts at page 1 of the list size, for example "1/4" for four
                    // images.
                    activity.findViewById<TextView>(R.id.tvCurrent).text = String.format("%s/%s", 1, spuImageUrlList.size)
                    activity.bannerList?.clear()
                    for (spuListBean in spuImageUrlList) {
                        val image = spuListBean.imageUrl ?: ""
                        activity. bannerList?.add(image)
                    }
                    // The lambda creates a new BannerViewHolder for each page, and start is called
                    // only after the pages are set.
                    activity.bannerView?.setPages(activity.bannerList) { activity.BannerViewHolder() }
                    activity. bannerView?.start()
                }
                // A null price becomes 0.0 and is rounded half up to two decimals, so 12.345 shows
                // as 12.35 and null as 0.00. The cost price gets a ¥ prefix.
                activity.findViewById<TextView>(R.id.tvOldMoney).text = String.format("¥%s", BigDecimal.valueOf(activity.goodsDetailsBean?.priceCost ?: 0.0).setScale(2, RoundingMode.HALF_UP))
                // The sale price is written twice: without a prefix here and with ¥ in the pay
                // price on the next line.
                activity. findViewById<TextView>(R.id.tvJmoney).text = String.format("%s", BigDecimal.valueOf(activity.goodsDetailsBean?.priceSales ?: 0.0).setScale(2, RoundingMode.HALF_UP))
                activity. findViewById<TextView>(R.id.tvPayPrice).text = String.format("¥%s", BigDecimal.valueOf(activity.goodsDetailsBean?.priceSales ?: 0.0).setScale(2, RoundingMode.HALF_UP))
                val haveStatus = activity.goodsDetailsBean?.haveStatus ?: 0
                val sourceType = activity. goodsDetailsBean?.sourceType ?: 0
                val isJxh = activity.goodsDetailsBean?.channel ?: 0
                val merchantType = activity.goodsDetailsBean?.merchantType ?: 0
                // Missing channel, sourceType, haveStatus and merchantType are passed as 0. The
                // result picks the label and icon put in front of the title.
                val tabType = PublicTools.tools.showTabl(isJxh, sourceType, haveStatus, merchantType)
                var productTitle = activity.goodsDetailsBean?.productTitle
                if (productTitle == null) productTitle = ""
                if (tabType == 1) {
                    // In each tagged case, the number passed equals the length of the label word
                    // placed before the title: 2, 3 and 4 characters.
                    activity.findViewById<TextView>(R.id.tvProductName).text = PublicTools.tools.strAddDrawble(activity, 2, "自营 $productTitle", R.mipmap.self_zy)
                } else if (tabType == 2) {
                    activity.findViewById<TextView>(R.id.tvProductName).text = PublicTools.tools.strAddDrawble(activity, 3, "星辰客 $productTitle", R.mipmap.xck_flag)
                } else if (tabType == 3) {
                    activity. findViewById<TextView>(R.id.tvProductName).text = PublicTools.tools.strAddDrawble(activity, 4, "自营闪购 $productTitle", R.mipmap.zysg_flag)
                } else {
                    // Any tab type other than 1, 2 or 3 shows the plain title without a label.
                    activity.findViewById<TextView>(R.id.tvProductName).text = productTitle
                }
                var productInfo = activity.goodsDetailsBean?.productInfo
                if (null == productInfo) productInfo = ""
                // A null description is turned into an empty string, which hides the whole expand
                // layout.
                if (TextUtils.isEmpty(productInfo)) {
                    activity.findViewById<View>(R.id.expandLay).visibility = View.GONE
                } else {
                    activity.findViewById<View>(R.id.expandLay).visibility = View.VISIBLE
                    // The expand toggle appears only for descriptions of 22 or more characters: 21
                    // characters hides it, and 22 shows it.
                    activity.findViewById<TextView>(R.id.tvDown).visibility = if (productInfo.length < 22) View.GONE else View.VISIBLE
                    activity.findViewById<TextView>(R.id.tvProductInfo).text = productInfo
                }
                activity.findViewById<TextView>(R.id.tvSaleCount).text = String.format("销量：%s", activity.goodsDetailsBean?.numSales)
                // The server's collectionFlag, or false when it is missing, replaces the local
                // flag so the later favorite toggles start from it.
                activity.collectionFlag = activity.goodsDetailsBean?.collectionFlag ?: false
                activity.findViewById<ImageView>(R.id.ivCollection).setImageResource(if (activity.collectionFlag) R.mipmap.collection_sel else R.mipmap.collection_nor)
                var attrContent = activity.goodsDetailsBean?.specialSpec
                if (null == attrContent) attrContent = ""
                // Missing spec strings are passed as empty strings, so the activity's setters
                // never receive null.
                activity.setAttribute(attrContent)
                var attr = activity. goodsDetailsBean?.genericSpec
                if (null == attr) attr = ""
                activity.setSpecView(attr)
                val freigntDataBean = activity.goodsDetailsBean?.freigntData
                // Without freight data, both fees count as 0.0, so the page shows free shipping.
                val baseFreightFee: Number? = if (freigntDataBean != null) freigntDataBean.baseUnitVal else 0.0
                val increasedFreightFee: Number = if (freigntDataBean != null) freigntDataBean.increaseUnitVal else 0.0
                val limitAreaBean = freigntDataBean?.limitArea
                val areaFetailList = freigntDataBean?.areaFareList
                // Both fees must be zero for free shipping. The "部分区域除外" suffix is added whenever
                // a limitArea exists or areaFareList has entries.
                if (baseFreightFee?.toDouble() == 0.0 && increasedFreightFee.toDouble() == 0.0) { //包邮
                    if (null == limitAreaBean && (areaFetailList == null || areaFetailList.isEmpty())) {
                        activity.findViewById<TextView>(R.id.tvFreight).text = "包邮"
                    } else {
                        activity. findViewById<TextView>(R.id.tvFreight).text = "包邮(部分区域除外)"
                    }
                } else {
                    if (limitAreaBean == null && (areaFetailList == null || areaFetailList.isEmpty())) {
                        // A non-zero fee shows the base fee as a starting price, so a base of 5
                        // with no area limits shows as "5元起" followed by its formatted value.
                        activity.findViewById<TextView>(R.id.tvFreight).text = String.format("%s元起", baseFreightFee)
                    } else {
                        activity.findViewById<TextView>(R.id.tvFreight).text = String.format("%s元起(部分区域除外)", baseFreightFee)
                    }
                }
            }
        } catch (e: Exception) {
            // An exception is only printed. Views already changed before the failure keep their
            // new state, and later steps are skipped.
            e.printStackTrace()
        }


    }
}
