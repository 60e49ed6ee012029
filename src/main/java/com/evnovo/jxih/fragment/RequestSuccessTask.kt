/*
 * Applies the result of a finished network request to the market home screen. A Runnable is built
 * with the fragment, an action key and the response JSON, and run compares the action against four
 * MyParms keys, ignoring any other. The launch branch stores ad settings in shared preferences,
 * and the suspend branch picks the popup dialogs to show before calling showAd. The home-detail
 * branch rebuilds the banner, menu, featured images, flash sale, grid, group buy, tabs, curtain
 * data and gift button, while the list branch pages product items into skuList. Each branch
 * re-parses parts of body into beans with fastjson, and an exception stops the rest of the branch,
 * is printed, and ends the refresh again.
 */
package com.evnovo.jxih.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.BoxDataBean
import com.evnovo.jxih.bean.BulletinBean
import com.evnovo.jxih.bean.CurtainBean
import com.evnovo.jxih.bean.HomeBannerBean
import com.evnovo.jxih.bean.IndexColorBean
import com.evnovo.jxih.bean.IndexPublicBean
import com.evnovo.jxih.bean.LaunchBean
import com.evnovo.jxih.bean.LimitDataBean
import com.evnovo.jxih.bean.LottoPopBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.bean.StockRightBean
import com.evnovo.jxih.bean.TitleBean
import com.evnovo.jxih.bean.skill.HomeSeckillBean
import com.evnovo.jxih.dialog.ActivityDialog
import com.evnovo.jxih.dialog.BlindBoxDialog
import com.evnovo.jxih.dialog.EquityShopDialog
import com.evnovo.jxih.dialog.SuspensionDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.DragView
import com.evnovo.jxih.view.banner.MZBannerView
import com.evnovo.jxih.view.banner.MZViewHolder
import com.google.android.material.tabs.TabLayout
import com.calvato.mylibrary.tools.SPUtils

/**
 * Carries one server response into the home fragment: action chooses which branch of run handles
 * body, and every branch writes its results straight into the fragment's lists, beans and views.
 * Because run reads and changes views through requireView, it has to execute on the main thread
 * while the fragment still has a view; if requireView throws, the exception lands in the catch
 * below.
 */
