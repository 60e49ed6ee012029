/*
 * Binds SkuBean items into large share cards with image, a decorated name, sale price and an
 * earnings figure, plus separate tap targets for the card and a share button. The name decoration
 * comes from one showTabl lookup. Earnings are the sale price minus the agent price. Both taps
 * report to one listener, which tells them apart by action code: 1 for the card and 2 for share.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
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

class ShareNowBigAdapter(var context:Context, var listData:ArrayList<SkuBean>?) :
    RecyclerView.Adapter<ShareNowBigAdapter.ViewHolder>() {

    /**
     * Null until setAdapterClickListener is called, and taps before then are ignored.
     */
    private var listener:onAdapterAnyListener?=null
    fun setAdapterClickListener(listener:onAdapterAnyListener){
        this.listener=listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view= LayoutInflater.from(context).inflate(R.layout.adapter_share_now_big_item_view,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData?.size?:0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean=listData?.get(position)

        holder.ivImg?.let {
            Glide.with(context)
                .load(bean?.mainImageUrl?.trim())
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6).into(it)
        }

        val name=bean?.productTitle?:"无"
        val have=bean?.haveStatus?:0
        val ta=bean?.sourceType?:0
        val type=bean?.channel?:0
        val mertype=bean?.merchantType?:0
        val brand=bean?.ownBrand?:0
        // Absent fields default to 0. Results 1 to 4 add a label and an icon to the name, and any
        // other result leaves the plain title.
        val table=PublicTools.tools.showTabl(type,ta,have,mertype,brand)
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
        holder.tvJmoney?.let { sales ->
            sales.text= String.format("¥%s", BigDecimal(bean?.priceSales?:0.00).setScale(2,
                RoundingMode.HALF_UP))
        }
        // Missing prices count as 0. For example, a sale price of 99.0 and an agent price of 80.5
        // give 18.5, shown as 18.50 after the prefix. With no agent price, the figure equals the
        // sale price.
        val fee=(bean?.priceSales?:0.0)-(bean?.priceAgent?:0.0)
        // Only a flag of exactly 1 picks the first prefix, and null or any other value picks the
        // second.
        val memFlag=bean?.memberReturnMoneyFlag
        holder.tvEarn?.let { earn ->
            earn.text=String.format("%s%s",if(memFlag!=null&&memFlag==1)"返" else "赚",
                BigDecimal(fee).setScale(2,RoundingMode.HALF_UP))
        }

        holder.cvLay?.let { cv ->
            cv.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    // Card tap: action code 1 with the position captured at bind time.
                    listener?.onAdapterViewClick(position,1,null,null)
                }

            })
        }
        holder.flShare?.let { share->
            share.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Share tap: action code 2, so the listener can tell it apart from a card tap
                    // on the same row.
                    listener?.onAdapterViewClick(position,2,null,null)
                }

            })
        }

    }

    /**
     * Every view lookup is nullable, so an id missing from the layout just skips that view's
     * binding.
     */
    class ViewHolder(view:View):RecyclerView.ViewHolder(view){
        var ivImg:ImageView?=view.findViewById(R.id.iv_img)
        var tvName:TextView?=view.findViewById(R.id.tv_name)
        var cvLay:CardView?=view.findViewById(R.id.cvLay)
        var tvJmoney:TextView?=view.findViewById(R.id.tv_jMoney)
        var tvEarn:TextView?=view.findViewById(R.id.tvEarn)
        var flShare:FrameLayout?=view.findViewById(R.id.flShare)
    }
}
