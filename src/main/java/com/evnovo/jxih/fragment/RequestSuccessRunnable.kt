/*
 * Applies the result of one successful request to a SurprisedFragment, choosing what to do by the
 * action key it was built with. The constructor stores the fragment, the action and the optional
 * JSON body. run closes the fragment's loading dialog and then takes one of four paths: show an
 * update dialog, page products into productList, save user details through SPUtils, or fill the
 * home screen's banners, image slots, category sections, ad image and coupon dialog. Only the
 * home-data path calls requestListData, updataApp and getInvite, so those follow-up requests start
 * after home data arrives. run touches views and shows dialogs, so it must run on the UI thread.
 */
package com.evnovo.jxih.fragment

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.bean.UpDataBean
import com.evnovo.jxih.bean.UserBean
import com.evnovo.jxih.bean.surprised.BannerLeftBean
import com.evnovo.jxih.bean.surprised.SeriesBean
import com.evnovo.jxih.bean.surprised.SurprisedBannerBean
import com.evnovo.jxih.bean.surprised.SurprisedPinBean
import com.evnovo.jxih.bean.surprised.TabSelectBean
import com.evnovo.jxih.dialog.FestivalDialog
import com.evnovo.jxih.dialog.UpdateDialog
import com.evnovo.jxih.dialog.vip.VipSmallDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.view.banner.MZViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.calvato.mylibrary.tools.SPUtils
import me.panpf.sketch.SketchImageView

class RequestSuccessRunnable : Runnable {
    private val action: String
    /**
     * The body may be null, and every branch reads it through safe calls. A missing array is
     * replaced by an empty string before parsing, so the null and size checks that follow decide
     * whether anything is applied.
     */
    private val body: JSONObject?
    private val fragment: SurprisedFragment

    constructor(fragment: SurprisedFragment, action: String, body: JSONObject?) {
        this.fragment = fragment
        this.action = action
        this.body = body

    }

