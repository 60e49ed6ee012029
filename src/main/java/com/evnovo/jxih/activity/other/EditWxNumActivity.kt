/*
 * Edits the user's WeChat ID and saves it through the customer maintenance request. The field is
 * prefilled from the stored ID. A text watcher shows or hides the clear icon and colours the
 * format tip while the user types. Submitting puts the trimmed ID, customer number and session
 * context into the shared request map and posts it with this activity as listener. The result
 * callbacks then dismiss the loading dialog on the UI thread, and only a success for this action
 * closes the screen.
 */
package com.evnovo.jxih.activity.other

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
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

class EditWxNumActivity : BaseActivity() ,View.OnClickListener, TextWatcher, onRequestResultListener{
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Empty text hides the clear icon and turns the tip grey. Non-empty text shows the icon. From
     * six characters on, the tip is grey when the text has both a letter and a digit and red
     * otherwise. Below six it keeps its last colour: "abcdef" turns it red, and deleting back to
     * "abcde" leaves it red.
     */
    override fun afterTextChanged(s: Editable?) {
        val strs = s?.toString()?: ""
        if( TextUtils.isEmpty(strs) ){

            findViewById<ImageView>(R.id.ivClear).visibility = View.GONE
            findViewById<TextView>(R.id.tvTip).setTextColor(resources.getColor(R.color.hui_ff9))
        }else{
            findViewById<ImageView>(R.id.ivClear).visibility = View.VISIBLE
            if(strs.length >= 6 ){
//                必须是字母和数字
                if( PublicTools.getTools().isContainsLetter(strs) && PublicTools.getTools().isContainsNum(strs)){
                    findViewById<TextView>(R.id.tvTip).setTextColor(resources.getColor(R.color.hui_ff9))
                }else{
                    findViewById<TextView>(R.id.tvTip).setTextColor(resources.getColor(R.color.red_ffe))

                }

            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_wxnum_view)
        initView()
        initListener()
    }
    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "修改微信号"
        // This transformation shows the characters as typed rather than masked.
        findViewById<EditText>(R.id.etWechatId).transformationMethod = HideReturnsTransformationMethod.getInstance()

        // With nothing stored, the field stays empty.
        val wechatNum = SPUtils.getSpUtils().get(this, MyParms.getWECHAT_ID(), "") as String
        // The watcher is attached only later in initListener, so this prefill does not run
        // afterTextChanged. The clear icon and tip colour keep their layout state until the first
        // edit.
        findViewById<EditText>(R.id.etWechatId).setText(wechatNum)
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClear).setOnClickListener(this)
        findViewById<EditText>(R.id.etWechatId).addTextChangedListener(this)
        findViewById<Button>(R.id.etBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack -> finish()
            // Setting empty text fires afterTextChanged, which hides the icon and greys the tip.
            R.id.ivClear -> findViewById<EditText>(R.id.etWechatId).setText("")
            R.id.etBtn -> {
                val s = findViewById<EditText>(R.id.etWechatId).editableText.toString()
                // Only emptiness after trimming blocks the submit. The letter-and-digit rule only
                // colours the tip, so "abcdef" is still sent.
                var value = s.trim().toString()
                if(TextUtils.isEmpty(value)){
                    Toast.makeText(applicationContext, "请输入微信号", Toast.LENGTH_SHORT).show()
                    return
                }
                // The trimmed text is what gets sent, so surrounding spaces are dropped.
                MyParms.getMaps()["wechatId"] = value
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
     * finishes. Other actions just dismiss the dialog.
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
     * The screen stays open for another attempt. A null error becomes an empty toast.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Like the failure callback above, this path leaves the entered ID in place.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }


}
