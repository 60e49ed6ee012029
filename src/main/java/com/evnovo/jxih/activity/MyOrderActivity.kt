/*
 * Hosts the order screen as six tabs: two MyShopOrderFragment pages, three
 * MyShopOrderPublicFragment pages and one MyAfterSaleFragment page. They are bound with the
 * shop_order_menu titles to viewPager through tabLay. A caller may pass a tab index under
 * MyParms.PARAMS to open on that tab.
 */
package com.evnovo.jxih.activity

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.fragment.MyShopOrderFragment
import com.evnovo.jxih.fragment.MyShopOrderPublicFragment
import com.evnovo.jxih.iml.MyParms
import kotlinx.android.synthetic.main.activity_my_order_view.*

/**
 * Description 我的订单界面
 */
class MyOrderActivity : BaseActivity(), View.OnClickListener {
    private var fragmentList:ArrayList<Fragment>?=null
    // Tab index from the intent; -1, the default when no extra is present, leaves tabLay on its
    // own starting tab.
    private var currentPosition:Int=-1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        tvTitle.text="我的订单"
    }

    override fun initData() {
        currentPosition=intent.getIntExtra(MyParms.PARAMS,-1)
        fragmentList= arrayListOf()
        // Adding order sets the tab order, so an index from the intent picks the fragment at that
        // position, e.g. 5 is the after-sale page.
        fragmentList?.add(MyShopOrderFragment().newInstance("1"))
        fragmentList?.add(MyShopOrderFragment().newInstance("2"))
        fragmentList?.add(MyShopOrderPublicFragment().newInstance("1"))
        fragmentList?.add(MyShopOrderPublicFragment().newInstance("2"))
        fragmentList?.add(MyShopOrderPublicFragment().newInstance("3"))
        fragmentList?.add(MyAfterSaleFragment().newInstance("1"))
        val title=resources.getStringArray(R.array.shop_order_menu)
        tabLay.setViewPager(viewPager,title,this,fragmentList)
        // Applied after setViewPager so the tabs exist before the index is set.
        if (currentPosition>=0){
            tabLay.currentTab=currentPosition
        }
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack->{
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the fragment references when the screen is destroyed.
        fragmentList?.clear()
        fragmentList=null
    }
}
