/*
 * Shows the signed-in user's profile page: a header filled from cached preferences, an ad banner,
 * a grid of service shortcuts, order tabs, and wallet and withdrawal entries. On resume, on being
 * shown again and on pull-to-refresh, requestAct posts three requests. requestSuccess runs each
 * reply on the UI thread and dispatches it by action: one rebuilds the grid and banner, one stores
 * the profile details in perfectInfoBean, and one shows the withdrawable amount. Click handlers
 * then read that state: the withdrawal button and the dialog callback need perfectInfoBean, and
 * several entries read values that replies left in view tags. Grid taps are matched by the entry's
 * display name, so the names added in initService and requestSuccess must match the branches of
 * onAdapterViewClick.
 */
package com.evnovo.jxih.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.udesk.PreferenceHelper
import cn.udesk.UdeskSDKManager
import cn.udesk.config.UdeskConfig
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.coupon.MyCouponListActivity
import com.evnovo.jxih.activity.deatils.BalanceDetailsActivity
import com.evnovo.jxih.activity.order.mine.MyOrderActivity
import com.evnovo.jxih.activity.other.AddressManagerActivity
import com.evnovo.jxih.activity.other.MyCollectionActivity
import com.evnovo.jxih.activity.other.SettingActivity
import com.evnovo.jxih.activity.store.IdCardActivity
import com.evnovo.jxih.activity.store.MyMissionActivity
import com.evnovo.jxih.activity.store.RealNameAuthenActivity
import com.evnovo.jxih.activity.store.WithdrawalActivity
import com.evnovo.jxih.adapter.me.MyServiceAdapter
import com.evnovo.jxih.base.BaseImmerseFragment
import com.evnovo.jxih.bean.AdBean
import com.evnovo.jxih.bean.BoxIconBean
import com.evnovo.jxih.bean.UserBean
import com.evnovo.jxih.bean.me.MyServiceBean
import com.evnovo.jxih.bean.me.PerfectInfoBean
import com.evnovo.jxih.dialog.PublicBtnDialog
import com.evnovo.jxih.dialog.TiXianTipDialog
import com.evnovo.jxih.dialog.common.TipCommonDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.tools.ServiceTools
import com.evnovo.jxih.view.banner.GlideRoundTransform
import com.evnovo.jxih.view.banner.MZBannerView
import com.evnovo.jxih.view.banner.MZViewHolder
import com.lzy.okgo.utils.HttpUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import java.util.UUID

/**
 * Acts as its own listener for clicks, banner pages, pull-to-refresh, network replies, dialogs and
 * grid items, so every callback of this screen lands in this class.
 */
