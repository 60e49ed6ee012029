/*
 * Shows a share poster for one product and lets the user save it to the gallery. onCreate sets the
 * layout, sizes the window, fills in the product image, title and price, wires the buttons, then
 * posts a share-image request with this dialog as the result listener. The request callbacks
 * switch to the UI thread. A successful reply with a non-empty imageUrl loads that image into
 * ivCode and sets isSHow. isSHow gates the download button: until it is set, tapping download only
 * asks the user to retry; once set, the llPostLay view is rendered to a PNG file and registered
 * with the media store.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.bean.ShareBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.lzy.okgo.utils.HttpUtils
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.io.FileOutputStream
import java.math.BigDecimal
import java.math.RoundingMode

class PostDialog : BaseDialog, View.OnClickListener, onRequestResultListener {
    var shareBean: ShareBean
    /**
     * Becomes true only after requestSuccess receives a non-empty imageUrl, and goes back to false
     * if a later reply has none.
     */
    var isSHow = false

    constructor(context: Context, shareBean: ShareBean) : super(context, R.style.dialog) {
        this.shareBean = shareBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the init calls, because each of them looks views up with
        // findViewById.
        setContentView(R.layout.dialog_post_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    private fun requestData() {
        shareBean.haveStatus
        // MyParms.maps is a shared map: it is filled here, passed to the request, then cleared so
        // the next caller starts from an empty map.
        MyParms.maps["page"]="pages/shop/shopDetail/shopDetail"
        MyParms.maps["shareLevelSum"]=SPUtils.spUtils.get(context,"level_sum",-1)
        MyParms.maps["inviteCode"]=SPUtils.spUtils.get(context,"invite","")
        MyParms.maps["spuNo"]=shareBean.productSpuNo
        MyParms.maps["shareCustomerNo"]=SPUtils.spUtils.get(context,"userId","")
        MyParms.maps["sessionContext"]=PublicTools.tools.getMap(context.applicationContext)
        HttpRequest.httpRequest.postJsonRequest(context, MyParms.CREATE_SHAREIMG, MyParms.maps, this)
        MyParms.maps.clear()
    }

    override fun initView() {
        // Wrap-content size plus CENTER gravity makes the dialog float at its layout's natural
        // size in the middle of the screen.
        val attributes: WindowManager.LayoutParams? = window?.attributes
        attributes?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes?.gravity = Gravity.CENTER
        window?.attributes = attributes
        setCanceledOnTouchOutside(true)
    }

    override fun initData() {
        Glide.with(context).load(shareBean.productImg).placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6)
                .into(findViewById<ImageView>(R.id.ivProduct))
        findViewById<TextView>(R.id.tvTitle).setText(shareBean.productTitle)
        // The price is rounded half-up to two decimals, so a price of 12.5 is shown as ¥12.50.
        findViewById<TextView>(R.id.tvPrice).setText(String.format("¥%s",BigDecimal(shareBean.productPrice).setScale(2,RoundingMode.HALF_UP)))
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivDown).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> dismiss()
            // A tap before the share image has arrived shows a "try again later" toast and saves
            // nothing.
            R.id.ivDown ->
                if (isSHow) {
                    // 保存和显示图片
                    var bmp: Bitmap? = PublicTools.tools.createBitmapFromView(findViewById<LinearLayout>(R.id.llPostLay))
                    // If no target file can be created, a failure toast is shown and nothing is
                    // written.
                    val mImageFile = PublicTools.tools.createImageFile(context)
                    if (mImageFile == null) {
                        Toast.makeText(context.applicationContext,"下载海报失败",Toast.LENGTH_SHORT).show()
                        return
                    }
                    try {
                        // use closes the stream even when compress or flush throws; any exception
                        // shows the failure toast and skips the media-store steps.
                        FileOutputStream(mImageFile).use { fos ->
                            if (bmp != null) {
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)
                            }
                            fos.flush()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(context.applicationContext,"下载海报失败",Toast.LENGTH_SHORT).show()
                        return
                    }
                    // Copies the saved file into the system image store under the file's own name.
                    MediaStore.Images.Media.insertImage(context.contentResolver, mImageFile.absolutePath, mImageFile.name, null
                    )
                    // Asks the media scanner to index the file path so it also appears in the
                    // gallery.
                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mImageFile)))
                    Toast.makeText(context.applicationContext,"下载海报成功",Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(context.applicationContext,"请稍后重试",Toast.LENGTH_SHORT).show()
                }
        }
    }

    /**
     * A missing body or a missing imageUrl key gives an empty string, which keeps the download
     * button disabled.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        HttpUtils.runOnUiThread {
            run {
                if (action.equals(MyParms.CREATE_SHAREIMG)) {
                    val url: String = body?.getString("imageUrl") ?: ""
                    if (TextUtils.isEmpty(url)) {
                        isSHow = false
                    } else {
                        isSHow = true
                        Glide.with(context).load(url).placeholder(R.mipmap.default_circle_head).error(R.mipmap.default_circle_head).into(
                                findViewById<ImageView>(R.id.ivCode)
                        )
                    }
                }
            }
        }
    }

    /**
     * A null error message is shown as an empty toast.
     */
    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread {
            run {
                Toast.makeText(context.applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread {
            run {
                Toast.makeText(context.applicationContext, mistake, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
