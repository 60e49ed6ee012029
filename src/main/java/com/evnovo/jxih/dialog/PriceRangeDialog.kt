/*
 * A drop-down popup for filtering by price, offering four preset ranges as radio buttons and a
 * custom minimum/maximum entry. Every choice is reported through
 * OnDialogListener.onDialogListener(type, min, max): types 1 to 4 are the presets, and type 5 is
 * the custom range. Radio changes are reported only after the caller invokes setCheckListener. The
 * custom path detaches that listener again so that clearing the radio group stays silent. The
 * popup dismisses after any radio change and after any tap on the confirm button or the empty
 * area, except when custom input fails validation.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.evnovo.jxih.R
import com.evnovo.jxih.iml.OnDialogListener

/**
 * 价格范围选择
 */
class PriceRangeDialog: PopupWindow, View.OnClickListener , RadioGroup.OnCheckedChangeListener {
    var context: Context;
    var listener: OnDialogListener;
    var emptyView: View? = null;
    var etMinPrice: EditText? = null;
    var etHighestPrice: EditText? = null;
    var tvSure: TextView? = null;
    var rgPrice: RadioGroup? = null;


    constructor(context: Context, listener: OnDialogListener) : super() {
        this.context = context;
        this.listener = listener;

        // Full width and outside-touchable let the popup span the screen and close when the user
        // taps outside it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);

        // The view is inflated with no parent because the PopupWindow supplies its own container.
        val view: View = LayoutInflater.from(context).inflate(R.layout.popupwindow_price_range_view, null, false)

        setContentView(view)

        initView(view)

        initListener()
    }

    private fun initView(view: View) {
        etMinPrice = view.findViewById(R.id.etMinPrice);
        etHighestPrice = view.findViewById(R.id.etHighestPrice);
        tvSure = view.findViewById(R.id.tvSure);
        rgPrice = view.findViewById(R.id.rgPrice);
        emptyView = view.findViewById(R.id.emptyView);
    }

    /**
     * This is not called from the constructor, so preset clicks are ignored until the owner calls
     * it. It must also be called again after a custom range has been confirmed, because that path
     * removes the listener.
     */
    fun setCheckListener() {
        if (rgPrice != null) rgPrice!!.setOnCheckedChangeListener(this);
    }

    private fun initListener() {
        if (tvSure != null) tvSure!!.setOnClickListener(this);
        if (emptyView != null) emptyView!!.setOnClickListener(this);
    }

    /**
     * Each preset clears both custom fields before reporting its fixed range. For example,
     * rbTwoPrice reports (2, 100.0, 299.0). Every change, including an unmatched id, ends in
     * dismiss.
     */
    override fun onCheckedChanged(rg: RadioGroup?, id: Int) {
         when(id){
            R.id.rbOnePrice->{
                if (etMinPrice != null) etMinPrice!!.setText("");
                if (etHighestPrice != null) etHighestPrice!!.setText("");
                listener?.onDialogListener(1, 0.00, 99.00);
            }
            R.id.rbTwoPrice->{
                if (etMinPrice != null) etMinPrice!!.setText("");
                if (etHighestPrice != null) etHighestPrice!!.setText("");
                listener?.onDialogListener(2, 100.00, 299.00);
            }
            R.id.rbThreePrice->{
                if (etMinPrice != null) etMinPrice!!.setText("");
                if (etHighestPrice != null) etHighestPrice!!.setText("");
                listener?.onDialogListener(3, 300.00, 499.00);
            }
            R.id.rbFourPrice->{
                if (etMinPrice != null) etMinPrice!!.setText("");
                if (etHighestPrice != null) etHighestPrice!!.setText("");
                listener?.onDialogListener(4, 500.00, 999.00);
            }
        }

        dismiss();
    }

    override fun onClick(v: View?) {
        // Hides the soft keyboard for the clicked view's window before the input is read.
        if (v != null) hideSoftKeyboard(context, arrayListOf(v))

        when (v?.id) {
            // A tap on the empty area reports nothing and only reaches the dismiss below.
            R.id.emptyView -> {
            }
            R.id.tvSure -> {
                val minPrice = etMinPrice?.editableText.toString().trim();
                val highestPrice = etHighestPrice?.editableText.toString().trim();
                when {
                    TextUtils.isEmpty(minPrice) -> {
                        Toast.makeText(context.applicationContext, "请输入最低价", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Input with a leading dot, such as ".5", is rejected for either field.
                    minPrice.startsWith(".") -> {
                        Toast.makeText(context.applicationContext, "最低价输入有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    TextUtils.isEmpty(highestPrice) -> {
                        Toast.makeText(context.applicationContext, "请输入最高价", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    highestPrice.startsWith(".") -> {
                        Toast.makeText(context.applicationContext, "最高价输入有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else -> {
                        // The maximum must be strictly greater than the minimum: 100 and 100 are
                        // rejected, while 100 and 299.5 report (5, 100.0, 299.5).
                        if (highestPrice.toDouble() <= minPrice.toDouble()) {
                            Toast.makeText(
                                    context.applicationContext,
                                    "最低价不能高于或等于最高价",
                                    Toast.LENGTH_SHORT
                            ).show();
                            return;
                        } else {
                            // The listener is removed before clearCheck so that unchecking the
                            // presets does not fire onCheckedChanged and report a second range.
                            if (rgPrice != null) rgPrice!!.setOnCheckedChangeListener(null);
                            if (rgPrice != null) rgPrice!!.clearCheck();
                            listener?.onDialogListener(5, minPrice.toDouble(), highestPrice.toDouble());
                        }
                    }
                }
            }
        }

        dismiss()
    }

    /**
     * A null list is ignored. HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it
     * explicitly.
     */
    fun hideSoftKeyboard(context: Context, viewList: List<View>?) {
        if (viewList == null) return

        val imm: InputMethodManager =
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        for (v: View in viewList) {
            imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
