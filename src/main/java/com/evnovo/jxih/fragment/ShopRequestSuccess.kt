/*
 * Applies a server response to a ShopFragment's screen: a Runnable built with the fragment, an
 * action key and the response body, whose run method picks one of three branches by comparing the
 * action with MyParms constants. It changes views, lists, adapters and fields owned by the
 * fragment, so it has to run on the main thread while the fragment's view exists. The refresh
 * branch only decides whether to show a binding dialog, and the product branch pages SKU items
 * into the fragment's list. The home-page branch parses the nested dataList object section by
 * section into header, menu, signing, banner, store, activity and category views.
 */
package com.evnovo.jxih.fragment

import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.AdBean
import com.evnovo.jxih.bean.IndexPublicBean
import com.evnovo.jxih.bean.SigningInfoBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.bean.StoreHomeBean
import com.evnovo.jxih.bean.StoreInfoBean
import com.evnovo.jxih.bean.TitleBean
import com.evnovo.jxih.dialog.common.TipLongCommonBtnDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.tools.status.StatusBarHeightView
import com.evnovo.jxih.view.banner.MZViewHolder
import com.scwang.smart.refresh.header.ClassicsHeader

/**
 * Holds everything run needs, so the work can be handed off as a Runnable and applied later.
 */
class ShopRequestSuccess (mContext: ShopFragment?, mAction: String?, mBody: JSONObject?) : Runnable {

    /**
     * Dereferenced with !! throughout run, so a null fragment throws at the first step and lands
     * in the catch block.
     */
    var fragment: ShopFragment? = mContext
    private var body: JSONObject? = mBody
    private var action: String? = mAction

