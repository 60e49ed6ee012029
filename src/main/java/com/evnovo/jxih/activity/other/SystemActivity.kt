/*
 * Loads the signed-in customer's nickname, round avatar and division from the inquiry endpoint and
 * shows them on this screen. onCreate sets the title and click listeners, then requestData posts
 * the stored user id and a session map. The HTTP layer answers through requestSuccess,
 * requestFailureData or requestFault, and each one closes the loading dialog on the UI thread.
 * Tapping the division row opens ChooseSystemActivity with the current divisionId, and coming back
 * with request code 666 fetches the data again.
 */
package com.evnovo.jxih.activity.other

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.ChooseSystemActivity
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.store.DivisionBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_system_view.*

//店主信息页面
class SystemActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {
    // Stays -1 until a response carries a parsable division, so opening the chooser before then
    // passes -1.
    var divisionId = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_view)
        initView()
        initListener()
        requestData()
    }

    // MyParms.maps is shared static state: it is filled, handed to postJsonRequest, then cleared
    // so its entries do not carry into the next request.
    override fun requestData(isShow: Boolean) {
        MyParms.maps["customerNo"] = SPUtils.getSpUtils()[this, "userId", ""]
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.INQUIRY_INFO, MyParms.maps, this)
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initView() {
        tvTitle.text = "店主信息"
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        rlSysLay.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.rlSysLay -> {
                var intent = Intent(this, ChooseSystemActivity::class.java)
                intent.putExtra(MyParms.PARAMS, divisionId)
                // 666 is the code that onActivityResult matches to trigger a reload.
                startActivityForResult(intent, 666)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            666 -> {
                // The result code and data are not checked, so a cancelled chooser also reloads
                // the page.
                requestData()
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // All view updates run inside runOnUiThread, whichever thread delivers the callback.
        runOnUiThread {
            disLoadDialog()
            when (action) {
                MyParms.INQUIRY_INFO -> {
                    var customerNickName = body?.getJSONObject("data")?.getString("customerNickName")?:""
                    tvName.text = customerNickName
                    var profilePic = body?.getJSONObject("data")?.getString("profilePic") ?: ""
                    Glide.with(this)
                        .load(profilePic.trim())
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .placeholder(R.mipmap.default_circle_head)
                        .error(R.mipmap.default_circle_head)
                        .into(ivHead)

                    // A missing data or division object falls back to an empty string before
                    // parsing.
                    var division = body?.getJSONObject("data")?.getJSONObject("division") ?: ""
                    var bean = JSON.parseObject(division.toString(), DivisionBean::class.java)
                    // A null bean leaves the previous divisionId and label unchanged.
                    if (bean != null) {
                        divisionId = bean.divisionId
                        tvWxNum.text = bean.divisionName
                        tvWxNum.setTextColor(ContextCompat.getColor(this@SystemActivity, R.color.hui_99))
                    }
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            // A null error shows an empty toast.
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }
}
