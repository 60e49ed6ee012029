/*
 * Binds a nullable list of MyAfterSaleBean orders into cards in a RecyclerView, one product per
 * card, showing the order number, a status label, the product image, title, spec, count and
 * prices. The status value picks which buttons show and which integer code a tap sends to the
 * onAdapterAnyListener. That listener gets the bound position and the code, so taps are dropped
 * until setAdapterClickListener is called. A SparseArray of CountDownTimer is kept beside the
 * list, and cancelAllTimers stops every timer in it.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.MyAfterSaleBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import java.math.BigDecimal
import java.math.RoundingMode

class MyShopOrderPublicAdapter(context: Context, listData: ArrayList<MyAfterSaleBean?>?) :
    RecyclerView.Adapter<MyShopOrderPublicAdapter.ViewHolder>() {
    /**
     * Used both to inflate item layouts and as the Glide request context.
     */
    var context: Context = context
    /**
     * Timers are keyed by int; cancelAllTimers walks this map but leaves the entries in place.
     */
    private var countDownMap: SparseArray<CountDownTimer?>? = SparseArray<CountDownTimer?>()

    /**
     * 取消所有的倒计时器
     */
    fun cancelAllTimers() {
        if (countDownMap == null) return
        val count = countDownMap!!.size()
        // Iterates by index and resolves each key with keyAt, because SparseArray keys need not be
        // 0..n-1; null slots are skipped by the safe call.
        for (i in 0 until count) {
            val timer = countDownMap!!.get(countDownMap!!.keyAt(i))
            timer?.cancel()
        }
    }

    /**
     * Read on every bind, so replacing or editing the list does not redraw rows by itself; the
     * RecyclerView must still be notified.
     */
    var listData: ArrayList<MyAfterSaleBean?>? = listData
    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyShopOrderPublicAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve.
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_my_shop_order_public_item_list_view, parent, false)
        return MyShopOrderPublicAdapter.ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    /**
     * Rows are recycled, so every status branch sets visibility and click listeners again, so
     * nothing left over from an earlier item stays on the row.
     */
    override fun onBindViewHolder(viewHolder: MyShopOrderPublicAdapter.ViewHolder, position: Int) {
        // A null element in listData is allowed; it falls into the else branch and every field
        // shows its default.
        val item = listData?.get(position)
        if (null != viewHolder.tvOrderNum) {
            val recordNo: String = item?.recordNo ?: ""
            viewHolder.tvOrderNum!!.setText(String.format("订单号：%s", recordNo))
        }

        //订单状态 2待发货 4待收货 8完成
        when (item?.orderStatus) {
            // Codes sent on a card tap: 4 for awaiting shipment, 5 for awaiting receipt and 6 for
            // completed; the action buttons row shows only for completed orders.
            2 -> {
                if (null != viewHolder.tvStatus) {
                    viewHolder.tvStatus!!.setText("待发货")
                    viewHolder.tvStatus!!.setTextColor(viewHolder.tvStatus!!.getContext().getResources().getColor(R.color.orange_fe))
                }
                if (viewHolder.llBtnLay != null) viewHolder.llBtnLay!!.setVisibility(View.GONE)

                if (viewHolder.cvLat != null) viewHolder.cvLat!!.setOnClickListener(View.OnClickListener {
                    listener?.onAdapterViewClick(position, 4, null, null)
                })
            }

            4 -> {
                if (null != viewHolder.tvStatus) {
                    viewHolder.tvStatus!!.setText("待收货")
                    viewHolder.tvStatus!!.setTextColor(viewHolder.tvStatus!!.getContext().getResources().getColor(R.color.orange_fe))
                }
                if (viewHolder.llBtnLay != null) viewHolder.llBtnLay!!.setVisibility(View.GONE)

                if (viewHolder.cvLat != null) viewHolder.cvLat!!.setOnClickListener(View.OnClickListener {
                    listener?.onAdapterViewClick(position, 5, null, null)
                })
            }

            8 -> {
                if (null != viewHolder.tvStatus) {
                    viewHolder.tvStatus!!.setText("已完成")
                    viewHolder.tvStatus!!.setTextColor(viewHolder.tvStatus!!.getContext().getResources().getColor(R.color.orange_fe))
                }
                if (viewHolder.llBtnLay != null) viewHolder.llBtnLay!!.setVisibility(View.VISIBLE)

                //是否已评价
                val commentStatus: Int = item!!.commentStatus
                if (viewHolder.addCarBtn != null) {
                    viewHolder.addCarBtn!!.setOnClickListener(View.OnClickListener {
                        // Code 7 is sent from the add-to-cart button, which appears only in
                        // completed orders.
                        listener?.onAdapterViewClick(position, 7, null, null)
                    })
                }
                // commentStatus 3 hides the evaluate button; 1 labels it "评价" and sends code 8;
                // any other value labels it "查看评价" and sends code 9.
                if (commentStatus == 3) {
                    if (viewHolder.evaluateBtn != null) viewHolder.evaluateBtn!!.setVisibility(View.GONE)
                } else {
                    if (viewHolder.evaluateBtn != null) viewHolder.evaluateBtn!!.setVisibility(View.VISIBLE)
                    //未评价
                    if (commentStatus == 1) {
                        if (viewHolder.evaluateBtn != null) viewHolder.evaluateBtn!!.setText("评价")
                        if (viewHolder.evaluateBtn != null) viewHolder.evaluateBtn!!.setOnClickListener(
                            View.OnClickListener {
                                listener?.onAdapterViewClick(position, 8, null, null)
                            })
                    } else {
                        if (viewHolder.evaluateBtn != null) viewHolder.evaluateBtn!!.setText("查看评价")
                        if (viewHolder.evaluateBtn != null) viewHolder.evaluateBtn!!.setOnClickListener(
                            View.OnClickListener {
                                listener?.onAdapterViewClick(position, 9, null, null)
                            })
                    }
                }

                if (viewHolder.cvLat != null) viewHolder.cvLat!!.setOnClickListener(View.OnClickListener {
                    listener?.onAdapterViewClick(position, 6, null, null)
                })
            }

            else -> {
                if (null != viewHolder.tvStatus) viewHolder.tvStatus!!.setText("")
                if (viewHolder.llBtnLay != null) viewHolder.llBtnLay!!.setVisibility(View.GONE)

                // An empty listener replaces whatever a previous binding left, so tapping an
                // unknown-status card does nothing.
                if (viewHolder.cvLat != null) viewHolder.cvLat!!.setOnClickListener(View.OnClickListener {
                })
            }
        }
        if (null != viewHolder.ivImg) {
            // A null or blank URL still goes to Glide; the same ic_image_6 drawable is set both
            // for the loading and the error state.
            val url: String? = item?.productImgUrl?.trim()
            Glide.with(context).load(url)
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(viewHolder.ivImg!!)
        }

        //优惠折扣
        val couponAmount: Double = item?.couponAmount ?: 0.0
        // Only a positive amount counts as a discount; zero, null (read as 0.0) or negative hide
        // the row.
        if (couponAmount > 0.00) {
            if (viewHolder.llDiscountLay != null) viewHolder.llDiscountLay!!.setVisibility(View.VISIBLE)
            val discountPrice: String =
                BigDecimal(couponAmount).setScale(2, RoundingMode.HALF_UP).toString()
            if (null != viewHolder.tvDiscount) {
                viewHolder.tvDiscount!!.setText(String.format("%s", discountPrice))
            }
        } else {
            if (viewHolder.llDiscountLay != null) viewHolder.llDiscountLay!!.setVisibility(View.GONE)
        }
        //运费
        val freightPrice: Double = item?.freightPrice ?: 0.0
        if (freightPrice > 0.00) {
            if (null != viewHolder.llFreightLay) viewHolder.llFreightLay!!.setVisibility(View.VISIBLE)
            if (null != viewHolder.tvFreight) viewHolder.tvFreight!!.setText(
                String.format(
                    "%s",
                    BigDecimal.valueOf(freightPrice).setScale(2, RoundingMode.HALF_UP)
                )
            )
        } else {
            if (null != viewHolder.llFreightLay) viewHolder.llFreightLay!!.setVisibility(View.GONE)
        }

        // 如果运费和优惠都没有显示，则其他信息也会隐藏
        if (couponAmount > 0.00 || freightPrice > 0.00) {
            if (null != viewHolder.rlOtherLay) viewHolder.rlOtherLay!!.setVisibility(View.VISIBLE)
        } else {
            if (null != viewHolder.rlOtherLay) viewHolder.rlOtherLay!!.setVisibility(View.GONE)
        }
        if (null != viewHolder.tvTotalPrice) {
            // The double is turned to text before BigDecimal parses it, e.g. 99.9 becomes 99.90;
            // large values printed as 1.0E7 still parse and show 10000000.00, and a null total
            // shows 0.00.
            val productTotalMoney: String = (item?.productTotalPrice ?: 0.0).toString()
            val formatPrice: BigDecimal =
                BigDecimal(productTotalMoney).setScale(2, RoundingMode.HALF_UP)
            viewHolder.tvTotalPrice!!.setText(String.format("%s", formatPrice))
        }

        //实际付款金额
        if (null != viewHolder.tvMoney) {
            // Paid amount follows the same text-then-round path as the total, e.g. 49.995 becomes
            // 50.00 with HALF_UP.
            val amtPay: String = (item?.amtPay ?: 0.0).toString()
            val amtPayPrice: BigDecimal =
                BigDecimal(amtPay).setScale(2, RoundingMode.HALF_UP)
            viewHolder.tvMoney!!.setText(String.format("%s", amtPayPrice))
        }
        if (null != viewHolder.tvTitle) {
            viewHolder.tvTitle!!.setText(item?.productTitle ?: "")
        }
        if (TextUtils.isEmpty(item?.ownFeatStr)) {
            if (null != viewHolder.tvSpec) viewHolder.tvSpec!!.setText("")
        } else {
            // Slashes in the spec text become spaces, e.g. "Red/XL" shows as "Red XL"; an empty or
            // null spec clears the field.
            if (null != viewHolder.tvSpec) viewHolder.tvSpec!!.setText(item?.ownFeatStr?.replace("/", " ").toString())
        }
        if (null != viewHolder.tvProductCount) {
            // Quantity is shown with an x prefix, e.g. 3 shows as x3.
            viewHolder.tvProductCount!!.setText("x" + item?.num)
        }

        //商品售价（单价数量）
        if (null != viewHolder.tvProductMoney) {
            // With a positive discount the unit price comes from amtSale, else from amtUnit; e.g.
            // amtUnit 19.9 without discount shows ¥19.90.
            val unitPrice: Double? = if (couponAmount > 0.00) item?.amtSale else item?.amtUnit
            val unitPriceStr: String = (unitPrice ?: 0.0).toString()
            val formatUnitPrice: BigDecimal =
                BigDecimal(unitPriceStr).setScale(2, RoundingMode.HALF_UP)
            viewHolder.tvProductMoney!!.setText(String.format("¥%s", formatUnitPrice))
        }
    }

    /**
     * Looks up every child view once per inflated row; each field stays null when the layout has
     * no view with that id, which is why onBindViewHolder checks each one before use.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvOrderNum: TextView? = null
        var tvStatus: TextView? = null
        var rvList: RecyclerView? = null
        var tvCount: TextView? = null
        var tvMoney: TextView? = null
        var cvLat: CardView? = null
        var ivImg: ImageView? = null
        var tvTitle: TextView? = null
        var tvSpec: TextView? = null
        var tvProductMoney: TextView? = null
        var tvProductCount: TextView? = null
        var addCarBtn: TextView? = null
        var llBtnLay: LinearLayout? = null
        var evaluateBtn: TextView? = null
        var llDiscountLay: LinearLayout? = null
        var tvDiscount: TextView? = null
        var llFreightLay: LinearLayout? = null
        var tvFreight: TextView? = null
        var tvTotalPrice: TextView? = null
        var rlOtherLay: RelativeLayout? = null

        init {
            tvOrderNum = view.findViewById<TextView?>(R.id.tvOrderNum)
            tvStatus = view.findViewById<TextView?>(R.id.tvStatus)
            rvList = view.findViewById<RecyclerView?>(R.id.rvList)
            tvCount = view.findViewById<TextView?>(R.id.tvCount)
            tvMoney = view.findViewById<TextView?>(R.id.tvMoney)
            cvLat = view.findViewById<CardView?>(R.id.cvLat)
            ivImg = view.findViewById<ImageView?>(R.id.ivImg)
            tvTitle = view.findViewById<TextView?>(R.id.tvTitle)
            tvSpec = view.findViewById<TextView?>(R.id.tvSpec)
            tvProductMoney = view.findViewById<TextView?>(R.id.tvProductMoney)
            tvProductCount = view.findViewById<TextView?>(R.id.tvProductCount)
            addCarBtn = view.findViewById<TextView?>(R.id.addCarBtn)
            llBtnLay = view.findViewById<LinearLayout?>(R.id.llBtnLay)
            evaluateBtn = view.findViewById<TextView?>(R.id.evaluateBtn)
            llDiscountLay = view.findViewById<LinearLayout?>(R.id.llDiscountLay)
            tvDiscount = view.findViewById<TextView?>(R.id.tvDiscount)
            llFreightLay = view.findViewById<LinearLayout?>(R.id.llFreightLay)
            tvFreight = view.findViewById<TextView?>(R.id.tvFreight)
            tvTotalPrice = view.findViewById<TextView?>(R.id.tvTotalPrice)
            rlOtherLay = view.findViewById<RelativeLayout?>(R.id.rlOtherLay)
        }
    }
}
