/*
 * Lets the user change their nickname. initView prefills the field from the SPUtils key
 * "customerNickname"; the save button trims the input, rejects an empty result, and otherwise
 * posts nickName, customerNo (from SPUtils "userId") and the session map to CUSTOMER_MAINTENANCE
 * through the shared MyParms.maps, which is cleared right after. A success callback for that
 * action returns RESULT_OK with the launching intent and closes the screen, while both failure
 * callbacks dismiss the loading dialog and toast the message. Nothing here writes the new name
 * back to SPUtils.
 */
package com.evnovo.jxih.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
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

/**
 * 修改昵称Activity
 */
class EditNameActivity : BaseActivity(), View.OnClickListener, TextWatcher,
    onRequestResultListener {

    /**
     * initView runs before initListener, so the prefill in initView happens before the TextWatcher
     * is attached and does not trigger afterTextChanged; the clear icon keeps its layout
     * visibility until the first edit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_name_view)
        initView()
        initListener()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "修改昵称"
        // The stored value is cast to String; the default "" is used when the key is absent.
        findViewById<EditText>(R.id.etName).setText(
            SPUtils.getSpUtils().get(this, "customerNickname", "") as String
        )
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClear).setOnClickListener(this)
        findViewById<EditText>(R.id.etName).addTextChangedListener(this)
        findViewById<Button>(R.id.etBtn).setOnClickListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Runs after every edit, including the setText("") from the clear icon, which hides the icon
     * again.
     */
    override fun afterTextChanged(editable: Editable?) {

        if (TextUtils.isEmpty(editable?.toString())) {
            findViewById<ImageView>(R.id.ivClear).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.ivClear).visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.ivClear -> {
                findViewById<EditText>(R.id.etName).setText("")
            }
            R.id.etBtn -> {
                // Trimming means a name of only spaces becomes empty and is rejected, and "  Tom "
                // is sent as "Tom".
                val s = findViewById<EditText>(R.id.etName).editableText.toString().trim()
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show()
                } else {
                    MyParms.maps["nickName"] = s
                    // Stored as whatever SPUtils returns, with "" when no user id has been saved.
                    MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this, "userId", "")
                    MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                    HttpRequest.getHttpRequest().postJsonRequest(
                        this, MyParms.CUSTOMER_MAINTENANCE,
                        MyParms.maps, this
                    )
                    // Cleared right after posting, so these keys are not carried into the next
                    // request that reuses the shared map.
                    MyParms.maps.clear()
                    // The loading dialog opens after the request is dispatched; each of the three
                    // callbacks below dismisses it.
                    showLoadDialog()
                }
            }
        }
    }

    /**
     * Only a CUSTOMER_MAINTENANCE result closes the screen; any other action only dismisses the
     * dialog.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {

        runOnUiThread {
            disLoadDialog()
            if (action == MyParms.CUSTOMER_MAINTENANCE) {
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * A null error message produces an empty toast, and the screen stays open so the user can
     * retry.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same handling as requestFailureData, except that the message here is never null.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            disLoadDialog()
            Toast.makeText(this, mistake, Toast.LENGTH_SHORT).show()
        }
    }
}
