/*
 * Shows a shop's orders as six swipeable tabs: five order-list fragments, built with status
 * strings "1" to "5", and one after-sale fragment, all bound to the pager through tabLay. onCreate
 * calls initView, initData and initListener in that order. Because of that order, initData can
 * replace the title that initView sets. The brand flag and the starting tab both come from intent
 * extras and are read only once, in initData. The fragment list is emptied and dropped in
 * onDestroy.
 */
package com.evnovo.jxih.activity.order.shop

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.fragment.ShopOrderPublicFragment
import com.evnovo.jxih.iml.MyParms
import kotlinx.android.synthetic.main.activity_shop_order_view.*

/**
 * 店铺所有订单
 */
class ShopOrderActivity : BaseActivity(), View.OnClickListener {
    private var fragmentList: ArrayList<Fragment>? = null
    // -1 means no tab was requested; only values of 0 or more change the selected tab.
    private var currentPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_order_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        tvTitle.text = "店铺订单"
    }

    override fun initData() {
        // Defaults to 1 when the extra is absent; every fragment gets the same value, and only 2
        // changes the title.
        val ownBrand = intent.getIntExtra(MyParms.PARAMS_VALUE, 1)
        if (ownBrand == 2) {
            tvTitle.text = "自有品牌订单"
        }
        currentPosition = intent.getIntExtra(MyParms.PARAMS, -1)

        fragmentList = arrayListOf()
        fragmentList?.add(ShopOrderPublicFragment().newInstance("1", ownBrand))
        fragmentList?.add(ShopOrderPublicFragment().newInstance("2", ownBrand))
        fragmentList?.add(ShopOrderPublicFragment().newInstance("3", ownBrand))
        fragmentList?.add(ShopOrderPublicFragment().newInstance("4", ownBrand))
        fragmentList?.add(ShopOrderPublicFragment().newInstance("5", ownBrand))
        // Added last, so it sits at index 5, after the five order lists.
        fragmentList?.add(AfterSaleFragment().newInstance("1", ownBrand)) //售后

        val menu = resources.getStringArray(R.array.shop_order_menu)

        tabLay.setViewPager(viewPager, menu, this, fragmentList)

        // For example, a PARAMS extra of 5 selects index 5, the after-sale fragment; the default
        // -1 leaves the pager's own first tab.
        if (currentPosition >= 0) {//跳转指定位置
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
        // Clearing the list releases the fragment references held by the activity once it is
        // destroyed.
        if (fragmentList != null) {
            fragmentList?.clear()
            fragmentList = null
        }
    }
}
