/*
 * Shows payment options as RecyclerView rows, each with a label and icon chosen by its numeric pay
 * code and a check mark when the bean's isChecked is set. onCreateViewHolder inflates each row and
 * ViewHolder finds its views once. onBindViewHolder fills the row from listData by position. A tap
 * only reports the row position to the listener; nothing here changes isChecked, so the caller
 * must update the beans and refresh the list to move the check mark.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.PayMentBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

class PayMentAdapter(var context: Context, var listData:ArrayList<PayMentBean>): RecyclerView.Adapter<PayMentAdapter.ViewHolder>() {

    /**
     * Null until setAdapterClickListener is called; taps made before then are dropped by the safe
     * call.
     */
    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }


    class ViewHolder(view: View):RecyclerView.ViewHolder(view) {
        var tvPayName: TextView? = null
        var ivChecked: ImageView? = null
        var rlPayLay: RelativeLayout? = null

        init {
            tvPayName = view.findViewById(R.id.tvPayName)
            ivChecked = view.findViewById(R.id.ivChecked)
            rlPayLay = view.findViewById(R.id.rlPayLay)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_pay_ment_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = listData[position]
        val checked = data.isChecked
        val payType = data.payType
        // Codes 1 and 2 share one label and icon, as do 8 and 16; any other code leaves the row's
        // text and icon as they were.
        when (payType) { //1、2微信 4支付宝 8、16云闪付
            1,2 ->{
                holder.tvPayName?.text = "微信支付"

                val drawable = context.resources.getDrawable(R.mipmap.wx_choose)
                // setCompoundDrawables draws nothing without bounds, so the icon is given its
                // minimum size, e.g. a 48 by 48 icon gets bounds 0,0,48,48.
                drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
                holder.tvPayName?.setCompoundDrawables(drawable,null,null,null)
            }
            4 ->{
                holder.tvPayName?.text = "支付宝支付"

                val drawable = context.resources.getDrawable(R.mipmap.zfb_choose)
                drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
                holder.tvPayName?.setCompoundDrawables(drawable,null,null,null)
            }
            8 ,16->{
                holder.tvPayName?.text = "云闪付支付"

                val drawable = context.resources.getDrawable(R.mipmap.ysf_choose)
                drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
                holder.tvPayName?.setCompoundDrawables(drawable,null,null,null)
            }
            else ->{

            }
        }

        // INVISIBLE rather than GONE keeps the check mark's space, so the row lays out the same
        // whether checked or not.
        holder.ivChecked?.visibility = if (checked){
            View.VISIBLE
        }else{
            View.INVISIBLE
        }

        holder.rlPayLay?.setOnClickListener {
            listener?.onAdapterViewClick(position, null, null, null)
        }
    }
}
