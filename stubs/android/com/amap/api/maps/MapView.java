// Stand-in for AMap's 3D map SDK (com.amap.api:3dmap), whose map is drawn by native code that
// cannot run here and whose tiles come from AMap's servers. See MapView.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A plain view in place of AMap's native map: a light panel naming the camera's centre. Its
 * {@link AMap} keeps the camera, the markers and the location source, and tells the listeners
 * as the SDK does (map loaded, camera settled, location fixes moving the camera).
 */
public class MapView extends FrameLayout {
    private final AMap map;
    private final TextView label;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#E8EEF2"));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.parseColor("#666666"));
        label.setTextSize(12f);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new AMap(this);
        showCamera();
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    void showCamera() {
        label.setText(String.format(java.util.Locale.US, "地图（本机不可显示）\n中心 %.5f, %.5f",
            map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude));
    }
}
