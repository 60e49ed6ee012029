/*
 * Drives the app's wallet, withdrawal form and real-name screens through Robolectric against a
 * local test server, acting as a logged-in user. meTab logs in and opens the Me tab. wallet then
 * opens the balance screen. Each helper waits until the screen's data and the server calls it
 * needs have arrived, so later assertions read settled values. goToDay moves the server clock and
 * records the move in a shared offset, since the withdrawal rules depend on the day of the month.
 * api posts straight to the server to create data, such as a paid order, that the screens then
 * show. Checks are made on rendered text, dialogs and toasts.
 */
package com.evnovo.jxih.wallet

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.calvato.mylibrary.tools.SPUtils
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.TestSupport
import com.evnovo.jxih.TestSupport.server
import com.evnovo.jxih.TestSupport.waitFor
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.common.ApplyResultsActivity
import com.evnovo.jxih.activity.deatils.BalanceDetailsActivity
import com.evnovo.jxih.activity.store.IdCardActivity
import com.evnovo.jxih.activity.store.RealNameAuthenActivity
import com.evnovo.jxih.activity.store.SelectBankActivity
import com.evnovo.jxih.activity.store.WithdrawalActivity
import com.evnovo.jxih.activity.other.SettingActivity
import com.evnovo.jxih.fragment.MyFragment
import com.evnovo.jxih.iml.MyParms
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

