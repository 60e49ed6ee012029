/*
 * Inflates one inside-item row for each OrderRecordsBean in a RecyclerView. The row count follows
 * the size of the list, and each row's image, text and layout views are cached in ViewHolder.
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
import com.evnovo.jxih.bean.OrderRecordsBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class MyAfterSalseInnerAdapter(
    var context: Context,
    var listener: onAdapterAnyListener?,
    var listData: List<OrderRecordsBean>
) : RecyclerView.Adapter<MyAfterSalseInnerAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.adapter_my_after_salse_inside_item_view,
                parent,
                false
            )
        )
    }

    /**
     * listData cannot be null, so an empty list gives zero rows.
     */
    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    /**
     * Looks the views up once per inflated row. Each field is nullable because findViewById
     * returns null when the layout has no such id.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImg: ImageView? = view.findViewById(R.id.ivImg)//商品图片
        var tvTitle: TextView? = view.findViewById(R.id.tvTitle)//商品名称
        var tvMoney: TextView? = view.findViewById(R.id.tvMoney)//商品单价
        var tvSpec: TextView? = view.findViewById(R.id.tvSpec)//商品规格
        var tvCount: TextView? = view.findViewById(R.id.tvCount)//商品数量
        var rlLay: RelativeLayout? = view.findViewById(R.id.rlLay)//内框
    }
}
