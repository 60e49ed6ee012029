/*
 * Drives the Me tab and the screens it opens under Robolectric, as a logged-in user, and checks
 * each result on screen and on the test server. Each test uses a distinct phone number, so what
 * one test leaves on the server for its user is not seen by another. meTab logs in and waits for
 * MyFragment to load its profile and three adverts. settings builds on meTab to reach
 * SettingActivity, and service and clickRow turn a service name or list position into a tap on a
 * bound row. Flows click a view, follow the started screen with next, forResult or awaitStarted,
 * and poll with waitFor for replies that arrive asynchronously.
 */
package com.evnovo.jxih.me

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.udesk.PreferenceHelper
import com.calvato.mylibrary.tools.SPUtils
import com.evnovo.jxih.R
import com.evnovo.jxih.TestSupport
import com.evnovo.jxih.TestSupport.server
import com.evnovo.jxih.TestSupport.waitFor
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.common.LoginActivity
import com.evnovo.jxih.activity.common.MapChooseAddrActivity
import com.evnovo.jxih.activity.deatils.PublicProductsDetailsActivity
import com.evnovo.jxih.activity.other.AboutUsActivity
import com.evnovo.jxih.activity.other.AddOrEditAddressActivity
import com.evnovo.jxih.activity.other.AddressManagerActivity
import com.evnovo.jxih.activity.other.CancellationOneActivity
import com.evnovo.jxih.activity.other.CancellationTwoActivity
import com.evnovo.jxih.activity.other.MyCollectionActivity
import com.evnovo.jxih.activity.other.MyShareActivity
import com.evnovo.jxih.activity.other.SettingActivity
import com.evnovo.jxih.activity.store.RealNameAuthenActivity
import com.evnovo.jxih.bean.AddressBean
import com.evnovo.jxih.fragment.MyFragment
import com.evnovo.jxih.iml.MyParms
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The Me tab, settings, account deletion, addresses, favourites and shares, run as a user. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MeJobsTest {
    /**
     * T is fixed by the type the caller expects, as with the declared MainActivity in meTab, so
     * callers must state the activity type.
     */
    private fun <T : Activity> open(intent: Intent): T = TestSupport.open(intent)

    /**
     * Used right after a click on `from` that should start cls, and returns that screen to act on.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T = TestSupport.next(from, cls)

    /**
     * Runs act on the cls screen started from `from`; tests use it for editors and forms whose
     * result changes `from`, then check `from`'s fields afterwards.
     */
    private fun <T : Activity> forResult(from: Activity, cls: Class<T>, act: (T) -> Unit) = TestSupport.forResult(from, cls, act)

    /**
     * Fails with an exception if id is not in a's layout, because findViewById then gives null.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Matches the last toast exactly, so a toast with the same text left from an earlier step
     * satisfies it at once; addressFormAndMapSearchMessages clears toasts before a search for that
     * reason.
     */
    private fun toast(expected: String) = waitFor("toast $expected") { TestSupport.lastToast() == expected }

    /** Logs in, opens the main screen and its Me tab, and waits for the profile and adverts. */
    private fun meTab(phone: String): Pair<MainActivity, MyFragment> {
        // The intent from TestSupport.login(phone) opens MainActivity as that user.
        val main: MainActivity = open(TestSupport.login(phone))
        // Setting selectedItemId switches tabs the way a tap on the bottom bar does.
        main.findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId = R.id.navi_five
        var my: MyFragment? = null
        // The fragment may not exist yet, so each poll looks it up again; the wait passes only
        // once perfectInfoBean is set and exactly three adverts have loaded, the three that
        // meTabShowsProfileAdvertsAndServices checks by title.
        waitFor("the Me tab") {
            my = main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().firstOrNull()
            my?.perfectInfoBean != null && my!!.bannerList?.size == 3
        }
        // The wait could only pass with my set, so the !! holds once waitFor has returned.
        return main to my!!
    }

    private fun clickRow(list: RecyclerView, position: Int, id: Int) {
        // A RecyclerView creates view holders only during layout, so each poll measures the list
        // at 1080 wide and up to 4000 high and lays it out by hand; rows beyond that height stay
        // unbound. A position of -1 never gets a holder, so the wait cannot pass.
        waitFor("row $position") {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
            list.findViewHolderForAdapterPosition(position) != null
        }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    }

    /**
     * indexOfFirst gives -1 when no service has this name, and clickRow then waits for a row that
     * cannot appear; the index in myService is taken to be the adapter position.
     */
    private fun service(main: MainActivity, my: MyFragment, name: String) =
        clickRow(main.findViewById(R.id.rvServiceList), my.myService.indexOfFirst { it.serviceName == name }, R.id.llLay)

    /**
     * Opens SettingActivity from flSetting and treats a filled-in tvAuth as the sign that the
     * profile has arrived.
     */
    private fun settings(phone: String): Pair<MainActivity, SettingActivity> {
        val (main, my) = meTab(phone)
        my.requireView().findViewById<View>(R.id.flSetting).performClick()
        val setting = next(main, SettingActivity::class.java)
        waitFor("the profile") { text(setting, R.id.tvAuth).isNotEmpty() }
        return main to setting
    }

    @Test
    fun meTabShowsProfileAdvertsAndServices() {
        val (main, my) = meTab("13908000001")
        val v = my.requireView()
        assertEquals("用户0001", v.findViewById<TextView>(R.id.tvName).text.toString())
        // The ID line masks the middle four digits of the phone: 13908000001 is shown as
        // 139****0001.
        assertEquals("ID:139****0001", v.findViewById<TextView>(R.id.tvId).text.toString())
        assertEquals(listOf("分享赚钱", "加厚竹纤维抹布 10条", "高山有机大米 5kg"), my.bannerList!!.map { it.advertTitle })
        // The first advert has skipType 8 and the two products have 3; page 0 opens
        // MyShareActivity, while pages 1 and 2 open product details in the favourites and shares
        // tests.
        assertEquals(listOf(8, 3, 3), my.bannerList!!.map { it.skipType })
        assertEquals(listOf("收货地址", "我的卡券", "我的收藏", "联系客服", "实名认证"), my.myService.map { it.serviceName }.take(5))
        TestSupport.screenshot(main, "me-tab")

        // Not verified yet: the withdrawal button asks to complete the identity first.
        v.findViewById<View>(R.id.tvWithdrawal).performClick()
        // bindBtn in the dialog opened by the withdrawal click leads to RealNameAuthenActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bindBtn).performClick()
        // awaitStarted only returns the intent main started, and only its class is checked; the
        // next screen is not launched.
        assertEquals(RealNameAuthenActivity::class.java.name, TestSupport.awaitStarted(main).component!!.className)

        service(main, my, "收货地址")
        assertEquals(AddressManagerActivity::class.java.name, TestSupport.awaitStarted(main).component!!.className)
        service(main, my, "我的收藏")
        assertEquals(MyCollectionActivity::class.java.name, TestSupport.awaitStarted(main).component!!.className)
        service(main, my, "联系客服")
        // The customer-service row opens no screen that can be checked, so the test checks instead
        // that PreferenceHelper returns a non-empty value for these keys.
        assertTrue(PreferenceHelper.readString(main, "init_base_name", "sdktoken").isNotEmpty())
        // Called directly with no view; page 0 is the share advert.
        my.onPageClick(null, 0)
        assertEquals(MyShareActivity::class.java.name, TestSupport.awaitStarted(main).component!!.className)
    }

    @Test
    fun settingsEditProfileShowVersionAndLogOut() {
        val phone = "13908000002"
        val (_, setting) = settings(phone)
        // A new user has no sex or WeChat id set and is not yet authenticated.
        assertEquals(listOf("用户0002", phone, "未设置", "未设置", "未认证"),
            listOf(R.id.tvName, R.id.tvPhone, R.id.tvSex, R.id.tvWxNum, R.id.tvAuth).map { text(setting, it) })

        setting.findViewById<View>(R.id.rlName).performClick()
        // Each editor is opened by tapping its row in settings and is closed by its etBtn;
        // forResult passes its result back to setting.
        forResult(setting, com.evnovo.jxih.activity.other.EditNameActivity::class.java) {
            it.findViewById<EditText>(R.id.etName).setText("惊喜小惠")
            it.findViewById<View>(R.id.etBtn).performClick()
        }
        setting.findViewById<View>(R.id.rlSexLay).performClick()
        forResult(setting, com.evnovo.jxih.activity.other.EditSexActivity::class.java) {
            it.findViewById<RadioGroup>(R.id.rgChoose).check(R.id.rbNv)
            it.findViewById<View>(R.id.etBtn).performClick()
        }
        setting.findViewById<View>(R.id.rlWxLay).performClick()
        forResult(setting, com.evnovo.jxih.activity.other.EditWxNumActivity::class.java) {
            // "abc" must be refused with a toast while the editor stays open; "jxh2024" has seven
            // letters and digits and is accepted.
            it.findViewById<EditText>(R.id.etWechatId).setText("abc")
            it.findViewById<View>(R.id.etBtn).performClick()
            toast("微信号需为6-20位字母和数字组合")
            assertFalse(it.isFinishing)
            it.findViewById<EditText>(R.id.etWechatId).setText("jxh2024")
            it.findViewById<View>(R.id.etBtn).performClick()
        }
        // The WeChat id is the last edit, so waiting for it covers all three results; the name is
        // then checked both on screen and on the server.
        waitFor("the edited profile") { text(setting, R.id.tvWxNum) == "jxh2024" }
        assertEquals(listOf("惊喜小惠", "女"), listOf(text(setting, R.id.tvName), text(setting, R.id.tvSex)))
        assertEquals("惊喜小惠", server.nickname(phone))
        TestSupport.screenshot(setting, "settings")

        setting.findViewById<View>(R.id.rlAboutLay).performClick()
        val about = next(setting, AboutUsActivity::class.java)
        assertEquals("版本号v" + com.evnovo.jxih.BuildConfig.VERSION_NAME, text(about, R.id.tvCode))

        // Logging out must start LoginActivity and leave both the userId and the bearer token
        // reading as empty.
        setting.findViewById<Button>(R.id.exitBtn).performClick()
        assertEquals(LoginActivity::class.java.name, TestSupport.awaitStarted(setting).component!!.className)
        assertEquals("", SPUtils.spUtils.get(setting, "userId", ""))
        assertEquals("", SPUtils.spUtils.get(setting, "authorization_berear", ""))
    }

    @Test
    fun deleteAccountWithSmsCode() {
        val phone = "13908000003"
        val (_, setting) = settings(phone)
        // The customer number from before the deletion; after logging in again with the same
        // phone, the customer number must differ.
        val oldNo = server.customerNo(phone)
        TestSupport.tap(setting.findViewById(R.id.rlCancelLay))
        val ask = ShadowDialog.getLatestDialog()
        assertEquals(listOf("已了解风险，确定注销", "我再想想"), listOf(R.id.topBtn, R.id.bottomBtn).map {
            // Both buttons must be visible on screen, not only carry the right text.
            ask.findViewById<TextView>(it).also { b -> assertTrue(b.isShown) }.text.toString() })
        TestSupport.tap(ask.findViewById(R.id.topBtn))
        val one = next(setting, CancellationOneActivity::class.java)
        assertEquals("+86 139****0003", text(one, R.id.tvPhone))
        one.findViewById<View>(R.id.tvSend).performClick()
        val two = next(one, CancellationTwoActivity::class.java)
        // Polls until the server holds a code for this phone, using the same 4 as the read that
        // follows.
        waitFor("the deletion code") { server.smsCode(phone, 4) != null }
        val code = server.smsCode(phone, 4)!!
        // Changes only the last digit, adding one modulo 10, so a code ending in 9 ends in 0; the
        // code's last character is taken to be a digit.
        val wrong = code.dropLast(1) + ((code.last() - '0' + 1) % 10)
        two.findViewById<EditText>(R.id.etCode).setText(wrong)
        two.findViewById<View>(R.id.tvSure).performClick()
        toast("验证码错误")
        // A wrong code must leave the account in place.
        assertTrue(server.hasUser(phone))
        two.findViewById<EditText>(R.id.etCode).setText(code)
        two.findViewById<View>(R.id.tvSure).performClick()
        assertEquals(LoginActivity::class.java.name, TestSupport.awaitStarted(two).component!!.className)
        assertEquals("注销成功", TestSupport.lastToast())
        assertFalse(server.hasUser(phone))
        // Logging in with the deleted phone number registers it again, and the new account gets a
        // different customer number.
        TestSupport.login(phone)
        assertNotEquals(oldNo, server.customerNo(phone))
    }

    @Test
    fun addressesAddByRegionAndMapThenDeleteAndPick() {
        val (main, my) = meTab("13908000004")
        service(main, my, "收货地址")
        val manager = next(main, AddressManagerActivity::class.java)
        // A new user has no addresses, so the empty layout is shown.
        waitFor("the empty list") { manager.findViewById<View>(R.id.llEmptyLay).visibility == View.VISIBLE }

        // First address: region picker, then the street the server offers for it.
        manager.findViewById<View>(R.id.addBtn).performClick()
        forResult(manager, AddOrEditAddressActivity::class.java) { form ->
            form.findViewById<EditText>(R.id.etName).setText("张三")
            form.findViewById<EditText>(R.id.etPhone).setText("13912345678")
            form.findViewById<View>(R.id.clChooseLay).performClick()
            val picker = ShadowDialog.getLatestDialog()
            // The region picker takes three taps in turn: province, city, district. Each pass
            // looks for the dialog's ListView again, because its rows change after every tap, and
            // taps the row whose text matches.
            for (name in listOf("北京市", "北京市", "朝阳区")) {
                val list = findList(picker.window!!.decorView)!!
                // getView builds each row only to read its text, and first throws if no row
                // matches the name.
                val i = (0 until list.adapter.count).first { (list.adapter.getView(it, null, list) as TextView).text == name }
                list.performItemClick(null, i, i.toLong())
            }
            // After the district is chosen, a different dialog for the street replaces the region
            // picker, so the wait needs a dialog that is not the old picker and is showing.
            waitFor("the street picker") { ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals("北京市-北京市-朝阳区", text(form, R.id.etRegion))
            // sureBtn confirms the street the dialog shows, which must be 建外街道.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.sureBtn).performClick()
            assertEquals("建外街道", text(form, R.id.tvStreet))
            form.findViewById<EditText>(R.id.etAddress).setText("建国路88号")
            form.findViewById<View>(R.id.saveBtn).performClick()
        }
        // The manager's addressList is reloaded after the form returns, so it is polled.
        waitFor("one address") { manager.addressList?.size == 1 }

        // Second address: picked on the map (the stand-in answers nearby places of the device's fix).
        manager.findViewById<View>(R.id.addBtn).performClick()
        forResult(manager, AddOrEditAddressActivity::class.java) { form ->
            form.findViewById<EditText>(R.id.etName).setText("李四")
            form.findViewById<EditText>(R.id.etPhone).setText("13887654321")
            form.findViewById<View>(R.id.ivLocal).performClick()
            forResult(form, MapChooseAddrActivity::class.java) { map ->
                waitFor("nearby places") { map.listPosition.size >= 3 && text(map, R.id.tvCity) == "上海市" }
                assertEquals("人民广场", map.listPosition[0].title)
                TestSupport.screenshot(map, "map-pick")
                // Tapping row 1, the second place, returns it to the form, which then fills in the
                // region and the address line from it.
                clickRow(map.findViewById(R.id.rvMapList), 1, R.id.llLay)
            }
            assertEquals("上海市-上海市-黄浦区", text(form, R.id.etRegion))
            assertEquals("黄浦区人民大道201号", form.findViewById<EditText>(R.id.etAddress).text.toString())
            // The street picker opens again after a map pick and has to be confirmed before
            // saving.
            waitFor("the street picker") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.sureBtn) != null && ShadowDialog.getLatestDialog().isShowing }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.sureBtn).performClick()
            // The map-picked address is marked as default, and the list afterwards must show it
            // first.
            form.findViewById<CheckBox>(R.id.cbIsdefault).isChecked = true
            form.findViewById<View>(R.id.saveBtn).performClick()
        }
        waitFor("two addresses") { manager.addressList?.size == 2 }
        assertEquals(listOf("李四", "张三"), manager.addressList!!.map { it.contactPerson })
        TestSupport.screenshot(manager, "addresses")

        // Row 1, the address that is not the default, is deleted through its delBtn and then the
        // confirmation dialog's delBtn.
        clickRow(manager.findViewById(R.id.rvList), 1, R.id.delBtn)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delBtn).performClick()
        waitFor("the delete") { manager.addressList?.size == 1 }
        // server.calls() records the endpoints the app has called; the delete must have gone
        // through ADDRESS_DELETE.
        assertTrue(server.calls().contains(MyParms.ADDRESS_DELETE))

        // An order screen opens the list in pick mode and gets the tapped address back.
        val picker = open<AddressManagerActivity>(Intent(main, AddressManagerActivity::class.java).putExtra(MyParms.PARAMS, 2))
        waitFor("the list") { picker.addressList?.size == 1 }
        clickRow(picker.findViewById(R.id.rvList), 0, R.id.llLay)
        // Tapping a row in pick mode must finish the screen right away, with the address as a
        // Parcelable under PARAMS_OTHER.
        assertTrue(picker.isFinishing)
        val picked = shadowOf(picker).resultIntent.getParcelableExtra<AddressBean>(MyParms.PARAMS_OTHER)!!
        assertEquals("李四", picked.contactPerson)
        assertEquals("黄浦区", picked.addressDistrict)
    }

    /**
     * A depth-first search of the view tree that returns the first ListView it finds, or null; the
     * picker's list is looked up this way starting from the dialog's decor view.
     */
    private fun findList(v: View): ListView? = when (v) {
        is ListView -> v
        is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findList(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun addressFormAndMapSearchMessages() {
        val (main, my) = meTab("13908000005")
        service(main, my, "收货地址")
        val manager = next(main, AddressManagerActivity::class.java)
        manager.findViewById<View>(R.id.addBtn).performClick()
        forResult(manager, AddOrEditAddressActivity::class.java) { form ->
            val save = form.findViewById<View>(R.id.saveBtn)
            // Saving checks the fields one by one: name, then phone format, then region. Each save
            // fixes only the fields before it, so each save shows the next message.
            save.performClick()
            toast("请输入名称")
            form.findViewById<EditText>(R.id.etName).setText("王五")
            // Seven digits are refused as a phone number.
            form.findViewById<EditText>(R.id.etPhone).setText("1391234")
            save.performClick()
            toast("请输入正确的联系电话")
            form.findViewById<EditText>(R.id.etPhone).setText("13912345678")
            save.performClick()
            toast("请选择所在地区")
            form.findViewById<View>(R.id.ivLocal).performClick()
            forResult(form, MapChooseAddrActivity::class.java) { map ->
                waitFor("nearby places") { map.listPosition.isNotEmpty() }
                val search = map.findViewById<EditText>(R.id.etSearch)
                // Clearing the toasts keeps the wait for 请稍后 from matching a toast left from
                // earlier.
                TestSupport.clearToasts()
                search.setText("火星基地")
                // Sending IME_ACTION_SEARCH triggers the search the way the keyboard's search key
                // does.
                search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
                toast("请稍后")
                search.setText("三里屯")
                search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
                // The second keyword must reduce the list to exactly one place.
                waitFor("the keyword result") { map.listPosition.size == 1 && map.listPosition[0].title == "三里屯太古里" }
                // Leaving with ivBack returns no place, so the region keeps its empty label 省-市-区.
                map.findViewById<View>(R.id.ivBack).performClick()
            }
            assertEquals("省-市-区", text(form, R.id.etRegion))
            // The form is finished without saving, so the manager's list stays empty.
            form.finish()
        }
        assertTrue(manager.addressList!!.isEmpty())
    }

    @Test
    fun favouritesFromDetailsShowAndRemove() {
        val phone = "13908000006"
        val (main, my) = meTab(phone)
        // Pages 1 and 2 are the two product adverts; each is opened, favourited and closed.
        for (page in 1..2) {
            my.onPageClick(null, page)
            val details = next(main, PublicProductsDetailsActivity::class.java)
            // Waits for both the detail request and the loaded bean, so the favourite tap acts on
            // a loaded product.
            waitFor("the product") { server.calls().contains(MyParms.PRODUCT_DETAIL) && details.goodsDetailsBean != null }
            details.findViewById<View>(R.id.ivCollection).performClick()
            waitFor("the favourite") { details.collectionFlag }
            details.finish()
        }
        service(main, my, "我的收藏")
        val favs = next(main, MyCollectionActivity::class.java)
        waitFor("two favourites") { favs.collectionList?.size == 2 }
        // Favourites are listed newest first, so page 2's product comes before page 1's; an
        // advert's skipValue is the product's spuNo.
        assertEquals(listOf(my.bannerList!![2].skipValue, my.bannerList!![1].skipValue), favs.collectionList!!.map { it.spuNo })
        TestSupport.screenshot(favs, "favourites")
        // Removing row 0, the newest, must leave only page 1's product.
        clickRow(favs.findViewById(R.id.rvList), 0, R.id.btnCollectionDel)
        waitFor("the removal") { favs.collectionList?.size == 1 }
        assertEquals(my.bannerList!![1].skipValue, favs.collectionList!![0].spuNo)
    }

    @Test
    fun mySharesListSharedProducts() {
        val (main, my) = meTab("13908000007")
        my.onPageClick(null, 0)
        val empty = next(main, MyShareActivity::class.java)
        waitFor("no shares") { empty.findViewById<View>(R.id.emptyLay).visibility == View.VISIBLE }
        // A user who has shared nothing shows the empty layout and a count of 0.
        assertEquals("0", text(empty, R.id.tvShareCount))

        for (page in 1..2) {
            my.onPageClick(null, page)
            val details = next(main, PublicProductsDetailsActivity::class.java)
            waitFor("the product") { details.goodsDetailsBean != null }
            details.findViewById<View>(R.id.ivShare).performClick()
            // Sharing through llLjLay must add one CUSTOMER_SHARE call, so after page p the server
            // has recorded p of them.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.llLjLay).performClick()
            waitFor("the share") { server.calls().count { it == MyParms.CUSTOMER_SHARE } == page }
            details.finish()
        }
        my.onPageClick(null, 0)
        val shares = next(main, MyShareActivity::class.java)
        waitFor("two shares") { shares.shareList.size == 2 }
        assertEquals("2", text(shares, R.id.tvShareCount))
        // Shares are listed newest first, as favourites are.
        assertEquals(listOf(my.bannerList!![2].skipValue, my.bannerList!![1].skipValue), shares.shareList.map { it.productNo })
        shares.findViewById<RadioGroup>(R.id.rgChoose).check(R.id.rbMonth)
        // After rbMonth is chosen, the title must read 累计分享 and the count must still be 2.
        waitFor("the total") { text(shares, R.id.tvShareTitle) == "累计分享" && text(shares, R.id.tvShareCount) == "2" }
        TestSupport.screenshot(shares, "my-shares")
    }
}