/** The wallet, withdrawals and real-name identity, run as a user from the Me tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalletTest {
    /**
     * Held in the companion object so it outlives the separate instance JUnit creates for each
     * test; goToDay reads it to know where the server clock now stands.
     */
    companion object {
        /** How far this class's server clock has been moved (only these tests move it). */
        private var offset = 0L
    }

    /**
     * Thin wrappers over TestSupport so the tests read shorter; the activity type is inferred from
     * the variable it is assigned to.
     */
    private fun <T : Activity> open(intent: Intent): T = TestSupport.open(intent)

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T = TestSupport.next(from, cls)

    private fun <T : Activity> forResult(from: Activity, cls: Class<T>, act: (T) -> Unit) = TestSupport.forResult(from, cls, act)

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun type(a: Activity, id: Int, value: String) = a.findViewById<EditText>(id).setText(value)

    /**
     * performClick runs the view's click listener directly, with no touch events.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * Clears the recorded toasts first, so a toast with the same text from an earlier step cannot
     * satisfy the wait; then waits until the latest toast equals expected exactly.
     */
    private fun toast(action: () -> Unit, expected: String) {
        TestSupport.clearToasts()
        action()
        waitFor("toast $expected") { TestSupport.lastToast() == expected }
    }

    /**
     * This is only the most recently created dialog, so callers rely on the step just before it
     * having opened the one they mean.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun dialogText(id: Int) = dialog().findViewById<TextView>(id).text.toString()

    /**
     * Forces a measure and layout pass so the RecyclerView binds a holder for every row, then
     * reads the given text view from each row in adapter order.
     */
    private fun rows(list: RecyclerView, id: Int): List<String> {
        // Before its first layout pass the list has width 0, so a fixed 1080 px width is used
        // instead.
        val width = if (list.width > 0) list.width else 1080
        // A height of up to 8000 px lets every row of these short lists bind; a row beyond that
        // height would have no holder, and the !! below would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(list.left, list.top, list.left + width, list.top + list.measuredHeight)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString()
        }
    }

    /** Moves the server's clock forward to noon of the next [day] of a month. */
    private fun goToDay(day: Int) {
        // The server's current time: the real clock plus every shift made so far in this class.
        val now = System.currentTimeMillis() + offset
        // Setting the hour to 12 places the target at noon of the chosen day rather than at the
        // current time of day.
        val c = Calendar.getInstance().apply { timeInMillis = now; set(Calendar.HOUR_OF_DAY, 12) }
        // The do-while always advances at least one day, so asking for today's date lands on that
        // date next month. For example, from the 17th, goToDay(12) steps through the end of the
        // month and stops at noon on the next month's 12th.
        do c.add(Calendar.DAY_OF_MONTH, 1) while (c.get(Calendar.DAY_OF_MONTH) != day)
        // The server is given the difference from its current time, not an absolute time.
        server.advanceClock(c.timeInMillis - now)
        // Recorded so the next call starts from the moved time rather than from the real clock.
        offset += c.timeInMillis - now
    }

    /** Logs in, opens the Me tab and waits for the profile and the withdrawal summary. */
    private fun meTab(phone: String): Pair<MainActivity, MyFragment> {
        // Opening the intent returned by TestSupport.login gives the main screen signed in as
        // phone.
        val main: MainActivity = open(TestSupport.login(phone))
        // Setting selectedItemId runs the navigation listener as a tap would, which brings up the
        // Me fragment.
        main.findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId = R.id.navi_five
        var my: MyFragment? = null
        waitFor("the Me tab") {
            my = main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().firstOrNull()
            // Ready once the fragment holds its profile and the server has received at least one
            // PAYMENT_LIMIT request.
            my?.perfectInfoBean != null && server.calls().count { it == MyParms.PAYMENT_LIMIT } > 0
        }
        // my was set by the poll that returned true, so it is non-null here.
        return main to my!!
    }

    /** The Me tab's income details entry opens the wallet; waits for its balance, limits and first page. */
    private fun wallet(main: MainActivity, my: MyFragment): BalanceDetailsActivity {
        my.requireView().findViewById<View>(R.id.tvIncomeDetails).performClick()
        val wallet = next(main, BalanceDetailsActivity::class.java)
        waitFor("the wallet") {
            // Waits for the profile, a non-empty balance and at least one INCOME_DETAIL request,
            // and for the pull-to-refresh to stop, so the first page of records is in the list.
            wallet.perfectInfoBean != null && text(wallet, R.id.tvMoney).isNotEmpty() &&
                server.calls().count { it == MyParms.INCOME_DETAIL } > 0 && wallet.findViewById<SmartRefreshLayout>(R.id.sRefresh).isRefreshing.not()
        }
        return wallet
    }

    /** Settings (from the Me tab) shows the identity status; tapping it opens real-name entry or the details. */
    private fun realNameFromSettings(main: MainActivity, my: MyFragment, status: String): RealNameAuthenActivity {
        my.requireView().findViewById<View>(R.id.flSetting).performClick()
        val setting = next(main, SettingActivity::class.java)
        // status is the label the caller expects the settings row to show, for example 未认证 before
        // verification.
        waitFor("the identity status") { text(setting, R.id.tvAuth) == status }
        click(setting, R.id.rlAuthLay)
        // Robolectric records activities started for a result rather than launching them, so the
        // recorded intent is checked and then opened by hand.
        val started = shadowOf(setting).nextStartedActivityForResult
        assertEquals(RealNameAuthenActivity::class.java.name, started.intent.component!!.className)
        return open(started.intent)
    }

    /** Taps the Me tab's service entry [name]. */
    private fun service(main: MainActivity, my: MyFragment, name: String) {
        val list = main.findViewById<RecyclerView>(R.id.rvServiceList)
        // Called only for its layout pass, so every service row has a view holder; its returned
        // texts are unused.
        rows(list, R.id.tvMenu)
        // The position comes from the fragment's own myService list; if name is absent,
        // indexOfFirst gives -1 and there is no holder to tap.
        TestSupport.tap(list.findViewHolderForAdapterPosition(my.myService.indexOfFirst { it.serviceName == name })!!.itemView.findViewById(R.id.llLay))
    }

    private fun refresh(wallet: BalanceDetailsActivity, done: (BalanceDetailsActivity) -> Boolean) {
        // Calls the refresh listener directly instead of a pull gesture; done decides which
        // reloaded values mean the refresh has finished.
        wallet.onRefresh(wallet.findViewById<SmartRefreshLayout>(R.id.sRefresh))
        waitFor("the wallet refresh") { done(wallet) }
    }

    private fun tab(wallet: BalanceDetailsActivity, index: Int, rows: Int) {
        wallet.findViewById<TabLayout>(R.id.tabLay).getTabAt(index)!!.select()
        // Both commType and the row count must match, so a list still showing the previous tab
        // does not pass.
        waitFor("tab $index") { wallet.commType == index && wallet.listIncome.size == rows }
    }

    /**
     * Posts body as JSON to the server action, with the phone's token in the authorization_berear
     * header, and parses the reply; on an error status, reading inputStream throws instead of
     * returning a body.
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

    @Test
    fun walletShowsBalanceAndRecordsByTypeWithPaidOrderIncome() {
        // A buyer's paid order of 3 x 39.9 in 青柠数码's store (LV3, 7%) earns the owner 3 x 2.79.
        val owner = "13700000001"
        val buyer = "13914000001"
        // The buyer must be logged in before the api calls below can send the buyer's token.
        TestSupport.login(buyer)
        val addressNo = api(buyer, MyParms.ADDRESS_ADDITION, mapOf("contactPerson" to "韩梅梅", "mobile" to buyer,
            "addressProvince" to "上海市", "addressCity" to "上海市", "addressDistrict" to "黄浦区",
            "addressStreet" to "外滩街道", "addressDetail" to "中山东一路1号", "addressDefault" to 1))
            .getJSONObject("data").getString("addressNo")
        // storeNo is the owner's customer number, so this order is placed in the owner's store.
        val orderNo = api(buyer, MyParms.CUSTOMER_ORDER, mapOf("addressNo" to addressNo, "productList" to listOf(
            mapOf("num" to 3, "storeNo" to server.customerNo(owner), "specsNo" to "SKU300301")))).getString("orderNo")
        // Marks the order paid on the server directly; markPaid reports whether it did.
        assertTrue(server.markPaid(orderNo))

        val (main, my) = meTab(owner)
        val wallet = wallet(main, my)
        // 1096.87 = 8.37 from this order + 988.50 + 300.00 - 200.00, the sum of the four records
        // below.
        assertEquals("1096.87", text(wallet, R.id.tvMoney))
        val list = wallet.findViewById<RecyclerView>(R.id.rvList)
        // The new order's profit is the first row, ahead of the older records.
        assertEquals(listOf("订单利润", "历史提现", "订单利润", "会员奖励"), rows(list, R.id.tv_bank))
        assertEquals(listOf("+8.37", "-200.00", "+988.50", "+300.00"), rows(list, R.id.tv_money))
        assertEquals("提现成功", rows(list, R.id.tv_status)[1])
        TestSupport.screenshot(wallet, "wallet")

        // Tab 1 keeps the three credits (sourceType 1, 1, 2), and tab 2 keeps only the withdrawal.
        tab(wallet, 1, 3)
        assertEquals(listOf(1, 1, 2), wallet.listIncome.map { it.sourceType })
        tab(wallet, 2, 1)
        assertEquals(listOf("历史提现"), rows(list, R.id.tv_bank))
    }

    @Test
    fun withdrawFromTheWalletInTheMonthlyWindow() {
        val owner = "13900000000"
        val (main, my) = meTab(owner)
        val wallet = wallet(main, my)
        // Outside the 10th-15th the wallet says when withdrawals open.
        goToDay(17)
        // On the 17th the server reports lastWithdraw 2, and the click below then shows the
        // closed-window message.
        refresh(wallet) { it.perfectInfoBean?.lastWithdraw == 2 }
        click(wallet, R.id.tvWithdrawal)
        assertEquals("暂未到达提现时间，每月10-15号可申请提现", dialogText(R.id.tvContent))
        dialog().dismiss()

        // Coming from the 17th, this lands on the 12th of the next month, inside the 10th-15th
        // window.
        goToDay(12)
        refresh(wallet) { it.perfectInfoBean?.lastWithdraw == 1 }
        // The balance before withdrawing; 1088.50 - 500 gives the 588.50 expected afterwards.
        assertEquals("1088.50", text(wallet, R.id.tvMoney))
        click(wallet, R.id.tvWithdrawal)
        forResult(wallet, WithdrawalActivity::class.java) { form ->
            assertEquals("招商银行(5673)", text(form, R.id.tvBank))
            assertEquals("可提现余额1088.50,", text(form, R.id.tvBalance))
            type(form, R.id.etMoney, "500")
            // Typing an amount makes the form request the fee; the wait ensures that request went
            // out before submitting.
            waitFor("the fee") { server.calls().contains(MyParms.PAYMENT_FEE) }
            TestSupport.screenshot(form, "withdraw")
            click(form, R.id.subBtn)
            val result = next(form, ApplyResultsActivity::class.java)
            assertEquals("申请结果", text(result, R.id.tvTitle))
            // The result screen's button finishes it, which ends the forResult block and returns
            // to the wallet.
            click(result, R.id.tvKnowBtn)
            assertTrue(result.isFinishing)
        }
        // After a pending request the server reports lastWithdraw 3, and the final click shows the
        // wait message instead of the form.
        waitFor("the new balance") { text(wallet, R.id.tvMoney) == "588.50" && wallet.perfectInfoBean?.lastWithdraw == 3 }
        // Tab 2 now has two rows: the pending request, listed first, and the older completed
        // withdrawal.
        tab(wallet, 2, 2)
        val list = wallet.findViewById<RecyclerView>(R.id.rvList)
        assertEquals(listOf("提现到招商银行(5673)", "历史提现"), rows(list, R.id.tv_bank))
        assertEquals(listOf("申请中", "提现成功"), rows(list, R.id.tv_status))
        assertEquals("-500.00", rows(list, R.id.tv_money)[0])
        TestSupport.screenshot(wallet, "wallet-after-withdraw")
        // A second request waits for the first one to be paid.
        click(wallet, R.id.tvWithdrawal)
        assertEquals("您已申请提现，提现后48小时内到账，请耐心等候哦~", dialogText(R.id.tvContent))
    }

    @Test
    fun withdrawalAmountMessages() {
        val (main, my) = meTab("13700000002")
        // The clock is moved before the wallet opens, so its first load already reports
        // lastWithdraw 1.
        goToDay(12)
        val wallet = wallet(main, my)
        assertEquals(1, wallet.perfectInfoBean!!.lastWithdraw)
        click(wallet, R.id.tvWithdrawal)
        forResult(wallet, WithdrawalActivity::class.java) { form ->
            toast({ click(form, R.id.subBtn) }, "请输入提现金额")
            type(form, R.id.etMoney, "0")
            toast({ click(form, R.id.subBtn) }, "最低提现金额为50元")
            type(form, R.id.etMoney, "99999")
            toast({ click(form, R.id.subBtn) }, "提现金额超出可提现余额")
            // For a lone decimal point the form shows no toast; it disables the submit button
            // instead.
            type(form, R.id.etMoney, ".")
            assertTrue(!form.findViewById<View>(R.id.subBtn).isEnabled)
            assertTrue(!form.isFinishing)
            form.finish()
        }
        // Closing the form without submitting leaves the balance at 1088.50.
        waitFor("the balance") { text(wallet, R.id.tvMoney) == "1088.50" }
    }

    @Test
    fun realNameBankCardAndIdPicturesFromTheWallet() {
        val phone = "13914000003"
        val (main, my) = meTab(phone)
        // Not verified: the Me tab's 实名认证 entry and 提现 -> 去认证 open the entry form.
        service(main, my, "实名认证")
        // Reached from the service entry, the form shows a visible submit button, which is the
        // unverified state.
        assertEquals(View.VISIBLE, next(main, RealNameAuthenActivity::class.java).findViewById<View>(R.id.submitBtn).visibility)
        TestSupport.tap(my.requireView().findViewById(R.id.tvWithdrawal))
        // Without verification, the Me tab's withdraw button opens a dialog whose 去认证 button leads
        // to the same form.
        assertEquals(listOf("提现前请先完成实名认证", "去认证"), listOf(R.id.tvTitle, R.id.bindBtn).map { dialogText(it) })
        TestSupport.tap(dialog().findViewById(R.id.bindBtn))
        assertEquals(View.VISIBLE, next(main, RealNameAuthenActivity::class.java).findViewById<View>(R.id.submitBtn).visibility)
        val wallet = wallet(main, my)
        // With no records the empty view shows and the balance reads 0.00.
        waitFor("the empty wallet") { wallet.findViewById<View>(R.id.llEmptyLay).visibility == View.VISIBLE }
        assertEquals("0.00", text(wallet, R.id.tvMoney))
        // Not verified: withdrawing asks for the identity first.
        click(wallet, R.id.tvWithdrawal)
        dialog().findViewById<View>(R.id.bindBtn).performClick()
        val auth = next(wallet, RealNameAuthenActivity::class.java)
        // The form is prefilled with the logged-in phone number.
        assertEquals(phone, text(auth, R.id.etPhone))
        type(auth, R.id.etName, "张三")
        type(auth, R.id.etId, "11010519491231002X")
        click(auth, R.id.tvChooseBank)
        forResult(auth, SelectBankActivity::class.java) { banks ->
            val list = banks.findViewById<RecyclerView>(R.id.rvList)
            // Waits for all seven banks before laying out the list.
            waitFor("the banks") { banks.listBank!!.size == 7 }
            // The row is found by its text, so the test does not depend on where 招商银行 sits in the
            // list.
            val i = rows(list, R.id.tvBank).indexOf("招商银行")
            list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.llLay).performClick()
        }
        assertEquals("招商银行", text(auth, R.id.tvChooseBank))
        type(auth, R.id.etBankNum, "6225880212345673")
        click(auth, R.id.tvGetCode)
        // The server keeps the code it sent to phone, and the test reads it from there rather than
        // from an SMS.
        waitFor("the SMS code") { server.smsCode(phone, 2) != null }
        type(auth, R.id.etCode, server.smsCode(phone, 2)!!)
        TestSupport.screenshot(auth, "real-name")
        click(auth, R.id.submitBtn)
        // The dialog may not exist yet while the request is in flight, hence the safe calls.
        waitFor("the result") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTitle)?.text?.toString() == "认证成功" }
        dialog().findViewById<View>(R.id.sureBtn).performClick()
        // Confirming the success dialog moves on to the ID-card picture screen.
        val idCard = next(auth, IdCardActivity::class.java)

        // Submitting before the pictures are there is refused.
        toast({ click(idCard, R.id.submitBtn) }, "请上传身份证正反面照片")
        // Each side gets a small solid-colour PNG in the cache. Tapping the side starts the system
        // picker, and the file comes back as the picker's result.
        for ((side, colour) in listOf(R.id.ivZheng to Color.BLUE, R.id.ivFan to Color.GREEN)) {
            val png = File(idCard.cacheDir, "id-$side.png")
            png.outputStream().use { Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            click(idCard, side)
            // Idling runs the click's posted work, so the picker intent has been started before it
            // is read.
            shadowOf(Looper.getMainLooper()).idle()
            val pick = shadowOf(idCard).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            shadowOf(idCard).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
            // zhengPath is set once the ivZheng upload finishes, and fanPath once the ivFan upload
            // finishes.
            waitFor("the upload") { (if (side == R.id.ivZheng) idCard.zhengPath else idCard.fanPath) != null }
        }
        // Both stored paths come from the server's upload location.
        assertTrue(idCard.zhengPath!!.contains("/img/up/") && idCard.fanPath!!.contains("/img/up/"))
        assertEquals(View.VISIBLE, idCard.findViewById<View>(R.id.ivFanClose).visibility)
        TestSupport.screenshot(idCard, "id-card")
        click(idCard, R.id.submitBtn)
        // Submitting both pictures completes the registration and finishes the screen.
        waitFor("the registration") { idCard.isFinishing }

        // Verified now: a buyer who is no big member is offered the upgrade instead.
        refresh(wallet) { it.perfectInfoBean?.customerInfoStatus == 0 }
        click(wallet, R.id.tvWithdrawal)
        assertEquals("升级为大会员可获得提现特权", dialogText(R.id.tvTip))
        dialog().dismiss()

        // Settings now says 已认证 and shows what was submitted, masked.
        val view = realNameFromSettings(main, my, "已认证")
        waitFor("the identity") { text(view, R.id.etName) == "张三" }
        // The ID keeps its first six and last four characters, the card its first and last four
        // digits, and the phone its first three and last four.
        assertEquals(listOf("110105********002X", "招商银行", "6225 **** **** 5673", "139****0003"),
            listOf(text(view, R.id.etId), text(view, R.id.tvChooseBank), text(view, R.id.etBankNum), text(view, R.id.etPhone)))
        // An invisible submit button marks the read-only details view.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.submitBtn).visibility)
        // So does the Me tab's entry, once the tab shows again.
        main.findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId = R.id.navi_one
        main.findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId = R.id.navi_five
        waitFor("the verified profile") { SPUtils.spUtils.get(main, "real_status", 0) == 1 }
        service(main, my, "实名认证")
        val details = next(main, RealNameAuthenActivity::class.java)
        waitFor("the identity on the Me tab's entry") { text(details, R.id.etName) == "张三" }
        assertEquals(View.INVISIBLE, details.findViewById<View>(R.id.submitBtn).visibility)
    }

    @Test
    fun realNameFieldChecksWrongCodeAndFailedIdentity() {
        val phone = "13914000004"
        val (main, my) = meTab(phone)
        val auth = realNameFromSettings(main, my, "未认证")
        // True when the given error view or code layout is visible.
        fun shows(error: Int) = auth.findViewById<View>(error).visibility == View.VISIBLE

        // The test fixes the fields one at a time and expects the next field's error after each
        // submit.
        click(auth, R.id.submitBtn)
        assertTrue(shows(R.id.tvNameError))
        type(auth, R.id.etName, "李雷")
        // Ten characters, shorter than an ID number.
        type(auth, R.id.etId, "1101051949")
        click(auth, R.id.submitBtn)
        assertTrue(shows(R.id.tvIdError))
        type(auth, R.id.etId, "110105194912310021")     // 18 digits, but a wrong check digit
        click(auth, R.id.submitBtn)
        assertTrue(shows(R.id.tvTypeError))
        click(auth, R.id.tvChooseBank)
        forResult(auth, SelectBankActivity::class.java) { banks ->
            waitFor("the banks") { banks.listBank!!.size == 7 }
            val list = banks.findViewById<RecyclerView>(R.id.rvList)
            rows(list, R.id.tvBank)
            // Any bank will do, so the first row is picked.
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.llLay).performClick()
        }
        type(auth, R.id.etBankNum, "6222")
        click(auth, R.id.submitBtn)
        assertTrue(shows(R.id.tvBankError))
        type(auth, R.id.etBankNum, "6222021000000005")
        // After ivClear, both submitting and asking for a code show the phone error, until the
        // phone is typed again.
        click(auth, R.id.ivClear)
        click(auth, R.id.submitBtn)
        assertTrue(shows(R.id.tvPhoneError))
        click(auth, R.id.tvGetCode)
        assertTrue(shows(R.id.tvPhoneError))
        type(auth, R.id.etPhone, phone)
        click(auth, R.id.submitBtn)
        // With every field valid, the code entry appears.
        assertTrue(shows(R.id.llCodeLay))

        // A code never asked for: the server's message in the prompt dialog.
        type(auth, R.id.etCode, "123456")
        click(auth, R.id.submitBtn)
        // The server refuses a code when none has been requested for this phone, and the dialog
        // shows its message.
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvContent)?.text?.toString() == "请先获取验证码" }
        assertEquals("提示", dialogText(R.id.tvTitle))
        dialog().findViewById<View>(R.id.sureBtn).performClick()

        // The right code, but the ID number fails its check: one of three attempts used.
        click(auth, R.id.tvGetCode)
        waitFor("the SMS code") { server.smsCode(phone, 2) != null }
        type(auth, R.id.etCode, server.smsCode(phone, 2)!!)
        click(auth, R.id.submitBtn)
        waitFor("the failure") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTitle)?.text?.toString() == "认证失败" }
        assertEquals("身份证号码校验失败，请核对后重试", dialogText(R.id.tvContent))
        // The count starts at three attempts, and the failed identity check leaves two.
        assertEquals("剩余2次认证机会!", text(auth, R.id.tvAuthCount))
        TestSupport.screenshot(auth, "real-name-failed")
    }
}
