/*
 * Shows a share poster: a background image loaded from the URL in PARAMS and a circle-cropped code
 * image from PARAMS_OTHER, under a title chosen by PARAMS_VALUE. The card cvCodeLay is captured as
 * a bitmap on demand and used by one of two actions. Share sends the capture to a WeChat chat
 * through the open SDK. Save writes it as a PNG file, adds it to the system image store and
 * requests a media scan.
 */
package com.evnovo.jxih.activity.store

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms.Companion.APPID
import com.evnovo.jxih.iml.MyParms.Companion.PARAMS
import com.evnovo.jxih.iml.MyParms.Companion.PARAMS_OTHER
import com.evnovo.jxih.iml.MyParms.Companion.PARAMS_VALUE
import com.evnovo.jxih.tools.PublicTools
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.FileOutputStream

class CodeScaleShareActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_scale_share_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        // A missing extra defaults to 1, which gives the store-share title; any other value gives
        // the activity-share title.
        val type = intent.getIntExtra(PARAMS_VALUE, 1)
        findViewById<TextView>(R.id.tvTitle).text = if (type == 1) "店铺分享" else "分享活动"
    }

    override fun initData() {
        Glide.with(this@CodeScaleShareActivity)
                .load(intent.getStringExtra(PARAMS))
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(findViewById<ImageView>(R.id.ivBg))

        // The code image is cropped to a circle and falls back to the default round head image
        // while loading or on error.
        Glide.with(this@CodeScaleShareActivity)
                .load(intent.getStringExtra(PARAMS_OTHER))
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.default_circle_head)
                .error(R.mipmap.default_circle_head)
                .into(findViewById<ImageView>(R.id.ivCode))
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this@CodeScaleShareActivity)
        findViewById<TextView>(R.id.tvFinish).setOnClickListener(this@CodeScaleShareActivity)
        findViewById<TextView>(R.id.tvShareNow).setOnClickListener(this@CodeScaleShareActivity)
        findViewById<TextView>(R.id.tvSavePost).setOnClickListener(this@CodeScaleShareActivity)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack, R.id.tvFinish -> finish()
            R.id.tvShareNow -> { // 分享
                // The poster is captured at click time, so it includes whatever the two images
                // have loaded by then. A null capture skips sharing without any message.
                PublicTools.tools.createBitmapFromView(findViewById<CardView>(R.id.cvCodeLay))?.let {
                    val wxApi = WXAPIFactory.createWXAPI(this@CodeScaleShareActivity, APPID)
                    // 初始化一个 WXImageObject 对象，填充图片
                    val imageObject = WXImageObject(it)
                    // 用 WXImageObject 对象初始化一个 WXMediaMessage 对象
                    val msg = WXMediaMessage()
                    msg.mediaObject = imageObject
                    // The message carries a separate 150×150 thumbnail scaled from the capture.
                    val thumbBmp = Bitmap.createScaledBitmap(it, 150, 150, true)
                    msg.thumbData = PublicTools.tools.wxBmpToByteArray(thumbBmp, true)

                    // The capture is recycled only after the thumbnail has been scaled from it.
                    it.recycle()
                    // 图片作为请求类型
                    val req: SendMessageToWX.Req = SendMessageToWX.Req()
                    // The transaction tag is built from "img", and WXSceneSession sends the image
                    // to a chat session.
                    req.transaction = PublicTools.tools.buildTransaction("img")
                    req.message = msg
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    // 调用api接口，发送数据到微信
                    wxApi.sendReq(req)
                }
            }
            R.id.tvSavePost -> { // 保存海报
                try {
                    val target =
                            PublicTools.tools.createBitmapFromView(findViewById<CardView>(R.id.cvCodeLay))
                    // A null file from createImageFile shows the failure toast through the run
                    // branch.
                    PublicTools.tools.createImageFile(this@CodeScaleShareActivity)?.let {
                        FileOutputStream(it).use { out ->
                            target?.compress(Bitmap.CompressFormat.PNG, 100, out)
                            out.flush()
                        }
                        // Registers the written PNG with the system image store, using the file
                        // name as its title.
                        MediaStore.Images.Media.insertImage(
                                contentResolver,
                                it.absolutePath,
                                it.name, null
                        )
                        // Asks the media scanner to index the new file so galleries pick it up.
                        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(it)))
                        Toast.makeText(this@CodeScaleShareActivity, "保存成功", Toast.LENGTH_SHORT).show()

                    } ?: run {
                        Toast.makeText(this@CodeScaleShareActivity, "保存失败", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Any exception during capture, writing or inserting is logged and reported
                    // with the same failure toast.
                    e.printStackTrace()
                    Toast.makeText(this@CodeScaleShareActivity, "保存失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
