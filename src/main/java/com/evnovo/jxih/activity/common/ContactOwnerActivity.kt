/*
 * Loads one store's details using the store number passed in the intent and shows the owner's
 * avatar, store name, sales count and WeChat ID. The request starts in onCreate; the response
 * saves the ID in wechatId, which the copy button reads later, so until a response with an ID
 * arrives a tap on copy only shows a toast. All three response callbacks switch to the main thread
 * and dismiss the loading dialog.
 */
package com.evnovo.jxih.activity.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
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
import kotlinx.android.synthetic.main.activity_contact_owner_view.*

class ContactOwnerActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {
    // Null until requestSuccess sets it; while it is null or empty, copying is refused.
    var wechatId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_owner_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun initView() {
        tvTitle.text = "联系店主"
    }

    override fun requestData(isShow: Boolean) {
        // If the extra is absent, null is sent as storeNo.
        MyParms.maps["storeNo"] = intent.getStringExtra(MyParms.PARAMS)
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.STORE_DETAIL, MyParms.maps, this)
        // The map is shared with other screens' requests, so it is emptied right after posting.
        MyParms.maps.clear()
        // Shown regardless of isShow.
        showLoadDialog()
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        copyBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.copyBtn -> {
                if (TextUtils.isEmpty(wechatId)) {
                    Toast.makeText(applicationContext, "暂无微信号，请稍后重试", Toast.LENGTH_SHORT).show()
                } else {
                    val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The label only describes the clip; the copied text is the WeChat ID.
                    val clipData = ClipData.newPlainText("url", wechatId)
                    manager.setPrimaryClip(clipData)
                    Toast.makeText(applicationContext, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                if (action == MyParms.STORE_DETAIL) {
                    val data = JSON.parseObject(body?.getJSONObject("data").toString(), StoreBean::class.java)
                    // A null parse result skips every view update and leaves the layout's initial
                    // text.
                    if (data != null) {
                        // Only the image load is skipped while the activity is finishing; the text
                        // fields below are still set.
                        if (!isFinishing)
                            // Placeholder and error both use the default round head image, so a
                            // missing or failed avatar looks the same.
                            Glide.with(this)
                                    .load(data.customerUrl)
                                    .placeholder(R.mipmap.default_circle_head)
                                    .error(R.mipmap.default_circle_head)
                                    .into(ivHead)
                        tvStore.text = data.storeName
                        tvSaleCount.text = "销量：" + data.numSales
                        wechatId = data.wechatId
                        // Shows 无 when the store has no WeChat ID.
                        tvWxNum.text = String.format("店主微信号：%s", wechatId ?: "无")
                    }
                }
            } catch (e: Exception) {
                // Parse and view errors are only printed, with no toast.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishLoad() {
        disLoadDialog()
    }
}
