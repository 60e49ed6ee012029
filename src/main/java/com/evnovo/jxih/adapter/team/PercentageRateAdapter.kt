/*
 * Produces a fixed list of rows for a rate view, with no data source behind it. Binding only
 * alternates the row backgrounds: even positions get a tinted rounded shape and odd positions
 * plain white.
 */
package com.evnovo.jxih.adapter.team

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.iml.onAdapterAnyListener

//查看利率
class PercentageRateAdapter(var context:Context): RecyclerView.Adapter<PercentageRateAdapter.ViewHolder>(){

    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //缓存管理器：复用已经创建的界面缓存集合
        /*缓存机制：
           当屏幕上的视图需要销毁时，会将其视图缓存到缓存管理器中
           当需要创建视图时，先检索一下缓存管理器中是否有，如果有直接获取
           如果缓存管理器中没有，再去绑定一个*/
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_see_rate_item_view,parent,false)
        //不会马上把缓存缓存管理器中的缓存视图，绑定到RecyclerView上，会先缓存（被设定为脏视图状态）
        //最终对脏视图进行一次界面绑定
        return ViewHolder(view)
    }


    /**
     * The row count is the constant 20, so exactly twenty rows are created whatever the data.
     */
    override fun getItemCount(): Int {
        return 20
    }

    //条目显示的内部样式：根据数据刷新内部界面
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Every bind sets a background in both branches, because a recycled holder would otherwise
        // keep the previous row's look. Positions 0, 2, 4 get the shape and 1, 3, 5 get white.
        if(position%2==0){
            holder.llLay?.background = context.resources.getDrawable(R.drawable.red_fff8_10_cricle_shape_bg)
        }else{
            holder.llLay?.setBackgroundColor(context.resources.getColor(R.color.white))
        }
    }

    /**
     * Looks up the rate, money and row layout views once per inflated row; only llLay is used in
     * binding.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvRate: TextView? = null
        var tvMoney: TextView? = null
        var llLay: LinearLayout? = null
        init {
            tvRate = view.findViewById(R.id.tvRate)
            tvMoney= view.findViewById(R.id.tvMoney)
            llLay = view.findViewById(R.id.llLay)
        }
    }
}
