// Part of the stand-in for the app's server (which cannot be had): teams of store owners — the team
// hub (MyTeamActivity), creating a team, the captain's groups and members, join requests, former
// members, the rankings and the team's monthly performance. A member's sales in the team are a
// seed (for the seeded members) plus the paid lines bought in the member's store since joining
// (Stores.paidRecords); own-brand lines count as own-brand performance, others as 喜狮 (presell).
// Joining happens outside the app (the mini-program page the invite shares): StubServer.applyJoin.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Team {
    static final String TEAM_INQUIRY = "shop/store/team/inquiry";
    static final String TEAM_SHARE = "shop/store/team/share";
    static final String TEAM_CREATE = "shop/store/team/create";
    static final String GET_GROUP_LIST = "shop/store/team/getGroupList";
    static final String GETMEMBER_PAGELIST = "shop/store/team/getMemberPageList";
    static final String CREATE_GROUP = "shop/store/team/group/create";
    static final String GROUP_RENAME = "shop/store/team/group/rename";
    static final String GROUP_DELETE = "shop/store/team/group/delete";
    static final String JOIN_GROUP = "shop/store/team/member/joinGroup";
    static final String REMOVE_MEMBER = "shop/store/team/remove/member";
    static final String TEAM_MEM_LIST = "shop/store/team/getGroupMemberPageList";
    static final String JOIN_CHECKPAGELIST = "shop/store/team/getJoinCheckPageList";
    static final String JOIN_CHECK = "shop/store/team/joinCheck";
    static final String HISTORY_MEMBER = "shop/store/team/getHistoryMemberPageList";
    static final String PERSONAL_RANKING = "shop/store/team/getPersonalRankingPageList";
    static final String TEAM_RANKING = "shop/store/team/getTeamRankingPageList";
    static final String TEAM_MEMBER_RANKING = "shop/store/team/getTeamMemberRankingPageList";
    static final String SETTLE_AMOUNT = "shop/store/team/settleAmount/info/inquiry";

    /** A team is formed at MIN_NUM people (captain included) and takes at most MAX_NUM. */
    static final int MIN_NUM = 3;
    static final int MAX_NUM = 10;
    static final int GROUP_MAX = 5;
    static final int NAME_MAX = 10;
    /** Top lists: 50 people, 10 teams, 10 members. */
    static final int TOP_PEOPLE = 50;
    static final int TOP_TEAMS = 10;
    /** Join request states. */
    static final int PENDING = 0;
    static final int APPROVED = 1;
    static final int REJECTED = 2;

    /** One person's time in a team (the captain is the first member). */
    static final class Member {
        final String recordId;
        final String customerNo;
        final long joinedAt;
        String groupNo = "";
        long quitAt;
        /** Seeded sales this month: own brand, presell (喜狮), activity goods; and before this month. */
        final double[] seedMonth = new double[3];
        double seedEarlier;

        Member(String recordId, String customerNo, long joinedAt) {
            this.recordId = recordId;
            this.customerNo = customerNo;
            this.joinedAt = joinedAt;
        }
    }

    static final class Group {
        final String groupNo;
        String name;
        final long createdAt;

        Group(String groupNo, String name, long createdAt) {
            this.groupNo = groupNo;
            this.name = name;
            this.createdAt = createdAt;
        }
    }

    static final class Apply {
        final int recordId;
        final String customerNo;
        final String teamNo;
        int status = PENDING;

        Apply(int recordId, String customerNo, String teamNo) {
            this.recordId = recordId;
            this.customerNo = customerNo;
            this.teamNo = teamNo;
        }
    }

    static final class Unit {
        final String teamNo;
        final String name;
        final String slogan;
        final String captainNo;
        final long createdAt;
        /** When the team reached MIN_NUM people, 0 until then. */
        long builtAt;
        final List<Member> members = new ArrayList<>();
        final List<Member> former = new ArrayList<>();
        final List<Group> groups = new ArrayList<>();

        Unit(String teamNo, String name, String slogan, String captainNo, long createdAt) {
            this.teamNo = teamNo;
            this.name = name;
            this.slogan = slogan;
            this.captainNo = captainNo;
            this.createdAt = createdAt;
        }

        Member member(String customerNo) {
            for (Member m : members) {
                if (m.customerNo.equals(customerNo)) {
                    return m;
                }
            }
            return null;
        }

        int groupNum(String groupNo) {
            int n = 0;
            for (Member m : members) {
                n += m.groupNo.equals(groupNo) ? 1 : 0;
            }
            return n;
        }
    }

    /** What the team area keeps (State.teams), seeded when first needed. */
    static final class Book {
        final Map<String, Unit> teams = new LinkedHashMap<>();
        final List<Apply> applies = new ArrayList<>();
        /** customerNos that claimed own-brand quota on the sign page (besides owners whose store has quota). */
        final Set<String> signed = new LinkedHashSet<>();
        int seq = 1;

        Unit teamOf(String customerNo) {
            for (Unit t : teams.values()) {
                if (t.member(customerNo) != null) {
                    return t;
                }
            }
            return null;
        }

        Apply pending(String customerNo) {
            for (Apply a : applies) {
                if (a.status == PENDING && a.customerNo.equals(customerNo)) {
                    return a;
                }
            }
            return null;
        }

        Member add(Unit t, String customerNo, long at) {
            Member m = new Member("M" + (seq++), customerNo, at);
            t.members.add(m);
            if (t.builtAt == 0 && t.members.size() >= MIN_NUM) {
                t.builtAt = at;
            }
            return m;
        }

        Unit create(String name, String slogan, User captain, long at) {
            Unit t = new Unit(String.format("T%04d", seq++), name, slogan, captain.customerNo, at);
            teams.put(t.teamNo, t);
            add(t, captain.customerNo, at);
            return t;
        }

        void seed(State s) {
            long day = 24L * 3600 * 1000;
            long now = s.now();
            User lime = s.usersByPhone.get("13700000001");
            User beauty = s.usersByPhone.get("13700000002");
            // phone, nickname, super store owner (memberType 1), own brand, presell, activity, earlier
            Object[][] people = {
                {"13760000001", "小鹿", 1, 1800.0, 600.0, 200.0, 5200.0},
                {"13760000002", "阿杰", 1, 1200.0, 300.0, 0.0, 3100.0},
                {"13760000003", "晴天", 0, 450.0, 120.0, 80.0, 900.0},
                {"13760000004", "橙子", 0, 260.0, 0.0, 40.0, 600.0},
                {"13760000005", "苏苏", 1, 980.0, 210.0, 60.0, 1500.0},
                {"13760000006", "老周", 0, 0.0, 0.0, 0.0, 0.0},
                {"13760000007", "木木", 0, 0.0, 0.0, 0.0, 0.0},
                {"13760000008", "大熊", 0, 0.0, 0.0, 0.0, 0.0},
                {"13760000009", "小米", 0, 0.0, 0.0, 0.0, 0.0},
            };
            List<User> us = new ArrayList<>();
            for (Object[] p : people) {
                User u = s.usersByPhone.get((String) p[0]);
                if (u == null) {
                    u = s.createUser((String) p[0]);
                    u.nickname = (String) p[1];
                    u.customerType = 3;
                    u.memberType = (Integer) p[2];
                }
                us.add(u);
                signed.add(u.customerNo);
            }
            signed.add(beauty.customerNo);
            Unit a = create("青柠战队", "一起成长", lime, now - 60 * day);
            Group one = new Group("G" + (seq++), "一组", now - 50 * day);
            a.groups.add(one);
            for (int i = 0; i < 4; i++) {
                Member m = add(a, us.get(i).customerNo, now - (55 - i * 5) * day);
                for (int k = 0; k < 3; k++) {
                    m.seedMonth[k] = (Double) people[i][3 + k];
                }
                m.seedEarlier = (Double) people[i][6];
                m.groupNo = i < 2 ? one.groupNo : "";
            }
            Unit b = create("悦美小队", "美丽同行", beauty, now - 20 * day);
            Member su = add(b, us.get(4).customerNo, now - 18 * day);
            for (int k = 0; k < 3; k++) {
                su.seedMonth[k] = (Double) people[4][3 + k];
            }
            su.seedEarlier = (Double) people[4][6];
            Member zhou = new Member("M" + (seq++), us.get(5).customerNo, now - 19 * day);
            zhou.quitAt = now - 5 * day;
            zhou.seedEarlier = 320.0;
            b.former.add(zhou);
            applies.add(new Apply(seq++, us.get(6).customerNo, b.teamNo));
            applies.add(new Apply(seq++, us.get(7).customerNo, b.teamNo));
            applies.add(new Apply(seq++, us.get(8).customerNo, a.teamNo));
        }
    }

    private Team() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(TEAM_INQUIRY, Team::inquiry);
        actions.put(TEAM_SHARE, Team::share);
        actions.put(TEAM_CREATE, Team::create);
        actions.put(GET_GROUP_LIST, Team::groupList);
        actions.put(GETMEMBER_PAGELIST, Team::memberList);
        actions.put(CREATE_GROUP, Team::createGroup);
        actions.put(GROUP_RENAME, Team::renameGroup);
        actions.put(GROUP_DELETE, Team::deleteGroup);
        actions.put(JOIN_GROUP, Team::joinGroup);
        actions.put(REMOVE_MEMBER, Team::removeMember);
        actions.put(TEAM_MEM_LIST, Team::groupMembers);
        actions.put(JOIN_CHECKPAGELIST, Team::applyList);
        actions.put(JOIN_CHECK, Team::check);
        actions.put(HISTORY_MEMBER, Team::history);
        actions.put(PERSONAL_RANKING, Team::personalRanking);
        actions.put(TEAM_RANKING, Team::teamRanking);
        actions.put(TEAM_MEMBER_RANKING, Team::memberRanking);
        actions.put(SETTLE_AMOUNT, Team::settleAmount);
    }

    static Book book(State s) {
        if (s.teams == null) {
            s.teams = new Book();
            s.teams.seed(s);
        }
        return s.teams;
    }

    // ---------------------------------------------------------------- shared

    /** Claimed own-brand quota: on the sign page, or an owner whose store has quota. */
    static boolean signed(State s, User u) {
        if (book(s).signed.contains(u.customerNo)) {
            return true;
        }
        Catalogue.Store st = s.catalogue.storeOf(u.customerNo);
        return u.isStore() && st != null && Stores.totalQuota(st) > 0;
    }

    /** The team named by teamNo ("" or "null": the user's own); the user must be in it. */
    private static Unit myTeam(Req r, User u) {
        Book b = book(r.state);
        String no = r.str("teamNo");
        Unit t = no.isEmpty() || "null".equals(no) ? b.teamOf(u.customerNo) : b.teams.get(no);
        if (t == null || t.member(u.customerNo) == null) {
            throw ApiError.fail("您不在该团队中");
        }
        return t;
    }

    /** The user's team, which the user must lead. */
    private static Unit captainTeam(Req r, User u) {
        Unit t = myTeam(r, u);
        if (!t.captainNo.equals(u.customerNo)) {
            throw ApiError.fail("仅团长可进行此操作");
        }
        return t;
    }

    /** The team (led by the user) holding the member record. */
    private static Unit ledTeamOfRecord(Req r, User u, String recordId) {
        for (Unit t : book(r.state).teams.values()) {
            for (Member m : t.members) {
                if (m.recordId.equals(recordId)) {
                    if (!t.captainNo.equals(u.customerNo)) {
                        throw ApiError.fail("仅团长可进行此操作");
                    }
                    return t;
                }
            }
        }
        throw ApiError.fail("该团员已不在团队中");
    }

    private static Member record(Unit t, String recordId) {
        for (Member m : t.members) {
            if (m.recordId.equals(recordId)) {
                return m;
            }
        }
        return null;
    }

    private static Group group(Req r, User u) {
        String no = r.str("groupNo");
        for (Unit t : book(r.state).teams.values()) {
            for (Group g : t.groups) {
                if (g.groupNo.equals(no)) {
                    if (!t.captainNo.equals(u.customerNo)) {
                        throw ApiError.fail("仅团长可进行此操作");
                    }
                    return g;
                }
            }
        }
        throw ApiError.fail("小组不存在");
    }

    private static Unit teamOfGroup(State s, Group g) {
        for (Unit t : book(s).teams.values()) {
            if (t.groups.contains(g)) {
                return t;
            }
        }
        return null;
    }

    static long monthStart(State s) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(s.now());
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * A member's sales in the team: {own brand, presell, activity} this month, and in all the time
     * in the team (index 3), from the seed and the paid lines of the member's store since joining.
     */
    static double[] sales(State s, Member m) {
        double[] v = new double[4];
        for (int k = 0; k < 3; k++) {
            v[k] = m.seedMonth[k];
            v[3] += m.seedMonth[k];
        }
        v[3] += m.seedEarlier;
        Catalogue.Store st = s.catalogue.storeOf(m.customerNo);
        if (st != null) {
            long month = monthStart(s);
            for (Shopping.Record rec : Stores.paidRecords(s, st, m.joinedAt)) {
                if (m.quitAt != 0 && rec.order.placedAt > m.quitAt) {
                    continue;
                }
                v[3] += rec.amtPay();
                if (rec.order.placedAt >= month) {
                    v[rec.product.ownBrand ? 0 : 1] += rec.amtPay();
                }
            }
        }
        for (int k = 0; k < 4; k++) {
            v[k] = Shopping.round(v[k]);
        }
        return v;
    }

    static double monthTotal(State s, Member m) {
        double[] v = sales(s, m);
        return Shopping.round(v[0] + v[1] + v[2]);
    }

    static double teamTotal(State s, Unit t) {
        double sum = 0;
        for (Member m : t.members) {
            sum += sales(s, m)[3];
        }
        for (Member m : t.former) {
            sum += sales(s, m)[3];
        }
        return Shopping.round(sum);
    }

    /** The commission share (percent) of the team's month: 3% below 3000, 5% below 10000, else 8%. */
    static double rate(double month) {
        return month < 3000 ? 3 : month < 10000 ? 5 : 8;
    }

    static double nextLadder(double month) {
        return month < 3000 ? 3000 - month : month < 10000 ? 10000 - month : 0;
    }

    private static String masked(User u) {
        String p = u.phone;
        return p.length() == 11 ? p.substring(0, 3) + "****" + p.substring(7) : p;
    }

    private static String time(long at) {
        return at == 0 ? "" : Catalogue.date(at, "yyyy-MM-dd");
    }

    private static JSONArray pageOf(Req r, List<JSONObject> rows) {
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private static String checkName(Req r, String key, String empty) {
        String name = r.str(key);
        if (name.isEmpty()) {
            throw ApiError.fail(empty);
        }
        if (name.length() > NAME_MAX) {
            throw ApiError.fail("名称不能超过" + NAME_MAX + "个字");
        }
        return name;
    }

    // ---------------------------------------------------------------- hub and creation

    /**
     * Reply: allowStatus (1 a store owner may create a team, 2 not), signStatus (2 quota claimed, 1
     * not, with signUrl), showPage (1 no team, 2 join request pending, 3 in a team: data
     * TeamHeadBean), minNum, maxNum.
     */
    static JSONObject inquiry(Req r) {
        State s = r.state;
        User u = r.user();
        Book b = book(s);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("allowStatus", u.isStore() ? 1 : 2);
        boolean signed = signed(s, u);
        reply.put("signStatus", signed ? 2 : 1);
        if (!signed) {
            reply.put("signUrl", s.root + "h5/team/sign?userId=" + u.customerNo);
        }
        reply.put("minNum", MIN_NUM);
        reply.put("maxNum", MAX_NUM);
        Unit t = b.teamOf(u.customerNo);
        if (t != null) {
            reply.put("showPage", 3);
            User captain = s.userByCustomerNo(t.captainNo);
            JSONObject d = new JSONObject(true);
            d.put("teamNo", t.teamNo);
            d.put("identity", t.captainNo.equals(u.customerNo) ? 1 : 2);
            d.put("teamName", t.name);
            d.put("teamNum", t.members.size());
            d.put("checkStatus", 0);
            d.put("captainCustomerNo", t.captainNo);
            d.put("captainNickName", captain.nickname);
            d.put("captainPhotoUrl", Campaign.avatar(s, captain));
            reply.put("data", d);
        } else {
            reply.put("showPage", b.pending(u.customerNo) != null ? 2 : 1);
        }
        return reply;
    }

    /** Body: teamNo (or none: the user's team). Reply data (AppletBean): copy and poster of the invite. */
    static JSONObject share(Req r) {
        User u = r.user();
        JSONObject reply = Reply.ok("查询成功");
        Unit t = book(r.state).teamOf(u.customerNo);
        JSONObject d = new JSONObject(true);
        d.put("shareCopywriting", u.nickname + "邀请您加入" + (t == null ? "团队" : "「" + t.name + "」团队") + "，一起赚收益");
        d.put("sharePoster", r.state.imageUrl("banner/team-poster-" + u.customerNo));
        reply.put("data", d);
        return reply;
    }

    /** Body: teamName, teamSlogan. A store owner who claimed quota and is in no team leads a new one. */
    static JSONObject create(Req r) {
        State s = r.state;
        User u = r.user();
        Book b = book(s);
        if (!u.isStore()) {
            throw ApiError.fail("当前仅部分用户可创建团队");
        }
        if (!signed(s, u)) {
            throw ApiError.fail("您需先领取自有品牌商品额度，再继续创建团队");
        }
        if (b.teamOf(u.customerNo) != null) {
            throw ApiError.fail("您已加入团队，不能再创建团队");
        }
        if (b.pending(u.customerNo) != null) {
            throw ApiError.fail("您的入团申请正在审核中");
        }
        String name = checkName(r, "teamName", "请输入团队名称");
        for (Unit t : b.teams.values()) {
            if (t.name.equals(name)) {
                throw ApiError.fail("团队名称已存在");
            }
        }
        Unit t = b.create(name, r.str("teamSlogan"), u, s.now());
        JSONObject reply = Reply.ok("创建成功");
        reply.put("teamNo", t.teamNo);
        return reply;
    }

    // ---------------------------------------------------------------- the captain's groups and members

    private static void putTeamHead(Req r, User u, Unit t, JSONObject reply) {
        State s = r.state;
        reply.put("teamName", t.name);
        reply.put("teamNum", t.members.size());
        reply.put("saleAmount", sales(s, t.member(u.customerNo))[3]);
        reply.put("teamAchievement", teamTotal(s, t));
        reply.put("teamStatus", t.builtAt == 0 ? 1 : 2);
        reply.put("teamCreateTime", time(t.createdAt));
        reply.put("teamBuildTime", time(t.builtAt));
        reply.put("allowJoinStatus", t.members.size() < MAX_NUM ? 1 : 2);
        reply.put("groupMaxNum", GROUP_MAX);
        reply.put("groupNum", t.groups.size());
    }

    /** Body: teamNo, page (absent: all). Reply: the team head and dataList of groups (GroupMemBean). */
    static JSONObject groupList(Req r) {
        User u = r.user();
        Unit t = captainTeam(r, u);
        List<JSONObject> rows = new ArrayList<>();
        for (Group g : t.groups) {
            JSONObject o = new JSONObject(true);
            o.put("groupNo", g.groupNo);
            o.put("groupName", g.name);
            o.put("groupNum", t.groupNum(g.groupNo));
            o.put("groupCreateTime", time(g.createdAt));
            rows.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        putTeamHead(r, u, t, reply);
        JSONArray list = new JSONArray();
        if (r.body.containsKey("page")) {
            list = pageOf(r, rows);
        } else {
            list.addAll(rows);
        }
        reply.put("dataList", list);
        return reply;
    }

    private static JSONObject memberRow(State s, Unit t, Member m) {
        User mu = s.userByCustomerNo(m.customerNo);
        double month = monthTotal(s, m);
        JSONObject o = new JSONObject(true);
        o.put("recordId", m.recordId);
        o.put("customerNo", m.customerNo);
        o.put("teamNo", t.teamNo);
        o.put("photoUrl", Campaign.avatar(s, mu));
        o.put("customerNickName", mu.nickname);
        o.put("customerMobile", masked(mu));
        o.put("totalStock", month);
        o.put("incomeProfit", Shopping.round(month * rate(teamMonth(s, t)) / 100));
        o.put("joinTime", time(m.joinedAt));
        o.put("groupNo", m.groupNo);
        o.put("identity", t.captainNo.equals(m.customerNo) ? 1 : 2);
        o.put("storeSuperIdentity", mu.memberType == 1 ? 1 : 2);
        o.put("removeIconStatus", t.captainNo.equals(m.customerNo) ? 1 : 2);
        return o;
    }

    static double teamMonth(State s, Unit t) {
        double sum = 0;
        for (Member m : t.members) {
            sum += monthTotal(s, m);
        }
        return Shopping.round(sum);
    }

    /** Body: teamNo, page. Reply: the team head, the user's joinTime and dataList of members (captain first). */
    static JSONObject memberList(Req r) {
        State s = r.state;
        User u = r.user();
        Unit t = myTeam(r, u);
        List<JSONObject> rows = new ArrayList<>();
        for (Member m : t.members) {
            rows.add(memberRow(s, t, m));
        }
        JSONObject reply = Reply.ok("查询成功");
        putTeamHead(r, u, t, reply);
        reply.put("joinTime", time(t.member(u.customerNo).joinedAt));
        reply.put("dataList", pageOf(r, rows));
        reply.put("page", Config.page(r, rows.size()));
        return reply;
    }

    /** Body: teamNo, groupName. */
    static JSONObject createGroup(Req r) {
        User u = r.user();
        Unit t = captainTeam(r, u);
        String name = checkName(r, "groupName", "请输入小组名称");
        for (Group g : t.groups) {
            if (g.name.equals(name)) {
                throw ApiError.fail("小组名称已存在");
            }
        }
        Book b = book(r.state);
        t.groups.add(new Group("G" + (b.seq++), name, r.state.now()));
        return Reply.ok("创建成功");
    }

    /** Body: groupNo, groupName. */
    static JSONObject renameGroup(Req r) {
        User u = r.user();
        Group g = group(r, u);
        String name = checkName(r, "groupName", "请输入小组名称");
        for (Group o : teamOfGroup(r.state, g).groups) {
            if (o != g && o.name.equals(name)) {
                throw ApiError.fail("小组名称已存在");
            }
        }
        g.name = name;
        return Reply.ok("修改成功");
    }

    /** Body: groupNo. Only an empty group goes. */
    static JSONObject deleteGroup(Req r) {
        User u = r.user();
        Group g = group(r, u);
        Unit t = teamOfGroup(r.state, g);
        if (t.groupNum(g.groupNo) > 0) {
            throw ApiError.fail("小组内还有团员，不能删除");
        }
        t.groups.remove(g);
        return Reply.ok("删除成功");
    }

    /** Body: recordId, groupNo: moves the member into the group. */
    static JSONObject joinGroup(Req r) {
        User u = r.user();
        Unit t = ledTeamOfRecord(r, u, r.str("recordId"));
        Member m = record(t, r.str("recordId"));
        Group g = group(r, u);
        if (!t.groups.contains(g)) {
            throw ApiError.fail("小组不存在");
        }
        if (m.groupNo.equals(g.groupNo)) {
            throw ApiError.fail("该团员已在此小组中");
        }
        if (t.groupNum(g.groupNo) >= GROUP_MAX) {
            throw ApiError.fail("该小组人数已满");
        }
        m.groupNo = g.groupNo;
        return Reply.ok("操作成功");
    }

    /** Body: recordId. The member leaves the team (kept among the former members); not the captain. */
    static JSONObject removeMember(Req r) {
        User u = r.user();
        Unit t = ledTeamOfRecord(r, u, r.str("recordId"));
        Member m = record(t, r.str("recordId"));
        if (m.customerNo.equals(t.captainNo)) {
            throw ApiError.fail("不能移出团长");
        }
        t.members.remove(m);
        m.quitAt = r.state.now();
        t.former.add(0, m);
        return Reply.ok("操作成功");
    }

    /** Body: teamNo, groupNo, page. Reply: allowJoinStatus and dataList of the group's members. */
    static JSONObject groupMembers(Req r) {
        State s = r.state;
        User u = r.user();
        Unit t = captainTeam(r, u);
        Group g = group(r, u);
        List<JSONObject> rows = new ArrayList<>();
        for (Member m : t.members) {
            if (m.groupNo.equals(g.groupNo)) {
                rows.add(memberRow(s, t, m));
            }
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("allowJoinStatus", t.members.size() < MAX_NUM ? 1 : 2);
        reply.put("dataList", pageOf(r, rows));
        reply.put("page", Config.page(r, rows.size()));
        return reply;
    }

    // ---------------------------------------------------------------- join requests and former members

    /** Body: teamNo, page. Reply: teamNum, popupRemind (1 when one more fills the team), dataList (ToExamineBean). */
    static JSONObject applyList(Req r) {
        State s = r.state;
        User u = r.user();
        Unit t = captainTeam(r, u);
        List<JSONObject> rows = new ArrayList<>();
        for (Apply a : book(s).applies) {
            if (a.status == PENDING && a.teamNo.equals(t.teamNo)) {
                User au = s.userByCustomerNo(a.customerNo);
                JSONObject o = new JSONObject(true);
                o.put("recordId", a.recordId);
                o.put("customerNo", a.customerNo);
                o.put("teamNo", t.teamNo);
                o.put("photoUrl", Campaign.avatar(s, au));
                o.put("customerNickName", au.nickname);
                o.put("customerMobile", masked(au));
                rows.add(o);
            }
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("teamNum", t.members.size());
        reply.put("popupRemind", t.members.size() == MAX_NUM - 1 ? 1 : 2);
        reply.put("dataList", pageOf(r, rows));
        reply.put("page", Config.page(r, rows.size()));
        return reply;
    }

    /** Body: recordId, checkStatus (1 approve, 2 reject). */
    static JSONObject check(Req r) {
        State s = r.state;
        User u = r.user();
        Book b = book(s);
        int id = r.integer("recordId", -1);
        Apply a = null;
        for (Apply x : b.applies) {
            a = x.recordId == id ? x : a;
        }
        if (a == null || a.status != PENDING) {
            throw ApiError.fail("该申请已处理");
        }
        Unit t = b.teams.get(a.teamNo);
        if (!t.captainNo.equals(u.customerNo)) {
            throw ApiError.fail("仅团长可进行此操作");
        }
        int status = r.integer("checkStatus", 0);
        if (status == REJECTED) {
            a.status = REJECTED;
            return Reply.ok("操作成功");
        }
        if (status != APPROVED) {
            throw ApiError.fail("审核状态错误");
        }
        if (t.members.size() >= MAX_NUM) {
            throw ApiError.fail("团队人数已达上限");
        }
        if (b.teamOf(a.customerNo) != null) {
            a.status = REJECTED;
            throw ApiError.fail("该用户已加入其他团队");
        }
        a.status = APPROVED;
        b.add(t, a.customerNo, s.now());
        return Reply.ok("操作成功");
    }

    /** Body: teamNo, page. Reply dataList (HistoryMemBean): former members, the last to leave first. */
    static JSONObject history(Req r) {
        State s = r.state;
        User u = r.user();
        Unit t = captainTeam(r, u);
        List<JSONObject> rows = new ArrayList<>();
        for (Member m : t.former) {
            User mu = s.userByCustomerNo(m.customerNo);
            JSONObject o = new JSONObject(true);
            o.put("customerNo", m.customerNo);
            o.put("customerNickName", mu.nickname);
            o.put("saleAmount", sales(s, m)[3]);
            o.put("joinTime", time(m.joinedAt));
            o.put("quitTime", time(m.quitAt));
            o.put("photoUrl", Campaign.avatar(s, mu));
            rows.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", pageOf(r, rows));
        reply.put("page", Config.page(r, rows.size()));
        return reply;
    }

    // ---------------------------------------------------------------- rankings

    /** This month's sales of a person: in a team, the member's; else the own store's paid lines. */
    static double personalMonth(State s, User u) {
        Unit t = book(s).teamOf(u.customerNo);
        if (t != null) {
            return monthTotal(s, t.member(u.customerNo));
        }
        Catalogue.Store st = s.catalogue.storeOf(u.customerNo);
        double sum = 0;
        for (Shopping.Record rec : st == null ? new ArrayList<Shopping.Record>() : Stores.paidRecords(s, st, monthStart(s))) {
            sum += rec.amtPay();
        }
        return Shopping.round(sum);
    }

    private static JSONObject person(State s, User p, double amount) {
        JSONObject o = new JSONObject(true);
        o.put("customerNickName", p.nickname);
        o.put("photoUrl", Campaign.avatar(s, p));
        o.put("saleAmount", amount);
        return o;
    }

    /** Reply: ranking (the user's place among those who claimed quota, 0 for none), dataList (SelfTopBean), top 50. */
    static JSONObject personalRanking(Req r) {
        State s = r.state;
        User u = r.user();
        book(s);
        List<User> people = new ArrayList<>();
        Map<User, Double> month = new LinkedHashMap<>();
        for (User p : s.usersByPhone.values()) {
            if (signed(s, p)) {
                people.add(p);
                month.put(p, personalMonth(s, p));
            }
        }
        people.sort(Comparator.comparingDouble((User p) -> month.get(p)).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < Math.min(TOP_PEOPLE, people.size()); i++) {
            rows.add(person(s, people.get(i), month.get(people.get(i))));
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("ranking", people.indexOf(u) + 1);
        reply.put("dataList", pageOf(r, rows));
        return reply;
    }

    /** Reply: ranking (the user's team's place, 0 without a team), dataList (TeamRankingBean), top 10 by sales. */
    static JSONObject teamRanking(Req r) {
        State s = r.state;
        User u = r.user();
        Book b = book(s);
        List<Unit> teams = new ArrayList<>(b.teams.values());
        teams.sort(Comparator.comparingDouble((Unit t) -> teamTotal(s, t)).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < Math.min(TOP_TEAMS, teams.size()); i++) {
            Unit t = teams.get(i);
            JSONObject o = new JSONObject(true);
            o.put("teamNo", t.teamNo);
            o.put("teamName", t.name);
            o.put("teamNum", String.valueOf(t.members.size()));
            o.put("saleAmount", teamTotal(s, t));
            o.put("ranking", i + 1);
            rows.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("ranking", teams.indexOf(b.teamOf(u.customerNo)) + 1);
        reply.put("dataList", pageOf(r, rows));
        return reply;
    }

    /** Reply: ranking (the user's place in the team), dataList (SelfTopBean): the team's members by this month's sales. */
    static JSONObject memberRanking(Req r) {
        State s = r.state;
        User u = r.user();
        Unit t = book(s).teamOf(u.customerNo);
        List<Member> ms = new ArrayList<>(t == null ? new ArrayList<Member>() : t.members);
        ms.sort(Comparator.comparingDouble((Member m) -> monthTotal(s, m)).reversed());
        List<JSONObject> rows = new ArrayList<>();
        int ranking = 0;
        for (int i = 0; i < Math.min(TOP_TEAMS, ms.size()); i++) {
            Member m = ms.get(i);
            rows.add(person(s, s.userByCustomerNo(m.customerNo), monthTotal(s, m)));
            ranking = m.customerNo.equals(u.customerNo) ? i + 1 : ranking;
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("ranking", ranking);
        reply.put("dataList", pageOf(r, rows));
        return reply;
    }

    // ---------------------------------------------------------------- performance

    /** This month's target of a member: 3000 a super owner (1500 joined after the 15th), 500 others. */
    static double target(State s, Member m) {
        User mu = s.userByCustomerNo(m.customerNo);
        if (mu.memberType != 1) {
            return 500;
        }
        long late = monthStart(s) + 15L * 24 * 3600 * 1000;
        return m.joinedAt >= late ? 1500 : 3000;
    }

    /**
     * Body: teamNo, page. Reply teamInfoData (TeamPerformanceBean): this month's and total
     * own-brand, presell and activity sales of the team, the commission share, the expected
     * income, target and reached amounts and the two web pages; memberSettleAmountList
     * (MemberSettleAmount): each member's this month.
     */
    static JSONObject settleAmount(Req r) {
        State s = r.state;
        User u = r.user();
        Unit t = captainTeam(r, u);
        double[] month = new double[3];
        double[] total = new double[3];
        double target = 0;
        List<JSONObject> rows = new ArrayList<>();
        List<Member> all = new ArrayList<>(t.members);
        all.addAll(t.former);
        for (Member m : all) {
            double[] v = sales(s, m);
            boolean current = m.quitAt == 0;
            for (int k = 0; k < 3; k++) {
                month[k] += current ? v[k] : 0;
            }
            // Earlier months count as own-brand sales.
            total[0] += v[3] - v[1] - v[2];
            total[1] += v[1];
            total[2] += v[2];
            if (current) {
                target += target(s, m);
                User mu = s.userByCustomerNo(m.customerNo);
                JSONObject o = new JSONObject(true);
                o.put("customerNickname", mu.nickname);
                o.put("photoUrl", Campaign.avatar(s, mu));
                o.put("totalStock", Shopping.round(v[0] + v[1] + v[2]));
                o.put("memberSettleAmount", v[0]);
                o.put("presellSettleAmount", v[1]);
                o.put("activitySettleAmount", v[2]);
                rows.add(o);
            }
        }
        double reach = Shopping.round(month[0] + month[1] + month[2]);
        double rate = rate(reach);
        JSONObject info = new JSONObject(true);
        info.put("currentMonthSettleAmount", Shopping.round(month[0]));
        info.put("totalSettleAmount", Shopping.round(total[0]));
        info.put("currentMonthPresellSellAmount", Shopping.round(month[1]));
        info.put("presellTotalSellAmount", Shopping.round(total[1]));
        info.put("currentMonthActivitySellAmount", Shopping.round(month[2]));
        info.put("activityTotalSellAmount", Shopping.round(total[2]));
        info.put("currentCommissionProportion", rate);
        info.put("currentMonthExpectIncome", Shopping.round(reach * rate / 100));
        info.put("currentMonthReachSettleAmount", reach);
        info.put("currentMonthTargetSettleAmount", target);
        info.put("nextLadderAmount", Shopping.round(nextLadder(reach)));
        info.put("alreadySettleAmountUrl", s.root + "h5/team/settled?teamNo=" + t.teamNo);
        info.put("commissionProportionUrl", s.root + "h5/team/rate");
        JSONObject reply = Reply.ok("查询成功");
        reply.put("teamInfoData", info);
        reply.put("memberSettleAmountList", pageOf(r, rows));
        reply.put("page", Config.page(r, rows.size()));
        return reply;
    }

    // ---------------------------------------------------------------- outside the app (test API)

    /** The user joins through the mini-program page the invite shares: a join request waits for the captain. */
    static boolean applyJoin(State s, User u, String teamNo) {
        Book b = book(s);
        if (!b.teams.containsKey(teamNo) || b.teamOf(u.customerNo) != null || b.pending(u.customerNo) != null) {
            return false;
        }
        b.applies.add(new Apply(b.seq++, u.customerNo, teamNo));
        return true;
    }
}