    override fun run() {
        // This runs before the action check, so the loading dialog closes even when the action
        // matches no branch.
        fragment.finishDialog()
        if (action == MyParms.APP_UPDATA) {
            // When body or "data" is missing, Kotlin's toString on null gives the text "null", and
            // that text is what gets parsed.
            val upDataBean = JSON.parseObject(body?.getJSONObject("data").toString(), UpDataBean::class.java);
            if (upDataBean != null) {
                // The dialog is built only once per fragment. A later update response shows that
                // same dialog, still holding the first upDataBean.
                if (fragment.updateDialog == null) {
                    // activity!! throws if the fragment is detached, and the cast throws unless
                    // the fragment implements OnDialogListener.
                    fragment.updateDialog = UpdateDialog(fragment.activity!!, fragment as OnDialogListener, upDataBean);
                }
                if (fragment.updateDialog != null) {
                    fragment.updateDialog!!.show()
                }
            }
        } else if (action == MyParms.GETHOT_PRODUCT) {
            //获取商品列表
            var skuBeans = JSON.parseArray((body?.getJSONArray("data") ?: "").toString(),
                SkuBean::class.java);
            if (skuBeans != null && skuBeans.size > 0) {
                // Page 1 replaces the list and later pages append to it. For example, page 3 with
                // 10 items grows the list by 10.
                if (fragment.pageNum == 1) {
                    fragment.productList.clear()
                }
                fragment.productList.addAll(skuBeans)
            } else {
                // An empty page 1 clears the list. An empty later page lowers pageNum by one, for
                // example from 3 to 2, and shows the "no more products" toast.
                if (fragment.pageNum == 1) {
                    fragment.productList.clear()
                } else if (fragment.pageNum > 1) {
                    fragment.pageNum = (fragment.pageNum - 1)
                    fragment.activity?.applicationContext?.let {
                        var toast = Toast.makeText(it, "没有更多商品了", Toast.LENGTH_SHORT)
                        toast.show()
                    };

                }
            }
            // The adapter is notified in every case, including when the list was only cleared.
            fragment.surprisedProudctAdapter?.notifyDataSetChanged()
        } else if (action == MyParms.DETAIL_INFO) { //用户信息接口
            var userBeanSelf = JSON.parseObject(body?.getJSONObject("data").toString(),
                UserBean::class.java);
            if (userBeanSelf != null) {
                val customerType = userBeanSelf.customerType

                // A null invite is stored as "", so the key always holds a string after this call.
                SPUtils.getSpUtils()
                    .put(fragment.activity!!, "invite", userBeanSelf.invite ?: "")

                SPUtils.getSpUtils()
                    .put(fragment.activity!!, "level_sum", userBeanSelf.levelSum)

                // IS_STORE is true when the bit with value 2 is set. For example, customerType 3
                // gives 3 and 2 = 2, so true, while 1 gives 0, so false.
                SPUtils.getSpUtils()
                    .put(fragment.activity!!, MyParms.IS_STORE, (customerType and 2) > 0)
                if (userBeanSelf.bigMemberPrompt == 1)
                    // Only a bigMemberPrompt of exactly 1 posts "9" on the "current" channel.
                    LiveEventBus.get("current", String::class.java).post("9")
            }
        } else if (action == MyParms.GETHOME_DATA) {
            //请求成功
            var checkUpdate: Int = body?.getIntValue("subStoreUpgradeMemberPrompt") ?: 2  //分店需要升级大会员提示
            // A null body falls back to 2, so only an explicit value of 1 opens VipSmallDialog.
            if (checkUpdate == 1)
                VipSmallDialog(fragment.activity!!, fragment as OnDialogListener).show()

            var noticList = JSON.parseArray((body?.getJSONArray("adPictureList") ?: "").toString(),
                SurprisedBannerBean::class.java);
            // An empty or missing list leaves the previous banners in place.
            if (noticList != null && noticList.size > 0) {
                fragment.bannerList?.clear()
                fragment.bannerList?.addAll(noticList)
                fragment.bannerView?.setPages(fragment.bannerList,
                    BannerViewHolderCreator<MZViewHolder<Any>>(fragment))
                // With a single page, the indicator is hidden and autoplay is paused. With two or
                // more pages, the indicator is shown and autoplay starts.
                if (fragment.bannerList?.size == 1) {
                    fragment.bannerView?.setIndicatorVisible(false)
                    fragment.bannerView?.pause()
                } else {
                    fragment.bannerView?.setIndicatorVisible(true)
                    fragment.bannerView?.start()
                }
            }

            val pinBeans = JSON.parseArray((body?.getJSONArray("navigationList") ?: "").toString(),
                SurprisedPinBean::class.java);
            // There are three fixed image slots read at indexes 0 to 2. With fewer than three
            // entries, both pinList and the images keep their previous state.
            if (pinBeans != null && pinBeans.size >= 3) {
                fragment.pinList.clear()
                fragment.pinList.addAll(pinBeans)
                // requireView throws if the fragment's view has already been destroyed.
                fragment.imgLoad(fragment.requireView().findViewById(R.id.ivPinLeft),
                    fragment.pinList[0].img ?: "")
                fragment.imgLoad(fragment.requireView().findViewById(R.id.ivPinCenter),
                    fragment.pinList[1].img ?: "")
                fragment.imgLoad(fragment.requireView().findViewById(R.id.ivPinRight),
                    fragment.pinList[2].img ?: "")

            }
            val slideBeans = JSON.parseArray((body?.getJSONArray("singleProductSlideShowList") ?: "").toString(),
                BannerLeftBean::class.java);
            if (slideBeans != null && slideBeans.size > 0) {
                fragment.bannerTwoList?.clear()
                fragment.bannerTwoList?.addAll(slideBeans)
                fragment.bannerTwoView?.setPages(fragment.bannerTwoList,
                    BannerLeftViewHolderCreator<MZViewHolder<Any>>(fragment))
                if (fragment.bannerTwoList?.size == 1) {
                    fragment.bannerTwoView?.setIndicatorVisible(false)
                    fragment.bannerTwoView?.pause()
                } else {
                    fragment.bannerTwoView?.setIndicatorVisible(true)
                    fragment.bannerTwoView?.start()
                }
            }
            val singleBeans = JSON.parseArray((body?.getJSONArray("singleProductList") ?: "").toString(),
                BannerLeftBean::class.java);
            // At least two entries are required, yet only index 0 is drawn here. The rest stay in
            // bannerRightList.
            if (singleBeans != null && singleBeans.size >= 2) {
                fragment.bannerRightList.clear()
                fragment.bannerRightList.addAll(singleBeans)
                fragment.imgLoad(fragment.requireView().findViewById(R.id.ivTop),
                    fragment.bannerRightList[0].productMainImg ?: "")
            }

            var seriesBean = JSON.parseArray((body?.getJSONArray("categoryDataList") ?: "").toString(),
                SeriesBean::class.java);

            // tabDataList is assigned even when the list is null or shorter than seven, while the
            // views below update only when there are at least seven entries.
            fragment.tabDataList = seriesBean
            // Indexes 0 to 6 are all read below: 0 fills the bottom image, 1 and 2 are two-image
            // sections, 3 to 5 feed adapters, and 6 fills a five-image grid.
            if (seriesBean != null && seriesBean.size >= 7) {
                fragment.tabBeanList.clear()
                for (bean in seriesBean) {
                    var tabBean: TabSelectBean? = TabSelectBean()
                    tabBean?.tabStr = bean.displayName
                    tabBean?.isSelected = false

                    fragment.tabBeanList.add(tabBean!!)
                }
                fragment.tabAdapter?.notifyDataSetChanged()
                // getOrNull turns an empty or null first product list into "" instead of throwing.
                val sp = seriesBean[0].productList?.getOrNull(0);
                fragment.imgLoad(fragment.requireView().findViewById(R.id.ivBottom),
                    sp?.productMainImg ?: "")
                fragment.requireView().findViewById<TextView>(R.id.tvOneXl).text =
                    seriesBean[1].displayName ?: ""
                fragment.oneXlList = seriesBean[1].productList
                // Both images are read, so the list needs at least two products. Otherwise the
                // images keep their previous content.
                if (fragment.oneXlList != null && fragment.oneXlList!!.size >= 2) {
                    fragment.imgLoad(fragment.requireView().findViewById(R.id.ivOneLeftImg),
                        fragment.oneXlList?.get(0)?.productMainImg ?: "")
                    fragment.imgLoad(fragment.requireView().findViewById(R.id.ivOneRightImg),
                        fragment.oneXlList?.get(1)?.productMainImg ?: "")
                }
                fragment.requireView().findViewById<TextView>(R.id.tvTwoXl).text =
                    seriesBean[2].displayName ?: ""
                fragment.twoXlList = seriesBean[2].productList
                if (fragment.twoXlList != null && fragment.twoXlList!!.size >= 2) {
                    fragment.imgLoad(fragment.requireView().findViewById(R.id.ivTwoLeftImg),
                        fragment.twoXlList?.get(0)?.productMainImg ?: "")
                    fragment.imgLoad(fragment.requireView().findViewById(R.id.ivTwoRightImg),
                        fragment.twoXlList?.get(1)?.productMainImg ?: "")
                }
                fragment.requireView().findViewById<TextView>(R.id.tvThreeXl).text =
                    seriesBean[3].displayName ?: ""

                // Each adapter section is cleared before it is refilled, so a null productList
                // leaves that section empty rather than stale.
                fragment.fourXkList.clear()
                seriesBean[3].productList?.let { fragment.fourXkList.addAll(it) }
                fragment.surprisedAdapter?.notifyDataSetChanged()


                fragment.requireView().findViewById<TextView>(R.id.tvFourXl).text =
                    seriesBean[4].displayName ?: ""
                fragment.moreXkList.clear()
                seriesBean[4].productList?.let { fragment.moreXkList.addAll(it) }
                fragment.surprisedMoreAdapter?.notifyDataSetChanged()


                fragment.requireView().findViewById<TextView>(R.id.tvFiveXl).text =
                    seriesBean[5].displayName ?: ""
                fragment.threeXkList.clear()
                seriesBean[5].productList?.let { fragment.threeXkList.addAll(it) }
                fragment.surprisedThreeAdapter?.notifyDataSetChanged()


                val seriesList = seriesBean[6].productList
                fragment.requireView().findViewById<TextView>(R.id.tvSixXl).text =
                    seriesBean[6].displayName ?: ""

                // Five image slots are filled, so at least five products are needed. With fewer,
                // the slots are left as they were.
                if (seriesList != null && seriesList.size >= 5) {
                    fragment.imgLoad(fragment.requireView().findViewById(R.id.ivLeft),
                        seriesList?.get(0)?.productMainImg ?: "")
                    fragment.imgLoad(fragment.requireView().findViewById(R.id.ivRightOne),
                        seriesList?.get(1)?.productMainImg ?: "")
                    fragment.imgLoad(fragment.requireView().findViewById(R.id.ivRightTwo),
                        seriesList?.get(2)?.productMainImg ?: "")
                    fragment.imgLoad(fragment.requireView().findViewById(R.id.ivRightThree),
                        seriesList?.get(3)?.productMainImg ?: "")
                    fragment.imgLoad(fragment.requireView().findViewById(R.id.ivRightFour),
                        seriesList?.get(4)?.productMainImg ?: "")
                }
            }
            var homeImg1: String = body?.getString("homeImg1") ?: ""
            // The ad image is shown only for a non-blank URL. A missing or blank value hides it.
            if (homeImg1.isNotBlank()) {
                fragment.requireView().findViewById<SketchImageView>(R.id.ivAdView).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<SketchImageView>(R.id.ivAdView)
                    .displayImage(homeImg1)
            } else {
                fragment.requireView().findViewById<SketchImageView>(R.id.ivAdView).visibility =
                    View.GONE
            }
            // A missing object becomes "", which is empty, so the dialog is skipped. Any present
            // object converts to at least "{}", so even an empty one opens the dialog with amt 0.0
            // and an empty URL.
            if (!TextUtils.isEmpty((body?.getJSONObject("shopWonmenDayCouponPopupData") ?: "").toString())) {  //优惠券弹窗

                val amt:Double = body?.getJSONObject("shopWonmenDayCouponPopupData")?.getDoubleValue("amt") ?: 0.0
                val productListUrl:String = body?.getJSONObject("shopWonmenDayCouponPopupData")?.getString("productListUrl") ?: ""
                // Double.toString passes text such as "20.0" for an amount of 20.
                FestivalDialog(fragment.requireContext(), fragment as OnDialogListener, amt.toString(), productListUrl).show()
            }
            // These follow-up calls run after every successful home-data response, whichever
            // sections were actually applied above.
            fragment.requestListData()
            fragment.updataApp()
            fragment.getInvite()
        }
    }
}
