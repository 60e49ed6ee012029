/*
 * Drives the team screens end to end under Robolectric. Each test signs a phone in through
 * TestSupport, opens or follows activities, and taps views and dialogs. It then waits for the
 * asynchronous replies before asserting on view text, activity fields and the server's records.
 * The row helper forces a RecyclerView to lay out so that view holders exist; tap and names build
 * on it, and follow checks a started intent before launching its target. The api and refused
 * helpers skip the UI and post JSON straight to the server, so its refusal texts can be checked.
 * Several tests change the seeded teams by creating groups, removing members and approving
 * requests.
 */
package com.evnovo.jxih.team

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.TestSupport
import com.evnovo.jxih.TestSupport.server
import com.evnovo.jxih.TestSupport.waitFor
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.team.CreateTeamActivity
import com.evnovo.jxih.activity.team.GroupMembersActivity
import com.evnovo.jxih.activity.team.HistoryLeagueMemberActivity
import com.evnovo.jxih.activity.team.MyTeamActivity
import com.evnovo.jxih.activity.team.RankingListActivity
import com.evnovo.jxih.activity.team.TeamHeadActivity
import com.evnovo.jxih.activity.team.TeamMemActivity
import com.evnovo.jxih.activity.team.TeamPerformanceActivity
import com.evnovo.jxih.activity.team.TeamToExamineActivity
import com.evnovo.jxih.dialog.ChangeGroupDialog
import com.evnovo.jxih.fragment.ShopFragment
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.ClickToTarget
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.wb.myapp.tools.HttpRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/**
 * The team screens run as store owners would, from the shop tab and the team hub, against
 * the stand-in server. Seeded: 青柠战队 led by 13700000001 (小鹿, 阿杰 in 一组; 晴天, 橙子) and 悦美小队 led
 * by 13700000002 (苏苏; former member 老周; applicants 木木, 大熊).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TeamJobsTest {
    /**
     * Captain phones, also used as keys for server.teamNo and server.token.
     */
    private val lime = "13700000001"
    private val beauty = "13700000002"

    /**
     * Reads a TextView's current text as a String; a missing id fails with a null dereference
     * rather than returning empty.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Re-read on every call, so once a new dialog opens it returns that one. The non-null return
     * type makes the call fail at once if no dialog was ever shown.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Idles the main looper first so that pending adapter updates and posted callbacks have run
     * before the list is measured.
     */
    private fun row(rv: RecyclerView, pos: Int): View {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // An unlaid list has width 0, so it gets 1080 instead. The unspecified height lets every
        // row be measured and bound, so a five-item list yields five view holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(if (rv.width > 0) rv.width else 1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        // The !! fails the test when pos is at or past the adapter's item count.
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Returns performClick's result, which callers ignore.
     */
    private fun tap(rv: RecyclerView, pos: Int, id: Int) = row(rv, pos).findViewById<View>(id).performClick()

    /**
     * Visits every adapter position through row, so a list of three items yields three trimmed
     * tvName texts in adapter order.
     */
    private fun names(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { row(rv, it).findViewById<TextView>(R.id.tvName).text.toString().trim() }

    /**
     * Waits for an activity whose simple name matches, checks the full class name, then launches
     * that same intent so its extras reach the new activity.
     */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = TestSupport.awaitStarted(from, cls.simpleName)
        assertEquals(cls.name, intent.component?.className)
        return TestSupport.launch(cls, intent)
    }

    /**
     * Clearing first stops an earlier toast with the same text from satisfying the wait.
     */
    private fun expectToast(text: String, action: () -> Unit) {
        TestSupport.clearToasts()
        action()
        waitFor("toast $text") { TestSupport.lastToast() == text }
    }

    /** The shop tab (tab 1 of a store owner). */
    private fun shopTab(main: MainActivity): ShopFragment {
        // Selecting navi_two adds the fragment asynchronously, hence the wait before looking it
        // up.
        main.findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId = R.id.navi_two
        waitFor("the shop tab") { main.supportFragmentManager.fragments.any { it is ShopFragment } }
        // single() fails if more than one ShopFragment is attached.
        return main.supportFragmentManager.fragments.filterIsInstance<ShopFragment>().single()
    }

    /** The team hub of a signed-in user, once TEAM_INQUIRY has answered. */
    private fun hub(phone: String): MyTeamActivity {
        // Signs the phone in before launching, so the hub's first query runs as that account.
        TestSupport.login(phone)
        val hub = TestSupport.launch(MyTeamActivity::class.java)
        waitFor("the team page") { hub.findViewById<View>(R.id.llTeamLay).visibility == View.VISIBLE }
        // The hub may pop a notice on load, such as the under-three-members tip; the safe call
        // covers the case where none appears.
        ShadowDialog.getLatestDialog()?.dismiss()
        return hub
    }

    /** Posts an action under the phone's token, as another client of that account would. */
    private fun api(phone: String, action: String, body: Map<String, Any?>): JSONObject {
        // The action is appended to the server's base URL, for example one of the MyParms action
        // paths.
        val c = URL(server.baseUrl() + action).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        // The phone's token goes in the authorization_berear header, so the server treats the post
        // as coming from that account.
        c.setRequestProperty("authorization_berear", server.token(phone))
        c.outputStream.use { it.write(JSON.toJSONString(body).toByteArray()) }
        // The reply is read as UTF-8 and parsed. An HTTP error status makes inputStream throw
        // instead of returning a body.
        return JSON.parseObject(c.inputStream.readBytes().toString(Charsets.UTF_8))
    }

    /**
     * Gives transactionStatus.replyText; a reply without transactionStatus fails with a null
     * dereference.
     */
    private fun refused(phone: String, action: String, body: Map<String, Any?>) =
        api(phone, action, body).getJSONObject("transactionStatus").getString("replyText")

    @Test
    fun shopTabOpensTheHubWhereAnOwnerClaimsQuotaAndCreatesATeam() {
        // A fresh phone made a store owner, so the seeded teams stay untouched.
        val phone = "13915000001"
        server.makeStoreOwner(phone)
        val main = TestSupport.launch(MainActivity::class.java, TestSupport.login(phone))
        val frag = shopTab(main)
        waitFor("the shop menu") { frag.menuList?.size == 4 }
        // The third of the four shop menu entries; its llLay row starts the hub.
        tap(frag.requireView().findViewById(R.id.rvIconList), 2, R.id.llLay)      // 我的团队 (skipType 21)
        val toHub = TestSupport.awaitStarted(main)
        val hub = TestSupport.launch(MyTeamActivity::class.java, toHub)
        waitFor("no team yet") { hub.findViewById<View>(R.id.llNoTeamLay).visibility == View.VISIBLE }

        // No own-brand quota yet: the tip leads to the sign page; claiming it there lets the owner create.
        hub.findViewById<View>(R.id.tvCreate).performClick()
        assertEquals("您需先领取自有品牌商品额度，再继续创建团队~", dialog().findViewById<TextView>(R.id.tvContent).text.toString())
        dialog().findViewById<View>(R.id.topBtn).performClick()
        val sign = TestSupport.awaitStarted(hub)
        assertEquals(MyWebActivity::class.java.name, sign.component?.className)
        assertTrue(sign.getStringExtra(MyParms.PARAMS)!!.contains("h5/team/sign"))
        // Quota is claimed on the server before the result is delivered, so the hub's re-query on
        // RESULT_OK sees it and signStatus becomes 2.
        server.claimTeamQuota(phone)
        shadowOf(hub).receiveResult(sign, Activity.RESULT_OK, null)
        waitFor("the quota claimed") { hub.signStatus == 2 }
        hub.findViewById<View>(R.id.tvCreate).performClick()
        val toCreate = TestSupport.awaitStarted(hub)
        val create = TestSupport.launch(CreateTeamActivity::class.java, toCreate)

        expectToast("请输入团队名称") { create.findViewById<View>(R.id.tvCreate).performClick() }
        val name = create.findViewById<EditText>(R.id.etName)
        // The input filter strips the emoji and the "!", leaving only the Chinese characters.
        name.setText("飞跃\uD83D\uDE00战队!")
        assertEquals("飞跃战队", name.text.toString())                     // no emoji, no punctuation
        name.setText("青柠战队")
        // The name clashes with the seeded team, so creation is refused.
        expectToast("团队名称已存在") { create.findViewById<View>(R.id.tvCreate).performClick() }
        name.setText("飞跃战队")
        create.findViewById<EditText>(R.id.etSlogan).setText("一起飞")
        expectToast("创建团队成功") { create.findViewById<View>(R.id.tvCreate).performClick() }
        assertTrue(create.isFinishing)

        // Delivering the create result makes the hub reload and switch to the team layout.
        shadowOf(hub).receiveResult(toCreate, Activity.RESULT_OK, null)
        waitFor("the new team") { hub.findViewById<View>(R.id.llTeamLay).visibility == View.VISIBLE }
        assertEquals("飞跃战队", text(hub, R.id.tvTeamName))
        assertEquals("团队人数: 1人", text(hub, R.id.tvTeamNum))
        // A new team has only its captain, one member, below the three needed, so the hub shows
        // this tip.
        assertEquals("团队成团至少需要3名团员，您\n的团队还未达到成团条件", dialog().findViewById<TextView>(R.id.tvContent).text.toString())
        dialog().dismiss()
        // The invitation tap needs the share data loaded first.
        waitFor("the share copy") { hub.appletBean != null }
        hub.findViewById<View>(R.id.tvInvitation).performClick()      // through the WeChat SDK: no WeChat app here
        TestSupport.screenshot(hub, "my-team")

        // Server-driven links (type 21) open the same hub.
        ClickToTarget.getTools().clickToActivity(main, 21, "")
        assertEquals(MyTeamActivity::class.java.name, TestSupport.awaitStarted(main).component?.className)
    }

    @Test
    fun captainCreatesRenamesDeletesGroupsMovesAndRemovesMembers() {
        val hub = hub(lime)
        hub.findViewById<View>(R.id.rlTeamMem).performClick()
        val head = follow(hub, TeamHeadActivity::class.java)
        val groups = head.findViewById<RecyclerView>(R.id.rvList)
        // The seeded team starts with one group, 一组.
        waitFor("the groups") { head.groupMemList.size == 1 }
        assertEquals("每个小组最多5人~", text(head, R.id.tvGroupMaxTip))
        assertEquals("青柠战队", text(head, R.id.tvTeamName))

        head.findViewById<View>(R.id.tvCreateTwo).performClick()
        // An empty name leaves the dialog open, so the same dialog takes the next name.
        expectToast("请输入小组名称") { dialog().findViewById<View>(R.id.sureBtn).performClick() }
        dialog().findViewById<EditText>(R.id.etName).setText("一组")
        expectToast("小组名称已存在") { dialog().findViewById<View>(R.id.sureBtn).performClick() }
        // The duplicate-name refusal closes nothing visible to the test; the create dialog is
        // opened again for the valid name.
        head.findViewById<View>(R.id.tvCreateTwo).performClick()
        dialog().findViewById<EditText>(R.id.etName).setText("二组")
        dialog().findViewById<View>(R.id.sureBtn).performClick()
        waitFor("two groups") { head.groupMemList.size == 2 }
        tap(groups, 1, R.id.tvEditName)
        assertEquals("二组", dialog().findViewById<EditText>(R.id.etName).text.toString())
        dialog().findViewById<EditText>(R.id.etName).setText("三组")
        dialog().findViewById<View>(R.id.sureBtn).performClick()
        waitFor("the renamed group") { head.groupMemList.map { it.groupName } == listOf("一组", "三组") }
        // A group with members hides its delete icon; the empty group at position 1 shows it.
        assertEquals(View.GONE, row(groups, 0).findViewById<View>(R.id.ivDel).visibility)   // 一组 has members
        tap(groups, 1, R.id.ivDel)
        // rightBtn confirms the delete prompt.
        dialog().findViewById<View>(R.id.rightBtn).performClick()
        waitFor("the group deleted") { head.groupMemList.map { it.groupName } == listOf("一组") }
        TestSupport.screenshot(head, "team-head-groups")

        head.findViewById<TabLayout>(R.id.tabLay).getTabAt(1)!!.select()
        val mems = head.findViewById<RecyclerView>(R.id.rvMemList)
        // The captain's store comes first, then the four seeded members.
        waitFor("the members") { head.memList.size == 5 }
        assertEquals(listOf("青柠数码", "小鹿", "阿杰", "晴天", "橙子"), head.memList.map { it.customerNickName })
        tap(mems, 3, R.id.tvChange)                                  // 晴天 joins 一组
        // The latest ChangeGroupDialog is taken by type, since the most recent dialog may be a
        // different one.
        val change = ShadowDialog.getShownDialogs().filterIsInstance<ChangeGroupDialog>().last()
        val choices = change.findViewById<RecyclerView>(R.id.rvList)
        // After the deletion only 一组 is left to choose.
        waitFor("the groups to choose") { choices.adapter!!.itemCount == 1 }
        tap(choices, 0, R.id.llLay)
        expectToast("操作成功") { change.findViewById<View>(R.id.sureBtn).performClick() }
        // The members reload: opened again on 晴天, the change dialog greys out 一组, 晴天's group now.
        waitFor("晴天 in 一组") { head.memList.getOrNull(3)?.groupNo == head.groupMemList[0].groupNo }
        tap(mems, 3, R.id.tvChange)
        val again = ShadowDialog.getShownDialogs().filterIsInstance<ChangeGroupDialog>().last()
        waitFor("the groups again") { again.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount == 1 }
        assertFalse(row(again.findViewById(R.id.rvList), 0).findViewById<View>(R.id.llLay).isEnabled)
        again.findViewById<View>(R.id.cancelBtn).performClick()
        // Position 4 is 橙子 in the order checked above.
        tap(mems, 4, R.id.tvRemove)                                  // 橙子 leaves
        expectToast("操作成功") { dialog().findViewById<View>(R.id.rightBtn).performClick() }
        waitFor("four members") { head.memList.size == 4 }
        TestSupport.screenshot(head, "team-head-members")

        head.findViewById<TabLayout>(R.id.tabLay).getTabAt(0)!!.select()
        // 一组 now holds 小鹿, 阿杰 and 晴天, so groupNum is 3.
        waitFor("the groups again") { head.groupMemList.size == 1 && head.groupMemList[0].groupNum == 3 }
        tap(groups, 0, R.id.llLay)
        val group = follow(head, GroupMembersActivity::class.java)
        val list = group.findViewById<RecyclerView>(R.id.rvList)
        waitFor("the group's members") { group.listMemData.size == 3 }
        assertEquals(listOf("小鹿", "阿杰", "晴天"), names(list))
        // Position 1 of 小鹿, 阿杰, 晴天 is 阿杰.
        tap(list, 1, R.id.tvRemove)                                  // 阿杰 leaves
        expectToast("操作成功") { dialog().findViewById<View>(R.id.rightBtn).performClick() }
        waitFor("two left in the group") { group.listMemData.size == 2 }
        TestSupport.screenshot(group, "group-members")
        // With true, the server lists exactly the two members removed in this test, 阿杰 and 橙子.
        assertEquals(listOf("阿杰", "橙子"), server.teamMembers(server.teamNo(lime), true))
    }

    @Test
    fun joinRequestsAreReviewedAndTheNewMemberSeesTheTeam() {
        val phone = "13915000002"
        server.makeStoreOwner(phone)
        // The request goes straight to the server before the applicant opens the app.
        assertTrue(server.applyJoin(phone, server.teamNo(beauty)))   // through the shared mini-program page
        TestSupport.login(phone)
        val waiting = TestSupport.launch(MyTeamActivity::class.java)
        waitFor("the pending request") { waiting.findViewById<View>(R.id.llToExamineLay).visibility == View.VISIBLE }
        assertEquals("审核中", text(waiting, R.id.tvTitle))

        val hub = hub(beauty)
        hub.findViewById<View>(R.id.rlJoinTeam).performClick()
        val review = follow(hub, TeamToExamineActivity::class.java)
        val rv = review.findViewById<RecyclerView>(R.id.rvList)
        // 木木 and 大熊 from the seed, plus the new applicant shown as 用户0002.
        waitFor("three requests") { review.toList.size == 3 }
        assertEquals(listOf("木木", "大熊", "用户0002"), names(rv))
        TestSupport.screenshot(review, "join-requests")
        // Refusing 木木 leaves 大熊 and 用户0002; agreeing to position 1 admits 用户0002, leaving only 大熊.
        expectToast("操作成功") { tap(rv, 0, R.id.tvRefuse) }
        waitFor("two requests") { review.toList.size == 2 }
        expectToast("操作成功") { tap(rv, 1, R.id.tvAgree) }
        waitFor("one request") { review.toList.map { it.customerNickName } == listOf("大熊") }

        hub.findViewById<View>(R.id.tvHistory).performClick()
        val history = follow(hub, HistoryLeagueMemberActivity::class.java)
        // The refused request adds nothing here; only the seeded former member appears.
        waitFor("the former members") { history.listHistory.size == 1 }
        assertEquals("老周", history.listHistory[0].customerNickName)

        // The approved applicant now sees the team as an ordinary member.
        val mine = hub(phone)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.rlJoinTeam).visibility)    // a member, not the captain
        mine.findViewById<View>(R.id.rlTeamMem).performClick()
        val team = follow(mine, TeamMemActivity::class.java)
        waitFor("the members") { team.memList.size == 3 }
        // Captain's nickname first, then 苏苏 and the member admitted above, three in all.
        assertEquals(listOf("悦美", "苏苏", "用户0002"), team.memList.map { it.customerNickName })
        assertEquals("悦美小队", text(team, R.id.tvTeamName))
        assertEquals("3", text(team, R.id.tvTeamNum))
        TestSupport.screenshot(team, "team-member-view")
    }

    @Test
    fun rankingsFromTheShopTabAndTheHub() {
        // An owner without quota is told so on the personal list.
        val phone = "13915000003"
        server.makeStoreOwner(phone)
        val main = TestSupport.launch(MainActivity::class.java, TestSupport.login(phone))
        val frag = shopTab(main)
        waitFor("the shop header") { frag.menuList?.size == 4 }
        // The header opens a dialog whose tvTip leads to the personal ranking.
        frag.requireView().findViewById<View>(R.id.rlPhLay).performClick()
        dialog().findViewById<View>(R.id.tvTip).performClick()        // 查看排行榜
        val none = follow(main, RankingListActivity::class.java)
        waitFor("no ranking") { text(none, R.id.tvTeamTop) == "您未获取自有品牌商品额度，无排名" }
        // Without quota the owner has no rank, but the list still shows the top member.
        assertEquals("小鹿", text(none, R.id.tvOneName))

        val hub = hub(lime)
        hub.findViewById<View>(R.id.rlTeamLevel).performClick()
        val ranks = follow(hub, RankingListActivity::class.java)
        waitFor("the team ranking") { ranks.teamList.isNotEmpty() }
        assertEquals("青柠战队", ranks.teamList[0].teamName)
        assertEquals("您的团队当前排名是第1名", text(ranks, R.id.tvTeamTop))
        // Checking rbTy switches from team ranking to member ranking.
        ranks.findViewById<RadioGroup>(R.id.rbChoose).check(R.id.rbTy)
        waitFor("the member ranking") { text(ranks, R.id.tvOneName) == "小鹿" }
        // The pattern allows a single digit only, so any rank from 1 to 9.
        assertTrue(text(ranks, R.id.tvTeamTop).matches(Regex("您的当前排名是第\\d名")))
        TestSupport.screenshot(ranks, "member-ranking")
    }

    @Test
    fun teamPerformanceShowsTheMonthAndItsExplanations() {
        val hub = hub(lime)
        // With the network down the month never comes, and a tap on 已结算 (no link yet) does nothing.
        val saved = HttpRequest.baseUrl
        HttpRequest.baseUrl = "http://127.0.0.1:1/app/"
        try {
            TestSupport.clearToasts()
            hub.findViewById<View>(R.id.rlTeamAch).performClick()
            val offline = follow(hub, TeamPerformanceActivity::class.java)
            waitFor("the fault") { TestSupport.lastToast() == "服务异常" }
            TestSupport.tap(offline.findViewById(R.id.llJieSuan))
            // With no month data there is no settlement link, so tapping starts nothing.
            assertEquals(null, TestSupport.nextStarted(offline))
        } finally {
            HttpRequest.baseUrl = saved
        }
        hub.findViewById<View>(R.id.rlTeamAch).performClick()
        val perf = follow(hub, TeamPerformanceActivity::class.java)
        waitFor("the members' month") { perf.listData.isNotEmpty() }
        // The expected texts are derived from the loaded month data rather than fixed numbers.
        val reach = perf.listData.sumOf { it.totalStock }
        assertEquals(String.format("%.2f元", reach), text(perf, R.id.tvAveragePerformance))
        // Tiers: below 3000 gives 3, below 10000 gives 5, otherwise 8. For example, 5000.0 gives
        // rate 5, tvRate "5.00%" and 5000.0 × 5 / 100 = "250.00元"; exactly 3000 falls in the 5
        // tier.
        val rate = if (reach < 3000) 3 else if (reach < 10000) 5 else 8
        assertEquals("$rate.00%", text(perf, R.id.tvRate))
        assertEquals(String.format("%.2f元", reach * rate / 100), text(perf, R.id.tvMonthComm))
        TestSupport.screenshot(perf, "team-performance")

        perf.findViewById<View>(R.id.llMonthComm).performClick()
        assertEquals("预计可获收益说明", dialog().findViewById<TextView>(R.id.tvTitle).text.toString())
        dialog().findViewById<View>(R.id.topBtn).performClick()
        perf.findViewById<View>(R.id.llJieSuan).performClick()
        val web = TestSupport.awaitStarted(perf)
        assertEquals(MyWebActivity::class.java.name, web.component?.className)
        // With data loaded, the settlement link carries the captain's team number.
        assertTrue(web.getStringExtra(MyParms.PARAMS)!!.contains("h5/team/settled?teamNo=" + server.teamNo(lime)))
    }

    @Test
    fun refusedTeamActionsGiveTheirReplyText() {
        // A buyer reaching the hub (a type-21 banner) may not create a team.
        val buyer = "13915000004"
        TestSupport.login(buyer)
        val hub = TestSupport.launch(MyTeamActivity::class.java)
        waitFor("no team") { hub.findViewById<View>(R.id.llNoTeamLay).visibility == View.VISIBLE }
        hub.findViewById<View>(R.id.tvCreate).performClick()
        assertEquals("当前仅部分用户可创建团队", dialog().findViewById<TextView>(R.id.tvContent).text.toString())
        // The server refuses with the same text the hub's dialog showed.
        assertEquals("当前仅部分用户可创建团队", refused(buyer, MyParms.TEAM_CREATE, mapOf("teamName" to "买家队")))

        TestSupport.login(lime)
        val teamNo = server.teamNo(lime)
        // A captain already belongs to a team, so a second team is refused.
        assertEquals("您已加入团队，不能再创建团队", refused(lime, MyParms.TEAM_CREATE, mapOf("teamName" to "第二队")))
        val groups = api(lime, MyParms.GET_GROUP_LIST, mapOf("teamNo" to teamNo)).getJSONArray("dataList")
        assertEquals("小组内还有团员，不能删除",
            refused(lime, MyParms.GROUP_DELETE, mapOf("groupNo" to groups.getJSONObject(0).getString("groupNo"))))
        // The member page lists the captain first, as the member order checked earlier shows.
        val captain = api(lime, MyParms.GETMEMBER_PAGELIST, mapOf("teamNo" to teamNo)).getJSONArray("dataList").getJSONObject(0)
        assertEquals("不能移出团长", refused(lime, MyParms.REMOVE_MEMBER, mapOf("recordId" to captain.getString("recordId"))))

        // Each later call carries this phone's token, so the checks run as a non-captain.
        TestSupport.login("13760000001")                             // 小鹿, a member of 青柠战队
        assertEquals("仅团长可进行此操作", refused("13760000001", MyParms.GET_GROUP_LIST, mapOf("teamNo" to teamNo)))
        assertEquals("仅团长可进行此操作", refused("13760000001", MyParms.SETTLE_AMOUNT, mapOf("teamNo" to teamNo)))
        // Asking for the other team's members is refused because this phone belongs only to 青柠战队.
        assertEquals("您不在该团队中", refused("13760000001", MyParms.GETMEMBER_PAGELIST, mapOf("teamNo" to server.teamNo(beauty))))
    }
}
