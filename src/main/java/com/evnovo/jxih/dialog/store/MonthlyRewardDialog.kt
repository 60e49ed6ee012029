/*
 * Shows up to three monthly reward tiers from `monthPrizeList`, lets the user pick one, and
 * reports the choice through `OnDialogListener`. `onCreate` inflates the layout and then fills
 * each tier's amount, award name and colours from its `awardStatus`. Tapping a tier stores its
 * index in `choosePosition` and restyles all three tiers, with the picked one shown red. The
 * enabled flag of each tier layout is the shared state: `setView` writes it and `setClickView`
 * reads it back to tell selectable tiers from locked ones. The confirm button sends the chosen
 * index, and the cancel button sends it too and then dismisses.
 */
package com.evnovo.jxih.dialog.store

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.bean.store.MonthPrizeListBean
import com.evnovo.jxih.iml.OnDialogListener
import java.math.BigDecimal
import java.math.RoundingMode

class MonthlyRewardDialog(
    context: Context,
    listener: OnDialogListener,
    monthPrizeList: ArrayList<MonthPrizeListBean>,
    currentMonth: Int
) : BaseDialog(context, R.style.dialog), View.OnClickListener {
    var listener: OnDialogListener
    var monthPrizeList: ArrayList<MonthPrizeListBean>
    /**
     * Month number shown in the title; `choosePosition` below is -1 until a tier is tapped, then
     * 0, 1 or 2 as an index into `monthPrizeList`.
     */
    var currentMonth = 0

    // -1 0 1 2
    private var choosePosition = -1

    /**
     * Copies the constructor arguments into the public properties, so callers may read or replace
     * them after construction.
     */
    init {
        this.listener = listener
        this.monthPrizeList = monthPrizeList
        this.currentMonth = currentMonth
    }

    /**
     * 布局加载
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before `initView` and `initListener`, because both call
        // `findViewById` on this layout and would find nothing without it.
        setContentView(R.layout.dialog_monthly_reward_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        // Each tier is filled only when the list has an entry for it. Entries past the third are
        // never shown, and an empty list leaves all tier views as the layout defines them.
        if (monthPrizeList.size >= 1) {
            // The amount is rounded to two decimals with HALF_UP and printed without exponent
            // notation, so an amount of 1.5 shows as ¥1.50.
            findViewById<TextView>(R.id.tvOneMoney).setText(
                String.format(
                    "¥%s",
                    BigDecimal(monthPrizeList.get(0).ladderAmount).setScale(
                        2,
                        RoundingMode.HALF_UP
                    ).toPlainString()
                )
            )
            findViewById<TextView>(R.id.tvOneTxt).setText(
                String.format(
                    "可获得奖励: \n%s",
                    monthPrizeList.get(0).awardName
                )
            )
            // The server status sets the first look of the tier and whether it starts enabled,
            // which later decides whether it can be selected.
            var awardStatus: Int = monthPrizeList.get(0).awardStatus
            setView(
                awardStatus,
                findViewById<LinearLayout>(R.id.llOneLay),
                findViewById<TextView>(R.id.tvOneMoney),
                findViewById<TextView>(R.id.tvOneTip),
                findViewById<TextView>(R.id.tvOneTxt)
            )
        }
        if (monthPrizeList.size >= 2) {
            findViewById<TextView>(R.id.tvTwoMoney).setText(
                String.format(
                    "¥%s",
                    BigDecimal(monthPrizeList.get(1).ladderAmount).setScale(
                        2,
                        RoundingMode.HALF_UP
                    ).toPlainString()
                )
            )
            findViewById<TextView>(R.id.tvTwoTxt).setText(
                String.format(
                    "可获得奖励: \n%s",
                    monthPrizeList.get(1).awardName
                )
            )
            var awardStatus: Int = monthPrizeList.get(1).awardStatus
            setView(
                awardStatus,
                findViewById<LinearLayout>(R.id.llTwoLay),
                findViewById<TextView>(R.id.tvTwoMoney),
                findViewById<TextView>(R.id.tvTwoTip),
                findViewById<TextView>(R.id.tvTwoTxt)
            )
        }
        // The third tier follows the same steps as the first two, using the third list entry and
        // the third set of views.
        if (monthPrizeList.size >= 3) {
            findViewById<TextView>(R.id.tvThreeMoney).setText(
                String.format(
                    "¥%s",
                    BigDecimal(monthPrizeList.get(2).ladderAmount).setScale(
                        2,
                        RoundingMode.HALF_UP
                    ).toPlainString()
                )
            )
            findViewById<TextView>(R.id.tvThreeTxt).setText(
                String.format(
                    "可获得奖励: \n%s",
                    monthPrizeList.get(2).awardName
                )
            )
            var awardStatus: Int = monthPrizeList.get(2).awardStatus
            setView(
                awardStatus,
                findViewById<LinearLayout>(R.id.llThreeLay),
                findViewById<TextView>(R.id.tvThreeMoney),
                findViewById<TextView>(R.id.tvThreeTip),
                findViewById<TextView>(R.id.tvThreeTxt)
            )
        }
        // The month number is put straight into the title text, so 3 gives "3月份月度奖励".
        findViewById<TextView>(R.id.tvTitle).setText(
            String.format(
                "%s月份月度奖励",
                currentMonth
            )
        )
    }

    /**
     * awardStatus 1：灰色（可点击），2：浅灰色（不可点击），3：红色（可点击）
     *
     */
    private fun setView(
        awardStatus: Int,
        llLayout: LinearLayout?,
        tvMoney: TextView,
        tvTip: TextView,
        tvTxt: TextView
    ) {
        // Any status other than 1, 2 or 3 leaves the background, colours and enabled flag
        // unchanged.
        when (awardStatus) {
            1 -> {
                // The layout must not be null here, or `!!` throws. Every caller in this class
                // passes a `findViewById` result.
                llLayout!!.background = context.getResources().getDrawable(
                    R.drawable.hui_fa_cricle_shape_bg
                )
                // The enabled flag records that this tier may be selected. `setClickView` reads it
                // back instead of the original `awardStatus`.
                llLayout.setEnabled(true)
                tvMoney.setTextColor(context.getResources().getColor(R.color.hui_66))
                tvTip.setTextColor(context.getResources().getColor(R.color.hui_66))
                tvTxt.setTextColor(context.getResources().getColor(R.color.hui_66))
            }
            2 -> {
                // Status 2 greys the tier and disables it, so Android stops delivering taps to it
                // and it cannot become `choosePosition`.
                llLayout!!.background = context.getResources().getDrawable(
                    R.drawable.hui_f4_cricle_shape_bg
                )
                llLayout.setEnabled(false)
                tvMoney.setTextColor(context.getResources().getColor(R.color.hui_c3))
                tvTip.setTextColor(context.getResources().getColor(R.color.hui_c3))
                tvTxt.setTextColor(context.getResources().getColor(R.color.hui_c3))
            }
            3 -> {
                // Status 3 is the red highlight. It is applied on first display and, through
                // `setClickView`, to whichever enabled tier is chosen.
                llLayout!!.background = context.getResources().getDrawable(
                    R.drawable.red_eb_cricle_fill_shape_bg
                )
                llLayout.setEnabled(true)
                tvMoney.setTextColor(context.getResources().getColor(R.color.red_eb))
                tvTip.setTextColor(context.getResources().getColor(R.color.red_eb))
                tvTxt.setTextColor(context.getResources().getColor(R.color.red_eb))
            }
        }
    }

    private fun setClickView() {
        // All three tiers are restyled on every selection. The chosen one goes red (3) if enabled.
        // Each other tier goes grey but stays selectable (1) if enabled, or stays locked (2) if
        // disabled. A -1 position changes nothing.
        when (choosePosition) {
            -1 -> {}
            0 -> {
                // Example with all tiers enabled and index 0 chosen: the first tier goes red, and
                // the second and third go grey while staying clickable. A tier that was red from
                // status 3 loses its highlight as soon as another is chosen.
                setView(
                    if (findViewById<LinearLayout>(R.id.llOneLay).isEnabled()) 3 else 1,
                    findViewById<LinearLayout>(R.id.llOneLay),
                    findViewById<TextView>(R.id.tvOneMoney),
                    findViewById<TextView>(R.id.tvOneTip),
                    findViewById<TextView>(R.id.tvOneTxt)
                )
                setView(
                    if (findViewById<LinearLayout>(R.id.llTwoLay).isEnabled()) 1 else 2,
                    findViewById<LinearLayout>(R.id.llTwoLay),
                    findViewById<TextView>(R.id.tvTwoMoney),
                    findViewById<TextView>(R.id.tvTwoTip),
                    findViewById<TextView>(R.id.tvTwoTxt)
                )
                setView(
                    if (findViewById<LinearLayout>(R.id.llThreeLay).isEnabled()) 1 else 2,
                    findViewById<LinearLayout>(R.id.llThreeLay),
                    findViewById<TextView>(R.id.tvThreeMoney),
                    findViewById<TextView>(R.id.tvThreeTip),
                    findViewById<TextView>(R.id.tvThreeTxt)
                )
            }
            1 -> {
                // Index 1 mirrors the index 0 case, with only the second tier getting the red
                // style.
                setView(
                    if (findViewById<LinearLayout>(R.id.llOneLay).isEnabled()) 1 else 2,
                    findViewById<LinearLayout>(R.id.llOneLay),
                    findViewById<TextView>(R.id.tvOneMoney),
                    findViewById<TextView>(R.id.tvOneTip),
                    findViewById<TextView>(R.id.tvOneTxt)
                )
                setView(
                    if (findViewById<LinearLayout>(R.id.llTwoLay).isEnabled()) 3 else 1,
                    findViewById<LinearLayout>(R.id.llTwoLay),
                    findViewById<TextView>(R.id.tvTwoMoney),
                    findViewById<TextView>(R.id.tvTwoTip),
                    findViewById<TextView>(R.id.tvTwoTxt)
                )
                setView(
                    if (findViewById<LinearLayout>(R.id.llThreeLay).isEnabled()) 1 else 2,
                    findViewById<LinearLayout>(R.id.llThreeLay),
                    findViewById<TextView>(R.id.tvThreeMoney),
                    findViewById<TextView>(R.id.tvThreeTip),
                    findViewById<TextView>(R.id.tvThreeTxt)
                )
            }
            2 -> {
                setView(
                    if (findViewById<LinearLayout>(R.id.llOneLay).isEnabled()) 1 else 2,
                    findViewById<LinearLayout>(R.id.llOneLay),
                    findViewById<TextView>(R.id.tvOneMoney),
                    findViewById<TextView>(R.id.tvOneTip),
                    findViewById<TextView>(R.id.tvOneTxt)
                )
                setView(
                    if (findViewById<LinearLayout>(R.id.llTwoLay).isEnabled()) 1 else 2,
                    findViewById<LinearLayout>(R.id.llTwoLay),
                    findViewById<TextView>(R.id.tvTwoMoney),
                    findViewById<TextView>(R.id.tvTwoTip),
                    findViewById<TextView>(R.id.tvTwoTxt)
                )
                // For index 2 only the third tier is highlighted. The first two follow the same
                // grey-or-locked rule as before.
                setView(
                    if (findViewById<LinearLayout>(R.id.llThreeLay).isEnabled()) 3 else 1,
                    findViewById<LinearLayout>(R.id.llThreeLay),
                    findViewById<TextView>(R.id.tvThreeMoney),
                    findViewById<TextView>(R.id.tvThreeTip),
                    findViewById<TextView>(R.id.tvThreeTxt)
                )
            }
        }
    }

    override fun initData() {
        val window = window
        // The window attributes are changed in place and then assigned back so the window applies
        // the new size and gravity. If there is no window, nothing happens.
        val lp = window?.attributes
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT // 宽度
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT // 高度
            lp.gravity = Gravity.CENTER
        }
        window?.attributes = lp
        // Taps outside the dialog do not close it, so the cancel button is the only on-screen way
        // out.
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<View>(R.id.nowBtn).setOnClickListener(this)
        findViewById<View>(R.id.tvCancel).setOnClickListener(this)
        // Tier layouts get a click handler only when the list has an entry for them, so tapping an
        // empty tier never changes `choosePosition`.
        if (monthPrizeList.size >= 1) findViewById<View>(R.id.llOneLay).setOnClickListener(this)
        if (monthPrizeList.size >= 2) findViewById<View>(R.id.llTwoLay).setOnClickListener(this)
        if (monthPrizeList.size >= 3) findViewById<View>(R.id.llThreeLay).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Views are matched by id, and a null view matches no branch and is ignored.
        when (v?.id) {
            R.id.llOneLay -> {
                choosePosition = 0
                setClickView()
            }

            R.id.llTwoLay -> {
                choosePosition = 1
                setClickView()
            }

            R.id.llThreeLay -> {
                choosePosition = 2
                setClickView()
            }

            R.id.nowBtn -> {
                // Confirming with nothing chosen shows a toast and returns without calling the
                // listener.
                if (choosePosition < 0) {
                    Toast.makeText(
                        context.getApplicationContext(), "请选择奖励",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // The first argument 1 marks confirm and 30 is passed through unchanged with the
                // chosen index. The dialog does not dismiss itself here.
                listener.onDialogListener(1, 30, choosePosition)
            }

            R.id.tvCancel -> {
                // The cancel code 2 is sent with the current choice, which may still be -1, and
                // the dialog then closes.
                listener.onDialogListener(2, 30, choosePosition)
                dismiss()
            }
        }
    }
}
