/*
 * First step of account cancellation: it shows the stored mobile number with its middle hidden,
 * then either closes or moves on to CancellationTwoActivity.
 */
package com.evnovo.jxih.activity.other

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_cancellation_one_view.*

/**
 * 功能介绍：注销账号第一步
 */
class CancellationOneActivity :BaseActivity(), View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancellation_one_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        consLay.setBackgroundColor(ContextCompat.getColor(this,R.color.hui_f9))
    }

    override fun initData() {
      val phone=  SPUtils.spUtils[this, "customerMobile", ""] as String
        // Keeps the first 3 and last 4 characters, so 13812345678 becomes "+86 138****5678". The
        // number needs at least 4 characters for subSequence to stay in range.
        tvPhone.text = String.format("+86 %s****%s", phone.subSequence(0,3),phone.subSequence(phone.length - 4,phone.length))
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        tvSee.setOnClickListener(this)
        tvSend.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
           when(v?.id){
               // Back and tvSee both just close this screen.
               R.id.ivBack,R.id.tvSee->{
                   finish()
               }
               R.id.tvSend->{
                   startActivity(Intent(this, CancellationTwoActivity::class.java))
               }
           }
    }
}
