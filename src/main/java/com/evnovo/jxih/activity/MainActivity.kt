/*
 * Hosts the app's main screen: a bottom navigation bar whose five items switch between fragments
 * stacked in one container, which are created on first use and afterwards only shown or hidden.
 * The bar picks a store menu or a user menu from PublicTools.tools.isStore. Messages posted on the
 * LiveEventBus key "current" can switch tabs, rebuild the menu or show the VIP success dialog.
 * Requests are posted through HttpRequest using the shared MyParms.maps. The map is filled, sent
 * and cleared in that order, and the results come back through the onRequestResultListener
 * callbacks.
 */
package com.evnovo.jxih.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer

import cn.jpush.android.api.JPushInterface

import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.dialog.vip.VipSuccessDialog
import com.evnovo.jxih.fragment.CartFragment
import com.evnovo.jxih.fragment.ClassificationFragment
import com.evnovo.jxih.fragment.MarketSurpriseFragment
import com.evnovo.jxih.fragment.MyFragment
import com.evnovo.jxih.fragment.ShopFragment
import com.evnovo.jxih.fragment.SurprisedFragment
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.JPush
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.tools.Umeng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

class MainActivity : BaseActivity(), onRequestResultListener, OnDialogListener {
    /**
     * 两次返回按钮的时间
     */
    var firstTime: Long = 0
    /**
     * One cached instance per tab, filled either by selectFragment on first use or by
     * onAttachFragment. While a field is null, selectFragment adds a new fragment instead of
     * showing an existing one.
     */
    private var surprisedFragment: SurprisedFragment? = null
    private var classificationFragment: ClassificationFragment? = null
    private var shopFragment: ShopFragment? = null
    private var marketFragment: MarketSurpriseFragment? = null
    private var cartFragment: CartFragment? = null
    private var myFragment: MyFragment? = null
    /**
     * Picks up fragments that the FragmentManager attaches, such as ones it restores after the
     * activity is recreated, so that selectFragment reuses them. A field is only filled while it
     * is still null, so an instance already cached is never replaced.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (surprisedFragment == null && fragment is SurprisedFragment) {
            surprisedFragment = fragment
        } else if (classificationFragment == null && fragment is ClassificationFragment) {
            classificationFragment = fragment
        } else if (shopFragment == null && fragment is ShopFragment) {
            shopFragment = fragment
        } else if (marketFragment == null && fragment is MarketSurpriseFragment) {
            marketFragment = fragment
        } else if (cartFragment == null && fragment is CartFragment) {
            cartFragment = fragment
        } else if (myFragment == null && fragment is MyFragment) {
            myFragment = fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView()
        initData()
        initListener()
        // Runs after initListener, so a navigation listener is already in place before any
        // response arrives.
        requestData(false)
    }

    /**
     * Reads "invite" from preferences and only sends the detail request when it is non-empty.
     * isShow is not used here.
     */
    override fun requestData(isShow: Boolean) {
        val invite = SPUtils.spUtils.get(this, "invite", "") as String
        if (!TextUtils.isEmpty(invite)) {
            MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "")
            MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
            HttpRequest.httpRequest.postJsonRequest(this, MyParms.DETAIL_INFO, MyParms.maps, this)
            // Clears the shared map right after the call returns, so the next request built on
            // MyParms.maps starts from an empty map.
            MyParms.maps.clear()
        }
    }

    override fun initView() {
        // Clears the tint list so the menu icons keep their own drawable colors instead of the
        // tint the bar would apply.
        findViewById<BottomNavigationView>(R.id.naviBtn).itemIconTintList = null
        initMenus()
        // Shows the first tab straight away. No navigation listener exists yet at this point, so
        // llIndexTiger keeps its layout visibility.
        selectFragment(0)
    }

    fun initMenus() {
        // Clears the old items first, because inflateMenu appends to the current menu and would
        // otherwise duplicate the tabs when this runs again after a "8" event.
        findViewById<BottomNavigationView>(R.id.naviBtn).menu.clear()
        if (PublicTools.tools.isStore(this)) {
            findViewById<BottomNavigationView>(R.id.naviBtn).inflateMenu(R.menu.navigation_store_menu)
        } else {
            findViewById<BottomNavigationView>(R.id.naviBtn).inflateMenu(R.menu.navigation_user_menu)
        }
    }

    override fun initData() {
        //友盟初始化
        Umeng.um.init(applicationContext)

        JPush.jPush.init(applicationContext)
        val rid = SPUtils.spUtils.get(this, "userId", "") as String
        // Registers the stored userId as the push alias with sequence 1. If no user is stored, the
        // alias is the empty default.
        JPushInterface.setAlias(applicationContext, 1, rid)

        //liveDataBus
        LiveEventBus
            .get("current", String::class.java)
            .observe(
                this,
                object : Observer<String?> {
                    // Values "0", "1" and "4" select the menu item at that index. "8" rebuilds the
                    // menu and "9" shows the VIP dialog. Null and any other value are ignored.
                    override fun onChanged(s: String?) {
                        if (s != null) {
                            when (s) {
                                "0" -> {
                                    // The change is posted 100 ms later and not applied at once.
                                    // Setting selectedItemId fires the navigation listener, which
                                    // then runs selectFragment for that tab. getItem(4) needs a
                                    // menu with at least five items.
                                    findViewById<BottomNavigationView>(R.id.naviBtn).postDelayed(
                                        {
                                            findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId =
                                                findViewById<BottomNavigationView>(R.id.naviBtn)
                                                .menu.getItem(0).itemId
                                        },
                                        100
                                    )
                                }
                                "1" -> {
                                    findViewById<BottomNavigationView>(R.id.naviBtn).postDelayed(
                                        {
                                            findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId =
                                                findViewById<BottomNavigationView>(R.id.naviBtn)
                                                .menu.getItem(1).itemId
                                        },
                                        100
                                    )
                                }
                                "4" -> {
                                    findViewById<BottomNavigationView>(R.id.naviBtn).postDelayed(
                                        {
                                            findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId =
                                                findViewById<BottomNavigationView>(R.id.naviBtn)
                                                .menu.getItem(4).itemId
                                        },
                                        100
                                    )
                                }
                                "8" -> {
                                    // Rebuilds the menu after the store or user status may have
                                    // changed. The tab that is currently visible is not changed
                                    // here.
                                    initMenus()
                                }
                                "9" -> {
                                    // Passes this activity as the listener, so the dialog's
                                    // callback comes back to onDialogListener.
                                    VipSuccessDialog(this@MainActivity, this@MainActivity).show()
                                }
                            }
                        }
                    }
                })
    }

    override fun initListener() {
        findViewById<BottomNavigationView>(R.id.naviBtn)
            .setOnNavigationItemSelectedListener(object :
                BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    // llIndexTiger is visible only on the first tab and hidden on every other tab.
                    findViewById<LinearLayout>(R.id.llIndexTiger).visibility =
                        if (item.itemId == R.id.navi_one) View.VISIBLE else View.GONE
                    when (item.itemId) {
                        R.id.navi_one -> {
                            selectFragment(0)
                        }
                        R.id.navi_two -> {
                            selectFragment(1)
                        }
                        R.id.navi_three -> {
                            selectFragment(2)
                        }
                        R.id.navi_four -> {
                            selectFragment(3)
                        }
                        R.id.navi_five -> {
                            selectFragment(4)
                        }
                    }
                    // Returning true marks the tapped item as selected, even when its id matches
                    // none of the branches and no fragment changes.
                    return true
                }
            })
    }

    /**
     * data1 must be an Int; any other type throws a ClassCastException, which the catch prints and
     * then ignores. Only type 21 acts: it posts "4" to jump to the fifth tab after the observer's
     * 100 ms delay, then sends the MAINTENANCE request with closePromptType 5 and terminal 5.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            val type: Int = data1 as Int
            if (type == 21) {
                LiveEventBus.get("current", String::class.java).post("4")

                MyParms.maps["closePromptType"] = 5
                MyParms.maps["terminal"] = 5
                MyParms.maps["sessionContext"] =
                    PublicTools.tools.getMap(applicationContext)
                HttpRequest.httpRequest.postJsonRequest(this, MyParms.MAINTENANCE, MyParms.maps, this)
                MyParms.maps.clear()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides every visible cached fragment, then either adds the chosen one to fmLay or shows it,
     * all in one transaction. For an index outside 0..4, the transaction only hides fragments.
     */
    private fun selectFragment(select: Int) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        hinderFragment(transaction)
        when (select) {
            0 -> {
                if (null == surprisedFragment) {
                    surprisedFragment = SurprisedFragment()
                    transaction.add(R.id.fmLay, surprisedFragment!!,MarketSurpriseFragment::class.java.toString())
                } else {
                    transaction.show(surprisedFragment!!)
                }
            }
            1 -> {
                // Tab 1 shows ShopFragment in store mode and ClassificationFragment otherwise. The
                // other one keeps its cached instance and is simply hidden.
                if (PublicTools.tools.isStore(this)) {
                    if (null == shopFragment) {
                        shopFragment = ShopFragment()
                        transaction.add(R.id.fmLay, shopFragment!!,ShopFragment::class.java.toString())
                    } else {
                        transaction.show(shopFragment!!)
                    }
                } else {
                    if (null == classificationFragment) {
                        classificationFragment = ClassificationFragment()
                        transaction.add(
                            R.id.fmLay,
                            classificationFragment!!,
                            ClassificationFragment::class.java.toString()
                        )
                    } else {
                        transaction.show(classificationFragment!!)
                    }
                }
            }
            2 -> {
                if (null == marketFragment) {
                    marketFragment = MarketSurpriseFragment()
                    transaction.add(R.id.fmLay, marketFragment!!,ShopFragment::class.java.toString())
                } else {
                    transaction.show(marketFragment!!)
                }
            }
            3 -> {
                if (null == cartFragment) {
                    cartFragment = CartFragment()
                    transaction.add(R.id.fmLay, cartFragment!!,CartFragment::class.java.toString())
                } else {
                    transaction.show(cartFragment!!)
                }
            }
            4 -> {
                if (null == myFragment) {
                    myFragment = MyFragment()
                    transaction.add(R.id.fmLay, myFragment!!,MyFragment::class.java.toString())
                } else {
                    transaction.show(myFragment!!)
                }
            }
        }
        // commitAllowingStateLoss still commits after the activity state has been saved, where
        // commit would throw. The change may then be missing if that saved state is restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 隐藏Fragment
     */
    private fun hinderFragment(fragmentTransaction: FragmentTransaction) {
        // Only fragments that exist and are not already hidden are added to the hide operations of
        // the transaction.
        if (null != surprisedFragment && !surprisedFragment!!.isHidden) {
            fragmentTransaction.hide(surprisedFragment!!)
        }
        if (null != classificationFragment && !classificationFragment!!.isHidden) {
            fragmentTransaction.hide(classificationFragment!!)
        }
        if (null != marketFragment && !marketFragment!!.isHidden) {
            fragmentTransaction.hide(marketFragment!!)
        }
        if (null != shopFragment && !shopFragment!!.isHidden) {
            fragmentTransaction.hide(shopFragment!!)
        }
        if (null != cartFragment && !cartFragment!!.isHidden) {
            fragmentTransaction.hide(cartFragment!!)
        }
        if (null != myFragment && !myFragment!!.isHidden) {
            fragmentTransaction.hide(myFragment!!)
        }
    }

    /**
     * 双击返回键退出
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Example: a press at t=10000 shows the toast and stores firstTime=10000. A second press
        // at 11500 gives 1500 < 2000 and ends the process, but at 12500 the difference is 2500, so
        // the toast shows again and firstTime moves to 12500.
        val secondTime = System.currentTimeMillis()
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (secondTime - firstTime < 2000) {
                System.exit(0)
            } else {
                val toast = Toast.makeText(applicationContext, "再按一次返回键退出", Toast.LENGTH_SHORT)
                toast.show()
                firstTime = System.currentTimeMillis()
            }
            // Back is always consumed here, so the activity is never finished by the default back
            // handling. Other keys go to the superclass.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Applied on the UI thread. A DETAIL_INFO response stores invite and memberType, using "" and
     * 0 when body or data is missing. An empty invite makes requestData skip the request on the
     * next launch. Other actions, MAINTENANCE among them, match no branch.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {

            when (action) {
                MyParms.DETAIL_INFO -> {
                    val data = body?.getJSONObject("data")

                    val invite = data?.getString("invite") ?: ""
                    val memberType = data?.getInteger("memberType") ?: 0
                    SPUtils.spUtils.put(this, "invite", invite)
                    SPUtils.spUtils.put(this, "member_type", memberType)
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
        }
    }
}
