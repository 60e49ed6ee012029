/*
 * Runs a payment test screen that combines a payment-type radio group, a province–city–district
 * picker and an AMap location lookup. onCreate loads the layout, wires the pay button, sets up the
 * picker so a selection rewrites the label of the rbWx radio button, and starts location updates.
 * Pressing pay opens the picker and reads the radio group; only rbAli sets isAliPay, which the
 * next onResume consumes by opening PaymentResultsActivity and clearing the flag. The location
 * callback logs the address fields and stops the client after the first successful fix, and
 * onDestroy releases the client.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.PaymentResultsActivity
import com.evnovo.jxih.adapter.city.JDCityConfig
import com.evnovo.jxih.adapter.city.JDCityPicker
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.city.CityBean
import com.evnovo.jxih.bean.city.DistrictBean
import com.evnovo.jxih.bean.city.ProvinceBean
import com.evnovo.jxih.iml.OnCityItemClickListener

class PayTestActivity : BaseActivity(), View.OnClickListener, AMapLocationListener {
    var cityPicker: JDCityPicker? = null
    /**
     * Set only by onClick and read by onResume, which launches at most once per true value because
     * it resets the flag right after starting the results screen.
     */
    var isAliPay = false

    val aliParmas : String = "{\"msgType\":\"trade.precreate\",\"qrCode\":\"https://qr.alipay.com/QR_CODE_PLACEHOLDER\"}"
    val wxParms : String = "{\n" +
            "    \"miniuser\": \"MINI_PROGRAM_ID_PLACEHOLDER\",\n" +
            "    \"package\": \"Sign=WXPay\",\n" +
            "    \"minipath\": \"pages/appPay/index\",\n" +
            "    \"appid\": \"WX_APP_ID_PLACEHOLDER\",\n" +
            "    \"sign\": \"SIGN_PLACEHOLDER\",\n" +
            "    \"partnerid\": \"PARTNER_ID_PLACEHOLDER\",\n" +
            "    \"prepayid\": \"PREPAY_ID_PLACEHOLDER\",\n" +
            "    \"noncestr\": \"NONCE_STR_PLACEHOLDER\",\n" +
            "    \"timestamp\": \"20201010180050\"\n" +
            "  }"

    val yunParams = "TN_PLACEHOLDER"
    var mLocationOption : AMapLocationClientOption? = null
    var mlocationClient : AMapLocationClient? = null
    /**
     * Copied into jdCityConfig.showType in onCreate before the config is handed to the picker, so
     * later changes to this field do not reach the existing picker.
     */
    var mWheelType = JDCityConfig.ShowType.PRO_CITY_DIS
    private val jdCityConfig : JDCityConfig = JDCityConfig.Builder().build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pay_test_view)
        initListener()

        //城市选择
        jdCityConfig.showType = mWheelType
        cityPicker = JDCityPicker()
        cityPicker?.init(this)
        cityPicker?.setConfig(jdCityConfig)
        // The selection is shown by overwriting the rbWx label rather than being stored in a
        // field.
        cityPicker?.setOnCityItemClickListener(object : OnCityItemClickListener(){
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                super.onSelected(province, city, district)
                var rb = findViewById<RadioButton>(R.id.rbWx)
                // Kotlin's nullable String plus turns a missing bean into the text "null", so a
                // selection with no district reads like "P-C-null-null".
                rb.text = province?.name + "-" + city?.name + "-" + district?.name  + "-" + district?.id
            }
        })

        //高德地图
        initLocation()
    }

    /**
     * Every setting is applied to mLocationOption before setLocationOption, then startLocation
     * begins fixes that repeat every 2000 ms until stopLocation is called.
     */
    private fun initLocation() {
        //初始化定位参数
        mLocationOption = AMapLocationClientOption();
        //初始化client
        mlocationClient = AMapLocationClient(this);
        //设置是否返回地址信息
        mLocationOption?.setNeedAddress(true)
        //设置定位监听
        mlocationClient?.setLocationListener(this);
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption?.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient?.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient?.startLocation();
    }

    /**
     * A null result is ignored, and a failed fix is only logged, so the client keeps retrying at
     * the configured interval until a fix succeeds.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (null != amapLocation) {
            if (amapLocation.errorCode == 0) {
                // Stopping on the first errorCode of 0 turns the repeating client into a
                // single-fix lookup.
                mlocationClient?.stopLocation();
                var locationType =
                    amapLocation.getLocationType() //获取当前定位结果来源，如网络定位结果，详见定位类型表
                var latitude = amapLocation.getLatitude() //获取纬度
                var longitude = amapLocation.getLongitude(); //获取经度
                var accuracy = amapLocation.getAccuracy(); //获取精度信息

                var province = amapLocation.getProvince();
                var city = amapLocation.getCity();
                var district = amapLocation.getDistrict()
                var street = amapLocation.getStreet()
                var adCode = amapLocation.getAdCode()
                // Only the province, city, district, street and adCode values reach the log.
                Log.e("Amap",
                    province + "=" + city + "=" + district + "=" + street + "=" + adCode
                )
            } else {
                //定位失败:
                Log.e(
                    "Amap",
                    "location Error, ErrCode:"
                            + amapLocation.errorCode + ", errInfo:"
                            + amapLocation.errorInfo
                );
            }
        }
    }

    override fun initListener() {
        // This relies on the view already existing, so onCreate calls initListener only after
        // setContentView.
        var btn = findViewById<Button>(R.id.payBtn)
        btn.setOnClickListener(this)
    }

    override fun onClick(v : View?) {
        when(v?.id){
            R.id.payBtn->{
                // The picker opens on every press, whether or not a payment type is chosen.
                cityPicker?.showCityPicker()

                var rgCs = findViewById<RadioGroup>(R.id.rgChoose)
                when(rgCs.checkedRadioButtonId){
                    R.id.rbAli->{
                        isAliPay = true
                    }
                    // rbWx and rbYun both clear the flag, so only rbAli leads to the results
                    // screen on the next resume.
                    R.id.rbWx->{
                        isAliPay = false
                    }
                    R.id.rbYun->{
                        isAliPay = false
                    }
                    else -> {
                        // When nothing is checked, isAliPay keeps its previous value.
                        var toast = Toast.makeText(this,"请选择一种支付",Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if(isAliPay){
            var intent = Intent(this, PaymentResultsActivity::class.java)
            startActivity(intent)
            isAliPay = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing the client here also covers the case where no successful fix ever stopped it.
        if(null != mlocationClient) { //销毁定位客户端，同时销毁本地定位服务。
            mlocationClient!!.onDestroy();
        }
    }


}
