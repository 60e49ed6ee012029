/*
 * Applies a successful server response to CommuneProductsDetailsActivity, choosing the work by the
 * action string given with it: a SKU price update, a cart-addition confirmation, the product image
 * list, or the full product detail. The detail branch parses the body into
 * activity.goodsDetailsBean and then drives nearly every view on the page from it and from the raw
 * comment data. Shared state lives on the activity: its lists (imageList, bannerList, commonList,
 * commonTypeList) are cleared and refilled before their adapters or views are told to refresh. One
 * catch covers the whole run, so a failure partway leaves the steps already done on screen.
 */
package com.evnovo.jxih.activity.deatils

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.CommonDataBean
import com.evnovo.jxih.bean.GoodsDetailsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zhy.view.flowlayout.TagFlowLayout

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Holds the target activity, the action key that selects a branch and the parsed response body;
 * either of the last two may be null, and a null or unmatched action runs no branch.
 */
internal class RequestSuccessRunnable(private val activity: CommuneProductsDetailsActivity, stringExtra: String?, jsonObject: JSONObject?) : Runnable {
    private val action = stringExtra
    private val body = jsonObject
    override fun run() {
        try {
            // Runs before the branch test, so the loading state ends for every action, including
            // ones no branch handles.
            activity.finishLoad()
            if (action == MyParms.SKU_NEW) {
                // A missing body or data object becomes an empty string, so setViewPrice always
                // receives text, either the JSON of data or empty.
                val `object` = body?.getJSONObject("data") ?: ""
                activity.setViewPrice(`object`.toString())
            } else if (action == MyParms.CART_ADDITION) {
                // The spec dialog is dismissed only when it exists and is on screen, so the toast
                // appears over the page itself.
                if (activity.productSpecDialog != null && activity.productSpecDialog!!.isShowing) {
                    activity.productSpecDialog?.dismiss()
                }
                val toast = Toast.makeText(activity.applicationContext, "加入购物车成功", Toast.LENGTH_SHORT)
                toast.show()
                // Posts "refresh" on the LiveEventBus channel "type" so that any subscriber to
                // that channel can reload after the cart changes.
                LiveEventBus.get("type", String::class.java).post("refresh")
            } else if (action == MyParms.PRODUCT_IMAGE) {
                val array = body?.getJSONArray("productDetailImageList")
                // A missing or empty array leaves the current imageList and adapter untouched; the
                // old images are cleared only when new ones arrive.
                if (array != null && array.size > 0) {
                    activity.imageList?.clear()
                    for (i in 0 until array.size) {
                        val json = array.getJSONObject(i)
                        val url = json.getString("attachmentUrl")
                        // Entries with a null or empty attachmentUrl are skipped, so the list can
                        // end up shorter than the array.
                        if (!TextUtils.isEmpty(url)) {
                            activity.imageList?.add(url)
                        }
                    }
                    activity.productImgAdapter?.notifyDataSetChanged()
                }
            } else if (action == MyParms.PRODUCT_DETAIL) {
                // Missing data is parsed as an empty string, and a null parse result selects the
                // error layout below.
                val `object` = body?.getJSONObject("data") ?: ""

                //解析商品详情
                activity.goodsDetailsBean = JSON.parseObject(`object`.toString(), GoodsDetailsBean::class.java)
                //有数据时
                if (activity.goodsDetailsBean != null) {
                    // setHaveStatusPro receives 2 when haveStatus is null, while the later
                    // showTabl call uses 0 for the same missing field.
                    val pro = activity.goodsDetailsBean?.haveStatus ?: 2
                    activity.setHaveStatusPro(pro)
                    val store = activity.goodsDetailsBean?.store
                    val shopNo = store?.shopNo
                    activity.setStoreNum(shopNo)
                    activity.findViewById<View>(R.id.norLay).visibility = View.VISIBLE
                    activity.findViewById<View>(R.id.errorLay).visibility = View.GONE
                } else {
                    activity.findViewById<View>(R.id.norLay).visibility = View.GONE
                    activity.findViewById<View>(R.id.errorLay).visibility = View.VISIBLE
                }

                //预售商品
                val preSale = activity.goodsDetailsBean?.presellStatus
                // Only presellStatus 1 counts as presale: the option and freight rows are
                // disabled, the presale tag is shown and the two-button bar is hidden; any other
                // value, null included, reverses this.
                if (preSale == 1) {
                    activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled = false
                    activity.findViewById<LinearLayout>(R.id.rlFreightLay).isEnabled = false
                    activity.findViewById<TextView>(R.id.tvPreSale).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.llTwoBtnLay).visibility = View.GONE
                } else {
                    activity.findViewById<TextView>(R.id.tvPreSale).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.llTwoBtnLay).visibility = View.VISIBLE
                }
                //商品是否下架
                val status = activity.goodsDetailsBean?.status
                // Runs after the presale block, so status 2 re-enables rlChooseLay and
                // rlFreightLay only for a non-presale item. Any value other than 2, including null,
                // disables purchase and greys the buttons.
                if (status != 2) {
                    activity.findViewById<TextView>(R.id.tvProductOff).visibility = View.VISIBLE
                    activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled = false
                    activity.findViewById<LinearLayout>(R.id.rlFreightLay).isEnabled = false
                    activity.findViewById<Button>(R.id.addCarBtn).isEnabled = false
                    activity.findViewById<LinearLayout>(R.id.buyLay).isEnabled = false
                    activity.findViewById<Button>(R.id.addCarBtn).setTextColor(activity.resources.getColor(R.color.white_40))
                    activity.findViewById<TextView>(R.id.tvPayPrice).setTextColor(activity.resources.getColor(R.color.white_40))
                    activity.findViewById<TextView>(R.id.tvJxj).setTextColor(activity.resources.getColor(R.color.white_40))
                } else {
                    activity.findViewById<TextView>(R.id.tvProductOff).visibility = View.GONE
                    activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled = preSale != 1
                    activity.findViewById<LinearLayout>(R.id.rlFreightLay).isEnabled = preSale != 1
                    activity.findViewById<Button>(R.id.addCarBtn).isEnabled = true
                    activity.findViewById<LinearLayout>(R.id.buyLay).isEnabled = true
                    activity.findViewById<Button>(R.id.addCarBtn).setTextColor(activity.resources.getColor(R.color.white))
                    activity.findViewById<TextView>(R.id.tvPayPrice).setTextColor(activity.resources.getColor(R.color.white))
                    activity.findViewById<TextView>(R.id.tvJxj).setTextColor(activity.resources.getColor(R.color.white))
                }

                //轮播图数据
                val imgBeanList = activity.goodsDetailsBean?.spuImageUrlList
                // The block runs only when spuImageUrlList holds at least one entry.
                if (imgBeanList != null && imgBeanList.size > 0) {

                    // The counter starts at the first page, so three images show "1/3".
                    activity.findViewById<TextView>(R.id.tvCurrent).text = String.format("%s/%s", 1, imgBeanList.size)
                    activity.bannerList?.clear()
                    for (imgBean in imgBeanList) {
                        // A null imageUrl is added as an empty string so the banner keeps one page
                        // per entry and matches the counter total.
                        activity.bannerList?.add(imgBean.imageUrl ?: "")
                    }
                    // The lambda builds a ViewHolderBanner for the pages, and start() is called
                    // only after the new page list is set.
                    activity.bannerView?.setPages(activity.bannerList) { ViewHolderBanner() }
                    activity.bannerView?.start()

                }
                //价格类型
                val jmType = activity.goodsDetailsBean?.selfBuyType
                // Any selfBuyType other than 1, null included, switches to the "jing" icon, adds a
                // label drawable and renames the price label; for 1 the layout's defaults stay.
                if (jmType != 1) {
                    activity.findViewById<ImageView>(R.id.ivPriceType).setImageResource(R.mipmap.jing)
                    val drawable = activity.resources.getDrawable(R.mipmap.ic_label)
                    // setCompoundDrawables draws a drawable at its own bounds, so without
                    // setBounds the label would have zero size and not appear.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    activity.findViewById<TextView>(R.id.tvJmoney).setCompoundDrawables(null, null, drawable, null)
                    activity.findViewById<TextView>(R.id.tvJxj).text = "惊喜价"
                }
                //商品的数据信息
                activity.findViewById<TextView>(R.id.tvOldMoney).text = String.format("¥%s", BigDecimal.valueOf(activity.goodsDetailsBean?.priceCost ?: 0.0).setScale(2, RoundingMode.HALF_UP))
                // BigDecimal.valueOf takes the shortest decimal text of the double before
                // rounding, so 12.345 shows 12.35, and a null price shows 0.00.
                activity.findViewById<TextView>(R.id.tvJmoney).text = String.format("%s", BigDecimal.valueOf(activity.goodsDetailsBean?.priceSales ?: 0.0).setScale(2, RoundingMode.HALF_UP))
                // Uses the same two-place HALF_UP rounding as the sales price above, but with a ¥
                // prefix, so 9.5 shows ¥9.50.
                activity.findViewById<TextView>(R.id.tvPayPrice).text = String.format("¥%s", BigDecimal.valueOf(activity.goodsDetailsBean?.priceSales ?: 0.0).setScale(2, RoundingMode.HALF_UP))
                val haveStatus = activity.goodsDetailsBean?.haveStatus ?: 0
                val sourceType = activity.goodsDetailsBean?.sourceType ?: 0
                val channel = activity.goodsDetailsBean?.channel ?: 0
                val merchantType = activity.goodsDetailsBean?.merchantType ?: 0
                // showTabl reduces the four fields (null counted as 0) to a display type; types 1,
                // 2 and 3 put a prefix word and icon before the title, and any other value shows
                // the bare title.
                val showType = PublicTools.getTools().showTabl(channel, sourceType, haveStatus, merchantType)
                val name = activity.goodsDetailsBean?.productTitle ?: "无"
                if (showType == 1) {
                    activity.findViewById<TextView>(R.id.tvProductName).text = PublicTools.getTools().strAddDrawble(activity, 2, "自营 $name", R.mipmap.self_zy)
                    // For types 1 and 3 the freight row stops responding to clicks and tvDetail is
                    // hidden; type 2 and the fallback keep both active.
                    activity.findViewById<LinearLayout>(R.id.rlFreightLay).isClickable = false
                    activity.findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
                } else if (showType == 2) {
                    activity.findViewById<TextView>(R.id.tvProductName).text = PublicTools.getTools().strAddDrawble(activity, 3, "星辰客 $name", R.mipmap.xck_flag)
                    activity.findViewById<LinearLayout>(R.id.rlFreightLay).isClickable = true
                    activity.findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE
                } else if (showType == 3) {
                    activity.findViewById<TextView>(R.id.tvProductName).text = PublicTools.getTools().strAddDrawble(activity, 4, "自营闪购 $name", R.mipmap.zysg_flag)
                    activity.findViewById<LinearLayout>(R.id.rlFreightLay).isClickable = false
                    activity.findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
                } else {
                    activity.findViewById<TextView>(R.id.tvProductName).text = name
                    activity.findViewById<LinearLayout>(R.id.rlFreightLay).isClickable = true
                    activity.findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE
                }
                var str = activity.goodsDetailsBean?.productInfo
                // Normalising null to an empty string lets the emptiness test and length check
                // below work on a non-null String.
                if (str == null) {
                    str = ""
                }
                if (TextUtils.isEmpty(str)) { //没有产品信息
                    activity.findViewById<View>(R.id.expandLay).visibility = View.GONE
                } else {
                    activity.findViewById<View>(R.id.expandLay).visibility = View.VISIBLE
                    val length = str.length
                    // The expand control appears only for info of 22 characters or more, so a
                    // 21-character text shows without tvDown.
                    if (length < 22) {
                        activity.findViewById<TextView>(R.id.tvDown).visibility = View.GONE
                    } else {
                        activity.findViewById<TextView>(R.id.tvDown).visibility = View.VISIBLE
                    }
                    activity.findViewById<TextView>(R.id.tvProductInfo).text = str
                }
                activity.findViewById<TextView>(R.id.tvSaleCount).text = String.format("销量：%s", activity.goodsDetailsBean?.numSales)

                //赋值保险的数据
                val freeInsurance = activity.goodsDetailsBean?.freeInsurance
                // With no insurance object the row is hidden; insuranceStatus 2 shows it and
                // stores the insurance URL as the tag of rlInsuranceLay, and any other status
                // leaves the row's visibility as it was.
                if (freeInsurance == null) {
                    activity.findViewById<LinearLayout>(R.id.llInsuranceLay).visibility = View.GONE
                } else if (freeInsurance.insuranceStatus == 2) {
                    activity.findViewById<LinearLayout>(R.id.llInsuranceLay).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.tvInsurance).text = freeInsurance.productInsuranceName ?: ""
                    activity.findViewById<RelativeLayout>(R.id.rlInsuranceLay).tag = freeInsurance.insuranceUrl ?: ""
                }
                // Missing spec strings are passed as empty text, so setAttribute and setSpecView
                // never receive null.
                val specialSpec = activity.goodsDetailsBean?.specialSpec ?: ""
                activity.setAttribute(specialSpec)
                val genericSpec = activity.goodsDetailsBean?.genericSpec ?: ""
                activity.setSpecView(genericSpec)

