// Part of the stand-in for the app's server (which cannot be had): the delivery-address actions
// (AddressManagerActivity, AddOrEditAddressActivity, the checkout's address list) on the signed-in
// buyer's addresses, and the streets of the districts the app's region picker offers.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Addresses {
    /** MyParms.ADDRESS_LIST */
    static final String ADDRESS_LIST = "shop/address/list/inquiry";
    /** MyParms.ADDRESS_ADDITION */
    static final String ADDRESS_ADDITION = "shop/address/addition";
    /** MyParms.ADDRESS_MAINTENANCE */
    static final String ADDRESS_MAINTENANCE = "shop/address/maintenance";
    /** MyParms.ADDRESS_DELETE */
    static final String ADDRESS_DELETE = "shop/address/delete";
    /** MyParms.STREET_INQUIRY */
    static final String STREET_INQUIRY = "shop/address/street/inquiry";

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    /** Streets (乡镇街道) by "province|city|district", for districts of the app's region list. */
    private static final Map<String, List<String>> STREETS = new HashMap<>();

    static {
        streets("北京市", "北京市", "东城区", "东华门街道", "景山街道", "交道口街道", "安定门街道", "北新桥街道");
        streets("北京市", "北京市", "西城区", "西长安街街道", "新街口街道", "月坛街道", "金融街街道", "德胜街道");
        streets("北京市", "北京市", "朝阳区", "建外街道", "朝外街道", "呼家楼街道", "三里屯街道", "望京街道");
        streets("北京市", "北京市", "海淀区", "中关村街道", "海淀街道", "学院路街道", "北太平庄街道", "万寿路街道");
        streets("上海市", "上海市", "黄浦区", "南京东路街道", "外滩街道", "豫园街道", "打浦桥街道", "淮海中路街道");
        streets("上海市", "上海市", "徐汇区", "天平路街道", "湖南路街道", "斜土路街道", "枫林路街道", "徐家汇街道");
        streets("上海市", "上海市", "静安区", "静安寺街道", "南京西路街道", "江宁路街道", "曹家渡街道");
        streets("上海市", "上海市", "浦东新区", "陆家嘴街道", "潍坊新村街道", "花木街道", "张江镇", "川沙新镇");
        streets("广东省", "广州市", "越秀区", "北京街道", "人民街道", "东山街道", "农林街道", "大塘街道");
        streets("广东省", "广州市", "海珠区", "赤岗街道", "新港街道", "昌岗街道", "江南中街道", "滨江街道");
        streets("广东省", "广州市", "天河区", "天河南街道", "石牌街道", "林和街道", "沙河街道", "五山街道");
        streets("广东省", "深圳市", "福田区", "园岭街道", "南园街道", "福田街道", "沙头街道", "香蜜湖街道");
        streets("广东省", "深圳市", "南山区", "南头街道", "南山街道", "沙河街道", "蛇口街道", "粤海街道");
        streets("广东省", "深圳市", "宝安区", "新安街道", "西乡街道", "福永街道", "沙井街道", "石岩街道");
        streets("浙江省", "杭州市", "上城区", "湖滨街道", "清波街道", "小营街道", "南星街道", "望江街道");
        streets("浙江省", "杭州市", "西湖区", "北山街道", "西溪街道", "灵隐街道", "翠苑街道", "文新街道");
        streets("浙江省", "杭州市", "滨江区", "西兴街道", "长河街道", "浦沿街道");
        streets("浙江省", "宁波市", "海曙区", "南门街道", "江厦街道", "西门街道", "月湖街道", "鼓楼街道");
        streets("浙江省", "宁波市", "鄞州区", "首南街道", "中河街道", "钟公庙街道", "潘火街道", "下应街道");
        streets("江苏省", "南京市", "玄武区", "梅园新村街道", "新街口街道", "玄武门街道", "锁金村街道", "孝陵卫街道");
        streets("江苏省", "南京市", "秦淮区", "夫子庙街道", "秦虹街道", "中华门街道", "双塘街道", "朝天宫街道");
        streets("江苏省", "南京市", "鼓楼区", "宁海路街道", "华侨路街道", "湖南路街道", "中央门街道", "挹江门街道");
        streets("江苏省", "苏州市", "虎丘区", "狮山街道", "枫桥街道", "横塘街道", "浒墅关镇", "通安镇");
        streets("江苏省", "苏州市", "姑苏区", "平江街道", "沧浪街道", "金阊街道", "双塔街道", "虎丘街道");
        streets("四川省", "成都市", "锦江区", "春熙路街道", "书院街街道", "合江亭街道", "水井坊街道", "牛市口街道");
        streets("四川省", "成都市", "青羊区", "少城街道", "草市街街道", "府南街道", "光华街道", "金沙街道");
        streets("四川省", "成都市", "武侯区", "浆洗街街道", "望江路街道", "玉林街道", "跳伞塔街道", "火车南站街道");
    }

    private Addresses() {
    }

    private static void streets(String province, String city, String district, String... names) {
        STREETS.put(province + "|" + city + "|" + district, new ArrayList<>(Arrays.asList(names)));
    }

    /** The streets of a district; empty when it has none on record (the app then needs no street). */
    static List<String> streetsOf(String province, String city, String district) {
        List<String> list = STREETS.get(province + "|" + city + "|" + district);
        return list == null ? new ArrayList<>() : list;
    }

    static void register(Map<String, Action> actions) {
        actions.put(ADDRESS_LIST, Addresses::list);
        actions.put(ADDRESS_ADDITION, Addresses::add);
        actions.put(ADDRESS_MAINTENANCE, Addresses::update);
        actions.put(ADDRESS_DELETE, Addresses::delete);
        actions.put(STREET_INQUIRY, Addresses::streetInquiry);
    }

    /** An address as AddressBean. */
    static JSONObject bean(Shopping.Address a) {
        JSONObject o = new JSONObject(true);
        o.put("addressNo", a.addressNo);
        o.put("customerNo", a.customerNo);
        o.put("contactPerson", a.contactPerson);
        o.put("mobile", a.mobile);
        o.put("addressProvince", a.province);
        o.put("addressCity", a.city);
        o.put("addressDistrict", a.district);
        o.put("addressStreet", a.street);
        o.put("addressDetail", a.detail);
        o.put("addressDistrictNo", a.districtNo);
        o.put("addressDefault", a.isDefault ? 1 : 2);
        return o;
    }

    /** Body: customerNo. Reply dataList: the buyer's addresses, the default one first. */
    static JSONObject list(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        JSONArray dataList = new JSONArray();
        Shopping.Address def = b.defaultAddress();
        if (def != null) {
            dataList.add(bean(def));
        }
        for (Shopping.Address a : b.addresses) {
            if (a != def) {
                dataList.add(bean(a));
            }
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", dataList);
        return reply;
    }

    /** Checks the form fields and copies them into the address; the messages are the app's own. */
    private static void fill(Req r, Shopping.Address a) {
        String name = r.str("contactPerson");
        if (name.isEmpty()) {
            throw ApiError.fail("请输入名称");
        }
        String mobile = r.str("mobile");
        if (mobile.isEmpty()) {
            throw ApiError.fail("请输入联系电话");
        }
        if (!MOBILE.matcher(mobile).matches()) {
            throw ApiError.fail("请输入正确的联系电话");
        }
        String province = r.str("addressProvince");
        String city = r.str("addressCity");
        String district = r.str("addressDistrict");
        if (province.isEmpty() || city.isEmpty() || district.isEmpty()) {
            throw ApiError.fail("请选择所在地区");
        }
        String detail = r.str("addressDetail");
        if (detail.isEmpty()) {
            throw ApiError.fail("请输入详细地址");
        }
        String street = r.str("addressStreet");
        List<String> streets = streetsOf(province, city, district);
        if (!streets.isEmpty() && street.isEmpty()) {
            throw ApiError.fail("请选择乡镇街道");
        }
        if (!street.isEmpty() && !streets.isEmpty() && !streets.contains(street)) {
            throw ApiError.fail("所选街道不属于该地区，请重新选择");
        }
        a.contactPerson = name;
        a.mobile = mobile;
        a.province = province;
        a.city = city;
        a.district = district;
        a.street = street;
        a.detail = detail;
        String districtNo = r.str("addressDistrictNo");
        a.districtNo = "null".equals(districtNo) ? "" : districtNo;
    }

    /** Makes the address the only default one. */
    private static void makeDefault(Shopping.Buyer b, Shopping.Address a) {
        for (Shopping.Address other : b.addresses) {
            other.isDefault = other == a;
        }
    }

    /**
     * Body: contactPerson, mobile, addressProvince/City/District, addressStreet, addressDetail,
     * addressDistrictNo, addressDefault (1 yes, 2 no). The first address is always the default.
     */
    static JSONObject add(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        if (b.addresses.size() >= Shopping.MAX_ADDRESSES) {
            throw ApiError.fail(String.format("最多只能添加%d个收货地址", Shopping.MAX_ADDRESSES));
        }
        Shopping.Address a = new Shopping.Address(r.state.shopping.next("A", r.state.now()), b.customerNo);
        fill(r, a);
        b.addresses.add(a);
        if (b.addresses.size() == 1 || r.integer("addressDefault", 2) == 1) {
            makeDefault(b, a);
        }
        JSONObject reply = Reply.ok("添加成功");
        reply.put("data", bean(a));
        return reply;
    }

    /** Body: addressNo and the fields of add. Turning the default off leaves the buyer with no default. */
    static JSONObject update(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        Shopping.Address a = b.address(r.str("addressNo"));
        if (a == null) {
            throw ApiError.fail("收货地址不存在或已删除");
        }
        fill(r, a);
        if (r.integer("addressDefault", 2) == 1) {
            makeDefault(b, a);
        } else {
            a.isDefault = false;
        }
        JSONObject reply = Reply.ok("修改成功");
        reply.put("data", bean(a));
        return reply;
    }

    /** Body: addressNo. When the default goes, the oldest remaining address becomes the default. */
    static JSONObject delete(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        Shopping.Address a = b.address(r.str("addressNo"));
        if (a == null) {
            throw ApiError.fail("收货地址不存在或已删除");
        }
        b.addresses.remove(a);
        if (a.isDefault && !b.addresses.isEmpty()) {
            b.addresses.get(0).isDefault = true;
        }
        return Reply.ok("删除成功");
    }

    /** Body: province, city, district. Reply dataList: [{areaName}], empty for a district with no streets on record. */
    static JSONObject streetInquiry(Req r) {
        String province = r.str("province");
        String city = r.str("city");
        String district = r.str("district");
        if (province.isEmpty() || city.isEmpty() || district.isEmpty()) {
            throw ApiError.fail("请选择所在地区");
        }
        JSONArray dataList = new JSONArray();
        for (String s : streetsOf(province, city, district)) {
            JSONObject o = new JSONObject(true);
            o.put("areaName", s);
            dataList.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", dataList);
        return reply;
    }
}
