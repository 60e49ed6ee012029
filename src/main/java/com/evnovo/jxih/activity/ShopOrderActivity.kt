/*
 * Hosts the shop order list as swipeable tabs, with one fragment per tab. initData builds five
 * ShopOrderPublicFragment pages, keyed "1" to "5", and an after-sale page. It binds them to the
 * ViewPager through a SlidingTabLayout, with titles from shop_order_menu matched by index. An
 * optional tab index from the intent picks the starting tab. The fragment list is cleared and
 * dropped in onDestroy.
 */
package com.evnovo.jxih.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.fragment.ShopOrderPublicFragment
import com.evnovo.jxih.iml.MyParms
import com.flyco.tablayout.SlidingTabLayout

class ShopOrderActivity : BaseActivity(), View.OnClickListener {
    private var fragmentList: ArrayList<Fragment>? = null
    /**
     * Starting tab index from the intent. The default -1 keeps the first tab.
     */
    private var currentPosition = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_order_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {

        findViewById<TextView>(R.id.tvTitle).text = "店铺订单"
    }

    override fun initData() {
        currentPosition = intent.getIntExtra(MyParms.PARAMS, -1)
        fragmentList = arrayListOf()
        // Adding order sets the tab order: index 0 to 4 are the state pages and index 5 is the
        // after-sale page. shop_order_menu must list titles in the same order.
        fragmentList?.add(ShopOrderPublicFragment().newInstance("1"))
        fragmentList?.add(ShopOrderPublicFragment().newInstance("2"))
        fragmentList?.add(ShopOrderPublicFragment().newInstance("3"))
        fragmentList?.add(ShopOrderPublicFragment().newInstance("4"))
        fragmentList?.add(ShopOrderPublicFragment().newInstance("5"))
        fragmentList?.add(AfterSaleFragment().newInstance("1"))
        val stringArray = resources.getStringArray(R.array.shop_order_menu)
        findViewById<SlidingTabLayout>(R.id.tabLay).setViewPager(
            findViewById<ViewPager>(R.id.viewPager),
            stringArray,
            this,
            fragmentList
        )
        // This runs only after setViewPager, since the tab layout needs its pager bound before the
        // current tab can be set.
        if (currentPosition >= 0) findViewById<SlidingTabLayout>(R.id.tabLay).currentTab =
            currentPosition
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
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
        // The list is emptied and nulled so the activity holds no fragment references after
        // destruction.
        fragmentList?.clear()
        fragmentList = null
    }
}
