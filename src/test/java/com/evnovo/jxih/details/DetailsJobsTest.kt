/*
 * Robolectric tests that walk a buyer through product details, spec sheets, cart, sharing, posters
 * and store pages, checking toasts, view text, activity fields and started intents. Each test logs
 * in its own account and reaches a details screen, mostly through the home search. Replies and
 * delayed posts land on the paused main looper, so every wait goes through until, which advances
 * the looper and polls a condition. Screens are chained by follow, which launches the intent the
 * previous screen started. Dialogs are read as the latest one shown, so each dialog() call must
 * come right after the click that opens it.
 */
package com.evnovo.jxih.details

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evnovo.jxih.R
import com.evnovo.jxih.TestSupport
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.common.EvaluationDetailsActivity
import com.evnovo.jxih.activity.common.PreviewImagesActivity
import com.evnovo.jxih.activity.common.SearchActivity
import com.evnovo.jxih.activity.common.SearchCommuneActivity
import com.evnovo.jxih.activity.common.ShoppingCartActivity
import com.evnovo.jxih.activity.common.SubmitOrderActivity
import com.evnovo.jxih.activity.deatils.CommuneProductsDetailsActivity
import com.evnovo.jxih.activity.deatils.MerchantDetailsActivity
import com.evnovo.jxih.activity.deatils.PublicProductsDetailsActivity
import com.evnovo.jxih.dialog.FreightDialog
import com.evnovo.jxih.dialog.MoreDialog
import com.evnovo.jxih.dialog.PostDialog
import com.evnovo.jxih.dialog.ProductSpecDialog
import com.evnovo.jxih.dialog.ShareProductDialog
import com.evnovo.jxih.iml.MyParms
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Product details, SKU choice, favourites, sharing and the store page, run as a buyer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailsJobsTest {
    /**
     * A getter, so each use reads whatever TestSupport.server holds at that moment rather than a
     * value fixed when the test object was built.
     */
    private val server get() = TestSupport.server

    /** Lets time pass on the main looper (layout frames, delayed posts) until [done] holds. */
    private fun until(what: String, done: () -> Boolean) {
        // The ten-second limit is wall-clock time, not looper time, so slow background work still
        // times out.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            // Runs every task due within the next 50 simulated milliseconds, delayed posts
            // included, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            // The condition is checked before the deadline, so one that turns true on the last
            // pass still passes.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // The real sleep gives background threads time to finish and post their results back
            // to the looper.
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first flattening of the tree, parent before its children; a leaf becomes a one-element
     * list. Used to find text and click targets that have no unique id.
     */
    private fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    /**
     * Matches substrings, and only views that are actually shown, so text inside hidden or
     * collapsed layouts does not count.
     */
    private fun shows(root: View, text: String) =
        views(root).any { it.isShown && it is TextView && it.text.toString().contains(text) }

    private fun shows(a: Activity, text: String) = shows(a.window.decorView, text)

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Callers cast this result, so a click that fails to open the expected dialog surfaces as a
     * cast failure or acts on an older dialog.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Waits for the intent the screen started, checks its target class, then launches that same
     * intent so its extras reach the new screen.
     */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = TestSupport.awaitStarted(from, cls.simpleName)
        // Fails at once when a click opened a different screen, instead of timing out later on a
        // wait.
        assertEquals(cls.name, next.component?.className)
        return TestSupport.launch(cls, next)
    }

    /** Stock known for the current choice (the SKU reply has arrived). */
    private fun awaitSku(spec: ProductSpecDialog) = until("the SKU reply") {
        // Reads the private stockNum field by reflection; a positive value is taken as the sign
        // that the SKU reply was applied, so a zero-stock choice would make this wait time out.
        ProductSpecDialog::class.java.getDeclaredField("stockNum").apply { isAccessible = true }.getInt(spec) > 0
    }

    private fun details(d: PublicProductsDetailsActivity): PublicProductsDetailsActivity {
        // Details, the chosen SKU number and the images all come from the details reply; once all
        // three are present the screen can be driven.
        until("the product details") { d.goodsDetailsBean != null && d.skuNo != null && d.imageList!!.isNotEmpty() }
        return d
    }

    /** Logs in, searches from the home tab and opens the first product found, as a buyer does. */
    private fun openProduct(phone: String, keyword: String): PublicProductsDetailsActivity {
        val main = TestSupport.launch(MainActivity::class.java, TestSupport.login(phone))
        main.findViewById<View>(R.id.flSearchLay).performClick()
        val search = follow(main, SearchActivity::class.java)
        search.findViewById<EditText>(R.id.etSearch).setText(keyword)
        search.findViewById<View>(R.id.tvSearch).performClick()
        val list = search.findViewById<RecyclerView>(R.id.rvList)
        // Waits until at least one result row exists; the first cvLay in layout order is then the
        // product that gets opened.
        until("search results") { list.findViewById<View>(R.id.cvLay) != null }
        list.findViewById<View>(R.id.cvLay).performClick()
        return details(follow(search, PublicProductsDetailsActivity::class.java))
    }

    /** Opens the spec sheet from [button] on the details screen and waits for its SKU. */
    private fun spec(d: Activity, button: Int): ProductSpecDialog {
        d.findViewById<View>(button).performClick()
        return (dialog() as ProductSpecDialog).also { awaitSku(it) }
    }

    @Test
    fun detailsShowTheProductAndFavouriteTurnsOnAndOff() {
        val d = openProduct("13907000001", "大米")
        assertEquals("SPU3001", d.spuNo)
        assertTrue(shows(d, "高山有机大米 5kg"))
        assertEquals("69.90", text(d, R.id.tvJmoney))
        assertEquals("¥89.00", text(d, R.id.tvOldMoney))
        assertEquals(3, d.bannerList!!.size)
        assertEquals(3, d.imageList!!.size)
        assertTrue(text(d, R.id.tvCommonCount).startsWith("宝贝评价"))
        // Advances seven simulated seconds in one step so timed posts on the details screen run
        // before the recent-order text is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        until("a recent group order") { text(d, R.id.tvRecentMsg).contains("分钟前购买了该商品") }
        TestSupport.screenshot(d, "details")

        d.findViewById<View>(R.id.ivCollection).performClick()
        until("favourite on") { TestSupport.lastToast() == "收藏成功" }
        // Calling onRefresh reloads the details, so collectionFlag reflects the server's state
        // rather than only the local effect of the click.
        d.onRefresh(d.findViewById<SmartRefreshLayout>(R.id.sRefresh))
        until("refreshed details") { d.collectionFlag }
        d.findViewById<View>(R.id.ivCollection).performClick()
        until("favourite off") { TestSupport.lastToast() == "取消收藏成功" }
        d.onRefresh(d.findViewById<SmartRefreshLayout>(R.id.sRefresh))
        until("refreshed details") { !d.collectionFlag }

        d.findViewById<View>(R.id.rlFreightLay).performClick()
        assertTrue(dialog() is FreightDialog)
        // Dismissed so the next dialog() refers to the menu that ivRight opens.
        dialog().dismiss()
        d.findViewById<View>(R.id.ivRight).performClick()
        dialog().findViewById<View>(R.id.llHomeLay).performClick()
        // nextStarted only inspects the started intent; MainActivity is not launched.
        assertEquals(MainActivity::class.java.name, TestSupport.nextStarted(d)?.component?.className)
    }

    @Test
    fun specChoiceAddsToCartWithinTheLimitAndBuysNow() {
        val d = openProduct("13907000002", "大米")
        val spec = spec(d, R.id.addCarBtn)
        // The second weight: SKU_NEW answers its price on the sheet and on the screen.
        spec.findViewById<RecyclerView>(R.id.rvList).findViewById<ViewGroup>(R.id.flowLay).getChildAt(1).performClick()
        // Both the price and skuNo must change, which shows the details screen took the choice
        // made on the sheet rather than still showing the first SKU.
        until("the 10kg price") { text(d, R.id.tvJmoney) == "131.90" && d.skuNo == "SKU300102" }
        awaitSku(spec)
        assertEquals("131.90", spec.findViewById<TextView>(R.id.tvMoney).text.toString())
        val count = spec.findViewById<EditText>(R.id.etCount)
        // Past 100 the sheet caps the count, and the screen shows the capped count.
        count.setText("250")
        // Pairing both texts into one assertion checks the field and the screen count together.
        assertEquals("100" to "x100", count.text.toString() to text(d, R.id.tvCount))
        count.setText("6")
        spec.findViewById<View>(R.id.addCarBtn).performClick()
        // Asserted without waiting, so the sheet refuses a count of 6 in its own click handler
        // before any request is made.
        assertEquals("该商品限售5件", TestSupport.lastToast())
        count.setText("3")
        spec.findViewById<View>(R.id.addCarBtn).performClick()
        until("added") { TestSupport.lastToast() == "加入购物车成功" }
        // A successful add closes the sheet.
        assertFalse(spec.isShowing)
        // Three more would pass the limit of 5 the server keeps per buyer: its replyText shows.
        val again = spec(d, R.id.addCarBtn)
        again.findViewById<View>(R.id.addCarBtn).performClick()
        until("the refusal") { TestSupport.lastToast() == "该商品限购5件" }
        again.dismiss()

        d.findViewById<View>(R.id.tvCar).performClick()
        val cart = follow(d, ShoppingCartActivity::class.java)
        until("the cart line") { shows(cart, "高山有机大米") }
        TestSupport.screenshot(cart, "cart")

        // The count of 3 and the 10kg SKU chosen earlier carry over to this sheet and into the
        // order items.
        d.findViewById<View>(R.id.buyLay).performClick()
        (dialog() as ProductSpecDialog).findViewById<View>(R.id.buyBtn).performClick()
        val order = TestSupport.awaitStarted(d, "the order screen")
        assertEquals(SubmitOrderActivity::class.java.name, order.component?.className)
        val items = order.getStringExtra(MyParms.PARAMS)!!
        // Passing the items as the message shows the whole JSON when the check fails.
        assertTrue(items, items.contains("\"specsNo\":\"SKU300102\"") && items.contains("\"num\":3"))
    }

    @Test
    fun communeProductFromTheCartShowsAddressAndReviews() {
        val d = openProduct("13907000003", "脐橙")
        // Adds the default SKU at once, so the commune product has a line in the cart.
        spec(d, R.id.addCarBtn).findViewById<View>(R.id.addCarBtn).performClick()
        until("added") { TestSupport.lastToast() == "加入购物车成功" }
        d.findViewById<View>(R.id.tvCar).performClick()
        val cart = follow(d, ShoppingCartActivity::class.java)
        until("the cart line") { shows(cart, "赣南脐橙") }
        // Every cart line has a cvLay, so the one whose parent shows the product name is clicked.
        views(cart.window.decorView).first { it.id == R.id.cvLay && shows(it.parent as View, "赣南脐橙") }.performClick()
        val c = follow(cart, CommuneProductsDetailsActivity::class.java)
        until("commune details and a located address") {
            // The address must be filled and must differ from the placeholder text, which proves
            // an address was located.
            c.goodsDetailsBean != null && text(c, R.id.tvAddrInfo).isNotBlank() && text(c, R.id.tvAddrInfo) != "添加收货地址"
        }
        until("the SKU price") { text(c, R.id.tvJmoney) == "39.90" }
        TestSupport.screenshot(c, "commune-product")
        // Add to cart from the commune page: the sheet closes with the message.
        TestSupport.tap(c.findViewById(R.id.addCarBtn))
        val sheet = (dialog() as ProductSpecDialog).also { awaitSku(it) }
        // Clears the earlier success toast, which would otherwise satisfy the wait below before
        // this add completes.
        TestSupport.clearToasts()
        TestSupport.tap(sheet.findViewById(R.id.addCarBtn))
        until("added from the commune page") { TestSupport.lastToast() == "加入购物车成功" && !sheet.isShowing }

        c.findViewById<View>(R.id.rlSeeAllCommon).performClick()
        val e = follow(c, EvaluationDetailsActivity::class.java)
        // All six reviews must load first, so the filtered count below can be compared with the
        // full list.
        until("all reviews") { e.evalutaionList.size == 6 }
        val tags = e.findViewById<ViewGroup>(R.id.commonFly)
        until("review tags") { tags.childCount > 0 }
        // The last tag narrows the list to between one and five reviews, each with pictures.
        tags.getChildAt(tags.childCount - 1).performClick()
        until("reviews with pictures") { e.evalutaionList.size in 1..5 && e.evalutaionList.all { !it.commentImgs.isNullOrEmpty() } }
        val pictures = e.findViewById<RecyclerView>(R.id.lvList)
        until("a review picture") { views(pictures).any { it.id == R.id.rvList && (it as ViewGroup).childCount > 0 } }
        // Clicks the first view with a click listener inside the first non-empty picture list;
        // that click starts the image preview.
        views(views(pictures).first { it.id == R.id.rvList && (it as ViewGroup).childCount > 0 }).first { it.hasOnClickListeners() }.performClick()
        assertEquals(PreviewImagesActivity::class.java.name, TestSupport.nextStarted(e)?.component?.className)
    }

    @Test
    fun shareCardGoesToTheWeChatSdkAndThePosterSavesToTheGallery() {
        val d = openProduct("13907000004", "蓝牙耳机")
        d.findViewById<View>(R.id.ivShare).performClick()
        val share = dialog() as ShareProductDialog
        until("the share picture") { share.isSHow }
        assertEquals("青柠无线蓝牙耳机", share.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Cleared so that only log lines from this share attempt can match the wait below.
        ShadowLog.clear()
        share.findViewById<View>(R.id.llLjLay).performClick()
        // The share is recorded with the server even though the card itself is refused.
        until("the share record") { server.calls().contains(MyParms.CUSTOMER_SHARE) }
        // No WeChat app on this device: the served SDK refuses the mini-program card.
        until("the SDK's answer") { ShadowLog.getLogs().any { it.msg.contains("sendReq failed") } }

        d.findViewById<View>(R.id.ivRight).performClick()
        dialog().findViewById<View>(R.id.llCreateLay).performClick()
        val poster = dialog() as PostDialog
        until("the poster code") { poster.isSHow }
        // Without mounted storage the code's own message shows; with it the poster is written.
        poster.findViewById<View>(R.id.ivDown).performClick()
        // Asserted without waiting, so the storage check and its message happen within the click.
        assertEquals("下载海报失败", TestSupport.lastToast())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Both the global state and the state for externalCacheDir are set; the poster is then
        // checked for in that directory.
        ShadowEnvironment.setExternalStorageState(d.externalCacheDir, Environment.MEDIA_MOUNTED)
        poster.findViewById<View>(R.id.ivDown).performClick()
        assertEquals("下载海报成功", TestSupport.lastToast())
        // A non-empty png must exist, not only the success toast.
        assertTrue(d.externalCacheDir!!.listFiles()!!.any { it.name.endsWith(".png") && it.length() > 0 })
    }

    @Test
    fun storePageShowsItsTabsCountAndSearch() {
        val d = openProduct("13907000005", "蓝牙耳机")
        d.findViewById<View>(R.id.tvStore).performClick()
        val m = follow(d, MerchantDetailsActivity::class.java)
        until("the store page") { m.skuList!!.isNotEmpty() && text(m, R.id.tvProductCount).isNotEmpty() }
        assertEquals("青柠数码的小店", text(m, R.id.tvStore))
        assertEquals("店铺商品数6", text(m, R.id.tvProductCount))
        val tabs = m.findViewById<TabLayout>(R.id.tabLay)
        assertTrue(tabs.tabCount > 1)
        TestSupport.screenshot(m, "store")
        // Records the first tab's products, so the second tab's load is recognised by a different
        // list and not just by a non-empty one.
        val first = m.skuList!!.map { it.spuNo }
        tabs.getTabAt(1)!!.select()
        until("the second tab") { m.skuList!!.isNotEmpty() && m.skuList!!.map { it.spuNo } != first }

        m.findViewById<View>(R.id.tvSearch).performClick()
        val search = TestSupport.awaitStarted(m)
        assertEquals(SearchCommuneActivity::class.java.name, search.component?.className)
        // The store search receives this store's number plus a fixed second parameter.
        assertEquals(m.storeNo, search.getStringExtra(MyParms.PARAMS))
        assertEquals("4", search.getStringExtra(MyParms.PARAMS_OTHER))
    }

    @Test
    fun unknownProductAndEmptyQuantityShowTheirMessages() {
        // Only the login is used; the screens are launched directly with an SPU number in PARAMS,
        // skipping the search.
        TestSupport.login("13907000006")
        val app = RuntimeEnvironment.getApplication()
        val bad = TestSupport.launch(PublicProductsDetailsActivity::class.java,
            Intent(app, PublicProductsDetailsActivity::class.java).putExtra(MyParms.PARAMS, "SPU9999"))
        // An unknown SPU ends on the visible error layout instead of the details.
        until("the error page") { bad.findViewById<View>(R.id.errorLay).visibility == View.VISIBLE }

        val d = details(TestSupport.launch(PublicProductsDetailsActivity::class.java,
            Intent(app, PublicProductsDetailsActivity::class.java).putExtra(MyParms.PARAMS, "SPU3003")))
        val spec = spec(d, R.id.addCarBtn)
        // An empty field and zero must both be refused with the same message, and without waiting,
        // so the check happens on the sheet itself.
        for (typed in listOf("", "0")) {
            spec.findViewById<EditText>(R.id.etCount).setText(typed)
            // Cleared on each pass so the second value cannot pass on the first value's toast.
            TestSupport.clearToasts()
            spec.findViewById<View>(R.id.addCarBtn).performClick()
            assertEquals("请设置购买数量", TestSupport.lastToast())
        }
    }
}
