/*
 * Shows one product review. On creation it sizes the rating bar, builds a three-column image grid
 * and posts a review lookup keyed by the record number from the starting intent. The reply arrives
 * in requestSuccess, which parses the data object into CommonDetailsBean and fills the product,
 * reviewer, rating and text views. It then appends the review's images to imageList and refreshes
 * the grid. Tapping an image opens PreviewImagesActivity with the whole list and the tapped
 * position. Both failure callbacks close the loading dialog and show the error text as a toast.
 */
package com.evnovo.jxih.activity.common

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ImageAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.CommonDetailsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

import kotlinx.android.synthetic.main.activity_product_evaluation_details_view.*

class ProductEvaluationDetailsActivity : BaseActivity(), View.OnClickListener,
    onAdapterAnyListener, onRequestResultListener {

    // Review image URLs: given to ImageAdapter in initData, filled once the lookup succeeds, and
    // sent whole to the preview screen.
    var imageList: ArrayList<String> = ArrayList()
    var imageAdapter: ImageAdapter? = null

    // The layout must be set before initView touches its views. initData runs before requestData
    // so the adapter already exists when the reply adds images.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_evaluation_details_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * 请求评论详情内容
     */
    override fun requestData(isShow: Boolean) {
        // MyParms.maps is a shared map: the parameters are put in and sent, then the map is
        // cleared right after so the next request starts from an empty map.
        MyParms.maps["recordNo"] = intent.getStringExtra(MyParms.PARAMS)
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(
            this,
            MyParms.COMMENT_INQUIRY,
            MyParms.maps, this
        )
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initView() {
        tvTitle.setText("商品评价")
    }

    override fun initData() {
        // The rating bar is made as tall as the star bitmap, with its width left to wrap content;
        // a star image 40 pixels high gives a bar 40 pixels high.
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.stars_bright)
        val height = bitmap.height
        val layoutParams = ratingBar.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = height
        ratingBar.layoutParams = layoutParams
        imageAdapter = ImageAdapter(this, imageList)
        imageAdapter!!.setAdapterClickListener(this)

        // Three columns, so seven images fill two full rows and one cell of a third.
        val layoutManager = GridLayoutManager(this, 3)
        rvImgList.layoutManager = layoutManager
        //使用自定义适配器，并展示
        rvImgList.adapter = imageAdapter
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
    }

    // The image list goes as a JSON string together with the tapped index, so the preview can open
    // at that image. An exception while starting it is caught here and leaves this screen as it
    // is.
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            val intent = Intent(this, PreviewImagesActivity::class.java)
            intent.putExtra(MyParms.PARAMS, JSON.toJSONString(imageList))
            intent.putExtra(MyParms.PARAMS_VALUE, postion)
            startActivity(intent)
        } catch (e: Exception) {
            e.toString()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    // runOnUiThread keeps the dialog and view updates on the main thread, whichever thread calls
    // back. Replies for any other action only close the dialog.
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.COMMENT_INQUIRY) {
                // A missing data object becomes an empty string, and the null check on bean below
                // leaves the views untouched when nothing parses.
                val data = body?.getJSONObject("data") ?: ""
                val bean = JSON.parseObject(data.toString(), CommonDetailsBean::class.java)
                if (bean != null) {
                    Glide.with(this).load(bean.productImgUrl)
                        .error(R.mipmap.ic_image_6)
                        .placeholder(R.mipmap.ic_image_6)
                        .into(ivProduct)
                    tvProName.text = bean.productTitle  //商品名称
                    // Slashes in the feature text become spaces, so "red/XL" shows as "red XL". A
                    // null ownFeat sets null text.
                    tvProSpec.text = bean.ownFeat?.replace("/", " ") //商品特征
                    Glide.with(this).load(bean.photoUrl)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .error(R.mipmap.ic_image_6)
                        .placeholder(R.mipmap.ic_image_6)
                        .into(ivHead)
                    tvName.text = bean.customerNickName //用户昵称
                    tvTime.text = bean.commentDate  //评论时间
                    // Only the value 1 changes this label; any other value leaves the layout's own
                    // text.
                    if (bean.anonymity == 1) {
                        tvNi.text = "已匿名"
                    }
                    ratingBar.rating = bean.score.toFloat()
                    tvCommon.text = bean.content
                    // Images are appended to any earlier entries, and notifyDataSetChanged makes
                    // the grid redraw with them. A null list leaves the grid as it was.
                    val commentImgList = bean.commentImgList
                    if (commentImgList != null) {
                        imageList.addAll(commentImgList)
                        imageAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    // The dialog closes and the message is shown as a short toast, using an empty string when the
    // message is null.
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            val toast = Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    // Same handling as requestFailureData, for the other failure path, whose message is non-null.
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            val toast = Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    // Closes the loading dialog that requestData opened; every callback calls it first.
    private fun finishLoad() {
        disLoadDialog()
    }

}
