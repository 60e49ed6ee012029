/*
 * Binds GroupMemBean rows that show the group name, creation time and member count, and sends
 * three kinds of clicks to one onAdapterAnyListener. Each click reports the row position with a
 * code: 1 for the edit text, 2 for the delete icon and 3 for the whole row, with the last two
 * arguments null. The delete icon shows only for groups with no members. Until
 * setAdapterClickListener is called, the safe call on the listener makes every click do nothing.
 */
package com.evnovo.jxih.adapter.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.team.GroupMemBean
import com.evnovo.jxih.iml.onAdapterAnyListener

/**
 * 我的团队-分组
 *
 */
class TeamGroupAdapter(var context: Context,var listData: ArrayList<GroupMemBean>): RecyclerView.Adapter<TeamGroupAdapter.ViewHolder>() {
    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener){
        this.listener = listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_team_group_item_view,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData[position]
        holder.tvName?.text = bean.groupName
        holder.tvCreateTime?.text = bean.groupCreateTime
        // A groupNum of 8 shows as "8人".
        holder.tvTotal?.text = java.lang.String.format("%s人",bean.groupNum)
        //编辑
        holder.tvEditName?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The position is captured when the row is bound, not read at click time.
                listener?.onAdapterViewClick(position,1,null,null)
            }

        })
        //删除
        holder.ivDel?.visibility = if (bean.groupNum==0) View.VISIBLE else View.GONE
        // The icon is GONE unless groupNum is 0, so this code 2 click can come only from an empty
        // group.
        holder.ivDel?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                listener?.onAdapterViewClick(position,2,null,null)
            }

        })
        //列表
        holder.llLay?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                listener?.onAdapterViewClick(position,3,null,null)
            }

        })
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var llLay: LinearLayout? = view.findViewById(R.id.llLay)
        var tvName: TextView? = view.findViewById(R.id.tvName)
        var tvEditName: TextView? = view.findViewById(R.id.tvEditName)
        var ivDel: ImageView? = view.findViewById(R.id.ivDel)
        var tvCreateTime: TextView? = view.findViewById(R.id.tvCreateTime)
        var tvTotal: TextView? = view.findViewById(R.id.tvTotal)
    }
}
