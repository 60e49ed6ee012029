/*
 * Shows a vertical list of distributors through ChooseDisAdapter, with a search field above it and
 * a bind button. onCreate sets the layout and then calls initView, initData and initListener,
 * which look views up by id. Typing toggles the clear icon and switches the tvSearch label, and
 * onClick reads that same label back to choose between closing the screen and searching. The bind
 * button opens BindTipDialog; a dialog callback with position 1 returns RESULT_OK and finishes.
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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ChooseDisAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.dialog.BindTipDialog
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener

/**
 * 选择商家Activity
 */
class ChooseDistributorActivity : BaseActivity(), View.OnClickListener,
    TextWatcher, onAdapterAnyListener, OnDialogListener {

    /**
     * Null until initData builds it; the activity registers itself as its click listener, so row
     * taps arrive in onAdapterViewClick.
     */
    var chooseDisAdapter: ChooseDisAdapter? = null

    /**
     * The layout must be set before the init calls, because each of them finds views by id in this
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_distributor_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "选择商家"
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(this)
        findViewById<TextView>(R.id.tvSearch).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClear).setOnClickListener(this)
        findViewById<Button>(R.id.bindBtn).setOnClickListener(this)
    }

    /**
     * The layout manager is vertical, so rows stack top to bottom; the adapter is attached in the
     * same block so the list never has an adapter without a manager.
     */
    override fun initData() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        chooseDisAdapter = ChooseDisAdapter(this)
        chooseDisAdapter?.setAdapterClickListener(this)
        findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = linearLayoutManager
            adapter = chooseDisAdapter
        }
    }

    /**
     * Only the position is used, shown as a short toast; data1, data2 and data3 are ignored.
     */
    override fun onAdapterViewClick(
        postion: Int,
        data1: Any?,
        data2: Any?,
        data3: Any?
    ) {
        Toast.makeText(this, "$postion", Toast.LENGTH_SHORT).show()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * An empty field hides the clear icon and sets the label to "取消"; any text shows the icon and
     * sets "搜索". onClick compares against "取消" exactly, so both strings must change together.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (TextUtils.isEmpty(s.toString())) {
            findViewById<ImageView>(R.id.ivClear).visibility = View.GONE
            findViewById<TextView>(R.id.tvSearch).text = "取消"
        } else {
            findViewById<ImageView>(R.id.ivClear).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSearch).text = "搜索"
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * Only position 1 acts; any other value does nothing. The result carries back the same intent
     * that started this screen, with whatever extras the caller put in.
     */
    override fun onDialogListener(
        position: Int,
        data1: Any?,
        data2: Any?
    ) {
        when (position) {
            1 -> {
                Toast.makeText(this, "绑定经销商", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            // Setting empty text fires onTextChanged, which hides the clear icon and restores the
            // "取消" label.
            R.id.ivClear -> {
                findViewById<EditText>(R.id.etSearch).setText("")
            }
            R.id.bindBtn -> {
                // The activity, which implements OnDialogListener, is handed to the dialog along
                // with the context.
                val bindTipDialog = BindTipDialog(this, this)
                bindTipDialog.show()
            }
            R.id.tvSearch -> {
                val s = findViewById<TextView>(R.id.tvSearch).text.toString()
                // The label is trimmed before comparison. With an empty field the label is "取消",
                // so a tap closes the screen; with text present the tap only shows a toast.
                if ("取消" == s.trim()) {
                    finish()
                } else {
                    Toast.makeText(this, "搜索", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
