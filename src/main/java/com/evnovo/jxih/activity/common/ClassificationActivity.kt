/*
 * Shows a two-pane category browser: a vertical list of top-level categories on the left and a
 * three-column grid of sub-categories for the selected one on the right. Both panes are filled
 * from the same CATEGORY_LIST endpoint, and the isLeft flag decides both which parent number is
 * sent and which list the response fills. Loading is chained: the first response fills the left
 * list, selects its first entry and at once requests that entry's sub-categories. Tapping a left
 * entry repeats only the second step, tapping a right entry opens ProductClassifyActivity, and
 * pull-to-refresh restarts the whole chain.
 */
package com.evnovo.jxih.activity.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ClassLeftAdapter
import com.evnovo.jxih.adapter.ClassRightAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.ClassLeftBean
import com.evnovo.jxih.bean.ClassRightBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_classification_view.*

class ClassificationActivity : BaseActivity(), onAdapterAnyListener, onRequestResultListener, OnRefreshListener, View.OnClickListener {
    var classLeftAdapter: ClassLeftAdapter? = null
    internal var classRightAdapter: ClassRightAdapter? = null
    var leftClassList: ArrayList<ClassLeftBean> = ArrayList()
    var rightClassList: ArrayList<ClassRightBean> = ArrayList()
    // True while a top-level response is expected; requestSuccess reads it to pick the bean type
    // and target list, so it must be set before requestData is called.
    var isLeft: Boolean = true
    // Number of the selected left category, sent as parentCategoryNo when isLeft is false; it is
    // set on each left tap and on each top-level load.
    var categoryNo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_classification_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // Top-level categories are requested with an empty parent
        MyParms.maps["parentCategoryNo"] = if (isLeft) "" else categoryNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.CATEGORY_LIST, MyParms.maps, this)
        // MyParms.maps is shared by every screen that posts requests, so it is emptied after
        // posting and these keys do not carry into the next request.
        MyParms.maps.clear()
        // Refresh, left taps and the chained sub-category request all pass false, so no dialog
        // appears for them.
        if (isShow) showLoadDialog()
    }

    override fun initView() {
        tvTitle.text = "分类"
    }

    override fun initListener() {
        sRefresh.setOnRefreshListener(this)
        tvSearch.setOnClickListener(this)
        ivBack.setOnClickListener(this)
    }

    override fun initData() {
        classLeftAdapter = ClassLeftAdapter(this, leftClassList)
        classLeftAdapter?.setAdapterClickListener(this)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvLeftList.layoutManager = linearLayoutManager
        rvLeftList.adapter = classLeftAdapter

        classRightAdapter = ClassRightAdapter(this, rightClassList)
        classRightAdapter?.setAdapterClickListener(this)
        // Three columns per row.
        val gridLayoutManager = GridLayoutManager(this, 3)
        rvRightList.layoutManager = gridLayoutManager
        rvRightList.adapter = classRightAdapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSearch -> startActivity(Intent(this, SearchActivity::class.java))
            R.id.ivBack -> finish()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Going back to top-level mode makes the response rebuild the left list and then chain
        // into the right grid again.
        isLeft = true
        requestData(false)
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            // data1 is compared by equality with the Int values 1 and 2; any other value does
            // nothing.
            when (data1) {
                1 -> {
                    //左
                    isLeft = false
                    categoryNo = leftClassList[postion].categoryNo
                    // Exactly one entry stays highlighted; for entries A, B, C and postion 1 the
                    // flags become false, true, false.
                    leftClassList.forEachIndexed { index, it -> it.isClick = postion == index }
                    classLeftAdapter?.notifyDataSetChanged()
                    // isLeft is now false, so the response fills only the right grid with the
                    // tapped entry's children.
                    requestData(false)
                }
                2 -> {
                    //右边
                    val c = rightClassList[postion].categoryNo ?: ""
                    // A missing number or name falls back to an empty string or the screen title
                    // text, so neither extra is null.
                    val name = rightClassList[postion].categoryName ?: "分类"
                    val intent = Intent(this, ProductClassifyActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, c)
                    intent.putExtra(MyParms.PARAMS_OTHER, name)
                    startActivity(intent)
                }

            }
        } catch (e: Exception) {
            // An out-of-range postion throws IndexOutOfBoundsException from the list lookups and
            // is only printed here.
            e.printStackTrace()
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // List and adapter changes must happen on the main thread, so the whole handling is posted
        // there.
        runOnUiThread {
            // The dialog and refresh header are closed before the action is checked, so this also
            // happens for actions other than CATEGORY_LIST.
            finishDialog()
            if (action == MyParms.CATEGORY_LIST) {
                val s = body?.getJSONArray("dataList") ?: ""
                if (isLeft) {
                    val list = JSON.parseArray(s.toString(), ClassLeftBean::class.java)
                    // Any result without entries goes to the empty branch.
                    if (list != null && list.size > 0) {
                        leftClassList.clear()
                        leftClassList.addAll(list)
                        if (leftClassList.size > 0) {
                            // The first entry is preselected so the right grid has a parent to
                            // load without a tap.
                            leftClassList[0].isClick = true
                            categoryNo = leftClassList[0].categoryNo
                        }
                        classLeftAdapter?.notifyDataSetChanged()
                    } else {
                        // Both panes are cleared so no sub-categories from an earlier load stay
                        // beside an empty left list, and the chain stops here without a second
                        // request.
                        leftClassList.clear()
                        classLeftAdapter?.notifyDataSetChanged()
                        rightClassList.clear()
                        classRightAdapter?.notifyDataSetChanged()
                        Toast.makeText(applicationContext, "暂无商品", Toast.LENGTH_SHORT).show()
                        return@runOnUiThread
                    }
                    // Load the sub-categories of the selected left entry
                    isLeft = false
                    requestData(false)
                } else {
                    val s1 = body?.getJSONArray("dataList") ?: ""
                    val list = JSON.parseArray(s1.toString(), ClassRightBean::class.java)
                    if (list != null && list.size > 0) {
                        rightClassList.clear()
                        rightClassList.addAll(list)
                    } else {
                        // An empty result still clears the grid so the previous category's
                        // children disappear.
                        rightClassList.clear()
                        Toast.makeText(applicationContext, "暂无商品", Toast.LENGTH_SHORT).show()
                    }
                    classRightAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishDialog()
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishDialog()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishDialog() {
        // Called from the success path and both failure paths so the refresh header is closed
        // whatever the outcome.
        sRefresh.finishRefresh()
        disLoadDialog()
    }
}
