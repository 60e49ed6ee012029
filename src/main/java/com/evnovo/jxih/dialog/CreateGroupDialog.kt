/*
 * Shows a centred dialog for entering a group name, with an optional custom title and prefilled
 * name. On confirm, a non-blank trimmed name is passed to the listener together with the
 * caller-supplied data1 as the action code. Both buttons close the dialog, except when the name is
 * empty, which shows a toast and keeps it open.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.view.ContainsEmojiEditText
import com.evnovo.jxih.view.LimitInputTextWatcher

/**
 * 创建群弹窗
 */
class CreateGroupDialog : BaseDialog, View.OnClickListener{
    var listener: OnDialogListener
    var title: String
    var name: String
    /**
     * Passed back unchanged as the second listener argument; it defaults to 20.
     */
    var data1: Int

    /**
     * An empty title or name leaves the layout's default text in place.
     */
    constructor(context: Context, listener: OnDialogListener, title:String = "",name: String = "", data1:Int = 20) : super(context, R.style.dialog) {
        this.listener = listener
        this.title = title
        this.name = name
        this.data1 = data1

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_create_group_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {

        // isNotEmpty is already covered by !isBlank; a title made only of spaces is skipped too.
        if (title.isNotEmpty() && !title.isBlank()){
            findViewById <TextView>(R.id.tvTitle)?.text =title
        }
        if (name.isNotEmpty() && !name.isBlank()){
            findViewById <ContainsEmojiEditText>(R.id.etName)?.setText(name)
        }
    }

    override fun initData() {
        // Window sizing is done here rather than in initView; the result is a centred window that
        // wraps its content.
        val attr = window?.attributes
        attr?.apply {
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }
        window?.attributes = attr

    }

    override fun initListener() {
        findViewById<ContainsEmojiEditText>(R.id.etName)?.apply {
            // The watcher is given the same edit text it is attached to.
            addTextChangedListener(LimitInputTextWatcher( findViewById<ContainsEmojiEditText>(R.id.etName)))
        }
        findViewById<Button>(R.id.cancelBtn)?.setOnClickListener(this)
        findViewById<Button>(R.id.sureBtn)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // Has no action of its own; cancel falls through to the dismiss after the when block.
            R.id.cancelBtn->{

            }
            R.id.sureBtn ->{
                // Trimmed, so a name made only of spaces counts as empty.
                val name = findViewById<ContainsEmojiEditText>(R.id.etName).editableText.toString().trim()
                if (TextUtils.isEmpty(name) || name.length == 0) {
                    Toast.makeText(context.getApplicationContext(), "请输入小组名称", Toast.LENGTH_SHORT).show()
                    return
                }
                // Sends position 0, data1 as the code and the trimmed name as the payload, then
                // the dialog is closed below.
                listener?.onDialogListener(0, data1, name)
            }
        }
        // Runs for every click that does not return early, including cancel and a successful
        // confirm.
        dismiss()

    }
}
