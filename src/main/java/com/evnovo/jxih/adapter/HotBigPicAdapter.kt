/*
 * Binds SkuBean items into large-picture product cards for a RecyclerView. onCreateViewHolder
 * inflates the card, and ViewHolder looks up its views once. onBindViewHolder fills the image, a
 * labelled title, a struck-through cost price and the sales price. Taps on the card and on the
 * share frame go to the one listener from setAdapterClickListener, as codes 1 and 2; while no
 * listener is set, taps do nothing.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.graphics.Paint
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

class HotBigPicAdapter(var context: Context, var listData: ArrayList<SkuBean>?) : RecyclerView.Adapter<HotBigPicAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       return ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_hot_big_pic_item_view, parent, false))
    }

    override fun getItemCount(): Int {
       // A null list counts as empty, so RecyclerView never binds a position that would read from
       // it.
       return listData?.size?:0
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
      var bean:SkuBean? = listData?.get(position)

      viewHolder.let {
          // The URL is trimmed first, and a missing URL is loaded as null; placeholder and error
          // are the same ic_image_6 drawable, so the slot shows it in either case.
          it.ivImg?.let { img ->
              Glide.with(context).load(if(bean?.mainImageUrl!=null){bean?.mainImageUrl!!.trim()}else null).placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(img)
          }
      }

        var title:String = bean?.productTitle?:"无"
        var haveStatus:Int =  bean?.haveStatus?:0
        var sourceType:Int = bean?.sourceType?:0
        var channel:Int = bean?.channel?:0
        var merchantType:Int = bean?.merchantType?:0
        var ownBrand:Int = bean?.ownBrand?:0

        // Any missing bean field becomes 0 before this call, and the returned code picks the title
        // label below.
        var xhhType:Int = PublicTools.tools.showTabl(channel,sourceType,haveStatus,merchantType,ownBrand)



        // Each branch puts a label before the title and passes strAddDrawble a count equal to the
        // label's length without the space (2, 3, 4, 4) plus a drawable; any code other than 1 to
        // 4 shows the plain title.
        if(xhhType == 1){
            viewHolder.tvName?.text = PublicTools.tools.strAddDrawble(context,2,"自营 "+title,R.mipmap.self_zy)  // 自营
        }
        else if(xhhType == 2){
            viewHolder.tvName?.text = PublicTools.tools.strAddDrawble(context,3,"星辰客 "+title,R.mipmap.xck_flag) //星辰客
        }
        else if(xhhType == 3){
            viewHolder.tvName?.text = PublicTools.tools.strAddDrawble(context,4,"自营闪购 "+title,R.mipmap.zysg_flag) //自营闪购
        }
        else if(xhhType == 4){
            viewHolder.tvName?.text = PublicTools.tools.strAddDrawble(context,4,"自主品牌 "+title,R.mipmap.zzpp_flag) //自主品牌
        }else{
            viewHolder.tvName?.text = title
        }

        viewHolder.let {
            // Scale 2 with HALF_UP turns 19.9 into ¥19.90 and a missing price into ¥0.00.
            it.tvJmoney?.text = String.format("¥%s",BigDecimal(bean?.priceCost?:0.00).setScale(2, RoundingMode.HALF_UP))
        }
        // ORing the flag in can't clear it, so rebinding a recycled holder keeps the
        // strike-through.
        viewHolder.tvJmoney?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }

        viewHolder.let {
            it.tvEarn?.text = String.format("%s",BigDecimal(bean?.priceSales?:0.00).setScale(2, RoundingMode.HALF_UP))
        }


        viewHolder.let {
            // The position is captured when the holder is bound, so the click reports that value
            // with action code 1.
            it.cvLay?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    listener?.onAdapterViewClick(position,1,null,null)
                }
            })
        }

        viewHolder.let {
            it.flShare?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onAdapterViewClick(position, 2, null, null)
                }
            })
        }


    }


    /**
     * A field stays null if the layout lacks its id, so each use in onBindViewHolder goes through
     * a safe call.
     */
    class ViewHolder( view:View): RecyclerView.ViewHolder(view){
        var ivImg:ImageView? = null
        var tvName:TextView? = null
        var cvLay:CardView? = null
        var tvJmoney:TextView? = null
        var tvEarn:TextView? = null
        var flShare:FrameLayout? = null
        init {
            ivImg = view?.findViewById(R.id.ivImg)
            tvName = view?.findViewById(R.id.tvName)
            cvLay = view?.findViewById(R.id.cvLay)
            tvJmoney = view?.findViewById(R.id.tvJmoney)
            tvEarn = view?.findViewById(R.id.tvEarn)
            flShare = view?.findViewById(R.id.flShare)
        }
    }
}
