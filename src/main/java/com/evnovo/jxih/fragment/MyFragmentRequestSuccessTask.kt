/*
 * Applies one server response to MyFragment, with the action key choosing the update. Every run
 * first ends the fragment's loading state. It then does one of three things: stores the parsed
 * payment-limit info, rebuilds the ad banner, or handles user details. For user details it shows
 * or hides the profile sections, writes the profile fields to shared preferences, calls initView,
 * and rebuilds the service list. That list is rebuilt by clearing myService, calling initService,
 * appending optional entries and notifying the adapter once. Any exception is printed, and
 * finishLoad is called again.
 */
package com.evnovo.jxih.fragment

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.AdBean
import com.evnovo.jxih.bean.UserBean
import com.evnovo.jxih.bean.me.MyServiceBean
import com.evnovo.jxih.bean.me.PerfectInfoBean
import com.evnovo.jxih.iml.MyParms
import com.calvato.mylibrary.tools.SPUtils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The action string picks the branch in run; an action matching none of the three constants only
 * ends the loading state.
 */
internal class MyFragmentRequestSuccessTask(val fragment: MyFragment, val action: String, val response: JSONObject?): Runnable {

    override fun run() {
        // One try covers parsing and every view lookup, so a failure anywhere skips the rest of
        // that branch and goes to the catch.
        try {
            // Loading is ended before any parsing, so it stops whichever branch runs.
            fragment.finishLoad()
            when (action) {
                MyParms.PAYMENT_LIMIT -> {
                    // The whole response object, not a nested field, is parsed into
                    // PerfectInfoBean and replaces the fragment's previous value.
                    fragment.perfectInfoBean = JSON.parseObject(
                        (response ?: "").toString(),
                        PerfectInfoBean::class.java
                    )
                }
                MyParms.SHOP_ADVERT -> {
                    // When the response or its dataList is absent, an empty string is parsed
                    // instead, and the list check below decides what is shown.
                    val dataList = response?.getJSONArray("dataList") ?: ""

                    val list: MutableList<AdBean>? =
                        JSON.parseArray(dataList.toString(), AdBean::class.java)
                    // A null or empty list hides the banner and leaves bannerList holding its
                    // earlier pages.
                    if (list != null && list.size > 0) {
                        fragment.bannerView?.visibility = View.VISIBLE
                        // Clearing before addAll keeps bannerList equal to the latest response, so
                        // repeated refreshes do not stack duplicate ads.
                        fragment.bannerList?.clear()
                        fragment.bannerList?.addAll(list)

                        // The pages are the shared bannerList, and holders come from a creator
                        // bound to this fragment.
                        fragment.bannerView?.setPages(fragment.bannerList,
                            MyFragmentHolderCreator(fragment)
                        )
                        // A single page gets no indicator and no auto-scroll. For example, 1 ad
                        // means the banner is paused, while 3 ads show the indicator and start
                        // scrolling.
                        if (fragment.bannerList?.size == 1) {
                            fragment.bannerView?.setIndicatorVisible(false)
                            fragment.bannerView?.pause()
                        } else {
                            fragment.bannerView?.setIndicatorVisible(true)
                            fragment.bannerView?.start()
                        }
                    } else {
                        fragment.bannerView?.visibility = View.GONE
                    }
                }
                MyParms.DETAIL_INFO -> {
                    val data = response?.getJSONObject("data")
                    val bean: UserBean? = JSON.parseObject(
                        data.toString(),
                        UserBean::class.java
                    )
                    if (bean != null) {
                        // The rlFenLay tag is set to the grade progress URL as text, even when the
                        // section is hidden further down.
                        fragment.requireView().findViewById<RelativeLayout>(R.id.rlFenLay).tag = bean.gradeOwnBrandProgressUrl.toString()

                        // The task section appears only when the task URL has non-blank text. The
                        // invite count is then formatted into the label, so a value of 5 gives
                        // "5名新用户".
                        if (!bean.stockRightStoreTaskUrl.isNullOrBlank()) {
                            if (!bean.stockRightStoreTaskUrl.isNullOrEmpty()){
                                fragment.requireView().findViewById<RelativeLayout>(R.id.rlTaskLay).visibility = View.VISIBLE
                                fragment.requireView().findViewById<TextView>(R.id.tvInvitationNum).text = String.format("%s名新用户",bean.stockRightNeedInviteNum)

                                // The same ic_image_7 drawable serves as both the placeholder and
                                // the error image while the task picture loads.
                                Glide.with(fragment)
                                    .load(bean.stockRightStoreTaskUrl)
                                    .placeholder(R.mipmap.ic_image_7)
                                    .error(R.mipmap.ic_image_7)
                                    .into(fragment.requireView().findViewById<ImageView>(R.id.ivTask))
                            }else{
                                fragment.requireView().findViewById<RelativeLayout>(R.id.rlTaskLay).visibility = View.GONE
                            }
                        }else{
                            fragment.requireView().findViewById<RelativeLayout>(R.id.rlTaskLay).visibility = View.GONE
                        }

                        // The score section is shown for customerType 2 or 3, with gradeNum as its
                        // text. Any other type, such as 1, hides it.
                        when (bean.customerType.toInt()) {
                            2, 3 -> {
                                fragment.requireView().findViewById<RelativeLayout>(R.id.rlFenLay).visibility = View.VISIBLE
                                fragment.requireView().findViewById<TextView>(R.id.tvFraction).text = bean.gradeNum.toString()

                            }
                            else -> {
                                fragment.requireView().findViewById<RelativeLayout>(R.id.rlFenLay).visibility = View.GONE
                            }
                        }
                        // Profile fields are written to preferences with fallbacks: missing
                        // strings become empty, and a missing gender becomes "0".
                        SPUtils.spUtils.put(
                            fragment.activity!!,
                            "photoUrl",
                            bean.photoUrl ?: ""
                        )
                        SPUtils.spUtils.put(
                            fragment.activity!!,
                            "customerNickname",
                            bean.customerNickname ?: ""
                        )
                        SPUtils.spUtils.put(
                            fragment.activity!!,
                            "customerMobile",
                            bean.customerMobile ?: ""
                        )
                        SPUtils.spUtils.put(
                            fragment.activity!!,
                            MyParms.WECHAT_ID,
                            bean.wechatId ?: ""
                        )
                        SPUtils.spUtils.put(
                            fragment.activity!!,
                            "invite",
                            bean.invite ?: ""
                        )
                        SPUtils.spUtils.put(
                            fragment.activity!!,
                            MyParms.SEX,
                            bean.customerGender ?: "0"
                        )
                        SPUtils.spUtils.put(
                            fragment.activity!!,
                            "level_sum",
                            bean.levelSum
                        )

                        // IS_STORE tests the bit of value 2 in customerType. Types 2, 3 and 6 give
                        // true, while 1 and 4 give false.
                        SPUtils.spUtils.put(
                            fragment.activity!!,
                            MyParms.IS_STORE,
                            bean.customerType.toInt() and 2 > 0
                        )

                        SPUtils.spUtils.put(
                            fragment.activity!!,
                            "member_type",
                            bean.memberType
                        )
                        SPUtils.spUtils.put(
                            fragment.activity!!,
                            "owner_type",
                            bean.customerOwnerType
                        )
                        SPUtils.spUtils.put(
                            fragment.activity!!,
                            "real_status",
                            bean.realStatus
                        )

                        // initView runs only after every preference above has been written.
                        fragment.initView()

                        // The income section is shown only when the DTO is present; otherwise its
                        // visibility is left as it was. Each amount is rounded half-up to two
                        // decimals, so 3.5 is shown as "¥3.50".
                        if (bean.shopCenterIncomeDTO != null) {
                            fragment.requireView().findViewById<LinearLayout>(R.id.llShouYiLay).visibility = View.VISIBLE
                            fragment.requireView().findViewById<TextView>(R.id.tvIncomeMoney).text = String.format("¥%s",BigDecimal(bean.shopCenterIncomeDTO!!.totalIncome).setScale(2, RoundingMode.HALF_UP).toPlainString())
                            fragment.requireView().findViewById<TextView>(R.id.tvIncomeEarned).text = String.format("¥%s",BigDecimal(bean.shopCenterIncomeDTO!!.balance).setScale(2, RoundingMode.HALF_UP).toPlainString())
                            fragment.requireView().findViewById<TextView>(R.id.tvIncomeOrder).text = String.format("¥%s",BigDecimal(bean.shopCenterIncomeDTO!!.recordedIncome).setScale(2, RoundingMode.HALF_UP).toPlainString())
                            fragment.requireView().findViewById<TextView>(R.id.tvBeReceived).text = String.format("¥%s",BigDecimal(bean.shopCenterIncomeDTO!!.expectIncome).setScale(2, RoundingMode.HALF_UP).toPlainString())
                        }

                        // The member-opening URL is kept in the badge layout's tag.
                        fragment.requireView().findViewById<LinearLayout>(R.id.llBadgeLay).tag = bean.openMemberUrl
                        val showWholesale = bean.showWholesale
                        val wholesaleBannerImgUrl = bean.wholesaleBannerImgUrl ?: ""
                        val wholesaleUrl = bean.wholesaleUrl ?: ""
                        // The wholesale image needs a non-empty image URL, a non-empty target URL
                        // and showWholesale equal to 1. The target URL is stored in the image's
                        // tag.
                        if (!TextUtils.isEmpty(wholesaleBannerImgUrl) && !TextUtils.isEmpty(wholesaleUrl) && showWholesale == 1) {
                            fragment.requireView().findViewById<ImageView>(R.id.ivWanDian).visibility = View.VISIBLE

                            fragment.requireView().findViewById<ImageView>(R.id.ivWanDian).tag = wholesaleUrl

                            // The fragment scope ties this image load to the fragment
                            // lifecycle.
                            Glide.with(fragment)
                                .load(wholesaleBannerImgUrl)
                                .placeholder(R.mipmap.ic_image_7)
                                .error(R.mipmap.ic_image_7)
                                .into(fragment.requireView().findViewById<ImageView>(R.id.ivWanDian))
                        } else {
                            fragment.requireView().findViewById<ImageView>(R.id.ivWanDian).visibility = View.GONE
                        }

                        //服务部分
                        fragment.myService.clear()
                        // initService refills the cleared list first, and optional entries are
                        // then appended in a fixed order: welfare, member zone, then blind box.
                        fragment.initService()
                        val prefectureUrl = bean.memberWelfareUrl
                        val memberWelfareIcon = bean.memberWelfareIcon
                        // The welfare entry needs a non-empty URL and memberWelfareIcon equal to
                        // 1. It uses skip type 5, with the URL as the skip value.
                        if (!TextUtils.isEmpty(prefectureUrl) && memberWelfareIcon == 1) {
                            val fuliBean = MyServiceBean()
                            fuliBean.serviceId = R.mipmap.hyfl
                            fuliBean.serviceName = "会员福利"
                            fuliBean.skipType = 5
                            fuliBean.skipValue = prefectureUrl
                            fragment.myService.add(fuliBean)
                        }
                        if (bean.memberType != 1) {
                            //判断会员类型，会员类型不为1时才添加该模块
                            val purchaseUrl = bean.memberPrefectureUrl
                            // Even for a member type other than 1, the entry is skipped when the
                            // zone URL is empty.
                            if (!TextUtils.isEmpty(purchaseUrl)) {
                                val vipbean = MyServiceBean()
                                vipbean.serviceId = R.mipmap.hyzq
                                vipbean.serviceName = "会员专区"
                                vipbean.skipType = 5
                                vipbean.skipValue = purchaseUrl
                                fragment.myService.add(vipbean)
                            }
                        }

                        // A blind-box entry takes its skip type and value from the icon bean. The
                        // bean is also stored in boxIcon, and boxIcon is set to null when the bean
                        // is absent.
                        val blindboxBean = bean.blindboxIcon
                        if (blindboxBean != null) {
                            val blindbox = MyServiceBean()
                            blindbox.serviceId = R.mipmap.mhcj
                            blindbox.serviceName = "盲盒抽奖"
                            blindbox.skipType = blindboxBean.skipType
                            blindbox.skipValue = blindboxBean.skipValue
                            fragment.myService.add(blindbox)
                            fragment.boxIcon = bean.blindboxIcon
                        } else {
                            fragment.boxIcon = null
                        }

                        // The adapter is notified once, after all entries have been added.
                        fragment.myServiceAdapter?.notifyDataSetChanged()
                    }
                }
            }
        } catch (e: Exception) {
            // On failure the stack trace is printed and finishLoad is called a second time.
            e.printStackTrace()
            fragment.finishLoad()
        }
    }
}
