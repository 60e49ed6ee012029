/*
 * Applies a successful network response to a ProductsDetailsActivity, picking the work by the
 * action string: it toggles the favourite state, announces a cart refresh, refills the detail
 * image list, or fills the whole detail screen from a parsed GoodsDetailsBean. Because it changes
 * views, Android requires it to run on the main thread. The detail branch first decides which
 * layout is shown, then sets the presale and listing states, the banner, prices, favourite icon,
 * spec strings and freight text, in that order. Any exception is printed and swallowed, so views
 * already changed before a failure keep their new state. The nested creator gives the banner its
 * view holders.
 */
package com.evnovo.jxih.activity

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
import com.evnovo.jxih.bean.FreigntDataBean
import com.evnovo.jxih.bean.GoodsDetailsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.view.banner.MZHolderCreator
import com.evnovo.jxih.view.banner.MZViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import java.math.BigDecimal
import java.math.RoundingMode

class RequestSuccessRunnable(private val activity: ProductsDetailsActivity, private val action: String?, private val body: JSONObject?) : Runnable {
    override fun run() {
        try {
            // Runs before the action checks, so the loading indicator ends for every action,
            // including ones that match no branch or later throw.
            activity.finishLoad()
            if(action.equals(MyParms.FAVORITE_MAINTENANCE)){//取消收藏
                // The flag is flipped, not set, while the icon is set to a fixed unselected image,
                // so the flag and icon agree only if the flag was true before this response.
                activity.collectionFlag = !activity.collectionFlag
                activity.findViewById<ImageView>(R.id.ivCollection).setImageResource(R.mipmap.collection_nor)
                Toast.makeText(activity,"取消收藏成功", Toast.LENGTH_SHORT).show()
            }else if(action.equals(MyParms.FAVORITE_ADD)){//收藏
                activity.collectionFlag = !activity.collectionFlag
                activity.findViewById<ImageView>(R.id.ivCollection).setImageResource(R.mipmap.collection_sel)
                Toast.makeText(activity,"收藏成功", Toast.LENGTH_SHORT).show()
            } else if(action.equals(MyParms.CART_ADDITION)){//加入购物车
                Toast.makeText(activity,"加入购物车成功", Toast.LENGTH_SHORT).show()
                //发消息通知刷新
                LiveEventBus.get("type",String::class.java).post("refresh")
            } else if(action.equals(MyParms.PRODUCT_IMAGE)) {//商品图片
                val jsonArray = body?.getJSONArray("productDetailImageList")
                // The old images are cleared only when the new array is non-empty, so a missing or
                // empty list keeps the previous images on screen.
                if(jsonArray!=null&&jsonArray.size>0){
                    activity.imageList?.clear()
                    for (i in 0 until jsonArray.size){
                        val str = jsonArray.getJSONObject(i).getString("attachmentUrl")
                        // Entries with an empty or null attachmentUrl are skipped, so imageList
                        // can end up shorter than the JSON array.
                        if(!TextUtils.isEmpty(str)){
                            activity.imageList?.add(str)
                        }
                    }
                    activity.productImgAdapter?.notifyDataSetChanged()
                }
            } else if(action.equals(MyParms.PRODUCT_DETAIL)) {//商品详情
                // When "data" is missing or does not parse to a bean, goodsDetailsBean is null and
                // the fallback block below shows errorLay instead of norLay.
                val objData = body?.getJSONObject("data")?:""
                activity.goodsDetailsBean = JSON.parseObject(objData.toString(), GoodsDetailsBean::class.java)
                // The block ends in an assignment, so run returns Unit rather than null, and the
                // elvis block runs only when the bean itself is null.
                activity.goodsDetailsBean?.run {
                    activity.haveStatusPro = haveStatus
                    activity.storeNum = store?.shopNo
                    activity.findViewById<View>(R.id.norLay).visibility =View.VISIBLE
                    activity.findViewById<View>(R.id.errorLay).visibility =View.GONE
                }?:kotlin.run {
                    activity.findViewById<View>(R.id.norLay).visibility =View.GONE
                    activity.findViewById<View>(R.id.errorLay).visibility =View.VISIBLE
                }
                //1-预售
                if(activity.goodsDetailsBean?.presellStatus == 1){
                    activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled = false
                    activity.findViewById<RelativeLayout>(R.id.rlFreightLay).isEnabled = false
                    activity.findViewById<ImageView>(R.id.ivShare).visibility =View.GONE
                    activity.findViewById<TextView>(R.id.tvPreSale).visibility =View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.llTwoBtnLay).visibility =View.GONE
                }else{
                    activity.findViewById<TextView>(R.id.tvPreSale).visibility =View.GONE
                    activity.findViewById<LinearLayout>(R.id.llTwoBtnLay).visibility =View.VISIBLE
                }
                //2-已上架
                if(activity.goodsDetailsBean?.status == 2){
                    activity.isOnline =true
                    activity.findViewById<TextView>(R.id.tvProductOff).visibility =View.GONE
                    activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled = true
                    activity.findViewById<RelativeLayout>(R.id.rlFreightLay).isEnabled = true
                    activity.findViewById<ImageView>(R.id.ivShare).visibility =View.VISIBLE
                    activity.findViewById<Button>(R.id.addCarBtn).isEnabled = true
                    activity.findViewById<LinearLayout>(R.id.buyLay).isEnabled = true
                    activity.findViewById<Button>(R.id.addCarBtn).setTextColor(activity.resources.getColor(R.color.white))
                    activity.findViewById<TextView>(R.id.tvPayPrice).setTextColor(activity.resources.getColor(R.color.white))
                    activity.findViewById<TextView>(R.id.tvJxj).setTextColor(activity.resources.getColor(R.color.white))
                }else{
                    // Unlisted or unknown status disables the buy controls and dims their text to
                    // white_40. The flag isOnline records the state for the rest of the activity.
                    activity.isOnline =false
                    activity.findViewById<TextView>(R.id.tvProductOff).visibility =View.VISIBLE
                    activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isEnabled = false
                    activity.findViewById<RelativeLayout>(R.id.rlFreightLay).isEnabled = false
                    activity.findViewById<ImageView>(R.id.ivShare).visibility =View.GONE
                    activity.findViewById<Button>(R.id.addCarBtn).isEnabled = false
                    activity.findViewById<LinearLayout>(R.id.buyLay).isEnabled = false
                    activity.findViewById<Button>(R.id.addCarBtn).setTextColor(activity.resources.getColor(R.color.white_40))
                    activity.findViewById<TextView>(R.id.tvPayPrice).setTextColor(activity.resources.getColor(R.color.white_40))
                    activity.findViewById<TextView>(R.id.tvJxj).setTextColor(activity.resources.getColor(R.color.white_40))
                }

                activity.goodsDetailsBean?.spuImageUrlList?.run {//banner
                    // The banner is refreshed only when bannerList already has entries, and the !!
                    // throws into the catch below if it is null. The counter starts at the first
                    // page: four images show "1/4".
                    if(activity.bannerList!!.size > 0){
                        activity.findViewById<TextView>(R.id.tvCurrent).text = String.format("%s/%s", 1, this.size)
                        activity.bannerList?.clear()
                        this.forEach {
                            // Null image URLs are kept as empty strings, so page positions still
                            // match the server list.
                            activity.bannerList?.add(it.imageUrl?:"")
                        }
                        // Pages are set before start, and each refresh builds a new holder creator
                        // bound to this activity.
                        activity.bannerView?.setPages(activity.bannerList, BannerHolderCreator<MZViewHolder<Any>>(activity))
                        activity.bannerView?.start()
                    }
                }
                // Prices are rounded to two places with HALF_UP; a missing price becomes 0.0, so
                // it shows "¥0.00", and 19.9 shows "¥19.90".
                activity.findViewById<TextView>(R.id.tvOldMoney).text = String.format(
                    "¥%s",BigDecimal(activity.goodsDetailsBean?.priceCost?:0.0).setScale(2, RoundingMode.HALF_UP))
                activity.findViewById<TextView>(R.id.tvJmoney).text = String.format(
                    "%s",BigDecimal(activity.goodsDetailsBean?.priceSales?:0.0).setScale(2, RoundingMode.HALF_UP))
                activity.findViewById<TextView>(R.id.tvPayPrice).text = String.format(
                    "¥%s",BigDecimal(activity.goodsDetailsBean?.priceSales?:0.0).setScale(2, RoundingMode.HALF_UP))
                activity.findViewById<TextView>(R.id.tvProductName).text = "${activity.goodsDetailsBean?.productTitle?:""}"
                activity.findViewById<TextView>(R.id.tvSaleCount).text = String.format(
                    "销量：%s",activity.goodsDetailsBean?.numSales)
                // The server value replaces any local toggle, a null counts as not collected, and
                // the icon is set to match.
                activity.collectionFlag = activity.goodsDetailsBean?.collectionFlag?:false
                activity.findViewById<ImageView>(R.id.ivCollection).setImageResource(
                    if(!activity.collectionFlag) R.mipmap.collection_nor else R.mipmap.collection_sel)
                // Missing spec strings become empty strings, so later readers of attribute and
                // specView do not see null.
                activity.attribute = activity.goodsDetailsBean?.specialSpec?:""
                activity.specView = activity.goodsDetailsBean?.genericSpec?:""

                //邮费
                var baseUnitVal :Number= 0.0
                var increaseUnitVal :Number= 0.0
                var limitArea :FreigntDataBean.LimitAreaBean? = null
                var areaFareList :List<*>? = null
                activity.goodsDetailsBean?.freigntData?.run {
                    baseUnitVal = this.baseUnitVal
                    increaseUnitVal = this.increaseUnitVal
                    limitArea = this.limitArea
                    areaFareList = this.areaFareList
                }
                // Zero base and increase values mean free shipping, with the area note added when
                // either limitArea or areaFareList is present. Otherwise the base value is shown,
                // and only limitArea adds the note.
                if(baseUnitVal.toDouble()==0.0&&increaseUnitVal.toDouble()==0.0){
                    if(limitArea==null&&areaFareList==null){
                        activity.findViewById<TextView>(R.id.tvFreight).text = "包邮"
                    }else{
                        activity.findViewById<TextView>(R.id.tvFreight).text = "包邮(部分区域除外)"
                    }
                }else{
                    if(limitArea == null){
                        // The Number is formatted by its toString, so a Double 8.0 reads "8.0元起".
                        activity.findViewById<TextView>(R.id.tvFreight).text = String.format(
                            "%s元起",baseUnitVal)
                    } else{
                        activity.findViewById<TextView>(R.id.tvFreight).text = String.format(
                            "%s元起(部分区域除外)",baseUnitVal)
                    }
                }
            }
        } catch (e: Exception) {
            // Failures anywhere above end up here, and only a stack trace is printed; no error
            // layout or message is shown.
            e.printStackTrace()
        }
    }

    /**
     * Creates the activity's inner BannerViewHolder for each banner page. The type parameter VH is
     * not used by the method.
     */
    class BannerHolderCreator<VH:MZViewHolder<Any>>(private val activity: ProductsDetailsActivity) : MZHolderCreator<ProductsDetailsActivity.BannerViewHolder> {
        override fun createViewHolder(): ProductsDetailsActivity.BannerViewHolder {
            // BannerViewHolder is an inner class, so it needs the activity instance held by this
            // creator.
            return activity.BannerViewHolder()
        }
    }
}
