/*
 * Runs cart and checkout flows through the app's own screens under Robolectric, against the test
 * server. Setup (cart lines, an address, and deletes made behind the screen's back) is posted
 * through api under the account's token, and the test then drives Main's cart tab,
 * ShoppingCartActivity, SubmitOrderActivity and the payment result screen. views walks the view
 * tree instead of using findViewById, because the cart nests one list per store and many views
 * share an id. row climbs from a product title up to its item view. checkoutFromCart bundles the
 * usual path into checkout and returns a controller, so a test can pause and resume the checkout
 * as after a return from a pay app. The totals asserted follow from the four SKU prices in the
 * fields, e.g. 2 x 39.9 + 199 - 10 = 268.80.
 */
package com.evnovo.jxih.cart

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.TestSupport
import com.evnovo.jxih.TestSupport.clearToasts
import com.evnovo.jxih.TestSupport.lastToast
import com.evnovo.jxih.TestSupport.server
import com.evnovo.jxih.TestSupport.waitFor
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.common.PaymentResultsActivity
import com.evnovo.jxih.activity.common.SearchActivity
import com.evnovo.jxih.activity.common.ShoppingCartActivity
import com.evnovo.jxih.activity.common.SubmitOrderActivity
import com.evnovo.jxih.activity.coupon.MyCouponListActivity
import com.evnovo.jxih.activity.deatils.PublicProductsDetailsActivity
import com.evnovo.jxih.activity.order.mine.MyOrderActivity
import com.evnovo.jxih.activity.other.AddressManagerActivity
import com.evnovo.jxih.fragment.CartFragment
import com.evnovo.jxih.iml.MyParms
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/**
 * The cart tab (and ShoppingCartActivity), checkout and payment, run through the app's own
 * screens against the stand-in server. Setup the app has no screen for here (an address, products
 * in the cart) is posted to the server under the user's token, as another client of the account would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
class CartCheckoutTest {
    private val orange = "SKU300301"   // 赣南脐橙 5斤装 39.9, at most 3 per order
    private val cloth = "SKU600101"    // 竹纤维抹布 10条装 19.9
    private val earbuds = "SKU100101"  // 青柠蓝牙耳机 曜石黑 199.0
    private val blender = "SKU200101"  // 暖阳破壁料理机 白色 399.0, a large parcel

    /**
     * Sends a POST with the JSON body to the base URL plus the action, using the account's token
     * header, and parses the UTF-8 reply as a JSON object. Reading inputStream throws on an HTTP
     * error status.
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
     * Puts n of the SKU into the account's cart on the server.
     */
    private fun addToCart(phone: String, sku: String, n: Int) =
        api(phone, MyParms.CART_ADDITION, mapOf("skuNo" to sku, "quantity" to n))

    /**
     * Posts one default address (addressDefault 1) in 黄浦区 named 李雷. It returns the server's
     * addressNo from data so a test can delete it later.
     */
    private fun addAddress(phone: String): String = api(phone, MyParms.ADDRESS_ADDITION, mapOf(
        "contactPerson" to "李雷", "mobile" to phone, "addressProvince" to "上海市", "addressCity" to "上海市",
        "addressDistrict" to "黄浦区", "addressStreet" to "外滩街道", "addressDetail" to "中山东一路1号", "addressDefault" to 1,
    )).getJSONObject("data").getString("addressNo")

    /**
     * Collects every view with the id in depth-first child order, v itself included, where
     * findViewById would return only the first. A list's first element is therefore the first
     * match in tree order.
     */
    private fun views(v: View, id: Int): List<View> {
        val out = ArrayList<View>()
        if (v.id == id) out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) out.addAll(views(v.getChildAt(i), id))
        return out
    }

    /**
     * Each match is cast to TextView, so an id shared with a non-text view throws
     * ClassCastException.
     */
    private fun texts(v: View, id: Int) = views(v, id).map { (it as TextView).text.toString() }

    /** The cart row (item view of the inner list) of the product with this title. */
    private fun row(root: View, title: String): View {
        // The first view whose tvDesc text equals the title is taken and its parents are climbed
        // until one sits directly in a RecyclerView. With two stores, that is the row in the
        // store's inner list, not the store block. A title not on screen throws
        // NoSuchElementException.
        var v: View = views(root, R.id.tvDesc).first { (it as TextView).text.toString() == title }
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * requireView throws if the CartFragment exists but its view has not been created yet.
     */
    private fun cartView(main: MainActivity) = main.supportFragmentManager.fragments.first { it is CartFragment }.requireView()

    /** Logs in, opens Main and taps the cart tab; returns Main once the cart list has loaded. */
    private fun openCartTab(phone: String): MainActivity {
        // Waits for at least one product title, so the account must have cart lines before this is
        // called.
        val main = TestSupport.launch(MainActivity::class.java, TestSupport.login(phone))
        main.findViewById<View>(R.id.navi_four).performClick()
        waitFor("the cart") { views(cartView(main), R.id.tvDesc).isNotEmpty() }
        return main
    }

    /** The cart, all selected and priced by the server, then 结算: returns the checkout controller. */
    private fun checkoutFromCart(phone: String, total: String): ActivityController<SubmitOrderActivity> {
        // Selecting all makes the cart ask the server for the coupon price; llDisLay becomes
        // visible once that reply is bound. Only then is 结算 tapped.
        val main = openCartTab(phone)
        main.findViewById<View>(R.id.ivAllChecked).performClick()
        waitFor("the coupon price") { main.findViewById<View>(R.id.llDisLay).visibility == View.VISIBLE }
        main.findViewById<Button>(R.id.buyBtn).performClick()
        val intent = TestSupport.nextStarted(main)!!
        assertEquals(SubmitOrderActivity::class.java.name, intent.component?.className)
        // The checkout is built through Robolectric.buildActivity instead of TestSupport.launch so
        // its controller can be returned. The total must match exactly, e.g. "431.90".
        val c = Robolectric.buildActivity(SubmitOrderActivity::class.java, intent).setup()
        waitFor("the checkout total $total") { text(c.get(), R.id.tvTotalPrice) == total }
        return c
    }

    @Test
    fun cartTabListsLocatesPricesAndGoesToCheckout() {
        // The three lines are posted before any address exists, so the cart has to fall back on
        // the device's location.
        val phone = "13909000001"
        TestSupport.login(phone)
        addToCart(phone, orange, 2)
        addToCart(phone, earbuds, 1)
        addToCart(phone, cloth, 3)
        // No address yet: the cart locates the device (stand-in fix) and lists the cart for that region.
        val main = openCartTab(phone)
        val root = cartView(main)
        assertEquals("上海市黄浦区南京东路街道人民大道120号", text(main, R.id.tvAddrInfo))
        assertEquals(setOf("赣南脐橙 5斤装", "青柠无线蓝牙耳机", "加厚竹纤维抹布 10条"), texts(root, R.id.tvDesc).toSet())
        // The three products come from at least two stores, each with its own header.
        assertTrue(texts(root, R.id.tvStore).size >= 2)
        TestSupport.screenshot(main, "cart-list")

        // Pick one store's goods, then one more product: totals come from the server's coupon price.
        views(row(root, "赣南脐橙 5斤装"), R.id.ivChecked).first().performClick()
        // Ticking the orange and the earbuds selects two lines, so the button reads 结算(2) and the
        // cloth stays out of the order.
        views(row(root, "青柠无线蓝牙耳机"), R.id.ivChecked).first().performClick()
        // The discount comes back from the server: 2 x 39.9 + 199 = 278.80, less 10, gives 268.80.
        waitFor("the discount") { text(main, R.id.tvDisMoney) == "¥10.00" }
        assertEquals("结算(2)", text(main, R.id.buyBtn))
        assertEquals("268.80", text(main, R.id.tvAllMoney)) // 2 x 39.9 + 199 - 10 (新人满减券)
        TestSupport.screenshot(main, "cart-selected")

        main.findViewById<Button>(R.id.buyBtn).performClick()
        val intent = TestSupport.nextStarted(main)!!
        assertEquals(SubmitOrderActivity::class.java.name, intent.component?.className)
        // PARAMS carries a JSON array of the selected lines only, as specsNo and num pairs.
        val goods = JSON.parseArray(intent.getStringExtra(MyParms.PARAMS))
        assertEquals(setOf(orange to 2, earbuds to 1), goods.map { (it as JSONObject).getString("specsNo") to it.getIntValue("num") }.toSet())
        assertFalse(intent.hasExtra(MyParms.PARAMS_VALUE)) // a located region is no address to deliver to

        // The same cart as a details screen opens it.
        val cart = TestSupport.launch(ShoppingCartActivity::class.java)
        // ShoppingCartActivity lists the same three lines as the tab.
        waitFor("the cart screen") { texts(cart.window.decorView, R.id.tvDesc).size == 3 }
        TestSupport.screenshot(cart, "shopping-cart-activity")
    }

    @Test
    fun cartQuantityRulesAndDeletes() {
        val phone = "13909000002"
        TestSupport.login(phone)
        // With a saved address, tvAddrInfo shows it instead of the located one.
        addAddress(phone)
        addToCart(phone, orange, 3)
        addToCart(phone, earbuds, 1)
        addToCart(phone, cloth, 1)
        val main = openCartTab(phone)
        val root = cartView(main)
        assertTrue(text(main, R.id.tvAddrInfo).contains("黄浦区"))

        // Nothing selected.
        main.findViewById<Button>(R.id.buyBtn).performClick()
        // 结算 with nothing ticked only toasts and starts nothing.
        assertEquals("请至少选择一个商品", lastToast())
        // + past the limit of 3, - below 1, a typed count above the limit, an empty typed count.
        views(row(root, "赣南脐橙 5斤装"), R.id.tvAdd).first().performClick()
        // The orange is already at its limit of 3: + toasts the limit and the count stays 3. The
        // earbuds at 1 likewise refuse -.
        assertEquals("该商品限售3件", lastToast())
        assertEquals("3", texts(row(root, "赣南脐橙 5斤装"), R.id.tvCount).first())
        views(row(root, "青柠无线蓝牙耳机"), R.id.tvReduce).first().performClick()
        assertEquals("商品数量不能再少了", lastToast())
        // Tapping the count opens an input dialog. Empty input toasts and changes nothing, and 250
        // ends up as 100 in the row once the server has answered.
        views(row(root, "加厚竹纤维抹布 10条"), R.id.tvCount).first().performClick()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.etCount).setText("")
        input.findViewById<View>(R.id.sureBtn).performClick()
        assertEquals("请输入购买数量", lastToast())
        input.findViewById<EditText>(R.id.etCount).setText("250")
        input.findViewById<View>(R.id.sureBtn).performClick()
        waitFor("the typed count") { texts(row(root, "加厚竹纤维抹布 10条"), R.id.tvCount).first() == "100" }

        // A long press asks before deleting one product.
        row(root, "青柠无线蓝牙耳机").findViewById<View>(R.id.cvLay).performLongClick()
        // The long-press dialog names the product it will delete, and confirming removes the row
        // once the server has answered.
        val del = ShadowDialog.getLatestDialog()
        assertEquals("从购物车中删除商品: 青柠无线蓝牙耳机", del.findViewById<TextView>(R.id.tvProName).text.toString())
        del.findViewById<View>(R.id.delBtn).performClick()
        waitFor("the delete") { "青柠无线蓝牙耳机" !in texts(root, R.id.tvDesc) }
        // A product deleted elsewhere: the server refuses and its replyText shows.
        val refNo = api(phone, MyParms.CART_NEW, mapOf()).getJSONArray("dataList").flatMap { (it as JSONObject).getJSONArray("productList") }
            .map { it as JSONObject }.first { it.getString("specsNo") == cloth }.getString("refNo")
        // refNo is found by flattening each store's productList in CART_NEW's dataList and picking
        // the cloth's specsNo. Deleting it on the server leaves its row on screen, so the row's
        // own delete is refused.
        api(phone, MyParms.CART_DEL, mapOf("refNo" to refNo))
        // Old toasts are cleared so the wait below reacts only to the reply to this delete.
        clearToasts()
        row(root, "加厚竹纤维抹布 10条").findViewById<View>(R.id.delBtn).performClick()
        waitFor("the refusal") { lastToast() != null }
        assertEquals("该商品已不在购物车中", lastToast())

        // Select all, delete the selection in one go: the cart comes back empty.
        main.findViewById<View>(R.id.ivAllChecked).performClick()
        // Deleting the selection asks once for all ticked lines, and after confirming the empty
        // layout with its browse button shows.
        main.findViewById<View>(R.id.tvChooseDel).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delBtn).performClick()
        waitFor("the empty cart") { main.findViewById<View>(R.id.emptyLay).visibility == View.VISIBLE }
        assertEquals("先去逛逛", text(main, R.id.strollBtn))
        TestSupport.screenshot(main, "cart-empty")
    }

    @Test
    fun orderFromTheCartScreenTakesItsLineOutOfTheCart() {
        val phone = "13909000006"
        TestSupport.login(phone)
        // The address and two lines let this checkout go through to an order.
        addAddress(phone)
        addToCart(phone, orange, 1)
        addToCart(phone, cloth, 1)
        val main = openCartTab(phone)
        // A details screen's cart icon opens the cart screen.
        TestSupport.tap(main.findViewById(R.id.navi_one))
        // The path runs home tab search, then "抹布", then the first result's card, then the details
        // screen, whose cart icon opens ShoppingCartActivity.
        waitFor("the home tab") { main.findViewById<View>(R.id.flSearchLay).isShown }
        TestSupport.tap(main.findViewById(R.id.flSearchLay))
        val search = TestSupport.next(main, SearchActivity::class.java)
        search.findViewById<EditText>(R.id.etSearch).setText("抹布")
        TestSupport.tap(search.findViewById(R.id.tvSearch))
        waitFor("search results") { search.findViewById<View>(R.id.cvLay) != null }
        TestSupport.tap(search.findViewById(R.id.cvLay))
        val d = TestSupport.next(search, PublicProductsDetailsActivity::class.java)
        TestSupport.tap(d.findViewById(R.id.tvCar))
        val cart = TestSupport.next(d, ShoppingCartActivity::class.java)
        waitFor("the cart screen") { texts(cart.window.decorView, R.id.tvDesc).size == 2 }
        // Only the orange is ticked, so only its line goes into the order.
        TestSupport.tap(views(row(cart.window.decorView, "赣南脐橙 5斤装"), R.id.ivChecked).first())
        TestSupport.tap(cart.findViewById(R.id.buyBtn))
        val submit = TestSupport.next(cart, SubmitOrderActivity::class.java)
        // A checkout begun on ShoppingCartActivity sets orderSource to 2.
        assertEquals(2, submit.orderSource)
        // The default address fills tvName, and tvTotalPrice fills once the server has priced the
        // order.
        waitFor("the address and total") { text(submit, R.id.tvName) == "李雷" && text(submit, R.id.tvTotalPrice).isNotEmpty() }
        TestSupport.tap(submit.findViewById(R.id.newPayBtn))
        // One order for the account on the server shows the pay tap created it.
        waitFor("the order") { server.orderNos(phone).size == 1 }

        // Both Main's cart tab and a fresh cart screen opened from the same details screen must
        // now list only the cloth.
        TestSupport.tap(main.findViewById(R.id.navi_four))
        waitFor("the cart tab without the ordered line") { texts(cartView(main), R.id.tvDesc) == listOf("加厚竹纤维抹布 10条") }
        TestSupport.tap(d.findViewById(R.id.tvCar))
        val again = TestSupport.next(d, ShoppingCartActivity::class.java)
        waitFor("the cart screen without it") { texts(again.window.decorView, R.id.tvDesc) == listOf("加厚竹纤维抹布 10条") }
    }

    @Test
    fun checkoutPlacesAnUnpaidOrder() {
        val phone = "13909000003"
        TestSupport.login(phone)
        // Blender and cloth are posted, with the blender a large parcel, so the freight is two
        // parcels.
        addAddress(phone)
        addToCart(phone, blender, 1)
        addToCart(phone, cloth, 1)
        // 418.90 of goods - 10 (新人满减券, the best) + 15 (large parcel) + 8 (parcel)
        val c = checkoutFromCart(phone, "431.90")
        val submit = c.get()
        assertTrue(text(submit, R.id.tvAddress).contains("上海市 上海市 黄浦区 外滩街道 中山东一路1号"))
        assertEquals("李雷", text(submit, R.id.tvName))
        // The freight of ¥23.00 is 15 for the large parcel plus 8 for the other.
        assertEquals("¥23.00", text(submit, R.id.tvExpressFee))
        assertEquals("-¥10.00", text(submit, R.id.tvDisMoney))
        assertEquals("微信支付", text(submit, R.id.tvArrow))
        assertTrue(text(submit, R.id.tvMarqueeTip).contains("15分钟内未支付将自动取消"))
        // The freight dialog lists one tvMoney per parcel.
        submit.findViewById<View>(R.id.rlFeeLay).performClick()
        val fee = ShadowDialog.getLatestDialog()
        waitFor("the freight parcels") { texts(fee.window!!.decorView, R.id.tvMoney).size == 2 }
        assertEquals(setOf("¥15.0", "¥8.0"), texts(fee.window!!.decorView, R.id.tvMoney).toSet())
        fee.dismiss()

        // The coupon list as a picker: the other coupon.
        submit.findViewById<View>(R.id.rlDisLay).performClick()
        // The coupon tap starts MyCouponListActivity for a result, and that intent is launched
        // here as the picker.
        val pickIntent = TestSupport.nextStarted(submit)!!
        val picker = TestSupport.launch(MyCouponListActivity::class.java, pickIntent)
        waitFor("the usable coupons") { views(picker.window.decorView, R.id.llCouponLay).size == 2 }
        // Only two coupons fit this order; index 1 is the no-threshold one.
        assertEquals(listOf("满100元可用", "无门槛优惠券"), texts(picker.window.decorView, R.id.tvUserCondition))
        views(picker.window.decorView, R.id.llCouponLay)[1].performClick()
        // The picker's result intent is handed to the checkout through receiveResult with
        // RESULT_OK.
        shadowOf(submit).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // With the 5 coupon in place of the 10, the total is 418.90 - 5 + 23 = 436.90.
        waitFor("the new total") { text(submit, R.id.tvTotalPrice) == "436.90" }
        assertEquals("-¥5.00", text(submit, R.id.tvDisMoney))
        TestSupport.screenshot(submit, "checkout")

        // The order is created on the server before the pay app is called. With no pay app, a
        // toast shows and the pay button stays disabled, so a second order cannot be started.
        submit.findViewById<Button>(R.id.newPayBtn).performClick()
        waitFor("the WeChat hand-off") { lastToast() == "请先安装微信" }
        assertEquals(1, server.orderNos(phone).size)
        assertFalse(submit.findViewById<Button>(R.id.newPayBtn).isEnabled)
        // Back from the pay app: the result screen asks the server, which says not paid yet.
        c.pause().resume()
        // On resume the checkout starts PaymentResultsActivity. The server has the order unpaid,
        // so the screen shows "查询超时" with a refresh hint.
        val next = TestSupport.nextStarted(submit)!!
        assertEquals(PaymentResultsActivity::class.java.name, next.component?.className)
        val result = TestSupport.launch(PaymentResultsActivity::class.java, next)
        waitFor("the pay result") { text(result, R.id.tvPayResult) == "查询超时" }
        assertEquals("刷新结果", text(result, R.id.tvTipResult))
        TestSupport.screenshot(result, "pay-unpaid")
        // seeOrderBtn leads to MyOrderActivity.
        result.findViewById<View>(R.id.seeOrderBtn).performClick()
        assertEquals(MyOrderActivity::class.java.name, TestSupport.nextStarted(result)!!.component?.className)
        // The ordered lines left the cart.
        assertEquals(0, api(phone, MyParms.CART_NEW, mapOf()).getJSONArray("dataList").size)
    }

    @Test
    fun payChooserStandInsStayUnpaidUntilMarkedPaid() {
        val phone = "13909000004"
        TestSupport.login(phone)
        addAddress(phone)
        addToCart(phone, earbuds, 1)
        // 199 less the 10 coupon is 189.00; no freight is added.
        val c = checkoutFromCart(phone, "189.00")
        val submit = c.get()
        // The pay-method dialog offers three methods.
        submit.findViewById<View>(R.id.rlPayLay).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        waitFor("the pay methods") { texts(dialog.window!!.decorView, R.id.tvPayName).size == 3 }
        val rows = views(dialog.window!!.decorView, R.id.rlPayLay)
        assertEquals(listOf("微信支付", "支付宝支付", "云闪付支付"), texts(dialog.window!!.decorView, R.id.tvPayName))
        // Choosing the second method and confirming toasts that its app is missing and leaves the
        // dialog open.
        rows[1].performClick()
        dialog.findViewById<View>(R.id.sureBtn).performClick()
        assertEquals("请先安装支付宝", lastToast())
        assertTrue(dialog.isShowing)
        waitFor("the rebound rows") { true }
        // The rows are looked up again instead of reusing rows. The third method is chosen, and
        // confirming shows its name in tvArrow.
        views(dialog.window!!.decorView, R.id.rlPayLay)[2].performClick()
        dialog.findViewById<View>(R.id.sureBtn).performClick()
        assertEquals("云闪付支付", text(submit, R.id.tvArrow))
        submit.findViewById<Button>(R.id.newPayBtn).performClick()
        // That method shows its own toast. After pause and resume the result screen reports the
        // order unpaid.
        waitFor("the UnionPay stand-in") { lastToast() == "云闪付支付暂不可用，请选择其他支付方式" }
        c.pause().resume()
        val result = TestSupport.launch(PaymentResultsActivity::class.java, TestSupport.nextStarted(submit))
        waitFor("the pay result") { text(result, R.id.tvPayResult) == "查询超时" }

        // Only a test marks the order paid; asking again shows the paid path.
        assertTrue(server.markPaid(server.orderNos(phone).single()))
        // Tapping tvTipResult asks the server again; once the order is paid it shows "支付成功" and
        // the amount.
        result.findViewById<View>(R.id.tvTipResult).performClick()
        waitFor("the paid result") { text(result, R.id.tvPayResult) == "支付成功" }
        assertEquals("189.0", text(result, R.id.tvTipResult)) // 199 - 10 (新人满减券), free shipping over 99
        TestSupport.screenshot(result, "pay-paid")
        // bacIndexBtn returns to MainActivity.
        result.findViewById<View>(R.id.bacIndexBtn).performClick()
        assertEquals(MainActivity::class.java.name, TestSupport.nextStarted(result)!!.component?.className)
    }

    @Test
    fun checkoutRefusalsShowTheirMessages() {
        val phone = "13909000005"
        TestSupport.login(phone)
        // Two cloths and no address, so the checkout has nothing to deliver to.
        addToCart(phone, cloth, 2)
        // No address: the checkout asks for one before freight or ordering.
        val main = openCartTab(phone)
        main.findViewById<View>(R.id.ivAllChecked).performClick()
        main.findViewById<Button>(R.id.buyBtn).performClick()
        // The checkout is launched from the intent the cart started. Both requests are waited for
        // so the screen has finished loading before the taps.
        val submit = TestSupport.launch(SubmitOrderActivity::class.java, TestSupport.nextStarted(main))
        waitFor("the address list") { server.calls().contains(MyParms.ADDRESS_LIST) && server.calls().contains(MyParms.PAYMENT_INQUIRY) }
        assertEquals(View.VISIBLE, submit.findViewById<View>(R.id.rlChooseLay).visibility)
        submit.findViewById<View>(R.id.rlFeeLay).performClick()
        // Both the freight row and the pay button toast for an address, so no freight is requested
        // and no order is placed.
        assertEquals("请先选择收货地址", lastToast())
        // Clearing keeps the second check from passing on the first toast.
        clearToasts()
        submit.findViewById<View>(R.id.newPayBtn).performClick()
        assertEquals("请先选择收货地址", lastToast())

        // An address made elsewhere, picked from the address list.
        val addressNo = addAddress(phone)
        submit.findViewById<View>(R.id.rlChooseLay).performClick()
        val pickIntent = TestSupport.nextStarted(submit)!!
        val picker = TestSupport.launch(AddressManagerActivity::class.java, pickIntent)
        waitFor("the addresses") { views(picker.window.decorView, R.id.llLay).isNotEmpty() }
        views(picker.window.decorView, R.id.llLay)[0].performClick()
        shadowOf(submit).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // 39.80 of goods is under the 100 threshold, so only the 5 coupon applies, and 8 freight
        // is added.
        waitFor("the checkout total") { text(submit, R.id.tvTotalPrice) == "42.80" } // 2 x 19.9 - 5 + 8
        assertEquals("李雷", text(submit, R.id.tvName))

        // The address deleted after the screen showed it: the server refuses the order.
        api(phone, MyParms.ADDRESS_DELETE, mapOf("addressNo" to addressNo))
        // Once the address is deleted on the server, the pay tap gets the server's refusal as a
        // toast and no order is recorded.
        clearToasts()
        submit.findViewById<View>(R.id.newPayBtn).performClick()
        waitFor("the refusal") { lastToast() != null }
        assertEquals("收货地址不存在，请重新选择", lastToast())
        assertTrue(server.orderNos(phone).isEmpty())
    }
}
