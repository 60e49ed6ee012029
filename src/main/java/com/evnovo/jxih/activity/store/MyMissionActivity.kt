/*
 * Shows a store's two task goals, inviting new users and completing orders, each as a progress bar
 * whose count label slides along with the progress. onCreate sets up the views and click handlers,
 * then asks the server for the task data. The response handler fills the texts, bars and label
 * offsets and stores the store number in shopNo. The share button reads shopNo, so it only opens
 * the share screen after a successful response. Requests go through the shared MyParms.maps, which
 * is filled, posted and then cleared.
 */
package com.evnovo.jxih.activity.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.StoreTaskBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

class MyMissionActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {

    /**
     * Stays null until a BUY_MYTASK response yields a bean, and is then replaced by that bean's
     * storeNo.
     */
    var shopNo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_mission_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * Posts the session context to BUY_MYTASK and shows the loading dialog; every result callback
     * below dismisses it through finishLoad.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps.run {
            put("sessionContext", PublicTools.tools.getMap(applicationContext))
        }
        HttpRequest.httpRequest.postJsonRequest(this,
            MyParms.BUY_MYTASK,
            MyParms.maps,
            this
        )
        // MyParms.maps is shared by all requests, so it is emptied once this request has been
        // handed to HttpRequest.
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "我的任务"
        // setCompoundDrawables draws nothing unless the drawable already has bounds, so they are
        // set to its minimum size here.
        val drawable = resources.getDrawable(R.mipmap.task_share).apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        findViewById<TextView>(R.id.ivRight).apply {
            text = "店铺分享"
            setCompoundDrawables(null, null, drawable, null)
            setTextColor(resources.getColor(R.color.orange_fe))
        }
    }

    override fun initData() { }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMyInvitation).setOnClickListener(this)
        findViewById<TextView>(R.id.ivRight).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ivBack -> {
                finish()
            }

            R.id.tvMyInvitation -> {
                startActivity(Intent(this,MyStoreInvitationActivity::class.java))
            }

            R.id.ivRight -> {
                // A share is only started once a non-blank store number has arrived; before that,
                // or if the response carried none, a retry toast is shown.
                if (!shopNo.isNullOrEmpty() && shopNo?.isNotBlank() == true) {
                    val intent = Intent(this,StoreCodeShareActivity::class.java)
                    intent.putExtra(MyParms.PARAMS,shopNo)
                    startActivity(intent)
                }else {
                    Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // View updates are wrapped in runOnUiThread, whatever thread the callback arrives on.
        runOnUiThread {
            finishLoad()
            // Only the task request is handled; any other action just dismisses the loading
            // dialog.
            if (action == MyParms.BUY_MYTASK) {
                val result = body?.getJSONObject("data") ?: ""
                var storeTaskBean: StoreTaskBean? = JSON.parseObject(result.toString(), StoreTaskBean::class.java)
                // If parsing yields no bean, all views keep their layout defaults and shopNo is
                // left unchanged.
                if (storeTaskBean != null) {
                    shopNo = storeTaskBean.storeNo
                    val needInviteNum = storeTaskBean.needInviteNum
                    val alreadyInviteNum = storeTaskBean.alreadyInviteNum
                    findViewById<TextView>(R.id.tvEdu).text = String.format(
                        "完成下列任务可激活%s额度",
                        storeTaskBean.stockRightStoreQuota
                    )
                    findViewById<TextView>(R.id.tvNeedCount).text = String.format(
                        "邀请%s名新用户绑定自己店铺",
                        needInviteNum
                    )
                    findViewById<TextView>(R.id.tvPeopleCount).text = String.format(
                        "%s人",
                        alreadyInviteNum
                    )
                    findViewById<TextView>(R.id.tvInvitationCount).text = String.format(
                        "%s人",
                        needInviteNum
                    )

                    // Width of the full "invited" label, used below so the label's right edge sits
                    // at the progress point.
                    val mTextWidth =
                        findViewById<TextView>(R.id.tvPeopleCount).paint.measureText(String.format(
                            "已邀请%s人",
                            alreadyInviteNum
                        ))

                    // Usable bar length: screen width less 75dp.
                    val maxWidth = PublicTools.tools.getScreenWidth(this@MyMissionActivity) -
                            PublicTools.tools.dp2px(this@MyMissionActivity,75f)

                    // Shift the label so it ends at the current progress position
                    val layoutParms = findViewById<LinearLayout>(R.id.llOneLay).layoutParams as LinearLayout.LayoutParams
                    // Capping at the goal keeps the label from running past the bar's end once the
                    // goal is exceeded.
                    val mEduCount = if (alreadyInviteNum >= needInviteNum) needInviteNum else alreadyInviteNum
                    // Example: maxWidth 1000px, goal 10, invited 3, label 120px gives
                    // 1000*3/10-120 = 180px; with 12 invited the cap gives 1000-120 = 880px.
                    val money = ((maxWidth * mEduCount) / needInviteNum - mTextWidth).toInt()
                    // When the label is wider than the progress length the result is negative, so
                    // the margin is floored at 0 and the label starts at the bar's left edge.
                    layoutParms.leftMargin = if (money > 0) money else 0
                    findViewById<LinearLayout>(R.id.llOneLay).layoutParams = layoutParms

                    findViewById<ProgressBar>(R.id.pbInvitation).progress = alreadyInviteNum
                    findViewById<ProgressBar>(R.id.pbInvitation).max = needInviteNum

                    val needOrderNum = storeTaskBean.needOrderNum
                    val alreadyOrderNum = storeTaskBean.alreadyOrderNum
                    findViewById<TextView>(R.id.tvOrderNum).text = String.format(
                        "%s单",
                        alreadyOrderNum
                    )

                    val mSaleTextWidth =
                        findViewById<TextView>(R.id.tvPeopleCount).paint.measureText(String.format(
                            "已完成%s单",
                            alreadyOrderNum
                        ))
                    val saleLayoutParms = findViewById<LinearLayout>(R.id.llTwoLay).layoutParams as LinearLayout.LayoutParams
                    // Same placement as the invite label, using order counts: with a goal of 5, 2
                    // done, maxWidth 1000px and a 100px label the margin is 1000*2/5-100 = 300px.
                    val saleCount = if (alreadyOrderNum >= needOrderNum) needOrderNum else alreadyOrderNum
                    val saleMoney = ((maxWidth * saleCount) / needOrderNum - mSaleTextWidth).toInt()
                    saleLayoutParms.leftMargin = if (saleMoney > 0) saleMoney else 0
                    findViewById<LinearLayout>(R.id.llTwoLay).layoutParams = saleLayoutParms

                    findViewById<TextView>(R.id.tvSaleCount).text = String.format(
                        "%s单",
                        needOrderNum
                    )

                    findViewById<ProgressBar>(R.id.pbSale).progress = alreadyOrderNum
                    findViewById<ProgressBar>(R.id.pbSale).max = needOrderNum
                }
            }
        }
    }

    /**
     * Both failure paths dismiss the loading dialog and toast the message; a null error shows an
     * empty toast.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Single place every callback uses to close the dialog opened in requestData.
     */
    private fun finishLoad() {
        disLoadDialog()
    }

}
