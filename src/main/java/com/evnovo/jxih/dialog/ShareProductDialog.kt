/*
 * Bottom-sheet dialog that shows a product poster and lets the user send it as an image to WeChat
 * chat or Moments, save it to the gallery, share a mini-program link, or copy the share text. On
 * creation it fills the poster views from shareBean and posts a CREATE_SHAREIMG request. When that
 * request succeeds it loads the returned imageUrl into ivCode and sets isSHow, which gates the
 * three poster-based actions. Both requests fill the shared MyParms.maps and clear it after
 * posting. Most clicks end by dismissing the dialog.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View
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
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.lzy.okgo.utils.HttpUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.math.RoundingMode

class ShareProductDialog(context: Context, var shareBean: ShareBean) : BaseDialog(context, R.style.ActionSheetDialogStyle), View.OnClickListener, onRequestResultListener {

    /**
     * Starts false and becomes true only when CREATE_SHAREIMG returns a non-empty imageUrl. Until
     * then, saving and both image shares only show a "try again later" toast, so the poster is
     * never captured without its code image.
     */
    var isSHow = false

    /**
     * setContentView must run before initData and initListener because both look up views by id.
     * The request goes last so its response can reach ivCode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_dialog_view)
        initData()
        initView()
        initListener()
        requestData()
    }

    /**
     * Missing preferences fall back to -1 for the level and "" for the strings. Clearing
     * MyParms.maps after the post call stops these keys from leaking into the next request that
     * uses the shared map.
     */
    private fun requestData() {
        MyParms.maps["page"] = "pages/shop/shopDetail/shopDetail"
        MyParms.maps["shareLevelSum"] = SPUtils.getSpUtils().get(context, "level_sum", -1)
        MyParms.maps["inviteCode"] = SPUtils.getSpUtils().get(context, "invite", "")
        MyParms.maps["spuNo"] = shareBean.productSpuNo
        MyParms.maps["shareCustomerNo"] = SPUtils.getSpUtils().get(context, "userId", "")
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(context.applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(context, MyParms.CREATE_SHAREIMG, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * Pins the window to the bottom edge at full width and content height. A touch outside the
     * dialog cancels it.
     */
    override fun initView() {
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        setCanceledOnTouchOutside(true)
    }

    override fun initData() {
        Glide.with(context)
                .load(shareBean.productImg)
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(findViewById<ImageView>(R.id.ivProduct))
        val tvContent: TextView = findViewById(R.id.tvContent)
        tvContent.text = shareBean.shareText
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = shareBean.productTitle
        val tvPrice: TextView = findViewById(R.id.tvPrice)
        // Rounds the price to two decimals with HALF_UP. For example, 12.345 becomes "¥12.35" and
        // 9.5 becomes "¥9.50".
        val prcie = String.format("¥%s", BigDecimal(shareBean.productPrice).setScale(2, RoundingMode.HALF_UP))
        tvPrice.text = prcie
    }

    /**
     * All six views route to onClick, which tells them apart by id. ivClose has no branch of its
     * own and only reaches the final dismiss().
     */
    override fun initListener() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.llWxLay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llFriendsLay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSaveLay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llLjLay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCopyLay).setOnClickListener(this)
    }

    /**
     * Every branch falls through to dismiss(). The one exception is the early return when no image
     * file can be created, which leaves the dialog open.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            //保存海报
            R.id.llSaveLay -> {
                try {
                    if (isSHow) {
                        // Renders llPostLay to a bitmap, so the saved poster includes whatever
                        // ivCode currently shows.
                        val bmp = PublicTools.getTools().createBitmapFromView(findViewById(R.id.llPostLay))
                        val appDir: File? = PublicTools.getTools().createImageFile(context)
                        // This return exits onClick before dismiss(), so the user stays on the
                        // dialog after the failure toast.
                        if (appDir == null) {
                            Toast.makeText(context.applicationContext, "保存海报失败", Toast.LENGTH_SHORT).show()
                            return
                        }
                        // use() closes the stream even if compress throws. The quality argument
                        // has no effect on PNG, which is lossless.
                        FileOutputStream(appDir).use { fos ->
                            bmp?.compress(Bitmap.CompressFormat.PNG, 100, fos)
                            fos.flush()
                        }

                        // Inserts a gallery entry and broadcasts a media scan so the file appears
                        // in gallery apps. Any exception in this block is caught below, shows the
                        // failure toast, and the dialog is still dismissed.
                        MediaStore.Images.Media.insertImage(context.contentResolver, appDir.absolutePath,
                                appDir.name, null)
                        context.sendBroadcast(Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(appDir)))
                        Toast.makeText(context.applicationContext, "保存海报成功", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context.applicationContext, "请稍后重试", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(context.applicationContext, "保存海报失败", Toast.LENGTH_SHORT).show()
                }
            }
            //分享到朋友圈
            R.id.llFriendsLay -> {
                if (isSHow) {
                    // If the view cannot be rendered, nothing is sent, but the dialog is still
                    // dismissed.
                    PublicTools.getTools().createBitmapFromView(findViewById(R.id.llPostLay))?.let {
                        val api = WXAPIFactory.createWXAPI(context, MyParms.APPID)
                        val localObj = WXImageObject(it)
                        val msg = WXMediaMessage()
                        msg.mediaObject = localObj
                        // The thumbnail must be scaled before it.recycle() frees the source
                        // bitmap. Scaling to 150x150 forces a square thumbnail whatever the
                        // poster's aspect ratio.
                        val thumbBmp = Bitmap.createScaledBitmap(it, 150, 150, true)
                        msg.thumbData = PublicTools.getTools().wxBmpToByteArray(thumbBmp, true)
                        it.recycle()
                        val req = SendMessageToWX.Req()
                        req.transaction = PublicTools.getTools().buildTransaction("img")
                        req.message = msg
                        // WXSceneTimeline posts to Moments. The llWxLay branch differs only in
                        // using WXSceneSession, which sends to a chat.
                        req.scene = SendMessageToWX.Req.WXSceneTimeline
                        api.sendReq(req)
                    }
                } else {
                    Toast.makeText(context.applicationContext, "请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
            //分享给微信好友
            R.id.llWxLay -> {
                if (isSHow) {
                    PublicTools.getTools().createBitmapFromView(findViewById(R.id.llPostLay))?.let {
                        val api = WXAPIFactory.createWXAPI(context, MyParms.APPID)
                        val localObj = WXImageObject(it)
                        val msg = WXMediaMessage()
                        msg.mediaObject = localObj
                        val thumbBmp = Bitmap.createScaledBitmap(it, 150, 150, true)
                        msg.thumbData = PublicTools.getTools().wxBmpToByteArray(thumbBmp, true)
                        it.recycle()
                        val req = SendMessageToWX.Req()
                        req.transaction = PublicTools.getTools().buildTransaction("img")
                        req.message = msg
                        req.scene = SendMessageToWX.Req.WXSceneSession
                        api.sendReq(req)
                    }
                } else {
                    Toast.makeText(context.applicationContext, "请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
            // This branch is not gated by isSHow, because it shares a mini-program path rather
            // than the poster. The casts throw if the stored preference types are not String and
            // Int.
            R.id.llLjLay -> {
                val customerNo = SPUtils.getSpUtils().get(context, "userId", "") as String
                val inviteCode = SPUtils.getSpUtils().get(context, "invite", "") as String
                val level = SPUtils.getSpUtils().get(context, "level_sum", -1) as Int
                val isHave = if (shareBean.haveStatus == 1) 0 else 1
                // For example, spuNo A1, invite code X, user 7 and level 2 give
                // "pages/shop/shopDetail/shopDetail?spuNo=A1&beInviteCode=X&shareCustomerNo=7&shareLevelSum=2".
                val path = String.format("%s?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s", "pages/shop/shopDetail/shopDetail", shareBean.productSpuNo, inviteCode, customerNo, level)
                val imgPath = shareBean.productImg ?: ""
                if (!TextUtils.isEmpty(imgPath)) {
                    // The product image is loaded in the background and shared from onPostExecute
                    // on the main thread. A null result skips the share.
                    object : AsyncTask<Void, Void, Bitmap>() {
                        override fun doInBackground(vararg params: Void?): Bitmap? {
                            val bm: Bitmap = ImageLoadUtils.getBitmap(context, imgPath)
                            return bm
                        }

                        override fun onPostExecute(result: Bitmap?) {
                            super.onPostExecute(result)

                            result?.let {
                                PublicTools.getTools().shareToWxProudct(context.applicationContext, path, it)
                            }
                        }
                    }.execute()
                } else {
                    // With no image path, the bundled placeholder is decoded and shared
                    // synchronously instead.
                    val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_image_6)
                    PublicTools.getTools().shareToWxProudct(context, path, bitmap)
                }
                // Runs as soon as the share starts, before the background load finishes. The
                // statistic is therefore sent whether or not the share actually happens.
                shareStatistics()
            }
            R.id.llCopyLay -> {
                // Copies the text currently shown in tvContent, trimmed, rather than reading
                // shareBean directly.
                val msg = findViewById<TextView>(R.id.tvContent).text.toString().trim()
                PublicTools.getTools().copyTxt(context, msg)
                Toast.makeText(context.applicationContext, "复制文案成功", Toast.LENGTH_SHORT).show()
            }
        }
        dismiss()
    }

    /**
     * Uses the same fill-post-clear pattern on MyParms.maps as requestData. Its success response
     * arrives with action CUSTOMER_SHARE, which requestSuccess ignores.
     */
    private fun shareStatistics() {
        MyParms.maps["spuNo"] = shareBean.productSpuNo
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(context.applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(context, MyParms.CUSTOMER_SHARE, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * Responses are posted to the UI thread before any views are touched. A missing or empty
     * imageUrl sets isSHow to false, so the poster actions keep refusing.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        HttpUtils.runOnUiThread {
            if (action == MyParms.CREATE_SHAREIMG) {
                val imageUrl = body?.getString("imageUrl") ?: ""
                if (TextUtils.isEmpty(imageUrl)) {
                    isSHow = false
                } else {
                    isSHow = true
                    context?.let {
                        Glide.with(it)
                                .load(imageUrl)
                                .placeholder(R.mipmap.default_circle_head)
                                .error(R.mipmap.default_circle_head)
                                .into(findViewById<ImageView>(R.id.ivCode))
                    }
                }
            }
        }
    }

    /**
     * Shows the server error, or an empty toast if it is null, for either request. isSHow is left
     * unchanged.
     */
    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread {
            Toast.makeText(context.applicationContext, error?:"", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the failure message for either request and leaves isSHow as it was, so a failed image
     * request keeps the poster actions blocked.
     */
    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread {
            Toast.makeText(context.applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }
}
