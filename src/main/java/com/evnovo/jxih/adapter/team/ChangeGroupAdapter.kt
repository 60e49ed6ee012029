/*
 * Binds a list of GroupMemBean entries to selectable rows, and greys out and disables a row when
 * its groupNum has reached groupMaxNum or its isHui value is 1. Taps on enabled rows go to the
 * listener set through setAdapterClickListener, with the row position. The adapter only draws each
 * bean's isClick flag, so the caller must update the beans and refresh the list to move the check
 * mark.
 */
package com.evnovo.jxih.adapter.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.team.GroupMemBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

class ChangeGroupAdapter(var context: Context, listData: ArrayList<GroupMemBean>, var groupMaxNum:Int = 30) :
    RecyclerView.Adapter<ChangeGroupAdapter.ViewHolder>() {

    /**
     * Points to the same list object passed to the constructor, so changes the caller makes to
     * that list appear after a notify call.
     */
    var listData = ArrayList<GroupMemBean>()
    private var listener: onAdapterAnyListener? = null
    init {
        this.listData = listData

    }

    fun setAdapterClickListener(listener: onAdapterAnyListener){
        this.listener = listener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_change_group_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    class ViewHolder(view:View) : RecyclerView.ViewHolder(view){

        var ivCheck:ImageView? = null
        var tvName:TextView? = null
        var tvTotal:TextView? = null
        var llLay:RelativeLayout? = null

        init {
            llLay = view.findViewById(R.id.llLay)
            ivCheck = view.findViewById(R.id.ivCheck)
            tvName = view.findViewById(R.id.tvName)
            tvTotal = view.findViewById(R.id.tvTotal)
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val bean = listData[position]
        val groupNum = bean.groupNum

        val hui = bean.isHui
        // Groups that are full or greyed out cannot be selected
        if (groupNum < groupMaxNum && hui != 1) {

            // For example, with groupMaxNum 30, a group with groupNum 29 and isHui 0 takes this
            // branch and stays enabled, while a group with groupNum 30 falls to the else branch
            // and is disabled.
            holder.tvName?.setTextColor(context.resources.getColor(R.color.hui_66))
            holder.tvTotal?.setTextColor(context.resources.getColor(R.color.hui_99))

            holder.llLay?.isEnabled = true


        } else {

            holder.tvName?.setTextColor(context.resources.getColor(R.color.hui_cb))
            holder.tvTotal?.setTextColor(context.resources.getColor(R.color.hui_cb))

            holder.llLay?.isEnabled = false

        }

        // The listener is attached on every bind, but a disabled row fires no click callback, so
        // only selectable groups reach the listener, with the position captured at bind time.
        holder.llLay?.setOnClickListener{
            listener?.onAdapterViewClick(position , null , null , null)
        }

        if(bean.isClick){
            holder.ivCheck?.setImageResource(R.mipmap.group_true)

        }else{
            holder.ivCheck?.setImageResource(R.mipmap.group_false)

        }

        holder.tvName?.text = bean.groupName

        holder.tvTotal?.text = String.format("小组人数：%s人" , groupNum)


    }




}
