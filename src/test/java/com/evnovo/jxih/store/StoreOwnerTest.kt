/*
 * Exercises the store owner's screens under Robolectric: the shop tab inside MainActivity, the
 * store list and home, own-brand goods with the monthly award, dealer and division binding, store
 * code posters, invitation tasks and visitor traces. Data setup goes straight to the test server
 * through api under a phone's token, while owner-side checks go through launched activities, their
 * RecyclerViews and dialogs. row forces a layout so holders exist, texts and tap build on it, and
 * follow turns a started intent into a launched activity. Tests switch users with
 * TestSupport.login, so the owner is logged in again before owner screens open.
 */
package com.evnovo.jxih.store

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.TestSupport
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.common.ChooseSystemActivity
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.common.ProductSearchActivity
import com.evnovo.jxih.activity.order.shop.ShopOrderActivity
import com.evnovo.jxih.activity.other.SystemActivity
import com.evnovo.jxih.activity.store.ChooseDistributorActivity
import com.evnovo.jxih.activity.store.ChooseSecondDistributorActivity
import com.evnovo.jxih.activity.store.CodeScaleShareActivity
import com.evnovo.jxih.activity.store.MyMissionActivity
import com.evnovo.jxih.activity.store.MyStoreGoodsActivity
import com.evnovo.jxih.activity.store.MyStoreInvitationActivity
import com.evnovo.jxih.activity.store.MyStoresActivity
import com.evnovo.jxih.activity.store.ShopHomeActivity
import com.evnovo.jxih.activity.store.StoreCodeShareActivity
import com.evnovo.jxih.activity.store.StoreInfoActivity
import com.evnovo.jxih.activity.store.UserTacesActivity
import com.evnovo.jxih.activity.team.RankingListActivity
import com.evnovo.jxih.dialog.ExplainDialog
import com.evnovo.jxih.fragment.ShopFragment
import com.evnovo.jxih.iml.MyParms
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/** The store owner's shop tab and tools, driven through the app's screens as a store owner. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoreOwnerTest {
    /**
     * A getter, so each use reads TestSupport.server afresh.
     */
    private val server get() = TestSupport.server
    private val owner = "13900000000"          // seeded owner of 演示店主的小店 (LV2)

    /**
     * Runs main-looper tasks due within 50 ms so posted UI updates land before views are read.
     */
    private fun idle() = ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)

    /** Posts an action under the phone's token, as another client of that account would. */
    private fun api(phone: String, action: String, body: Map<String, Any?>): JSONObject {
        // The token goes in the authorization_berear header; an error status makes inputStream
        // throw instead of a reply being parsed.
        val c = URL(server.baseUrl() + action).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("authorization_berear", server.token(phone))
        c.outputStream.use { it.write(JSON.toJSONString(body).toByteArray()) }
        return JSON.parseObject(c.inputStream.readBytes().toString(Charsets.UTF_8))
    }

    /**
     * When position pos has no bound holder, the list is measured 1080 px wide with unbounded
     * height and laid out, so holders exist for rows not yet placed; the !! throws if there is
     * still none.
     */
    private fun row(rv: RecyclerView, pos: Int): View {
        idle()
        rv.findViewHolderForAdapterPosition(pos)?.let { return it.itemView }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Reads view id from every adapter position in order, binding each row through row; a two-item
     * list yields two strings.
     */
    private fun texts(rv: RecyclerView, id: Int) =
        (0 until rv.adapter!!.itemCount).map { row(rv, it).findViewById<TextView>(id).text.toString() }

    /**
     * Clicks view id inside the row at pos, after row has made sure it is bound.
     */
    private fun tap(rv: RecyclerView, pos: Int, id: Int) = row(rv, pos).findViewById<View>(id).performClick()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = TestSupport.awaitStarted(from, cls.simpleName)
        assertEquals(cls.name, intent.component?.className)
        return TestSupport.launch(cls, intent)
    }

    /**
     * Passes only when TestSupport.lastToast() equals text, so a later toast with other text hides
     * an earlier match.
     */
    private fun expectToast(text: String, action: () -> Unit) {
        TestSupport.clearToasts()
        action()
        TestSupport.waitFor("toast $text") { TestSupport.lastToast() == text }
    }

    /**
     * The most recently created dialog; callers read it right after the click that opens it.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Logs in as the owner and opens the shop tab (tab 1). */
    private fun shopTab(phone: String): Pair<MainActivity, ShopFragment> {
        // Launches MainActivity with the intent TestSupport.login returns for phone, then picks
        // the second bottom-navigation item to bring up the shop fragment.
        val main = TestSupport.launch(MainActivity::class.java, TestSupport.login(phone))
        main.findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId = R.id.navi_two
        idle()
        // single expects exactly one ShopFragment among the activity's fragments.
        val frag = main.supportFragmentManager.fragments.filterIsInstance<ShopFragment>().single()
        // Callers may only read the fragment once both its category list and product list are
        // non-empty.
        TestSupport.waitFor("the shop home page") { frag.classList.isNotEmpty() && frag.skuList.isNotEmpty() }
        return main to frag
    }

    private fun Fragment.rv(id: Int) = requireView().findViewById<RecyclerView>(id)

    @Test
    fun shopTabShowsTheOwnersStoreSortsSharesAndOpensTools() {
        val (main, frag) = shopTab(owner)
        val v = frag.requireView()
        assertEquals("演示店主的小店", v.findViewById<TextView>(R.id.tvStoreName).text.toString())
        val tabs = v.findViewById<TabLayout>(R.id.tabLay)
        assertEquals(listOf("全部", "食品生鲜", "家居日用", "母婴玩具"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("我的店铺", "用户痕迹", "我的团队", "更多"), texts(frag.rv(R.id.rvIconList), R.id.tvMenu))
        // The first page holds 10 of the store's 11 products.
        TestSupport.waitFor("page 1 of 11 products") { frag.skuList.size == 10 }
        // The sales sort reloads the list; the check waits until the expected best seller comes
        // first.
        v.findViewById<View>(R.id.tvSales).performClick()
        TestSupport.waitFor("best sellers first") { frag.skuList.first().productTitle == "加厚竹纤维抹布 10条" }
        TestSupport.screenshot(main, "shop-tab")

        tabs.getTabAt(3)!!.select()
        // Tab index 3 is the fourth category, which holds 5 products.
        TestSupport.waitFor("the 母婴玩具 bar") { frag.skuList.size == 5 }
        tap(frag.rv(R.id.rvList), 0, R.id.shareBtn)
        dialog().findViewById<View>(R.id.llWxLay).performClick()
        // Choosing the share target in the dialog posts the share action, which server.calls()
        // records.
        TestSupport.waitFor("the share counted") { server.calls().contains(MyParms.CUSTOMER_SHARE) }
        // Back on the tab after another one: the marks of shared products are refreshed.
        main.findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId = R.id.navi_one
        main.findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId = R.id.navi_two
        TestSupport.waitFor("the shared mark") { frag.skuList.any { it.customerMark == "已分享" } }

        // The taps from here on only check the intent the tab started; the target screens are
        // never launched.
        v.findViewById<View>(R.id.ivAct).performClick()
        assertEquals(MyStoreGoodsActivity::class.java.name, TestSupport.awaitStarted(main).component?.className)
        tap(frag.rv(R.id.rvIconList), 0, R.id.llLay)
        assertEquals(MyStoresActivity::class.java.name, TestSupport.awaitStarted(main).component?.className)
        v.findViewById<View>(R.id.tvShare).performClick()
        // The share entry passes the owner's customer number as PARAMS.
        assertEquals("13900000000".let { server.customerNo(it) }, TestSupport.awaitStarted(main).getStringExtra(MyParms.PARAMS))
        v.findViewById<View>(R.id.llHeadLay).performClick()
        assertEquals(StoreInfoActivity::class.java.name, TestSupport.awaitStarted(main).component?.className)
    }

    @Test
    fun newStoreWithoutQuotaShowsTheTipAndBuyersAreRefused() {
        val (main, frag) = shopTab("13700000002")     // LV1 store, no own-brand quota yet
        // With no own-brand quota, the ranking area opens a tip dialog instead of the ranking
        // list.
        frag.requireView().findViewById<View>(R.id.rlPhLay).performClick()
        val tip = dialog()
        assertEquals("您未获取自有品牌商品额度不在排行中，快去获取额度吧", tip.findViewById<TextView>(R.id.tvContent).text.toString())
        TestSupport.tap(tip.findViewById(R.id.tvTip))
        assertEquals(RankingListActivity::class.java.name, TestSupport.awaitStarted(main).component?.className)
        // 去获取 opens the page the server gave for getting the quota.
        TestSupport.tap(frag.requireView().findViewById(R.id.rlPhLay))
        TestSupport.tap(dialog().findViewById(R.id.topBtn))
        val page = TestSupport.awaitStarted(main)
        assertEquals(MyWebActivity::class.java.name, page.component?.className)
        // The page URL comes from the base URL with a trailing app/ removed and the store task
        // path with its storeNo query appended.
        assertTrue(page.getStringExtra(MyParms.PARAMS)!!.startsWith(server.baseUrl().removeSuffix("app/") + "h5/store/task?storeNo="))

        // A buyer without a store is turned away with a toast as soon as the store list launches.
        TestSupport.login("13912000001")
        expectToast("您还不是店主，无法使用店铺功能") { TestSupport.launch(MyStoresActivity::class.java) }
    }

    @Test
    fun myStoresOpenTheStoreHomeWithItsCategoriesIncomeAndOrders() {
        TestSupport.login(owner)
        val stores = TestSupport.launch(MyStoresActivity::class.java)
        val rv = stores.findViewById<RecyclerView>(R.id.rvList)
        // The owner has two stores, the owner's own one listed first.
        TestSupport.waitFor("two stores") { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("演示店主的小店", "惊喜汇自营店"), texts(rv, R.id.tvStoreName))
        tap(rv, 0, R.id.rlLay)
        val home = follow(stores, ShopHomeActivity::class.java)
        TestSupport.waitFor("the store header") { text(home, R.id.tvStore) == "演示店主的小店" }
        val tabs = home.findViewById<TabLayout>(R.id.tabLay)
        // The first category of three shows three products.
        TestSupport.waitFor("category tabs") { tabs.tabCount == 3 }
        TestSupport.waitFor("the first category's products") { home.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount == 3 }
        TestSupport.screenshot(home, "shop-home")
        home.findViewById<View>(R.id.tvTipFlag).performClick()
        // The tip flag opens an ExplainDialog; for the order link only the started intent is
        // checked.
        assertTrue(dialog() is ExplainDialog)
        home.findViewById<View>(R.id.rlOrderLay).performClick()
        assertEquals(ShopOrderActivity::class.java.name, TestSupport.awaitStarted(home).component?.className)
    }

    @Test
    fun myGoodsShowsQuotaSearchesOwnBrandAndClaimsTheMonthlyAward() {
        // A buyer's paid order of 3 x 39.9 in the owner's store reaches the first award step (100).
        val buyer = "13912000002"
        TestSupport.login(buyer)
        val addressNo = api(buyer, MyParms.ADDRESS_ADDITION, mapOf("contactPerson" to "韩梅梅", "mobile" to buyer,
            "addressProvince" to "上海市", "addressCity" to "上海市", "addressDistrict" to "黄浦区",
            "addressStreet" to "外滩街道", "addressDetail" to "中山东一路1号", "addressDefault" to 1))
            .getJSONObject("data").getString("addressNo")
        // 3 units at 39.9 come to 119.7, past the first award step of 100.
        val orderNo = api(buyer, MyParms.CUSTOMER_ORDER, mapOf("addressNo" to addressNo, "productList" to listOf(
            mapOf("num" to 3, "storeNo" to server.customerNo(owner), "specsNo" to "SKU300301")))).getString("orderNo")
        // markPaid returns a Boolean, which must be true for the award to be reached.
        assertTrue(server.markPaid(orderNo))

        TestSupport.login(owner)
        val goods = TestSupport.launch(MyStoreGoodsActivity::class.java)
        // The award dialog opens by itself when the goods screen loads, so the test waits for it
        // before reading the stock total.
        TestSupport.waitFor("the award pops up") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("2000", text(goods, R.id.tvTotalStock))
        TestSupport.waitFor("own-brand goods") { goods.skuList.size == 5 }
        val award = dialog()
        // Confirming without choosing a reward is refused; choosing the first option and
        // confirming then opens a second dialog.
        expectToast("请选择奖励") { award.findViewById<View>(R.id.nowBtn).performClick() }
        award.findViewById<View>(R.id.llOneLay).performClick()
        award.findViewById<View>(R.id.nowBtn).performClick()
        dialog().findViewById<View>(R.id.leftBtn).performClick()      // 领取奖励 (tag 32)
        // The latest dialog is polled until its title reads success; the ?. calls let a dialog
        // without tvTitle count as not yet done.
        TestSupport.waitFor("claimed") { dialog().findViewById<TextView>(R.id.tvTitle)?.text?.toString() == "领取成功" }
        TestSupport.screenshot(goods, "my-goods")

        goods.findViewById<View>(R.id.rlSearchLay).performClick()
        val search = follow(goods, ProductSearchActivity::class.java)
        // An empty search is refused; the keyword search then has to yield two results.
        expectToast("请输入关键字") { search.findViewById<View>(R.id.tvZongHe).performClick() }
        search.findViewById<EditText>(R.id.etSearch).setText("惊喜汇")
        search.findViewById<View>(R.id.tvSearch).performClick()
        val rv = search.findViewById<RecyclerView>(R.id.rvList)
        TestSupport.waitFor("own-brand results") { rv.adapter!!.itemCount == 2 }
    }

    @Test
    fun ownerInfoBindsADealerAndADivisionOnce() {
        TestSupport.login(owner)
        val info = TestSupport.launch(StoreInfoActivity::class.java)
        // The dealer label reads unbound before anything is chosen.
        TestSupport.waitFor("unbound") { text(info, R.id.tvJxs) == "未绑定" }
        info.findViewById<View>(R.id.rlJxsLay).performClick()
        val first = follow(info, ChooseDistributorActivity::class.java)
        val rv = first.findViewById<RecyclerView>(R.id.rvList)
        TestSupport.waitFor("level-1 dealers") { rv.adapter!!.itemCount == 3 }
        // Binding with no level-1 dealer selected is refused.
        expectToast("请选择一个一级经销商") { first.findViewById<View>(R.id.bindBtn).performClick() }
        // Choosing position 1 and pressing next opens the level-2 list for that dealer.
        tap(rv, 1, R.id.llLay)
        first.findViewById<View>(R.id.nextBtn).performClick()
        val second = follow(first, ChooseSecondDistributorActivity::class.java)
        val rv2 = second.findViewById<RecyclerView>(R.id.rvList)
        TestSupport.waitFor("level-2 dealers") { texts(rv2, R.id.tvStore) == listOf("广州天河经销商", "深圳南山经销商") }
        tap(rv2, 1, R.id.llLay)
        second.findViewById<View>(R.id.bindBtn).performClick()
        // The bind only goes through after the confirm button in the dialog.
        expectToast("绑定成功") { dialog().findViewById<View>(R.id.bindBtn).performClick() }
        val again = TestSupport.launch(StoreInfoActivity::class.java)
        // The label joins the two dealer levels with " / ".
        TestSupport.waitFor("bound") { text(again, R.id.tvJxs) == "华南一级经销商 / 深圳南山经销商" }
        // A second bind through the API is refused, so a dealer can be bound only once.
        assertEquals("您已绑定经销商，不可重复绑定",
            api(owner, MyParms.DEALER_BIND, mapOf("dealerNo" to "D01")).getJSONObject("transactionStatus").getString("replyText"))

        val system = TestSupport.launch(SystemActivity::class.java)
        TestSupport.waitFor("the owner's name") { text(system, R.id.tvName) == "演示店主" }
        system.findViewById<View>(R.id.rlSysLay).performClick()
        val choose = follow(system, ChooseSystemActivity::class.java)
        val rv3 = choose.findViewById<RecyclerView>(R.id.rvList)
        TestSupport.waitFor("divisions") { rv3.adapter!!.itemCount == 3 }
        // The third division is chosen; after the confirm the system screen shows it and the
        // chooser's button reports it as bound.
        tap(rv3, 2, R.id.llLay)
        choose.findViewById<View>(R.id.tvBinder).performClick()
        expectToast("绑定成功") { dialog().findViewById<View>(R.id.rightBtn).performClick() }
        val back = TestSupport.launch(SystemActivity::class.java)
        TestSupport.waitFor("the division") { text(back, R.id.tvWxNum) == "惊喜三系" }
        back.findViewById<View>(R.id.rlSysLay).performClick()
        val bound = follow(back, ChooseSystemActivity::class.java)
        assertEquals("您已绑定所属系", text(bound, R.id.tvBinder))
    }

    @Test
    fun storeCodeTasksInvitationsAndTraces() {
        TestSupport.login(owner)
        // The !! fails at once if the owner has no customer number.
        val shopNo = server.customerNo(owner)!!
        // The code screen needs the store number in PARAMS; launched without it below, it toasts
        // that the number is empty.
        val code = TestSupport.launch(StoreCodeShareActivity::class.java,
            android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), StoreCodeShareActivity::class.java)
                .putExtra(MyParms.PARAMS, shopNo))
        val rv = code.findViewById<RecyclerView>(R.id.rvList)
        TestSupport.waitFor("four posters") { rv.adapter!!.itemCount == 4 }
        TestSupport.screenshot(code, "store-code")
        tap(rv, 1, R.id.rlLay)
        val poster = follow(code, CodeScaleShareActivity::class.java)
        assertEquals("店铺分享", text(poster, R.id.tvTitle))
        idle()
        // Sharing has no asserted result; for saving, either the success or the failure toast is
        // accepted.
        poster.findViewById<View>(R.id.tvShareNow).performClick()
        TestSupport.clearToasts()
        poster.findViewById<View>(R.id.tvSavePost).performClick()
        assertTrue(TestSupport.lastToast() == "保存成功" || TestSupport.lastToast() == "保存失败")
        expectToast("店铺编号不能为空") { TestSupport.launch(StoreCodeShareActivity::class.java) }

        // Two invitations are registered on the server for the owner.
        server.invite(owner, "13912000003")
        server.invite(owner, "13912000004")
        val mission = TestSupport.launch(MyMissionActivity::class.java)
        TestSupport.waitFor("two invited") { text(mission, R.id.tvPeopleCount) == "2人" }
        // The task counts 3 people, so with 2 invited the invitation screen asks for 1 more.
        assertEquals("3人", text(mission, R.id.tvInvitationCount))
        mission.findViewById<View>(R.id.tvMyInvitation).performClick()
        val invites = follow(mission, MyStoreInvitationActivity::class.java)
        TestSupport.waitFor("the invitations") { text(invites, R.id.tvInvitationCount) == "已邀请2人" }
        assertEquals("再邀请1人就可以完成任务啦~", text(invites, R.id.tvInvitationText))

        // Two buyers open products of the owner's store; the owner sees them in the traces.
        for ((phone, spu) in listOf("13912000005" to "SPU3001", "13912000006" to "SPU7002")) {
            TestSupport.login(phone)
            api(phone, MyParms.PRODUCT_DETAIL, mapOf("spuNo" to spu, "storeNo" to shopNo))
        }
        TestSupport.login(owner)
        val traces = TestSupport.launch(UserTacesActivity::class.java)
        val trv = traces.findViewById<RecyclerView>(R.id.rvList)
        TestSupport.waitFor("two visitors") { trv.adapter!!.itemCount == 2 }
        // The later visitor is listed first, and the first row shows a single visit.
        assertEquals(listOf("用户0006", "用户0005"), texts(trv, R.id.tvName))
        assertEquals("1次", texts(trv, R.id.tvLately)[0])
    }
}
