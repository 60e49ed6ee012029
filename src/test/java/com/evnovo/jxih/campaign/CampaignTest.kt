/*
 * Drives the app's campaign screens through Robolectric, starting from the places the app links to
 * them: a Me-tab service entry, the market tab's notice, flash-sale row or menu, or a direct
 * launch where no caller exists. Each test logs a phone number in, opens MainActivity on a bottom
 * tab, taps through and waits until the lists have loaded from the test server. The row helper
 * binds one adapter position into a new holder without layout, and tap, find and meEntry rely on
 * it to read or click any row. open asserts the intent's target before launching, so a wrong
 * navigation fails at once instead of in a later wait. Setup the app does not do itself (another
 * client's requests, friends joining through an invite) is done on the server through api and
 * server.invite.
 */
package com.evnovo.jxih.campaign

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.TestSupport
import com.evnovo.jxih.TestSupport.lastToast
import com.evnovo.jxih.TestSupport.server
import com.evnovo.jxih.TestSupport.waitFor
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.act.ActivePageStyleActivity
import com.evnovo.jxih.activity.act.FreeNewComersActivity
import com.evnovo.jxih.activity.act.IconToHotActivity
import com.evnovo.jxih.activity.act.LimitedKillActivity
import com.evnovo.jxih.activity.act.SkyWalkerActivity
import com.evnovo.jxih.activity.act.SkywalkerListActivity
import com.evnovo.jxih.activity.common.LotteryRecordActivity
import com.evnovo.jxih.activity.common.MyTaskActivity
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.common.PreferentialPurchaseActivity
import com.evnovo.jxih.activity.coupon.FreeCouponActivity
import com.evnovo.jxih.activity.coupon.InvitationRecordActivity
import com.evnovo.jxih.activity.coupon.MyCouponListActivity
import com.evnovo.jxih.activity.deatils.PublicProductsDetailsActivity
import com.evnovo.jxih.fragment.MarketSurpriseFragment
import com.evnovo.jxih.fragment.MyFragment
import com.evnovo.jxih.iml.MyParms
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/**
 * Campaign pages, flash sale, sky-walker goods, free coupons and invitations, my coupons
 * (give away, 优惠购), lottery prizes and tasks, reached as the app reaches them, against the
 * stand-in server. Friends signing up through a shared mini-program link happen outside the app:
 * server.invite stands for that.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CampaignTest {
    /** Posts an action as another client of the account would (e.g. a second phone). */
    private fun api(phone: String, action: String, body: Map<String, Any?>): JSONObject {
        // Sends a POST to the server's base URL plus the action path. It carries the account's
        // token in the authorization_berear header, so the server treats it as the same account
        // the app uses. The body map is sent as JSON text, and the whole reply is read as UTF-8
        // and parsed into a JSONObject. With HttpURLConnection, reading inputStream on an error
        // status throws, which fails the test there.
        val c = URL(server.baseUrl() + action).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("authorization_berear", server.token(phone))
        c.outputStream.use { it.write(JSON.toJSONString(body).toByteArray()) }
        return JSON.parseObject(c.inputStream.readBytes().toString(Charsets.UTF_8))
    }

    /**
     * Searches the activity's whole window; the list id defaults to rvList, the id most of these
     * screens use.
     */
    private fun count(a: Activity, id: Int = R.id.rvList) = count(a.window.decorView, id)

    /**
     * Yields 0 when the view, the list or its adapter does not exist yet, so a waitFor condition
     * can be polled before the screen has built its list.
     */
    private fun count(v: View?, id: Int) = v?.findViewById<RecyclerView?>(id)?.adapter?.itemCount ?: 0

    /** The view of Main's tab fragment of this class, once it exists. */
    private fun tabView(main: MainActivity, cls: Class<*>): View {
        // The tab's fragment and its view appear only after the tab tap has been handled, so the
        // fragment manager is polled; the condition passes only with a non-null view.
        var v: View? = null
        waitFor("the tab ${cls.simpleName}") {
            v = main.supportFragmentManager.fragments.firstOrNull { cls.isInstance(it) }?.view
            v != null
        }
        return v!!
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Binds row [pos] of the list as the adapter does and returns its view. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // A new holder of the row's own view type is created and bound at pos, bypassing layout.
        // Rows off screen are therefore reachable, and click listeners set in onBindViewHolder act
        // on that row's data. The cast is unchecked because the adapter's holder type is unknown
        // here.
        @Suppress("UNCHECKED_CAST")
        val ad = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val vh = ad.onCreateViewHolder(rv, ad.getItemViewType(pos))
        ad.onBindViewHolder(vh, pos)
        return vh.itemView
    }

    /** Taps view [id] of row [pos]. */
    private fun tap(rv: RecyclerView, pos: Int, id: Int) {
        // The click goes to a freshly bound copy of the row, not to an on-screen view, so it works
        // for any position the adapter has.
        row(rv, pos).findViewById<View>(id).performClick()
    }

    /** The first row whose view [textId] shows [text]. */
    private fun find(rv: RecyclerView, textId: Int, text: String): Int =
        (0 until rv.adapter!!.itemCount).first { text(row(rv, it), textId) == text }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        // Fails early with both class names when the app starts a different screen than the test
        // expects.
        assertEquals(cls.name, intent.component?.className)
        return TestSupport.launch(cls, intent)
    }

    /** Logs in and opens a bottom tab of Main. */
    private fun mainTab(phone: String, tab: Int): MainActivity {
        // login returns the intent that Main is launched with for this phone number.
        val main = TestSupport.launch(MainActivity::class.java, TestSupport.login(phone))
        // The tab argument is the id of a bottom navigation view, e.g. navi_three for the market
        // tab and navi_five for Me.
        main.findViewById<View>(tab).performClick()
        return main
    }

    /** Taps a Me-tab service entry by its name once the adverts have added it. */
    private fun meEntry(main: MainActivity, name: String): Intent {
        // The service list is filled from adverts fetched after the Me tab shows, so the entry is
        // waited for by its tvMenu text before its llLay is tapped. The intent started from main
        // is then returned.
        val rv = tabView(main, MyFragment::class.java).findViewById<RecyclerView>(R.id.rvServiceList)
        waitFor("the entry $name") { (0 until count(main, R.id.rvServiceList)).any { text(row(rv, it), R.id.tvMenu) == name } }
        tap(rv, find(rv, R.id.tvMenu, name), R.id.llLay)
        return TestSupport.awaitStarted(main, name)
    }

    @Test
    fun campaignPagesListSearchAndEnd() {
        val phone = "13911000001"
        // The "会员专区" entry of the Me tab is expected to lead to IconToHotActivity, which lists 10
        // campaign goods.
        val hot = open(IconToHotActivity::class.java, meEntry(mainTab(phone, R.id.navi_five), "会员专区"))
        waitFor("the campaign goods") { count(hot) == 10 }
        assertEquals("春季焕新节", text(hot.window.decorView, R.id.tvTitle))
        TestSupport.screenshot(hot, "campaign-page")
        // A matching search term narrows the list to 1 row. A term with no match then shows
        // tvSearchEmpty while the list keeps its previous single row.
        hot.findViewById<EditText>(R.id.etName).setText("耳机")
        hot.findViewById<View>(R.id.tvSearch).performClick()
        waitFor("the search result") { count(hot) == 1 }
        hot.findViewById<EditText>(R.id.etName).setText("电视机")
        hot.findViewById<View>(R.id.tvSearch).performClick()
        waitFor("no result") { hot.findViewById<View>(R.id.tvSearchEmpty).visibility == View.VISIBLE }
        assertEquals("暂无搜索结果", text(hot.window.decorView, R.id.tvSearchEmpty))
        assertEquals(1, count(hot))
        // The card of the remaining row starts the details screen with that product's SPU number
        // in PARAMS.
        tap(hot.findViewById(R.id.rvList), 0, R.id.cvLay)
        val detail = TestSupport.nextStarted(hot)!!
        assertEquals(PublicProductsDetailsActivity::class.java.name, detail.component?.className)
        assertEquals("SPU1001", detail.getStringExtra(MyParms.PARAMS))

        // The market tab's notice opens the newcomer page (small pictures).
        val market = mainTab(phone, R.id.navi_three)
        val tab = tabView(market, MarketSurpriseFragment::class.java)
        // The tag on llSikllLay is set once the market tab's data has been bound, so waiting for
        // it ensures the notice image is ready to be tapped.
        waitFor("the notice") { tab.findViewById<View>(R.id.llSikllLay).tag != null }
        tab.findViewById<View>(R.id.ivActContent).performClick()
        val newcomers = open(FreeNewComersActivity::class.java, TestSupport.awaitStarted(market))
        waitFor("the newcomer gifts") { count(newcomers) == 3 }
        newcomers.findViewById<View>(R.id.ivShare).performClick() // through the WeChat SDK: no WeChat here

        // A store owner's campaign page, opened as the shop tab opens it; a campaign that is over.
        val owner = Intent(hot, ActivePageStyleActivity::class.java)
            .putExtra(MyParms.PARAMS, "ACT2001").putExtra(MyParms.PARAMS_VALUE, "")
        // A store owner's page is reached with a campaign number in PARAMS and an empty
        // PARAMS_VALUE; the server gives it 6 goods.
        val page = TestSupport.launch(ActivePageStyleActivity::class.java, owner)
        waitFor("the owner's campaign goods") { count(page) == 6 }
        // ACT1002 is a campaign the server reports as over: the page shows a dialog and its list
        // stays empty.
        val ended = TestSupport.launch(IconToHotActivity::class.java,
            Intent(hot, IconToHotActivity::class.java).putExtra(MyParms.PARAMS, "ACT1002"))
        waitFor("the campaign-over dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(0, count(ended))
    }

    @Test
    fun flashSaleSlotsFromMarketTab() {
        val market = mainTab("13911000002", R.id.navi_three)
        val tab = tabView(market, MarketSurpriseFragment::class.java)
        // The flash-sale row is tagged with the sale's number once bound, and tapping it opens
        // LimitedKillActivity.
        waitFor("the flash sale row") { tab.findViewById<View>(R.id.llSikllLay).tag == "SK1001" }
        tab.findViewById<View>(R.id.llSikllLay).performClick()
        val kill = open(LimitedKillActivity::class.java, TestSupport.awaitStarted(market))
        waitFor("the running slot") { count(kill) == 3 }
        // tvHour fills only once the countdown has started, and a running slot labels it "距离结束还有".
        waitFor("the countdown") { text(kill.window.decorView, R.id.tvHour).isNotEmpty() }
        assertEquals("距离结束还有", text(kill.window.decorView, R.id.tvTime))
        TestSupport.screenshot(kill, "flash-sale")
        val tabs = kill.findViewById<TabLayout>(R.id.tabChoose)
        // Tab 2 is a slot yet to start: it has 2 goods and the label becomes "距离开始还有".
        tabs.getTabAt(2)!!.select()
        waitFor("the next slot") { count(kill) == 2 }
        assertEquals("距离开始还有", text(kill.window.decorView, R.id.tvTime))
        val rv = kill.findViewById<RecyclerView>(R.id.rvList)
        // The first row of that slot passes its SPU number to the details screen.
        tap(rv, 0, R.id.rlKillLay)
        assertEquals("SPU2002", TestSupport.nextStarted(kill)!!.getStringExtra(MyParms.PARAMS))
    }

    @Test
    fun skyWalkerGoodsAndInvitedList() {
        val phone = "13911000003"
        val market = mainTab(phone, R.id.navi_three)
        val tab = tabView(market, MarketSurpriseFragment::class.java)
        val menu = tab.findViewById<RecyclerView>(R.id.rvMenuList)
        // The market menu has 9 entries, and the last, index 8, opens SkyWalkerActivity with 5
        // goods.
        waitFor("the market menu") { count(tab, R.id.rvMenuList) == 9 }
        tap(menu, 8, R.id.llLay)
        val sky = open(SkyWalkerActivity::class.java, TestSupport.awaitStarted(market))
        waitFor("the sky-walker goods") { count(sky) == 5 }
        // SkywalkerListActivity has no caller in the app: started directly.
        server.invite(phone, "13911000031")
        server.invite(phone, "13911000032")
        val list = TestSupport.launch(SkywalkerListActivity::class.java)
        waitFor("the invited list") { count(list) == 2 }
        // Row 0 copies the WeChat id of the second invitee, so the invited list shows the most
        // recent invite first.
        tap(list.findViewById(R.id.rvList), 0, R.id.tvCopy)
        assertEquals("复制成功", lastToast())
        // The copied text is read back through the application's ClipboardManager.
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("wx_13911000032", clip.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun freeCouponsInviteClaimShareAndRecords() {
        val phone = "13911000004"
        // The "会员福利" entry of the Me tab opens FreeCouponActivity.
        val coupons = open(FreeCouponActivity::class.java, meEntry(mainTab(phone, R.id.navi_five), "会员福利"))
        val reds = coupons.findViewById<RecyclerView>(R.id.rvRedList)
        waitFor("the red packets") { count(coupons, R.id.rvRedList) == 3 }
        // For a running campaign the packet list is shown and tvShow, used for a missing campaign,
        // is hidden. rvList holds 2 rows of its own.
        assertTrue(coupons.findViewById<View>(R.id.rvRedList).isShown && !coupons.findViewById<View>(R.id.tvShow).isShown)
        assertEquals(2, count(coupons, R.id.rvList))
        // No friend invited yet: the packet cannot be claimed.
        tap(reds, 0, R.id.llLay)
        // With no invites the tap shows a dialog and claims nothing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        server.invite(phone, "13911000041")
        server.invite(phone, "13911000042")
        // The page is launched again with the same intent so it reloads the invite count after the
        // two invites.
        val again = TestSupport.launch(FreeCouponActivity::class.java, coupons.intent)
        waitFor("the invites") { text(again.window.decorView, R.id.tvYaoQing).contains("累计邀请2个好友") }
        tap(again.findViewById(R.id.rvRedList), 0, R.id.llLay)
        // Packet 0 can now be claimed, and the summary counts one claimed packet.
        waitFor("the claim") { lastToast() == "领取成功" }
        waitFor("the claimed count") { text(again.window.decorView, R.id.tvYaoQing).endsWith("已领取1个红包") }
        // Claimed meanwhile on another phone: the server refuses and its reply shows.
        api(phone, MyParms.COUPON_EXCHANGE, mapOf("activityId" to "CA1001", "couponId" to 4))
        tap(again.findViewById(R.id.rvRedList), 1, R.id.llLay)
        waitFor("the refusal") { lastToast() == "该红包已领取" }
        // Both coupons now belong to the account: the one claimed in the app and the one claimed
        // through api.
        assertTrue(server.couponNames(phone).containsAll(listOf("邀请有礼无门槛红包", "邀请有礼优惠购券")))
        TestSupport.screenshot(again, "free-coupons")

        // The invitation button opens a share dialog, and the page then asks the server for the
        // mini-program code through WX_COUPON.
        again.findViewById<View>(R.id.btnInvitation).performClick()
        val share = ShadowDialog.getLatestDialog()
        waitFor("the mini-program code") { server.calls().contains(MyParms.WX_COUPON) }
        share.findViewById<View>(R.id.llCopy).performClick()
        assertEquals("复制文案成功", lastToast())
        share.findViewById<View>(R.id.llWxFriend).performClick() // WeChat SDK: no WeChat app here

        // The invitation records list the 2 invited friends, and the rbMyRed switch shows the 2
        // packets claimed above.
        again.findViewById<View>(R.id.rlInvitation).performClick() // the row around 我的邀请记录
        val records = open(InvitationRecordActivity::class.java, TestSupport.nextStarted(again)!!)
        waitFor("the invited friends") { count(records) == 2 }
        records.findViewById<View>(R.id.rbMyRed).performClick()
        waitFor("the claimed packets") { count(records, R.id.rvRedList) == 2 }

        // CA0901 is an ended campaign: the dialog shows and couponLay stays visible.
        val over = TestSupport.launch(FreeCouponActivity::class.java,
            Intent(again, FreeCouponActivity::class.java).putExtra(MyParms.PARAMS, "CA0901"))
        waitFor("the campaign-over dialog") { ShadowDialog.getLatestDialog()?.isShowing == true && over.findViewById<View>(R.id.couponLay).visibility == View.VISIBLE }
        // A campaign that doesn't exist: only its message and the button that closes the page.
        val none = TestSupport.launch(FreeCouponActivity::class.java, Intent(again, FreeCouponActivity::class.java).putExtra(MyParms.PARAMS, "CA0000"))
        // For an unknown campaign number only the message and finishBtn are shown, and tapping
        // finishBtn finishes the page.
        waitFor("the missing campaign") { none.findViewById<View>(R.id.tvShow).isShown }
        assertFalse(none.findViewById<View>(R.id.rvRedList).isShown)
        TestSupport.tap(none.findViewById(R.id.finishBtn))
        assertTrue(none.isFinishing)
    }

    @Test
    fun myCouponsGiveAwayAndPreferentialPurchase() {
        val phone = "13911000005"
        val friend = "13911000051"
        // The friend is logged in once so the server knows the number as a member; the transfer
        // below is accepted only for a registered number.
        TestSupport.login(friend)
        val main = mainTab(phone, R.id.navi_five)
        // Two invites make the packets claimable, and claiming coupon ids 3 and 4 through api
        // gives the account the 5 coupons the list waits for.
        server.invite(phone, "13911000052")
        server.invite(phone, "13911000053")
        for (id in listOf(3, 4)) api(phone, MyParms.COUPON_EXCHANGE, mapOf("activityId" to "CA1001", "couponId" to id))
        val list = open(MyCouponListActivity::class.java, meEntry(main, "我的卡券"))
        val rv = list.findViewById<RecyclerView>(R.id.rvList)
        waitFor("my coupons") { count(list) == 5 }
        TestSupport.screenshot(list, "my-coupons")

        // The transfer dialog checks an empty number on the device, so its tip is set at once,
        // while an unregistered number is refused by the server and is waited for.
        tap(rv, 3, R.id.tvTransfer)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tvCheck).performClick()
        assertEquals("请输入手机号码", text(dialog.window!!.decorView, R.id.tvErrorTip))
        dialog.findViewById<EditText>(R.id.etPhone).setText("13911000059")
        dialog.findViewById<View>(R.id.tvCheck).performClick()
        waitFor("the refusal") { text(dialog.window!!.decorView, R.id.tvErrorTip) == "该手机号未注册惠享会员" }
        dialog.findViewById<EditText>(R.id.etPhone).setText(friend)
        dialog.findViewById<View>(R.id.tvCheck).performClick()
        // A registered number makes the dialog show that member's nickname. Confirming moves the
        // coupon, so the list drops to 4 and the server lists it under the friend.
        waitFor("the receiver") { text(dialog.window!!.decorView, R.id.tvName) == server.nickname(friend) }
        dialog.findViewById<View>(R.id.sureBtn).performClick()
        waitFor("the transfer") { lastToast() == "转赠成功" && count(list) == 4 }
        assertTrue(server.couponNames(friend).contains("邀请有礼无门槛红包"))

        // The row whose price shows "30" is found by text, and its use button opens
        // PreferentialPurchaseActivity with that coupon's 4 goods.
        tap(rv, find(rv, R.id.tvCouponPrice, "30"), R.id.tvUse)
        val buy = open(PreferentialPurchaseActivity::class.java, TestSupport.nextStarted(list)!!)
        waitFor("the goods of the coupon") { count(buy) == 4 }
        assertEquals("满99元可用", text(buy.window.decorView, R.id.tvUserCondition))
        // No delivery address yet: the app asks for one first.
        tap(buy.findViewById(R.id.rvList), 0, R.id.rlLay)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun lotteryPrizesAndTasks() {
        // This phone number has two prizes on the server. The drag-to-gift view of the market tab
        // opens LotteryRecordActivity.
        val market = mainTab("13800000000", R.id.navi_three)
        tabView(market, MarketSurpriseFragment::class.java).findViewById<View>(R.id.dragToGift).performClick()
        val prizes = open(LotteryRecordActivity::class.java, TestSupport.nextStarted(market)!!)
        waitFor("the prizes") { count(prizes) == 2 }
        tap(prizes.findViewById(R.id.rvList), 0, R.id.tvCopy)
        assertEquals("复制成功", lastToast())
        // Someone with no prize is sent to the lottery page.
        TestSupport.login("13911000006")
        val none = TestSupport.launch(LotteryRecordActivity::class.java)
        // With no prizes, llEmptyLay shows, and tvToLuck opens MyWebActivity on the h5 lottery
        // page with the userId query.
        waitFor("the empty list") { none.findViewById<View>(R.id.llEmptyLay).visibility == View.VISIBLE }
        none.findViewById<View>(R.id.tvToLuck).performClick()
        val web = TestSupport.nextStarted(none)!!
        assertEquals(MyWebActivity::class.java.name, web.component?.className)
        assertTrue(web.getStringExtra(MyParms.PARAMS)!!.contains("h5/lotto.html?userId="))
        // MyTaskActivity has no caller in the app: started directly.
        val tasks = TestSupport.launch(MyTaskActivity::class.java)
        // MyTaskActivity loads 3 monthly tasks for the logged-in account.
        waitFor("the monthly tasks") { count(tasks) == 3 }
    }
}
