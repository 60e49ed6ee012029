/*
 * Shows a stored advertisement image for about four seconds, then sends the user to the next
 * screen. The image URL is read from shared preferences and displayed with Sketch, which also
 * decodes GIFs. A countdown timer updates the skip label on each tick. Either the timer running
 * out or a tap on that label calls skipActivity, which picks the main or login screen from the
 * stored login flag.
 */
package com.evnovo.jxih.activity.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.base.BaseImmerseActivity
import com.evnovo.jxih.iml.MyParms
import com.calvato.mylibrary.tools.SPUtils
import me.panpf.sketch.Sketch
import me.panpf.sketch.SketchImageView

class AdActivity : BaseImmerseActivity(),View.OnClickListener {

    /**
     * Kept as a field so onClick and onDestroy can cancel it; it stays null until initData runs.
     */
    var timer : CountDownTimer?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_view)

        initView()
        initData()
        initListener()
    }

    override fun onDestroy() {
        // Cancelling here stops onFinish from opening another screen after this activity has gone.
        timer?.cancel()
        super.onDestroy()
    }

    override fun initView() {
        val context: Context = this
        // With no stored ad URL, the default empty string is used.
        val adImg = SPUtils.spUtils.get(context, MyParms.AD_IMG, "") as String
        val ivAd = findViewById<SketchImageView>(R.id.ivAd)
        Sketch.with(context)
            .display(adImg,ivAd)
            .decodeGifImage()
            .commit()
    }

    override fun initData() {
       // Runs for 4000 ms in total and ticks about every 1000 ms.
       timer = object : CountDownTimer(4000,1000){
            override fun onFinish() {
                skipActivity()
            }

            override fun onTick(dTime: Long) {
                // For example, dTime 3999 gives 3999 / 1000 = 3, so the label shows "跳过3". A value
                // of 1000 or less shows only " 跳过 ".
                if (dTime <= 1000) {
                    val tvSkp = findViewById<TextView>(R.id.tvSkp)
                    tvSkp.text = " 跳过 "
                }else{
                    val tvSkp = findViewById<TextView>(R.id.tvSkp)
                    tvSkp.text = String.format("跳过%S",dTime / 1000)
                }
            }
        }
        timer?.start()
    }

    override fun initListener() {
        val tvSkp = findViewById<TextView>(R.id.tvSkp)
        tvSkp.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tvSkp){
            // The timer is cancelled first so that onFinish does not call skipActivity a second
            // time.
            timer?.cancel()
            skipActivity()
        }
    }

    fun skipActivity(){
        val context: Context = this
        // If the login flag was never stored, false is used, which leads to the login screen.
        if (SPUtils.spUtils.get(context, MyParms.IS_LOGIN, false) as Boolean){
            startActivity(Intent(context,
                MainActivity::class.java))
        }else{
            startActivity(Intent(context,
                LoginActivity::class.java))
        }
        // Closing this activity means Back will not return to the ad.
        finish()
    }
}
