/*
 * Applies the result of a finished request to SelfOwnedGoodsDetailsActivity, choosing a branch by
 * the request's action key. Every run first ends the loading state. It then either flips the
 * favorite state, announces a cart addition over LiveEventBus, refills the detail image list, or
 * parses the body's data object into GoodsDetailsBean and drives most of the detail screen from
 * it. Results reach the rest of the activity through owner fields it reads elsewhere, such as
 * collectionFlag, imageList, goodsDetailsBean, haveStatusPro, online and bannerList. Any exception
 * is caught and printed, so a failure partway leaves the views partly updated.
 */
package com.evnovo.jxih.activity.deatils

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.FreigntDataBean
import com.evnovo.jxih.bean.GoodsDetailsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Holds the owner activity, the action key of the request that succeeded and its parsed body; body
 * may be null, and the image and detail branches then see no list or data.
 */
class RequestSuccessRunnable(
    private val owner: SelfOwnedGoodsDetailsActivity,
    private val action: String,
    private val body: JSONObject?
) : Runnable {

    override fun run() {
        try {
            // Called before any branching, so even an action that matches no branch ends the
            // loading state.
            owner.finishLoad()
            if (action == MyParms.FAVORITE_MAINTENANCE) {//取消收藏
                // The flag is toggled rather than set, while the icon is always set to the
                // unselected image.
                owner.collectionFlag = !owner.collectionFlag
                owner.findViewById<ImageView>(R.id.ivCollection)
                    .setImageResource(R.mipmap.collection_nor)
                Toast.makeText(owner.applicationContext, "取消收藏成功", Toast.LENGTH_SHORT).show()
            } else if (action == MyParms.FAVORITE_ADD) {//收藏
                owner.collectionFlag = !owner.collectionFlag
                owner.findViewById<ImageView>(R.id.ivCollection)
                    .setImageResource(R.mipmap.collection_sel)
                Toast.makeText(owner.applicationContext, "收藏成功", Toast.LENGTH_SHORT).show()
            } else if (action == MyParms.CART_ADDITION) {//加入购物车请求
                Toast.makeText(owner.applicationContext, "加入购物车成功", Toast.LENGTH_SHORT).show()
                // Posts the string "refresh" on the "type" channel so any observer of that key can
                // reload.
                LiveEventBus.get("type", String::class.java).post("refresh")
            } else if (action == MyParms.PRODUCT_IMAGE) { //商品图片详情请求
                val lists = body?.getJSONArray("productDetailImageList")
                // A null or empty array leaves the old imageList and adapter untouched, because
                // clearing happens only inside this check.
                if (lists != null && lists.size > 0) {
                    owner.imageList?.clear()
                    for (j in 0 until lists.size) {
                        val attachmentUrl = lists.getJSONObject(j).getString("attachmentUrl")
                        // Null or empty URLs are skipped, so imageList can end up shorter than the
                        // array.
                        if (!TextUtils.isEmpty(attachmentUrl)) {
                            owner.imageList?.add(attachmentUrl)
                        }
                    }
                    owner.productImgAdapter?.notifyDataSetChanged()
                }
            } else if (action == MyParms.PRODUCT_DETAIL) {//自营商品详情
                // A missing body or data object falls back to an empty string before parsing; a
                // null parse result is handled by the null checks below.
                val data = body?.getJSONObject("data") ?: ""
                owner.goodsDetailsBean =
                    JSON.parseObject(data.toString(), GoodsDetailsBean::class.java)
                // A missing haveStatus keeps the previous haveStatusPro.
                if (owner.goodsDetailsBean?.haveStatus != null) {
                    owner.haveStatusPro = owner.goodsDetailsBean?.haveStatus ?: 2
                }
                // norLay and errorLay are shown in turn, so exactly one of them is visible after
                // this step.
                if (owner.goodsDetailsBean != null) {
                    owner.findViewById<View>(R.id.norLay).visibility = View.VISIBLE
                    owner.findViewById<View>(R.id.errorLay).visibility = View.GONE
                } else {
                    owner.findViewById<View>(R.id.norLay).visibility = View.GONE
                    owner.findViewById<View>(R.id.errorLay).visibility = View.VISIBLE
                }
                // A null bean or null presellStatus counts as not presale here, which enables the
                // controls.
                if (owner.goodsDetailsBean?.presellStatus!=1){
                    owner.findViewById<RelativeLayout>(R.id.rlChooseLay).isClickable = true
                    owner.findViewById<RelativeLayout>(R.id.rlFreightLay).isClickable = true
                    owner.findViewById<TextView>(R.id.tvSelfPreSale).visibility = View.GONE
                    owner.findViewById<Button>(R.id.concatBtn).visibility = View.VISIBLE
                    owner.findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
                }else{
                     owner.findViewById<RelativeLayout>(R.id.rlChooseLay).isClickable = false
                     owner.findViewById<RelativeLayout>(R.id.rlFreightLay).isClickable = false
                     owner.findViewById<TextView>(R.id.tvSelfPreSale).visibility = View.VISIBLE
                     owner.findViewById<Button>(R.id.concatBtn).visibility = View.GONE
                    owner.findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
                 }
                // This runs after the presale block and may overwrite rlChooseLay, rlFreightLay and
                // ivShare. A presale item with status 2 keeps them disabled with share hidden, and
                // any status other than 2 disables them even if not presale. Keep this order in
                // mind when moving either block.
                if (owner.goodsDetailsBean?.status != 2) { //商品下架了
                    // A null bean also lands here, since a null status is not 2.
                    owner.online = false
                    owner.findViewById<TextView>(R.id.tvProductOff).visibility = View.VISIBLE
                    owner.findViewById<RelativeLayout>(R.id.rlChooseLay).isClickable = false
                    owner.findViewById<RelativeLayout>(R.id.rlFreightLay).isClickable = false
                    owner.findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
                    // Off-shelf keeps concatBtn visible but unclickable, with its text dimmed to
                    // white_40.
                    owner.findViewById<Button>(R.id.concatBtn).isClickable = false
                    owner.findViewById<Button>(R.id.concatBtn).setTextColor(
                        owner.resources.getColor(R.color.white_40)
                    )
                } else {
                    owner.online = true
                    owner.findViewById<TextView>(R.id.tvProductOff).visibility = View.GONE
                    // Recomputed so the on-shelf branch restores what the presale block set; for
                    // example, status 2 with presellStatus 1 leaves choose and freight unclickable
                    // and share hidden.
                    val notPresell = owner.goodsDetailsBean?.presellStatus != 1
                    owner.findViewById<RelativeLayout>(R.id.rlChooseLay).isClickable = notPresell
                    owner.findViewById<RelativeLayout>(R.id.rlFreightLay).isClickable = notPresell
                    owner.findViewById<ImageView>(R.id.ivShare).visibility =
                        if (notPresell) View.VISIBLE else View.GONE
                    owner.findViewById<Button>(R.id.concatBtn).isClickable = true
                    owner.findViewById<Button>(R.id.concatBtn).setTextColor(
                        owner.resources.getColor(R.color.white)
                    )
                }
                val spuImageUrlList = owner.goodsDetailsBean?.spuImageUrlList
                if (spuImageUrlList != null) {
                    // An empty image list leaves the banner as it is.
                    if (spuImageUrlList.size > 0) {
                        // The counter starts at the first page, for example "1/3" for three
                        // images.
                        owner.findViewById<TextView>(R.id.tvCurrent).text =
                            String.format("%s/%s", 1, spuImageUrlList.size)
                        owner.bannerList?.clear()
                        for (bean in spuImageUrlList) {
                            // Null URLs become empty strings, so the banner page count still
                            // matches the counter.
                            owner.bannerList?.add(bean.imageUrl ?: "")
                        }
                        owner.bannerView?.setPages(
                            owner.bannerList, BannerHolderCreator()
                        )
                        owner.bannerView?.start()
                    }
                }
                // The price is turned into a BigDecimal from its binary double value, then rounded
                // half up to two places. A missing price shows "¥0.00", 9.5 shows "¥9.50", and
                // 2.675 shows "¥2.67" because its double value lies just below 2.675.
                owner.findViewById<TextView>(R.id.tvOldMoney).text = String.format(
                    "¥%s",
                    BigDecimal(owner.goodsDetailsBean?.priceCost ?: 0.0).setScale(
                        2,
                        RoundingMode.HALF_UP
                    )
                )
                // Same rounding as the original price, but without the currency sign; tvPayPrice
                // below adds it.
                owner.findViewById<TextView>(R.id.tvJmoney).text = String.format(
                    "%s",
                    BigDecimal(owner.goodsDetailsBean?.priceSales ?: 0.0).setScale(
                        2,
                        RoundingMode.HALF_UP
                    )
                )
                owner.findViewById<TextView>(R.id.tvPayPrice).text = String.format(
                    "¥%s",
                    BigDecimal(owner.goodsDetailsBean?.priceSales ?: 0.0).setScale(
                        2,
                        RoundingMode.HALF_UP
                    )
                )

                //显示标签类型
                val presellStatus = owner.goodsDetailsBean?.haveStatus ?: 0
                // The locals named presellStatus and status actually hold haveStatus and
                // sourceType; all four default to 0 when the bean or field is missing.
                val status = owner.goodsDetailsBean?.sourceType ?: 0
                val chancel = owner.goodsDetailsBean?.channel ?: 0
                val merchantType2 = owner.goodsDetailsBean?.merchantType ?: 0
                val showTabl: Int = PublicTools.tools.showTabl(
                    chancel,
                    status,
                    presellStatus,
                    merchantType2
                )

                // Despite its name, haveStatus2 holds the product title, or "无" when the title is
                // missing.
                val haveStatus2 = owner.goodsDetailsBean?.productTitle ?: "无"
                //标签
                if (showTabl == 1) {
                    // The number passed equals the length of the prefix before the space: 2 for
                    // "自营", 3 for "星辰客", 4 for "自营闪购".
                    owner.findViewById<TextView>(R.id.tvProductName).setText(
                        PublicTools.tools.strAddDrawble(
                            owner, 2, "自营 $haveStatus2", R.mipmap.self_zy
                        )
                    )
                } else if (showTabl == 2) {
                    owner.findViewById<TextView>(R.id.tvProductName).setText(
                        PublicTools.tools.strAddDrawble(
                            owner, 3, "星辰客 $haveStatus2", R.mipmap.xck_flag
                        )
                    )
                } else if (showTabl == 3) {
                    owner.findViewById<TextView>(R.id.tvProductName).setText(
                        PublicTools.tools.strAddDrawble(
                            owner, 4, "自营闪购 $haveStatus2", R.mipmap.zysg_flag
                        )
                    )
                } else {
                    // Any showTabl value other than 1, 2 or 3 shows the plain title with no tag
                    // image.
                    owner.findViewById<TextView>(R.id.tvProductName).text = haveStatus2
                }

                val productInfo = owner.goodsDetailsBean?.productInfo ?: ""
                if (TextUtils.isEmpty(productInfo)) {
                    // An empty or missing description hides the whole expandable section.
                    owner.findViewById<View>(R.id.expandLay).visibility = View.GONE
                } else {
                    owner.findViewById<View>(R.id.expandLay).visibility = View.VISIBLE
                    // The expand toggle appears only for descriptions of 22 characters or more;
                    // for example, 21 characters hides it and 22 shows it.
                    if (productInfo.length < 22) {
                        owner.findViewById<TextView>(R.id.tvDown).visibility = View.GONE
                    } else {
                        owner.findViewById<TextView>(R.id.tvDown).visibility = View.VISIBLE
                    }
                    owner.findViewById<TextView>(R.id.tvProductInfo).text = productInfo
                }
                owner.findViewById<TextView>(R.id.tvSaleCount).text = String.format(
                    "销量：%s",
                    owner.goodsDetailsBean?.numSales
                )
                // The server value replaces whatever state the favorite actions toggled, with
                // false when missing, and the icon is set to match.
                owner.collectionFlag = owner.goodsDetailsBean?.collectionFlag ?: false
                owner.findViewById<ImageView>(R.id.ivCollection).setImageResource(
                    if (!owner.collectionFlag) R.mipmap.collection_nor else R.mipmap.collection_sel
                )

                val spec = owner.goodsDetailsBean?.specialSpec ?: ""
                // Special and generic specs are passed on in that order, each as an empty string
                // when missing.
                owner.setAttribute(spec)
                owner.setSpecView(owner.goodsDetailsBean?.genericSpec ?: "")
                //运费信息显示
                val freigntData: FreigntDataBean? = owner.goodsDetailsBean?.freigntData
                //根据起步价和是否为限制区域来显示内容
                val baseUnitVal = freigntData?.baseUnitVal ?: 0
                val increaseUnitVal = freigntData?.increaseUnitVal ?: 0
                val limitArea = freigntData?.limitArea
                val areaFareList = freigntData?.areaFareList
                // Shipping counts as free only when both the base and the increment are 0. A
                // limitArea or a non-empty areaFareList adds the regional exception, so base 0
                // with one area fare shows "包邮(部分区域除外)", while base 5 with neither shows "5元起".
                if (baseUnitVal == 0 && increaseUnitVal == 0) {
                    if (limitArea == null && (areaFareList == null || areaFareList.isEmpty())) {
                        owner.findViewById<TextView>(R.id.tvFreight).text = "包邮"
                    } else {
                        owner.findViewById<TextView>(R.id.tvFreight).text = "包邮(部分区域除外)"
                    }
                } else {
                    if (limitArea == null && (areaFareList == null || areaFareList.isEmpty())) {
                        owner.findViewById<TextView>(R.id.tvFreight).text = String.format(
                            "%s元起",
                            baseUnitVal
                        )
                    } else {
                        owner.findViewById<TextView>(R.id.tvFreight).text = String.format(
                            "%s元起(部分区域除外)",
                            baseUnitVal
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // The error is only printed; no error view or message is shown, and views set before
            // the failure keep their new state.
            e.printStackTrace()
        }
    }

}
