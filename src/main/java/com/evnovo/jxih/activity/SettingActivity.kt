/*
 * Shows the signed-in user's profile settings, filling the views from values cached in SPUtils and
 * then refreshing them from a server detail request. onCreate draws the cached values, wires the
 * clicks and posts the request. requestSuccess writes the returned fields back into SPUtils, posts
 * a "myInfo" event and redraws through setView, which reads only the cache. The edit rows open
 * other screens, and a RESULT_OK return triggers a fresh request. The exit button logs out of
 * Udesk, blanks its token, clears preferences and returns to LoginActivity.
 */
package com.evnovo.jxih.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import cn.udesk.PreferenceHelper
import cn.udesk.UdeskSDKManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.UserBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.AppManager
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_setting_view.*

class SettingActivity: BaseActivity(),View.OnClickListener,onRequestResultListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_view)
        initView()
        initListener()
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // Parameters go through the shared MyParms.maps, which is cleared right after posting so
        // the next request that uses it starts from an empty map.
        MyParms.maps.put("customerNo",SPUtils.spUtils.get(this,"userId",""))
        MyParms.maps.put("sessionContext",PublicTools.tools.getMap(applicationContext))
        HttpRequest.httpRequest.postJsonRequest(this,MyParms.DETAIL_INFO,MyParms.maps,this)
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initView() {
        tvTitle.text = "设置"
        setView()
    }

    private fun setView(){
        // The defaults apply only when a key was never stored. After a response, a missing
        // nickname or mobile is stored as an empty string and shown blank, while the WeChat ID
        // gets its own empty check below.
        val headUrl = SPUtils.spUtils.get(this,"photoUrl","") as String
        val nikeName = SPUtils.spUtils.get(this,"customerNickname","未设置") as String
        val mobile = SPUtils.spUtils.get(this,"customerMobile","无") as String
        val wxNumber = SPUtils.spUtils.get(this,MyParms.WECHAT_ID,"未设置") as String
        val sex = SPUtils.spUtils.get(this,MyParms.SEX,"0") as String

        Glide.with(this).load(headUrl).apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(R.mipmap.default_circle_head).error(R.mipmap.default_circle_head).into(ivHead)
        tvName.text = nikeName
        tvPhone.text = mobile
        tvWxNum.text = if(TextUtils.isEmpty(wxNumber)) "未设置" else wxNumber
        // Gender codes map "1" to 男 and "2" to 女. Anything else, including the stored default "0",
        // shows 未设置.
        when(sex){
            "1" -> tvSex.text = "男"
            "2" -> tvSex.text = "女"
            else -> tvSex.text = "未设置"
        }
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        rlHeadLay.setOnClickListener(this)
        rlName.setOnClickListener(this)
        rlWxLay.setOnClickListener(this)
        rlSexLay.setOnClickListener(this)
        exitBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack -> finish()
            R.id.exitBtn -> {
                // Ends the customer-service session and blanks its stored token before closing
                // every activity and wiping this app's preferences. LoginActivity then becomes the
                // only screen left.
                UdeskSDKManager.getInstance().logoutUdesk()
                PreferenceHelper.write(this, "init_base_name", "sdktoken", "")
                AppManager.finishAllActivity()
                SPUtils.spUtils.clear(this)
                startActivity(Intent(this,LoginActivity::class.java))
                finish()
            }
            R.id.rlHeadLay -> {
                Toast.makeText(this,"头像",Toast.LENGTH_SHORT).show()
            }
            // All three edit screens share request code 666, so onActivityResult cannot tell them
            // apart and reloads the whole profile.
            R.id.rlName -> startActivityForResult(Intent(this,EditNameActivity::class.java),666)
            R.id.rlWxLay -> startActivityForResult(Intent(this,EditWxNumActivity::class.java),666)
            R.id.rlSexLay -> startActivityForResult(Intent(this,EditSexActivity::class.java),666)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(Activity.RESULT_OK == resultCode){
            if(requestCode == 666){
                requestData()
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Dialog and view updates are posted with runOnUiThread so they run on the main thread
        // whichever thread calls back.
        runOnUiThread {
            disLoadDialog()
            if(action == MyParms.DETAIL_INFO){
                val bean = JSON.parseObject(body?.getJSONObject("data").toString(), UserBean::class.java)
                // Nothing is stored or redrawn when parsing yields null.
                if(bean != null){
                    // Null fields are stored as "" and a null gender as "0", so setView always
                    // reads strings. For example, a null gender is stored as "0" and later shows
                    // 未设置.
                    SPUtils.spUtils.put(this,"photoUrl",if(null == bean.getPhotoUrl()) "" else bean.getPhotoUrl())
                    SPUtils.spUtils.put(this,"customerNickname",if(null == bean.getCustomerNickname()) "" else bean.getCustomerNickname())
                    SPUtils.spUtils.put(this,"customerMobile",if(null == bean.getCustomerMobile()) "" else bean.getCustomerMobile())
                    SPUtils.spUtils.put(this, MyParms.WECHAT_ID,if(null == bean.getWechatId()) "" else bean.getWechatId()!!)
                    SPUtils.spUtils.put(this, MyParms.SEX,if(null == bean.getCustomerGender()) "0" else bean.getCustomerGender()!!)
                    SPUtils.spUtils.put(this, "level_sum",bean.getLevelSum())
                    // The "1" payload on the "myInfo" key lets observers elsewhere know the cached
                    // profile has changed.
                    LiveEventBus.get("myInfo",String::class.java).post("1")
                    setView()
                }
            }
        }

    }

    override fun requestFailureData(action: String, error: String?) {
        // Both failure callbacks dismiss the loading dialog and toast the message. A null error
        // shows an empty toast.
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(this, error?:"", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(this, mistake, Toast.LENGTH_SHORT).show()
        }
    }
}
