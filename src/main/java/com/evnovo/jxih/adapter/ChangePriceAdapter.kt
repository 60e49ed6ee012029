/*
 * Shows one row per OrderRecordsBean where a unit price can be set between the item's agency price
 * and sale price. Binding fills the image, title, a spec line parsed from the JSON in ownFeat,
 * both bounds, the quantity and an EditText holding amtUnit. Typing, losing focus and the minus
 * and plus buttons report prices through onAdapterViewClick(position, price, null, null) to the
 * listener given to setAdapterClickListener. Each EditText keeps its current TextWatcher in its
 * tag, so a recycled row removes the previous row's watcher before it is rebound.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.OrderRecordsBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class ChangePriceAdapter(var context: Context, var listData: List<OrderRecordsBean>) :
    RecyclerView.Adapter<ChangePriceAdapter.ViewHolder>() {

    /**
     * Looks up each child view once per inflated row; the fields are nullable, so a layout without
     * one of these ids skips that part of binding.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImg: ImageView? = view.findViewById(R.id.ivImg)
        var tvTitle: TextView? = view.findViewById(R.id.tvTitle)
        var tvSpec: TextView? = view.findViewById(R.id.tvSpec)
        var tvCount: TextView? = view.findViewById(R.id.tvCount)
        var tvSmallPrice: TextView? = view.findViewById(R.id.tvSmallPrice)
        var tvBigPrice: TextView? = view.findViewById(R.id.tvBigPrice)
        var tvReduce: TextView? = view.findViewById(R.id.tvReduce)
        var tvAdd: TextView? = view.findViewById(R.id.tvAdd)
        var etPrice: EditText? = view.findViewById(R.id.etPrice)
        var tvTipShow: TextView? = view.findViewById(R.id.tvTipShow)
    }

    /**
     * Stays null until setAdapterClickListener is called; every report uses a safe call, so price
     * changes made before then are dropped.
     */
    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.adapter_change_price_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean: OrderRecordsBean = listData[position]

        holder?.ivImg?.apply {
            Glide.with(context).load(bean.productImgUrl?.trim())
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(this)
        }

        holder?.tvTitle?.apply {
            text = bean.productTitle ?: ""
        }

        //规格:
        var ownFeat: String = bean.ownFeat ?: ""
        if (TextUtils.isEmpty(ownFeat)) {
            holder.tvSpec?.apply {
                text = "无"
            }
        } else {
            // Each parsed parameter adds "paramName:vals,", so a colour of red and a size of L
            // becomes "colour:red,size:L," before the trailing comma is stripped below.
            val specList: MutableList<SpecParamsBean>? =
                JSON.parseArray(ownFeat, SpecParamsBean::class.java)
            if (specList != null && specList.size > 0) {
                val specString = StringBuffer()
                for (specBean: SpecParamsBean in specList) {
                    specString.append(specBean.paramName + ":" + specBean.vals + ",")
                }
                if (specString.length > 0) {
                    specString.deleteCharAt(specString.length - 1)
                }
                holder.tvSpec?.apply {
                    text = specString
                }
            } else {
                // A JSON array that parses to no elements shows the same "无" as an empty ownFeat.
                holder.tvSpec?.apply {
                    text = "无"
                }
            }
        }

        //成本价：
        val amtAgency = bean.amtAgency
        //市场价：
        val amtSale = bean.amtSale

        // amtAgency is the lower bound and amtSale the upper bound for every check in this row's
        // listeners.
        holder.tvSmallPrice?.apply {
            text = String.format("¥%s", amtAgency)
        }

        holder.tvBigPrice?.apply {
            text = String.format("¥%s", amtSale)
        }

        holder?.etPrice?.apply {
            // The watcher of this holder's earlier row goes first, so setting this row's price
            // reports nothing for that row.
            removeTextChangedListener(tag as? TextWatcher)
            // This runs after the old watcher is removed and before the new one is added at the
            // end of binding, so filling the field reports nothing.
            setText("${bean.amtUnit}")
        }
        holder.tvCount?.apply {
            text = String.format("x%s", bean.num)
        }

        // Reports only values inside the bounds; anything else only shows the tip. With bounds 50
        // and 80, typing "6" shows the tip, and the next keystroke making "60" hides it and
        // reports 60.0.
        val priceWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val inputPrice: String = s.toString()
                if (TextUtils.isEmpty(inputPrice)) {
                    holder.tvTipShow?.visibility = View.VISIBLE
                } else {
                    // Clearing the field runs this method again with empty text, which shows the
                    // tip.
                    if (inputPrice.startsWith(".")) {
                        holder?.etPrice?.setText("")
                        return
                    }
                    holder.tvTipShow?.visibility = View.GONE
                    val inputPriceValue = inputPrice.toDouble()
                    if (inputPriceValue >= amtAgency && inputPriceValue <= amtSale) {
                        // position is the index captured when this row was bound.
                        listener?.onAdapterViewClick(position, inputPriceValue, null, null)
                        holder.tvTipShow?.visibility = View.GONE
                    } else {
                        holder.tvTipShow?.visibility = View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        holder?.etPrice?.addTextChangedListener(priceWatcher)
        // Stored so that the next bind of this holder can remove this watcher first.
        holder?.etPrice?.tag = priceWatcher

        // Unlike the watcher, losing focus reports the value even when it is out of range, and
        // reports an empty field as 0.0; the tip marks both cases.
        holder?.etPrice?.onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        val inputPrice: String =
                            holder?.etPrice?.editableText.toString().trim()
                        if (TextUtils.isEmpty(inputPrice)) {
                            listener?.onAdapterViewClick(position, 0.0, null, null)
                            holder.tvTipShow?.visibility = View.VISIBLE
                        } else {
                            var inputPriceValue = inputPrice.toDouble()
                            listener?.onAdapterViewClick(position, inputPriceValue, null, null)
                            if (inputPriceValue >= amtAgency && inputPriceValue <= amtSale) {
                                holder.tvTipShow?.visibility = View.GONE
                            } else {
                                holder.tvTipShow?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }

        // Steps the price down by one only when it is above amtAgency, so with a lower bound of 50
        // a value of 60.0 becomes 59.0, and 50.0 stays unchanged.
        holder?.tvReduce?.setOnClickListener {
            val inputPrice: String = holder?.etPrice?.editableText.toString().trim()
            if (TextUtils.isEmpty(inputPrice)) {
                return@setOnClickListener
            }
            var inputPriceValue = inputPrice.toDouble()
            if (inputPriceValue <= amtAgency) {
                return@setOnClickListener
            }
            inputPriceValue--
            holder?.etPrice?.apply {
                // setText also runs the watcher, which reports the new value when it is in range,
                // before the explicit report below.
                setText("${inputPriceValue}")
            }
            listener?.onAdapterViewClick(position, inputPriceValue, null, null)
        }

        // An empty field becomes "1.0", and only the watcher reports it, when 1.0 is within the
        // bounds. Otherwise the price goes up by one only if the result stays at or below amtSale:
        // with an upper bound of 80, 79.5 stays because 80.5 is rejected.
        holder?.tvAdd?.setOnClickListener {
            val inputPrice: String = holder?.etPrice?.editableText.toString().trim()
            if (TextUtils.isEmpty(inputPrice)) {
                holder?.etPrice?.apply {
                    setText("1.0")
                }
            } else {
                var inputPriceValue = inputPrice.toDouble()
                inputPriceValue++
                if (inputPriceValue <= amtSale) {
                    holder?.etPrice?.apply {
                        setText("${inputPriceValue}")
                    }
                    listener?.onAdapterViewClick(position, inputPriceValue, null, null)
                }
            }
        }
    }
}
