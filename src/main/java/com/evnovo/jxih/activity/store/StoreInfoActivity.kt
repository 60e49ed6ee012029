/*
 * Shows the shop owner's profile. The avatar and nickname come from values stored through SPUtils.
 * The distributor row is filled from an INQUIRY_INFO post that is sent again on every onResume.
 * The row starts disabled in initView, and only requestSuccess can enable it, when the response
 * marks a type-1 store as unbound; tapping the row then opens ChooseDistributorActivity. All three
 * result callbacks switch to the UI thread and dismiss the load dialog before touching views or
 * showing toasts.
 */
package com.evnovo.jxih.activity.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

/**店主信息*/
class StoreInfoActivity:BaseActivity(),View.OnClickListener,onRequestResultListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_info_view)
        initView()
        initListener()
    }
    /**
     * Fills the shared MyParms.maps with the stored userId and the session map, then posts it with
     * this activity as the result listener. The map is cleared right after the post so these keys
     * do not carry into the next request built on it. The dialog shown when isShow is true is
     * dismissed by whichever of the three callbacks answers.
     */
    override fun requestData(isShow:Boolean) {
        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this,"userId","")
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this,MyParms.INQUIRY_INFO, MyParms.maps,this)
        MyParms.maps.clear()
        if(isShow)showLoadDialog()
    }
    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text="店主信息"
        // Stays disabled until the INQUIRY_INFO response reports an unbound store, so a tap before
        // the answer arrives does not reach onClick.
        findViewById<RelativeLayout>(R.id.rlJxsLay).isEnabled=false
        val url = SPUtils.getSpUtils().get(this,"photoUrl","")
        // The lxk_head image shows while loading and also replaces a failed load. CircleCrop crops
        // the avatar to a circle.
        Glide.with(this)
            .load(url)
            .placeholder(R.mipmap.lxk_head)
            .error(R.mipmap.lxk_head)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(findViewById<ImageView>(R.id.ivHead))
        val name:String = SPUtils.getSpUtils().get(this,"customerNickname","") as String
        findViewById<TextView>(R.id.tvName).text=name
    }



    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so the binding state is fetched again after
        // ChooseDistributorActivity closes.
        requestData()
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlJxsLay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlBankLay).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ivBack -> {
                finish()
            }
            // Only reachable while the row is enabled, which means storeType 1 with flag 0.
            R.id.rlJxsLay ->{
                startActivity(Intent(this, ChooseDistributorActivity::class.java))
            }
            R.id.rlBankLay ->{
                val toast = Toast.makeText(this, "结算卡", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }


    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread{
            disLoadDialog()
            when(action){
                MyParms.INQUIRY_INFO ->{
                    // A missing body, data object or storeType falls back to 2, which hides the
                    // row. For example, data {storeType:1, flag:0} shows the row with the unbound
                    // label and enables it. Data {storeType:1, flag:5, dealerName:"A"} shows A and
                    // locks the row.
                    val storeType: Int = body?.getJSONObject("data")?.getInteger("storeType")?:2
                    if(storeType == 1){
                        findViewById<RelativeLayout>(R.id.rlJxsLay).visibility=View.VISIBLE
                        val flag: Int =	body?.getJSONObject("data")?.getInteger("flag")?:0
                        if(flag == 0){
                            findViewById<TextView>(R.id.tvJxs).text="未绑定"
                            findViewById<RelativeLayout>(R.id.rlJxsLay).isEnabled=true
                        }else{
                            val dealerName: String = body?.getJSONObject("data")?.getString("dealerName")?:""
                        findViewById<TextView>(R.id.tvJxs).text=dealerName
                            findViewById<RelativeLayout>(R.id.rlJxsLay).isEnabled=false
                            // Strips the label's compound drawables, leaving only the dealer name
                            // in a row that no longer takes taps.
                            findViewById<TextView>(R.id.tvJxs).setCompoundDrawables(null,null,null,null)
                        }
                    }else {
                        findViewById<RelativeLayout>(R.id.rlJxsLay).visibility=View.GONE
                    }
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread{
            disLoadDialog()
            // A null error is shown as an empty toast text.
            Toast.makeText(applicationContext,error?:"",Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread{
            disLoadDialog()
            Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT).show()
        }
    }
}
