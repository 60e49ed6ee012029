/*
 * Shows an update prompt built from an UpDataBean, with a title, an optional description and, for
 * version type 3, no way to cancel. onCreate inflates the layout first so the synthetic view
 * references resolve, then fills the views, sizes the window and wires the two buttons. Tapping
 * the "now" button locks the dialog, swaps the button row for the progress area and passes the
 * download URL to the listener. setProgress is how later progress values reach the two bars and
 * the percentage label.
 */
package com.evnovo.jxih.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.bean.UpDataBean
import com.evnovo.jxih.iml.OnDialogListener
import kotlinx.android.synthetic.main.dialog_update_view.*

/**
 * Describe:更新dialog
 */
class UpdateDialog(context: Context, var onDialogListener: OnDialogListener, var upData: UpDataBean) : BaseDialog(context, R.style.dialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update_view)
        initView()
        initData()
        initListener()

    }

    override fun initView() {
        tvTitle.text = upData.codUpgradeTitle
        // TextUtils.isEmpty is true for null as well as "", so a missing description hides the
        // view and leaves no blank gap.
        if (TextUtils.isEmpty(upData.codUpgradeDesc)) {
            tvContent.visibility = View.GONE
        } else {
            tvContent.visibility = View.VISIBLE
            tvContent.text = upData.codUpgradeDesc
        }
        // 强制更新时不可取消
        if (upData.codVersionType == 3) {
            setCancelable(false)
            tvCancel.visibility = View.GONE
        }
      }

    override fun initData() {
        //设置布局的各种属性
        val params = window?.attributes
        params?.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }
        // Reassigning the attributes is what applies the edited size and gravity to the window.
        window?.attributes = params
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        tvNow.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }

    // Both progress bars get the same value, and the label adds a percent sign, so 42 shows as
    // "42%".
    @SuppressLint("SetTextI18n")
    fun setProgress(progress: Int) {
        proOne.progress = progress
        proTwo.progress = progress
        tvProgress.text = String.format("%s%s", progress, "%")
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvNow -> {
                // From here the back key no longer closes the dialog, and hiding the button row
                // stops the download from being started twice.
                setCancelable(false)
                llBtnLay.visibility = View.GONE
                llProLay.visibility = View.VISIBLE
                // The listener receives 1, 4 and the download URL from the bean; nothing here
                // checks the URL.
                onDialogListener.onDialogListener(1, 4, upData.codDownUrl)
            }
            R.id.tvCancel -> {
                dismiss()
            }
            else -> {

            }
        }
    }
}
