/*
 * Shows a coupon activity page. It loads the page data with one request keyed by the coupon id
 * from the launching intent, then fills a header image, title, background colour and three lists:
 * newcomer coupons, a fixed-size row of invited-friend avatars, and exchangeable red packets. The
 * adapters are created once in initData over the activity's own ArrayLists, so each response only
 * clears and refills those lists and calls notifyDataSetChanged. Tapping a claimable red packet
 * sends an exchange request, and a successful exchange triggers a full reload. All request results
 * arrive through requestSuccess, requestFailureData or requestFault, each running on the UI thread
 * and first stopping progress through finishLoad, while dialog callbacks arrive in
 * onDialogListener keyed by an integer code.
 */
package com.evnovo.jxih.activity.coupon

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.adapter.MyRedAdapter
import com.evnovo.jxih.adapter.NewGiftPackAdapter
import com.evnovo.jxih.adapter.RecomFriendAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.FreeCouponBean
import com.evnovo.jxih.bean.city.CityBean
import com.evnovo.jxih.bean.city.DistrictBean
import com.evnovo.jxih.bean.city.ProvinceBean
import com.evnovo.jxih.dialog.AddAddressDialog
import com.evnovo.jxih.dialog.CityPickerDialog
import com.evnovo.jxih.dialog.FinishDialog
import com.evnovo.jxih.dialog.PublicDialog
import com.evnovo.jxih.dialog.ShareCouponDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnCityItemClickListener
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

/**
 * 免费领取：
 */
