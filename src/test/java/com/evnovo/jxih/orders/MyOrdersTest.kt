/*
 * Runs the My orders flows end to end: the list, order details, logistics, reviews and after-sale.
 * Orders are created by posting JSON straight to the app's endpoints with the user's token, and
 * the server helpers move them through paid, shipped, tracking scans and after-sale steps. The
 * app's screens are then driven as the user. Screens are chained by hand: a click records an
 * intent, follow or nextStarted checks its class, and TestSupport.launch creates the next
 * activity. Each step therefore needs the previous screen to have started its intent. Because list
 * rows repeat the same ids, views and texts collect every match in a tree, and row picks out an
 * order card by the number it shows.
 */
package com.evnovo.jxih.orders

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.TestSupport
import com.evnovo.jxih.TestSupport.clearToasts
import com.evnovo.jxih.TestSupport.lastToast
import com.evnovo.jxih.TestSupport.server
import com.evnovo.jxih.TestSupport.waitFor
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.common.LogisticsCompanyActivity
import com.evnovo.jxih.activity.common.ProductEvaluationActivity
import com.evnovo.jxih.activity.common.ProductEvaluationDetailsActivity
import com.evnovo.jxih.activity.deatils.LogisticsDetailsActivity
import com.evnovo.jxih.activity.order.mine.ApplySaleActivity
import com.evnovo.jxih.activity.order.mine.ApplyingActivity
import com.evnovo.jxih.activity.order.mine.MyAfterOtherDeatilsActivity
import com.evnovo.jxih.activity.order.mine.MyAfterSaleFragment
import com.evnovo.jxih.activity.order.mine.MyOrderActivity
import com.evnovo.jxih.activity.order.mine.OrderPublicActivity
import com.evnovo.jxih.activity.order.mine.RefundedOrToBeActivity
import com.evnovo.jxih.activity.order.mine.ReturnedOrToBeActivity
import com.evnovo.jxih.activity.order.mine.ToBePaidOrCancleActivity
import com.evnovo.jxih.fragment.MyShopOrderFragment
import com.evnovo.jxih.fragment.MyShopOrderPublicFragment
import com.evnovo.jxih.iml.MyParms
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * My orders, order details, logistics, reviews and after-sale, run from the Me tab
 * through the app's own screens against the stand-in server. Orders are placed as the checkout
 * posts them; the store's part (paying, shipping, courier scans, handling a request) goes through
 * the server's test API.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyOrdersTest {
    /**
     * Tests build their expected totals from these prices, for example two oranges and one cloth
     * give 2 × 39.9 + 19.9 = 99.70.
     */
    private val orange = "SKU300301"   // 赣南脐橙 5斤装 39.9
    private val cloth = "SKU600101"    // 加厚竹纤维抹布 10条 19.9
    private val earbuds = "SKU100101"  // 青柠无线蓝牙耳机 199.0

    /**
     * Posts body as JSON to the server's action path and parses the reply as a JSON object.
     * HttpURLConnection's inputStream throws for error status codes, so any HTTP failure fails the
     * test here.
     */
    private fun api(phone: String, action: String, body: Map<String, Any?>): JSONObject {
        val c = URL(server.baseUrl() + action).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        // Each test calls TestSupport.login(phone) before its first api call, so the server knows
        // the user whose token is sent.
        c.setRequestProperty("authorization_berear", server.token(phone))
        // use closes the stream once the body is written; the reply is read only after that.
        c.outputStream.use { it.write(JSON.toJSONString(body).toByteArray()) }
        return JSON.parseObject(c.inputStream.readBytes().toString(Charsets.UTF_8))
    }

    /** An address and an unpaid order of these lines, posted as the checkout posts them. */
    private fun order(phone: String, vararg lines: Pair<String, Int>): String {
        // The address is added as the default, and the addressNo under data is what the order
        // refers to.
        val addressNo = api(phone, MyParms.ADDRESS_ADDITION, mapOf(
            "contactPerson" to "韩梅梅", "mobile" to phone, "addressProvince" to "上海市", "addressCity" to "上海市",
            "addressDistrict" to "徐汇区", "addressStreet" to "徐家汇街道", "addressDetail" to "宜山路700号", "addressDefault" to 1,
        )).getJSONObject("data").getString("addressNo")
        // sn takes a fresh nanoTime value for each order, and each line becomes a specsNo and num
        // pair; the reply's orderNo is read from the top level, not from data.
        val reply = api(phone, MyParms.CUSTOMER_ORDER, mapOf("addressNo" to addressNo, "sn" to System.nanoTime().toString(),
            "productList" to lines.map { mapOf("specsNo" to it.first, "num" to it.second) }))
        return reply.getString("orderNo")
    }

    /**
     * Collects every view carrying id in depth-first tree order, including v itself; findViewById
     * would return only the first of the repeated row ids.
     */
    private fun views(v: View, id: Int): List<View> {
        val out = ArrayList<View>()
        if (v.id == id) out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) out.addAll(views(v.getChildAt(i), id))
        return out
    }

    private fun texts(v: View, id: Int) = views(v, id).map { (it as TextView).text.toString() }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The order row (card) whose number is shown as "订单号：no". */
    private fun row(root: View, no: String): View {
        // The number is shown with a prefix, so cards are matched by endsWith, and a number that
        // ends another card's number would match that card too. The loop then climbs to the direct
        // child of the RecyclerView, the whole card. It throws if no card shows the number.
        var v: View = views(root, R.id.tvOrderNum).first { (it as TextView).text.toString().endsWith(no) }
        while (v.parent !is androidx.recyclerview.widget.RecyclerView) v = v.parent as View
        return v
    }

    /**
     * Picks the fragment of class cls whose PARAMS argument equals params. The tests use "1" for
     * all, "2" for to receive, "3" for done and null for after-sale. requireView throws until the
     * fragment's view exists, so a tab is selected before it is looked up.
     */
    private fun tab(a: FragmentActivity, cls: Class<*>, params: String?): View =
        a.supportFragmentManager.fragments.first { cls.isInstance(it) && it.arguments?.getString(MyParms.PARAMS) == params }.requireView()

    /** Logs in, opens the Me tab and the order entry given; returns My orders as started. */
    private fun openMyOrders(phone: String, entry: Int): MyOrderActivity {
        val main = TestSupport.launch(MainActivity::class.java, TestSupport.login(phone))
        // navi_five is clicked directly instead of through the bottom navigation's selectedItemId.
        main.findViewById<View>(R.id.navi_five).performClick()
        // The entry lives in the Me tab's layout, so it can be found only once that tab's view is
        // attached.
        waitFor("the Me tab") { main.findViewById<View>(entry) != null }
        main.findViewById<View>(entry).performClick()
        // The click only records the intent; its class is checked before My orders is launched
        // from it.
        val intent = TestSupport.nextStarted(main)!!
        assertEquals(MyOrderActivity::class.java.name, intent.component?.className)
        return TestSupport.launch(MyOrderActivity::class.java, intent)
    }

    /** Launches the screen [from] started last, checking its class. */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // Checking the class before launching makes a wrong screen fail here rather than later on
        // a missing view.
        val intent = TestSupport.awaitStarted(from, cls.simpleName)
        assertEquals(cls.name, intent.component?.className)
        return TestSupport.launch(cls, intent)
    }

    private fun shipped(phone: String, org: String, no: String, vararg lines: Pair<String, Int>): String {
        // Both server calls must report success, so the order is really paid and shipped before
        // the test goes on.
        val orderNo = order(phone, *lines)
        assertTrue(server.markPaid(orderNo))
        assertTrue(server.markShipped(orderNo, org, no))
        return orderNo
    }

    /** Taps the reason field and returns the list of the popup the server's reasons open in. */
    private fun reasons(apply: ApplySaleActivity): View {
        var popup: PopupWindow? = null
        // The reasons come from the server, so the wait polls the application's latest popup
        // window until it is showing.
        apply.findViewById<View>(R.id.tvReason).performClick()
        waitFor("the reasons") { popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow; popup?.isShowing == true }
        val list = popup!!.contentView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvList)
        // The popup's list is measured and laid out by hand at 1080 wide and up to 1920 high, so
        // that its reason rows are bound before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    @Test
    fun myOrdersListCancelPayAgainAndBuyAgain() {
        val phone = "13910000001"
        TestSupport.login(phone)
        val unpaid = order(phone, orange to 2, cloth to 1)
        val done = shipped(phone, "SF", "SF1000000001", earbuds to 1)
        // The earbuds order has a single line, and the recordNo under its detail's data is that
        // line; confirming it finishes the order.
        val doneLine = api(phone, MyParms.ORDER_DETAIL, mapOf("orderNo" to done)).getJSONObject("data").getString("recordNo")
        api(phone, MyParms.CONFIRM_ORDER, mapOf("recordNo" to doneLine))

        val orders = openMyOrders(phone, R.id.rlAllLay)
        val all = tab(orders, MyShopOrderFragment::class.java, "1")
        // The two cards are the unpaid order and the finished line.
        waitFor("the order list") { texts(all, R.id.tvOrderNum).size == 2 }
        // The unpaid order is one card with both lines; the finished one is listed by its line.
        assertEquals(listOf("已完成", "待支付"), texts(all, R.id.tvOrderStatus))
        assertEquals(setOf("赣南脐橙 5斤装", "加厚竹纤维抹布 10条"), texts(row(all, unpaid), R.id.tvTitle).toSet())
        assertEquals("99.70", texts(row(all, unpaid), R.id.tvTotalPrice).first()) // 2 x 39.9 + 19.9
        TestSupport.screenshot(orders, "my-orders")

        // Pay again: the channels come from the server, WeChat is chosen, the stand-in cannot pay.
        row(all, unpaid).findViewById<View>(R.id.rightBtn).performClick()
        waitFor("the pay chooser") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sureBtn).performClick()
        waitFor("the WeChat hand-off") { lastToast() == "请先安装微信" }
        // Buy the finished line again: it goes back into the cart.
        row(all, doneLine).findViewById<View>(R.id.addCarBtn).performClick()
        waitFor("the cart addition") { lastToast() == "加入购车成功" }
        assertEquals(1, api(phone, MyParms.CART_NEW, mapOf()).getJSONArray("dataList").size)
        // Cancel the unpaid order; cancelling it again (from another screen) is refused.
        row(all, unpaid).findViewById<View>(R.id.leftBtn).performClick()
        waitFor("the cancel") { texts(row(all, unpaid), R.id.tvOrderStatus) == listOf("已取消") }
        // Clearing the toasts keeps the refusal wait from matching an older toast.
        clearToasts()
        // The cancelled order's card opens ToBePaidOrCancleActivity, the same screen that unpaid
        // orders use.
        row(all, unpaid).findViewById<View>(R.id.cvLat).performClick()
        val cancelled = follow(orders, ToBePaidOrCancleActivity::class.java)
        waitFor("the cancelled order") { text(cancelled, R.id.tvOrderNum) == "订单号：$unpaid" }
        assertEquals("已取消", text(cancelled, R.id.tvTitle))
        // cancleBtn and then the dialog's delBtn ask the server to cancel again, and the server
        // refuses.
        cancelled.findViewById<View>(R.id.cancleBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delBtn).performClick()
        waitFor("the refusal") { lastToast() == "订单已取消，请勿重复操作" }
        // The to-ship tab lists nothing now; the done tab lists the finished line.
        orders.findViewById<com.flyco.tablayout.SlidingTabLayout>(R.id.tabLay).currentTab = 4
        val doneTab = tab(orders, MyShopOrderPublicFragment::class.java, "3")
        waitFor("the done tab") { texts(doneTab, R.id.tvOrderNum).isNotEmpty() }
        assertTrue(texts(doneTab, R.id.tvOrderNum).first().contains(doneLine))
        // distinct collapses the tvCount texts, so the assertion holds only if every row's count
        // is empty.
        assertEquals(listOf(""), texts(doneTab, R.id.tvCount).distinct())    // no made-up count beside x1
    }

    @Test
    fun orderDetailsConfirmReceiptLogisticsAndUnpaidCountdown() {
        val phone = "13910000002"
        TestSupport.login(phone)
        val sent = shipped(phone, "YTO", "YT2000000002", orange to 1, earbuds to 1)
        val unpaid = order(phone, cloth to 2)
        // Three scans are added to the one the parcel already has, so the full tracking list holds
        // four entries.
        server.addTracking(sent, "【上海转运中心】快件已到达")
        server.addTracking(sent, "【徐汇营业部】快件已到达，正在派送")
        server.addTracking(sent, "【徐汇营业部】快递员正在派送，电话13000000000")
        val orders = openMyOrders(phone, R.id.rlAllLay)

        // Unpaid order detail: countdown and totals from the server.
        val all = tab(orders, MyShopOrderFragment::class.java, "1")
        waitFor("the all tab") { texts(all, R.id.tvOrderNum).any { it.endsWith(unpaid) } }
        row(all, unpaid).findViewById<View>(R.id.cvLat).performClick()
        val toPay = follow(orders, ToBePaidOrCancleActivity::class.java)
        // The unpaid detail loads asynchronously, so the test polls until the pay price appears.
        waitFor("the unpaid detail") { text(toPay, R.id.tvPayPrice) == "47.80" } // 2 x 19.9 + 8
        // The countdown must read 14:xx or 15:xx, and the failure message is the text that was
        // read.
        assertTrue(text(toPay, R.id.tvDownTime), text(toPay, R.id.tvDownTime).matches(Regex("1[45]:\\d\\d")))
        // The address is split on spaces, and the third part is the district.
        assertEquals("徐汇区", text(toPay, R.id.tvAddr).split(" ")[2])
        TestSupport.screenshot(toPay, "to-be-paid")

        // A shipped line: details, the parcel's tracking, then confirm receipt.
        val line = api(phone, MyParms.ORDER_DETAIL, mapOf("orderNo" to sent)).getJSONObject("data").getString("recordNo")
        orders.findViewById<com.flyco.tablayout.SlidingTabLayout>(R.id.tabLay).currentTab = 3
        val toReceive = tab(orders, MyShopOrderPublicFragment::class.java, "2")
        // The to-receive tab lists one card for each of the shipped order's two lines.
        waitFor("the to-receive tab") { texts(toReceive, R.id.tvOrderNum).size == 2 }
        row(toReceive, line).findViewById<View>(R.id.cvLat).performClick()
        val detail = follow(orders, OrderPublicActivity::class.java)
        waitFor("the order detail") { text(detail, R.id.tvOrderNum) == "订单号：$line" }
        assertEquals("待收货", text(detail, R.id.tvTitle))
        assertEquals("上海市 上海市 徐汇区 徐家汇街道 宜山路700号", text(detail, R.id.tvAddress))
        assertEquals("微信支付", text(detail, R.id.tvPayMethod))
        detail.findViewById<View>(R.id.updateBtn).performClick()
        // updateBtn opens a dialog whose status must read 审核通过, and the dialog is closed before
        // going on.
        assertEquals("审核通过", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvUpdateStatus).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.closeBtn).performClick()
        TestSupport.screenshot(detail, "order-detail")
        // The first rlLay row in the detail's list opens the parcel's logistics.
        views(detail.findViewById(R.id.rvList), R.id.rlLay).first().performClick()
        val log = follow(detail, LogisticsDetailsActivity::class.java)
        // tvSeeDet becomes visible once tracking has loaded. Before it is tapped, three scans
        // show; after, all four show, and the last is the pickup scan.
        waitFor("the tracking") { log.findViewById<View>(R.id.tvSeeDet).visibility == View.VISIBLE }
        assertEquals("圆通速递", text(log, R.id.tvExpressOrg))
        assertEquals(3, texts(log.findViewById(R.id.rvLogList), R.id.tvContent).size)
        log.findViewById<View>(R.id.tvSeeDet).performClick()
        waitFor("every scan") { texts(log.findViewById(R.id.rvLogList), R.id.tvContent).size == 4 }
        assertTrue(texts(log.findViewById(R.id.rvLogList), R.id.tvContent).last().contains("圆通速递已揽收"))
        TestSupport.screenshot(log, "logistics")

        // sureBtn opens a dialog whose delBtn is labelled 确认收货; confirming it shows 收货成功 and
        // finishes the detail.
        detail.findViewById<View>(R.id.sureBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确认收货", (dialog.findViewById<TextView>(R.id.delBtn)).text.toString())
        dialog.findViewById<View>(R.id.delBtn).performClick()
        waitFor("the receipt") { lastToast() == "收货成功" }
        assertTrue(detail.isFinishing)
        // Confirming again (a second copy of the screen) shows the server's refusal; the parcel is signed for.
        val again = TestSupport.launch(OrderPublicActivity::class.java, Intent(RuntimeEnvironment.getApplication(), OrderPublicActivity::class.java)
            .putExtra(MyParms.PARAMS, 2).putExtra(MyParms.PARAMS_OTHER, sent).putExtra(MyParms.PARAMS_VALUE, line))
        again.findViewById<View>(R.id.sureBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delBtn).performClick()
        waitFor("the refusal") { lastToast() == "已确认收货，请勿重复操作" }
        // The logistics screen is launched again with the same intent, and its newest scan must
        // now show the parcel as signed for.
        val signed = TestSupport.launch(LogisticsDetailsActivity::class.java, log.intent)
        waitFor("the signed parcel") { texts(signed.findViewById(R.id.rvLogList), R.id.tvContent).firstOrNull()?.contains("已签收") == true }
        // A parcel number that is not the buyer's.
        clearToasts()
        // A parcel number with no tracking must give the not-found toast.
        TestSupport.launch(LogisticsDetailsActivity::class.java, Intent(RuntimeEnvironment.getApplication(), LogisticsDetailsActivity::class.java)
            .putExtra(MyParms.PARAMS, "YTO").putExtra(MyParms.PARAMS_OTHER, "YT0000000000"))
        waitFor("the unknown parcel") { lastToast() == "未查询到该运单的物流信息" }
    }

    @Test
    fun reviewWithPhotoThenShown() {
        val phone = "13910000003"
        TestSupport.login(phone)
        val orderNo = shipped(phone, "SF", "SF3000000003", orange to 1, cloth to 1)
        // The record numbers returned for orderRecordStatus 4 are both confirmed, so the all tab
        // then shows two cards for this order.
        val lines = api(phone, MyParms.ORDER_RECORD, mapOf("orderRecordStatus" to 4)).getJSONArray("dataList").map { (it as JSONObject).getString("recordNo") }
        lines.forEach { api(phone, MyParms.CONFIRM_ORDER, mapOf("recordNo" to it)) }
        val orders = openMyOrders(phone, R.id.rlAllLay)
        val all = tab(orders, MyShopOrderFragment::class.java, "1")
        waitFor("the order list") { texts(all, R.id.tvOrderNum).size == 2 }
        val line = lines.first()
        row(all, line).findViewById<View>(R.id.cvLat).performClick()
        val detail = follow(orders, OrderPublicActivity::class.java)
        waitFor("the finished detail") { text(detail, R.id.tvOrderNum) == "订单号：$line" }
        // evaluateBtn reads 评价 before a review and 查看评价 after one.
        assertEquals("评价", text(detail, R.id.evaluateBtn))
        detail.findViewById<View>(R.id.evaluateBtn).performClick()
        val review = follow(detail, ProductEvaluationActivity::class.java)

        // Nothing rated: the screen's own message.
        review.findViewById<View>(R.id.subBtn).performClick()
        assertEquals("请先对商品作出评价", lastToast())
        // A photo through the picker and the compressor, uploaded as multipart.
        val png = File(review.cacheDir, "review.png")
        png.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The first ivImg is the add slot. The looper is idled so that the GET_CONTENT request is
        // recorded, and then the file's URI is fed back as the pick result.
        views(review.findViewById(R.id.rvImgList), R.id.ivImg).first().performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val pick = shadowOf(review).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(review).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // The photo counts as uploaded once imageList holds a non-default entry; its imgUrl must
        // contain the server's upload path.
        waitFor("the uploaded photo") { review.imageList.any { !it.isDefaultImg } }
        assertTrue(review.imageList.first().imgUrl!!.contains("/img/up/"))
        // Five stars must show 非常满意.
        review.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        assertEquals("非常满意", text(review, R.id.tvStar))
        review.findViewById<EditText>(R.id.etInput).setText("橙子很甜，个头均匀，物流也快")
        TestSupport.screenshot(review, "review-write")
        review.findViewById<View>(R.id.subBtn).performClick()
        waitFor("the review") { lastToast() == "评价成功" }
        // Reviewing the same line twice is refused.
        val twice = TestSupport.launch(ProductEvaluationActivity::class.java, review.intent)
        twice.findViewById<RatingBar>(R.id.ratingBar).rating = 3f
        twice.findViewById<EditText>(R.id.etInput).setText("再评一次")
        twice.findViewById<View>(R.id.subBtn).performClick()
        waitFor("the refusal") { lastToast() == "该商品已评价，请勿重复提交" }

        // The detail now offers 查看评价, which shows what was written.
        val reloaded = TestSupport.launch(OrderPublicActivity::class.java, detail.intent)
        waitFor("the reviewed detail") { text(reloaded, R.id.evaluateBtn) == "查看评价" }
        reloaded.findViewById<View>(R.id.evaluateBtn).performClick()
        val shown = follow(reloaded, ProductEvaluationDetailsActivity::class.java)
        waitFor("the review shown") { text(shown, R.id.tvCommon) == "橙子很甜，个头均匀，物流也快" }
        assertEquals(5f, shown.findViewById<RatingBar>(R.id.ratingBar).rating)
        assertEquals("", text(shown, R.id.tvNi))    // not an anonymous review
        // The review must show the one uploaded photo.
        assertEquals(1, shown.imageList.size)
        TestSupport.screenshot(shown, "review-shown")
        // FILE_UPLOAD must have been called, which shows the photo went through the upload
        // endpoint.
        assertTrue(server.calls().contains(MyParms.FILE_UPLOAD) && orderNo.isNotEmpty())
    }

    @Test
    fun afterSaleApplyCancelReturnAndRefund() {
        val phone = "13910000004"
        TestSupport.login(phone)
        val orderNo = shipped(phone, "ZTO", "ZT4000000004", earbuds to 1, orange to 1)
        val lines = api(phone, MyParms.ORDER_RECORD, mapOf("orderRecordStatus" to 4)).getJSONArray("dataList").map { (it as JSONObject).getString("recordNo") }
        // Builds a detail intent for one line with PARAMS 2, the order number and the line number,
        // the same extras as the second confirm-receipt screen.
        val intentFor = { line: String -> Intent(RuntimeEnvironment.getApplication(), OrderPublicActivity::class.java)
            .putExtra(MyParms.PARAMS, 2).putExtra(MyParms.PARAMS_OTHER, orderNo).putExtra(MyParms.PARAMS_VALUE, line) }

        // Apply from the order detail: no reason chosen, then a reason from the server's list.
        val detail = TestSupport.launch(OrderPublicActivity::class.java, intentFor(lines[0]))
        waitFor("the detail") { text(detail, R.id.tvOrderNum) == "订单号：${lines[0]}" }
        detail.findViewById<View>(R.id.afterSaleBtn).performClick()
        val apply = follow(detail, ApplySaleActivity::class.java)
        // Submitting with no reason is refused at once with a toast.
        apply.findViewById<View>(R.id.subBtn).performClick()
        assertEquals("请选择一个售后原因", lastToast())
        val reasons = reasons(apply)
        // The server offers five reasons, and the second one is chosen.
        assertEquals(5, texts(reasons, R.id.tvReason).size)
        views(reasons, R.id.tvReason)[1].performClick()
        assertEquals("商品质量问题", text(apply, R.id.tvReason))
        apply.findViewById<EditText>(R.id.etReason).setText("左耳没有声音")
        apply.findViewById<View>(R.id.subBtn).performClick()
        waitFor("the application") { lastToast() == "提交售后成功" }
        // serveNos(phone).last() is the newest request number for the user, and it is read right
        // after each application.
        val first = server.serveNos(phone).last()

        // The after-sale tab lists it; the applying screen cancels it, a second cancel is refused.
        val orders = openMyOrders(phone, R.id.llOrderFourLay)
        val list = tab(orders, MyAfterSaleFragment::class.java, null)
        waitFor("the after-sale list") { texts(list, R.id.tvStatus) == listOf("申请中") }
        TestSupport.screenshot(orders, "after-sale-list")
        views(list, R.id.cvContainLay).first().performClick()
        val applying = follow(orders, ApplyingActivity::class.java)
        waitFor("the request") { text(applying, R.id.tvSaleNum) == "售后单号：$first" }
        assertEquals("商品质量问题", text(applying, R.id.tvReason))
        assertEquals("左耳没有声音", text(applying, R.id.tvExplain))
        // The refund amount is the price of the earbuds line, ¥199.00.
        assertEquals("¥199.00", text(applying, R.id.tvRefundAmount))
        applying.findViewById<View>(R.id.serviceBtn).performClick() // Udesk stand-in: no chat here
        applying.findViewById<View>(R.id.ivCopy).performClick()
        assertEquals("复制成功", lastToast())
        applying.findViewById<View>(R.id.cancelBtn).performClick()
        waitFor("the cancel") { lastToast() == "取消售后成功" }
        // A new screen launched from the same intent shows the request after it was cancelled;
        // cancelling again is refused.
        val stale = TestSupport.launch(ApplyingActivity::class.java, applying.intent)
        waitFor("the stale request") { text(stale, R.id.tvSaleNum).endsWith(first) }
        stale.findViewById<View>(R.id.cancelBtn).performClick()
        waitFor("the refusal") { lastToast() == "售后已取消，请勿重复操作" }

        // The other line: applied, approved with the goods to come back, sent back, refunded.
        val detail2 = TestSupport.launch(OrderPublicActivity::class.java, intentFor(lines[1]))
        // Waits for both the button label and detailsBean before tapping after-sale.
        waitFor("the detail") { text(detail2, R.id.afterSaleBtn) == "申请售后" && detail2.detailsBean != null }
        detail2.findViewById<View>(R.id.afterSaleBtn).performClick()
        val apply2 = follow(detail2, ApplySaleActivity::class.java)
        views(reasons(apply2), R.id.tvReason)[0].performClick()
        apply2.findViewById<View>(R.id.subBtn).performClick()
        waitFor("the application") { lastToast() == "提交售后成功" }
        val second = server.serveNos(phone).last()
        // Each advanceServe(second, true) moves the request one step on the server; this first
        // step approves it with the goods to come back, so the button reads 查看售后 and opens
        // ReturnedOrToBeActivity.
        assertTrue(server.advanceServe(second, true))
        val reopened = TestSupport.launch(OrderPublicActivity::class.java, intentFor(lines[1]))
        waitFor("the request state") { text(reopened, R.id.afterSaleBtn) == "查看售后" }
        reopened.findViewById<View>(R.id.afterSaleBtn).performClick()
        val returned = follow(reopened, ReturnedOrToBeActivity::class.java)
        waitFor("the return") { text(returned, R.id.tvSaleNum).endsWith(second) }
        assertEquals("待退货", text(returned, R.id.tvTitle))
        assertTrue(text(returned, R.id.tvAddress).contains("惊喜汇售后仓"))
        // Sending the return with no courier chosen shows 修改物流信息.
        returned.findViewById<View>(R.id.returnBtn).performClick()
        assertEquals("修改物流信息", lastToast())
        returned.findViewById<View>(R.id.rlLogisLay).performClick()
        val courier = follow(returned, LogisticsCompanyActivity::class.java)
        waitFor("the couriers") { texts(courier.findViewById(R.id.rvList), R.id.tvCompany).take(2) == listOf("顺丰速运", "EMS") }
        views(courier.findViewById(R.id.rvList), R.id.llLay)[0].performClick()
        assertTrue(courier.isFinishing)
        // The two screens were launched separately, so the courier screen's result code and intent
        // are handed to returned through the request that returned recorded.
        val picked = shadowOf(returned).peekNextStartedActivityForResult()
        shadowOf(returned).receiveResult(picked.intent, shadowOf(courier).resultCode, shadowOf(courier).resultIntent)
        assertEquals("顺丰速运", text(returned, R.id.tvLogis))
        // "12" must be refused as a parcel number.
        returned.findViewById<EditText>(R.id.edLogisNum).setText("12")
        returned.findViewById<View>(R.id.returnBtn).performClick()
        waitFor("the number refusal") { lastToast() == "物流单号格式有误，请核对后重新填写" }
        returned.findViewById<EditText>(R.id.edLogisNum).setText("SF5000000005")
        returned.findViewById<View>(R.id.returnBtn).performClick()
        waitFor("the return sent") { lastToast() == "操作成功" }
        TestSupport.screenshot(returned, "returned")
        assertTrue(server.advanceServe(second, true))   // the store has the goods
        val toRefund = TestSupport.launch(RefundedOrToBeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), RefundedOrToBeActivity::class.java)
            .putExtra(MyParms.PARAMS, second).putExtra(MyParms.PARAMS_VALUE, 1))
        // The refund is for the orange line, ¥39.90.
        waitFor("the refund") { text(toRefund, R.id.tvTitle) == "待退款" && text(toRefund, R.id.tvRefundAmount) == "¥39.90" }
        assertTrue(server.advanceServe(second, true))   // refunded: the line shows as refunded
        assertEquals(32, api(phone, MyParms.ORDER_DETAIL, mapOf("orderRecordNo" to lines[1])).getJSONObject("data").getIntValue("orderStatus"))

        // A rejected request opens the other-details screen from the list.
        val third = shipped(phone, "JD", "JD6000000006", cloth to 1)
        val thirdLine = api(phone, MyParms.ORDER_DETAIL, mapOf("orderNo" to third)).getJSONObject("data").getString("recordNo")
        // A request posted directly with applyType 1. Posting again for the same line returns a
        // refusal in transactionStatus.replyText, so the HTTP call itself still succeeds.
        api(phone, MyParms.CUSTOMER_SERVE, mapOf("recordNo" to thirdLine, "orderNo" to third, "serveTypeNo" to "ST05", "applyType" to 1))
        assertEquals("该商品售后处理中，请勿重复申请", api(phone, MyParms.CUSTOMER_SERVE, mapOf("recordNo" to thirdLine, "serveTypeNo" to "ST05"))
            .getJSONObject("transactionStatus").getString("replyText"))
        // false moves the newest request to rejected.
        assertTrue(server.advanceServe(server.serveNos(phone).last(), false))
        val orders2 = openMyOrders(phone, R.id.llOrderFourLay)
        val list2 = tab(orders2, MyAfterSaleFragment::class.java, null)
        // The after-sale list is newest first: the rejected request, then the refunded one, then
        // the cancelled one.
        waitFor("the after-sale list") { texts(list2, R.id.tvStatus) == listOf("驳回", "已退款", "已取消") }
        // The first card, the rejected request, opens MyAfterOtherDeatilsActivity.
        views(list2, R.id.cvContainLay).first().performClick()
        val other = follow(orders2, MyAfterOtherDeatilsActivity::class.java)
        waitFor("the rejected request") { text(other, R.id.tvTitle) == "驳回" && text(other, R.id.tvOrderNum) == "订单号：$thirdLine" }
    }
}
