/*
 * Shows a centered coupon share dialog with a poster and optional copy text taken from the coupon
 * page data passed in, then posts a request to MyParms.WX_COUPON to get a code image. The request
 * callbacks switch to the UI thread. A success with a non-empty imageUrl loads that image,
 * round-cropped, into ivCode and sets isSHow, which is the only gate for the timeline share.
 * Clicks close the dialog, copy the shown text, or send a mini-program share to a WeChat friend
 * using shareImg (loaded on a background thread) or a bundled image. The last option renders
 * cvShareLay to a bitmap and sends it to the WeChat timeline.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.bean.FreeCouponBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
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

class ShareCouponDialog : BaseDialog, View.OnClickListener, onRequestResultListener {

    var listener: OnDialogListener
    var couponPageData: FreeCouponBean.CouponPageDataBean? = null
    /**
     * Set only by requestSuccess, and true only when the server returned a non-empty imageUrl.
     * While it is false, a timeline tap shows a toast instead of sharing, so taps made before the
     * response arrives are refused.
     */
    var isSHow = false

    constructor(context: Context, listener: OnDialogListener, couponPageData: FreeCouponBean.CouponPageDataBean?) : super(context, R.style.dialog) {
        this.listener = listener
        this.couponPageData = couponPageData
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_share_coupon_view)

        initView()
        initData()
        initListener()


        // Runs last so that initView has already bound the views that requestSuccess fills in
        // later.
        requestData()

    }

    override fun initView() {
        Glide.with(context).load(couponPageData?.sharePoster).into(findViewById(R.id.ivShare))

        // A null shareCopywriter becomes an empty string, and empty or whitespace-only text hides
        // the view instead of showing a blank line.
        var content = couponPageData?.shareCopywriter ?: ""
        if (content.isNotEmpty() && content.isNotBlank()) {
            findViewById<TextView>(R.id.tvShareContent).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvShareContent).text = content
        } else {
            findViewById<TextView>(R.id.tvShareContent).visibility = View.GONE
        }

    }

    private fun requestData() {
        // MyParms.maps is a shared map: it is filled here, handed to postJsonRequest, and cleared
        // right after so the next user of the map starts from an empty map.
        MyParms.maps["page"] = "packageA/activity/giftBag/giftBag"
        // beInviteCode falls back to an empty string when no invite value is stored.
        MyParms.maps["beInviteCode"] = SPUtils.getSpUtils().get(context, "invite", "")
        MyParms.maps["activityId"] = couponPageData?.activityId
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(context.applicationContext)
        // The result comes back through requestSuccess, requestFailureData or requestFault with
        // action MyParms.WX_COUPON.
        HttpRequest.getHttpRequest().postJsonRequest(context, MyParms.WX_COUPON, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * Sizes the window to its content and centers it. Touching outside does not dismiss it, which
     * leaves ivClose as the in-dialog way to close.
     */
    override fun initData() {
        val attributes = window?.attributes
        attributes?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes?.gravity = Gravity.CENTER
        window?.attributes = attributes
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCopy).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llWxFriend).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llWxqLay).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
                dismiss()
            }
            R.id.llCopy -> {
                // Copies what the text view currently holds, trimmed, rather than the raw bean
                // field.
                var content = findViewById<TextView>(R.id.tvShareContent).text.toString().trim()
                PublicTools.getTools().copyTxt(context, content)
                Toast.makeText(context.applicationContext, "复制文案成功", Toast.LENGTH_SHORT).show()
            }
            R.id.llWxFriend -> {
                var invite = SPUtils.getSpUtils().get(context, "invite", "")
                // Example: invite abc and activityId 7 give
                // packageA/activity/giftBag/giftBag?beInviteCode=abc&activityId=7, while a null
                // activityId is formatted as the text null.
                var path = String.format("packageA/activity/giftBag/giftBag?beInviteCode=%s&activityId=%s", invite, couponPageData?.activityId)
                var imgPath = couponPageData?.shareImg ?: ""

                if (!TextUtils.isEmpty(imgPath)) {
                    // The image is fetched off the main thread and the share starts in
                    // onPostExecute on the main thread. If loading yields null, nothing is shared
                    // and no message is shown.
                    object : AsyncTask<Void, Void, Bitmap?>() {

                        override fun doInBackground(vararg params: Void?): Bitmap? {
                            return ImageLoadUtils.getBitmap(context, imgPath)
                        }

                        override fun onPostExecute(result: Bitmap?) {
                            super.onPostExecute(result)
                            if (result != null) {
                                PublicTools.getTools().shareToWxProudct(context.applicationContext.applicationContext, path, result)
                            }
                        }
                    }.execute()
                } else {
                    // Without a shareImg URL, the bundled ic_image_6 resource is decoded
                    // synchronously and shared instead.
                    val overlay = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_image_6)
                    PublicTools.getTools().shareToWxProudct(context, path, overlay)
                }

            }
            R.id.llWxqLay -> {
                if (isSHow) {
                    // Captures cvShareLay as it is drawn, including the code image that
                    // requestSuccess loaded into ivCode.
                    var bitmap = PublicTools.getTools().createBitmapFromView(findViewById(R.id.cvShareLay))

                    if (bitmap != null) {
                        val iwxapi = WXAPIFactory.createWXAPI(context, MyParms.APPID)
                        val imageObject = WXImageObject(bitmap)

                        val message = WXMediaMessage()
                        message.mediaObject = imageObject

                        // The thumbnail is a 150 by 150 scaled copy, converted to bytes by
                        // wxBmpToByteArray for message.thumbData.
                        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                        bitmap.recycle()
                        message.thumbData = PublicTools.getTools().wxBmpToByteArray(thumbBmp, true)

                        val req = SendMessageToWX.Req()
                        req.transaction = PublicTools.getTools().buildTransaction("img")
                        req.message = message
                        // WXSceneTimeline sends the image to the WeChat moments feed rather than
                        // to a chat.
                        req.scene = SendMessageToWX.Req.WXSceneTimeline
                        iwxapi.sendReq(req)
                    }


                } else {
                    Toast.makeText(context.applicationContext, "请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
        }


    }


    override fun requestSuccess(action: String, body: JSONObject?) {
        // Posted to the UI thread because the body changes state and loads images into views.
        HttpUtils.runOnUiThread(Runnable {
            // Responses for any other action are ignored.
            if (action == MyParms.WX_COUPON) {
                var imageUrl = body?.getString("imageUrl") ?: ""

                if (TextUtils.isEmpty(imageUrl)) {
                    isSHow = false
                } else {
                    isSHow = true
                    Glide.with(context).load(imageUrl).apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .placeholder(R.mipmap.default_circle_head).error(R.mipmap.default_circle_head)
                            .into(findViewById(R.id.ivCode))
                }
            }
        })
    }

    /**
     * A null error shows an empty toast. isSHow keeps its value, so after a failed first request
     * the timeline share stays blocked.
     */
    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread(Runnable {
            Toast.makeText(context.applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        })
    }

    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread(Runnable {
            Toast.makeText(context.applicationContext, mistake, Toast.LENGTH_SHORT).show()
        })
    }

}
