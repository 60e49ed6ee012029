/*
 * Lets the user create a new contact address or edit an existing one, then submits it with one of
 * two JSON requests chosen by whether an AddressBean was passed in. The region text
 * "province-city-district" is the value the rest of the code relies on: it is set from the passed
 * bean, the city picker or the map activity, and both saving and the street inquiry split it on
 * "-". Every region change starts a street inquiry. That inquiry's callback either fills
 * streetList and opens StreetDialog, or hides the street row. Requests are built in the shared
 * global MyParms.maps, which is cleared right after each post, and every callback dismisses the
 * loading dialog on the UI thread.
 */
package com.evnovo.jxih.activity.other

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.MapChooseAddrActivity
import com.evnovo.jxih.adapter.city.JDCityConfig
import com.evnovo.jxih.adapter.city.JDCityPicker
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.AddressBean
import com.evnovo.jxih.bean.PlaceBean
import com.evnovo.jxih.bean.StreetBean
import com.evnovo.jxih.bean.city.CityBean
import com.evnovo.jxih.bean.city.DistrictBean
import com.evnovo.jxih.bean.city.ProvinceBean
import com.evnovo.jxih.dialog.StreetDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnCityItemClickListener
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

class AddOrEditAddressActivity : BaseActivity(), View.OnClickListener, onRequestResultListener,
    OnDialogListener {
  /**
   * A null value means add mode. A non-null value means edit mode, which picks the maintenance
   * endpoint and supplies customerNo and addressNo on save.
   */
  var addressBean: AddressBean? = null
  /**
   * Filled only by a successful street inquiry. onDialogListener reads a street from it by the
   * selected position.
   */
  var streetList = ArrayList<StreetBean>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_add_or_edit_address_view)
    this.initView()
    this.initData()
    this.initListener()
  }

  override fun initView() {
    findViewById<TextView>(R.id.tvTitle).text = "添加/修改地址"
  }

  override fun initData() {
    // If the extra is missing, addressBean stays null, no field is prefilled and the screen works
    // in add mode.
    addressBean = intent.extras?.getParcelable(MyParms.PARAMS)
    if (addressBean != null) {
      findViewById<EditText>(R.id.etName).setText(if (addressBean?.contactPerson == null) "" else addressBean?.contactPerson)
      findViewById<EditText>(R.id.etPhone).setText(if (addressBean?.mobile == null) "" else addressBean?.mobile)
      // A missing part is replaced so the region text still splits into three parts. For example,
      // a null city gives "P-无-D", and saving would then send that placeholder as the city.
      val province: String = if (addressBean?.addressProvince == null) "无" else addressBean?.addressProvince!!
      val city: String = if (addressBean?.addressCity == null) "无" else addressBean?.addressCity!!
      val district: String = if (addressBean?.addressDistrict == null) "无" else addressBean?.addressDistrict!!

      findViewById<TextView>(R.id.etRegion).text = String.format("%s-%s-%s", province, city, district)
      findViewById<EditText>(R.id.etAddress).setText(addressBean?.addressDetail)
      val street = addressBean?.addressStreet
      // If no street is stored, the row is hidden and a quiet inquiry (isShow false, no loader)
      // runs. When streets exist, requestSuccess shows the row and opens the dialog.
      if (TextUtils.isEmpty(street)) {
        findViewById<LinearLayout>(R.id.llStreetLay).visibility = View.GONE

        getStreetData(false)
      } else {
        findViewById<LinearLayout>(R.id.llStreetLay).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvStreet).text = street
      }
      // 1 = default address, 2 = not default
      val isDefault = if (addressBean?.addressDefault == null) 2 else addressBean?.addressDefault
      findViewById<CheckBox>(R.id.cbIsdefault).isChecked = (isDefault == 1)
    }
  }

  override fun initListener() {
    findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
    findViewById<ConstraintLayout>(R.id.clChooseLay).setOnClickListener(this)
    findViewById<Button>(R.id.saveBtn).setOnClickListener(this)
    findViewById<ImageView>(R.id.ivLocal).setOnClickListener(this)
    findViewById<LinearLayout>(R.id.llStreetLay).setOnClickListener(this)
  }

  override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
    // Positions past the end are ignored. With three streets, position 3 does nothing.
    if (streetList.isNotEmpty() && position <= streetList.size - 1) {
      findViewById<TextView>(R.id.tvStreet).text = streetList[position].areaName
    }
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.ivBack -> this.finish()
      // The request code must match the 666 check in onActivityResult.
      R.id.ivLocal -> this.startActivityForResult(Intent(this, MapChooseAddrActivity::class.java), 666)
      R.id.clChooseLay -> this.selectAddress()
      // Tapping the row always queries again and shows the loader; it does not reuse streetList.
      R.id.llStreetLay -> this.getStreetData()
      R.id.saveBtn -> {
        // Checks run in this order: name, phone, region, detail, region parts, then street. The
        // first failure shows a toast and returns before any request is built.
        val name = findViewById<EditText>(R.id.etName).text.toString().trim()
        val phone = findViewById<EditText>(R.id.etPhone).text.toString().trim()
        val region = findViewById<TextView>(R.id.etRegion).text.toString().trim()
        val detail = findViewById<EditText>(R.id.etAddress).text.toString().trim()
        val isChecked = findViewById<CheckBox>(R.id.cbIsdefault).isChecked

        if (TextUtils.isEmpty(name)) {
          Toast.makeText(applicationContext, "请输入名称", Toast.LENGTH_SHORT).show()
          return
        }
        if (TextUtils.isEmpty(phone)) {
          Toast.makeText(applicationContext, "请输入联系电话", Toast.LENGTH_SHORT).show()
          return
        } else if (phone.length < 11) {
          Toast.makeText(applicationContext, "请输入正确的联系电话", Toast.LENGTH_SHORT).show()
          return
        } else if (!PublicTools.tools.isTelPhoneNumber(phone)) {
          Toast.makeText(applicationContext, "请输入正确的联系电话", Toast.LENGTH_SHORT).show()
          return
        }
        // Region text that still equals the fixed default means no region has been chosen yet.
        if (region == "省-市-区") {
          Toast.makeText(applicationContext, "请选择所在地区", Toast.LENGTH_SHORT).show()
          return
        }
        if (TextUtils.isEmpty(detail)) {
          Toast.makeText(applicationContext, "请输入详细地址", Toast.LENGTH_SHORT).show()
          return
        }

        val userId = SPUtils.getSpUtils().get(this, "userId", "") as String
        // A name that contains "-" gives more than three parts, and only the first three are used.
        val regionArray = region.split("-")
        if (regionArray.size < 3) {
          Toast.makeText(applicationContext, "请重新选择所在地区", Toast.LENGTH_SHORT).show()
          return
        }

        val streetNm = findViewById<TextView>(R.id.tvStreet).text.toString()
        // A street is required only while the row is visible, that is, after an inquiry returned
        // streets or when an edited address already had one.
        val streetLay = findViewById<LinearLayout>(R.id.llStreetLay).visibility==View.VISIBLE
        if (streetLay&&streetNm.isEmpty()) {
          Toast.makeText(applicationContext, "请选择乡镇街道", Toast.LENGTH_SHORT).show()
          return
        }

        MyParms.maps["addressCity"] = regionArray[1]
        MyParms.maps["addressDefault"] = if (isChecked) 1 else 2
        MyParms.maps["addressDetail"] = detail
        MyParms.maps["addressDistrict"] = regionArray[2]
        MyParms.maps["addressProvince"] = regionArray[0]
        // This is set only by the picker or the map. In edit mode it stays null unless the region
        // is chosen again.
        MyParms.maps["addressDistrictNo"] = addressDistrictNo
        MyParms.maps["contactPerson"] = name
        // When the row is hidden, an empty street is sent even if tvStreet still holds old text.
        MyParms.maps["addressStreet"] = if(streetLay) findViewById<TextView>(R.id.tvStreet).text.toString() else ""
        MyParms.maps["customerNo"] = userId
        MyParms.maps["mobile"] = phone
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)

        // In edit mode, customerNo from the bean overwrites the userId set above, and addressNo is
        // added.
        if (addressBean == null) {
          HttpRequest.httpRequest.postJsonRequest(
              this, MyParms.ADDRESS_ADDITION, MyParms.maps, this)
        } else {
          MyParms.maps["customerNo"] = addressBean?.customerNo
          MyParms.maps["addressNo"] = addressBean?.addressNo
          HttpRequest.httpRequest.postJsonRequest(
              this, MyParms.ADDRESS_MAINTENANCE, MyParms.maps, this)
        }
        // The map is global and shared with the street inquiry. Clearing it right after the call
        // lets the next request start from an empty map.
        MyParms.maps.clear()
        // Each of the three request callbacks dismisses this loader.
        showLoadDialog()
      }
    }
  }

  /**
   * isShow is false only for the call from initData; the picker, the map and the row tap all show
   * the loader.
   */
  private fun getStreetData(isShow:Boolean=true) {
    val address = findViewById<TextView>(R.id.etRegion).text.toString().trim()
    if(address=="省-市-区"){
      Toast.makeText(applicationContext, "请选择所在地区", Toast.LENGTH_SHORT).show()
      return
    }
    val regionArray = address.split("-")
    if (regionArray.size < 3) {
      Toast.makeText(applicationContext, "请重新选择所在地区", Toast.LENGTH_SHORT).show()
      return
    }

    // The street inquiry uses its own keys (province, city, district), not the address keys used
    // when saving.
    MyParms.maps["province"] = regionArray[0]
    MyParms.maps["city"] = regionArray[1]
    MyParms.maps["district"] = regionArray[2]
    MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
    HttpRequest.httpRequest.postJsonRequest(this, MyParms.STREET_INQUIRY, MyParms.maps, this)
    MyParms.maps.clear()
    if(isShow)showLoadDialog()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only a RESULT_OK reply to request code 666 is handled; anything else is ignored.
    if (RESULT_OK == resultCode) {
      if (requestCode == 666) {
        try {
          // A missing or wrongly typed extra returns quietly, with no toast.
          val placeBean = data?.getSerializableExtra(MyParms.PARAMS) as? PlaceBean ?: return
          val cityName = if(placeBean.cityName==null) "" else placeBean.cityName
          val adName = if(placeBean.adName==null) "" else placeBean.adName

          // Equal names, including both being null and so both "", are treated as a failed
          // location, and the fields are left unchanged.
          if (cityName == adName) {
            Toast.makeText(applicationContext, "地图定位失败，请手动选择", Toast.LENGTH_SHORT).show()
          } else {
            // A map pick replaces the district number, the region and the detail address, clears
            // the street, then runs a new street inquiry.
            addressDistrictNo = placeBean.addressDistrictNo
            findViewById<TextView>(R.id.etRegion).text = "${placeBean.provinceName}-$cityName-$adName"
            findViewById<EditText>(R.id.etAddress).setText(if(placeBean.snippet==null) "" else placeBean.snippet)
            findViewById<TextView>(R.id.tvStreet).text = ""
            getStreetData()
          }
        } catch (e: Exception) {
          e.printStackTrace()
          Toast.makeText(applicationContext, "地图选点失败", Toast.LENGTH_SHORT).show()
        }
      }
    }
  }

  /**
   * The district id from the picker or the map, sent as addressDistrictNo when saving.
   */
  var addressDistrictNo: String? = null
  private fun selectAddress(){
    val cityPicker = JDCityPicker()
    cityPicker.init(this)
    val cityConfig = JDCityConfig.Builder().build()
    cityConfig.showType = JDCityConfig.ShowType.PRO_CITY_DIS
    cityPicker.setConfig(cityConfig)

    cityPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
      override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
        super.onSelected(province, city, district)
        findViewById<TextView>(R.id.etRegion).text = "${province?.name}-${city?.name}-${district?.name}"
        addressDistrictNo = district?.id
        // Clearing the old streets and the chosen street forces a new choice. If the new inquiry
        // shows the row, saving is blocked until a street is picked.
        streetList.clear()
        findViewById<TextView>(R.id.tvStreet).text = ""
        getStreetData()
      }

      override fun onCancel() {
        super.onCancel()
      }
    })

    cityPicker.showCityPicker()
  }

  override fun requestSuccess(action: String, body: JSONObject?) {
    // View changes and dismissing the loader are posted to the UI thread.
    this.runOnUiThread {
      disLoadDialog()
      if (action == MyParms.STREET_INQUIRY) {
        // A missing dataList becomes "". If the parse gives null or an empty list, the street row
        // is hidden.
        val dataList = body?.getJSONArray("dataList") ?: ""
        val list = JSON.parseArray(dataList.toString(), StreetBean::class.java)
        if(list!=null&&list.size>0){
          streetList.clear()
          streetList.addAll( list )
          findViewById<LinearLayout>(R.id.llStreetLay).visibility = View.VISIBLE
          // The dialog reports the pick through onDialogListener as an index into streetList.
          StreetDialog(this, this, streetList).show()
        }else{
          findViewById<LinearLayout>(R.id.llStreetLay).visibility = View.GONE
        }
      } else if (action == MyParms.ADDRESS_ADDITION || action == MyParms.ADDRESS_MAINTENANCE) {
        // Both save endpoints return RESULT_OK with the original intent and close the screen.
        setResult(RESULT_OK, intent)
        this.finish()
      }
    }
  }

  override fun requestFailureData(action: String, error: String?) {
    this.runOnUiThread {
      disLoadDialog()
      // A failed street inquiry just hides the row. Other failures show the error in a toast, or
      // an empty toast when the error is null.
      if(action==MyParms.STREET_INQUIRY){
        findViewById<LinearLayout>(R.id.llStreetLay).visibility = View.GONE
      }else {
        Toast.makeText(applicationContext, if(error==null) "" else error, Toast.LENGTH_SHORT).show()
      }
    }
  }

  override fun requestFault(action: String, mistake: String) {
    this.runOnUiThread {
      disLoadDialog()
      // Unlike requestFailureData, this shows a toast for every action, street inquiries included.
      Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
    }
  }

  override fun onDestroy() {
    super.onDestroy()

    streetList.clear()
  }
}
