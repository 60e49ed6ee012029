/*
 * Lists small-group team members in a RecyclerView, one row per SmallGroupMemBean in listData.
 * Each row shows the join time, a circular avatar, the nickname with a badge icon, the customer
 * mobile as the ID, and two amounts in yuan. The change and remove buttons report back through the
 * listener given to setAdapterClickListener, passing the row position and action code 1 or 2. Taps
 * made before a listener is set are ignored.
 */
package com.evnovo.jxih.adapter.team

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.team.SmallGroupMemBean
import com.evnovo.jxih.iml.onAdapterAnyListener

//团队成员
class GroupMemAdapter(var context:Context,var listData:ArrayList<SmallGroupMemBean>):RecyclerView.Adapter<GroupMemAdapter.ViewHolder>(){

    /**
     * Stays null until setAdapterClickListener is called; the safe calls in the click handlers
     * then skip the callback.
     */
    private var listener:onAdapterAnyListener? = null
    fun setAdapterClickListener(listener:onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //缓存管理器：复用已经创建的界面缓存集合
        /*缓存机制：
           当屏幕上的视图需要销毁时，会将其视图缓存到缓存管理器中
           当需要创建视图时，先检索一下缓存管理器中是否有，如果有直接获取
           如果缓存管理器中没有，再去绑定一个*/
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_group_mem_item_view,parent,false)
        //不会马上把缓存缓存管理器中的缓存视图，绑定到RecyclerView上，会先缓存（被设定为脏视图状态）
        //最终对脏视图进行一次界面绑定
        return ViewHolder(view)
    }


    /**
     * Reads listData's size on every call, so the adapter must be notified after the list changes
     * before rows match it.
     */
    override fun getItemCount(): Int {
        return listData.size
    }

    //条目显示的内部样式：根据数据刷新内部界面
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val bean = listData[position]
        holder.tvTime?.text = bean.joinTime?:""
        // Glide crops photoUrl to a circle and shows the default head image while loading and if
        // the load fails.
        holder.ivHead?.let { Glide.with(context).load(bean.photoUrl).apply(RequestOptions.bitmapTransform(
            CircleCrop())).placeholder(R.mipmap.default_circle_head)
            .error(R.mipmap.default_circle_head).into(it) }
        holder.tvName?.text = bean.customerNickName
        // A storeSuperIdentity of 1 picks the shopkeeper badge; any other value falls to the super
        // buyer badge.
        val drawable = if(bean.storeSuperIdentity==1) context.resources.getDrawable(R.mipmap.shopkeeper_mem) else context.resources.getDrawable(R.mipmap.super_buyer)
        // setCompoundDrawables does not size the drawable itself, so bounds are set here to its
        // minimum size or the badge would not be drawn.
        drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        holder.tvName?.setCompoundDrawables(null,null,drawable,null)
        // Java formatting turns a null value into the text "null". Likewise, a totalStock of 12.5
        // becomes "12.5元" on the next line.
        holder.tvId?.text = String.format("ID: %s",bean.customerMobile)
        holder.tvQuota?.text = String.format("%s元",bean.totalStock)
        holder.tvSale?.text = String.format("%s元",bean.incomeProfit)
        // Action code 1 marks the change button; the listener gets only the position and code,
        // with both extra arguments null.
        holder.tvChange?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                listener?.onAdapterViewClick(position,1,null,null)
            }
        })
        // A removeIconStatus of 1 hides the remove button. Both branches set visibility because
        // recycled holders keep the state from their last row.
        if(bean.removeIconStatus==1){
            holder.tvRemove?.visibility = View.GONE
        }else{
            holder.tvRemove?.visibility = View.VISIBLE
            holder.tvRemove?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    listener?.onAdapterViewClick(position,2,null,null)
                }
            })
        }

    }

    /**
     * Looks up each subview once per inflated layout. The fields are nullable, so binding uses
     * safe calls and simply skips any view the layout lacks.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvRemove:TextView? = null
        var tvChange:TextView? = null
        var ivHead:ImageView? = null
        var tvName:TextView? = null
        var tvId:TextView? = null
        var tvQuota:TextView? = null
        var tvSale:TextView? = null
        var llNumLay:LinearLayout? = null
        var lineView:View? = null
        var tvTime:TextView? = null

        init {
            tvRemove = view.findViewById(R.id.tvRemove)
            tvChange = view.findViewById(R.id.tvChange)
            ivHead = view.findViewById(R.id.ivHead)
            tvName = view.findViewById(R.id.tvName)
            tvId = view.findViewById(R.id.tvId)
            tvQuota = view.findViewById(R.id.tvQuota)
            tvSale = view.findViewById(R.id.tvSale)
            llNumLay = view.findViewById(R.id.llNumLay)
            lineView = view.findViewById(R.id.lineView)
            tvTime = view.findViewById(R.id.tvTime)
        }
    }
}