    /**
     * Matches the action against each constant in turn; an action matching none of them only ends
     * the loading state.
     */
    override fun run() {

        try {
            // Ends the loading state before any branch, so it happens even when the branch later
            // throws or does nothing.
            fragment!!.finishLoad()
            if (action == MyParms.STORE_REFRESH) {
                // Reads blindDivisionStatus from the top level of body here, while the home-page
                // branch reads it from inside dataList. A null body gives a null comparison, so no
                // dialog appears.
                if (body?.getIntValue("blindDivisionStatus")==1) {
                    TipLongCommonBtnDialog(fragment!!.activity!!,
                        fragment!!,"温馨提示", "您需绑定当前所属系~", "稍后绑定",
                        false, "去绑定", false, "", 23).show()
                }

            } else if (action == MyParms.STORE_HOMEPRODUCT) {  // 首页-更多商品
                val jsonArray = body?.getJSONArray("dataList")
                // A missing dataList array is passed as an empty string; the null and size check
                // below covers a null parse result as well as an empty list.
                val skuList = JSON.parseArray((jsonArray?:"").toString(), SkuBean::class.java)


                if (skuList!=null && skuList.size > 0) {
                    // Page 1 replaces the list, and later pages append to it.
                    if (fragment!!.pageIndex == 1) {
                        fragment!!.skuList?.clear()
                    }
                    fragment!!.skuList?.addAll(skuList)
                } else {
                    // An empty first page clears items left from an earlier load, so the adapter
                    // shows nothing.
                    if (fragment!!.pageIndex==1) {// 列表中商品清空
                        fragment!!.skuList?.clear()
                        fragment?.activity?.applicationContext?.let {
                            Toast.makeText(it,"暂无商品", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // An empty later page steps the index back, so the next load asks for the
                        // same page again; for example pageIndex 3 returning nothing becomes 2.
                        fragment!!.pageIndex--
                        fragment?.activity?.applicationContext?.let {
                            Toast.makeText(it,"没有更多商品了", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // Called on every path of this branch, including the cleared and unchanged cases.
                fragment?.storeProudctAdapter?.notifyDataSetChanged()

            } else if (action == MyParms.STORE_HOMEPAGE) {  // 查询首页信息
                // All home-page sections below come from this one object; when it is missing, each
                // section sees null input and takes its empty path.
                val dataList = body?.getJSONObject("dataList")
                val pageBasicinfo = dataList?.getJSONObject("shopStoreHomePageBasicinfo")
                val storeHomeBean = JSON.parseObject((pageBasicinfo?:"").toString(), StoreHomeBean :: class.java)

                // getIntValue gives 0 for an absent key, and the elvis covers a missing dataList,
                // so the dialog only shows for an explicit 1.
                val blindDivisionStatus = body?.getJSONObject("dataList")?.getIntValue("blindDivisionStatus")?:0
                if (blindDivisionStatus==1) {
                    TipLongCommonBtnDialog(fragment!!.activity!!,
                        fragment!!,"温馨提示", "您需绑定当前所属系~", "稍后绑定",
                        false, "去绑定", false, "", 23).show()
                }
                // Only loads the avatar while the fragment is attached. requireView calls
                // elsewhere throw if the view is gone, which ends the branch in the catch block.
                if (fragment?.activity != null) {
                    Glide.with(fragment!!).load(storeHomeBean?.profilePic)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .placeholder(R.mipmap.lxk_head)
                        .error(R.mipmap.lxk_head)
                        .into(fragment!!.requireView().findViewById(R.id.ivStoreHome) as ImageView)
                }
                fragment!!.requireView().findViewById<TextView>(R.id.tvName).text = storeHomeBean?.customerNickname?:""

                // 是否银牌店主
                val storeSuperIdentity = storeHomeBean?.storeSuperIdentity
                // A storeSuperIdentity of 1 picks the silver badge; any other value, including
                // null, picks the other badge.
                val drawable = fragment!!.resources.getDrawable(if (storeSuperIdentity==1)
                    R.mipmap.shopkeeper_silver else R.mipmap.super_buyer)
                // setCompoundDrawables draws with the bounds already set on the drawable, so they
                // are set to its own minimum size first.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                fragment!!.requireView().findViewById<TextView>(R.id.tvStoreFlag)
                    .setCompoundDrawables(null, null, drawable, null);


                // bgcls is expected as two color strings separated by a comma, for example
                // "#FF0000,#00FF00".
                val tempColor = storeHomeBean?.bgcls?:""
                if (!TextUtils.isEmpty(tempColor)) {
                    val listColor = tempColor.let {
                        it?.split(",")
                    }
                    // Only exactly two parts build a gradient; a single color or three parts leave
                    // every background unchanged.
                    if ((listColor!=null) && (listColor.size == 2)) {
                        // Each part goes through strToHextColor with its own default string, one
                        // for the left end and one for the right.
                        val colors = intArrayOf(
                            PublicTools.tools!!.strToHextColor(listColor[0], "#FFA538"),
                            PublicTools.tools!!.strToHextColor(listColor[1], "#FFC848")
                        )
                        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
                        gradientDrawable.cornerRadius = 0f


                        // llLayBg gets its own drawable instance, while the status bar, title, top
                        // view and refresh header share the other one.
                        val specularHighlight  = GradientDrawable (GradientDrawable.Orientation.LEFT_RIGHT, colors)
                        specularHighlight.cornerRadius = 0f
                        fragment!!.requireView().findViewById<LinearLayout>(R.id.llLayBg).background =
                            specularHighlight
                        fragment!!.requireView().findViewById<StatusBarHeightView>(R.id.status)
                            .background = gradientDrawable
                        fragment!!.requireView().findViewById<TextView>(R.id.tvTitle)
                            .background = gradientDrawable
                        fragment!!.requireView().findViewById<View>(R.id.topView)
                            .background = gradientDrawable

                        // 刷新控件颜色
                        fragment!!.requireView().findViewById<ClassicsHeader>(R.id.refreshHead)
                            .background = gradientDrawable
                    }
                }



                // 功能导航栏
                val functionNavigationBar = dataList?.getJSONArray("functionNavigationBar")
                val menuList = JSON.parseArray((functionNavigationBar?:"").toString(), IndexPublicBean :: class.java)

                // An empty or unparsable menu hides the icon row and leaves the fragment's menu
                // list untouched.
                if (menuList!=null && menuList.size > 0) {
                    val lmIconManager = fragment?.activity?.let {
                        IconLayoutManager(this, it, RecyclerView.HORIZONTAL,
                            false)
                    }
                    fragment!!.requireView().findViewById<RecyclerView>(R.id.rvIconList).layoutManager = lmIconManager
                    fragment!!.requireView().findViewById<RecyclerView>(R.id.rvIconList).visibility =View.VISIBLE
                    fragment!!.menuList?.clear()
                    fragment!!.menuList?.addAll(menuList)
                    fragment!!.menuAdapter?.notifyDataSetChanged()
                } else {
                    fragment!!.requireView().findViewById<RecyclerView>(R.id.rvIconList).visibility =View.GONE
                }

                // storeType changes only when the basic info parsed, so an absent section keeps
                // the previous value.
                if (storeHomeBean != null) fragment!!.storeType = storeHomeBean.storeIdentity

                // 分销签约活动
                val signInfo = dataList?.getJSONObject("distributionSigningInfo")
                val signingInfoBean = JSON.parseObject((signInfo ?:"").toString(), SigningInfoBean :: class.java)
                // With no signing info the activity image is hidden and none of the tags or
                // ranking texts below are changed.
                if (signingInfoBean == null) {
                    fragment!!.requireView().findViewById<ImageView>(R.id.ivAct).visibility =View.GONE
                } else {
                    fragment!!.requireView().findViewById<ImageView>(R.id.ivAct).visibility =View.VISIBLE
                    Glide.with(fragment!!.activity!!).load(signingInfoBean.activityImg)
                        .placeholder(R.mipmap.ic_image_7)
                        .error(R.mipmap.ic_image_7)
                        .into((fragment?.requireView()?.findViewById(R.id.ivAct) as ImageView?)!!)



                    // These values are stored as view tags, so they stay on the views after this
                    // method returns.
                    fragment!!.requireView().findViewById<ImageView>(R.id.ivAct).tag = signingInfoBean.ifSigned

                    fragment!!.requireView().findViewById<TextView>(R.id.tvTitle).tag = signingInfoBean.signUrl
                    // Any ifSigned other than 1, including null, counts as not signed and shows
                    // the obtain prompt. When signed, the rlPhLay tag is not reset and keeps
                    // whatever an earlier call stored.
                    if (signingInfoBean.ifSigned != 1) { // 是否已领取
                        fragment!!.requireView().findViewById<RelativeLayout>(R.id.rlPhLay).tag = dataList?.run { getString("rankingSignUrl") }
                        fragment!!.requireView().findViewById<TextView>(R.id.tvLevelObtain).visibility = View.VISIBLE
                        fragment!!.requireView().findViewById<TextView>(R.id.tvRankingLevel).text =
                            "您未获取自有品牌商品额度, 无排名"

                    } else {
                        fragment!!.requireView().findViewById<TextView>(R.id.tvLevelObtain).visibility =View.GONE
                        // Read from dataList, not from the signing object; a missing ranking
                        // counts as 0.
                        val ranking = body?.getJSONObject("dataList")?.getIntValue("ranking")?:0
                        // 上榜的排名
                        if (ranking == 0) {
                            fragment!!.requireView().findViewById<TextView>(R.id.tvRankingLevel).text =
                                "您暂未上榜"
                        } else {
                            // A ranking of 5, for example, is formatted into the text as 5.
                            fragment!!.requireView().findViewById<TextView>(R.id.tvRankingLevel).text =
                                String.format("您的排名是第 %s 名", ranking)
                        }
                    }
                }

                // 获取广告列表
                val advertisementBar = dataList?.getJSONArray("advertisementBar")
                val bannerList = JSON.parseArray((advertisementBar?:"").toString(), AdBean :: class.java)
                if (bannerList!=null && bannerList.size > 0) {
                    fragment?.bannerView?.visibility = View.VISIBLE
                    fragment!!.bannerList?.clear()
                    fragment!!.bannerList?.addAll(bannerList)
                    // The fragment's own list, not the parsed one, is handed to the banner, so the
                    // banner shows the contents just copied in.
                    fragment!!.bannerView?.setPages(fragment!!.bannerList, BannerCreator<MZViewHolder<Any?>>(this))

                    // A single banner has nothing to page through, so the indicator is hidden and
                    // auto-play paused; two or more restart it.
                    if (fragment!!.bannerList?.size == 1) {
                        fragment!!.bannerView?.setIndicatorVisible(false)
                        fragment!!.bannerView?.pause()
                    } else {
                        fragment!!.bannerView?.setIndicatorVisible(true)
                        fragment!!.bannerView?.start()
                    }
                } else {
                    fragment?.bannerView?.visibility = View.GONE
                }

                // 获取首页商品信息
                val productInfoBar = dataList?.getJSONObject("storeProductInfoBar")
                // 获取首页店铺信息
                val storeList = productInfoBar?.getJSONArray("customerStoreList")
                // 解析到 首页的 店铺信息列表
                val homeStoreList = JSON.parseArray((storeList?: "").toString(), StoreInfoBean :: class.java)

                // An empty store list leaves storeInfoList and the store fields with their
                // previous contents.
                if (homeStoreList!=null && homeStoreList.size > 0) {
                    fragment!!.storeInfoList.clear()
                    fragment!!.storeInfoList.addAll(homeStoreList)
                    // Only the first store fills the shop number, level id and header texts; a
                    // null shopNo becomes an empty string.
                    homeStoreList[0].let {
                        // 店铺编号
                        fragment!!.shopNo = it.shopNo?:""
                        // 店铺等级id
                        fragment!!.levelVal = it.levelVal
                        // 店铺名称
                        fragment!!.requireView().findViewById<TextView>(R.id.tvStoreName).text = it.shopName
                        // 营销 等级名称
                        if (it.storeIdentity == 1) {
                            // The level name shows only for storeIdentity 1; any other value hides
                            // the label.
                            fragment!!.requireView().findViewById<TextView>(R.id.tvLevel).visibility= View.VISIBLE
                            fragment!!.requireView().findViewById<TextView>(R.id.tvLevel).text = it.levelName
                        } else {
                            fragment!!.requireView().findViewById<TextView>(R.id.tvLevel).visibility= View.GONE
                        }


                    }
                }


                // 店铺活动
                val storeActivityDataList = productInfoBar?.getJSONArray("storeActivityDataList")
                val storeActList = JSON.parseArray((storeActivityDataList?:"").toString(), AdBean :: class.java)
                // Same pattern as the banner: data is copied into the fragment's list, then the
                // adapter is told, or the row is hidden when empty.
                if (storeActList!=null && storeActList.size > 0) {
                    fragment!!.requireView().findViewById<RecyclerView>(R.id.rvHotList).visibility = View.VISIBLE
                    fragment!!.storeActList.clear()
                    fragment!!.storeActList.addAll(storeActList)
                    fragment!!.shopHotAdapter?.notifyDataSetChanged()
                } else {
                    fragment!!.requireView().findViewById<RecyclerView>(R.id.rvHotList).visibility = View.GONE
                }


                // 获取店铺商品分类栏
                val storeProductCategoryBar = dataList?.getJSONArray("storeProductCategoryBar")
                val classBeanList = JSON.parseArray((storeProductCategoryBar?:"").toString(), TitleBean :: class.java)
                // The category list is cleared unconditionally, so an empty response leaves no
                // categories.
                fragment!!.classList?.clear()
                if (classBeanList!=null && classBeanList.size > 0) {
                    // The first category becomes the selected one; when the list is empty
                    // titleBarNo keeps its previous value.
                    fragment!!.titleBarNo = classBeanList[0].titlebarNo
                    fragment!!.classList?.addAll(classBeanList)
                }

                // Runs even when no categories arrived, after classList and titleBarNo are set.
                fragment!!.initTabButton()
            }
        } catch (e: Exception) {
            // Any exception skips the rest of the branch, and the loading state is ended again
            // instead of being left running.
            fragment!!.finishLoad()
        }
    }

}