class MyFragment : BaseImmerseFragment(), View.OnClickListener, MZBannerView.BannerPageClickListener,
    OnRefreshListener, onRequestResultListener, OnDialogListener, onAdapterAnyListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val popupView: View
        popupView = inflater.inflate(R.layout.fragment_my_view, container, false)
        // The banner is looked up here so initData can configure it; the other views are found
        // through requireView each time they are used.
        bannerView = popupView.findViewById<MZBannerView<AdBean>>(R.id.banner)
        return popupView
    }
    /**
     * All three steps call requireView, which works because onCreateView has already returned the
     * layout; requests start later, from onResume, so the adapter and banner already exist when
     * replies arrive.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
    }
    /**
     * Adapter over myService; requestSuccess notifies it after changing that list.
     */
    var myServiceAdapter: MyServiceAdapter?=null
    var bannerView: MZBannerView<AdBean>?=null
    /**
     * Banner pages: one blank AdBean from initData until the location 1 group of the advert reply
     * replaces it; emptied in onDestroyView.
     */
    var bannerList: ArrayList<AdBean>?=null
    /**
     * Backing list of the service grid: the five fixed entries from initService, followed by any
     * entries added from the advert reply.
     */
    var myService=ArrayList<MyServiceBean>()
    /**
     * Set by the DETAIL_INFO reply and null until then, which the withdrawal button checks before
     * reading it.
     */
    var perfectInfoBean: PerfectInfoBean?=null
    /**
     * First item of the location 5 advert group, kept even when its entry is hidden, so the
     * blind-box grid branch can use its skip target.
     */
    var boxIcon: BoxIconBean?=null

    /**
     * Posts the advert, detail and payment-limit requests in that order, with this fragment as the
     * listener for replies and failures. MyParms.maps is a shared map: each request fills it,
     * posts it and then clears it, so no key is left over for the next request. isShow controls
     * only the loading dialog; refresh, resume and re-show all pass false.
     */
    fun requestAct(isShow:Boolean=true){
        var params=MyParms.maps
        params["sessionContext"]=PublicTools.tools.getMap(activity!!.applicationContext)
        HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.SHOP_ADVERT,MyParms.maps,this)
        MyParms.maps.clear()
        // The dialog opens after the advert request is posted; any reply or failure dismisses it
        // through finishLoad.
        if(isShow){
            showLoadDialog()
        }
        // The detail and limit requests identify the user by the cached userId and send the same
        // session context as the advert request.
        MyParms.maps["customerNo"]=SPUtils.spUtils.get(activity!!,"userId","")
        MyParms.maps["sessionContext"]=PublicTools.tools.getMap(activity!!.applicationContext)
        HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.DETAIL_INFO,MyParms.maps,this)
        MyParms.maps.clear()
        MyParms.maps["customerNo"]=SPUtils.spUtils.get(activity!!,"userId","")
        MyParms.maps["sessionContext"]=PublicTools.tools.getMap(activity!!.applicationContext)
        HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.PAYMENT_LIMIT,MyParms.maps,this)
        MyParms.maps.clear()
    }

    /**
     * Fills the header only from values cached in preferences, with no network call. owner_type,
     * which decides the badge, is rewritten by each DETAIL_INFO reply, but the header reads it
     * only when this runs.
     */
    @SuppressLint("SetTextI18n")
    public override fun initView() {
        val faceUrl= SPUtils.spUtils.get(activity!!,"photoUrl", "")as String
        val nickName= SPUtils.spUtils.get(activity!!,"customerNickname", "")as String
        val userId= SPUtils.spUtils.get(activity!!,"customerMobile", "")as String
        val yqm= SPUtils.spUtils.get(activity!!,"invite","")as String
        var frameType= SPUtils.spUtils.get(activity!!,"member_type",0)as Int
        val mayorStatus= SPUtils.spUtils.get(activity!!,"owner_type",2)as Int
        PublicTools.tools.isStore(activity!!)
        // Member types 2 and 3 share one frame and 4 gets another; any other value, including the
        // default 0, hides the frame but keeps its space (INVISIBLE, not GONE).
        if(frameType==2||frameType==3){
            requireView().findViewById<ImageView>(R.id.ivFrame).visibility=View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivFrame).setImageResource(R.mipmap.vip_frame)
        }else if(frameType==4){
            requireView().findViewById<ImageView>(R.id.ivFrame).visibility=View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivFrame).setImageResource(R.mipmap.sj_frame)
        }else{
            requireView().findViewById<ImageView>(R.id.ivFrame).visibility=View.INVISIBLE
        }
        // Only owner_type 1 shows the badge; the default 2 and any other value remove it from the
        // layout.
        requireView().findViewById<ImageView>(R.id.ivVillaLeader).visibility=if(mayorStatus==1) View.VISIBLE else View.GONE
            // The URL is trimmed before loading; an empty or failing URL leaves the default avatar
            // from placeholder and error.
            Glide.with(requireContext().applicationContext).load(faceUrl.trim()).apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.ic_touxiang)
                .error(R.mipmap.ic_touxiang)
                .into(requireView().findViewById<View>(R.id.ivHead) as ImageView)
        requireView().findViewById<TextView>(R.id.tvName).text=nickName
        requireView().findViewById<TextView>(R.id.tvYqm).text=yqm
        // The mobile number is masked only when it has exactly 11 characters: "12345678901"
        // becomes "ID:123****8901"; any other length leaves tvId unchanged.
        if(!TextUtils.isEmpty(userId)&&userId.length==11){
            requireView().findViewById<TextView>(R.id.tvId).text=String.format("ID:%s****%s",userId.substring(0,3),userId.substring(userId.length-4,userId.length))
        }
    }

    /**
     * Sets up the banner with a single blank page and builds the service grid; the advert reply
     * later replaces the contents of both.
     */
    @SuppressLint("InflateParams")
    protected override fun initData() {
        bannerList= ArrayList()
        // Once the banner is started, pages advance every 5000 ms.
        bannerView?.setDelayedTime(5000)
        // A blank AdBean gives the banner one page to show before the advert reply arrives.
        bannerList?.add(AdBean())
        bannerView?.setPages(
            bannerList
        ) { BannerViewHolder() }
        bannerView?.setBannerPageClickListener(this)
        bannerView?.setIndicatorVisible(false)

        // initService fills myService before the adapter is created over it.
        initService()
        myServiceAdapter= MyServiceAdapter(activity!!,myService)
        myServiceAdapter!!.setAdapterClickListener(this)
        // Four columns, so the five fixed entries fill one row plus one cell; advert entries
        // continue after them.
        requireView().findViewById<RecyclerView>(R.id.rvServiceList).layoutManager=GridLayoutManager(activity!!, 4)
        requireView().findViewById<RecyclerView>(R.id.rvServiceList).adapter=myServiceAdapter
    }
    /**
     * Appends the five fixed entries (shipping address, coupons, favorites, customer service,
     * real-name verification) with their icon resources. It only appends, so a rebuild must clear
     * myService first, as the advert reply does. The display names are also the keys that
     * onAdapterViewClick matches on.
     */
    fun initService(){
        var bean= MyServiceBean()
        bean.serviceId=R.mipmap.shdz
        bean.serviceName="收货地址"
        myService.add(bean)

        bean= MyServiceBean()
        bean.serviceId=R.mipmap.wdkq
        bean.serviceName="我的卡券"
        myService.add(bean)

        bean= MyServiceBean()
        bean.serviceId=R.mipmap.my_collection
        bean.serviceName="我的收藏"
        myService.add(bean)

        bean= MyServiceBean()
        bean.serviceId=R.mipmap.ke_fu
        bean.serviceName="联系客服"
        myService.add(bean)

        bean= MyServiceBean()
        bean.serviceId=R.mipmap.smrz
        bean.serviceName="实名认证"
        myService.add(bean)
    }
    /**
     * Routes every listed view to onClick and the pull gesture to onRefresh; the two payment views
     * share one branch there.
     */
    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.tvCopy).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlAllLay).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.llOrderPayLay).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llPayLay).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.llOrderTwoLay).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.llOrderThreeLay).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.llOrderFourLay).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flSetting).setOnClickListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlInfoLay).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlTaskLay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvWithdrawal).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvIncomeDetails).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlFenLay).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivWanDian).setOnClickListener(this)
    }
    /**
     * Pull-to-refresh reloads without the loading dialog because the refresh header already shows
     * progress; finishLoad closes the header when a reply arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestAct(false)
    }
    /**
     * The index is checked against the bannerList field because the pages on screen can come from
     * a different, local list; missing skip fields fall back to type 0 and an empty value.
     */
    override fun onPageClick(v: View?, position: Int) {
        if(bannerList!=null&&position<bannerList!!.size){
            val bean=bannerList?.get(position)
            if(null!=activity){
                ClickToTarget.tools.clickToActivity(activity!!,bean?.skipType?:0,bean?.skipValue?:"")
            }
        }
    }
    /**
     * Reacts only when data1 is 11 and then routes on perfectInfoBean.customerInfoStatus: 2 opens
     * real-name verification, 3 opens the ID card page, and 4 opens the signing page at signUrl,
     * or shows a retry toast when signUrl is empty. A null perfectInfoBean or any other status
     * does nothing, and a data1 that is not an Int is caught below.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            val type=data1 as Int
            if(type==11){
                val status=perfectInfoBean?.customerInfoStatus

                if(status==2){
                    // Cached real_status 2 sends mode 1 and anything else sends mode 2; the
                    // default here is 1, so a missing value gives mode 2.
                    val realIdentityType =  SPUtils.spUtils.get(activity!!,"real_status", 1)as Int
                    val mIntent=Intent(activity,RealNameAuthenActivity::class.java)
                    mIntent.putExtra(MyParms.PARAMS,if(realIdentityType==2) 1 else 2)
                    startActivity(mIntent)
                }else if(status==3){
                    startActivity(Intent(activity, IdCardActivity::class.java))
                }else if(status==4){
                    if(TextUtils.isEmpty(perfectInfoBean?.signUrl)){
                        activity?.applicationContext?.let { Toast.makeText(it,"请稍后再试！",Toast.LENGTH_SHORT).show() }
                    }else{
                        val mIntent=Intent(activity,MyWebActivity::class.java)
                        mIntent.putExtra(MyParms.PARAMS,perfectInfoBean?.signUrl)
                        startActivity(mIntent)
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
    /**
     * Handles grid taps of type 1 by the tapped entry's serviceName, so an entry whose name
     * matches no branch does nothing when tapped. Fixed entries open local pages; advert entries
     * navigate through ClickToTarget with the skip data copied from their advert item.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            val type=data1 as Int
            if(type==1){
                when(myService[postion].serviceName){
                    "联系客服"->{
                        // The customer-service SDK is set up with the application context before
                        // the chat is entered.
                        ServiceTools.tools.initService(activity!!.applicationContext)
                        // The chat needs a user id: the token stored under the SDK's preference
                        // name is used, and when it is empty a random UUID is generated that is
                        // not saved here, so each such chat gets a new one.
                        var userId=PreferenceHelper.readString(activity!!, "init_base_name",
                                "sdktoken")
                        if (TextUtils.isEmpty(userId)) {
                            userId = UUID.randomUUID().toString()
                        }
                        UdeskSDKManager.getInstance().entryChat(activity!!.applicationContext,
                                UdeskConfig.createDefualt(), userId)
                    }
                    "实名认证"->{
                        // The default here is 0 rather than the 1 used in onDialogListener, but
                        // both defaults give mode 2.
                        val identityStatus =  SPUtils.spUtils.get(activity!!,"real_status", 0)as Int
                        val mIntent=Intent(activity,RealNameAuthenActivity::class.java)
                        mIntent.putExtra(MyParms.PARAMS,if(identityStatus==2) 1 else 2)
                        startActivity(mIntent)
                    }
                    "盲盒抽奖"->{
                        // Uses boxIcon rather than the entry's own fields; both carry the same
                        // skip data, copied from the location 5 item in requestSuccess.
                        activity?.let {
                            ClickToTarget.tools.clickToActivity(it,boxIcon?.skipType?:0,boxIcon?.skipValue?:"")
                        }
                    }
                    "会员专区"->{
                        // Member-zone entries from advert locations 13 and 4 share this name and
                        // branch, and each uses the skip data stored on its own entry.
                        activity?.let {
                            ClickToTarget.tools.clickToActivity(it,myService[postion]?.skipType!!,myService[postion]?.skipValue?:"")
                        }
                    }
                    "会员福利"->{
                        activity?.let {
                            ClickToTarget.tools.clickToActivity(it,myService[postion]?.skipType!!,myService[postion]?.skipValue?:"")
                        }
                    }
                    "我的卡券"->{
                        val mIntent=Intent(activity,MyCouponListActivity::class.java)
                        // The coupon list opens in mode 1.
                        mIntent.putExtra(MyParms.PARAMS,1)
                        startActivity(mIntent)
                    }
                    "收货地址"->{
                        startActivity(Intent(activity, AddressManagerActivity::class.java))
                    }
                    "我的收藏"->{
                        startActivity(Intent(activity, MyCollectionActivity::class.java))
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
    /**
     * Dispatches on the clicked view's id; several branches use data that earlier replies left on
     * view tags or in perfectInfoBean.
     */
    override fun onClick(v: View?) {
        val switchId=v?.id
        when(switchId){
            R.id.ivWanDian->{
                // Opens target type 5, the same type toH5 uses for its url, with the icon's tag
                // text as the value.
                ClickToTarget.tools.clickToActivity(this.requireContext(),5,
                    requireView().findViewById<ImageView>(R.id.ivWanDian).tag.toString())
            }
            R.id.tvCopy->{
                // Copies the invite code as displayed, which initView took from the cached invite
                // value; an empty code only shows a toast.
                val yqm=requireView().findViewById<TextView>(R.id.tvYqm).text.toString().trim()
                if(TextUtils.isEmpty(yqm)){
                    activity?.applicationContext?.let { Toast.makeText(it,"暂无邀请码",Toast.LENGTH_SHORT).show() }
                }else{
                    val cm = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText("url", yqm))
                    activity?.applicationContext?.let { Toast.makeText(it,"已复制到剪贴板",Toast.LENGTH_SHORT).show() }
                }
            }
            R.id.rlFenLay->{
                // The tag holds skipValue from the location 8 advert item; toH5 rejects it when it
                // is empty or the text "null".
                val url = requireView().findViewById<RelativeLayout>(R.id.rlFenLay).tag.toString()
                toH5(url)
            }
            R.id.rlInfoLay->{
            }
            R.id.rlAllLay->{
                // Order tabs open MyOrderActivity with a tab value: 0 for all orders, 1 for both
                // payment views, 2 and 3 for the next tabs, and 5 for the fourth tab.
                val intents= Intent(activity, MyOrderActivity::class.java)
                intents.putExtra(MyParms.PARAMS,0)
                startActivity(intents)
            }
            R.id.llOrderPayLay,R.id.llPayLay->{
                val intent= Intent(activity, MyOrderActivity::class.java)
                intent.putExtra(MyParms.PARAMS,1)
                startActivity(intent)
            }
            R.id.llOrderTwoLay->{
                val intent= Intent(activity, MyOrderActivity::class.java)
                intent.putExtra(MyParms.PARAMS,2)
                startActivity(intent)
            }
            R.id.llOrderThreeLay->{
                val intent= Intent(activity, MyOrderActivity::class.java)
                intent.putExtra(MyParms.PARAMS,3)
                startActivity(intent)
            }
            R.id.llOrderFourLay->{
                val intent= Intent(activity, MyOrderActivity::class.java)
                intent.putExtra(MyParms.PARAMS,5)
                startActivity(intent)
            }
            R.id.flSetting->{
                startActivity(Intent(activity, SettingActivity::class.java))
            }
            R.id.rlTaskLay->{
                startActivity(Intent(activity, MyMissionActivity::class.java))
            }
            R.id.tvWithdrawal->{
                // Withdrawal needs the detail reply; until that has arrived, only a retry toast
                // appears.
                if(perfectInfoBean==null){
                    activity?.applicationContext?.let { Toast.makeText(it,"请稍后再试！",Toast.LENGTH_SHORT).show() }
                    return
                }
                // withdrawFlag 1 allows a withdrawal, subject to lastWithdraw; 2 and 3 show the
                // tip dialog in modes 1 and 2; 4 means the account is frozen; 5 opens a button
                // dialog; a null or other flag does nothing.
                when(perfectInfoBean?.withdrawFlag){
                    1->{//可提现
                        val status=perfectInfoBean?.lastWithdraw
                        // lastWithdraw 1 opens the withdrawal page; 2 means outside the withdrawal
                        // window, 3 means a request is already pending, and other values ask the
                        // user to wait.
                        if(status==1){//可发起提现
                            var bankInfo=perfectInfoBean?.bankName?:""
                            val bankNo=perfectInfoBean?.bankCardNo?:""
                            // The bank label gets the last four digits only when the card number
                            // is longer than four: bank "ABC" with card "6222000011112222" gives
                            // "ABC(2222)", while a four-digit card leaves just "ABC".
                            if(!TextUtils.isEmpty(bankNo)&&bankNo.length>4){
                                bankInfo="$bankInfo(${bankNo.substring(bankNo.length-4,bankNo.length)})"
                            }
                            val intent= Intent(activity, WithdrawalActivity::class.java)
                            intent.putExtra(MyParms.PARAMS,bankInfo)
                            intent.putExtra(MyParms.PARAMS_VALUE,perfectInfoBean?.freeTotal)
                            startActivity(intent)
                        }else if(status==2){//当前日期不在提现时间内
                            TipCommonDialog(activity!!,this,"","暂未到达提现时间，每月10-15号可申请提现","知道了",false,"",false,0).show()
                        }else if(status==3){//已申请提现
                            TipCommonDialog(activity!!,this,"","您已申请提现，提现后48小时内到账，请耐心等候哦~","知道了",false,"",false,0).show()
                        }else{
                            TipCommonDialog(activity!!,this,"","请您耐心等待,稍后再试！","知道了",false,"",false,0).show()
                        }
                    }
                    2->{
                        // A missing freeTotal is passed to the dialog as 0.0.
                        TiXianTipDialog(activity!!,this@MyFragment,perfectInfoBean?.freeTotal?:0.0,1).show()
                    }
                    3->{
                        TiXianTipDialog(activity!!,this@MyFragment,perfectInfoBean?.freeTotal?:0.0,2).show()
                    }
                    4->{//账户异常
                        activity?.applicationContext?.let { Toast.makeText(it,"您的账户已冻结，请联系客服！",Toast.LENGTH_SHORT).show() }
                    }
                    5->{
                        PublicBtnDialog(activity!!,this).show()
                    }
                }
            }
            R.id.tvIncomeDetails->{
                // Passes on, as text, the llBadgeLay tag, which the detail reply set from
                // openMemberUrl.
                val type=requireView().findViewById<LinearLayout>(R.id.llBadgeLay).tag.toString()
                val mIntent=Intent(activity, BalanceDetailsActivity::class.java)
                mIntent.putExtra(MyParms.PARAMS,type)
                startActivity(mIntent)
            }
        }
    }
    /**
     * Opens url as target type 5; an empty url, or the literal text "null", shows a retry toast
     * instead.
     */
    private fun toH5(url: String) {
        if ("null"==url || TextUtils.isEmpty(url)) {
            activity?.applicationContext?.let { Toast.makeText(it,"请稍后再试！",Toast.LENGTH_SHORT).show() }
        } else {
            if(null!=activity){
                ClickToTarget.tools.clickToActivity(activity!!,5,url)
            }
        }
    }
    /**
     * Every reply ends the refresh and the loading dialog first, whatever its action; an empty
     * action or null body then stops. A parsing error is printed, and changes made before the
     * failing step stay on screen.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        HttpUtils.runOnUiThread(object :Runnable{
            override fun run() {
                finishLoad()
                if (TextUtils.isEmpty(action) || body == null) return
                try {
                    // The advert reply rebuilds the grid: clearing and re-adding the fixed entries
                    // before appending means repeated refreshes never duplicate them, and this
                    // first notify shows the fixed five even when the list below is empty.
                    if(action== MyParms.SHOP_ADVERT){
                        val list = body.getJSONArray("list")
                        myService.clear()
                        initService()
                        myServiceAdapter?.notifyDataSetChanged()

                        // Each group carries a location code and items; only the first item is
                        // used, except for location 1, whose items all become banner pages, and a
                        // group with no items is skipped by continue.
                        if(null!=list&&list.size>0){
                            for(index in 0 until list.size){
                                val listBean=list.getJSONObject(index)
                                if(listBean.getString("location")=="1"){//广告数据
                                    bannerList?.clear()
                                    // The field gets a new list; when no location 1 group arrives,
                                    // it keeps its previous pages, which at first is the blank
                                    // page from initData.
                                    bannerList= listBean.getJSONArray("items").toJavaList(AdBean::class.java) as ArrayList<AdBean>
                                }else if(listBean.getString("location")=="5"){
                                    val iconList = listBean.getJSONArray("items").toJavaList(BoxIconBean::class.java)as ArrayList<BoxIconBean>?
                                    if(null==iconList||iconList.size==0) continue
                                    val iconBean=iconList[0]
                                    // boxIcon is kept even when isShow is false; only the grid
                                    // entry depends on the flag.
                                    boxIcon=iconBean
                                    if(iconBean?.isShow==true){//显示盲盒专区
                                        var bean= MyServiceBean()
                                        bean.serviceId=R.mipmap.mh_choujiang
                                        bean.serviceName="盲盒抽奖"
                                        bean.skipValue=iconBean.skipValue
                                        bean.skipType=iconBean.skipType
                                        myService.add(bean)
                                    }
                                }else if(listBean.getString("location")=="13"){
                                    // Unlike locations 4, 5 and 6, locations 13 and 14 add their
                                    // entry without checking isShow, and use different icons from
                                    // the location 4 and 6 entries of the same names.
                                    val iconList = listBean.getJSONArray("items").toJavaList(BoxIconBean::class.java)as ArrayList<BoxIconBean>?
                                    if(null==iconList||iconList.size==0) continue
                                    //显示会员专区
                                    var bean= MyServiceBean()
                                    bean.serviceId=R.mipmap.my_vip
                                    bean.serviceName="会员专区"
                                    bean.skipValue=iconList[0].skipValue
                                    bean.skipType=iconList[0].skipType
                                    myService.add(bean)
                                }else if(listBean.getString("location")=="14"){
                                    val iconList = listBean.getJSONArray("items").toJavaList(BoxIconBean::class.java)as ArrayList<BoxIconBean>?
                                    if(null==iconList||iconList.size==0) continue
                                    //显示会员福利
                                    var bean= MyServiceBean()
                                    bean.serviceId=R.mipmap.my_fuli
                                    bean.serviceName="会员福利"
                                    bean.skipValue=iconList[0].skipValue
                                    bean.skipType=iconList[0].skipType
                                    myService.add(bean)
                                }
                                else if(listBean.getString("location")=="4"){
                                    // If both a location 13 and a location 4 group arrive, the
                                    // grid shows two member-zone entries, one from each.
                                    val iconList = listBean.getJSONArray("items").toJavaList(BoxIconBean::class.java)as ArrayList<BoxIconBean>?
                                    if(null==iconList||iconList.size==0) continue
                                    val iconBean=iconList[0]
                                    if(iconBean?.isShow==true){//显示会员专区
                                        var bean= MyServiceBean()
                                        bean.serviceId=R.mipmap.wd_hyzq
                                        bean.serviceName="会员专区"
                                        bean.skipValue=iconBean.skipValue
                                        bean.skipType=iconBean.skipType
                                        myService.add(bean)
                                    }
                                }else if(listBean.getString("location")=="6"){
                                    val iconList = listBean.getJSONArray("items").toJavaList(BoxIconBean::class.java)as ArrayList<BoxIconBean>?
                                    if(null==iconList||iconList.size==0) continue
                                    val iconBean=iconList[0]
                                    if(iconBean?.isShow==true){//显示会员福利
                                        var bean= MyServiceBean()
                                        bean.serviceId=R.mipmap.wd_hyfl
                                        bean.serviceName="会员福利"
                                        bean.skipValue=iconBean.skipValue
                                        bean.skipType=iconBean.skipType
                                        myService.add(bean)
                                    }
                                }else if(listBean.getString("location")=="8"){
                                    val iconList = listBean.getJSONArray("items").toJavaList(BoxIconBean::class.java)as ArrayList<BoxIconBean>?
                                    if(null==iconList||iconList.size==0) continue
                                    // Stores the skip value that the rlFenLay click passes to
                                    // toH5.
                                    requireView().findViewById<RelativeLayout>(R.id.rlFenLay).tag=iconList[0].skipValue
                                }else if(listBean.getString("location")=="9"){
                                    val iconList = listBean.getJSONArray("items").toJavaList(BoxIconBean::class.java)as ArrayList<BoxIconBean>?
                                    if(null==iconList||iconList.size==0) continue
                                    val iconBean=iconList[0]
                                    if(iconBean?.isShow==true){//显示
                                        // Relabels the income-details entry and tags it with the
                                        // skip value; the PAYMENT_LIMIT reply also writes this
                                        // tag, so whichever reply is handled later decides its
                                        // value.
                                        requireView().findViewById<TextView>(R.id.tvIncomeDetails).text=iconBean.title
                                        requireView().findViewById<TextView>(R.id.tvIncomeDetails).tag=iconBean.skipValue
                                    }
                                }
                            }

                            // This second notify shows the entries appended above; the banner
                            // update that follows runs only when the reply's list has at least one
                            // group.
                            myServiceAdapter?.notifyDataSetChanged()
                            //展示我的优享广告位滚动
                            if(null!=bannerList&&bannerList!!.size>=1){
                                // A non-empty field, even the single blank page from initData, is
                                // shown and started.
                                bannerView!!.setPages(bannerList
                                ) { BannerViewHolder() }
                                bannerView!!.start()
                                requireView().findViewById<MZBannerView<AdBean>>(R.id.banner).visibility=View.VISIBLE
                            }else{
                                // With no pages, a local placeholder image is shown as a single
                                // page through an android.resource URI, with looping off; the list
                                // is local, so the field stays empty and onPageClick ignores taps
                                // on it.
                                val adBean = AdBean()
                                adBean.imageUrl = "android.resource://${requireContext().packageName}/${R.mipmap.my_banner_icon_t}"
                                val bannerList=ArrayList<AdBean>()
                                bannerList.add(adBean)
                                bannerView!!.setPages(bannerList
                                ) { BannerViewHolder() }
                                bannerView!!.setCanLoop(false)
                                bannerView!!.setIndicatorVisible(false)
                                requireView().findViewById<MZBannerView<AdBean>>(R.id.banner).visibility=View.VISIBLE
                            }
                        }
                    }else if(action== MyParms.DETAIL_INFO){
                        // The whole body is parsed as PerfectInfoBean, while the user fields
                        // further down come from its data object.
                        val  perfectInfoBean = JSON.parseObject(body.toJSONString(), PerfectInfoBean::class.java)
                        // Stored for the withdrawal button and the verification dialog callback.
                        this@MyFragment.perfectInfoBean=perfectInfoBean

                        // tvBadge shows totalAward, and its tag keeps withdrawed.
                        requireView().findViewById<TextView>(R.id.tvBadge).text = perfectInfoBean.totalAward
                        requireView().findViewById<TextView>(R.id.tvBadge).tag = perfectInfoBean.withdrawed
                        // The income details entry hands this tag (the member page) to the wallet.
                        requireView().findViewById<LinearLayout>(R.id.llBadgeLay).tag = body.getJSONObject("data")?.getString("openMemberUrl")

                        // These cached values feed other paths: owner_type decides the header
                        // badge in initView, and real_status picks the verification mode. A
                        // missing customerName is cached as "", and signStatus is stored as true
                        // only for 1.
                        SPUtils.spUtils.put(activity!!,"real_name", perfectInfoBean.customerName?:"")
                        JSON.parseObject(body.getString("data"), UserBean::class.java)?.let {
                            SPUtils.spUtils.put(activity!!,"owner_type", it.customerOwnerType)
                            SPUtils.spUtils.put(activity!!,"real_status", it.realStatus)
                        }
                        if(perfectInfoBean.signStatus==1){
                            SPUtils.spUtils.put(activity!!,"signStatus", true)
                        }else{
                            SPUtils.spUtils.put(activity!!,"signStatus", false)
                        }
                    }else if(action== MyParms.PAYMENT_LIMIT){
                        // freeTotal is shown and cached as text, so a missing field becomes the
                        // text "null".
                        requireView().findViewById<TextView>(R.id.tvBadgeMoney).text = "${body.get("freeTotal")}"
                        SPUtils.spUtils.put(activity!!,"free_total","${body.get("freeTotal")}")
                        // The tag is reset first so that an exception from an earlier reply does
                        // not carry over; only the first exception entry is kept.
                        requireView().findViewById<TextView>(R.id.tvIncomeDetails).tag=null
                        val exceptions = body.getJSONArray("exceptions")
                        if(null!=exceptions&&exceptions.size>0){
                            requireView().findViewById<TextView>(R.id.tvIncomeDetails).tag=exceptions[0]
                        }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Failures end loading and show the error text, or an empty toast when it is null.
     */
    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread(object :Runnable{
            override fun run() {
                finishLoad()
                activity?.applicationContext?.let { Toast.makeText(it,error?:"",Toast.LENGTH_SHORT).show() }
            }
        })
    }
    /**
     * Faults end loading the same way and show the mistake text.
     */
    override fun requestFault(action: String,mistake: String) {
        HttpUtils.runOnUiThread(object :Runnable{
            override fun run() {
                finishLoad()
                activity?.applicationContext?.let { Toast.makeText(it,mistake,Toast.LENGTH_SHORT).show() }
            }
        })
    }

    /**
     * Uses view? rather than requireView because a reply may arrive after the view is gone; stops
     * the pull-to-refresh header and dismisses the loading dialog.
     */
    fun finishLoad(){
        view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishRefresh()
        disLoadDialog()
    }
    /**
     * Restarts autoplay only when there is more than one page, and reloads all three requests
     * without the loading dialog each time the page resumes.
     */
    override fun onResume() {
        super.onResume()
        if(null!=bannerList&&bannerList!!.size>1){
            bannerView?.start()
        }
        requestAct(false)
    }
    /**
     * Hiding and showing a fragment does not call onResume, so becoming visible again repeats
     * onResume's restart and reload here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            if(null!=bannerList&&bannerList!!.size>1){
                bannerView?.start()
            }
            requestAct(false)
        }
    }
     /**
      * Stops banner autoplay while paused; onResume starts it again.
      */
     override fun onPause() {
        super.onPause()
        bannerView?.pause()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        bannerList?.clear()
    }
    /**
     * Builds each banner page from banner_item and binds its AdBean image; onBind does nothing
     * unless createView has already found the image view.
     */
    inner class BannerViewHolder :MZViewHolder<AdBean> {
        private var mImageView: ImageView? = null
        override fun createView(context: Context): View { // 返回页面布局
            val view: View = LayoutInflater.from(context).inflate(
                R.layout.banner_item, null)
            mImageView = view.findViewById<View>(R.id.banner_image) as ImageView
            return view
        }
        /**
         * Loads imageUrl with rounded corners and full disk caching; a failed load shows the error
         * image, and a null imageUrl shows the fallback.
         */
        override fun onBind(context: Context, position: Int, data: AdBean) { // 数据绑定
            mImageView?.let {
                Glide.with(context)
                    .load(data.imageUrl)
                    .transform(GlideRoundTransform(context))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.ic_image_3)
                    .fallback(R.mipmap.ic_image_3)
                    .into(it)
            }
        }
    }
}
