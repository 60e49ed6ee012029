/*
 * Shows a bottom sheet listing shipping cost entries and their summed total. onCreate inflates the
 * layout and anchors the window full-width at the bottom. It then fills the list and the total
 * from costList and binds the close and confirm buttons, either of which just dismisses.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ExpressFeeAdapter
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.bean.CostBean
import java.math.BigDecimal
import kotlinx.android.synthetic.main.dialog_express_fee_view.*

class ExpressFeeDialog(context: Context,var costList:ArrayList<CostBean>) : BaseDialog(context, R.style.ActionSheetDialogStyle), View.OnClickListener {


    // Created in initData; reading it before onCreate has run would throw because it is lateinit.
    private lateinit var expressFeeAdapter:ExpressFeeAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_express_fee_view)

        initView()
        initData()
        initListener()
    }

    override fun initView() {
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT //显示的宽度为全屏宽度
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT //显示的高度自适应（根据内部view的高度而定）
        window?.attributes = params
        setCanceledOnTouchOutside(true)
    }

    override fun initData() {
        // Only entries whose infoList is non-null and non-empty are listed, but the total below
        // still adds every entry's costPrice. For example, costs 5 and 3, where the second has an
        // empty infoList, show one row and a total of 8.
        expressFeeAdapter = ExpressFeeAdapter(context,costList.filter { (it.infoList?.size ?: 0) > 0 })
        val manager = LinearLayoutManager(context)
        rvList.layoutManager = manager
        rvList.adapter=expressFeeAdapter

        var total = BigDecimal(0.0)
        costList.forEach {
            total=total.add(BigDecimal(it.costPrice))
        }
        tvTotalCost.text=String.format("¥%s",total)
    }

    override fun initListener() {
        ivClose.setOnClickListener(this)
        sureBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivClose -> {

            }
            R.id.sureBtn -> {

            }
        }
        dismiss()
    }


}
