// Stand-in for AMap's search SDK (com.amap.api:search), which asks AMap's servers (restsdk.amap.com)
// and so cannot be reached here. See PoiSearch.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * POI search answered from a small local list of places in Shanghai and Beijing instead of
 * AMap's servers: a nearby search returns the places within the bound's radius (5 km when none is
 * given) nearest first; a keyword search returns the places whose name, address or district
 * holds the keyword. Results arrive on the main thread with code 1000 (success), as the SDK's
 * asynchronous search delivers them.
 */
public class PoiSearch {
    /** The SDK's success code. */
    public static final int SUCCESS = 1000;
    private static final int DEFAULT_RADIUS = 5000;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String ctgr;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private String extensions = "base";

        /**
         * ctgr and city are stored, but search() never reads them, unlike AMap's SDK, which sends
         * both with the query.
         */
        public Query(String query, String ctgr, String city) {
            this.query = query == null ? "" : query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public String getQueryString() {
            return query;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getExtensions() {
            return extensions;
        }

        public void setExtensions(String extensions) {
            this.extensions = extensions;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        /**
         * isDistanceSort is ignored here: search() sorts by distance whenever a bound is set, and
         * a keyword search here also ignores the bound's radius, while AMap's SDK searches a
         * keyword around the bound.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }

    }

    private static final PoiItem[] PLACES = {
        place("人民广场", "黄浦区人民大道120号", 31.230416, 121.473701, "上海市", "上海市", "黄浦区", "310101"),
        place("上海博物馆", "黄浦区人民大道201号", 31.228323, 121.475518, "上海市", "上海市", "黄浦区", "310101"),
        place("南京东路步行街", "黄浦区南京东路300号", 31.236324, 121.480612, "上海市", "上海市", "黄浦区", "310101"),
        place("外滩", "黄浦区中山东一路", 31.240018, 121.490317, "上海市", "上海市", "黄浦区", "310101"),
        place("静安寺", "静安区南京西路1686号", 31.223501, 121.445713, "上海市", "上海市", "静安区", "310106"),
        place("徐家汇公园", "徐汇区肇嘉浜路889号", 31.196542, 121.443897, "上海市", "上海市", "徐汇区", "310104"),
        place("陆家嘴中心绿地", "浦东新区陆家嘴环路", 31.238068, 121.502985, "上海市", "上海市", "浦东新区", "310115"),
        place("天安门广场", "东城区东长安街", 39.903182, 116.397755, "北京市", "北京市", "东城区", "110101"),
        place("王府井大街", "东城区王府井大街255号", 39.914336, 116.410589, "北京市", "北京市", "东城区", "110101"),
        place("三里屯太古里", "朝阳区三里屯路19号", 39.933456, 116.454342, "北京市", "北京市", "朝阳区", "110105"),
        place("中关村广场", "海淀区中关村大街", 39.983424, 116.307987, "北京市", "北京市", "海淀区", "110108"),
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        // The search runs at once on the calling thread and only the delivery is posted, whereas
        // AMap's SDK searches on a worker thread.
        final PoiResult result = new PoiResult(query, search());
        handler.post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, SUCCESS);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        String keyword = query.getQueryString().trim();
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem p : PLACES) {
            if (!keyword.isEmpty()) {
                if (p.getTitle().contains(keyword) || p.getSnippet().contains(keyword)
                    || p.getAdName().contains(keyword) || p.getCityName().contains(keyword)) {
                    found.add(p);
                }
            } else if (bound != null) {
                int radius = bound.radius > 0 ? bound.radius : DEFAULT_RADIUS;
                if (metres(bound.center, p.getLatLonPoint()) <= radius) {
                    found.add(p);
                }
            }
        }
        if (bound != null) {
            found.sort(Comparator.comparingDouble(p -> metres(bound.center, p.getLatLonPoint())));
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = query.getPageNum() * query.getPageSize();
        for (int i = from; i < found.size() && page.size() < query.getPageSize(); i++) {
            page.add(found.get(i));
        }
        return page;
    }

    private static double metres(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
            * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static PoiItem place(String title, String snippet, double lat, double lon, String province, String city,
                                 String district, String adCode) {
        return new PoiItem(title, snippet, new LatLonPoint(lat, lon), province, city, district, adCode);
    }
}
