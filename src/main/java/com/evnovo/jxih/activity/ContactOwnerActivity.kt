/*
 * Fetches one store's details for the storeNo passed in the intent extra MyParms.PARAMS, then
 * shows its avatar, name, sales count and WeChat ID, which the copy button puts on the clipboard.
 * requestData fills the shared MyParms.maps, posts STORE_DETAIL, clears the map and shows a
 * loading dialog. Results arrive through the onRequestResultListener callbacks, each of which
 * moves to the UI thread and dismisses the dialog through finishLoad. wechatId is set only by a
 * successful response, so a copy tap before that shows a toast instead.
 */
package com.evnovo.jxih.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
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

/**
 * 联系店主Activity
 */
class ContactOwnerActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {


    /**
     * Written only in requestSuccess; onClick checks it for empty to choose between copying and a
     * toast.
     */
    var wechatId :String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_owner_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "联系店主"
    }

    /**
     * isShow is not read, so the loading dialog is shown on every call. The shared map is filled,
     * posted and then cleared, so these keys do not linger into the next request that reuses it.
     */
    override fun requestData(isShow: Boolean) {
        // getStringExtra yields null when the caller supplied no such extra, and that null is what
        // is stored under "storeNo".
        MyParms.maps.put("storeNo", intent.getStringExtra(MyParms.PARAMS))
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.STORE_DETAIL, MyParms.maps, this)
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.copyBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.copyBtn -> {
                if (TextUtils.isEmpty(wechatId)){
                    Toast.makeText(this, "暂无微信号，请稍后重试", Toast.LENGTH_SHORT).show()
                }else{
                    // The clip label "url" only describes the clip; the copied text is the WeChat
                    // ID.
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData = ClipData.newPlainText("url", wechatId)
                    clipboard.setPrimaryClip(clipData)
                    Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.ivBack -> {
                finish()
            }
        }
    }

    /**
     * Views are touched here, so the work is posted with runOnUiThread, which runs at once when
     * already on the main thread.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                // The dialog is dismissed before parsing, so it closes even if parsing throws; the
                // catch dismisses it again.
                finishLoad()
                if (action == MyParms.STORE_DETAIL) {
                    // The "data" object is turned back into text and parsed into StoreBean; when
                    // the result is null, let skips every view update.
                    val storeBean = JSON.parseObject(body?.getJSONObject("data").toString(), StoreBean::class.java)
                    storeBean?.let {
                        // The same default head image serves as placeholder while loading and as
                        // the image on error.
                        Glide.with(this).load(it.storeUrl).placeholder(R.mipmap.default_circle_head)
                            .error(R.mipmap.default_circle_head)
                            .into(findViewById<ImageView>(R.id.ivHead))
                        findViewById<TextView>(R.id.tvStore).text = it.storeName
                        findViewById<TextView>(R.id.tvSaleCount).text = "销量：${it.numSales}"
                        wechatId = it.wechatId
                        // Without a WeChat ID the label shows "无" and wechatId stays null, so the
                        // copy button keeps showing its toast.
                        findViewById<TextView>(R.id.tvWxNum).text = String.format("店主微信号：%s",wechatId ?: "无")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * A null error message produces an empty toast.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The single dismissal point shared by all three request callbacks.
     */
    private fun finishLoad() {
        disLoadDialog()
    }
}
