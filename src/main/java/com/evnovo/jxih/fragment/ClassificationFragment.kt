/*
 * Two-pane category browser: a vertical left list of top-level categories and a three-column grid
 * of the selected category's children, both filled from the same CATEGORY_LIST request. The isLeft
 * flag and categoryNo decide which pane a request and its reply serve. The first load or a refresh
 * asks for the top level, and that reply selects the first row and at once asks for its children.
 * A left tap asks for the tapped row's children directly. Grid taps open ProductClassifyActivity
 * for that category, the search field opens SearchActivity, and replies are handled on the UI
 * thread, which also ends the refresh and the loading dialog.
 */
package com.evnovo.jxih.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.ProductClassifyActivity
import com.evnovo.jxih.activity.common.SearchActivity
import com.evnovo.jxih.adapter.ClassLeftAdapter
import com.evnovo.jxih.adapter.ClassRightAdapter
import com.evnovo.jxih.base.BaseImmerseFragment
import com.evnovo.jxih.bean.ClassLeftBean
import com.evnovo.jxih.bean.ClassRightBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

import org.jetbrains.anko.runOnUiThread

//商品分类
class ClassificationFragment : BaseImmerseFragment(),onAdapterAnyListener,onRequestResultListener,OnRefreshListener,View.OnClickListener {

