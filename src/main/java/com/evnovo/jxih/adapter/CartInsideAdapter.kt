/*
 * Binds a cart group's product list into RecyclerView rows, showing selection, image, title, tag,
 * spec, price, quantity and stock warnings for each product. Each bind reads one
 * CartBean.ProductListBean and sets every view from it. Every user action is sent back through the
 * listener's onAdapterViewClick with the row position, the outer parentPosition, an action code
 * and a checked flag. Rows are recycled, so a bind must overwrite or clear state left by an
 * earlier item. The checkbox and plus/minus controls are wired only for items that are available.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.CartBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * parentPosition is never used for layout; it is passed back unchanged in every callback so the
 * listener knows which outer group the row belongs to. A null listener makes every click a no-op.
 */
class CartInsideAdapter(
    var context: Context,
    var listData: List<CartBean.ProductListBean>?,
    var listener: onAdapterAnyListener?,
    var parentPosition: Int
) : RecyclerView.Adapter<CartInsideAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_cart_inside_item_view, parent,false))
    }

    /**
     * A null list yields zero rows, so onBindViewHolder is never reached with a null listData.
     */
    override fun getItemCount() = listData?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)
        if (bean?.isChecked == true) {
            holder.ivChecked?.setImageResource(R.mipmap.defalut_true)
        } else {
            holder.ivChecked?.setImageResource(R.mipmap.defalut_false)
        }
        //商品图片
        holder.ivImg?.let {
            Glide.with(context)
                .load(bean?.attachmentUrl?.trim())
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(it)
        }
        // A missing stockNum defaults to 0, so an item without stock data is treated as out of
        // stock and locked.
        val status = bean?.status
        val stockNum = bean?.stockNum ?: 0
        val seckillStatus = bean?.seckillStatus
        //商品下架、无货或已抢完时显示提示，否则隐藏
        if (status == 1 || status == 4 || status == 8 || stockNum == 0 || seckillStatus == 2) {
            holder.tvOutStock?.visibility = VISIBLE
            // The listeners are cleared because a recycled holder may still carry listeners from
            // an available item bound earlier; without this, a locked row would still send
            // actions.
            holder.ivChecked?.setOnClickListener(null)
            holder.ivChecked?.isClickable = false
            holder.tvReduce?.setOnClickListener(null)
            holder.tvReduce?.isClickable = false
            holder.tvAdd?.setOnClickListener(null)
            holder.tvAdd?.isClickable = false
            // Precedence for the label is zero stock first, then seckillStatus 2, then the status
            // values. For example, an item with status 4 and stockNum 0 shows "无货".
            if (stockNum == 0) {
                holder.tvOutStock?.text = "无货"
            } else {
                if (seckillStatus == 2) {
                    holder.tvOutStock?.text = "已抢完"
                } else {
                    holder.tvOutStock?.text = "已下架"
                }
            }
        } else {
            holder.tvOutStock?.visibility = GONE
            //复选框
            holder.ivChecked?.setOnClickListener {
                // Sends action 2 with the inverted checked state, so the listener receives the
                // state the item should switch to rather than its current one.
                listener?.onAdapterViewClick(position, parentPosition, 2, !(bean?.isChecked ?: false))
            }
            //减少
            holder.tvReduce?.setOnClickListener {
                // Minus (4) and plus (5) pass the current checked state, not a toggled one.
                listener?.onAdapterViewClick(position, parentPosition, 4, bean?.isChecked ?: false)
            }
            //增加
            holder.tvAdd?.setOnClickListener {
                listener?.onAdapterViewClick(position, parentPosition, 5, bean?.isChecked ?: false)
            }
        }

        //商品标题
        holder.tvDesc?.text = bean?.productTitle ?: "无"
        //商品标签
        val haveStatus = bean?.haveStatus ?: 0
        val sourceCtype = bean?.sourceType ?: 0
        val neededStatus = bean?.channel ?: 0
        val vdrFlag = bean?.merchantType ?: 0
        val ownBrand = bean?.ownBrand ?: 0
        // Only results 1 to 4 produce a tag. Any other value hides the tag view so a recycled row
        // does not keep an old label.
        val showTabl = PublicTools.tools.showTabl(neededStatus, sourceCtype, haveStatus, vdrFlag, ownBrand)
        when(showTabl) {
            1 -> { //自营
                holder.tvGoodsStyle?.visibility = VISIBLE
                holder.tvGoodsStyle?.text = "自营"
                holder.tvGoodsStyle?.setTextColor(ContextCompat.getColor(holder.tvGoodsStyle!!.context,R.color.orange_fe))
                holder.tvGoodsStyle?.background = ContextCompat.getDrawable(context, R.drawable.orange_fdf_shape)
            }
            2 -> { //星辰客
                holder.tvGoodsStyle?.visibility = VISIBLE
                holder.tvGoodsStyle?.text = "星辰客"
                holder.tvGoodsStyle?.setTextColor(ContextCompat.getColor(holder.tvGoodsStyle!!.context,R.color.blue_73))
                holder.tvGoodsStyle?.background = ContextCompat.getDrawable(context, R.drawable.blue_f7_shape)
            }
            3 -> { //自营闪购
                holder.tvGoodsStyle?.visibility = VISIBLE
                holder.tvGoodsStyle?.text = "自营闪购"
                holder.tvGoodsStyle?.setTextColor(ContextCompat.getColor(holder.tvGoodsStyle!!.context,R.color.blue_7c))
                holder.tvGoodsStyle?.background = ContextCompat.getDrawable(context, R.drawable.blue_7c_shape)
            }
            4 -> { //自有品牌
                holder.tvGoodsStyle?.visibility = VISIBLE
                holder.tvGoodsStyle?.text = "自有品牌"
                holder.tvGoodsStyle?.setTextColor(ContextCompat.getColor(holder.tvGoodsStyle!!.context,R.color.red_f5))
                holder.tvGoodsStyle?.background = ContextCompat.getDrawable(context, R.drawable.red_fdf_shape)
            }
            else -> {
                holder.tvGoodsStyle?.visibility = GONE
            }
        }
        // A JSON parse failure in ownFeat or a price formatting error lands in the catch. The row
        // then shows "无" for the spec and a zero price.
        try {
            //商品型号ownFeat  规格参数specParams及其组合
            val ownFeat = bean?.ownFeat ?: ""
            if (TextUtils.isEmpty(ownFeat)) {
                holder.tvSpec?.text = ""
            } else {
                // ownFeat is read as a JSON array of SpecParamsBean, and each vals value is joined
                // with a trailing space. For example, [{"vals":"Red"},{"vals":"XL"}] becomes "Red
                // XL ".
                val listBeans = JSON.parseArray(ownFeat, SpecParamsBean::class.java)
                if (!listBeans.isNullOrEmpty() && listBeans.size > 0) {
                    val sbu = StringBuffer()
                    for (cLBean in listBeans) {
                        sbu.append("${cLBean.vals} ")
                    }
                    holder.tvSpec?.text = sbu
                } else {
                    holder.tvSpec?.text = ""
                }
            }
            //可售价格
            //首先是保留两位小数
            val priceSales = bean?.priceSales ?: 0.toDouble()
            // BigDecimal(double) takes the exact binary value before rounding HALF_UP to two
            // places. For example, 12.5 becomes "12.50", and because 2.675 is stored just below
            // itself it becomes "2.67".
            val priceStr = String.format("%s", BigDecimal(priceSales).setScale(2, RoundingMode.HALF_UP))
            //屏幕上字体变小处理
            if (priceStr.contains(".")) {
                // For "12.50" the point is at index 2, so the range passed is 2 to 5, covering
                // ".50".
                val indeX = priceStr.indexOf(".")
                //正常字体显示整数
                //设置小数点后面的一般大小
                holder.tvMoney?.text = PublicTools.tools.strNorToSmaller(priceStr, indeX, priceStr.length)
            } else {
                holder.tvMoney?.text = priceStr
            }
        } catch (e: Exception) {
            e.printStackTrace()
            holder.tvSpec?.text = "无"
            // Same split as above: "0.00" from index 1 to 4.
            holder.tvMoney?.text = PublicTools.tools.strNorToSmaller("0.00", 1, 4)
        }
        //商品购买数量
        val num = bean?.count ?: 1
        //限购数量
        val purchaseNum = bean?.limitNum ?: 0
        //提示：如果没有超出限购数量和库存限制，那么隐藏
        if (purchaseNum in 1 until num) {
            // The range 1 until num excludes num, so this triggers only when count is strictly
            // above the limit. For example, with count 5 and limit 3 the check passes, but with
            // count 3 and limit 3 it does not.
            holder.tvStock?.text = "超出限购数量"
        }
        // This runs after the limit check, so when both conditions hold, "库存不足" overwrites
        // "超出限购数量". For example, count 5, limit 3 and stock 4 shows "库存不足".
        if (num > stockNum) {
            holder.tvStock?.text = "库存不足"
        }
        val selfBuyRealPrice = bean?.selfBuyRealPrice ?: 0.0
        if (selfBuyRealPrice > 0) {
            holder.tvHandPrice?.visibility = VISIBLE
            holder.tvHandPrice?.text = "实际到手价${BigDecimal(selfBuyRealPrice).setScale(2, RoundingMode.HALF_UP).toPlainString()}"
        } else {
            // INVISIBLE keeps the view's space in the layout, so the row height does not change
            // between items with and without a hand price.
            holder.tvHandPrice?.visibility = INVISIBLE
        }
        // When neither condition holds, the text is not reset. Instead, the view is hidden, which
        // covers any stale text from a recycled row.
        holder.tvStock?.visibility = if (purchaseNum in 1 until num || num > stockNum) VISIBLE else INVISIBLE
        //商品数量
        holder.tvCount?.text = "$num"
        //商品数量点击
        holder.tvCount?.setOnClickListener {
            // Tapping the count sends action 8 with false, whatever the checked state.
            listener?.onAdapterViewClick(position, parentPosition, 8, false)
        }
        //删除购物车中的商品
        holder.delBtn?.setOnClickListener {
            // Delete sends action 3 with the current checked state.
            listener?.onAdapterViewClick(position, parentPosition, 3, bean?.isChecked ?: false)
        }
        //跳转到商品详情页面
        holder.cvLay?.setOnClickListener {
            // The card and the frame both send action 6, so tapping either area has the same
            // effect.
            listener?.onAdapterViewClick(position, parentPosition, 6, false)
        }
        holder.llLay?.setOnClickListener {
            listener?.onAdapterViewClick(position, parentPosition, 6, false)
        }
        //商品长按
        holder.cvLay?.setOnLongClickListener {
            // Returning true consumes the long press, so the click listener does not also fire
            // action 6 after action 9.
            listener?.onAdapterViewClick(position, parentPosition, 9, false)
            true
        }
        holder.llLay?.setOnLongClickListener {
            listener?.onAdapterViewClick(position, parentPosition, 9, false)
            true
        }
    }


    /**
     * Looks up all child views once per holder so that binding does not repeat the findViewById
     * calls. The fields are nullable because findViewById returns null for an id absent from the
     * inflated layout, and every use in onBindViewHolder goes through safe calls.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        var ivChecked: ImageView? = null //复选
        var ivImg: ImageView? = null //图片
        var tvDesc: TextView? = null//描述
        var tvSpec:TextView? = null //商品名称，型号，规格参数及其组合
        var tvMoney: TextView? = null //金额
        var tvReduce: TextView? = null //减少
        var tvCount: TextView? = null //数量
        var tvAdd: TextView? = null //加
        var delBtn: Button? = null //删除
        var tvOutStock: TextView? = null //商品下架等其他不能加入购物车的状态

        var cvLay: CardView? = null
        var llLay: FrameLayout? = null
        var rlLay: RelativeLayout? = null

        var tvStock: TextView? = null //库存

        var rlNoSupportLay: RelativeLayout? = null
        var tvGoodsStyle: TextView? = null //商品类型 neededStatus

        var tvHandPrice: TextView? = null //到手价


        init {
            //复选框
            ivChecked = view.findViewById(R.id.ivChecked)
            //图片
            ivImg = view.findViewById(R.id.ivImg)
            //描述
            tvDesc = view.findViewById(R.id.tvDesc)
            //商品名称，型号，规格参数及其组合
            tvSpec = view.findViewById(R.id.tvSpec)
            //金额
            tvMoney = view.findViewById(R.id.tvMoney)
            //减少
            tvReduce = view.findViewById(R.id.tvReduce)
            //数量
            tvCount = view.findViewById(R.id.tvCount)
            //加
            tvAdd = view.findViewById(R.id.tvAdd)
            //无货的提示
            tvOutStock = view.findViewById(R.id.tvOutStock)
            //删除
            delBtn = view.findViewById(R.id.delBtn)
            //总布局
            cvLay = view.findViewById(R.id.cvLay)
            // llLay is a second touch area that sends the same open and long-press actions as
            // cvLay.
            llLay = view.findViewById(R.id.llLay)
            rlLay = view.findViewById(R.id.rlLay)
            //库存紧张
            tvStock = view.findViewById(R.id.tvStock)
            rlNoSupportLay = view.findViewById(R.id.rlNoSupportLay)
            tvGoodsStyle = view.findViewById(R.id.tvGoodsStyle)
            tvHandPrice = view.findViewById(R.id.tvHandPrice)
        }
    }
}
