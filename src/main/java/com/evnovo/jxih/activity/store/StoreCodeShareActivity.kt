/*
 * Shows a store's share posters in a two-column grid and opens a larger share screen for the
 * tapped one. onCreate sets the title, the grid backed by listData through PostCodeAdapter and the
 * back button. It then posts the STORE_QRCODE request with the store number passed in by the
 * caller. On success the posters from data.sharePosters are appended to listData, and
 * data.imageUrl is stored and given to the adapter. A tap goes through onAdapterViewClick to
 * toScale, which refuses to open the share screen until both the posters and imageUrl have
 * arrived.
 */
package com.evnovo.jxih.activity.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.PostCodeAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

/**
 * 店铺分享
 */
class StoreCodeShareActivity : BaseActivity(), View.OnClickListener, onRequestResultListener,
    onAdapterAnyListener {

    var postCodeAdapter: PostCodeAdapter? = null
    var listData: ArrayList<String> = ArrayList()
    /**
     * Stays empty until a successful response with posters arrives; toScale treats a blank value
     * as not ready.
     */
    var imageUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_store_code_share_view)

        initView()
        initData()
        initListener()
        requestData()

    }

    override fun requestData(isShow: Boolean) {
        // The store number comes from the launching screen under MyParms.PARAMS; an empty string
        // is sent if that extra is absent.
        val storeCode: String = intent.getStringExtra(MyParms.PARAMS) ?: ""
        MyParms.maps["page"] = "pages/shop/MerchantsShop/MerchantsShop"
        MyParms.maps["storeNo"] = storeCode
        // The invite code saved under the preference key "invite", or an empty string if none has
        // been stored.
        MyParms.maps["beInviteCode"] = SPUtils.getSpUtils().get(this, "invite", "")
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(
            this,
            MyParms.STORE_QRCODE,
            MyParms.maps,
            this
        )
        // The shared MyParms.maps is cleared right after the post so these keys do not carry into
        // another request.
        MyParms.maps.clear()

        // The loading dialog only appears when isShow is true; finishLoad is called in each of the
        // three callbacks.
        if (isShow) showLoadDialog()
    }

    override fun initView() {
        val tvContent = findViewById<TextView>(R.id.tvTitle)
        tvContent.text = "店铺分享"
    }

    override fun initData() {
        postCodeAdapter = PostCodeAdapter(this, listData)
        postCodeAdapter!!.setAdapterClickListener(this)
        val gridLayoutManager = GridLayoutManager(this, 2)
        val rvEnd = findViewById<RecyclerView>(R.id.rvList)
        rvEnd.layoutManager = gridLayoutManager
        rvEnd.addItemDecoration(GridSpaceItemDecoration(2, 0, 0))
        rvEnd.adapter = postCodeAdapter

    }

    override fun initListener() {
        val ivBack = findViewById<FrameLayout>(R.id.ivBack)
        ivBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        toScale(postion)
    }

    /**
     * 进入大图分享界面
     */
    private fun toScale(index: Int) {
        // Blocks the tap while the response is pending or has returned no posters: with listData
        // empty or imageUrl equal to "", the retry toast shows instead of the next screen opening.
        if (listData.size < 1 || imageUrl.isBlank() || imageUrl.isEmpty()) {
            Toast.makeText(applicationContext, "请稍后再试...", Toast.LENGTH_SHORT).show()
            return
        }

        // Passes the tapped poster string as PARAMS and the shared image URL as PARAMS_OTHER to
        // CodeScaleShareActivity.
        val intent = Intent(this, CodeScaleShareActivity::class.java)
        intent.putExtra(MyParms.PARAMS, listData[index])
        intent.putExtra(MyParms.PARAMS_OTHER, imageUrl)
        startActivity(intent)

    }

    override fun requestSuccess(action: String, body: JSONObject?) {

        runOnUiThread {
            finishLoad()

            if (action == MyParms.STORE_QRCODE) {
                // Reads data.sharePosters; a null body or a missing node becomes an empty string
                // instead of an array.
                val aJson: Any = body?.getJSONObject("data")?.getJSONArray("sharePosters") ?: ""
                val listCode = JSON.parseArray(aJson.toString(), String::class.java)

                // An empty poster list leaves the grid empty with no message, and imageUrl stays
                // blank, so taps keep showing the retry toast.
                if (listCode != null && listCode.isNotEmpty()) {
                    listData.addAll(listCode)
                    // imageUrl is read only together with a non-empty poster list, and it is set
                    // on the adapter before notifyDataSetChanged redraws the rows.
                    imageUrl = body?.getJSONObject("data")?.getString("imageUrl") ?: ""
                    postCodeAdapter?.setCodeImg(imageUrl)
                    postCodeAdapter?.notifyDataSetChanged()
                }
            }
        }

    }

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

    private fun finishLoad() {
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        listData.clear()
    }
}
