/*
 * Lets the user pick an address on an AMap map and hands it back to the caller as a PlaceBean
 * result. onCreate sets up the map, a location client, a first POI search, the result list and the
 * input listeners. A good location fix fills the header views, stores a PlaceBean and searches
 * around that point; each finished camera move re-centres lat/lon and searches again; a typed
 * keyword searches with no location bound. Results replace listPosition and refresh the adapter,
 * and tapping a row or the choose button puts placeBean into the launching intent under
 * MyParms.PARAMS, sets RESULT_OK and finishes.
 */
package com.evnovo.jxih.activity.common

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.PositionAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.PlaceBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

import java.util.ArrayList

/**
 * The activity acts as the map's LocationSource, so the map calls activate and deactivate on it,
 * and it also receives location, camera, POI search, editor and list-row callbacks itself.
 */
@Suppress("NAME_SHADOWING", "DEPRECATION")
class MapChooseAddrActivity : BaseActivity(), View.OnClickListener,
    LocationSource, AMapLocationListener, AMap.OnMapLoadedListener, AMap.OnCameraChangeListener,
    PoiSearch.OnPoiSearchListener,
    TextView.OnEditorActionListener,onAdapterAnyListener {
    /**
     * Holds the most recent query; onPoiSearched compares each result's query with it, so
     * responses from older searches are dropped.
     */
    var query: PoiSearch.Query?=null
    var aMap: AMap?=null
    var poiSearch: PoiSearch?=null
    /**
     * Stays null until onMapLoaded adds it; startJumpAnimation only logs while it is null.
     */
    var screenMarker: Marker? = null
    /**
     * lat and lon start at 0.0, so the initPoi call in onCreate searches around (0, 0) until a fix
     * or a camera move replaces them.
     */
    var lon = 0.0
    var lat = 0.0
    /**
     * An empty keyWord means a nearby search around lat/lon; a non-empty one means a keyword
     * search with no bound.
     */
    var keyWord = ""
    var latLon: LatLng?=null
    var mListener: LocationSource.OnLocationChangedListener? = null
    var mlocationClient:AMapLocationClient?=null
    /**
     * Null until a successful fix or a row tap; the choose button refuses to return a result while
     * it is null.
     */
    var placeBean: PlaceBean?=null
    var listPosition = ArrayList<PoiItem>()
    var positionAdtapter: PositionAdapter?=null
    var choosePosition = 0
    var mySelfLocationStyle : MyLocationStyle?=null
    var mLocationOption: AMapLocationClientOption?=null
    var addressDistrictNo:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_choose_addr_view)
        // The MapView must get onCreate before initMap reads its map, and it gets onResume,
        // onPause and onDestroy below.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        initView()
        initMap()
        initActLocation()
        initPoi()
        initData()
        initListener()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "所在区域"
    }

    fun initMap() {
        // The privacy flags are reported before any PoiSearch is built, because the search service
        // will not run without them.
        ServiceSettings.updatePrivacyShow(this,true,true)
        ServiceSettings.updatePrivacyAgree(this,true)
        aMap = findViewById<MapView>(R.id.mapView).map
        mySelfLocationStyle = MyLocationStyle()
        //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒
        mySelfLocationStyle!!.interval(2000)
        //设置定位蓝点的展现模式
        mySelfLocationStyle!!.myLocationType(6)
        mySelfLocationStyle!!.strokeColor(Color.TRANSPARENT)// 设置圆形的边框颜色
        // Zero alpha fill and a transparent stroke make the accuracy circle around the location
        // dot invisible.
        mySelfLocationStyle!!.radiusFillColor(Color.argb(0, 0, 0, 0))// 设置圆形的填充颜色
        mySelfLocationStyle!!.strokeWidth(1F)// 设置圆形的边框粗细

        aMap!!.isTrafficEnabled = true// 显示实时路况图层，aMap是地图控制器对象。
        aMap!!.mapType = AMap.MAP_TYPE_NORMAL
        // 自定义定位蓝点图标
        aMap!!.setMyLocationStyle(mySelfLocationStyle)
        aMap!!.isMyLocationEnabled = true// 设置为 true 表示启动显示定位蓝点
        aMap!!.moveCamera(CameraUpdateFactory.zoomTo(16f))// 16是地图放大的级别
        // Registering the activity as the location source makes the map call activate with the
        // listener that onLocationChanged feeds.
        aMap!!.setLocationSource(this)// 必须 设置定位资源监听
        aMap!!.isMyLocationEnabled = true
        aMap!!.setMyLocationType(1)
        aMap!!.setOnMapLoadedListener(this)

        // Camera callbacks drive the re-search each time the user pans or zooms.
        aMap!!.setOnCameraChangeListener(this) // 绑定地图移动监听

        aMap!!.uiSettings?.apply {
            isMyLocationButtonEnabled = true
            isScaleControlsEnabled = true
            isCompassEnabled = false
            isZoomControlsEnabled = true
        }
    }

    override fun initData() {
        // onPoiSearched refills listPosition and calls notifyDataSetChanged on this adapter; row
        // taps come back through onAdapterViewClick.
        positionAdtapter = PositionAdapter(this, listPosition).apply {
            setAdapterClickListener(this@MapChooseAddrActivity)
        }
        findViewById<RecyclerView>(R.id.rvMapList).apply {
            val linearLayoutManager = LinearLayoutManager(this@MapChooseAddrActivity).apply {
                orientation = RecyclerView.VERTICAL
            }
            layoutManager = linearLayoutManager
            adapter = positionAdtapter
        }
    }

    override fun onMapLoaded() {
        //地图加载后，在屏幕中心添加Marker
        addMarkerInScreenCenter()
    }
    override fun onCameraChange(position: CameraPosition?) {}
    /**
     * When a pan or zoom finishes, the camera centre becomes the new search point; a null position
     * falls back to 0.0 for both values. With a keyword set, initPoi ignores this point.
     */
    override fun onCameraChangeFinish(position: CameraPosition?) {
        startJumpAnimation()
        lon=position?.target?.longitude ?: 0.0
        lat= position?.target?.latitude ?: 0.0
        Log.e("经纬度","======经度======:$lon")
        Log.e("经纬度","======维度======:$lat")
        initPoi()
    }
    //屏幕中心marker跳动动画
    fun startJumpAnimation() {
        if (screenMarker != null && aMap != null) {
            //根据屏幕距离计算需要移动的目标点
            val latLng = screenMarker?.position
            val point = aMap!!.projection.toScreenLocation(latLng)
            // Lifts the target point 125 dp up the screen, then turns those pixels back into a
            // LatLng for the animation.
            point.y -= PublicTools.tools.dip2px(this,125.0)
            val target = aMap?.projection?.fromScreenLocation(point)
            //使用TranslateAnimation,填写一个需要移动的目标点
            val animation = TranslateAnimation(target)
            // The curve rises to its peak and falls back: input 0 gives 0, 0.25 gives 0.375, 0.5
            // gives 0.5 and 1 gives 0, so the marker jumps up and lands where it started.
            animation.setInterpolator { input ->
                // 模拟重加速度的interpolator
                if (input <= 0.5) {
                    (0.5f - 2 * (0.5 - input) * (0.5 - input)).toFloat()
                } else {
                    (0.5f - Math.sqrt((input - 0.5f).toDouble() * (1.5f - input))).toFloat()
                }
            }
            //整个移动所需要的时间
            animation.setDuration(600)
            //设置动画
            screenMarker?.setAnimation(animation)
            //开始动画
            screenMarker?.startAnimation()
        } else {
            Log.e("amap", "screenMarker is null")
        }
    }
    // 将Marker设置在屏幕中心。
    private fun addMarkerInScreenCenter() {
        // The marker is pinned to the pixel of the camera target at load time, so it stays at the
        // screen centre while the map moves under it.
        val latLng = aMap!!.cameraPosition.target
        val screenPosition = aMap!!.projection.toScreenLocation(latLng)
        screenMarker = aMap?.addMarker(
            MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.purple_pin))
        )
        //设置Marker在屏幕上,不跟随地图移动
        screenMarker?.setPositionByPixels(screenPosition.x, screenPosition.y)
    }
    /**
     * The null check keeps a single client; continuous high-accuracy updates run until
     * onLocationChanged stops them after the first good fix.
     */
    fun initActLocation() {
        //初始化定位
        if (mlocationClient == null) {
            mLocationOption = AMapLocationClientOption()
            mlocationClient = AMapLocationClient(this)
            //设置定位回调监听
            mlocationClient!!.setLocationListener(this)
            //设置为高精度定位模式
            mLocationOption!!.locationMode=AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //设置定位参数
            mlocationClient?.setLocationOption(mLocationOption)
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient?.startLocation()//启动定位
        }
    }

    /**
     * 停止定位
     */
    override fun deactivate() {
        // Stops and destroys the client, then clears the field so that initActLocation's null
        // check would build a new one.
        if(mlocationClient!=null){
            mlocationClient?.stopLocation()
            mlocationClient?.onDestroy()
        }
        mlocationClient= null
    }

    /**
     * 激活定位
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        // Stores the map's listener first; deactivate then releases any current client.
        mListener = listener
        deactivate()
    }

    /**
     * 定位成功后回调函数
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // Fixes are ignored until the map has supplied its listener.
        if(mListener==null || amapLocation==null){
            return
        }
        // Error code 0 is a successful fix; anything else is only logged with its code and info.
        if(amapLocation.errorCode==0) {
            mListener?.onLocationChanged(amapLocation)
            // Location is stopped after the first good fix, so the address is taken once rather
            // than tracked.
            mlocationClient?.stopLocation()
            findViewById<TextView>(R.id.tvCity).text = amapLocation.city//当前城市
            findViewById<TextView>(R.id.tvLocal).text = amapLocation.aoiName//当前定位附近
            findViewById<TextView>(R.id.tvLocalInfo).text = amapLocation.address//当前详细地址
            placeBean=PlaceBean().apply {
                provinceName = amapLocation.province
                cityName = amapLocation.city
                adName = amapLocation.district
                // The city doubles as the title, because a device fix has no place name of its
                // own.
                title = amapLocation.city
                snippet = amapLocation.address
                addressDistrictNo = amapLocation.adCode
            }
            lon  = amapLocation.longitude
            lat = amapLocation.latitude
            // Resets the chosen index and searches POIs around the new fix.
            choosePosition = 0
            latLon=LatLng(lat,lon)
            initPoi()
        }else{
            Log.e("AmapErr",
                "定位失败," +
                        amapLocation.errorCode.toString() + ": " + amapLocation.errorInfo)
        }
    }
    fun initPoi() {
        // A new query is built on every call, giving 30 results per page and starting at page 0;
        // the listener is attached before the search starts.
        query = PoiSearch.Query(keyWord,null,null)
        query?.pageSize=30
        query?.pageNum = 0
        query?.extensions = "all"
        poiSearch = PoiSearch(this, query)
        poiSearch?.setOnPoiSearchListener(this)
        if(TextUtils.isEmpty(keyWord)){
            // With no keyword the search is bounded around lat/lon; with a keyword the bound is
            // cleared, so results are not tied to the map position.
            poiSearch?.bound = PoiSearch.SearchBound(LatLonPoint(lat,lon), 0,true)
        }else{
            poiSearch?.bound = null
        }
        poiSearch?.searchPOIAsyn()
    }
    //周边搜索回调
    override fun onPoiSearched(result: PoiResult?, rcode: Int) {
        // Any code other than 1000 is shown as a bare number in a toast.
        if(rcode == 1000){
            if(result?.query==query){
                val list=result?.pois
                if(list!=null && list.size>0){
                    Log.e("结果", "搜索到附近地名了")
                    // The old list is cleared only when new results exist, so an empty search
                    // keeps the previous rows and shows a wait toast instead.
                    listPosition.clear()
                    val scrollView = findViewById<View>(R.id.scroView) as NestedScrollView
                    // Scrolls back to the top so the refreshed list starts from its first row.
                    scrollView.scrollTo(0,0)
                    listPosition.addAll(list)
                    positionAdtapter?.notifyDataSetChanged()
                }else {
                    val toast = Toast.makeText(applicationContext, "请稍后", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        }else{
            val toast = Toast.makeText(applicationContext, "" + rcode, Toast.LENGTH_SHORT)
            toast.show()
        }
    }
    //id搜索回调
    override fun onPoiItemSearched(p0: PoiItem?, rid: Int) {

    }

    override fun onDestroy() {
        // The MapView is destroyed first, then any location client still held is destroyed and the
        // results are cleared.
        findViewById<MapView>(R.id.mapView).onDestroy()
        super.onDestroy()
        if(mlocationClient!=null){
            mlocationClient?.onDestroy()
        }
        listPosition.clear()
        if(placeBean!=null){
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tvChoose).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(this)
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Clearing the field only resets keyWord; no search runs until the next camera
                // move, fix or search action.
                if(TextUtils.isEmpty(s)){
                    keyWord=""
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack -> finish()
            R.id.tvChoose -> {
                // A row tap finishes the activity at once, so the placeBean returned here comes
                // from the last device fix.
                if(placeBean==null){
                    val toast = Toast.makeText(applicationContext, "定位失败，请返回重试", Toast.LENGTH_SHORT)
                    toast.show()
                }else {
                    // The launching intent is reused as the result carrier, with placeBean
                    // serialized under MyParms.PARAMS.
                    val intent = intent
                    val bundle = Bundle()
                    bundle.putSerializable(MyParms.PARAMS, placeBean)
                    intent.putExtras(bundle)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        // postion indexes listPosition directly; the three extra arguments are not used.
        val poiItem = listPosition[postion]
        placeBean=PlaceBean().apply {
            provinceName=poiItem.provinceName
            cityName=poiItem.cityName
            adName=poiItem.adName
            title=poiItem.title
            snippet=poiItem.snippet
            addressDistrictNo = poiItem.adCode
        }
        val intent = intent
        val bundle = Bundle()
        bundle.putSerializable(MyParms.PARAMS, placeBean)
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the search action is handled: empty text resets keyWord without searching, while
        // other text hides the keyboard and runs a keyword search. It returns false for search and
        // true for every other action.
        if(actionId==EditorInfo.IME_ACTION_SEARCH){
            val editText = findViewById<EditText>(R.id.etSearch)
            val result = editText.editableText.toString().trim()
            if(TextUtils.isEmpty(result)){
                keyWord=""
            }else {
                val inputMethodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(
                    v?.windowToken, 0
                )
                keyWord=result
                initPoi()
            }
            return false
        }
        return true
    }

}
