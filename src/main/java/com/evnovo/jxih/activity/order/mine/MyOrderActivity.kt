/*
 * Shows the user's orders as six swipeable tabs: four order-list fragments, with two different
 * argument values for one type and three for the other, plus one after-sale fragment, in that tab
 * order. onCreate sets the layout and then calls initView, initData and initListener in that
 * order, so the views exist before the pager is built. initData also selects a starting tab from
 * the launching intent.
 */
package com.evnovo.jxih.activity.order.mine

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.fragment.MyShopOrderFragment
import com.evnovo.jxih.fragment.MyShopOrderPublicFragment
import com.evnovo.jxih.iml.MyParms
import kotlinx.android.synthetic.main.activity_my_order_view.*

class MyOrderActivity : BaseActivity(), View.OnClickListener {

    private var fragmentList: ArrayList<Fragment>? = null
    // Stays -1 unless the intent supplies a tab index, and -1 leaves the tab layout on its default
    // tab.
    private var currentPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        tvTitle.text = ("我的订单")
    }

    override fun initData() {
        // When the extra is missing, the default of -1 keeps the default tab.
        currentPosition = intent.getIntExtra(MyParms.PARAMS, -1)
        fragmentList = ArrayList()
        fragmentList?.add(MyShopOrderFragment().newInstance("1"))
        fragmentList?.add(MyShopOrderFragment().newInstance("2"))
        fragmentList?.add(MyShopOrderPublicFragment().newInstance("1"))
        fragmentList?.add(MyShopOrderPublicFragment().newInstance("2"))
        fragmentList?.add(MyShopOrderPublicFragment().newInstance("3"))
        fragmentList?.add(MyAfterSaleFragment().newInstance("1"))
        // The titles come from a resource array and go to the tab layout together with the
        // fragment list built just above.
        val strings = resources.getStringArray(R.array.shop_order_menu)
        tabLay.setViewPager(viewPager, strings, this, fragmentList)
        // Only an index of 0 or more is applied, so negative values are ignored.
        if (currentPosition >= 0) {
            tabLay.currentTab = currentPosition
        }
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the list and drops the reference so the fragments are not held after the
        // activity is destroyed.
        fragmentList?.let {
            fragmentList?.clear()
            fragmentList = null
        }

    }
}
