/*
 * Draws a threshold progress bar split into one row per value in listData, and each row fills by
 * how far currentValue has gone into its own range. Row 0 covers 0 up to listData[0], and each
 * later row covers the gap from the previous value to its own, so the rows read together as one
 * bar. The last row swaps in the right-hand drawable, clears viewZw and hides viewGe.
 * setCurrentValue only stores the number, so the caller must refresh the adapter afterwards for
 * bound rows to redraw.
 */
package com.evnovo.jxih.adapter.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

class GoodsProgressAdapter(var context: Context , listData:ArrayList<Int>) : RecyclerView.Adapter<GoodsProgressAdapter.ViewHolder>() {

    var listData = ArrayList<Int>()
    /**
     * Amount compared against the thresholds; it is truncated to Int when it is set as bar
     * progress.
     */
    private var currentValue:Double = 0.00
    private var listener: onAdapterAnyListener? = null
    init {
        this.listData = listData


    }

    fun setAdapterClickListener(listener: onAdapterAnyListener){
        this.listener = listener
    }

    fun setCurrentValue(currentValue:Double = 0.00){
        this.currentValue = currentValue
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_progress_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    class ViewHolder(view:View) : RecyclerView.ViewHolder(view){

        var proBar:ProgressBar? = null
        var viewZw:View? = null
        var viewGe:View? = null
        var tvLeftMoney:TextView? = null
        var tvRightMoney:TextView? = null

        init {
            proBar = view.findViewById(R.id.proBar)
            viewZw = view.findViewById(R.id.viewZw)
            viewGe = view.findViewById(R.id.viewGe)
            tvLeftMoney = view.findViewById(R.id.tvLeftMoney)
            tvRightMoney = view.findViewById(R.id.tvRightMoney)
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        when(position){

            0->{
                holder.tvLeftMoney?.visibility = View.VISIBLE
                holder.tvLeftMoney?.text = String.format("%s元" , 0)
                holder.tvRightMoney?.visibility = View.VISIBLE
                holder.tvRightMoney?.text = String.format("%s元" , listData[position])

                holder.proBar?.max = listData[position]
                // For example, with listData [100, 300, 600] and currentValue 250, row 0 gets max
                // 100 and progress 250, which the ProgressBar clamps to 100, so the first segment
                // shows full.
                holder.proBar?.setProgress(currentValue.toInt())
                holder.proBar?.progressDrawable = context.resources.getDrawable(R.drawable.team_circle_progress)

                // viewZw turns red only when currentValue is strictly above this row's threshold,
                // so a value exactly equal to it stays grey.
                if(currentValue > listData[position]){
                    holder.viewZw?.setBackgroundColor(context.resources.getColor(R.color.red_ff6))
                }else{
                    holder.viewZw?.setBackgroundColor(context.resources.getColor(R.color.hui_f9))
                }

            }
            else->{


                if(position >= 1 && listData.size > position){
                    holder.tvLeftMoney?.visibility = View.GONE
                    holder.tvRightMoney?.visibility = View.VISIBLE
                    holder.tvRightMoney?.text = String.format("%s元" , listData[position])
                    // Each later bar covers only the range between the previous threshold and this one
                    val dd = currentValue - listData[position - 1]


                    // Continuing the example, row 1 gets max 300 - 100 = 200 and progress 150, and
                    // row 2 gets max 300 and a dd of -50, which is clamped to 0 so that segment
                    // stays empty.
                    holder.proBar?.max = listData[position] - listData[position - 1]
                    holder.proBar?.progress = (if(dd > 0) dd.toInt() else 0)
                    holder.proBar?.progressDrawable = context.resources.getDrawable(R.drawable.team_right_circle_progress)

                    if(currentValue > listData[position]){
                        holder.viewZw?.setBackgroundColor(context.resources.getColor(R.color.red_ff6))
                    }else{
                        holder.viewZw?.setBackgroundColor(context.resources.getColor(R.color.hui_f9))
                    }
                }


            }
        }

        // Runs after the when, so for the final row it overrides the drawable and viewZw colour
        // chosen above, including row 0 when the list holds a single entry.
        if(position == listData.size - 1){
            holder.proBar?.progressDrawable = context.resources.getDrawable(R.drawable.team_right_circle_progress)
            holder.viewZw?.setBackgroundColor(context.resources.getColor(R.color.transparent))
        }

        holder.viewGe?.visibility = if(position == listData.size - 1) View.GONE else View.VISIBLE

    }




}
