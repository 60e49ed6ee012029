/*
 * Lets the user give the coupon identified by receiveRecordId to another phone number in two
 * steps: tvCheck posts COUPON_CHECK and, on success, shows the recipient's avatar and nickname,
 * then sureBtn posts DONATION_COUPON for that same number. Both requests are built in the shared
 * MyParms.maps, which is filled, posted and cleared each time. Server replies arrive through the
 * onRequestResultListener callbacks, which switch to the UI thread and branch on the action
 * string. The send step is gated by checkedPhone together with the visibility of llInfoLay.
 */
package com.evnovo.jxih.dialog.store

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.PublicTools
import com.google.android.material.imageview.ShapeableImageView
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import org.jetbrains.anko.runOnUiThread

//转赠
class TransferCouponDialog(context: Context, var receiveRecordId: String,var listener: OnDialogListener,var data1: Int = 20) : BaseDialog(context, R.style.dialog),View.OnClickListener,onRequestResultListener {
    // The phone number sent with the latest check request.
    private var checkedPhone: String? = null
    /**
     * The layout must be set before the init calls, because initListener looks its views up by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_transfer_coupon_view)
        initView()
        initData()
        initListener()
    }

    /**
     * Sizes the window to its content and centres it; touching outside does not close it, so
     * tvCancel is the in-dialog way out.
     */
    override fun initData() {
        var dialogWindow = window
        var m = dialogWindow?.attributes
        m?.width = ViewGroup.LayoutParams.WRAP_CONTENT// 宽度
        m?.height = ViewGroup.LayoutParams.WRAP_CONTENT// 高度
        m?.gravity = Gravity.CENTER
        dialogWindow?.attributes = m
        setCanceledOnTouchOutside(false)
    }

    /**
     * All three clickable views send their clicks to onClick on this dialog.
     */
    override fun initListener() {
        var submitBtn = findViewById<Button>(R.id.sureBtn)
        submitBtn.setOnClickListener(this)
        var tvCancel=findViewById<TextView>(R.id.tvCancel)
        tvCancel.setOnClickListener(this)
        var tvCheck=findViewById<TextView>(R.id.tvCheck)
        tvCheck.setOnClickListener(this)

    }
    override fun initView() {

    }

