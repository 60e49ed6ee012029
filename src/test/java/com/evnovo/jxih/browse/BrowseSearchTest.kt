/*
 * Drives the buyer's browsing screens end to end under Robolectric against TestSupport.server.
 * Each test logs in with its own phone number, opens a bottom tab of MainActivity, then taps rows,
 * tabs and buttons and follows the started intents into the next activity. Replies arrive on other
 * threads, so every check after a request waits through TestSupport.waitFor, which pumps the main
 * looper, rather than asserting at once. Rows are read through row, which lays a RecyclerView out
 * at 1080 px wide when it has not drawn yet. The expected titles, prices and counts are the data
 * the server answers with.
 */
package com.evnovo.jxih.browse

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bm.library.PhotoView
import com.calvato.mylibrary.tools.SPUtils
import com.evnovo.jxih.R
import com.evnovo.jxih.TestSupport
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.act.SelfCommuneActivity
import com.evnovo.jxih.activity.act.SelfOwnedGoodsActivity
import com.evnovo.jxih.activity.common.ClassificationActivity
import com.evnovo.jxih.activity.common.EvaluationDetailsActivity
import com.evnovo.jxih.activity.common.LotteryRecordActivity
import com.evnovo.jxih.activity.common.PreviewImageActivity
import com.evnovo.jxih.activity.common.PreviewImagesActivity
import com.evnovo.jxih.activity.common.ProductClassifyActivity
import com.evnovo.jxih.activity.common.SearchActivity
import com.evnovo.jxih.activity.common.SearchCommuneActivity
import com.evnovo.jxih.activity.deatils.CommuneProductsDetailsActivity
import com.evnovo.jxih.activity.deatils.MerchantDetailsActivity
import com.evnovo.jxih.activity.deatils.PublicProductsDetailsActivity
import com.evnovo.jxih.dialog.ActivityDialog
import com.evnovo.jxih.dialog.ProductSpecDialog
import com.evnovo.jxih.fragment.ClassificationFragment
import com.evnovo.jxih.fragment.MarketSurpriseFragment
import com.evnovo.jxih.iml.MyParms
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The category and market tabs, search, brand zone, commune store and image preview, as a buyer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrowseSearchTest {
    /**
     * A getter, so each use reads TestSupport's lazy server, which is started once for all tests.
     */
    private val server get() = TestSupport.server

    /**
     * Runs only 50 ms of main-looper time; network replies still need waitFor.
     */
    private fun idle() = ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)

    /** Logs in as a new buyer and opens a bottom tab of MainActivity. */
    private fun mainOnTab(phone: String, item: Int): MainActivity {
        // A separate phone number per test keeps server state recorded per phone, such as issued
        // codes and closed notices, from mixing between tests.
        val main = TestSupport.launch(MainActivity::class.java, TestSupport.login(phone))
        // Setting selectedItemId goes through the same selection path as a user's tap on the tab.
        main.findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId = item
        idle()
        return main
    }

    /**
     * single() throws when the activity holds no fragment of that type or more than one.
     */
    private inline fun <reified F : Fragment> MainActivity.fragment(): F =
        supportFragmentManager.fragments.filterIsInstance<F>().single()

    /** The row view at a position, laying the list out when it has not been yet. */
    private fun row(rv: RecyclerView, pos: Int): View {
        idle()
        // A row that is already bound is returned without a new layout pass.
        rv.findViewHolderForAdapterPosition(pos)?.let { return it.itemView }
        // An unspecified height lets the list lay out every row, so
        // findViewHolderForAdapterPosition finds any position, not only those that fit a screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun text(rv: RecyclerView, pos: Int, id: Int) = row(rv, pos).findViewById<TextView>(id).text.toString()

    /**
     * Reads every adapter row through row, so it reflects what the adapter binds rather than the
     * activity's list fields.
     */
    private fun titles(rv: RecyclerView, id: Int = R.id.tvName) = (0 until rv.adapter!!.itemCount).map { text(rv, it, id) }

    /**
     * Clicks the view inside the row directly, without TestSupport.tap's check that the view is
     * shown.
     */
    private fun tap(rv: RecyclerView, pos: Int, id: Int) = row(rv, pos).findViewById<View>(id).performClick()

    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // Waits for the next intent the activity starts, then checks it names cls before launching
        // it.
        val intent = TestSupport.awaitStarted(from, cls.simpleName)
        assertEquals(cls.name, intent.component?.className)
        return TestSupport.launch(cls, intent)
    }

    private fun expectToast(text: String, action: () -> Unit) {
        // Clearing first keeps an older toast with the same text from passing the wait.
        TestSupport.clearToasts()
        action()
        TestSupport.waitFor("toast $text") { TestSupport.lastToast() == text }
    }

    private fun search(a: Activity, keyword: String) {
        a.findViewById<EditText>(R.id.etSearch).setText(keyword)
        // Sets the keyword, then clicks the search button; any checks on that text are left to the
        // activity.
        a.findViewById<TextView>(R.id.tvSearch).performClick()
    }

    private fun selectTab(a: View, index: Int) {
        val tabs = a.findViewById<TabLayout>(R.id.tabLay)
        // select() fires the TabLayout's selection listeners as a user's tap would.
        tabs.getTabAt(index)!!.select()
    }

    @Test
    fun categoryTabSwitchesGridAndOpensSortedProductList() {
        val main = mainOnTab("13906000001", R.id.navi_two)
        val frag = main.fragment<ClassificationFragment>()
        val left = frag.requireView().findViewById<RecyclerView>(R.id.rvLeftList)
        val right = frag.requireView().findViewById<RecyclerView>(R.id.rvRightList)
        // The sub-category list reaching three items is taken as the sign that the whole tree has
        // loaded.
        TestSupport.waitFor("the category tree") { frag.rightClassList.size == 3 }
        assertEquals(listOf("手机数码", "家用电器", "食品生鲜", "美妆个护", "服饰鞋包", "家居日用", "母婴玩具"), titles(left))
        assertEquals(listOf("耳机音箱", "充电配件", "智能穿戴"), titles(right))

        // A left tap, then a pull before the tap's reply is shown: that late reply is not taken
        // for the left list, and the tree ends on the first category again.
        val asked = server.calls().count { it == MyParms.CATEGORY_LIST }
        tap(left, 2, R.id.clLay)
        // Sleeps without pumping the main looper, so the tap's reply can reach the app but is not
        // yet handled; this loop has no timeout.
        while (server.calls().count { it == MyParms.CATEGORY_LIST } == asked) Thread.sleep(10)
        Thread.sleep(300)
        // The pull is triggered by calling the handler directly, while the tap's reply is still
        // waiting on the looper.
        frag.onRefresh(frag.requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh))
        // Waits for three more CATEGORY_LIST calls than before the tap, and for the right list to
        // show the first category's children again.
        TestSupport.waitFor("the tree reloaded") { server.calls().count { it == MyParms.CATEGORY_LIST } == asked + 3 && titles(right) == listOf("耳机音箱", "充电配件", "智能穿戴") }
        assertEquals("手机数码", text(left, 0, R.id.tvName))
        // The left list still holds the seven top categories, not the children from the late
        // reply.
        assertEquals(7, frag.leftClassList.size)

        tap(left, 1, R.id.clLay)
        // Waits on the first sub-category's name, because the count alone would not show that the
        // list changed.
        TestSupport.waitFor("家用电器's sub-categories") { frag.rightClassList.firstOrNull()?.categoryName == "厨房电器" }
        assertEquals(listOf("厨房电器", "生活电器"), titles(right))
        TestSupport.screenshot(main, "category-tab")

        tap(right, 0, R.id.llLlay)
        val list = follow(main, ProductClassifyActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rvList)
        TestSupport.waitFor("the category's products") { list.skuList?.size == 2 }
        assertEquals("厨房电器", list.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The first tap on the price header sorts high to low and the second low to high, as the
        // two waits check.
        list.findViewById<View>(R.id.tvPrice).performClick()
        TestSupport.waitFor("price high to low") { titles(rv, R.id.tvJmoney) == listOf("¥399.00", "¥89.00") }
        list.findViewById<View>(R.id.tvPrice).performClick()
        TestSupport.waitFor("price low to high") { titles(rv, R.id.tvJmoney) == listOf("¥89.00", "¥399.00") }
        assertEquals(listOf("小暖电热水壶", "暖阳破壁料理机"), titles(rv))
        TestSupport.screenshot(list, "category-products")

        // With only one page of results, a load-more shows the no-more toast and leaves pageIndex
        // at 1.
        expectToast("没有更多商品了") { list.onLoadMore(list.findViewById<SmartRefreshLayout>(R.id.sRefresh)) }
        assertEquals(1, list.pageIndex)
        // After the low-to-high sort, row 1 is the dearer product, whose SPU code the detail
        // intent must carry.
        tap(rv, 1, R.id.cvLay)
        val detail = TestSupport.awaitStarted(list)
        assertEquals(PublicProductsDetailsActivity::class.java.name, detail.component?.className)
        assertEquals("SPU2001", detail.getStringExtra(MyParms.PARAMS))
    }

    @Test
    fun marketTabLoadsSectionsTabsPagesAndOpensAllCategories() {
        val main = mainOnTab("13906000002", R.id.navi_three)
        val frag = main.fragment<MarketSurpriseFragment>()
        val view = frag.requireView()
        val rv = view.findViewById<RecyclerView>(R.id.rvList)
        // Waits for both the 11 tabs and the first 10 products, since they arrive from separate
        // replies.
        TestSupport.waitFor("the market page") { view.findViewById<TabLayout>(R.id.tabLay).tabCount == 11 && frag.skuList?.size == 10 }
        assertEquals("加厚竹纤维抹布 10条", text(rv, 0, R.id.tvName))
        // The launch ad is saved through SPUtils for the next app start; the stored value and the
        // IS_AD flag are checked.
        TestSupport.waitFor("the launch ad kept for the next start") {
            (SPUtils.spUtils.get(main, MyParms.AD_IMG, "") as String).contains("launch-SPU6001")
        }
        assertEquals(true, SPUtils.spUtils.get(main, MyParms.IS_AD, false))
        TestSupport.waitFor("the curtain notice") { ShadowDialog.getShownDialogs().any { it is ActivityDialog && it.isShowing } }
        // Dismissed so the dialog does not cover the screenshot or later checks.
        ShadowDialog.getShownDialogs().filterIsInstance<ActivityDialog>().forEach { it.dismiss() }
        TestSupport.screenshot(main, "market-tab")

        // Load-more appends: 10 items become 20.
        frag.onLoadMore(view.findViewById<SmartRefreshLayout>(R.id.sRefresh))
        TestSupport.waitFor("page 2") { frag.skuList?.size == 20 }
        selectTab(view, 1)
        // Selecting tab 1 replaces the list rather than appending, hence 7 items.
        TestSupport.waitFor("the hot tab") { frag.skuList?.size == 7 }
        assertEquals("加厚竹纤维抹布 10条", text(rv, 0, R.id.tvName))

        view.findViewById<View>(R.id.dragToGift).performClick()
        assertEquals(LotteryRecordActivity::class.java.name, TestSupport.awaitStarted(main).component?.className)

        val menu = view.findViewById<RecyclerView>(R.id.rvMenuList)
        // The row is found by its title rather than by a fixed position, so the menu's order does
        // not matter.
        val allPos = frag.menuList!!.indexOfFirst { it.title == "全部分类" }
        assertEquals("全部分类", text(menu, allPos, R.id.tvMenu))
        tap(menu, allPos, R.id.llLay)
        val all = follow(main, ClassificationActivity::class.java)
        TestSupport.waitFor("the category browser") { all.rightClassList.size == 3 && all.leftClassList.size == 7 }
        // The third sub-category of the first category; its code must be passed as PARAMS.
        tap(all.findViewById(R.id.rvRightList), 2, R.id.llLlay)
        val next = TestSupport.awaitStarted(all)
        assertEquals(ProductClassifyActivity::class.java.name, next.component?.className)
        assertEquals("C0103", next.getStringExtra(MyParms.PARAMS))
    }

    @Test
    fun searchFindsSortsFiltersProductsAndStores() {
        val main = mainOnTab("13906000003", R.id.navi_two)
        // Search is reached from the category tab's search field.
        main.fragment<ClassificationFragment>().requireView().findViewById<View>(R.id.tvSearch).performClick()
        val s = follow(main, SearchActivity::class.java)
        val rv = s.findViewById<RecyclerView>(R.id.rvList)
        search(s, "水")
        TestSupport.waitFor("products matching 水") { (s.skuList?.size ?: 0) > 2 }
        assertTrue(s.skuList!!.map { it.productTitle }.containsAll(listOf("小暖电热水壶", "儿童保温水杯 400ml")))
        assertEquals(s.skuList!!.size, rv.adapter!!.itemCount)
        s.findViewById<View>(R.id.tvPrice).performClick()
        // A null price counts as 0.0; the wait ends only when there are more than two results
        // sorted high to low.
        TestSupport.waitFor("price high to low") {
            val p = s.skuList!!.map { it.priceSales ?: 0.0 }
            p.size > 2 && p == p.sortedDescending()
        }
        s.findViewById<View>(R.id.tvScreen).performClick()
        // Checking the radio button applies the price filter without pressing the popup's confirm
        // button.
        s.popupwindow!!.contentView.findViewById<RadioButton>(R.id.rbOnePrice).isChecked = true
        TestSupport.waitFor("products up to 99") { s.skuList!!.isNotEmpty() && s.skuList!!.all { (it.priceSales ?: 0.0) <= 99.0 } }
        // The history row is shown once a keyword has been searched.
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.llHistoryLay).visibility)
        TestSupport.screenshot(s, "search-products")

        search(s, "小店")
        // The box is checked after the keyword is set, so switching to stores reuses the keyword
        // "小店".
        s.findViewById<CheckBox>(R.id.cbBtn).isChecked = true
        TestSupport.waitFor("stores") { (s.businessList?.size ?: 0) >= 3 }
        val stores = s.findViewById<RecyclerView>(R.id.rvBusList)
        assertEquals(View.VISIBLE, stores.visibility)
        assertTrue(titles(stores, R.id.tvStore).contains("青柠数码的小店"))
        TestSupport.screenshot(s, "search-stores")
        tap(stores, 0, R.id.cvLay)
        val store = TestSupport.awaitStarted(s)
        assertEquals(MerchantDetailsActivity::class.java.name, store.component?.className)
        // The store intent carries the tapped row's shopNo, read from the activity's own list.
        assertEquals(s.businessList!![0].shopNo, store.getStringExtra(MyParms.PARAMS))
    }

    @Test
    fun brandZoneShowsItsSlidesTabsAndProducts() {
        val main = mainOnTab("13906000004", R.id.navi_three)
        val view = main.fragment<MarketSurpriseFragment>().requireView()
        // Waits for the market grid before tapping, since ivLeft belongs to it.
        TestSupport.waitFor("the market grid") { main.fragment<MarketSurpriseFragment>().gridList?.size == 4 }
        view.findViewById<View>(R.id.ivLeft).performClick()
        val zone = follow(main, SelfOwnedGoodsActivity::class.java)
        // Both the six tabs and the five products must have loaded before the tabs are read.
        TestSupport.waitFor("the brand area") { zone.classList?.size == 6 && zone.skuList?.size == 5 }
        assertEquals("惊喜汇自营品牌专区", zone.findViewById<TextView>(R.id.tvTitle).text.toString())
        val tabs = zone.findViewById<TabLayout>(R.id.tabLay)
        assertEquals(listOf("全部", "手机数码", "食品生鲜", "美妆个护", "服饰鞋包", "母婴玩具"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        TestSupport.screenshot(zone, "brand-zone")
        tabs.getTabAt(2)!!.select()
        // Tab 2 narrows the products to a single item, which the detail intent then names as
        // SPU3001.
        TestSupport.waitFor("the food tab") { zone.skuList?.size == 1 }
        val rv = zone.findViewById<RecyclerView>(R.id.rvList)
        assertEquals("高山有机大米 5kg", zone.skuList!![0].productTitle)
        tap(rv, 0, R.id.cvLay)
        val detail = TestSupport.awaitStarted(zone)
        assertEquals(PublicProductsDetailsActivity::class.java.name, detail.component?.className)
        assertEquals("SPU3001", detail.getStringExtra(MyParms.PARAMS))
    }

    @Test
    fun communeStoreListsHotAndCategoryTabsAndSearchesInside() {
        val main = mainOnTab("13906000005", R.id.navi_three)
        TestSupport.waitFor("the market grid") { main.fragment<MarketSurpriseFragment>().gridList?.size == 4 }
        main.fragment<MarketSurpriseFragment>().requireView().findViewById<View>(R.id.ivBottom).performClick()
        val commune = follow(main, SelfCommuneActivity::class.java)
        // Unlike the other screens, these lists are non-null, so sizes are read directly.
        TestSupport.waitFor("the commune page") { commune.classList.size == 7 && commune.skuList.size == 7 }
        assertEquals("自购公社", commune.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("加厚竹纤维抹布 10条", commune.skuList[0].productTitle)
        TestSupport.screenshot(commune, "commune")
        // selectTab looks the TabLayout up under a View, so the activity's decor view is passed.
        selectTab(commune.window.decorView, 3)
        TestSupport.waitFor("the food tab") { commune.skuList.size == 2 }
        // Compared as a set, so the order of the two products does not matter.
        assertEquals(setOf("每日坚果 30包", "赣南脐橙 5斤装"), commune.skuList.map { it.productTitle }.toSet())
        tap(commune.findViewById(R.id.rvList), 0, R.id.cvLay)
        val detail = TestSupport.awaitStarted(commune)
        assertEquals(CommuneProductsDetailsActivity::class.java.name, detail.component?.className)

        commune.findViewById<View>(R.id.rlSearch).performClick()
        val s = follow(commune, SearchCommuneActivity::class.java)
        search(s, "坚果")
        // A search inside the commune store finds only that store's single match.
        TestSupport.waitFor("the store's 坚果") { s.skuList.size == 1 }
        assertEquals("每日坚果 30包", s.skuList[0].productTitle)
        TestSupport.screenshot(s, "commune-search")
        search(s, "耳机")
        // A keyword with no match shows the empty view rather than an empty list.
        TestSupport.waitFor("no 耳机 in the commune") { s.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
    }

    @Test
    fun previewShowsReviewImagesInPagerAndSpecImageZoomable() {
        val main = mainOnTab("13906000006", R.id.navi_two)
        val frag = main.fragment<ClassificationFragment>()
        TestSupport.waitFor("the category tree") { frag.rightClassList.size == 3 }
        // The second sub-category, whose product list holds a single product.
        tap(frag.requireView().findViewById(R.id.rvRightList), 1, R.id.llLlay)
        val list = follow(main, ProductClassifyActivity::class.java)
        TestSupport.waitFor("充电配件") { list.skuList?.size == 1 }
        tap(list.findViewById(R.id.rvList), 0, R.id.cvLay)
        val detail = follow(list, PublicProductsDetailsActivity::class.java)
        // Specs must have loaded before the spec dialog is opened further down.
        TestSupport.waitFor("the product's specs") { detail.attrList?.isNotEmpty() == true }

        detail.findViewById<View>(R.id.rlSeeAllCommon).performClick()
        val reviews = follow(detail, EvaluationDetailsActivity::class.java)
        TestSupport.waitFor("reviews") { reviews.evalutaionList.isNotEmpty() }
        // The first review with exactly two images, so tapping image 1 can be checked as "2" of
        // "/2".
        val withImages = reviews.evalutaionList.indexOfFirst { (it.commentImgs?.size ?: 0) == 2 }
        val grid = row(reviews.findViewById(R.id.lvList), withImages).findViewById<RecyclerView>(R.id.rvList)
        // Tapping the second image opens the pager on it; the counter below shows positions
        // starting at 1.
        tap(grid, 1, R.id.ivProductImg)
        val pager = follow(reviews, PreviewImagesActivity::class.java)
        assertEquals("2", pager.findViewById<TextView>(R.id.tvCurrent).text.toString())
        assertEquals("/2", pager.findViewById<TextView>(R.id.tvCount).text.toString())
        // Setting the page updates the counter at once, without waiting.
        pager.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        assertEquals("1", pager.findViewById<TextView>(R.id.tvCurrent).text.toString())
        // Runs the looper for a second of virtual time before the screenshot.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        TestSupport.screenshot(pager, "preview-images")

        detail.findViewById<View>(R.id.rlChooseLay).performClick()
        idle()
        // Exactly one spec dialog must be showing; single() fails otherwise.
        val spec = ShadowDialog.getShownDialogs().filterIsInstance<ProductSpecDialog>().single()
        spec.findViewById<View>(R.id.ivSpec).performClick()
        val one = follow(detail, PreviewImageActivity::class.java)
        assertEquals(View.VISIBLE, one.findViewById<View>(R.id.rlLay).visibility)
        val photo = one.findViewById<PhotoView>(R.id.ivSmallImg)
        // The zoomable image uses MATRIX scaling.
        assertTrue(photo.scaleType == android.widget.ImageView.ScaleType.MATRIX)
        TestSupport.waitFor("the spec image") { photo.drawable != null }
        TestSupport.screenshot(one, "preview-image")
    }

    @Test
    fun mistakesShowTheCodesMessagesAndClosedNoticeStaysClosed() {
        // Market: the curtain notice closed with "不再提示" is not shown again.
        val phone = "13906000007"
        val main = mainOnTab(phone, R.id.navi_three)
        TestSupport.waitFor("the curtain notice") { ShadowDialog.getShownDialogs().any { it is ActivityDialog && it.isShowing } }
        val notice = ShadowDialog.getShownDialogs().filterIsInstance<ActivityDialog>().first { it.isShowing }
        notice.findViewById<View>(R.id.tvNoReminder).performClick()
        // The server records closed notices per phone; index 0 is the notice closed here.
        TestSupport.waitFor("the notice closed on the server") { server.closedPrompts(phone).contains(0) }
        val frag = main.fragment<MarketSurpriseFragment>()
        // The dialog count before the reload; it must not grow once the market reloads.
        val shown = ShadowDialog.getShownDialogs().size
        // The count of SUSPEND_SHOW calls marks when the reload has reached the server.
        val suspends = server.calls().count { it == MyParms.SUSPEND_SHOW }
        frag.onRefresh(frag.requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh))
        TestSupport.waitFor("the market reloaded") { server.calls().count { it == MyParms.SUSPEND_SHOW } > suspends }
        idle()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)

        // Category: an empty sub-category says so.
        main.findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId = R.id.navi_two
        idle()
        val cat = main.fragment<ClassificationFragment>()
        TestSupport.waitFor("the category tree") { cat.rightClassList.size == 3 }
        // The third top category has four sub-categories; the fourth of them has no products.
        tap(cat.requireView().findViewById(R.id.rvLeftList), 2, R.id.clLay)
        TestSupport.waitFor("食品生鲜's sub-categories") { cat.rightClassList.size == 4 }
        tap(cat.requireView().findViewById(R.id.rvRightList), 3, R.id.llLlay)
        val empty = TestSupport.awaitStarted(main)
        // The list screen is launched inside expectToast, so the toast from its empty first load
        // is caught.
        expectToast("暂无商品") { TestSupport.launch(ProductClassifyActivity::class.java, empty) }

        // Search: a blank keyword, a wrong price range; history kept across visits and cleared.
        val s = TestSupport.launch(SearchActivity::class.java)
        // A keyword of spaces only counts as blank.
        expectToast("请输入关键字") { search(s, "   ") }
        search(s, "耳机")
        TestSupport.waitFor("耳机") { s.skuList?.size == 1 }
        s.findViewById<View>(R.id.tvScreen).performClick()
        val range = s.popupwindow!!.contentView
        range.findViewById<EditText>(R.id.etMinPrice).setText("300")
        range.findViewById<EditText>(R.id.etHighestPrice).setText("100")
        // A minimum of 300 against a maximum of 100 is refused with a toast when confirmed.
        expectToast("最低价不能高于或等于最高价") { range.findViewById<View>(R.id.tvSure).performClick() }
        // A second SearchActivity shows that the history was saved and not only held in the first
        // one.
        val again = TestSupport.launch(SearchActivity::class.java)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.llHistoryLay).visibility)
        // The history is stored under HISTORY_SEARCH as the keyword string.
        assertEquals("耳机", SPUtils.spUtils.get(again, MyParms.HISTORY_SEARCH, ""))
        again.findViewById<View>(R.id.ivDel).performClick()
        assertEquals(View.GONE, again.findViewById<View>(R.id.llHistoryLay).visibility)
        // The default "x" would come back only if the key were missing, so the check proves it now
        // holds "".
        assertEquals("", SPUtils.spUtils.get(again, MyParms.HISTORY_SEARCH, "x"))

        // Commune search: a blank keyword.
        val cs = TestSupport.launch(SearchCommuneActivity::class.java, Intent(s, SearchCommuneActivity::class.java))
        // The commune search refuses a blank keyword with the same toast.
        expectToast("请输入关键字") { search(cs, "  ") }
    }
}
