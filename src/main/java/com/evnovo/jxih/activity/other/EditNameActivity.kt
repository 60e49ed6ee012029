/*
 * Lets the user edit the nickname, pre-filled from the "customerNickname" preference, and submits
 * it with MyParms.CUSTOMER_MAINTENANCE. The activity is its own text watcher, which shows the
 * clear icon only while the field has text. A successful response returns RESULT_OK with the
 * launching intent and closes the screen. Failures only show the server's message.
 */
package com.evnovo.jxih.activity.other

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_edit_name_view.*

class EditNameActivity : BaseActivity(), View.OnClickListener, TextWatcher, onRequestResultListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_name_view)
        initView()
        initListener()
    }

    override fun initView() {
        tvTitle.text = "修改昵称"
        // Falls back to an empty string when no nickname is stored.
        etName.setText(
            SPUtils.getSpUtils()[
                    this@EditNameActivity, "customerNickname", ""
            ] as String
        )
    }

    override fun initListener() {
        ivBack.setOnClickListener(this@EditNameActivity)
        ivClear.setOnClickListener(this@EditNameActivity)
        etName.addTextChangedListener(this@EditNameActivity)
        etBtn.setOnClickListener(this@EditNameActivity)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(str: Editable?) {
        // Empty or null text hides the clear icon; any other text shows it.
        if (TextUtils.isEmpty(str?.toString())) {
            ivClear.visibility = View.GONE
        } else {
            ivClear.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> finish()
            // Clearing the field fires afterTextChanged, which then hides the clear icon.
            R.id.ivClear -> etName.setText("")
            R.id.etBtn -> {
                // The name is trimmed first, so input of only spaces counts as empty and sends no
                // request.
                val name = etName.editableText.toString().trim()
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(applicationContext, "请输入昵称", Toast.LENGTH_SHORT).show()
                } else {
                    MyParms.maps["nickName"] = name
                    // The customer number is read from the "userId" preference.
                    MyParms.maps["customerNo"] =
                        SPUtils.getSpUtils()[this@EditNameActivity, "userId", ""]
                    MyParms.maps["sessionContext"] =
                        PublicTools.getTools().getMap(applicationContext)
                    HttpRequest.getHttpRequest().postJsonRequest(
                        this@EditNameActivity,
                        MyParms.CUSTOMER_MAINTENANCE,
                        MyParms.maps,
                        this@EditNameActivity
                    )
                    // Cleared right after posting so the shared map starts empty for the next
                    // request.
                    MyParms.maps.clear()
                    showLoadDialog()
                }
            }

        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            disLoadDialog()
            when (action) {
                MyParms.CUSTOMER_MAINTENANCE -> {
                    Toast.makeText(applicationContext, "修改成功", Toast.LENGTH_SHORT).show()
                    // Hands back the intent this activity was started with, marked RESULT_OK, so
                    // the caller can react to the change.
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(
                applicationContext,
                if (null !== error) error else "",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }
}
