/*
 * Shows the signed-in user's profile and account actions on a settings screen, backed by cached
 * preferences and refreshed from the server. On create the view is filled from the cache first,
 * then a detail request is posted; a successful reply rewrites the same preference keys and calls
 * setView again, so cache and screen stay in step. Edit screens and the verification screen return
 * through onActivityResult, which triggers another fetch. Account cancellation goes through a
 * confirmation dialog whose result arrives in onDialogListener. Logout clears the stored user data
 * before opening the login screen.
 */
package com.evnovo.jxih.activity.other

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.jpush.android.api.JPushInterface
import cn.udesk.PreferenceHelper
import cn.udesk.UdeskSDKManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.LoginActivity
import com.evnovo.jxih.activity.store.RealNameAuthenActivity
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.UserBean
import com.evnovo.jxih.dialog.common.TipCommonVerticalDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.AppManager
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

class SettingActivity : BaseActivity(), View.OnClickListener, onRequestResultListener, OnDialogListener {

    /**
     * Views are filled from the cache before requestData, so the screen shows the last known
     * profile while the request is in flight.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_view)
        initView()
        initListener()
        requestData()
    }

    /**
     * isShow is not read; the loading dialog is always shown and is closed by whichever of the
     * three request callbacks runs.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.getMaps().put("customerNo", SPUtils.getSpUtils().get(this@SettingActivity, "userId", ""))
        MyParms.getMaps()["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this@SettingActivity, MyParms.DETAIL_INFO, MyParms.getMaps(), this)
        // MyParms.getMaps() is a shared map, so it is emptied right after the post call; the next
        // request starts with no customerNo or sessionContext left over.
        MyParms.getMaps().clear()
        showLoadDialog()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "设置"
        // versionName is concatenated as is, so a null name would display as "vnull".
        findViewById<TextView>(R.id.tvCode).text = "v" + packageManager.getPackageInfo(packageName, 0).versionName
        setView()
    }

    private fun setView() {
        // Each lookup falls back to a default only when the key is absent; requestSuccess stores
        // "" for null fields, so a cleared name or phone shows blank rather than the default text.
        val headUrl = SPUtils.getSpUtils().get(this@SettingActivity, "photoUrl", "") as String
        val name = SPUtils.getSpUtils().get(this@SettingActivity, "customerNickname", "未设置") as String
        val phone = SPUtils.getSpUtils().get(this@SettingActivity, "customerMobile", "无") as String
        val weChatId = SPUtils.getSpUtils().get(this@SettingActivity, MyParms.WECHAT_ID, "未设置") as String
        val sex = SPUtils.getSpUtils().get(this@SettingActivity, MyParms.SEX, "0") as String

        // setView also runs from request callbacks that can arrive late, so the image load is
        // skipped once the activity is finishing.
        if (!isFinishing) {
            Glide.with(this@SettingActivity).load(headUrl).apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.default_circle_head).error(R.mipmap.default_circle_head)
                .into(findViewById<ImageView>(R.id.ivHead))
        }
        findViewById<TextView>(R.id.tvName).text = name
        findViewById<TextView>(R.id.tvPhone).text = phone
        // Only the WeChat field treats an empty stored value as unset.
        findViewById<TextView>(R.id.tvWxNum).text = if (TextUtils.isEmpty(weChatId)) "未设置" else weChatId
        // Any stored sex other than "1" or "2", including the default "0", shows the unset label.
        when (sex) {
            "1" -> findViewById<TextView>(R.id.tvSex).text = "男"
            "2" -> findViewById<TextView>(R.id.tvSex).text = "女"
            else -> findViewById<TextView>(R.id.tvSex).text = "未设置"
        }
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.rlHeadLay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlName).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlWxLay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSexLay).setOnClickListener(this)

        findViewById<Button>(R.id.exitBtn).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.rlAuthLay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlAboutLay).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.rlCancelLay).setOnClickListener(this)
    }

    /**
     * Only position 1 opens the cancellation flow; every other position leaves the screen as it
     * is.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        if (position == 1) {
            startActivity(Intent(this@SettingActivity, CancellationOneActivity::class.java))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.rlHeadLay -> {
            }
            // All three editors share request code 666, and onActivityResult does not tell them
            // apart.
            R.id.rlName -> startActivityForResult(Intent(this@SettingActivity, EditNameActivity::class.java), 666)
            R.id.rlWxLay -> startActivityForResult(Intent(this@SettingActivity, EditWxNumActivity::class.java), 666)
            R.id.rlSexLay -> startActivityForResult(Intent(this@SettingActivity, EditSexActivity::class.java), 666)

            R.id.rlAuthLay -> {

                // This label is written only by requestSuccess, so it is empty until a detail
                // request succeeds. If it is empty, a toast asks the user to retry. If it equals
                // the unverified text, PARAMS 1 is passed; any other non-empty text passes 2.
                var realStatus = findViewById<TextView>(R.id.tvAuth).text.toString()

                realStatus = realStatus.trim()
                if (TextUtils.isEmpty(realStatus)) {
                    Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT).show()
                } else {
                    val intent = Intent(this@SettingActivity, RealNameAuthenActivity::class.java)
                    if ("未认证".equals(realStatus, true)) {
                        intent.putExtra(MyParms.PARAMS, 1)
                    } else {
                        intent.putExtra(MyParms.PARAMS, 2)
                    }
                    startActivityForResult(intent, 777)
                }
            }
            R.id.rlAboutLay -> startActivity(Intent(this@SettingActivity, AboutUsActivity::class.java))

            R.id.rlCancelLay -> {

                // This activity is passed both as the context and as the listener, so the user's
                // choice comes back through onDialogListener.
                TipCommonVerticalDialog(
                    this@SettingActivity,
                    this@SettingActivity,
                    "注销提示",
                    "您即将注销乐享购账号所有权益,注销\n后账号将无法登录,请您谨慎操作",
                    "已了解风险，确定注销",
                    false,
                    "我再想想",
                    false,
                    0
                ).show()
            }

            R.id.exitBtn -> {

                // The customer-service session and its stored token are cleared first. All tracked
                // activities are then finished, the preferences are wiped and the push alias is
                // removed with sequence 1, and the login screen is started last. Wiping the
                // preferences removes userId, so a later requestData would send the empty default.
                UdeskSDKManager.getInstance().logoutUdesk()
                PreferenceHelper.write(this@SettingActivity, "init_base_name", "sdktoken", "")

                AppManager.finishAllActivity()
                SPUtils.getSpUtils().clear(this@SettingActivity)
                JPushInterface.deleteAlias(applicationContext, 1)

                startActivity(Intent(this@SettingActivity, LoginActivity::class.java))
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes refetch whatever resultCode is, so a cancelled edit still reloads the
        // profile.
        when (requestCode) {

            666 -> {
                requestData()
            }
            777 -> {
                requestData()
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // The callback body is wrapped in runOnUiThread so that dialog and view updates run on the
        // main thread even when the request layer calls back from another thread.
        runOnUiThread {
            disLoadDialog()

            if (MyParms.DETAIL_INFO == action) {
                // If parsing yields null, the block returns with the dialog already closed and
                // neither the preferences nor the views changed.
                val userBean = JSON.parseObject(body?.getJSONObject("data").toString(), UserBean::class.java)
                    ?: return@runOnUiThread

                var customerType = userBean.customerType

                SPUtils.getSpUtils().put(this@SettingActivity, "photoUrl", userBean.photoUrl ?: "")
                SPUtils.getSpUtils().put(this@SettingActivity, "customerNickname", userBean.customerNickname ?: "")
                SPUtils.getSpUtils().put(this@SettingActivity, "customerMobile", userBean.customerMobile ?: "")
                SPUtils.getSpUtils().put(this@SettingActivity, MyParms.WECHAT_ID, userBean.wechatId ?: "")
                SPUtils.getSpUtils().put(this@SettingActivity, MyParms.SEX, userBean.customerGender ?: "0")

                // levelSum is stored unchanged. For IS_STORE, a customerType of 6 gives 6 and 2 =
                // 2, which stores true, while 5 gives 0, which stores false.
                SPUtils.getSpUtils().put(this@SettingActivity, "level_sum", userBean.levelSum)
                // bit 0x02 of the customer type flags a store account
                SPUtils.getSpUtils().put(this@SettingActivity, MyParms.IS_STORE, (customerType and 0x02) > 0)

                // A realStatus other than 1 or 2 leaves the label's previous text, which the auth
                // click branch then reads.
                when (userBean.realStatus) {
                    0x01 -> findViewById<TextView>(R.id.tvAuth).text = "已认证"
                    0x02 -> findViewById<TextView>(R.id.tvAuth).text = "未认证"
                }
                setView()
            }
        }
    }

    /**
     * A null error still closes the dialog and shows an empty toast.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The transport-level failure is handled the same way: the dialog is closed and the message is
     * shown as a toast.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }
}
