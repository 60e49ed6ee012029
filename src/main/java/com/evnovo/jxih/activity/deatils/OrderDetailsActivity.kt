/*
 * Order details screen that sets its title, attaches an OrderPriceAdapter and an OrderLogsAdapter
 * to two lists, and wires the back, edit-price and review-refund buttons. None of its methods
 * request data or fill either adapter. Pull-to-refresh only closes its header after 2000 ms, and
 * each of the two action buttons only shows a toast with its label.
 */
package com.evnovo.jxih.activity.deatils

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.OrderLogsAdapter
import com.evnovo.jxih.adapter.OrderPriceAdapter
import com.evnovo.jxih.base.BaseActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_order_details_view.*

/**
 * Description:订单详情选项的页面
 * **/
class OrderDetailsActivity : BaseActivity(), View.OnClickListener,
    OnRefreshListener {
    var orderPriceAdapter: OrderPriceAdapter? = null
    var orderLogsAdapter: OrderLogsAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details_view)
        initView()
        initListener()
        initData()
    }

    override fun initView() {
        this.tvTitle.text = "订单详情"
    }

    override fun initListener() {
        this.ivBack.setOnClickListener(this)
        this.etPriceBtn.setOnClickListener(this)
        this.toExamineBtn.setOnClickListener(this)
        this.sRefresh.setOnRefreshListener(this)
    }

    override fun initData() {
        orderPriceAdapter = OrderPriceAdapter(this)
        val manager = LinearLayoutManager(this)
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews at once.
        this.rvList.layoutManager = manager
        this.rvList.adapter = orderPriceAdapter
        orderLogsAdapter = OrderLogsAdapter(this)
        val managerOther = LinearLayoutManager(this)
        this.rvLogList.layoutManager = managerOther
        this.rvLogList.adapter = orderLogsAdapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        this.sRefresh.finishRefresh(2000)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.etPriceBtn -> {
                val toast1 = Toast.makeText(this, "修改商家惊喜价", Toast.LENGTH_SHORT)
                toast1.show()
            }
            R.id.toExamineBtn -> {
                val toast2 = Toast.makeText(this, "审核退款", Toast.LENGTH_SHORT)
                toast2.show()
            }
        }
    }
}
