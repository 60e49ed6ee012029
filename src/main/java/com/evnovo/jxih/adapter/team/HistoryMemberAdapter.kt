/*
 * Lists past members of a team, one row per HistoryMemBean in listData. Each row shows the avatar,
 * nickname, the span of time spent in the team and the in-team sales amount, rounded to two
 * decimals. A listener can be stored through setAdapterClickListener.
 */
package com.evnovo.jxih.adapter.team

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.team.HistoryMemBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.google.android.material.imageview.ShapeableImageView

import java.math.BigDecimal
import java.math.RoundingMode

//团队成员
class HistoryMemberAdapter(var context:Context,var listData:ArrayList<HistoryMemBean>):RecyclerView.Adapter<HistoryMemberAdapter.ViewHolder>(){

    private var listener:onAdapterAnyListener? = null
    fun setAdapterClickListener(listener:onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //缓存管理器：复用已经创建的界面缓存集合
        /*缓存机制：
           当屏幕上的视图需要销毁时，会将其视图缓存到缓存管理器中
           当需要创建视图时，先检索一下缓存管理器中是否有，如果有直接获取
           如果缓存管理器中没有，再去绑定一个*/
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_history_member_item_view,parent,false)
        //不会马上把缓存缓存管理器中的缓存视图，绑定到RecyclerView上，会先缓存（被设定为脏视图状态）
        //最终对脏视图进行一次界面绑定
        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        return listData.size
    }

    //条目显示的内部样式：根据数据刷新内部界面
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val bean = listData[position]
        // Loads photoUrl without a transform, with the default head image as the placeholder and
        // the error image.
        holder.ivHead?.let { Glide.with(context).load(bean.photoUrl)
            .placeholder(R.mipmap.default_circle_head)
            .error(R.mipmap.default_circle_head).into(it) }
        holder.tvName?.text = bean.customerNickName?:""
        // Missing times become empty text. For example, a joinTime of "A" with a null quitTime
        // gives "团内时间：A - ".
        holder.tvTime?.text = String.format("团内时间：%s - %s",bean.joinTime?:"",bean.quitTime?:"")
        // Rounds half up to two places, so 10.5 shows as 10.50 and 3.4567 as 3.46. toPlainString
        // keeps the value out of exponent form such as 1E+3.
        holder.tvSaleMoney?.text = String.format("团内销售额度：%s元",BigDecimal(bean.saleAmount).setScale(2, RoundingMode.HALF_UP).toPlainString())
    }

    /**
     * Resolves the four subviews when the holder is built; each is null if the layout has no view
     * with that id.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivHead: ShapeableImageView? = view.findViewById(R.id.ivHead)
        var tvName: TextView? = view.findViewById(R.id.tvName)
        var tvTime:TextView? = view.findViewById(R.id.tvTime)
        var tvSaleMoney:TextView? = view.findViewById(R.id.tvSaleMoney)
    }
}
