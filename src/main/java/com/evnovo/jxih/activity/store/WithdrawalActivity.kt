/*
 * Withdrawal screen that shows the withdrawable balance passed in the starting Intent, lets the
 * user type an amount or fill in the whole balance, and posts a withdrawal to the server. Each
 * edit that parses as a number sends a fee request through getService, and the submit button
 * checks for empty input and a 50 minimum before requestData sends the withdrawal. Both requests
 * build their body in the shared MyParms.maps, which is cleared right after each post. The result
 * callbacks run on the UI thread, close the loading dialog and either open the result screen or
 * show a toast.
 */
package com.evnovo.jxih.activity.store

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.ApplyResultsActivity
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.dialog.WithDrawalDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_withdrawal_view.*

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 提现申请
 */
class WithdrawalActivity : BaseActivity(),View.OnClickListener,OnDialogListener,
        onRequestResultListener {

    //  可提现余额
    var tiMoney = 0.0
    /**
     * The layout is set first because initView and initListener reach their views through the
     * synthetic layout properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal_view)
        initView()
        initListener()
    }

    /**
     * Sends the amount as the trimmed text string, while getService sends it as a Double.
     * MyParms.maps is shared, so it is filled, posted and cleared in one pass; clearing after the
     * post keeps these keys out of the next request. The loading dialog opens only when isShow is
     * true.
     */
    override fun requestData(isShow: Boolean) {
        if(TextUtils.isEmpty(etMoney.editableText.toString().trim())){
            val toast = Toast.makeText(applicationContext,"请输入提现金额",Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        MyParms.maps["withdrawAmt"] = etMoney.editableText.toString().trim()
        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this@WithdrawalActivity,"userId","")as String
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this@WithdrawalActivity, MyParms.WITHDRAW_PAYMENT,MyParms.maps,this@WithdrawalActivity)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    /**
     * 获取手续费
     */
    private fun getService() {
        // An empty field sends no fee request; afterTextChanged already calls this only for text
        // that parses as a number.
        if (TextUtils.isEmpty(etMoney.editableText.toString())) {
            return
        }
        // The text is converted before posting, so "80" is sent as 80.0.
        val money = etMoney.editableText.toString().trim().toDouble()
        MyParms.maps["withdrawAmt"] = money
        MyParms.maps["customerNo"] = SPUtils.getSpUtils()[this@WithdrawalActivity, "userId", ""] as String
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this@WithdrawalActivity,
                MyParms.PAYMENT_FEE, MyParms.maps, this@WithdrawalActivity)
        MyParms.maps.clear()
    }

    /**
     * Fills the bank text and balance from the Intent extras; a missing balance extra gives 0.0,
     * which shows as "0.00".
     */
    override fun initView() {
        tvTitle.text = "提现"
        tvBank.text = intent.getStringExtra(MyParms.PARAMS)
        ivRight.visibility = View.INVISIBLE
        tiMoney = intent.getDoubleExtra(MyParms.PARAMS_VALUE,0.00)
        // BigDecimal.valueOf(tiMoney) uses the double's decimal string before rounding to two
        // places, HALF_UP, so 0.125 shows as "0.13" and 1.005 as "1.01".
        tvBalance.text = String.format("可提现余额%s,",BigDecimal.valueOf(tiMoney).setScale(2,
                RoundingMode.HALF_UP).toPlainString())
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        ivRight.setOnClickListener(this)
        tvWithDrawalAll.setOnClickListener(this)
        subBtn.setOnClickListener(this)
        etMoney.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Enabling depends on parsing: "12.5" enables submit and requests the fee, while "" or
            // "abc" disables it.
            override fun afterTextChanged(et: Editable?) {
                // The submit button stays disabled and grey while the field is empty or not a number.
                if(TextUtils.isEmpty(et) || et.toString().toDoubleOrNull() == null){
                    subBtn.setBackgroundResource(R.drawable.hui_e1_20_circle_shape)
                    subBtn.isEnabled = false
                }else {
                    subBtn.setBackgroundResource(R.drawable.red_to_light_red_cricle_shape)
                    subBtn.isEnabled = true
                    et.toString().toDouble()
                    getService()
                }
            }
        })
    }

    /**
     * Dispatches clicks for back, the right icon, fill-all and submit by view id.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack -> this@WithdrawalActivity.finish()
            R.id.ivRight ->{
                val withDrawalDialog = WithDrawalDialog(this@WithdrawalActivity,this@WithdrawalActivity)
                withDrawalDialog.show()
            }
            // Fills the field with the balance rounded the same way as tvBalance, so 80.456
            // becomes "80.46". Setting the text fires the watcher, which then requests the fee.
            R.id.tvWithDrawalAll -> {
                etMoney.setText(String.format("%s",
                        BigDecimal.valueOf(tiMoney).setScale(2,RoundingMode.HALF_UP).toPlainString()))
            }
            // The keyboard is hidden before validation. Amounts below 50 are refused here, so
            // 49.99 shows the minimum-amount toast and 50 goes on to requestData, which repeats
            // the empty check.
            R.id.subBtn ->{
                hideSoftKeyboard(
                        applicationContext,
                        arrayListOf<View>(subBtn)
                )
                val money = etMoney.editableText.toString().trim()
                if(TextUtils.isEmpty(money)){
                    val toast = Toast.makeText(applicationContext,"请输入提现金额",Toast.LENGTH_SHORT)
                    toast.show()
                }else if(money.toDouble() < 50){
                    val toast = Toast.makeText(applicationContext,"最低提现金额为50元",Toast.LENGTH_SHORT)
                    toast.show()
                }else {
                    requestData()
                }
            }
        }
    }

    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {

    }

    /**
     * Both actions share this callback, and the action string tells the fee reply from the
     * withdrawal reply. A successful withdrawal opens ApplyResultsActivity and finishes this
     * screen, so Back does not return to it.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            disLoadDialog()
            when(action){
                MyParms.PAYMENT_FEE ->{
                    if(body != null){
                        body.getDoubleValue("withdrawFee")
                    }
                }
                MyParms.WITHDRAW_PAYMENT ->{
                    //  跳转提现结果页面
                    startActivity(Intent(this@WithdrawalActivity, ApplyResultsActivity::class.java))
                    finish()
                }
            }

        }
    }

    /**
     * Only a failed withdrawal shows a toast, with the server message or a default text; a failed
     * fee request only closes the loading dialog.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            if(action == MyParms.WITHDRAW_PAYMENT){
                val toast = Toast.makeText(applicationContext,error ?: "提现失败",Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    /**
     * Unlike requestFailureData, this shows the message for either action.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            val toast = Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT)
            toast.show()
        }
    }
}
