/*
 * A lazily loaded fragment that shows either a business list or an empty placeholder, chosen by a
 * string argument, and logs search terms posted on the event bus. newInstance stores the argument
 * in the bundle, and onCreate reads it back into params. onActivityCreated then runs initView,
 * initData and initListener in that order, so visibility is decided before the adapter and the
 * load-more listener are attached. Load-more requests nothing and only ends the footer animation.
 */
package com.evnovo.jxih.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.BusinessAdapter
import com.evnovo.jxih.base.BaseLazyLoadFragment
import com.evnovo.jxih.iml.MyParms
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

class SearchFragment: BaseLazyLoadFragment(),OnLoadMoreListener{

    var businessFragment:BusinessAdapter?=null

    /**
     * This is an instance method, so a caller needs an existing SearchFragment to get a new,
     * separate one whose bundle carries params under MyParms.PARAMS.
     */
    fun newInstance(params:String):SearchFragment{
        val bundle = Bundle()
        bundle.putString(MyParms.PARAMS, params)
        val fragment = SearchFragment()
        fragment.arguments = bundle
        return fragment
    }

    var params :String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // If the key is missing, params stays null and the log prints an empty string.
            params = arguments?.getString(MyParms.PARAMS)
            Log.e("fragment",params?:"")
        }
    }

    override fun initView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_search_view,container,false)

    }

    override fun initEvent() {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        // Putting the literal first keeps a null params from throwing; null takes the list branch.
        // For example, params "11" hides rvList and shows llEmpty.
        if("11" == params){
            requireView().findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llEmpty).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llEmpty).visibility = View.GONE
        }
    }

    override fun initData() {
        // activity!! throws if the fragment is detached; the adapter starts with no data.
        businessFragment = BusinessAdapter(this.activity!!,null)
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this.activity!!)
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = businessFragment
    }

    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Ends the load-more animation after a 2000 ms delay without loading anything.
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore(2000)
    }

    override fun onLazyLoad() {
        // The fragment is the lifecycle owner, so the observer is tied to this fragment's
        // lifecycle; each posted term is logged beside params.
        LiveEventBus
            .get("search", String::class.java)
            .observe(this, object : Observer<String> {
                override fun onChanged(t: String) {
                        Log.e("search",params+"----"+t)
                }
            })
    }

}
