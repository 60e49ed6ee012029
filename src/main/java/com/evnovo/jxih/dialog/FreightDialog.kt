/*
 * Presents a bottom sheet of freight rules from a FreigntDataBean: a summary line for the base
 * charge, a list of per-area fares and a list of areas that are not delivered to. initData reads
 * the bean and splits its area strings into AreaBean lists. It binds those lists to two
 * RecyclerViews through FreightAdapter and FreightOtherAdapter and hides any section with nothing
 * to show. initView then sizes the window, and the close icon or the confirm button dismisses it.
 * A null bean is treated as zero values with no areas.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.FreightAdapter
import com.evnovo.jxih.adapter.FreightOtherAdapter
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.bean.AreaBean
import com.evnovo.jxih.bean.FreigntDataBean
import kotlinx.android.synthetic.main.dialog_freight_view.*

class FreightDialog(context: Context, var freigntBean: FreigntDataBean?) : BaseDialog(context, R.style.ActionSheetDialogStyle),
    View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_freight_view)
        initData()
        initView()
        initListener()
    }

    override fun initView() {
        val dialogWindow = window
        val lp = dialogWindow?.attributes
        // The sheet is full width, as tall as its content and pinned to the bottom; unlike the
        // centred dialogs, an outside tap closes it.
        lp?.gravity = Gravity.BOTTOM
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT //宽度
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        setCanceledOnTouchOutside(true)
    }

    override fun initData() {
        val baseUnitVal = freigntBean?.baseUnitVal ?: 0.0
        val increaseUnitVal = freigntBean?.increaseUnitVal ?: 0.0

        // The free-shipping text appears only when the base and increment values are both zero; a
        // null bean also lands here.
        if (baseUnitVal.toDouble() == 0.0 && increaseUnitVal.toDouble() == 0.0) {
            tvStandard.text = "包邮"
        } else {
            // With baseUnitVal 10, increaseUnit 1, typeCalculation X and increaseUnitVal 2, the
            // line reads "¥10起，每增加1X，运费增加2元". Missing fields print as 0.
            val strBase = String.format(
                "¥%s起，每增加%s%s，运费增加%s元",
                freigntBean?.baseUnitVal ?: 0,
                freigntBean?.increaseUnit ?: 0,
                freigntBean?.typeCalculation ?: 0,
                freigntBean?.increaseUnitVal ?: 0
            )
            tvStandard.text = strBase
        }
        val limitList = freigntBean?.areaFareList

        // The whole scroll area is hidden only when there are no area fares and no no-delivery
        // area; otherwise each section is decided separately below.
        if (limitList.isNullOrEmpty() && freigntBean?.limitArea == null) {
            //不显示范围模块
            scrollView.visibility = View.GONE
        } else {
            if (limitList.isNullOrEmpty()) {
                //不显示默认模块
                tvStandardFlag.visibility = View.GONE
                cvStandard.visibility = View.GONE
            } else {
                val listAreaBean = arrayListOf<AreaBean>()
                limitList.forEach {
                    val strProvince = it.limitArea
                    if (!TextUtils.isEmpty(strProvince)) {
                        // Entries are separated by ";" and written as "province-city", so
                        // "A-B;C-D" gives two AreaBeans. An entry without exactly one "-" is
                        // skipped.
                        val proList = strProvince?.split(";")
                        if (proList != null && proList.size > 0) {
                            proList.forEach { strP ->
                                val lastList = strP.split("-")
                                if (lastList != null && lastList.size == 2) {
                                    val areaBean = AreaBean()
                                    // typeCalculation comes from the outer bean, while the unit
                                    // values come from the current fare entry.
                                    areaBean.typeCalculation = freigntBean?.typeCalculation
                                    areaBean.baseUnit = it.baseUnit
                                    areaBean.baseUnitVal = it.baseUnitVal
                                    areaBean.increaseUnit = it.increaseUnit
                                    areaBean.increaseUnitVal = it.increaseUnitVal
                                    areaBean.province = lastList[0]
                                    areaBean.city = lastList[1]
                                    listAreaBean.add(areaBean)
                                }
                            }
                        }
                    }
                    // This check runs once per fare entry, so the list is rebound each time with
                    // all areas gathered so far. Because the list only grows, the section ends up
                    // visible if any entry produced an area.
                    if (listAreaBean.size > 0) {
                        val adapter =
                            FreightAdapter(context, (listAreaBean))
                        val linearLayoutManager = LinearLayoutManager(context)
                        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                        rvList.layoutManager = linearLayoutManager
                        rvList.adapter = adapter
                        tvStandardFlag.visibility = View.VISIBLE
                        cvStandard.visibility = View.VISIBLE
                    } else {
                        tvStandardFlag.visibility = View.GONE
                        cvStandard.visibility = View.GONE
                    }
                }

            }

            //不配送的地区
            val limitArea = freigntBean?.limitArea
            if (limitArea == null) {
                tvNotLay.visibility = View.GONE
                cvNotLay.visibility = View.GONE
            } else {
                val strAreas = limitArea.provinceRegional
                // Parsed like the fare areas, except an entry needs at least one "-": "A-B-C"
                // becomes province A and city B, and "A" alone is dropped.
                val areaList = strAreas?.split(";")
                if (areaList == null || areaList.size <= 0) {
                    tvNotLay.visibility = View.GONE
                    cvNotLay.visibility = View.GONE
                } else {
                    val listAreaBean = arrayListOf<AreaBean>()
                    areaList.forEach { strPro ->
                        val proList = strPro.split("-")
                        if (proList != null && proList.size > 1) {
                            val areaBean = AreaBean()
                            areaBean.province = proList[0]
                            areaBean.city = proList[1]
                            listAreaBean.add(areaBean)
                        }
                    }
                    // If no entry parses, the title and the card are both hidden; otherwise their
                    // visibility stays as the layout sets it.
                    if (listAreaBean.size > 0) {
                        val adapter = FreightOtherAdapter(context, listAreaBean)
                        val linearLayoutManager = LinearLayoutManager(context)
                        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                        rvTwoList.layoutManager = linearLayoutManager
                        rvTwoList.adapter = adapter
                    } else {
                        tvNotLay.visibility = View.GONE
                        cvNotLay.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun initListener() {
        ivClose.setOnClickListener(this)
        sureBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Both controls just close the sheet and report nothing back.
            R.id.ivClose,
            R.id.sureBtn -> {
                dismiss()
            }
        }
    }

}
