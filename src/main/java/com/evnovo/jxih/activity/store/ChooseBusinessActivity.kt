/*
 * Lets the user pick a shop for a product (passed in by spuNo) and hands the choice back to the
 * calling screen as a GoodsDetailsBean.StoreBean with RESULT_OK. One STORE_SPUNO request feeds
 * three ChooseBusAdapter lists: "recent" and "more" shops in the default view, and a separate list
 * of search results. The isSearch flag decides which lists a response fills, and pageIndex tracks
 * paging. onLoadMore raises pageIndex before it asks for the next page, and the response handlers
 * lower it again when that page is empty or the request fails. Row clicks and header clicks all
 * finish the activity through setResult, except the WeChat copy actions.
 */
package com.evnovo.jxih.activity.store

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ChooseBusAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.BusinessBean
import com.evnovo.jxih.bean.GoodsDetailsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_choose_business_view.*

class ChooseBusinessActivity : BaseActivity(), onAdapterAnyListener, View.OnClickListener,
    TextWatcher, onRequestResultListener, OnLoadMoreListener {

    // Backing lists for the recent, more and search adapters. Each adapter holds the same instance
    // it was built with, so the lists are changed in place and never reassigned.
    var businessList: ArrayList<BusinessBean>? = null
    var businessListTwo: ArrayList<BusinessBean>? = null
    var businessListThree: ArrayList<BusinessBean>? = null
    //最近使用适配器
    var chooseBusAdapter: ChooseBusAdapter? = null
    //更多使用适配器
    var chooseBusAdapterTwo: ChooseBusAdapter? = null
    //搜索店铺适配器
    var chooseBusAdapterThree: ChooseBusAdapter? = null
    // The 1-based page number, shared by the default lists and the search list. It is reset to 1
    // only when a search is submitted.
    var pageIndex: Int = 1
    // The currently chosen shop passed in by the caller. It may stay null when the extra is
    // missing or has another type.
    var storeBean: GoodsDetailsBean.StoreBean? = null
    // True only between submitting a search and the search box becoming blank again; it routes
    // responses to the search list.
    var isSearch: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_business_view)
        initView()
        initData()
        initListener()
        // The first load sends no page map (isPage defaults to false) and shows the loading
        // dialog.
        requestListData()
    }

    // Builds the request body in the shared MyParms.maps. storeNo is null when no current shop was
    // passed in. storeName is added whenever the box holds non-blank text, whether or not isSearch
    // is set. The map is emptied right after posting, so the next request built on it starts with
    // no keys.
    fun requestListData(isShow: Boolean = true,isPage: Boolean = false) {
        val spuNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
        MyParms.maps["spuNo"] = spuNo
        MyParms.maps["storeNo"] = storeBean?.shopNo
        var text = etSearch.editableText.toString().trim()
        if (text.isNotBlank()){
            MyParms.maps["storeName"] = text
        }
        if(isPage){
            // The page map is sent only for paged calls: load-more and submitted searches.
            val page= PublicTools.tools.getPageMap()
            page["pageNum"] = pageIndex
            MyParms.maps["page"] = page
        }
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.STORE_SPUNO,MyParms.maps,this)
        MyParms.maps.clear()
        if(isShow){
            showLoadDialog()
        }
    }

    override fun initView() {
        tvTitle.text="选择商家"
        try {
            // The safe cast leaves storeBean null instead of throwing when the extra is missing or
            // another type; the header then keeps its layout defaults.
            storeBean = intent.getSerializableExtra(MyParms.PARAMS) as? GoodsDetailsBean.StoreBean
            if(storeBean!=null){
                Glide.with(this)
                    .load(storeBean?.customerUrl)
                    .placeholder(R.mipmap.bus_default)
                    .error(R.mipmap.bus_default)
                    .into(ivBus)
                tvBus.text=storeBean?.shopName

                // Only the codes "1", "2", "4" and "8" are shown, as LV1 to LV4 in that order; for
                // example "4" displays LV3. Any other value, including null, hides the label but
                // keeps its space (INVISIBLE).
                if(storeBean?.levelVal=="1"){
                    tvLevel.text="LV1"
                }else if(storeBean?.levelVal=="2"){
                    tvLevel.text="LV2"
                }else if(storeBean?.levelVal=="4"){
                    tvLevel.text="LV3"
                }else if(storeBean?.levelVal=="8"){
                    tvLevel.text="LV4"
                }else{
                    tvLevel.visibility= View.INVISIBLE
                }
                tvAddr.text=String.format("店主：%s",storeBean?.customerNickname?:"")
                val shopWx=storeBean?.wechatId
                // Hides the copy row for a null, empty or whitespace-only WeChat id. Otherwise the
                // id is stored in the view's tag, which the flCopyLay click reads back.
                if(shopWx.isNullOrEmpty()||shopWx.isNullOrBlank()){
                    flCopyLay.visibility=View.GONE
                }else{
                    flCopyLay.tag=shopWx
                    flCopyLay.visibility=View.VISIBLE
                    tvWxNum.text=String.format("微信号：%s",shopWx)
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // pageIndex is advanced before the request; it is stepped back if that page comes back
        // empty or the request fails.
        pageIndex++
        requestListData(false,true)
    }

    override fun initData() {
        businessList= ArrayList()
        // The third argument (1, 2, 3) gives each adapter its list number. onAdapterViewClick uses
        // the same numbering to pick the matching backing list.
        chooseBusAdapter=ChooseBusAdapter(this,businessList,1)
        chooseBusAdapter?.setAdapterClickListener(this)
        val linearLayout= LinearLayoutManager(this)
        linearLayout.orientation= LinearLayoutManager.VERTICAL
        rvLatelyList.layoutManager=linearLayout
        rvLatelyList.adapter=chooseBusAdapter

        businessListTwo= ArrayList()
        chooseBusAdapterTwo=ChooseBusAdapter(this,businessListTwo,2)
        chooseBusAdapterTwo?.setAdapterClickListener(this)
        val linearTwo= LinearLayoutManager(this)
        linearLayout.orientation= LinearLayoutManager.VERTICAL
        rvMoreList.layoutManager=linearTwo
        rvMoreList.adapter=chooseBusAdapterTwo

        businessListThree= ArrayList()
        chooseBusAdapterThree=ChooseBusAdapter(this,businessListThree,3)
        chooseBusAdapterThree?.setAdapterClickListener(this)
        val linearThree = LinearLayoutManager(this)
        linearLayout.orientation = LinearLayoutManager.VERTICAL
        rvList.layoutManager = linearThree
        rvList.adapter = chooseBusAdapterThree
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Uses the raw text, so a box holding only spaces still shows "搜索" (search), while an
        // empty box turns the button into "取消" (cancel).
        if (TextUtils.isEmpty(s.toString())) {
            ivClear.visibility=View.GONE
            tvSearch.text="取消"
        } else {
            ivClear.visibility=View.VISIBLE
            tvSearch.text="搜索"
        }
    }
    override fun afterTextChanged(s: Editable?) {

    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        // Two watchers are registered: this activity and the anonymous one below. For input of
        // just spaces, this one shows ivClear, then the anonymous afterTextChanged hides it again
        // and returns to the default layout.
        etSearch.addTextChangedListener(this)
        tvSearch.setOnClickListener(this)
        ivClear.setOnClickListener(this)
        sRefresh.setOnLoadMoreListener(this)
        flCopyLay.setOnClickListener(this)
        rlDefaultLay.setOnClickListener(this)
        etSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(et: Editable?) {
                val text = et.toString().trim()
                if (text.isNotBlank()){
                    ivClear.visibility=View.VISIBLE
                }else{
                    // Clearing the box leaves search mode and shows the default lists again. The
                    // search results stay in their adapter and are not cleared.
                    isSearch = false
                    ivClear.visibility=View.GONE
                    llDefaultLay.visibility = View.VISIBLE
                    llSearchLat.visibility = View.GONE
                }
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack->{
                finish()
            }
            R.id.ivClear->{
                etSearch.setText("")
            }
            R.id.tvSearch->{
                val text = tvSearch.text.toString()
                // The button's label decides its action: "取消" closes the screen, any other label
                // runs a new search from page 1.
                if ("取消"==text.trim()) {
                    finish()
                } else {
                    llDefaultLay.visibility = View.GONE
                    llSearchLat.visibility = View.VISIBLE
                    isSearch = true
                    pageIndex = 1
                    hideSoftKeyboard(this, arrayListOf(tvSearch))
                    requestListData(true, true)
                }
            }
            R.id.flCopyLay->{
                // The tag was set in initView only when a non-blank WeChat id exists. Otherwise
                // the row is GONE and cannot be clicked.
                val wxNum = flCopyLay.tag.toString()
                PublicTools.tools.copyTxt(this,wxNum)
                Toast.makeText(applicationContext,"复制成功", Toast.LENGTH_SHORT).show()
            }
            R.id.rlDefaultLay->{
                // Returns the incoming shop unchanged, reusing this activity's own intent as the
                // result.
                val intent = intent
                val bundle = Bundle()
                bundle.putSerializable(MyParms.PARAMS, storeBean)
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            // data1 is the action (1 select, 2 copy WeChat) and data2 the list number. A non-Int
            // value or an out-of-range position throws, which is caught, so the click is ignored.
            val type = data1 as Int
            when(data2 as Int){// 1 = 最近商家   2 = 更多商家  3 = 搜索商家
                1->{
                    //列表==最近商家
                    chooseMonthed(type,businessList?.get(postion))
                }
                2->{
                    //列表==更多商家
                    chooseMonthed(type,businessListTwo?.get(postion))
                }
                3->{
                    //列表==搜索商家
                    chooseMonthed(type,businessListThree?.get(postion))
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun chooseMonthed(type: Int,businessBean: BusinessBean?){
        when(type){// 1.选择商家    2.复制微信
            1->{
                //选择商家
                val data= GoodsDetailsBean.StoreBean()
                data.shopName=businessBean?.shopName
                data.levelVal=businessBean?.levelVal
                data.shopNo=businessBean?.shopNo
                data.shopUrl=businessBean?.shopUrl
                data.wechatId=businessBean?.wechatId
                data.shopOwner=businessBean?.shopOwner
                data.customerUrl=businessBean?.customerUrl
                val it = intent
                val bundle = Bundle()
                bundle.putSerializable(MyParms.PARAMS, data)
                it.putExtras(bundle)
                setResult(Activity.RESULT_OK, it)
                finish()
            }
            2->{
                //复制微信
                var wxNum=businessBean?.wechatId?:""
                PublicTools.tools.copyTxt(this,wxNum)
                Toast.makeText(applicationContext,"复制成功", Toast.LENGTH_SHORT).show()
            }
        }
    }


    override fun requestSuccess(accessCode: String, response: JSONObject?) {
        runOnUiThread {
            try {
                // The refresh footer and the dialog are closed before the response is parsed, so a
                // parse failure cannot leave them showing.
                finishLoad()
                if (accessCode == MyParms.STORE_SPUNO) {
                    if (isSearch) {
                        val any: Any =response?.getJSONObject("data")?.getJSONArray("storeList") ?: ""
                        val jsonArray = JSON.parseArray(any.toString(), BusinessBean::class.java)
                        if (jsonArray != null && jsonArray.size >0) {
                            rvList.visibility = View.VISIBLE
                            tvEmpty.visibility = View.GONE
                            // Page 1 replaces the results and later pages append. For example, if
                            // page 3 comes back empty, pageIndex drops to 2, so the next load-more
                            // asks for page 3 again.
                            if (pageIndex == 1) {
                                businessListThree?.clear()
                            }
                            businessListThree?.addAll(jsonArray)
                        } else {
                            // An empty first page clears the results and shows the empty view
                            // instead of the list.
                            if (pageIndex == 1) {
                                businessListThree?.clear()
                                rvList.visibility = View.GONE
                                tvEmpty.visibility = View.VISIBLE
                            } else {
                                pageIndex--
                                Toast.makeText(applicationContext, "没有更多店铺了", Toast.LENGTH_SHORT).show()
                            }
                        }
                        chooseBusAdapterThree?.notifyDataSetChanged()
                    }else{
                        // In the default view, only the "more" list moves pageIndex back. An empty
                        // "recent" page beyond the first changes nothing.
                        val anyOne: Any =response?.getJSONObject("data")?.getJSONArray("recentStore") ?: ""
                        //最近商家列表 1
                        val jsonArrayOne = JSON.parseArray(anyOne.toString(), BusinessBean::class.java)
                        if(jsonArrayOne!=null&&jsonArrayOne.size>0){
                            llLatelyLay.visibility=View.VISIBLE
                            // Page 1 replaces the recent list when the response has entries; later
                            // pages append. An empty first page keeps the old entries in the
                            // adapter but hides their section.
                            if (pageIndex == 1) {
                                businessList?.clear()
                            }
                            businessList?.addAll(jsonArrayOne)
                        }else if (pageIndex == 1){
                            llLatelyLay.visibility=View.GONE
                        }
                        chooseBusAdapter?.notifyDataSetChanged()
                        //更多商家 2
                        val anyTwo: Any =response?.getJSONObject("data")?.getJSONArray("moreStore") ?: ""
                        val jsonArrayTwo = JSON.parseArray(anyTwo.toString(), BusinessBean::class.java)
                        // Unlike the recent list, page 1 clears the more list before the emptiness
                        // check. An empty first page therefore leaves it empty and hides its
                        // section.
                        if (pageIndex == 1) {
                            businessListTwo?.clear()
                        }
                        if(jsonArrayTwo!=null&&jsonArrayTwo.size>0){
                            llMoreLay.visibility=View.VISIBLE
                        }else if (pageIndex == 1){
                            llMoreLay.visibility=View.GONE
                        }else{
                            pageIndex--
                        }
                        // The null check skips appending when parsing produced no list.
                        jsonArrayTwo?.let { businessListTwo?.addAll(it) }
                        chooseBusAdapterTwo?.notifyDataSetChanged()

                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(accessCode: String, msg: String?) {
        runOnUiThread {
            finishLoad()
            // Undoes the increment from onLoadMore. The check keeps the first page at 1, since the
            // initial load and new searches never incremented it.
            if (pageIndex > 1) pageIndex--
            Toast.makeText(applicationContext,msg?:"",Toast.LENGTH_SHORT).show()
        }
    }

    // Handles the other failure path the same way as requestFailureData, but shows msg directly
    // because it is non-null here.
    override fun requestFault(accessCode: String, msg: String) {
        runOnUiThread {
            finishLoad()
            if (pageIndex > 1) pageIndex--
            Toast.makeText(applicationContext,msg,Toast.LENGTH_SHORT).show()
        }
    }

    // Called on every response path, so both the load-more footer and the blocking dialog always
    // end.
    private fun finishLoad(){
        sRefresh.finishLoadMore()
        disLoadDialog()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Empties the three shared backing lists as the activity is destroyed.
        businessList?.clear()
        businessListTwo?.clear()
        businessListThree?.clear()
        if(storeBean!=null){

        }
    }

}
