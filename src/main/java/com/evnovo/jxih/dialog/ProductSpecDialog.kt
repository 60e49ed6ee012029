/*
 * Presents a bottom-sheet dialog where the user picks one value per product spec row and a
 * quantity, then asks the server for the matching SKU and hands the final choice to a listener.
 * Selections come from SpecAdapter through onAdapterViewClick into indexList. appendString then
 * builds the label and, once every row has a value, posts SKU_NEW. requestSuccess stores stock,
 * limit, image and prices, and these gate the quantity controls and the cart and buy buttons.
 * Buying takes two steps: the click sets isClickPurchase and re-requests with the typed count, and
 * the response calls setListenerData(2, false). Count changes and SKU responses are also forwarded
 * to an optional OnDialogOtherListener.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.PreviewImageActivity
import com.evnovo.jxih.adapter.SpecAdapter
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.bean.AddressBean
import com.evnovo.jxih.bean.AttributeBean
import com.evnovo.jxih.bean.ChooseSpuBean
import com.evnovo.jxih.bean.SpecDialogBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.bean.SpuBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.OnDialogOtherListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.lzy.okgo.utils.HttpUtils
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.dialog_product_spec_view.*

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * specList holds the spec rows, each with a keyName and its vals. When isLimit is true, the
 * server's limitNum replaces the default cap of 100 on the quantity field and the plus button.
 */