    /**
     * Both buttons run the same phone validation first. Example: "  1380013800 " trims to 10
     * characters and gets the "correct number" tip. Only the trimmed length is checked, so 11 or
     * more characters of any kind pass. Every rejection also hides llInfoLay, which cancels an
     * earlier passed check.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sureBtn,R.id.tvCheck->{
                var etPhone=findViewById<EditText>(R.id.etPhone)
                var mobile=etPhone.editableText.toString()
                mobile =mobile.trim()
                if (TextUtils.isEmpty(mobile)){
                    var llInfoLay=findViewById<LinearLayout>(R.id.llInfoLay)
                    llInfoLay.visibility = View.INVISIBLE
                    var tvErrorTip=findViewById<TextView>(R.id.tvErrorTip)
                    tvErrorTip.visibility=View.VISIBLE
                    tvErrorTip.text="请输入手机号码"
                    return
                }
                if (mobile.length<11){
                    var llInfoLay=findViewById<LinearLayout>(R.id.llInfoLay)
                    llInfoLay.visibility = View.INVISIBLE
                    var tvErrorTip=findViewById<TextView>(R.id.tvErrorTip)
                    tvErrorTip.visibility=View.VISIBLE
                    tvErrorTip.text="请输入正确的手机号码"
                    return
                }
                var customerMobile=SPUtils.getSpUtils().get(getContext(),"customerMobile", "") as String
               // checkedPhone is recorded before posting, so a send only works for exactly this
               // trimmed number. The map is cleared after posting so these keys do not carry into
               // the next request built here.
               if (v?.id==R.id.tvCheck) {
                    checkedPhone = mobile
                    MyParms.maps.put("donationPhone",mobile)
                    MyParms.maps.put("sessionContext", PublicTools.getTools().getMap(getContext().applicationContext))
                    HttpRequest.getHttpRequest().postJsonRequest(getContext(), MyParms.COUPON_CHECK, MyParms.maps, this)
                    MyParms.maps.clear()
                }else{
                    // The recipient info is only shown after a successful check
                    var llInfoLay=findViewById<LinearLayout>(R.id.llInfoLay)
                    // The visibility of llInfoLay, together with checkedPhone, records a passed check. It becomes
                    // VISIBLE when COUPON_CHECK succeeds and INVISIBLE on a failed check or a
                    // rejected phone number, so the donation can only be sent while it is shown
                    // and the number is the one that was checked.
                    if (llInfoLay.visibility==View.VISIBLE && mobile==checkedPhone){
                        // The donation request sends the coupon's receiveRecordId along with the
                        // checked phone and the session map.
                        MyParms.maps.put("receiveRecordId",receiveRecordId)
                        MyParms.maps.put("donationPhone",mobile)
                        MyParms.maps.put("sessionContext", PublicTools.getTools().getMap(getContext().applicationContext))
                        HttpRequest.getHttpRequest().postJsonRequest(getContext(), MyParms.DONATION_COUPON, MyParms.maps, this)
                        MyParms.maps.clear()
                    }else{
                        // Reached when no check has passed, or the number was edited after the
                        // check.
                        Toast.makeText(getContext().applicationContext,"请先进行校验",Toast.LENGTH_SHORT).show()
                    }


                }
            }
            R.id.tvCancel->{
                dismiss()
            }
        }

    }

    /**
     * Only DONATION_COUPON and COUPON_CHECK are handled here; any other action does nothing.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        context?.runOnUiThread {
            try {
                if (action==MyParms.DONATION_COUPON){
                    context?.run {
                        applicationContext?.run{
                            Toast.makeText(applicationContext,"转赠成功",Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Tells the caller the transfer succeeded with the codes (1, 1, null), then
                    // closes the dialog.
                    if (listener != null) {
                        listener.onDialogListener(1,1,null)
                    }
                    dismiss()
                }else if (action==MyParms.COUPON_CHECK){
                    // A passed check shows the recipient block and hides the error tip. This is
                    // what enables sureBtn for checkedPhone.
                    var llInfoLay=findViewById<LinearLayout>(R.id.llInfoLay)
                    llInfoLay.visibility = View.VISIBLE
                    var tvErrorTip=findViewById<TextView>(R.id.tvErrorTip)
                    tvErrorTip.visibility=View.INVISIBLE
                    var customerPhotoUrl=body?.getString("customerPhotoUrl")
                    var customerNickname=body?.getString("customerNickname")
                    // A missing or failing avatar URL falls back to the default circular head
                    // image.
                    Glide.with(context)
                            .load(customerPhotoUrl)
                            .error(R.mipmap.default_circle_head)// 设置错误图片
                            .placeholder(R.mipmap.default_circle_head)// 设置占位图片
                            .into(findViewById<ShapeableImageView>(R.id.ivHead))
                    // A missing nickname shows as an empty name.
                    findViewById<TextView>(R.id.tvName).text = customerNickname?:""
                }

            }catch (ex:Exception){
                // Any exception while updating the views is only printed, and the dialog stays as
                // it was.
                ex.printStackTrace()
            }
        }
    }

    /**
     * A failed check hides the recipient block, so a later send is refused, and shows the server's
     * error text in the tip. Failures of any other action only show a toast, using an empty string
     * when error is null.
     */
    override fun requestFailureData(action: String, error: String?) {
        context?.runOnUiThread {
            if (action==MyParms.COUPON_CHECK){
                var llInfoLay=findViewById<LinearLayout>(R.id.llInfoLay)
                llInfoLay.visibility = View.INVISIBLE
                var tvErrorTip=findViewById<TextView>(R.id.tvErrorTip)
                tvErrorTip.visibility=View.VISIBLE
                tvErrorTip.text=error
            }else {
                Toast.makeText(context.applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Faults of every action only show a toast and change no views. A fault during a re-check
     * therefore leaves any earlier passed check in place, but sending still requires the current
     * number to equal checkedPhone.
     */
    override fun requestFault(action: String, mistake: String) {
        context?.runOnUiThread {
            Toast.makeText(context.applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }
}
