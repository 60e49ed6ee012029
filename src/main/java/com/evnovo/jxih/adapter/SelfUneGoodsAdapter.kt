/*
 * Binds a nullable list of SkuBean items into card rows: image, a name with an optional tag icon,
 * sold count, a struck-through cost price, a sale price and an activity label. Each bind reads one
 * bean, replaces missing fields with defaults, and writes every text view so a recycled row keeps
 * nothing from its last item. Card taps go to one listener, and they do nothing until
 * setAdapterClickListener has been called.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

class SelfUneGoodsAdapter(var context:Context,var listData:ArrayList<SkuBean>?) :
    RecyclerView.Adapter<SelfUneGoodsAdapter.ViewHolder>() {

    /**
     * Stays null until setAdapterClickListener runs, so the click handler's safe call skips taps
     * made before that.
     */
    private var listener:onAdapterAnyListener?=null
    fun setAdapterClickListener(listener:onAdapterAnyListener){
        this.listener=listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view= LayoutInflater.from(context).inflate(R.layout.adapter_goods_self_une_item_view,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no row is ever bound against it.
        return listData?.size?:0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean=listData?.get(position)

        holder.ivImg?.let {
            Glide.with(context)
                .load(bean?.mainImageUrl)
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6).into(it)
        }

        val name= bean?.productTitle?:"无"
        val have= bean?.haveStatus?:0
        val ta= bean?.sourceType?:0
        val type= bean?.channel?:0
        val mertype=bean?.merchantType?:0
        val brand=bean?.ownBrand?:0
        // The five fields default to 0 when absent. showTabl's result picks the name decoration,
        // and any result other than 1 to 4 shows the plain title.
        val table= PublicTools.tools.showTabl(type,ta,have,mertype,brand)
        if (table == 1) {
            holder.tvName?.let { n ->
                n.text = PublicTools.tools.strAddDrawble(context,2,"自营 $name",R.mipmap.self_zy)
            }
        } else if (table == 2) {
            holder.tvName?.let { n ->
                n.text = PublicTools.tools.strAddDrawble(context,3,"星辰客 $name",R.mipmap.xck_flag)
            }
        }else if (table == 3) {
            holder.tvName?.let { n ->
                n.text = PublicTools.tools.strAddDrawble(context,4,"自营闪购 $name",R.mipmap.zysg_flag)
            }
        } else if (table == 4) {
            holder.tvName?.let { n ->
                n.text = PublicTools.tools.strAddDrawble(context,4,"自主品牌 $name",R.mipmap.zzpp_flag)
            }
        } else {
            holder.tvName?.let { n ->
                n.text=name
            }
        }
        holder.tvSaleCount?.let { sale->
            sale.text= String.format("已售%s",bean?.numSales)
        }
        holder.tvOldMoney?.let { cost ->
            cost.text= String.format("¥%s", BigDecimal(bean?.priceCost?:0.00).setScale(2,
                RoundingMode.HALF_UP))
            // OR-ing the flag keeps the paint's other flags, and setting it again on a recycled
            // holder changes nothing.
            cost.paint.flags= cost.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        holder.tvJmoney?.let { sales ->
            sales.text= String.format("¥%s", BigDecimal(bean?.priceSales?:0.00).setScale(2,
                RoundingMode.HALF_UP))
        }
        // Both branches write the label, so a recycled row never shows the previous item's text.
        if(bean?.selfBuyType==1){
            holder.tvActType?.let { type ->
                type.text="活动"
            }
        }else{
            holder.tvActType?.let { type ->
                type.text="惊"
            }
        }
        holder.cvLay?.let {
            it.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    // Reports the position captured at bind time with action code 2 and null
                    // extras.
                    listener?.onAdapterViewClick(position,2,null,null)
                }

            })

        }

    }

    /**
     * Every lookup is nullable, so a layout without one of these ids just skips that view during
     * binding.
     */
    class ViewHolder(view:View):RecyclerView.ViewHolder(view){
        var ivImg:ImageView?=view.findViewById(R.id.iv_img)
        var tvName:TextView?=view.findViewById(R.id.tv_name)
        var tvSaleCount:TextView?=view.findViewById(R.id.tv_sale_count)
        var tvOldMoney:TextView?=view.findViewById(R.id.tv_oldMoney)
        var tvJmoney:TextView?=view.findViewById(R.id.tv_jMoney)
        var cvLay:CardView?=view.findViewById(R.id.cvLay)
        var tvActType:TextView?=view.findViewById(R.id.tvActType)
    }
}