class FreeCouponActivity : BaseActivity(), View.OnClickListener, OnDialogListener, onAdapterAnyListener,
    onRequestResultListener, OnRefreshListener {

    /**
     * Built in initData around the lists below, so those lists must be changed in place and never
     * reassigned, or the adapters would keep showing the old instances.
     */
    var newGiftPackAdapter: NewGiftPackAdapter? = null  //新人列表
    var recomFriendAdapter: RecomFriendAdapter? = null  //推荐好友
    var myRedAdapter: MyRedAdapter? = null      //兑换红包

    /**
     * Backing lists for the three RecyclerViews; every successful load clears and refills them.
     */
    var newGiftList = ArrayList<FreeCouponBean.NewcomerCouponListBean>()     //新人
    /**
     * Avatar strings for the friends row, padded or trimmed to a fixed length in requestSuccess.
     */
    var recomList = ArrayList<String>() //推荐好友
    var redList = ArrayList<FreeCouponBean.OldCustomerCouponListBean>()  //老用户红包

    /**
     * Page-level data from the last successful load; null until then, and read by sharing,
     * red-packet exchange and the invitation-record screen.
     */
    var couponPageData: FreeCouponBean.CouponPageDataBean? = null

    /**
     * Index of the red packet whose exchange request was sent last.
     */
    var redPosition = 0
    /**
     * Created lazily by finishShow, reused on later calls, and reset to null by finListener.
     */
    var finishDialog: FinishDialog? = null

    /**
     * Whatever code the finish dialog reports, it dismisses the dialog if it is showing and then
     * closes the activity.
     */
    private val finListener = object : OnDialogListener {
        override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
            if (finishDialog != null && finishDialog!!.isShowing) {
                finishDialog?.dismiss()
                finishDialog = null
            }
            finish()
        }

    }

    /**
     * Order matters: initData creates the adapters before requestData can deliver results into
     * them, and initListener wires the refresh layout that calls requestData again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_coupon_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * MyParms.maps is a shared map: it is filled, handed to postJsonRequest, then cleared so the
     * next request starts empty. The loading dialog appears only when isShow is true;
     * pull-to-refresh passes false.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["couponId"] = intent.getStringExtra(MyParms.PARAMS)
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.NEWCOMER_COUPON, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    override fun initView() {
        // Placeholder title, replaced by activityName once data arrives.
        findViewById<TextView>(R.id.tvTitle).text = "新人活动"
        Glide.with(this).load(R.mipmap.share_cupon).error(R.mipmap.coupon_share).placeholder(R.mipmap.coupon_share)
            .into(findViewById(R.id.btnInvitation))
    }

    /**
     * The newcomer list scrolls vertically, while the friends and red-packet rows scroll
     * horizontally. Only the red-packet adapter reports clicks back to this activity.
     */
    override fun initData() {
        newGiftPackAdapter = NewGiftPackAdapter(this, newGiftList)
        val linearLayoutManager1 = LinearLayoutManager(this)
        linearLayoutManager1.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = linearLayoutManager1
            adapter = newGiftPackAdapter
        }

        recomFriendAdapter = RecomFriendAdapter(this, recomList)
        val linearLayoutManager2 = LinearLayoutManager(this)
        linearLayoutManager2.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.rvFriendList).apply {
            layoutManager = linearLayoutManager2
            adapter = recomFriendAdapter
        }

        myRedAdapter = MyRedAdapter(this, redList)
        myRedAdapter?.setAdapterClickListener(this)
        val linearLayoutManager3 = LinearLayoutManager(this)
        linearLayoutManager3.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.rvRedList).apply {
            layoutManager = linearLayoutManager3
            adapter = myRedAdapter
        }
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnInvitation).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlInvitation).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<TextView>(R.id.tvActRule).setOnClickListener(this)
        findViewById<Button>(R.id.finishBtn).setOnClickListener(this)
    }

    /**
     * Reloads without the loading dialog; finishLoad ends the refresh animation when any result
     * arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestData(false)
    }

    /**
     * data1 carries an Int action code, and only code 2, a red-packet tap, is handled. A non-Int
     * data1 throws ClassCastException, which the catch prints and ignores.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            when (data1 as Int) {
                2 -> {
                    // The exchange request is sent only when availableStatus is 1, carrying the
                    // activity id, coupon id and stored userId; any other status shows a notice
                    // dialog instead.
                    if (redList[postion].availableStatus == 1) {

                        redPosition = postion
                        MyParms.maps["activityId"] = couponPageData?.activityId
                        MyParms.maps["couponId"] = redList[postion].couponId
                        MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "")
                        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                        HttpRequest.httpRequest.postJsonRequest(this, MyParms.COUPON_EXCHANGE, MyParms.maps, this)
                        MyParms.maps.clear()
                        showLoadDialog()
                    } else {
                        // Tells the user the claim conditions are not met, with close and
                        // invite-friends buttons; this activity is passed as the dialog's
                        // listener.
                        val dialog = PublicDialog(
                            this,
                            this,
                            content = "未满足领取条件！",
                            leftStr = "关闭",
                            rightStr = "邀请好友",
                            gravity = 17
                        )
                        dialog.show()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Dispatches on the Int code in data1: 1 shares, 2 opens the add-address dialog, 3 only shows
     * a toast and 4 opens a city picker. Other codes do nothing, and any exception is printed.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            when (data1 as Int) {
                1 -> {

                    val invete = SPUtils.spUtils.get(this, "invite", "")

                    // Builds the share path from the stored invite code and activity id; for
                    // example, invite "AB12" and id "77" give
                    // "...?beInviteCode=AB12&activityId=77". If couponPageData is null, the id
                    // formats as "null".
                    val cpl = String.format(
                        "packageA/activity/giftBag/giftBag?beInviteCode=%s&activityId=%s",
                        invete,
                        couponPageData?.activityId
                    )
                    val imgPath = couponPageData?.shareImg ?: ""
                    // A remote share image is fetched in the background with AsyncTask, and
                    // sharing happens in onPostExecute on the UI thread; with no image URL, a
                    // bundled resource bitmap is decoded and shared at once.
                    if (!TextUtils.isEmpty(imgPath)){
                        object : AsyncTask<Void, Void, Bitmap>() {
                            override fun doInBackground(vararg params: Void): Bitmap {
                                val bitmap: Bitmap = ImageLoadUtils.getBitmap(this@FreeCouponActivity, imgPath)
                                return bitmap
                            }

                            override fun onPostExecute(result: Bitmap?) {
                                super.onPostExecute(result)
                                // Shares only when a bitmap was produced.
                                if (result != null) {
                                    PublicTools.tools.shareToWxProudct(this@FreeCouponActivity, cpl, result)
                                }
                            }
                        }.execute()
                    }else{
                        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6)
                        PublicTools.tools.shareToWxProudct(this, cpl, bitmap)
                    }
                }
                2 -> AddAddressDialog(this, this).show()
                3 -> {
                    Toast.makeText(this, "选择地址了", Toast.LENGTH_SHORT).show()
                }
                4 -> {
                    val cityDialog = CityPickerDialog(this)
                    cityDialog.setOnCityItemClickListener(object : OnCityItemClickListener() {

                        override fun onSelected(
                            province: ProvinceBean?,
                            city: CityBean?,
                            district: DistrictBean?
                        ) {
                            super.onSelected(province, city, district)
                            // Null parts print as "null", so picking nothing shows
                            // "null-null-null".
                            var text = "${province?.name}-${city?.name}-${district?.name}"
                            val id = district?.id
                            Toast.makeText(this@FreeCouponActivity, "$text $id", Toast.LENGTH_SHORT).show()
                        }

                        override fun onCancel() {
                            super.onCancel()
                        }
                    })

                    cityDialog.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The back arrow and the finish button both just close the activity.
            R.id.ivBack, R.id.finishBtn -> finish()
            R.id.btnInvitation -> {
                // The share dialog receives the current page data, with this activity as its
                // listener.
                val dialog = ShareCouponDialog(this, this, couponPageData)
                dialog.show()
            }
            R.id.tvActRule -> {
                // Opens the web screen with the activity-rules key as its parameter.
                val intent = Intent(this, MyWebActivity::class.java)
                intent.putExtra(MyParms.PARAMS, MyParms.ACTIVITY_RULES)
                startActivity(intent)
            }
            R.id.tvMyRed, R.id.rlInvitation -> {
                // Passes the current activity id, which is null before the first successful load.
                val intent = Intent(this, InvitationRecordActivity::class.java)   //邀请记录
                intent.putExtra(MyParms.PARAMS, couponPageData?.activityId)
                startActivity(intent)
            }
        }
    }

    /**
     * Creates the finish dialog once and shows it; later calls reuse that instance until
     * finListener clears it.
     */
    internal fun finishShow() {
        if (finishDialog == null) {
            finishDialog = FinishDialog(this, finListener)
        }
        finishDialog?.show()
    }

    /**
     * Runs on the UI thread because it touches views. finishLoad comes first so the spinner and
     * loading dialog stop whatever the action is.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                when (action) {
                    MyParms.COUPON_EXCHANGE -> {
                        // After a successful exchange, reloads with the loading dialog so packet
                        // statuses and counts are refreshed.
                        if (redPosition <= redList.size) {
                            Toast.makeText(applicationContext, "领取成功", Toast.LENGTH_SHORT).show()
                            requestData(true)
                        }
                    }
                    MyParms.NEWCOMER_COUPON -> {
                        // A missing "data" object becomes an empty string, which takes the else
                        // branch and shows the "activity does not exist" panel.
                        val dataStr = (body?.getJSONObject("data") ?: "").toString()
                        if (dataStr.isNotEmpty() && dataStr.isNotBlank()) {
                            val freeCouponBean = JSON.parseObject(dataStr, FreeCouponBean::class.java)
                            // Length of the avatar row; it stays 5 unless couponPageData supplies
                            // groupPeopleNum.
                            var surplus = 5
                            if (freeCouponBean != null) {
                                freeCouponBean.couponPageData?.let { couponPageData ->
                                    findViewById<View>(R.id.couponLay).visibility = View.VISIBLE
                                    findViewById<View>(R.id.finishLay).visibility = View.GONE
                                    // openStatus 2 shows the finish dialog over the page, and its
                                    // button closes the activity.
                                    if (couponPageData.openStatus == 2){
                                        finishShow()
                                    }
                                    surplus = couponPageData.groupPeopleNum
                                    this.couponPageData = couponPageData

                                    // The header image is loaded as a Bitmap. The view is shown
                                    // only when loading succeeds and set INVISIBLE, keeping its
                                    // space, when loading fails.
                                    Glide.with(this@FreeCouponActivity)
                                        .asBitmap()
                                        .load(couponPageData.coverImg)
                                        .into(object : SimpleTarget<Bitmap>() {
                                            override fun onResourceReady(
                                                resource: Bitmap,
                                                transition: Transition<in Bitmap>?
                                            ) {
                                                findViewById<ImageView>(R.id.ivFreeTop).visibility = View.VISIBLE
                                                findViewById<ImageView>(R.id.ivFreeTop).setImageBitmap(resource)
                                            }

                                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                                super.onLoadFailed(errorDrawable)
                                                findViewById<ImageView>(R.id.ivFreeTop).visibility = View.INVISIBLE
                                            }
                                        })

                                    // Falls back to a default title when activityName is null. The
                                    // background uses backColor through strToHextColor, with
                                    // "#FC535A" passed as the fallback.
                                    findViewById<TextView>(R.id.tvTitle).text = couponPageData.activityName ?: "红包免费领"
                                    findViewById<LinearLayout>(R.id.llParentLay).setBackgroundColor(
                                        PublicTools.tools.strToHextColor(
                                            couponPageData.backColor ?: "",
                                            "#FC535A"
                                        )
                                    )
                                }

                                // The newcomer card is shown only when the list has items;
                                // otherwise it is hidden and the old list contents stay untouched.
                                freeCouponBean.newcomerCouponList.let {
                                    if (it != null && it.isNotEmpty()) {
                                        findViewById<CardView>(R.id.cvNewLay).visibility = View.VISIBLE
                                        newGiftList.clear()
                                        newGiftList.addAll(it)
                                        newGiftPackAdapter?.notifyDataSetChanged()
                                    } else {
                                        findViewById<CardView>(R.id.cvNewLay).visibility = View.GONE
                                    }
                                }

                                (freeCouponBean.newcomerAvatar as ArrayList<String>?).let {
                                    if (it != null && it.isNotEmpty()) {
                                        recomList.clear()
                                        // The row ends up exactly surplus entries long. With
                                        // surplus 5, seven avatars give the first five; three
                                        // avatars give those three plus two "test" fillers; no
                                        // avatars give five fillers.
                                        if (it.size > surplus) {
                                            recomList.addAll(it.take(surplus))
                                        } else {
                                            recomList.addAll(it)
                                            var intervalz = surplus - it.size
                                            for (i in 0 until intervalz) {
                                                recomList.add("test")
                                            }
                                        }
                                    } else {
                                        recomList.clear()
                                        for (i in 0 until surplus) {
                                            recomList.add("test")
                                        }
                                    }
                                    recomFriendAdapter?.notifyDataSetChanged()
                                }

                                // Summary text with the total number of invited friends and the
                                // number of exchanged packets.
                                findViewById<TextView>(R.id.tvYaoQing).text = String.format(
                                    "您已累计邀请%s个好友，已领取%s个红包",
                                    freeCouponBean.totalInviteNum,
                                    freeCouponBean.exchangeNum
                                )
                                freeCouponBean.oldCustomerCouponList.let {
                                    if (it != null && it.isNotEmpty()) {
                                        findViewById<CardView>(R.id.cvRedLay).visibility = View.VISIBLE
                                        redList.clear()
                                        redList.addAll(it)
                                        // surplusNum is handed to the adapter before the refresh,
                                        // so the rebound items see the new value.
                                        myRedAdapter?.setSurplus(freeCouponBean.surplusNum)
                                        myRedAdapter?.notifyDataSetChanged()
                                    } else {
                                        findViewById<CardView>(R.id.cvRedLay).visibility = View.GONE
                                    }
                                }
                            }
                        } else {
                            // Empty data: white background, coupon content hidden, and a not-found
                            // message shown with the finish button.
                            findViewById<LinearLayout>(R.id.llParentLay).setBackgroundColor(
                                resources.getColor(
                                    R.color.white
                                )
                            )
                            findViewById<View>(R.id.couponLay).visibility = View.GONE
                            findViewById<View>(R.id.finishLay).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvShow).text = "活动不存在！"
                            findViewById<Button>(R.id.finishBtn).visibility = View.VISIBLE
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * A failed page load shows the same not-found panel as empty data. Failures of other actions,
     * such as the exchange, only toast the error text, or an empty string when it is null.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            if (MyParms.NEWCOMER_COUPON == action) {
                findViewById<View>(R.id.couponLay).visibility = View.GONE
                findViewById<View>(R.id.finishLay).visibility = View.VISIBLE
                findViewById<Button>(R.id.finishBtn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvShow).text = "活动不存在！"
            } else {
                Toast.makeText(application, error ?: "", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Toasts the message for any action and leaves the page state as it was.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(application, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Ends both progress indicators. It is called at the start of every result callback and again
     * in the success handler's catch.
     */
    internal fun finishLoad() {
        findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        disLoadDialog()
    }

    /**
     * Clears the newcomer and friend lists and drops the page data when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        newGiftList.clear()
        recomList.clear()
        couponPageData = null
    }
}
