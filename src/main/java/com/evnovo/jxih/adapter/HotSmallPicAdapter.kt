/*
 * Binds SkuBean items into small-picture product rows for a RecyclerView: image, title, sales and
 * struck-through original price, sales count, and a set of badge TextViews. onBindViewHolder first
 * sets each badge's visibility from the bean's flags and from the code PublicTools.tools.showTabl
 * returns. A final alignment step may then override the tvXck badge, so it must stay after the
 * badge checks. A tap on the row layout reports action code 1 to the listener from
 * setAdapterClickListener.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

import java.math.BigDecimal
import java.math.RoundingMode

class HotSmallPicAdapter(var context: Context, var listData: ArrayList<SkuBean>?) : RecyclerView.Adapter<HotSmallPicAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       return ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_hot_samll_pic_item_view, parent, false))
    }

    override fun getItemCount(): Int {
       // A null list yields zero items, so binding never reads from it.
       return listData?.size?:0
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
      var bean:SkuBean? = listData?.get(position)

      viewHolder.let {
          // As in the big-picture adapter, the URL is trimmed, and a null URL shows the shared
          // ic_image_6 drawable.
          it.ivImg?.let { img ->
              Glide.with(context).load(if(bean?.mainImageUrl!=null){bean?.mainImageUrl!!.trim()}else null).placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(img)
          }
      }

      var title:String = bean?.productTitle?:"无"
      viewHolder.tvTitle?.text = title

        // Both prices round HALF_UP to two decimals, so 19.9 shows as ¥19.90 and a missing price
        // as ¥0.00.
        viewHolder.tvSalePrice?.text = String.format("¥%s",BigDecimal(bean?.priceSales?:0.00).setScale(2, RoundingMode.HALF_UP))
        viewHolder.tvOldMoney?.text = String.format("¥%s",BigDecimal(bean?.priceCost?:0.00).setScale(2, RoundingMode.HALF_UP))
        viewHolder.tvOldMoney?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
        // A missing sales count is shown as 0.
        viewHolder.tvSaleCount?.text = String.format("销量：%s",bean?.numSales?:0)

        var haveStatus:Int =  bean?.haveStatus?:0
        var sourceType:Int = bean?.sourceType?:0
        var channel:Int = bean?.channel?:0
        var merchantType:Int = bean?.merchantType?:0
        var ownBrand:Int = bean?.ownBrand?:0

        // Missing flags default to 0 before the code is computed, and the three code checks below
        // use it.
        var xhhType:Int = PublicTools.tools.showTabl(channel,sourceType,haveStatus,merchantType,ownBrand)
        var isHot:Int? = bean?.hotStatus
        var isNew:Int? = bean?.theNewStatus

        // The hot and new badges show only for a value of exactly 1; null, 0 or any other value
        // hides them with GONE, which frees their space.
        if(isHot == null || isHot != 1){
            viewHolder.tvHot?.visibility = View.GONE
        }else{
            viewHolder.tvHot?.visibility = View.VISIBLE
        }

        if(isNew == null || isNew != 1){
            viewHolder.tvNew?.visibility = View.GONE
        }else{
            viewHolder.tvNew?.visibility = View.VISIBLE
        }

        // tvZy, tvXck and tvZysg each test a different value of the same code, so at most one is
        // visible, and codes other than 1 to 3 hide all three.
        if(xhhType == 1){ //自营
            viewHolder.tvZy?.visibility = View.VISIBLE
        }else{
            viewHolder.tvZy?.visibility = View.GONE
        }

        if(xhhType == 2){
            viewHolder.tvXck?.visibility = View.VISIBLE //星辰客
        }else{
            viewHolder.tvXck?.visibility = View.GONE
        }

        if(xhhType == 3){
            viewHolder.tvZysg?.visibility = View.VISIBLE //自营闪购
        }else{
            viewHolder.tvZysg?.visibility = View.GONE
        }

        // This badge follows ownBrand directly, not the showTabl code.
        if(ownBrand == 1){ //自营品牌
            viewHolder.tvZypb?.visibility = View.VISIBLE
        }else{
            viewHolder.tvZypb?.visibility = View.GONE
        }

        //齐头
        if(isHot == null || isHot != 1){
            // With neither hot nor new showing, a nonzero haveStatus, ownBrand not 1 and
            // sourceType not 2, tvXck becomes INVISIBLE, which keeps its space so the row lines
            // up. For example, hotStatus null, theNewStatus 0, haveStatus 1, ownBrand 0 and
            // sourceType 1 give INVISIBLE even when the code was 2 and had just made it VISIBLE.
            if(isNew == null || isNew != 1){
                if(haveStatus!=0 &&  ownBrand != 1 && sourceType != 2){
                    viewHolder.tvXck?.visibility = View.INVISIBLE //星辰客
                }
            }
        }


        viewHolder.let {
            // The position is the one captured when the holder is bound, and this row has no share
            // action.
            it.rlLay?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onAdapterViewClick(position, 1, null, null)
                }
            })
        }


    }


    /**
     * Each view is looked up once per holder and stays null if the layout lacks its id, so every
     * use in onBindViewHolder goes through a safe call.
     */
    class ViewHolder( view:View): RecyclerView.ViewHolder(view){
        var ivImg:ImageView? = null
        var tvTitle:TextView? = null
        var tvZypb:TextView? = null //自营品牌
        var tvZy:TextView? = null //自营
        var tvHot:TextView? = null //热卖
        var tvNew:TextView? = null //新品
        var tvSalePrice:TextView? = null // 现价
        var tvOldMoney:TextView? = null //原价
        var tvSaleCount:TextView? = null // 销量
        var tvXck:TextView? = null //星辰客
        var rlLay:RelativeLayout? = null
        var tvZysg:TextView? = null //自营闪购
        init {
            ivImg = view?.findViewById(R.id.ivImg)
            tvTitle = view?.findViewById(R.id.tvTitle)
            tvZypb = view?.findViewById(R.id.tvZypb)
            tvZy = view?.findViewById(R.id.tvZy)
            tvHot = view?.findViewById(R.id.tvHot)
            tvNew = view?.findViewById(R.id.tvNew)
            tvSalePrice = view?.findViewById(R.id.tvSalePrice)
            tvOldMoney = view?.findViewById(R.id.tvOldMoney)
            tvSaleCount = view?.findViewById(R.id.tvSaleCount)
            tvXck = view?.findViewById(R.id.tvXck)
            rlLay = view?.findViewById(R.id.rlLay)
            tvZysg = view?.findViewById(R.id.tvZysg)
        }
    }
}