internal class RequestSuccessTask(
    private val fragment: MarketSurpriseFragment,
    private val action: String,
    private val body: JSONObject?
) : Runnable {

    /**
     * The branches are exclusive string comparisons, so one response updates exactly one area of
     * the screen; an unknown action only ends the refresh.
     */
    override fun run() {
        try {
            // Called first for every action, so the pull-to-refresh or loading dialog closes even
            // when the branch later returns early or fails.
            fragment.finishRefreshOrDialo()
            if (action == MyParms.LAUNCH_CONFIG) {
                // Each sub-object is turned back into JSON text and parsed into a bean. A missing
                // object is replaced by an empty string first, and the null checks that follow
                // decide what is shown.
                val dataStr = body?.getJSONObject("data")
                val launchBean = JSON.parseObject((dataStr ?: "").toString(), LaunchBean::class.java)
                // With no usable launch bean, the ad flag is stored as false, so a stale true from
                // an earlier launch does not survive.
                if (launchBean == null) {
                    //不显示广告
                    SPUtils.getSpUtils().put(fragment.activity!!, MyParms.IS_AD, false)
                } else {
                    SPUtils.getSpUtils().put(fragment.activity!!, MyParms.IS_AD, launchBean.ifDisplay)
                    // The image URL is only overwritten when the server sends a non-blank one;
                    // otherwise the previously stored AD_IMG stays in preferences.
                    if (!launchBean.imgUrl.isNullOrEmpty() && !launchBean.imgUrl.isNullOrBlank()) {
                        SPUtils.getSpUtils().put(fragment.activity!!, MyParms.AD_IMG, launchBean.imgUrl ?: "")
                    }
                }
            } else if (action == MyParms.SUSPEND_SHOW) {
                // Elvis binds tighter than ==, so a null body yields 2 and a missing key yields 0
                // from getIntValue; only an explicit 1 reaches the curtain dialog.
                if (body?.getIntValue("suspendType") ?: 2 == 1) {
                    //有悬浮窗
                    if (fragment.curtainBean != null) {
                        fragment.isCurtain = false
                        //活动弹框
                        ActivityDialog(
                            fragment.activity!!,
                            fragment.curtainBean?.codImg ?: "",
                            fragment
                        )
                            .show()
                    }
                }
                // The stock-right, lotto and blind-box popups are checked independently, so one
                // response can open any combination of the three dialogs on top of each other.
                val shopLotto = body?.getJSONObject("stockRightPopData")
                val returnBean = JSON.parseObject((shopLotto ?: "").toString(), StockRightBean::class.java)
                if (returnBean != null) {
                    //股权弹框
                    EquityShopDialog(fragment.activity!!, fragment, returnBean)
                        .show()
                }
                val lotto = body?.getJSONObject("customerLottoPopData")
                // The parsed lotto bean is kept on the fragment rather than in a local, so it
                // stays reachable after the dialog is shown; a null result also replaces any
                // earlier bean.
                fragment.lottoBean = JSON.parseObject((lotto ?: "").toString(), LottoPopBean::class.java)
                if (fragment.lottoBean != null) {
                    SuspensionDialog(
                        fragment.activity!!,
                        fragment.lottoBean?.lottoPopImgUrl ?: "", fragment
                    ).show()
                }
                val boxLotto = body?.getJSONObject("customerLottoBlindBoxData")
                // Same pattern as the lotto popup: the bean is stored on the fragment, and a null
                // parse both skips the dialog and clears the old value.
                fragment.boxBean = JSON.parseObject((boxLotto ?: "").toString(), BoxDataBean::class.java)
                if (fragment.boxBean != null) {
                    BlindBoxDialog(
                        fragment.activity!!,
                        fragment.boxBean?.lottoPopImgUrl ?: "", fragment
                    ).show()
                }
                // Runs after all popup decisions, whatever was shown, so the ad step always
                // follows a suspend response.
                fragment.showAd()
            } else if (action == MyParms.SHOPHOME_DETAIL) {
                //banner
                val bannerStr = body?.getJSONObject("data")?.getJSONArray("slideImgList")
                // Auto-scrolling is paused and the shared page list emptied before refilling, so
                // old banner pages never mix with new ones, and an empty response leaves the list
                // empty.
                val bannerList = JSON.parseArray((bannerStr ?: "").toString(), IndexPublicBean::class.java)
                fragment.indexPublicView?.pause()
                fragment.indexPublicList?.clear()
                if (bannerList != null && bannerList.size > 0) {
                    // Banner, its background and the menu area are shown or hidden together, so
                    // the menu disappears whenever the banner list is empty.
                    fragment.requireView().findViewById<MZBannerView<IndexPublicBean>>(R.id.bannerView).visibility = View.VISIBLE
                    fragment.requireView().findViewById<View>(R.id.bannerBgView).visibility = View.VISIBLE
                    fragment.requireView().findViewById<View>(R.id.menuView).visibility = View.VISIBLE
                    fragment.indexPublicList?.addAll(bannerList)
                    // The adapter receives the fragment's own list instance, and the fragment is
                    // also set as the page click listener.
                    fragment.indexPublicView?.setPages(fragment.indexPublicList, MarketSurpriseBannerCreator<MZViewHolder<Any>>(fragment))
                    fragment.indexPublicView?.setBannerPageClickListener(fragment)
                    // A single page stays paused with no indicator; two or more pages start
                    // auto-scrolling with the indicator visible.
                    if (fragment.indexPublicList?.size == 1) {
                        fragment.indexPublicView?.pause()
                        fragment.indexPublicView?.setIndicatorVisible(false)
                    } else {
                        fragment.indexPublicView?.start()
                        fragment.indexPublicView?.setIndicatorVisible(true)
                    }
                } else {
                    fragment.requireView().findViewById<MZBannerView<IndexPublicBean>>(R.id.bannerView).visibility = View.GONE
                    fragment.requireView().findViewById<View>(R.id.bannerBgView).visibility = View.GONE
                    fragment.requireView().findViewById<View>(R.id.menuView).visibility = View.GONE
                }

                //菜单
                val colorStr = body?.getJSONObject("data")
                // Colors for the menu, grid, tabs and list background are all read from this one
                // bean parsed from the whole data object. It is dereferenced without a null check,
                // so a failed parse throws into the catch and skips every later section.
                val colorBean = JSON.parseObject((colorStr ?: "").toString(), IndexColorBean::class.java)
                // The raw color string is kept as the view's tag next to the parsed color;
                // strToHextColor gets "#fcfcfc" as the default string for each background here.
                fragment.requireView().findViewById<RecyclerView>(R.id.rvMenuList).tag = colorBean.navigationBackgColor
                fragment.requireView().findViewById<View>(R.id.menuView).setBackgroundColor(
                    PublicTools.getTools().strToHextColor(colorBean.navigationBackgColor, "#fcfcfc")
                )
                fragment.requireView().findViewById<RecyclerView>(R.id.rvMenuList).setBackgroundColor(
                    PublicTools.getTools().strToHextColor(colorBean.navigationBackgColor, "#fcfcfc")
                )
                fragment.requireView().findViewById<RecyclerView>(R.id.rvMenuList).tag = colorBean.navigationBackgColor
                val menuStr = body?.getJSONObject("data")?.getJSONArray("navigationList")
                val menuList = JSON.parseArray((menuStr ?: "").toString(), IndexPublicBean::class.java)
                // menuList is cleared before checking the response, so an empty navigation list
                // both hides the menu and leaves no old entries behind.
                fragment.menuList?.clear()
                if (menuList != null && menuList.size > 0) {

                    fragment.requireView().findViewById<RecyclerView>(R.id.rvMenuList).visibility = View.VISIBLE
                    fragment.menuList?.addAll(menuList)
                } else {
                    fragment.requireView().findViewById<RecyclerView>(R.id.rvMenuList).visibility = View.GONE
                }
                // Font color and a refresh are pushed to the menu adapter whether or not the list
                // has items, so a hidden list is still emptied in the adapter.
                fragment.menuIndexAdapter?.setMenuColor(colorBean.navigationFontColor)
                fragment.menuIndexAdapter?.notifyDataSetChanged()

                //精品推荐背景
                val homeBannerStr = body?.getJSONObject("data")?.getJSONObject("homeBanner")
                // homeBanner is stored on the fragment; a null parse hides the featured image
                // view, otherwise Glide loads img with ic_image_2 as placeholder and error image.
                fragment.homeBanner = JSON.parseObject((homeBannerStr ?: "").toString(), HomeBannerBean::class.java)
                if (fragment.homeBanner == null) {
                    fragment.requireView().findViewById<ImageView>(R.id.ivQuality).visibility = View.GONE
                } else {
                    fragment.requireView().findViewById<ImageView>(R.id.ivQuality).visibility = View.VISIBLE
                    val homeBg = fragment.homeBanner?.bgCls
                    Glide.with(fragment.activity!!)
                        .load(fragment.homeBanner?.img)
                        .placeholder(R.mipmap.ic_image_2)
                        .error(R.mipmap.ic_image_2)
                        .into(fragment.requireView().findViewById<ImageView>(R.id.ivQuality))
                    fragment.requireView().findViewById<ImageView>(R.id.ivQuality).setBackgroundColor(
                        PublicTools.getTools().strToHextColor(homeBg, "#fcfcfc")
                    )
                    fragment.requireView().findViewById<ImageView>(R.id.ivQuality).tag = fragment.homeBanner?.bgCls
                }

                //公告背景
                val bulletinStr = body?.getJSONObject("data")?.getJSONObject("activityContent")
                // The activity-content image follows the same rule: hidden when the bean is null,
                // otherwise background color, tag and a Glide load of codImg are applied.
                fragment.bulletinBean = JSON.parseObject((bulletinStr ?: "").toString(), BulletinBean::class.java)
                if (fragment.bulletinBean == null) {
                    fragment.requireView().findViewById<ImageView>(R.id.ivActContent).visibility = View.GONE
                } else {
                    fragment.requireView().findViewById<ImageView>(R.id.ivActContent).visibility = View.VISIBLE
                    val bulletinBgCls = fragment.bulletinBean?.bgCls
                    fragment.requireView().findViewById<ImageView>(R.id.ivActContent).setBackgroundColor(
                        PublicTools.getTools().strToHextColor(bulletinBgCls, "#fcfcfc")
                    )
                    fragment.requireView().findViewById<ImageView>(R.id.ivActContent).tag =
                        fragment.bulletinBean?.bgCls
                    Glide.with(fragment.activity!!)
                        .load(fragment.bulletinBean?.codImg)
                        .placeholder(R.mipmap.ic_image_2)
                        .error(R.mipmap.ic_image_2)
                        .into(fragment.requireView().findViewById<ImageView>(R.id.ivActContent))
                }

                //秒杀数据
                val homeSeckillStr = body?.getJSONObject("data")?.getJSONObject("homeSeckill")
                // A missing flash-sale object hides the whole section; when present, its
                // background color string (empty if absent) and seckillId are stored as tags on
                // the two layouts.
                val homeSeckillBean = JSON.parseObject((homeSeckillStr ?: "").toString(), HomeSeckillBean::class.java)
                if (homeSeckillBean == null) {
                    fragment.requireView().findViewById<LinearLayout>(R.id.llSikllLay).visibility = View.GONE
                } else {
                    fragment.requireView().findViewById<LinearLayout>(R.id.llSikllLay).visibility = View.VISIBLE
                    val codBackgColor = homeSeckillBean.seckillBackColor ?: ""
                    fragment.requireView().findViewById<LinearLayout>(R.id.llSikllLay).setBackgroundColor(
                        PublicTools.getTools().strToHextColor(codBackgColor, "#fcfcfc")
                    )
                    fragment.requireView().findViewById<LinearLayout>(R.id.llSikllLay).tag = codBackgColor
                    fragment.requireView().findViewById<LinearLayout>(R.id.llKillTimeLay).tag = homeSeckillBean.seckillId

                    // Missing times fall back to "0" before conversion. The section stays visible
                    // only when the end is not before now, and the countdown gets the difference;
                    // for example, nowTime 1000 and endTime 4000 give timeCountDown(3000), while
                    // endTime 900 hides the section.
                    val nowTime = PublicTools.getTools().Date2TimeStamp(homeSeckillBean.nowTime ?: "0")
                    val endTime = PublicTools.getTools().Date2TimeStamp(homeSeckillBean.seckillEndTime ?: "0")
                    if (endTime< nowTime) {
                        fragment.requireView().findViewById<LinearLayout>(R.id.llSikllLay).visibility = View.GONE
                    } else {
                        fragment.requireView().findViewById<LinearLayout>(R.id.llSikllLay).visibility = View.VISIBLE
                        fragment.timeCountDown(endTime - nowTime)

                        val seckillList = homeSeckillBean.seckillList
                        // skillList is refreshed only when the server sends items; an empty or
                        // missing list leaves the previous items and the adapter as they were.
                        if (seckillList != null && seckillList.size > 0) {
                            fragment.skillList?.clear()
                            fragment.skillList?.addAll(seckillList)
                            fragment.indexSeckillAdapter?.notifyDataSetChanged()
                        }
                    }
                }

                //陈列数据
                val gridStr = body?.getJSONObject("data")?.getJSONArray("gridRecordList")
                val gridList = JSON.parseArray((gridStr ?: "").toString(), IndexPublicBean::class.java)
                // The grid needs at least three entries because indexes 0, 1 and 2 fill the left,
                // top and bottom images; extra entries are stored in gridList but not drawn here.
                // With fewer than three, only visibility changes and gridList is not touched.
                if (gridList != null && gridList.size >= 3) {
                    fragment.requireView().findViewById<LinearLayout>(R.id.llGridLay).tag = colorBean.gridBackgColor
                    fragment.requireView().findViewById<LinearLayout>(R.id.llGridLay).setBackgroundColor(
                        PublicTools.getTools().strToHextColor(colorBean.gridBackgColor, "#fcfcfc")
                    )
                    fragment.requireView().findViewById<LinearLayout>(R.id.llGridLay).visibility = View.VISIBLE
                    fragment.gridList?.clear()
                    fragment.gridList?.addAll(gridList)
                    Glide.with(fragment.activity!!)
                        .load(gridList[0].img)
                        .placeholder(R.mipmap.ic_image_6)
                        .error(R.mipmap.ic_image_6)
                        .into(fragment.requireView().findViewById<ImageView>(R.id.ivLeft))
                    Glide.with(fragment.activity!!)
                        .load(gridList[1].img)
                        .placeholder(R.mipmap.ic_image_3)
                        .error(R.mipmap.ic_image_3)
                        .into(fragment.requireView().findViewById<ImageView>(R.id.ivTop))
                    // Only the bottom image is loaded with asBitmap, so animated sources there
                    // show a single frame.
                    Glide.with(fragment.activity!!)
                        .asBitmap()
                        .load(gridList[2].img)
                        .placeholder(R.mipmap.ic_image_3)
                        .error(R.mipmap.ic_image_3)
                        .into(fragment.requireView().findViewById<ImageView>(R.id.ivBottom))
                } else {
                    fragment.requireView().findViewById<LinearLayout>(R.id.llGridLay).visibility = View.GONE
                }

                //拼团
                val groupBuyStr = body?.getJSONObject("data")?.getJSONObject("limitTimeGroupBuyData")
                val groupBuyBean = JSON.parseObject((groupBuyStr ?: "").toString(), LimitDataBean::class.java)
                // limitList is cleared first, so a null bean or an empty or missing
                // limitTimeDataList both hide the group-buy block and leave the list empty.
                fragment.limitList?.clear()
                if (groupBuyBean?.limitTimeDataList == null || groupBuyBean.limitTimeDataList!!.isEmpty()) {
                    fragment.requireView().findViewById<LinearLayout>(R.id.llGroupWork).visibility = View.GONE
                } else {
                    fragment.requireView().findViewById<LinearLayout>(R.id.llGroupWork).visibility = View.VISIBLE
                    fragment.limitList?.addAll(groupBuyBean.limitTimeDataList!!)
                    fragment.pinAdapter?.notifyDataSetChanged()
                    fragment.requireView().findViewById<LinearLayout>(R.id.llGroupWork).visibility = View.VISIBLE
                    // The title falls back to a fixed text when absent, and font and background
                    // colors fall back to "#EB2C3E" and "#fcfcfc" when their strings are null.
                    fragment.requireView().findViewById<TextView>(R.id.tvPinTitle).text = groupBuyBean.limitTimeTitle ?: "限时拼团"
                    fragment.requireView().findViewById<TextView>(R.id.tvPinTitle).setTextColor(
                        PublicTools.getTools().strToHextColor(groupBuyBean.codFontColor ?: "", "#EB2C3E")
                    )
                    fragment.requireView().findViewById<LinearLayout>(R.id.llGroupWork).tag = groupBuyBean.codBackgColor
                    fragment.requireView().findViewById<LinearLayout>(R.id.llGroupWork).setBackgroundColor(
                        PublicTools.getTools().strToHextColor(groupBuyBean.codBackgColor ?: "", "#fcfcfc")
                    )

                }

                //商品标题栏
                val titleStr = body?.getJSONObject("data")?.getJSONArray("titlebarList")
                val titleList = JSON.parseArray((titleStr ?: "").toString(), TitleBean::class.java)
                // classList is always cleared, but tab colors are only set when titles exist;
                // unselected text defaults to "#333333" and selected text plus indicator to
                // "#F34040".
                fragment.classList?.clear()
                if (titleList != null && titleList.size > 0) {
                    fragment.classList?.addAll(titleList)
                    fragment.requireView().findViewById<TabLayout>(R.id.tabLay).tag = colorBean.titleSpuBackgColorTab
                    fragment.requireView().findViewById<TabLayout>(R.id.tabLay).setBackgroundColor(
                        PublicTools.getTools().strToHextColor(colorBean.titleSpuBackgColorTab, "#fcfcfc")
                    )
                    fragment.requireView().findViewById<View>(R.id.tabLineView).setBackgroundColor(
                        PublicTools.getTools().strToHextColor(colorBean.titleSpuBackgColorTab, "#fcfcfc")
                    )
                    val colorLeaveStr = colorBean.titleSpuFontColorLeave
                    val colorPitchStr = colorBean.titleSpuFontColorPitch
                    fragment.requireView().findViewById<TabLayout>(R.id.tabLay).setTabTextColors(
                        PublicTools.getTools().strToHextColor(colorLeaveStr, "#333333"),
                        PublicTools.getTools().strToHextColor(colorPitchStr, "#F34040")
                    )
                    fragment.requireView().findViewById<TabLayout>(R.id.tabLay).setSelectedTabIndicatorColor(
                        PublicTools.getTools().strToHextColor(colorPitchStr, "#F34040")
                    )
                }
                // Called after classList is rebuilt, even when it is empty, so the tabs always
                // match the latest title list.
                fragment.initTabButton()

                // The scroll background uses titleSpuBackgColorList from the same color bean,
                // defaulting to "#fcfcfc".
                fragment.requireView().findViewById<NestedScrollView>(R.id.scroView).setBackgroundColor(
                    PublicTools.getTools().strToHextColor(colorBean.titleSpuBackgColorList, "#fcfcfc")
                )

                // The curtain is parsed and requested only while isCurtain is true; once the
                // suspend branch shows the activity dialog and clears it, later detail responses
                // keep the old curtainBean.
                if (fragment.isCurtain) {
                    val curtainStr = body?.getJSONObject("data")?.getJSONObject("curtainData")
                    fragment.curtainBean = JSON.parseObject((curtainStr ?: "").toString(), CurtainBean::class.java)
                    fragment.requestCurtain()
                }

                //悬浮窗
                val prompt = body?.getJSONObject("data")?.getIntValue("lottoMyPrizePrompt") ?: 2
                if (prompt == 1) {
                    fragment.requireView().findViewById<DragView>(R.id.dragToGift).visibility = View.VISIBLE
                } else {
                    fragment.requireView().findViewById<DragView>(R.id.dragToGift).visibility = View.GONE
                }
            } else if (action == MyParms.HOME_LIST) {
                // Paging: page 1 replaces skuList and later pages append to it. For example,
                // pageIndex 1 with 10 items clears and adds 10, and pageIndex 3 with 10 items
                // appends them.
                val listStr = body?.getJSONArray("data")
                val skuList = JSON.parseArray((listStr ?: "").toString(), SkuBean::class.java)
                if (skuList != null && skuList.size > 0) {
                    if (fragment.pageIndex == 1) {
                        fragment.skuList?.clear()
                    }
                    fragment.skuList?.addAll(skuList)
                } else {
                    // An empty first page clears the list and shows a "no products yet" toast. An
                    // empty later page shows a "no more products" toast and steps pageIndex back,
                    // so 3 becomes 2 and the next load asks for page 3 again.
                    if (fragment.pageIndex == 1) {
                        fragment.skuList?.clear()
                        Toast.makeText(fragment.activity?.applicationContext, "暂无商品", Toast.LENGTH_SHORT).show()
                    } else {
                        fragment.pageIndex--
                        Toast.makeText(fragment.activity?.applicationContext, "没有更多商品了", Toast.LENGTH_SHORT).show()
                    }
                }
                // The goods adapter is refreshed in every case, including an empty result, so a
                // cleared first page is drawn as empty.
                fragment.goodsAdapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            // Any failure in a branch ends that branch at the point it failed, so sections already
            // applied stay on screen while later ones keep their old state; the refresh is
            // finished again so the loading UI cannot stay open.
            e.printStackTrace()
            fragment.finishRefreshOrDialo()
        }
    }
}