    var classLeftAdapter: ClassLeftAdapter?=null
    /**
     * The adapters are built over these exact list objects, so replies clear and refill them in
     * place rather than replace them.
     */
    var leftClassList = ArrayList<ClassLeftBean>()
    internal var classRightAdapter: ClassRightAdapter?=null
    var rightClassList = ArrayList<ClassRightBean>()
    /**
     * The selected left row's number. It is sent as parentCategoryNo for child requests and used
     * to match replies to them.
     */
    var categoryNo:String? = null
    /**
     * True while the pending request is for the top level, with an empty parentCategoryNo. False
     * while it is for the children of categoryNo. requestData and requestSuccess both read it.
     */
    var isLeft = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_classification_view, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Adapters and listeners are set up before the first request, which runs with isLeft true
        // and so loads the top level with the loading dialog shown.
        initData()
        initListener()
        requestData()
    }

    private fun requestData(isShow:Boolean = true){
        // For example, after a tap on a row whose categoryNo is "12", this sends "12". The top
        // level sends "".
        MyParms.maps["parentCategoryNo"] = if(isLeft) "" else categoryNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(context!!.applicationContext)
        HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.CATEGORY_LIST,MyParms.maps,this)
        // The shared map is cleared once the call returns, so these keys do not carry into the
        // next request that fills it.
        MyParms.maps.clear()
        // Only the first load passes true. Refreshes and chained or tap-driven requests pass false
        // and show no dialog.
        if (isShow) showLoadDialog()
    }

    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        requireView().findViewById<TextView>(R.id.tvSearch).setOnClickListener(this)
    }

    override fun initData() {
        // Both adapters report to onAdapterViewClick. There, case 1 indexes leftClassList and case
        // 2 indexes rightClassList.
        classLeftAdapter = ClassLeftAdapter(activity!!, leftClassList).apply {
            setAdapterClickListener(this@ClassificationFragment)
        }
        val leftManager = LinearLayoutManager(activity!!)
        leftManager.orientation=LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rvLeftList).layoutManager = leftManager
        requireView().findViewById<RecyclerView>(R.id.rvLeftList).adapter = classLeftAdapter
        classRightAdapter = ClassRightAdapter(activity!!, rightClassList).apply {
            setAdapterClickListener(this@ClassificationFragment)
        }
        val rightManager = GridLayoutManager(this@ClassificationFragment.activity,3)
        requireView().findViewById<RecyclerView>(R.id.rvRightList).layoutManager = rightManager
        requireView().findViewById<RecyclerView>(R.id.rvRightList).adapter = classRightAdapter

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvSearch -> {
                startActivity(Intent(activity, SearchActivity::class.java))
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A refresh always restarts from the top level. The grid keeps its old rows until the
        // chained child reply replaces them.
        isLeft = true
        requestData(false)
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        // A non-Int data1 or an out-of-range position throws here, and the exception is only
        // printed.
        try {
            when(data1 as Int){
                1 -> {
                    isLeft = false
                    categoryNo = leftClassList[postion].categoryNo
                    // Only the tapped row stays selected. Tapping position 2 of four rows sets
                    // rows 0, 1 and 3 false and row 2 true.
                    for ((ip,bean) in leftClassList.withIndex()){
                        bean.setClick(postion==ip)
                    }
                    classLeftAdapter?.notifyDataSetChanged()
                    requestData(false)
                }

                2 -> {
                    // A null number falls back to "" and a null name to "分类" before both are
                    // passed as extras.
                    val categoryNo = rightClassList[postion].categoryNo?:""
                    val categoryName = rightClassList[postion].categoryName?:"分类"
                    val intent = Intent(activity, ProductClassifyActivity::class.java)
                    intent.putExtra(MyParms.PARAMS,categoryNo)
                    intent.putExtra(MyParms.PARAMS_OTHER,categoryName)
                    startActivity(intent)

                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {

        // List and adapter updates must run on the UI thread, so the whole reply is handled inside
        // this block.
        context?.runOnUiThread {
            finishDialog()
            when(action){
                MyParms.CATEGORY_LIST -> {
                    // A missing dataList becomes an empty string. The null and size checks below
                    // then treat the parsed result as having no rows.
                    val dataList = body?.getJSONArray("dataList")?:""
                    // Rows under another parent answer an earlier request (a left tap or a refresh
                    // came since) and are dropped: top rows have no parent, right rows the tapped one.
                    JSON.parseArray(dataList.toString(), ClassRightBean::class.java)?.firstOrNull()?.let {
                        // With isLeft false and categoryNo "12", a first row whose
                        // parentCategoryNo is null or "" returns here. An empty list skips this
                        // check.
                        if ((it.parentCategoryNo ?: "") != (if (isLeft) "" else categoryNo)) return@runOnUiThread
                    }
                    when(isLeft){
                        true -> {
                            val data = JSON.parseArray(dataList.toString(), ClassLeftBean::class.java)
                            if (data != null && data.size>0){
                                leftClassList.clear()
                                leftClassList.addAll(data)
                                if (leftClassList.size>0){
                                    // The first row becomes the selection, and its categoryNo is
                                    // what the chained child request sends.
                                    leftClassList[0].setClick(true)
                                    categoryNo = leftClassList[0].categoryNo
                                }
                                classLeftAdapter?.notifyDataSetChanged()
                            }else{
                                leftClassList.clear()
                                classLeftAdapter?.notifyDataSetChanged()
                                rightClassList.clear()
                                classRightAdapter?.notifyDataSetChanged()
                                Toast.makeText(this,"暂无商品",Toast.LENGTH_SHORT).show()
                                return@runOnUiThread
                            }
                            // After a non-empty left response the right list is requested. An
                            // empty one clears the right list rather than send a stale categoryNo.
                            isLeft = false
                            requestData(false)
                        }

                        else -> {
                            val data = JSON.parseArray((body?.getJSONArray("dataList")?:"").toString(), ClassRightBean::class.java)
                            // Child replies replace the grid even when empty, and the adapter is
                            // notified in both cases.
                            if (data != null && data.size>0){
                                rightClassList.clear()
                                rightClassList.addAll(data)
                            }else{
                                rightClassList.clear()
                                Toast.makeText(this,"暂无商品",Toast.LENGTH_SHORT).show()
                            }
                            classRightAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
    override fun requestFailureData(action: String, error: String?) {
        // A failed request leaves both lists and isLeft as they were. It only ends the refresh and
        // dialog and shows the error, or an empty toast when there is none.
        context?.runOnUiThread {
            finishDialog()
            Toast.makeText(this,error ?: "",Toast.LENGTH_SHORT).show()
        }

    }

    override fun requestFault(action: String, mistake: String) {
        // Handled like requestFailureData, except that the message is never null.
        context?.runOnUiThread {
            finishDialog()
            Toast.makeText(this,mistake,Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishDialog(){
        // The refresh layout is skipped if the view has been destroyed before a response arrives.
        view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishRefresh()
        // Closing is requested on every response, including chained ones that never showed the
        // dialog.
        disLoadDialog()
    }
}