class ProductSpecDialog(context: Context, var specDialogBean: SpecDialogBean, var specList: ArrayList<AttributeBean>?, var listener: OnDialogListener, var isLimit: Boolean = false) : BaseDialog(context, R.style.ActionSheetDialogStyle), onAdapterAnyListener, View.OnClickListener, onRequestResultListener {
    private var specAdapter: SpecAdapter? = null
    /**
     * Maps a spec row index to the position of the chosen value in that row's vals. A row counts
     * as chosen only while it has a key, so comparing the size against specList.size tells whether
     * the selection is complete.
     */
    private var indexList = HashMap<Int, Int>()
    /**
     * A value of -1 means no SKU response has arrived for the current selection. purchStockNum and
     * setListenerData refuse to act in that state.
     */
    private var stockNum = -1
    private var loadDialog: LoadingDialog? = null
    /**
     * Set by a buy click so the request sends the typed count instead of 1, and so the next SKU
     * response finishes the purchase instead of only refreshing the buttons.
     */
    private var isClickPurchase = false
    /**
     * Holds the "data" object of the latest SKU response. appendString sets it to null whenever
     * the selection is empty or incomplete.
     */
    private var data: JSONObject? = null
    private var otherlistener: OnDialogOtherListener? = null
    private var indexStr: String? = null
    private var featUrl: String? = null
    /**
     * Per-item purchase cap from the SKU response. A value of 0 or less means no cap, and the 100
     * ceiling applies instead.
     */
    private var limitNum: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_product_spec_view)
        // initView runs before initData, so indexList is pre-filled and the first SKU request is
        // posted before the adapter is attached.
        initView()
        initData()
        initListener()
    }

    /**
     * Button backgrounds and enabled state follow isSale. When it is false, buyBtn also switches
     * to the out-of-stock text for this area.
     */
    fun setBtnEnable(isSale: Boolean = false) {
        addCarBtn.run {
            background = context.resources.getDrawable(if (isSale) R.drawable.red_to_light_red_cricle_shape else R.drawable.hui_ca_20_circle_shape_bg)
            isEnabled = isSale
        }

        buyBtn.run {
            background = context.resources.getDrawable(if (!isSale) R.drawable.hui_ca_20_circle_shape_bg else R.drawable.red_to_light_red_cricle_shape)
            isEnabled = isSale

            text = if (isSale) "立即购买" else "此地区暂时无货"
        }


        addCarTwoBtn.run {
            background = context.resources.getDrawable(if (isSale) R.drawable.orange_to_light_left_cicle_shape else R.drawable.hui_ca_left_circle_shape)
            isEnabled = isSale
        }

        buyTwoBtn.run {
            background = context.resources.getDrawable(if (isSale) R.drawable.red_to_light_right_cicle_shape else R.drawable.hui_a8_right_circle_shape)
            isEnabled = isSale
        }
    }


    /**
     * Remembers the type from the last setListenerData call, so mYaoNewCustomerListener can retry
     * the same action.
     */
    private var clickType = 1
    /**
     * Stores the chosen address, re-requests the SKU for it, then picks which buttons are visible.
     * With dpresellStatus 1, a disabled presale label replaces them. With dstatus 2, type 1 shows
     * only cart, 2 only buy, 3 the two-button row and 4 the sold-out label. Any other dstatus
     * disables all four buttons but leaves their visibility unchanged.
     */
    fun showBtn(type: Int, chooseAddr: AddressBean?) {

        specDialogBean.defAddress = chooseAddr

        // Resetting stockNum blocks quantity changes and purchases until the response for the new
        // address arrives.
        stockNum = -1
        appendString()

        if (specDialogBean.dpresellStatus == 1) {//预售
            concatBtn.visibility = View.VISIBLE
            concatBtn.run {
                text = "预售中，敬请期待"
                setBackgroundResource(R.drawable.orange_fff_shape)
                isEnabled = false
            }
        } else {
            concatBtn.visibility = View.GONE

            if (specDialogBean.dstatus == 2) {//正常
                when (type) {
                    1 -> {//加入购物车
                        addCarBtn.visibility = View.VISIBLE
                        buyBtn.visibility = View.GONE
                        llTwoLay.visibility = View.GONE
                    }
                    2 -> {//立即购买
                        addCarBtn.visibility = View.GONE
                        buyBtn.visibility = View.VISIBLE
                        llTwoLay.visibility = View.GONE
                    }
                    3 -> {//两个按钮
                        addCarBtn.visibility = View.GONE
                        buyBtn.visibility = View.GONE
                        llTwoLay.visibility = View.VISIBLE
                    }
                    4 -> {//售完
                        addCarBtn.visibility = View.GONE
                        buyBtn.visibility = View.GONE
                        llTwoLay.visibility = View.GONE

                        concatBtn.run {
                            visibility = View.VISIBLE
                            text = "已抢完"
                            background = context.resources.getDrawable(R.drawable.hui_da_20_circle_shape_bg)
                        }
                    }
                }
            } else {//非正常状态
                addCarBtn.isEnabled = false
                addCarTwoBtn.isEnabled = false
                buyBtn.isEnabled = false
                buyTwoBtn.isEnabled = false
            }
        }
    }


    fun setOtherListener(otherlistener: OnDialogOtherListener) {
        this.otherlistener = otherlistener
    }

    /**
     * Fills the shared MyParms.maps, posts it to SKU_NEW with this dialog as the result listener,
     * and clears the map after the post call returns. The loading dialog appears only when
     * isShowDialog is true, which is the buy path.
     */
    private fun reqeustData(index: String, isShowDialog: Boolean = false) {
        MyParms.maps.run {
            put("customerAddress", specDialogBean.defAddress)
            put("spuNo", specDialogBean.dspuNo)
            put("productSource", specDialogBean.productSource)

            put("index", index)
            // The typed count is sent only on the buy path. Selection changes always send 1.
            put("num", if (isClickPurchase) etCount.editableText.toString().trim() else 1)

            put("channel", specDialogBean.channel)
            put("templateNo", specDialogBean.templateNo)
            put("sessionContext", PublicTools.tools.getMap(context.applicationContext))
        }

        HttpRequest.httpRequest.postJsonRequest(context, MyParms.SKU_NEW, MyParms.maps, this@ProductSpecDialog)
        MyParms.maps.clear()
        if (isShowDialog)
            showLoadDialog()

    }

    override fun initView() {
        featUrl = specDialogBean.dimgPath
        // Docks the window to the bottom edge at full width, with height fitting the content.
        window?.attributes?.run {
            gravity = Gravity.BOTTOM
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            window?.attributes = this
        }

        setCanceledOnTouchOutside(true)

        // The old price has "¥" removed and is rounded half-up to two places, for example
        // "¥12.345" becomes "12.35". It is then struck through on the next line.
        tvPrice.text = BigDecimal(specDialogBean.doldMoney?.replace("¥", "")).setScale(2, RoundingMode.HALF_UP).toPlainString()
        tvPrice.paint.flags = tvPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        tvMoney.text = BigDecimal(specDialogBean.dprice).setScale(2, RoundingMode.HALF_UP).toPlainString()

        Glide.with(context).load(featUrl).placeholder(R.mipmap.spec_default).error(R.mipmap.spec_default).into(ivSpec)

        // Pre-selects the first value of every row. This makes the selection complete, so
        // appendString below posts a request as soon as the dialog opens.
        specList?.forEachIndexed { index, _ ->
            indexList[index] = 0
        }

        // Buttons stay disabled until a SKU response reports positive stock.
        setBtnEnable(false)
        appendString()

    }

    override fun initData() {
        // The adapter reports each value toggle back through onAdapterViewClick.
        specAdapter = SpecAdapter(context, specList).apply {
            setAdapterClickListener(this@ProductSpecDialog)
        }

        rvList.run {
            layoutManager = LinearLayoutManager(context)
            adapter = specAdapter
        }
    }

    override fun initListener() {
        tvReduce.setOnClickListener(this)
        tvAdd.setOnClickListener(this)
        addCarBtn.setOnClickListener(this)
        tvAdd.setOnClickListener(this)
        buyBtn.setOnClickListener(this)
        ivClose.setOnClickListener(this)

        addCarTwoBtn.setOnClickListener(this)
        buyTwoBtn.setOnClickListener(this)
        ivSpec.setOnClickListener(this)

        // Clamps typed counts. With no active limit, typing 150 is replaced by "100". With
        // limitNum 5, typing 8 shows the limit toast and resets the field to "5". Each reset runs
        // this watcher again, and that second pass forwards the corrected count.
        etCount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable?) {
                // A count is forwarded only when text is present and SKU data exists. A blank
                // field or missing data forwards count 1 instead, with whatever data currently
                // holds.
                if (et.toString().trim().isNotBlank() && data != null) {
                    val newCount = etCount.editableText.toString().trim()
                    if (newCount.isNotBlank()) {

                        val numNewCount = newCount.toInt()
                        if (!isLimit || limitNum <= 0) {
                            if (numNewCount > 100) {
                                etCount.setText("100")
                                return
                            }
                        } else {
                            if (limitNum > 0) {
                                if (numNewCount > limitNum) {
                                    Toast.makeText(context.applicationContext, String.format("该商品限售%s件", limitNum), Toast.LENGTH_SHORT).show()
                                    etCount.setText(limitNum.toString())
                                    return
                                }
                            }
                        }

                        otherlistener?.onDialogOtherListener(2, data, tvChooseSpec.tag, indexStr, numNewCount)
                    }
                } else {
                    otherlistener?.onDialogOtherListener(2, data, tvChooseSpec.tag, indexStr, 1)
                }

                // Keeps the cursor at the end after programmatic setText calls.
                etCount.setSelection(etCount.editableText.toString().trim().length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Cart clicks deliver right away through setListenerData(1). Buy clicks only re-request with
     * the typed count, and requestSuccess completes them.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
                dismiss()
            }
            R.id.addCarBtn, R.id.addCarTwoBtn -> {//加入购物
                setListenerData(1)
            }
            R.id.buyBtn, R.id.buyTwoBtn -> {//立即购买
                isClickPurchase = true
                appendString(true)
            }
            R.id.tvAdd -> {
                purchStockNum(2)
            }
            R.id.tvReduce -> {
                purchStockNum(1)
            }
            R.id.ivSpec -> {
                val intent = Intent(context, PreviewImageActivity::class.java)
                intent.putExtra(MyParms.PARAMS, featUrl)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Type 1 decrements the count and type 2 increments it. A blank field becomes "1". The count
     * never drops below 1 and rises to at most 100, or at most limitNum when a limit is active.
     * Example: count 3 with limitNum 3 gives 4, which is over the limit, so a toast shows and the
     * field stays at 3.
     */
    private fun purchStockNum(type: Int) {

        // No SKU response yet for this selection, so the click is ignored silently.
        if (stockNum == -1) {
            return
        }

        if (stockNum == 0) {
            Toast.makeText(context.applicationContext, "库存不足", Toast.LENGTH_SHORT).show()
            return
        }

        hideSoftKeyboard(context, arrayListOf(tvReduce))

        if (type == 1) {
            // A size mismatch means at least one spec row has no chosen value.
            if (indexList.size != specList?.size) {
                Toast.makeText(context.applicationContext, "请先选择规格", Toast.LENGTH_SHORT).show()
            } else {
                val num = etCount.editableText.toString().trim()
                if (TextUtils.isEmpty(num))
                    etCount.setText("1")
                else
                    if (num.toInt() > 1)
                        etCount.setText(String.format("%s", num.toInt() - 1))
                etCount.setSelection(etCount.editableText.toString().trim().length)
            }
        } else {
            if (indexList.size != specList?.size) {
                Toast.makeText(context.applicationContext, "请先选择规格", Toast.LENGTH_SHORT).show()
            } else {
                val num = etCount.editableText.toString().trim()
                if (TextUtils.isEmpty(num)) {
                    etCount.setText("1")
                } else {
                    var numAdd = num.toInt() + 1
                    if (!isLimit || limitNum <= 0) {
                        numAdd = if (numAdd > 100) 100 else numAdd
                        etCount.setText(String.format("%s", numAdd))
                    } else {
                        if (limitNum > 0) {
                            if (numAdd > limitNum) {
                                Toast.makeText(context.applicationContext, String.format("该商品限售%s件", limitNum), Toast.LENGTH_SHORT).show()
                            } else {
                                etCount.setText(String.format("%s", numAdd))
                            }
                        }
                    }
                }

                etCount.setSelection(etCount.editableText.toString().trim().length)
            }
        }

    }

    /**
     * Validates and then delivers the choice. When isFirstFree is true, a product with
     * ifCertification 2 and productSource 5 opens YaoCustomerDialog and stops; that dialog's
     * listener calls back with false to skip this step. The remaining checks run in order: known
     * non-zero stock, all rows chosen, non-empty non-zero count, limitNum, and count within
     * stockNum. Parse errors from toInt are caught and only logged.
     */
    fun setListenerData(type: Int, isFirstFree: Boolean = true) {
        try {
            clickType = type

            if (isFirstFree) {
                if (specDialogBean.ifCertification == 2) {
                    if (specDialogBean.productSource == 5) {
                        YaoCustomerDialog(context, mYaoNewCustomerListener).show()
                        return
                    }
                }
            }

            if (stockNum == -1 || stockNum == 0) {
                Toast.makeText(context.applicationContext, "库存不足", Toast.LENGTH_SHORT).show()
                return
            }

            hideSoftKeyboard(context, arrayListOf(ivClose))

            specList?.apply {
                if (indexList.size < this.size) {
                    Toast.makeText(context.applicationContext, "请选择规格", Toast.LENGTH_SHORT).show()
                    return
                }
            }

            val num = etCount.editableText.toString().trim()
            if (TextUtils.isEmpty(num)) {
                Toast.makeText(context.applicationContext, "请设置购买数量", Toast.LENGTH_SHORT).show()
                return
            }

            if (num.toInt() == 0) {
                Toast.makeText(context.applicationContext, "请设置购买数量", Toast.LENGTH_SHORT).show()
                return
            }

            if (limitNum > 0) {
                if (num.toInt() > limitNum) {
                    Toast.makeText(context.applicationContext, String.format("该商品限售%s件", limitNum), Toast.LENGTH_SHORT).show()
                    return
                }
            }

            // Example: a count of 4 against stockNum 3 shows the out-of-stock toast and nothing is
            // delivered.
            if (num.toInt() > stockNum) {
                Toast.makeText(context.applicationContext, "库存不足", Toast.LENGTH_SHORT).show()
                return
            }

            // Prices are read back from the text views, which requestSuccess has set to the SKU's
            // prices. Text that cannot be parsed becomes 0.0 below.
            val moneyCost = tvPrice.text.toString().trim()
            val moneySale = tvMoney.text.toString().trim()

            val list = ArrayList<SpecParamsBean>()
            // Produces one paramName/value pair per chosen row, in specList order. The inner loop
            // finds the indexList entry whose key matches the row.
            specList?.forEachIndexed { indexSpec, bean ->
                indexList.forEach { (t, u) ->
                    if (indexSpec == t) {
                        list.add(SpecParamsBean().apply {
                            paramName = bean.keyName
                            vals = bean.vals?.get(u)
                        })
                    }
                }
            }


            // getIndex also refreshes indexStr, and both calls here return the same string.
            listener?.onDialogListener(type, getIndex(), ChooseSpuBean().apply {
                attachmentUrl = featUrl
                ownFeat = JSON.toJSONString(list)
                count = num.toIntOrNull() ?: 0
                priceCost = moneyCost.toDoubleOrNull() ?: 0.0
                priceSales = moneySale.toDoubleOrNull() ?: 0.0

                chooseIndex = getIndex()
            })

            // Add-to-cart (type 1) leaves the dialog showing, while buying dismisses it.
            if (type != 1)
                dismiss()

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * key is the spec row index, postion is the value's position in that row, and selected says
     * whether the value was chosen or cleared. Any change invalidates the previous SKU: the
     * pending buy is cleared, stock is reset, buttons are disabled and a new request is posted if
     * the selection is complete. A cast failure is caught and only logged.
     */
    override fun onAdapterViewClick(postion: Int, key: Any?, selected: Any?, extra: Any?) {
        try {
            val index = key as Int
            if (selected as Boolean) {
                indexList[index] = postion
            } else {
                indexList.remove(index)
            }

            isClickPurchase = false
            stockNum = -1
            setBtnEnable(false)
            appendString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles three states. With nothing chosen, it shows the placeholder, clears the tag and
     * forwards type 1 with null data. With some rows chosen, it shows the label, clears data and
     * indexStr, and disables count entry. With every row chosen, it enables count entry and
     * requests the SKU. Label example: chosen values "Red" and "XL" give "Red XL ", with a
     * trailing space.
     */
    private fun appendString(isShowDialog: Boolean = false) {


        if (indexList.isNotEmpty()) {
            val buffer = StringBuffer("")
            indexList.forEach { (i, j) ->
                val str = specList?.get(i)?.vals?.get(j)
                buffer.append(str + " ")
            }
            tvChooseSpec.text = String.format("%s", buffer)
            tvChooseSpec.tag = buffer.toString()


            if (specList?.size == indexList.size) {
                etCount.run {
                    isClickable = true
                    isEnabled = true
                }

                val index = getIndex()//选中规格的下标
                // HttpRequest's cancel call runs before each new SKU request is posted.
                HttpRequest.httpRequest.cancleCallRequest()
                reqeustData(index, isShowDialog)

            } else {
                // Restores the buy label that setBtnEnable(false) may have replaced.
                buyBtn.text = "立即购买"
                indexStr = null
                data = null

                etCount.run {
                    isClickable = false
                    isEnabled = false
                }
            }
        } else {
            data = null

            etCount.run {
                isClickable = false
                isEnabled = false
            }

            tvChooseSpec.text = "请选择参数"
            tvChooseSpec.tag = null

            otherlistener?.onDialogOtherListener(1, data, tvChooseSpec.tag, indexStr, 1)
        }
    }

    /**
     * 获得选择规格的下标
     */
    private fun getIndex(): String {
        // Joins the one-based value positions with "-", so indexList {0→0, 1→2} gives "1-3", and
        // the last dash is then removed. With an empty indexList, deleteCharAt(-1) throws; the
        // catch logs it, "" is returned and indexStr keeps its old value.
        try {
            val buffer = StringBuffer()
            indexList.forEach { (_, u) ->
                buffer.append((u + 1).toString() + "-")
            }

            buffer.deleteCharAt(buffer.length - 1)
            indexStr = buffer.toString()
            return indexStr ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


    /**
     * Callbacks are moved to the UI thread before touching views. For SKU_NEW, the method stores
     * data, forwards the current count, and copies limitNum, stockNum, prices and the image from
     * the parsed SpuBean. The image falls back to dimgPath when featUrl is null.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        HttpUtils.runOnUiThread(object : java.lang.Runnable {
            override fun run() {
                try {
                    disLoadDialog()

                    if (action == MyParms.SKU_NEW) {
                        data = body?.getJSONObject("data")
                        val newCount = etCount.editableText.toString().trim()
                        otherlistener?.onDialogOtherListener(1, data, tvChooseSpec.tag, indexStr, if (newCount.isNotBlank()) newCount.toInt() else 1)
                        val spuBean = JSON.parseObject(data.toString(), SpuBean::class.java)
                        spuBean?.apply {
                            this@ProductSpecDialog.limitNum = spuBean.limitNum
                            this@ProductSpecDialog.featUrl = spuBean.featUrl ?: specDialogBean.dimgPath
                            this@ProductSpecDialog.stockNum = spuBean.stockNum
                            // During a pending buy, the buttons are not re-enabled here, because
                            // setListenerData below either delivers and dismisses or shows why it
                            // stopped.
                            if (!isClickPurchase) {
                                setBtnEnable(this@ProductSpecDialog.stockNum > 0)
                            }
                            Glide.with(context).load(this@ProductSpecDialog.featUrl).placeholder(R.mipmap.spec_default).error(R.mipmap.spec_default).into(ivSpec)
                            tvMoney.text = String.format("%s", BigDecimal(priceSales).setScale(2, RoundingMode.HALF_UP))
                            tvPrice.text = String.format("%s", BigDecimal(priceCost).setScale(2, RoundingMode.HALF_UP))
                        }

                        // Passing false as isFirstFree skips the ifCertification/productSource
                        // check in setListenerData.
                        if (isClickPurchase) {
                            isClickPurchase = false
                            setListenerData(2, false)
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })

    }

    /**
     * Only closes the loading dialog and shows the error. stockNum stays -1, so quantity changes
     * and purchases remain blocked until a later request succeeds.
     */
    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread(object : Runnable {
            override fun run() {
                disLoadDialog()
                Toast.makeText(context.applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
            }

        })
    }

    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread(object : Runnable {
            override fun run() {
                disLoadDialog()
                Toast.makeText(context.applicationContext, mistake, Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * When the count field still has focus, its final value is forwarded as type 2 after the
     * dialog closes, with 1 used for a blank field.
     */
    override fun dismiss() {
        super.dismiss()
        if (etCount.isFocused) {
            etCount.clearFocus()

            val newCount = etCount.editableText.toString().trim()
            otherlistener?.onDialogOtherListener(2, data, tvChooseSpec.tag, indexStr, if (newCount.isNotBlank()) newCount.toInt() else 1)
        }

    }

    /**
     * Creates a single LoadingDialog lazily and reuses it for later requests.
     */
    fun showLoadDialog() {

        if (null == this.loadDialog)
            this.loadDialog = LoadingDialog(context)

        if (loadDialog != null && !loadDialog!!.isShowing)
            loadDialog!!.show()
    }


    fun disLoadDialog() {
        if (null != this.loadDialog && this.loadDialog!!.isShowing) {
            this.loadDialog!!.dismiss()
        }
    }


    /**
     * Position 1 builds a share path from the SPUtils values userId, invite and level_sum plus
     * productSpuNo. It loads productImg off the main thread and passes it to shareToWxProudct, or
     * uses the bundled ic_image_6 bitmap when there is no image path. Any other position retries
     * setListenerData with the last clickType and isFirstFree false, so this dialog is not opened
     * again.
     */
    private val mYaoNewCustomerListener = object : OnDialogListener {
        override fun onDialogListener(position: Int, value: Any?, extra: Any?) {
            if (position == 1) {//分享商品
                val userId: String = SPUtils.spUtils.get(context, "userId", "") as String
                val inviteCode: String = SPUtils.spUtils.get(context, "invite", "") as String
                val levelSum: Int = SPUtils.spUtils.get(context, "level_sum", -1) as Int

                val shareUrl = String.format("%s?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s", "pages/shop/shopDetail/shopDetail", specDialogBean.productSpuNo, inviteCode, userId, levelSum)
                var imgPath = specDialogBean.productImg
                // A null image path becomes empty, which selects the bundled bitmap branch below.
                imgPath = if (null == imgPath) "" else imgPath
                if (imgPath.isNotEmpty()) {
                    object : AsyncTask<Void, Void, Bitmap?>() {
                        override fun doInBackground(vararg params: Void?): Bitmap? {
                            return ImageLoadUtils.getBitmap(context, imgPath)
                        }

                        override fun onPostExecute(result: Bitmap?) {
                            super.onPostExecute(result)
                            // If the bitmap failed to load, nothing is shared.
                            result?.apply {
                                PublicTools.tools.shareToWxProudct(context, shareUrl, result)
                            }
                        }
                    }.execute()
                } else {
                    val bmp = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_image_6)
                    PublicTools.tools.shareToWxProudct(context, shareUrl, bmp)
                }
            } else {
                setListenerData(clickType, false)
            }
        }

    }
}
