/*
 * Binds team members into rows of one item layout: avatar, trimmed nickname with a role icon, ID,
 * join time and, for identity 1, two money figures. Taps on the change and remove buttons go to
 * the listener from setAdapterClickListener as the row position with action code 4 or 5. identity
 * and the count from setShowChange are read only while binding, so visible rows keep their old
 * state until they are bound again.
 */
package com.evnovo.jxih.adapter.team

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
import com.evnovo.jxih.bean.team.TeamMebBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

/**
 * Only identity 1 changes the row; the default 2 behaves like any other value.
 */
class TeamMemAdapter(
        var context: Context,
        var listData: ArrayList<TeamMebBean>,
        var identity: Int = 2
) :
        RecyclerView.Adapter<TeamMemAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    /**
     * Above zero shows the change button on every row.
     */
    private var groupNum: Int = 0

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    /**
     * Does not notify the adapter; the caller must refresh it for bound rows to update.
     */
    fun setShowChange(groupNum: Int) {
        this.groupNum = groupNum
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvChange: TextView? = null
        var ivHead: ImageView? = null
        var tvName: TextView? = null
        var tvId: TextView? = null
        var tvQuota: TextView? = null
        var tvSale: TextView? = null
        var llNumLay: LinearLayout? = null
        var lineView: View? = null
        var ivTeam: ImageView? = null
        var tvTime: TextView? = null
        var tvRemove: TextView? = null

        init {
            this.tvChange = view.findViewById(R.id.tvChange)
            this.ivHead = view.findViewById(R.id.ivHead)
            this.tvName = view.findViewById(R.id.tvName)
            this.tvId = view.findViewById(R.id.tvId)
            this.tvQuota = view.findViewById(R.id.tvQuota)
            this.tvSale = view.findViewById(R.id.tvSale)
            this.llNumLay = view.findViewById(R.id.llNumLay)
            this.lineView = view.findViewById(R.id.lineView)
            this.ivTeam = view.findViewById(R.id.ivTeam)
            this.tvTime = view.findViewById(R.id.tvTime)
            this.tvRemove = view.findViewById(R.id.tvRemove)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_team_mem_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean = listData[position]
        // Only the first row shows the team marker. Each view's visibility is set in both branches
        // because recycled holders keep the previous row's state.
        holder.ivTeam?.visibility = if (position == 0) View.VISIBLE else View.GONE
        // 时间
        holder.tvTime?.text = bean.joinTime ?: ""
        // 头像 占位错误同
        holder.ivHead?.let {
            // The same default image is the placeholder and the error image, so a photo that fails
            // to load still shows a round default head.
            Glide.with(context).load(bean.photoUrl)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .placeholder(R.mipmap.default_circle_head)
                    .error(R.mipmap.default_circle_head)
                    .into(it)
        }
        // 名称
        holder.tvName?.text = bean.customerNickName?.trim()
        // 名称后图标
        var id: Int = R.mipmap.super_buyer
        // storeSuperIdentity 1 picks the shopkeeper icon; any other value keeps the super buyer
        // icon.
        if (bean.storeSuperIdentity == 1) {
            id = R.mipmap.shopkeeper_mem
        }
        var drawable = context.resources.getDrawable(id)
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this the icon would have no size and not show.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        holder.tvName?.setCompoundDrawables(null, null, drawable, null)
        // id
        holder.tvId?.text = String.format("ID: %s", bean.customerMobile)
        // 队员数据
        if (identity == 1) {
            holder.llNumLay?.visibility = View.VISIBLE
            // Amounts are rounded half-up to two places and printed without an exponent, so 5
            // becomes 5.00元 and 3.456 becomes 3.46元.
            holder.tvQuota?.text = String.format(
                    "%s元",
                    BigDecimal(bean.totalStock).setScale(2, RoundingMode.HALF_UP).toPlainString()
            )
            holder.tvSale?.text = String.format(
                    "%s元",
                    BigDecimal(bean.incomeProfit).setScale(2, RoundingMode.HALF_UP).toPlainString()
            )
            holder.lineView?.visibility = View.VISIBLE
        } else {
            holder.llNumLay?.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the divider's space in the layout.
            holder.lineView?.visibility = View.INVISIBLE
        }
        // 变更
        if (groupNum > 0) {
            holder.tvChange?.visibility = View.VISIBLE
            // The listener keeps the position from this bind and reports it until the row is bound
            // again.
            holder.tvChange?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    listener?.onAdapterViewClick(position, 4, null, null)
                }
            })
        } else {
            holder.tvChange?.visibility = View.GONE
        }
        // 移除
        var removeIconStatus = bean.removeIconStatus
        // Remove is never offered on the first row, and it needs identity 1 and a removeIconStatus
        // of exactly 2.
        if (identity == 1 && position > 0 && removeIconStatus == 2) {
            holder.tvRemove?.visibility = View.VISIBLE
            holder.tvRemove?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    listener?.onAdapterViewClick(position, 5, null, null)
                }
            })
        } else {
            holder.tvRemove?.visibility = View.GONE
        }
    }
}
