/*
 * Drives the store owner's order screens under Robolectric against the shared test server. Buyer
 * orders are created by posting JSON straight to the server under each buyer's token. The owner's
 * ShopOrderActivity, its status-tab fragments, price dialogs and detail screens are then clicked
 * through, and results are checked both on screen and through further API calls. order builds the
 * data, shopOrders and page reach a list, row forces a layout so a holder exists, and follow turns
 * a started intent into a launched activity. All tests post into the same owner's store, so list
 * checks look at the newest entries rather than assuming an empty store.
 */
package com.evnovo.jxih.store

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.TestSupport
import com.evnovo.jxih.activity.order.shop.AfterSaleFragment
import com.evnovo.jxih.activity.order.shop.ShopConsignmentActivity
import com.evnovo.jxih.activity.order.shop.ShopOrderActivity
import com.evnovo.jxih.activity.order.shop.ToBePaidOrCancleShopActivity
import com.evnovo.jxih.activity.order.shop.ToBeReviewedBusPlatActivity
import com.evnovo.jxih.activity.store.ShopHomeActivity
import com.evnovo.jxih.fragment.ShopOrderPublicFragment
import com.evnovo.jxih.iml.MyParms
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * The store owner's orders. Buyers' orders are placed in the owner's store under the buyer's
 * token (the buyer's own screens are CartCheckoutTest's); the owner then works them through the shop screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShopOrdersTest {
    /**
     * A getter, so each use reads TestSupport.server afresh instead of capturing one instance when
     * the test object is built.
     */
    private val server get() = TestSupport.server
    /**
     * Phone number that keys the owner's token and customer number; server.customerNo(owner) is
     * the storeNo every order line names.
     */
    private val owner = "13900000000"
    private val orange = "SKU300301"   // 赣南脐橙 39.9 (T02 freight), sold in the owner's store
    private val rice = "SKU300101"     // 高山有机大米 69.9, own brand

    /**
     * Runs main-looper tasks due within the next 50 ms, so posted UI work such as tab switches and
     * adapter updates is applied before views are read.
     */
    private fun idle() = ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)

    /**
     * Sends body as a JSON POST to the server's base URL plus the action path, with the phone's
     * token in the authorization_berear header, and parses the reply as UTF-8 JSON. It reads
     * inputStream directly, so an error status makes HttpURLConnection throw instead of returning
     * an object.
     */
    private fun api(phone: String, action: String, body: Map<String, Any?>): JSONObject {
        val c = URL(server.baseUrl() + action).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("authorization_berear", server.token(phone))
        c.outputStream.use { it.write(JSON.toJSONString(body).toByteArray()) }
        return JSON.parseObject(c.inputStream.readBytes().toString(Charsets.UTF_8))
    }

    /**
     * Pulls the server's message out of the transactionStatus object of a reply; used to check
     * refused operations.
     */
    private fun replyText(o: JSONObject) = o.getJSONObject("transactionStatus").getString("replyText")

    /** A buyer places an order in the owner's store: [sku to num]. Returns the order number. */
    private fun order(buyer: String, vararg lines: Pair<String, Int>): String {
        // Logs the buyer in only when the server holds no token for them yet, so a buyer's second
        // order reuses the existing session.
        if (server.token(buyer) == null) {
            TestSupport.login(buyer)
        }
        // Each call adds a fresh default address and uses its addressNo, so an order never depends
        // on addresses left by earlier tests.
        val addressNo = api(buyer, MyParms.ADDRESS_ADDITION, mapOf("contactPerson" to "韩梅梅", "mobile" to buyer,
            "addressProvince" to "上海市", "addressCity" to "上海市", "addressDistrict" to "黄浦区",
            "addressStreet" to "外滩街道", "addressDetail" to "中山东一路1号", "addressDefault" to 1))
            .getJSONObject("data").getString("addressNo")
        // Each Pair becomes one product line: orange to 2 posts num 2, specsNo SKU300301 and the
        // owner's store number. The order number is read from the reply's top level, not from
        // data.
        return api(buyer, MyParms.CUSTOMER_ORDER, mapOf("addressNo" to addressNo, "productList" to lines.map {
            mapOf("num" to it.second, "storeNo" to server.customerNo(owner), "specsNo" to it.first)
        })).getString("orderNo")
    }

    /**
     * Returns the item view at adapter position pos. When no holder is bound there, the list is
     * measured 1080 px wide with unbounded height and laid out at that size, so positions outside
     * the current view can get holders too. The final !! throws if the position still has no
     * holder, for example past the adapter's end.
     */
    private fun row(rv: RecyclerView, pos: Int): View {
        idle()
        rv.findViewHolderForAdapterPosition(pos)?.let { return it.itemView }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Waits for from to start an activity named like cls, checks the intent targets exactly that
     * class, and launches it with that same intent so its extras carry over.
     */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = TestSupport.awaitStarted(from, cls.simpleName)
        assertEquals(cls.name, intent.component?.className)
        return TestSupport.launch(cls, intent)
    }

    /**
     * Clears recorded toasts first, so a toast with the same text shown before the action cannot
     * satisfy the check; afterwards any toast with that text counts, not only the latest.
     */
    private fun expectToast(text: String, action: () -> Unit) {
        TestSupport.clearToasts()
        action()
        // Screens left from earlier tests of this class may toast after it (they still listen for reloads).
        TestSupport.waitFor("toast $text") { ShadowToast.showedToast(text) }
    }

    /**
     * The most recently created dialog, so callers read it right after the click that opens it; a
     * later dialog would replace it.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The owner opens the store home (as My stores does) and its order link. */
    private fun shopOrders(): ShopOrderActivity {
        // Logs in as the owner, since order() may have left a buyer's session in place.
        TestSupport.login(owner)
        // The extras carry the store level and the owner's customer number; the order link's click
        // then starts ShopOrderActivity, which follow waits for and launches.
        val home = TestSupport.launch(ShopHomeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ShopHomeActivity::class.java)
                .putExtra(MyParms.PARAMS, "LV2").putExtra(MyParms.PARAMS_OTHER, server.customerNo(owner)))
        home.findViewById<View>(R.id.rlOrderLay).performClick()
        return follow(home, ShopOrderActivity::class.java)
    }

    /**
     * Selects status tab tab and returns its fragment, matched by its PARAMS argument, which is
     * the index plus one as a string: tab 2 matches the fragment whose argument is "3". single
     * throws when no fragment, or more than one, carries that argument.
     */
    private fun ShopOrderActivity.page(tab: Int): ShopOrderPublicFragment {
        findViewById<SlidingTabLayout>(R.id.tabLay).currentTab = tab
        idle()
        return supportFragmentManager.fragments.filterIsInstance<ShopOrderPublicFragment>()
            .single { it.arguments?.getString(MyParms.PARAMS) == (tab + 1).toString() }
    }

    private fun ShopOrderPublicFragment.rv() = requireView().findViewById<RecyclerView>(R.id.rvList)

    @Test
    fun buyersOrdersShowInTheStatusTabsAndTheOwnBrandVariant() {
        // The first buyer's order stays unpaid; the second mixes the store's oranges with the
        // own-brand rice and is marked paid, so the two fall into different status tabs.
        val unpaid = order("13913000001", orange to 2)
        val paid = order("13913000002", orange to 1, rice to 1)
        server.markPaid(paid)
        val orders = shopOrders()
        assertEquals("店铺订单", text(orders, R.id.tvTitle))
        val all = orders.page(0)
        // Other tests of this class place orders in the same store too: these are the newest two.
        TestSupport.waitFor("both orders") { all.orderList?.take(2)?.map { it.orderNo } == listOf(paid, unpaid) }
        // Rows follow orderList order, newest first, so row 0 is the paid order and row 1 the
        // unpaid one.
        assertEquals(listOf("待发货", "待支付"), (0..1).map { row(all.rv(), it).findViewById<TextView>(R.id.tv_status).text.toString() })
        TestSupport.screenshot(orders, "shop-orders")
        val toPay = orders.page(1)
        TestSupport.waitFor("the unpaid one") { toPay.orderList?.firstOrNull()?.orderNo == unpaid }
        assertTrue(toPay.orderList!!.none { it.orderNo == paid })
        val toShip = orders.page(2)
        TestSupport.waitFor("the paid one") { toShip.orderList?.firstOrNull()?.orderNo == paid }
        // The paid order holds two lines, one per sku ordered.
        assertEquals(2, toShip.orderList!![0].recordOrderList!!.size)

        // Job 3: the owner opens the paid order's line.
        row(toShip.rv(), 0).findViewById<View>(R.id.cvContainLay).performClick()
        val detail = follow(orders, ShopConsignmentActivity::class.java)
        TestSupport.waitFor("the line's detail") { text(detail, R.id.tvName) == "韩梅梅" }
        assertEquals("微信支付", text(detail, R.id.tvPayMethod))
        assertEquals("用户0002", text(detail, R.id.tvPruName))
        TestSupport.screenshot(detail, "shop-order-detail")
        expectToast("复制成功") { detail.findViewById<View>(R.id.ivCopy).performClick() }

        // PARAMS_VALUE 2 opens the own-brand variant: it lists only the paid order, and only its
        // rice line, since the unpaid order holds oranges alone.
        val own = TestSupport.launch(ShopOrderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ShopOrderActivity::class.java).putExtra(MyParms.PARAMS_VALUE, 2))
        assertEquals("自有品牌订单", text(own, R.id.tvTitle))
        val ownAll = own.page(0)
        TestSupport.waitFor("the own-brand orders") { ownAll.orderList?.firstOrNull()?.orderNo == paid }
        assertTrue(ownAll.orderList!!.none { it.orderNo == unpaid })
        assertEquals("高山有机大米 5kg", ownAll.orderList!![0].recordOrderList!!.single().productTitle)
    }

    @Test
    fun changingAnUnpaidOrdersPriceShowsOnTheBuyersOrder() {
        val buyer = "13913000003"
        val orderNo = order(buyer, orange to 2)
        val orders = shopOrders()
        val all = orders.page(0)
        TestSupport.waitFor("the unpaid order") { all.orderList?.firstOrNull()?.orderNo == orderNo }
        // The first row's change button opens the price dialog, whose own list holds one row per
        // order line.
        row(all.rv(), 0).findViewById<View>(R.id.change_btn).performClick()
        val change = dialog()
        val price = row(change.findViewById(R.id.rvList), 0).findViewById<EditText>(R.id.etPrice)
        price.requestFocus()
        // Setting focus before the text matters to how the row reads the typed value; 30 is
        // refused with a toast, and 38.5 below is accepted.
        price.setText("30")
        expectToast("请输入正常价") { change.findViewById<View>(R.id.changeBtn).performClick() }
        price.requestFocus()
        price.setText("38.5")
        expectToast("改价成功") { change.findViewById<View>(R.id.changeBtn).performClick() }
        // The buyer's own order list shows the change: unit 38.5 times quantity 2 gives a line
        // price of 77.0.
        val line = api(buyer, MyParms.ORDER_LIST, mapOf("orderStatus" to 0)).getJSONArray("dataList")
            .getJSONObject(0).getJSONArray("orderRecords").getJSONObject(0)
        assertEquals(38.5, line.getDoubleValue("amtUnit"), 0.001)
        assertEquals(77.0, line.getDoubleValue("amtPrice"), 0.001)

        // From the unpaid order's screen: its totals, copy, another change, then a refused one once paid.
        row(all.rv(), 0).findViewById<View>(R.id.cvContainLay).performClick()
        val pay = follow(orders, ToBePaidOrCancleShopActivity::class.java)
        // ¥77.00 is the 38.5 x 2 total set through the dialog above.
        TestSupport.waitFor("the order's totals") { text(pay, R.id.tvPriceCount) == "¥77.00" }
        expectToast("复制成功") { pay.findViewById<View>(R.id.ivCopy).performClick() }
        TestSupport.screenshot(pay, "shop-unpaid-order")
        pay.findViewById<View>(R.id.changeBtn).performClick()
        val second = dialog()
        val p2 = row(second.findViewById(R.id.rvList), 0).findViewById<EditText>(R.id.etPrice)
        p2.requestFocus()
        p2.setText("38")
        expectToast("改价成功") { second.findViewById<View>(R.id.changeBtn).performClick() }
        // After the second change, 38 x 2 gives a product total of 76.0.
        assertEquals(76.0, api(buyer, MyParms.ORDER_LIST, mapOf("orderStatus" to 0)).getJSONArray("dataList")
            .getJSONObject(0).getDoubleValue("productTotalPrice"), 0.001)

        // A fresh screen opened with the order number and PARAMS_VALUE 1 loads while the order is
        // unpaid; it is only marked paid afterwards, so the screen still offers the change and the
        // server refuses it.
        val again = TestSupport.launch(ToBePaidOrCancleShopActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ToBePaidOrCancleShopActivity::class.java)
                .putExtra(MyParms.PARAMS, orderNo).putExtra(MyParms.PARAMS_VALUE, 1))
        TestSupport.waitFor("loaded") { text(again, R.id.tvPriceCount) == "¥76.00" }
        server.markPaid(orderNo)
        again.findViewById<View>(R.id.changeBtn).performClick()
        expectToast("订单已支付，不能改价") { dialog().findViewById<View>(R.id.changeBtn).performClick() }

        // Seven lines of one price: scrolled to the end, the rows reuse the first rows' holders,
        // and a price typed there goes to its own row only.
        val bowls = "SKU600301"
        // Seven separate lines of one sku, quantity 1 each; the spread operator passes the array
        // as the vararg.
        val longNo = order("13913000005", *Array(7) { bowls to 1 })
        val list = shopOrders().page(0)
        TestSupport.waitFor("the long order") { list.orderList?.firstOrNull()?.orderNo == longNo }
        row(list.rv(), 0).findViewById<View>(R.id.change_btn).performClick()
        val long = dialog()
        val rows = long.findViewById<RecyclerView>(R.id.rvList)
        idle()
        // Scrolls down so that positions 4 to 6 are among the bound rows that get typed into.
        rows.scrollBy(0, 5000)
        // The sale price is read from the last row's label with the currency sign dropped; every
        // row shares it because all lines are one sku.
        val sale = row(rows, 6).findViewById<TextView>(R.id.tvBigPrice).text.toString().removePrefix("¥").toDouble()
        // Only positions 4, 5 and 6 get sale minus 0.1, formatted to two decimals.
        for (pos in 4..6) {
            row(rows, pos).findViewById<EditText>(R.id.etPrice).apply { requestFocus(); setText(String.format("%.2f", sale - 0.1)) }
        }
        expectToast("改价成功") { long.findViewById<View>(R.id.changeBtn).performClick() }
        val units = api("13913000005", MyParms.ORDER_LIST, mapOf("orderStatus" to 0)).getJSONArray("dataList")
            .getJSONObject(0).getJSONArray("orderRecords").map { (it as JSONObject).getDoubleValue("amtUnit") }
        // Units are rounded to cents before comparing: the first four keep the sale price and the
        // last three are 0.1 lower, so each typed price stayed with its own row.
        assertEquals(List(4) { sale } + List(3) { sale - 0.1 }, units.map { Math.round(it * 100) / 100.0 })
    }

    @Test
    fun ownerReviewsBuyersAfterSaleRequests() {
        val buyer = "13913000004"
        // Two orders of one line each give the buyer two records once both are paid.
        val first = order(buyer, orange to 1)
        val second = order(buyer, rice to 1)
        server.markPaid(first)
        server.markPaid(second)
        // Every record returned for orderStatus 2 gets an after-sale request of type ST01 with the
        // same reason.
        val records = api(buyer, MyParms.ORDER_RECORD, mapOf("orderStatus" to 2)).getJSONArray("dataList")
        for (i in 0 until records.size) {
            api(buyer, MyParms.CUSTOMER_SERVE, mapOf("recordNo" to records.getJSONObject(i).getString("recordNo"),
                "serveTypeNo" to "ST01", "applyReason" to "不想要了"))
        }
        val orders = shopOrders()
        // Tab 5 holds an AfterSaleFragment rather than a ShopOrderPublicFragment, so page() cannot
        // be used for it.
        orders.findViewById<SlidingTabLayout>(R.id.tabLay).currentTab = 5
        idle()
        val after = orders.supportFragmentManager.fragments.filterIsInstance<AfterSaleFragment>().single()
        val rv = after.requireView().findViewById<RecyclerView>(R.id.rvList)
        TestSupport.waitFor("two requests") { after.afterList?.size == 2 }   // only this test asks for after-sales
        assertEquals(listOf("待商家审核", "待商家审核"), (0..1).map { row(rv, it).findViewById<TextView>(R.id.tvStatus).text.toString() })
        TestSupport.screenshot(orders, "shop-after-sale")

        // Position 0 is refused and position 1 adopted; each Triple pairs the button with the
        // status number the buyer's view must report afterwards.
        for ((pos, button, status) in listOf(Triple(0, R.id.refuseBtn, 128), Triple(1, R.id.adoptBtn, 32))) {
            row(rv, pos).findViewById<View>(R.id.cvContainLay).performClick()
            val review = follow(orders, ToBeReviewedBusPlatActivity::class.java)
            TestSupport.waitFor("the request") { text(review, R.id.tvReason) == "不想要了/拍错了" }
            assertEquals(View.VISIBLE, review.findViewById<View>(R.id.llBottomLay).visibility)
            expectToast("操作成功") { review.findViewById<View>(button).performClick() }
            // serveNo comes from the fragment's list at the position that was clicked.
            val serveNo = after.afterList!![pos].serveNo
            val mine = api(buyer, MyParms.MY_ORDER_RETURN, mapOf("serveNo" to serveNo)).getJSONObject("data")
            assertEquals(status, mine.getIntValue("status"))
            // A second audit of the same request through the API is turned away whatever the first
            // outcome was.
            assertEquals("该售后已审核，请勿重复操作", replyText(api(owner, MyParms.SERVE_AUDITED,
                mapOf("serveNo" to serveNo, "storeNo" to server.customerNo(owner), "audit" to "Y"))))
        }
    }
}
