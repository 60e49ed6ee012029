/*
 * Displays a titled screen with a vertical list of commission-rate rows and a back icon that
 * closes it. The adapter is built from the context alone, so the rows come from the adapter itself
 * and not from this activity.
 */
package com.evnovo.jxih.activity.team

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.team.PercentageRateAdapter
import com.evnovo.jxih.base.BaseActivity
import kotlinx.android.synthetic.main.activity_view_percentage_rate_view.*

class ViewPercentageRateActivity : BaseActivity(), View.OnClickListener {

    var percentageRateAdapter: PercentageRateAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_percentage_rate_view)
        // The setup steps run after setContentView because they use views from that layout.
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        tvTitle.text = "查看提成比例"
    }

    override fun initData() {
        // No list or click listener is passed, so this screen gets no row callbacks.
        percentageRateAdapter = PercentageRateAdapter(this)
        val linearLayoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }
        rvList.apply {
            adapter = percentageRateAdapter
            layoutManager = linearLayoutManager
        }
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
        }
    }
}
