/*
 * Shows the result of an application with the title "申请结果". Both the back button and the confirm
 * button close the screen, and no data is loaded or passed back.
 */
package com.evnovo.jxih.activity.common

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity

/**
 * 申请结果
 */
class ApplyResultsActivity : BaseActivity(),View.OnClickListener{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_result)

        initView()
        initListener()
    }

    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "申请结果"
    }

    override fun initListener() {
        val ivBack = findViewById<FrameLayout>(R.id.ivBack)
        ivBack.setOnClickListener(this)

        val tvKnowBtn = findViewById<TextView>(R.id.tvKnowBtn)
        tvKnowBtn.setOnClickListener(this)
    }

    /**
     * Both registered views lead to the same result: the activity simply finishes.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.ivBack){
            finish()
        }else if (v?.id == R.id.tvKnowBtn){
            finish()
        }
    }
}
