/*
 * RecyclerView adapter that lists stores. Each row shows the shop name, an ivZeng marker, an
 * optional level label, and a tappable area. A row tap reports the row's position with the fixed
 * code 4 to whatever onAdapterAnyListener is set. The list is held by reference, so its owner must
 * notify the adapter after changing it.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.StoreInfoBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class StoreListAdapter(var context: Context, var listData: ArrayList<StoreInfoBean>) :
    RecyclerView.Adapter<StoreListAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_store_list_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData.get(position)
        holder.tvStoreName?.text = bean.shopName
        var storeSource = bean.storeSource
        // The marker is visible only when storeSource is 1; any other value, null included, hides
        // it.
        holder.ivZeng?.let { it ->
            it.visibility = if (storeSource == 1) View.VISIBLE else View.GONE
        }
        // Both branches set visibility because holders are recycled. Without the else, a row bound
        // after a level-1 store would keep showing that store's label.
        if (bean.storeIdentity == 1) {
            holder.tvLevel?.let { it ->
                it.visibility = View.VISIBLE
                it.text = bean.levelName
            }
        } else {
            holder.tvLevel?.visibility = View.GONE
        }

        // The listener field is read when the tap happens, so one set after binding still receives
        // clicks. The position is the one captured at bind time.
        holder.llLay?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Example: a tap on the third row calls onAdapterViewClick(2, 4, null, null).
                listener?.onAdapterViewClick(position, 4, null, null)
            }
        })
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvStoreName: TextView? = view.findViewById(R.id.tvStoreName)
        var tvLevel: TextView? = view.findViewById(R.id.tvLevel)
        var llLay: LinearLayout? = view.findViewById(R.id.llLay)
        var ivZeng: ImageView? = view.findViewById(R.id.ivZeng)
    }
}
