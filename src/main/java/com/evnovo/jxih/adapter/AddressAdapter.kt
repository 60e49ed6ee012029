/*
 * Turns a nullable LinkedList of AddressBean entries into address rows for a RecyclerView and
 * passes row taps to one onAdapterAnyListener. onCreateViewHolder inflates each row, ViewHolder
 * caches its views, and onBindViewHolder fills in the name, initial, phone and joined address.
 * Taps made before setAdapterClickListener is called are dropped.
 */
package com.evnovo.jxih.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.AddressBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

import java.util.LinkedList

class AddressAdapter(var context: Context, var listData: LinkedList<AddressBean>?) :
    RecyclerView.Adapter<AddressAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_address_item_view, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list shows zero rows instead of throwing.
        return listData?.size ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)
        holder.tvName?.text = bean?.contactPerson ?: "无"
        // The initial is the first character of the contact name, so "Li Wei" gives "L"; when the
        // name is null, the placeholder's first character is used.
        holder.tvShou?.text = (bean?.contactPerson ?: "无").take(1)
        holder.tvPhone?.text = bean?.mobile

        // This is typed Any so it can be compared with the Int 1 below. A missing flag becomes an
        // empty string, so it never counts as the default address.
        val default: Any = bean?.addressDefault ?: ""
        // Null parts become empty strings, so a missing city leaves two spaces side by side.
        val address = String.format(
            "%s %s %s %s %s", bean?.addressProvince ?: "",
            bean?.addressCity ?: "", bean?.addressDistrict ?: "",
            bean?.addressStreet ?: "", bean?.addressDetail ?: ""
        )
        if (default == 1) holder.tvAddress?.text = PublicTools.getTools()
            .strAddDrawble(context, 1, "默 $address", R.mipmap.adr_default)
        else holder.tvAddress?.text = address

        //修改
        holder.tvEdit?.setOnClickListener {
            // Codes 1, 2 and 3 tell the listener which control was tapped. The last two arguments
            // are always null here.
            listener?.onAdapterViewClick(position, 1, null, null)
        }
        //删除
        holder.delBtn?.setOnClickListener {
            listener?.onAdapterViewClick(position, 2, null, null)
        }
        //点击行
        holder.llLay?.setOnClickListener {
            listener?.onAdapterViewClick(position, 3, null, null)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvName: TextView? = view.findViewById(R.id.tvName)
        var tvPhone: TextView? = view.findViewById(R.id.tvPhone)
        var tvAddress: TextView? = view.findViewById(R.id.tvAddress)
        var tvEdit: TextView? = view.findViewById(R.id.tvEdit)
        var delBtn: Button? = view.findViewById(R.id.delBtn)
        var tvShou: TextView? = view.findViewById(R.id.tvShou)
        var llLay: LinearLayout? = view.findViewById(R.id.llLay)
    }
}
