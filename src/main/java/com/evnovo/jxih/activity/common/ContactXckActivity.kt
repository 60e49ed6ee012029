/*
 * Shows a store's contact card. On creation it posts the store number and the store identifier
 * from the launching intent to the store-detail endpoint. It then fills in the avatar, name, join
 * date, sales and WeChat id from the response. The activity is its own click listener and request
 * callback, so results come back to requestSuccess or to one of two failure methods, and each of
 * them dismisses the loading dialog on the UI thread. The WeChat id is kept in a field that the
 * copy button reads, so copying only works after a successful response.
 */
package com.evnovo.jxih.activity.common

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.StoreBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

class ContactXckActivity :BaseActivity(),View.OnClickListener,onRequestResultListener {
    /**
     * Stays null until a detail response arrives, and may stay null if the response carries no id.
     */
    var wechatId:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_xck_view)
        initView()
        initData()
        initListener()
        // Runs after the views and listeners are set up, so a response callback finds them in
        // place.
        requestData()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).apply {
            text="联系星辰客"
        }
    }


    override fun requestData(isShow: Boolean) {
        // Builds the request on the shared parameter map, with both values taken from the intent
        // extras.
        MyParms.maps.apply {
            put("no",intent.getStringExtra(MyParms.PARAMS))
            put("storeNo",intent.getStringExtra(MyParms.PARAMS_OTHER))
            put("sessionContext", PublicTools.tools.getMap(applicationContext))
        }
        HttpRequest.httpRequest.postJsonRequest(this,MyParms.STORE_DETAIL,MyParms.maps,this)
        // Clears the shared map right after the call so the next request built on it does not
        // inherit these keys.
        MyParms.maps.clear()
        showLoadDialog()
    }
    private fun finishLoad(){
        disLoadDialog()
    }
    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.copyBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack->{
                finish()
            }
            R.id.copyBtn->{
                // A blank id such as "  " fails this check and shows the retry toast instead of
                // copying.
                if (!wechatId.isNullOrEmpty()&&!wechatId.isNullOrBlank()) {
                    //获取ClipboardManager系统服务
                    val clipboardManager = getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // 将文本内容放到系统剪贴板里。
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("url", wechatId))
                    Toast.makeText(applicationContext, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(applicationContext, "暂无微信号，请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                when(action){
                    MyParms.STORE_DETAIL->{
                        // Parses only the data object of the response into StoreBean; a null
                        // result leaves every view untouched.
                        var bean=JSON.parseObject(body?.getJSONObject("data").toString(),StoreBean::class.java)
                        if (bean!=null){
                            // Skips the image load once the activity is finishing.
                            if (!isFinishing)Glide.with(this).load(bean.storeUrl).placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(findViewById<ImageView>(R.id.ivHead))
                            findViewById<TextView>(R.id.tvName).apply {
                                text=bean.storeName
                            }
                            findViewById<TextView>(R.id.tvTime).apply {
                                text= String.format("入驻时间:%s",bean.datCreate)
                            }
                            findViewById<TextView>(R.id.tvSale).apply {
                                text= String.format("销量:%s",bean.numSales)
                            }
                            findViewById<TextView>(R.id.tvWxNum).apply {
                                // Stores the id for the copy button; a null id displays 无 here,
                                // and copying then shows the retry toast.
                                wechatId=bean.wechatId
                                text= String.format("微信号：%s",wechatId?:"无")
                            }
                        }
                    }
                }
            }catch (e:java.lang.Exception){
                // Any parse or view error is logged, and the loading dialog is still dismissed.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A null error message shows an empty toast.
            Toast.makeText(applicationContext,error?:"",Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT).show()
        }
    }
}
