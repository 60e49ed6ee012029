/*
 * Lets the user enter a contact name, phone, region and detailed address, then posts it either as
 * a new address or as an update to an existing one. If the activity is started with an AddressBean
 * in its extras, initData fills in the form, and saving sends the maintenance request with that
 * bean's customer and address numbers. The region text view holds a "province-city-district"
 * string, set by the city picker or by the map activity's result, and addressDistrictNo is updated
 * along with it. On save that string is split back into its three parts. The request fields are
 * put into the shared MyParms.maps, sent, then cleared, and the HTTP callbacks close the loading
 * dialog on the UI thread.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.AddressBean
import com.evnovo.jxih.bean.PlaceBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.style.cityjd.JDCityConfig
import com.lljjcoder.style.cityjd.JDCityPicker
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

class AddOrEditAddressActivity : BaseActivity(), View.OnClickListener, onRequestResultListener
{
    // Non-null only when editing; it decides which endpoint save uses and supplies customerNo and
    // addressNo in that case.
    var addressBean:AddressBean? = null
    // District code sent on save; set by the city picker or the map result, and still null when
    // the region was only filled in from addressBean.
    var addressDistrictNo:String?=null
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_or_edit_address_view)

        initView()
        initData()
        initListener()
    }

    override fun initView()
    {
        findViewById<TextView>(R.id.tvTitle).text = "添加/修改地址"
    }

    override fun initData()
    {
        addressBean = intent.extras?.getParcelable<AddressBean>(MyParms.PARAMS)
        if(addressBean != null)
        {
            findViewById<EditText>(R.id.etName).setText(addressBean?.contactPerson?:"")
            findViewById<EditText>(R.id.etPhone).setText(addressBean?.mobile?:"")
            // Missing parts show as 无, so a bean with only a province gives "X-无-无", which the
            // save check later rejects because the city equals the district.
            findViewById<TextView>(R.id.etRegion).text =
                    String.format("%s-%s-%s",addressBean?.addressProvince?:"无",addressBean?.addressCity?:"无",addressBean?.addressDistrict?:"无")
            findViewById<EditText>(R.id.etAddress).setText(addressBean?.addressDetail)

            // A missing flag falls back to 2, the non-default value; only 1 checks the box.
            val addressDefault = addressBean?.addressDefault?:2
            findViewById<CheckBox>(R.id.cbIsdefault).isChecked = addressDefault == 1
        }
    }

    override fun initListener()
    {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clChooseLay).setOnClickListener(this)
        findViewById<Button>(R.id.saveBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivLocal).setOnClickListener(this)
    }

    override fun onClick(v: View?)
    {
        when(v?.id)
        {
            R.id.ivBack -> finish()
            R.id.ivLocal ->//确定地址位置
            {
                // 666 is the request code that onActivityResult checks for.
                startActivityForResult(Intent(this,MapChooseAddrActivity::class.java),666)
            }
            R.id.clChooseLay -> selectAddress()
            R.id.saveBtn ->//保存
            {
                val name = findViewById<EditText>(R.id.etName).editableText.toString().trim()
                val phone = findViewById<EditText>(R.id.etPhone).editableText.toString().trim()
                val address = findViewById<TextView>(R.id.etRegion).text.toString().trim()
                val detailedAddress = findViewById<EditText>(R.id.etAddress).editableText.toString().trim()
                val isDefault = findViewById<CheckBox>(R.id.cbIsdefault).isChecked

                // The checks run in order, and the first failure shows its toast and returns from
                // onClick; the phone only needs 11 or more characters, so a 10-character number is
                // rejected.
                when
                {
                    TextUtils.isEmpty(name) ->
                    {
                        Toast.makeText(this@AddOrEditAddressActivity, "请输入名称", Toast.LENGTH_SHORT).show()
                        return
                    }
                    TextUtils.isEmpty(phone) ->
                    {
                        Toast.makeText(this@AddOrEditAddressActivity, "请输入联系电话", Toast.LENGTH_SHORT).show()
                        return
                    }
                    phone.length < 11 ->
                    {
                        Toast.makeText(this@AddOrEditAddressActivity, "请输入正确的联系电话", Toast.LENGTH_SHORT).show()
                        return
                    }
                    address == "省-市-区" ->
                    {
                        Toast.makeText(this@AddOrEditAddressActivity, "请选择所在地区", Toast.LENGTH_SHORT).show()
                        return
                    }
                    TextUtils.isEmpty(detailedAddress) ->
                    {
                        Toast.makeText(this@AddOrEditAddressActivity, "请输入详细地址", Toast.LENGTH_SHORT).show()
                        return
                    }
                }

                // Stored user id, read with an empty-string default; it is sent as customerNo for
                // new addresses.
                val userId = SPUtils.spUtils.get(this@AddOrEditAddressActivity,"userId","") as String

                // For example "A-B-C" splits into province A, city B and district C; a name that
                // contains a dash gives more than three parts, and the city/district check below
                // then does not run.
                val split = address.split("-")
                if(split.size < 3)
                {
                    Toast.makeText(this@AddOrEditAddressActivity, "请重新选择所在地区", Toast.LENGTH_SHORT).show()
                    return
                }
                //市与区相同视为无效地区
                if(split.size == 3 && split[1].equals(split[2],ignoreCase = true))
                {
                    Toast.makeText(this@AddOrEditAddressActivity, "请重新选择所在地区", Toast.LENGTH_SHORT).show()
                    return
                }
                // The keys written here form the request body; addressDefault is 1 when checked
                // and 2 otherwise, the same values that initData reads.
                MyParms.maps["addressCity"] = split[1]
                MyParms.maps["addressDefault"] = if(!isDefault) 2 else 1
                MyParms.maps["addressDetail"] = detailedAddress
                MyParms.maps["addressDistrict"] = split[2]
                MyParms.maps["addressProvince"] = split[0]
                MyParms.maps["addressDistrictNo"] = addressDistrictNo
                MyParms.maps["contactPerson"] = name
                MyParms.maps["customerNo"] = userId
                MyParms.maps["mobile"] = phone
                MyParms.maps["sessionContext"] = PublicTools.tools.getMap(this@AddOrEditAddressActivity.applicationContext)

                // A new address uses the stored user id as customerNo; an edit overwrites
                // customerNo with the bean's value and adds addressNo before posting to
                // ADDRESS_MAINTENANCE.
                if(addressBean == null)
                    HttpRequest.httpRequest.postJsonRequest(this@AddOrEditAddressActivity,MyParms.ADDRESS_ADDITION,MyParms.maps,this)
                else
                {
                    MyParms.maps["customerNo"] = addressBean?.customerNo
                    MyParms.maps["addressNo"] = addressBean?.addressNo
                    HttpRequest.httpRequest.postJsonRequest(this@AddOrEditAddressActivity,MyParms.ADDRESS_MAINTENANCE,MyParms.maps,this)
                }
                // Cleared right after posting so this shared map does not carry these keys into
                // later requests.
                MyParms.maps.clear()

                // The dialog is closed by disLoadDialog in each of the three request callbacks
                // below.
                showLoadDialog()
            }
        }
    }

    override fun onActivityResult(requestCode:Int,resultCode:Int,data:Intent?)
    {
        super.onActivityResult(requestCode,resultCode,data)
        // Only OK results from the map picker are handled; a cancelled pick leaves the form
        // unchanged.
        if(RESULT_OK == resultCode && requestCode == 666)
        {
            try
            {
                // The safe cast gives null for a missing or non-PlaceBean extra, so nothing
                // changes; any exception while filling the fields shows a toast instead.
                val addrBean = data?.getSerializableExtra(MyParms.PARAMS) as? PlaceBean
                if(addrBean != null)
                {
                    addressDistrictNo = addrBean.addressDistrictNo
                    // Uses the same dash format as the city picker so that the split on save finds
                    // three parts.
                    findViewById<TextView>(R.id.etRegion).text = "${addrBean.provinceName}-${addrBean.cityName}-${addrBean.adName}"
                    findViewById<EditText>(R.id.etAddress).setText(addrBean.snippet?:"")
                }
            }catch (e:Exception)
            {
                e.printStackTrace()
                Toast.makeText(this@AddOrEditAddressActivity,"地图选点失败",Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 选择地址
     */
    private fun selectAddress()
    {
        val jdCityPicker = JDCityPicker()
        jdCityPicker.init(this)
        //设置显示规则

        val config = JDCityConfig.Builder().build()
        // Province, city and district levels, so the picker returns all three values that save
        // needs.
        config.showType = JDCityConfig.ShowType.PRO_CITY_DIS

        jdCityPicker.setConfig(config)
        jdCityPicker.setOnCityItemClickListener(object : OnCityItemClickListener()
        {
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?)
            {
                super.onSelected(province, city, district)
                // A null part becomes the text "null" through the string template and passes the
                // placeholder check.
                findViewById<TextView>(R.id.etRegion).text =  "${province?.name}-${city?.name}-${district?.name}"
                // Replaces any code set earlier from the map picker, so the last source chosen
                // wins.
                addressDistrictNo = district?.id
            }

            override fun onCancel()
            {
                super.onCancel()
            }
        })
        jdCityPicker.showCityPicker()
    }

    override fun requestSuccess(action: String, body: JSONObject?)
    {
        // The UI work is wrapped in runOnUiThread so it runs on the main thread whatever thread
        // calls back.
        runOnUiThread {
            disLoadDialog()
            when(action)
            {
                MyParms.ADDRESS_ADDITION,MyParms.ADDRESS_MAINTENANCE -> //添加/编辑地址
                {
                    // The launching intent is returned unchanged with RESULT_OK, for both add and
                    // edit.
                    val i = intent
                    setResult(RESULT_OK, i)
                    finish()
                }
            }
        }
    }

    override fun requestFailureData(action: String,error: String?)
    {
        runOnUiThread {
            disLoadDialog()
            // A null error shows an empty toast.
            Toast.makeText(this@AddOrEditAddressActivity,error?:"",Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String,mistake: String)
    {
        runOnUiThread {
            disLoadDialog()
            // Transport-level failures also close the dialog and show the message text as it is.
            Toast.makeText(this@AddOrEditAddressActivity,mistake,Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy()
    {
        super.onDestroy()
        if(addressBean != null)
        {
        }
    }
}