                //商品评论
                val dataBean = body?.getJSONObject("data")?.getJSONObject("productCommentData") ?: ""
                val commonDataBean = JSON.parseObject(dataBean.toString(), CommonDataBean::class.java)
                // apply returns the bean itself, so the trailing run hides the comment block only
                // when parsing yields null.
                commonDataBean?.apply {
                    activity.commonList?.clear()
                    activity.findViewById<View>(R.id.llCommentLay).visibility = View.VISIBLE
                    // The list is cleared before the null check on commentContent, so a bean with
                    // no content still empties the old comments before the adapter refreshes.
                    commentContent?.let { activity.commonList?.addAll(it) }
                    activity.commonAdapter?.notifyDataSetChanged()

                    //评论总数
                    val totalCount = commentTotal
                    activity.findViewById<TextView>(R.id.tvCommonCount).text = String.format("宝贝评价 (%s)", totalCount)
                    // Strictly more than five reviews turns on the "more" entry, so a total of
                    // exactly 5 hides it.
                    if (totalCount > 5) {
                        activity.setMoreFive(true)
                        activity.findViewById<FrameLayout>(R.id.flMoreLay).visibility = View.VISIBLE
                    } else {
                        activity.setMoreFive(false)
                        activity.findViewById<FrameLayout>(R.id.flMoreLay).visibility = View.GONE
                    }
                    //评论标签
                    commentTags?.run {
                        activity.commonTypeList.clear()
                        activity.commonTypeList.addAll(this)
                        activity.findViewById<TagFlowLayout>(R.id.commonFlow).adapter = activity.tagAdapter
                    }
                } ?: run {
                    activity.findViewById<View>(R.id.llCommentLay).visibility = View.GONE
                }

            }
        } catch (e: Exception) {
            // Any exception in any branch is only printed, so the views changed before the failure
            // keep their new state and the rest keep their old state.
            e.printStackTrace()
        }
    }

}
