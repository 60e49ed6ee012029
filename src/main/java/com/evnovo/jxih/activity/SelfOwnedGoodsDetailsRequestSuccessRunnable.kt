/*
 * Applies the result of a finished network request to SelfOwnedGoodsDetailsActivity's screen.
 * RequestSuccessRunnable picks a branch by the action string: it toggles the favorite state,
 * confirms a cart addition, fills the detail image list, or parses a product detail and drives
 * most of the page from it. It reads and writes the activity's public fields and views directly,
 * so it must run on the UI thread. When the detail branch calls setAttribute and setSpecView, it
 * hands the rest of the rendering back to the activity.
 */
package com.evnovo.jxih.activity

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
import com.evnovo.jxih.bean.GoodsDetailsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.banner.MZHolderCreator
import com.jeremyliao.liveeventbus.LiveEventBus
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The body is read only by the image and detail branches, and an action that matches no branch
 * does nothing after finishLoad.
 */
class RequestSuccessRunnable(val activity: SelfOwnedGoodsDetailsActivity, val action: String, val body: JSONObject?) : Runnable {
    override fun run() {
        try{
            // This runs first for every action, so the loading state ends even if a later step
            // throws.
            activity.finishLoad();
            if (action == MyParms.FAVORITE_MAINTENANCE){//取消收藏
                // The flag is flipped rather than set, so it stays correct only if the request
                // matched the state the screen already showed.
                activity.collectionFlag = !activity.collectionFlag
                activity.findViewById<ImageView>(R.id.ivCollection).setImageResource(R.mipmap.collection_nor)
                Toast.makeText(activity, "取消收藏成功", Toast.LENGTH_SHORT).show()
            }else if (action == MyParms.FAVORITE_ADD){//收藏
                activity.collectionFlag = !activity.collectionFlag
                activity.findViewById<ImageView>(R.id.ivCollection).setImageResource(R.mipmap.collection_sel)
                Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show()
            }else if (action == MyParms.CART_ADDITION){
                Toast.makeText(activity, "加入购物车成功", Toast.LENGTH_SHORT).show()
                // Subscribers to the String key "type" get "refresh" and can reload, for example
                // the cart.
                LiveEventBus.get("type", String::class.java).post("refresh")
            }else if (action == MyParms.PRODUCT_IMAGE){
                val imageArray = body?.getJSONArray("productDetailImageList")
                // A null or empty array leaves the old images and adapter untouched.
                if (imageArray != null && imageArray.size > 0){
                    activity.imageList?.clear()
                    for (i in 0 until imageArray.size){
                        val mImg = imageArray.getJSONObject(i).getString("attachmentUrl")
                        // Null or empty URLs are skipped, so the adapter list can be shorter than
                        // the server array.
                        if (!TextUtils.isEmpty(mImg)){
                            activity.imageList?.add(mImg)
                        }
                    }
                    activity.productImgAdapter?.notifyDataSetChanged()
                }
            }else if (action == MyParms.PRODUCT_DETAIL){
                // A missing body or "data" object falls back to an empty string. A null bean from
                // parsing leads to the error-layout branch below.
                val bodyBean: Serializable = body?.getJSONObject("data") ?: ""
                activity.goodsDetailsBean = JSON.parseObject(bodyBean.toString(), GoodsDetailsBean::class.java)
                if (activity.goodsDetailsBean != null){
                    activity.haveStatusPro = activity.goodsDetailsBean?.haveStatus ?: 2
                    activity.findViewById<View>(R.id.norLay).visibility = View.VISIBLE
                    activity.findViewById<View>(R.id.errorLay).visibility = View.GONE
                }else{
                    activity.findViewById<View>(R.id.norLay).visibility = View.GONE
                    activity.findViewById<View>(R.id.errorLay).visibility = View.VISIBLE
                }
                // A null bean has a null presellStatus, which is not 1, so it takes the normal,
                // non-presale branch.
                if (activity.goodsDetailsBean?.presellStatus != 1){
                    activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isClickable = true
                    activity.findViewById<RelativeLayout>(R.id.rlFreightLay).isClickable = true
                    activity.findViewById<TextView>(R.id.tvSelfPreSale).visibility = View.GONE
                    activity.findViewById<Button>(R.id.concatBtn).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
                }else{ //预售
                    activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isClickable = false
                    activity.findViewById<RelativeLayout>(R.id.rlFreightLay).isClickable = false
                    activity.findViewById<TextView>(R.id.tvSelfPreSale).visibility = View.VISIBLE
                    activity.findViewById<Button>(R.id.concatBtn).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
                }
                // This block runs after the presale block. Its settings for the choose and freight
                // layouts and the share icon are therefore the ones that remain.
                if (activity.goodsDetailsBean?.status != 2){ //状态值 2已上架
                    activity.isOnline = false
                    activity.findViewById<TextView>(R.id.tvProductOff).visibility = View.VISIBLE
                    activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isClickable = false
                    activity.findViewById<RelativeLayout>(R.id.rlFreightLay).isClickable = false
                    activity.findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
                    activity.findViewById<Button>(R.id.concatBtn).isClickable = false
                    activity.findViewById<Button>(R.id.concatBtn).setTextColor(activity.resources.getColor(R.color.white_40))
                }else{
                    activity.isOnline = true
                    activity.findViewById<TextView>(R.id.tvProductOff).visibility = View.GONE
                    activity.findViewById<RelativeLayout>(R.id.rlChooseLay).isClickable = true
                    activity.findViewById<RelativeLayout>(R.id.rlFreightLay).isClickable = true
                    activity.findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
                    activity.findViewById<Button>(R.id.concatBtn).isClickable = true
                    activity.findViewById<Button>(R.id.concatBtn).setTextColor(activity.resources.getColor(R.color.white))
                }

                val imageList = activity.goodsDetailsBean?.spuImageUrlList
                if (imageList != null && imageList.size > 0){
                    // The page counter starts on the first page, so five images show "1/5".
                    activity.findViewById<TextView>(R.id.tvCurrent).text = String.format("%s/%s",1,imageList.size)
                    activity.bannerList?.clear()
                    imageList.let {
                        for (bean in it){
                            // Null URLs become empty strings, so the banner keeps one page per
                            // server entry.
                            val mImage = if (bean.imageUrl != null) bean.imageUrl else ""
                            activity.bannerList?.add(mImage ?: "")
                        }
                    }
                    // The creator builds a fresh BannerViewHolder for each page.
                    activity.bannerView?.setPages(activity.bannerList, MZHolderCreator<SelfOwnedGoodsDetailsActivity.BannerViewHolder> { activity.BannerViewHolder() })
                    //开始轮播
                    activity.bannerView?.start()
                }

                // Prices go through BigDecimal with HALF_UP to two decimals, so 19.999 shows as
                // "¥20.00" and a missing price as "¥0.00".
                activity.findViewById<TextView>(R.id.tvOldMoney).text = String.format("¥%s",(BigDecimal(activity.goodsDetailsBean?.priceCost ?: 0.0).setScale(2, RoundingMode.HALF_UP)))
                activity.findViewById<TextView>(R.id.tvJmoney).text = String.format("%s",(BigDecimal(activity.goodsDetailsBean?.priceSales ?: 0.0).setScale(2, RoundingMode.HALF_UP)))
                activity.findViewById<TextView>(R.id.tvPayPrice).text = String.format("¥%s",(BigDecimal(activity.goodsDetailsBean?.priceSales ?: 0.0).setScale(2, RoundingMode.HALF_UP)))
                val mProductName = activity.goodsDetailsBean?.productTitle ?: "无"

                // The title gets a "自营" prefix and the R.mipmap.self_zy drawable from PublicTools.
                activity.findViewById<TextView>(R.id.tvProductName).text = PublicTools.tools.strAddDrawble(activity,2, "自营 $mProductName", R.mipmap.self_zy)
                activity.findViewById<TextView>(R.id.tvSaleCount).text = String.format("销量：%s",activity.goodsDetailsBean?.numSales)

                // The server's favorite state replaces any local toggle, and the icon is set to
                // match it.
                activity.collectionFlag = activity.goodsDetailsBean?.collectionFlag ?: false
                activity.findViewById<ImageView>(R.id.ivCollection).setImageResource(if (!activity.collectionFlag) R.mipmap.collection_nor else R.mipmap.collection_sel)

                // Missing specs are passed as empty strings, so the activity's spec builders never
                // receive null.
                val specialSpec = activity.goodsDetailsBean?.specialSpec ?: ""
                activity.setAttribute(specialSpec)
                val genericSpec = activity.goodsDetailsBean?.genericSpec ?: ""
                activity.setSpecView(genericSpec)

                val baseUnitVal = activity.goodsDetailsBean?.freigntData?.baseUnitVal ?: 0.0
                val increaseUnitVal = activity.goodsDetailsBean?.freigntData?.increaseUnitVal ?: 0.0
                val limitArea = activity.goodsDetailsBean?.freigntData?.limitArea
                val areaFareList = activity.goodsDetailsBean?.freigntData?.areaFareList
                // Zero base and increase values mean free shipping. The "except some areas" suffix
                // is added when limitArea or areaFareList is present.
                if (baseUnitVal.toDouble() == 0.0 && increaseUnitVal.toDouble() == 0.0){
                    if (limitArea == null && areaFareList == null){
                        activity.findViewById<TextView>(R.id.tvFreight).text = "包邮"
                    }else{
                        activity.findViewById<TextView>(R.id.tvFreight).text = "包邮(部分区域除外)"
                    }
                }else{
                    // Only limitArea decides the suffix here; areaFareList is not checked on the
                    // paid path.
                    if (limitArea == null){
                        activity.findViewById<TextView>(R.id.tvFreight).text = String.format("%s元起",baseUnitVal)
                    }else{
                        activity.findViewById<TextView>(R.id.tvFreight).text = String.format("%s元起(部分区域除外)",baseUnitVal)
                    }
                }
            }
        }catch (e:Exception){
            // Any exception is only printed. Views already updated before the failure keep their
            // new state, and later steps are skipped.
            e.printStackTrace()
        }

    }
}
