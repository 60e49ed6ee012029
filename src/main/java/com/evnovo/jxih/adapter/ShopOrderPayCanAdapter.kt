/*
 * Binds a list of shop orders into cards, one per order. Each card shows the order number, a
 * status label and colour chosen from the numeric order status, a payment countdown for orders
 * waiting for payment, an item count and amount summed from the order's nested records, the
 * profit, the customer avatar and nickname, and a nested vertical list of the records. Card and
 * button clicks report the bound position plus an action code to the listener from
 * setAdapterClickListener. Each countdown timer is stored both on its holder and in countDownMap,
 * so that cancelAllTimers can stop all of them.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.OrderRecordsBean
import com.evnovo.jxih.bean.ShopPayCanBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

import java.math.BigDecimal
import java.math.RoundingMode

class ShopOrderPayCanAdapter(var context: Context, var listData:ArrayList<ShopPayCanBean>?) : RecyclerView.Adapter<ShopOrderPayCanAdapter.ViewHolder>()
{
    /**
     * Click handlers read this field when the click happens, so a listener set after binding still
     * receives clicks; while it is null, clicks do nothing.
     */
    private  var listener : onAdapterAnyListener ?= null
    /**
     * Keyed by the hash code of the holder's countdown TextView, so rebinding the same holder
     * replaces its earlier entry instead of adding a new one.
     */
    private var countDownMap = SparseArray<CountDownTimer>()

    /**
     * Walks the sparse array by index and uses keyAt to fetch each timer, cancelling it. Entries
     * stay in the map afterwards.
     */
    fun cancelAllTimers(){
        val size = countDownMap?.size()?:0
        for (i in 0 until  size){
            countDownMap.get(countDownMap.keyAt(i))?.cancel()
        }
    }

    fun setAdapterClickListener(listener:onAdapterAnyListener){
        this.listener = listener
    }
    /**
     * Looks each view up once when the holder is created. Every field is nullable, so an id
     * missing from the layout leaves the field null and later safe calls skip it.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    {
        var tvName: TextView? = null
        var tvSpec:TextView?= null
        var ivHead:ImageView ? =null
        var tvOrderNum: TextView ? =null
        var tvStatus: TextView ? =null
        var tvCount: TextView ? =null
        var tvMoney:TextView ?= null
        var llTimeLay: LinearLayout ?= null
        var rlTimeBtnLay:RelativeLayout ?= null
        var changeBtn: Button ?= null
        var tvProductMoney : TextView ?= null  //商品总价
        var tvProductCount : TextView ?= null  //商品数量
        var cvContainLay : CardView ?= null  //卡片容器
        var tvEffecTime :TextView ?= null
        var tvProfitMoney : TextView ?= null // 结算奖励
        /**
         * The timer currently driving this holder's countdown, kept so a rebind can cancel it
         * before starting a new one.
         */
        var downTimer:CountDownTimer ?= null
        var rvList:RecyclerView ?= null

        init
        {
            tvName = view.findViewById(R.id.tvName) as TextView?
            ivHead = view.findViewById(R.id.ivHead) as ImageView?
            tvOrderNum = view.findViewById(R.id.tv_order_num) as TextView?
            tvStatus = view.findViewById(R.id.tv_status) as TextView?
            tvCount = view.findViewById(R.id.tv_count) as TextView?
            tvMoney = view.findViewById(R.id.tv_money) as TextView?
            llTimeLay = view.findViewById(R.id.llTimeLay) as LinearLayout?
            rlTimeBtnLay = view.findViewById(R.id.rl_time_btn_lay) as RelativeLayout?
            changeBtn = view.findViewById(R.id.change_btn) as Button?
            tvProductMoney = view.findViewById(R.id.tvProductMoney) as TextView?
            tvProductCount = view.findViewById(R.id.tv_product_count) as TextView?  //商品数量
            tvEffecTime = view.findViewById(R.id.tv_effec_time) as TextView?
            cvContainLay = view.findViewById(R.id.cvContainLay) as CardView?
            rvList = view.findViewById(R.id.rv_list) as RecyclerView?
            tvProfitMoney = view.findViewById(R.id.tvProfitMoney) as TextView?
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        // Inflates with the parent for layout params but attachToRoot false, because RecyclerView
        // attaches the row itself.
        val view = LayoutInflater.from(context!!).inflate(R.layout.adapter_shop_order_pay_can_item_list_view, parent, false)
        val holder = ViewHolder(view)
        return holder
    }

    override fun getItemCount(): Int
    {
        // A null list yields zero rows.
        val size = listData?.size?:0
        return size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        var dataBean = listData?.get(position)
        val orderStatus = dataBean?.orderStatus
        // When an order has no record list, one default record stands in, so the nested list shows
        // one row and the summing loop below runs once.
        var listInner = dataBean?.recordOrderList?: arrayListOf(OrderRecordsBean())

        holder?.tvOrderNum?.text = String.format("订单号：%s",dataBean?.orderNo)


        // Status codes 1, 2, 4, 8, 16 and 32 each choose a label, a colour and the action code
        // sent on card click: 1→1, 2→2, 4→3, 8→4, 16→5, 32→7. Any other code gets an empty label
        // and a click handler that does nothing.
        when(orderStatus){
            1-> {   //待支付
                holder?.tvStatus?.text = "待支付"
                holder?.tvStatus?.apply { setTextColor(context.resources.getColor(R.color.red_ffe)) }
                holder.rlTimeBtnLay?.visibility = View.VISIBLE
                holder?.llTimeLay?.visibility = View.VISIBLE

                // INVISIBLE, unlike GONE, keeps the button's space, so the row layout does not
                // shift between orders.
                if (dataBean?.changePriceFlag==1){
                    holder?.changeBtn?.visibility = View.VISIBLE
                }else{
                    holder?.changeBtn?.visibility = View.INVISIBLE
                }
                // Any exception while parsing the expiry or starting the timer hides the whole
                // time layout instead of failing the bind.
                try {
                    val timStrExpire = dataBean?.datPayExpire?:""
                    if(TextUtils.isEmpty(timStrExpire)){
                        holder.rlTimeBtnLay?.visibility = View.GONE
                    }else{
                        val millsSys = System.currentTimeMillis()  //本地
                        val millsPlac = PublicTools.getTools().Date2TimeStamp(timStrExpire)   //平台
                        // An expiry already in the past hides the timer row, and no timer is
                        // started for it.
                        if(millsPlac<millsSys){
                            holder.rlTimeBtnLay?.visibility = View.GONE
                        }else{
                            holder.rlTimeBtnLay?.visibility = View.VISIBLE
                            // For example, an expiry 90,500 ms after the current time gives a
                            // countdown of 90,500 ms, ticking once per second.
                            val differValue = millsPlac-millsSys  //剩余时间
                            // Cancelling first stops a recycled holder from running two timers
                            // that write into the same TextView.
                            if(holder?.downTimer!=null){
                                holder?.downTimer?.cancel()
                            }
                            holder?.downTimer= object : CountDownTimer(differValue, 1000){      //参数分别为总的时间和间隔时间
                                override fun onTick(millisUntilFinished:Long) {
                                    // Worked example: 3,725,000 ms left gives res 3,725,000, hour
                                    // 1, min 2 and second 5, which shows "02:05". The hour is only
                                    // used to strip whole hours from res, and values under 10 get
                                    // a leading zero.
                                    val res = millisUntilFinished % (24 * 3600 * 1000)//一天以内的时间
                                    val hour = res / (3600 * 1000)//小时
                                    val min = (res - hour * 3600 * 1000) / (60 * 1000)//分钟
                                    val second = (res - hour * 3600 * 1000 - min * 60 * 1000) / 1000//秒

                                    holder?.tvEffecTime?.text = String.format("%s:%s",if (min <10) "0"+min else min,if (second <10) "0"+second else second)
                                }
                                // When the countdown ends, the row is hidden.
                                override fun onFinish() {
                                    holder.rlTimeBtnLay?.visibility = View.GONE
                                }
                            }
                            holder?.downTimer?.start()
                            // Falls back to the position as the key when the countdown TextView is
                            // absent.
                            countDownMap?.put(holder?.tvEffecTime?.hashCode()?:position,holder?.downTimer)
                            // The change-price button is wired only when a live countdown starts,
                            // and it reports action code 6.
                            holder.changeBtn?.setOnClickListener(object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    listener?.onAdapterViewClick(position,6,null,null)
                                }

                            })
                        }

                    }

                }catch (ex:Exception){
                    ex.printStackTrace()
                    holder?.llTimeLay?.visibility = View.GONE
                }

                // The position is captured at bind time, so a click reports the position the row
                // had when it was last bound.
                holder?.cvContainLay?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        listener?.onAdapterViewClick(position,1,null,null)
                    }

                })
            }
            2->{
                //待发货
                holder?.tvStatus?.text = "待发货"
                holder?.tvStatus?.apply { setTextColor(context.resources.getColor(R.color.orange_fe)) }
                holder.rlTimeBtnLay?.visibility = View.GONE

                holder?.cvContainLay?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        listener?.onAdapterViewClick(position,2,null,null)
                    }

                })
            }
            4->{
                holder?.tvStatus?.text = "待收货"
                holder?.tvStatus?.apply { setTextColor(context.resources.getColor(R.color.orange_fe)) }
                holder.rlTimeBtnLay?.visibility = View.GONE

                holder?.cvContainLay?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        listener?.onAdapterViewClick(position,3,null,null)
                    }

                })
            }
            8->{
                holder?.tvStatus?.text = "已完成"
                holder?.tvStatus?.apply { setTextColor(context.resources.getColor(R.color.orange_fe)) }
                holder.rlTimeBtnLay?.visibility = View.GONE

                holder?.cvContainLay?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        listener?.onAdapterViewClick(position,4,null,null)
                    }

                })

            }
            16->{
                holder?.tvStatus?.text = "已取消"
                holder?.tvStatus?.apply { setTextColor(context.resources.getColor(R.color.hui_ff6)) }
                holder.rlTimeBtnLay?.visibility = View.GONE

                holder?.cvContainLay?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        listener?.onAdapterViewClick(position,5,null,null)
                    }

                })
            }
            32->{
                holder?.tvStatus?.text = "已退款"
                holder?.tvStatus?.apply { setTextColor(context.resources.getColor(R.color.hui_ff6)) }
                holder.rlTimeBtnLay?.visibility = View.GONE

                holder?.cvContainLay?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        listener?.onAdapterViewClick(position,7,null,null)
                    }

                })
            }
            else->{
                holder.rlTimeBtnLay?.visibility = View.GONE
                holder?.tvStatus?.text = ""

                holder?.cvContainLay?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                    }

                })
            }
        }

        //商品总价
        holder?.tvProductMoney?.text = String.format("¥%s",dataBean?.totalPrice)

        //商品总件数
        var countProduct = 0
        // Sums unit price times quantity over all records. For example, records of 12.5 × 2 and 3
        // × 1 give 28, which is shown as 28.00.
        var totalPrice = BigDecimal(0)
        for( item in listInner){
            val coupPrice = item.couponAmount ?:BigDecimal(0.00)
            // The displayed item count is the sum of the quantities, not the number of records.
            countProduct += item.num
            totalPrice = totalPrice.add(BigDecimal(item.amtUnit!!).multiply(BigDecimal(item.num)))
        }

        holder?.tvProductCount?.text = String.format("x%s",countProduct)
        holder?.tvCount?.text = String.format("共%s件商品",countProduct)
        // Rounds half-up to two decimals for display.
        holder?.tvMoney?.text = String.format("¥%s",totalPrice.setScale(2, RoundingMode.HALF_UP))

        //结算奖励
        holder?.tvProfitMoney?.text = String.format("¥%s",BigDecimal(dataBean?.totalProfit?:0.00).setScale(2, RoundingMode.HALF_UP))

        //头像
        holder?.ivHead?.let {
            // Loads the trimmed URL, cropped to a circle. The same default head image is used
            // while loading and on failure.
            Glide.with(context)
                .load(dataBean?.photoUrl?.trim())
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.default_circle_head) //设置占位控件
                .error(R.mipmap.default_circle_head)//设置错误控件
                .into(it)
        }
        holder?.tvName?.text = dataBean?.customerNickName?:""

        // A new inner adapter and layout manager are created on every bind, so the nested list
        // always reflects this order's records.
        val adapterInner = ShopOrderInnerAdapter(context,listInner)
        var layManager = LinearLayoutManager(context)
        layManager?.orientation = LinearLayoutManager.VERTICAL
        holder?.rvList?.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
               // Forwards touches on the nested list to the card, so tapping a record row triggers
               // the card's click action. When the card view is missing, the event is consumed.
               return holder?.cvContainLay?.onTouchEvent(event)?:true  //把触摸事件交给卡片容器处理
            }
        })
        holder?.rvList?.layoutManager = layManager
        holder?.rvList?.adapter = adapterInner
    }

}
