/*
 * Lets the user pick a gender from two radio buttons and saves it through the customer maintenance
 * request. The starting selection comes from the locally stored gender code. onCreate inflates the
 * layout, then runs initView and then initListener. The save button fills the shared request map,
 * posts it with this activity as the result listener and shows a loading dialog. Each of the three
 * callbacks switches to the UI thread and dismisses that dialog, but only a success for this
 * action closes the screen.
 */
package com.evnovo.jxih.activity.other

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

class EditSexActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_sex_view)
        initView()
        initListener()
    }
    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "修改性别"

        // The stored code defaults to "0" when absent. Any value other than "1" or "2" leaves both
        // buttons unchecked, so the user must choose one before saving.
        val sex = SPUtils.getSpUtils().get(this, MyParms.getSEX(), "0") as String
        when(sex){
            "1"-> findViewById<RadioGroup>(R.id.rgChoose).check(R.id.rbNan)
            "2"-> findViewById<RadioGroup>(R.id.rgChoose).check(R.id.rbNv)
        }

    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.etBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack -> finish()
            R.id.etBtn -> {
                val radioGroup = findViewById<RadioGroup>(R.id.rgChoose)
                val typeId = radioGroup.checkedRadioButtonId
                // RadioGroup reports -1 when no button is checked.
                if ( typeId == -1 ){
                    Toast.makeText(applicationContext, "请选择一个性别", Toast.LENGTH_SHORT).show()
                    return
                }

                // rbNan becomes 1 and any other checked button becomes 2, the same codes initView
                // reads back.
                MyParms.getMaps()["sex"] = if( typeId == R.id.rbNan) 1 else 2
                // The customer number is read from the "userId" key, with an empty string if it is
                // missing.
                MyParms.getMaps()["customerNo"] = SPUtils.getSpUtils().get(this, "userId", "")
                MyParms.getMaps()["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.getCUSTOMER_MAINTENANCE(),
                    MyParms.getMaps(), this)
                // The request map is shared, so it is emptied once the request has been sent
                MyParms.getMaps().clear()
                showLoadDialog()
            }
        }
    }

    /**
     * Only a reply for the maintenance action returns RESULT_OK with the launching intent and
     * finishes. Replies for other actions just dismiss the dialog.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            disLoadDialog()
            if(action == MyParms.getCUSTOMER_MAINTENANCE()){
                Toast.makeText(applicationContext, "修改成功", Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK, intent )
                finish()
            }
        }
    }

    /**
     * The screen stays open so the user can retry. A null error shows an empty toast.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This failure path likewise only dismisses the dialog and shows the message, keeping the
     * screen open.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }


}
