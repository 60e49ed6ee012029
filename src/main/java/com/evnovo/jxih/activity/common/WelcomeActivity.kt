/*
 * Plays the welcome GIF once, then opens the ad, main or login screen depending on two stored
 * boolean flags. initView starts the animation and a countdown as long as one play of the GIF. The
 * countdown's finish callback picks the next screen and closes this one. onDestroy cancels a
 * countdown that has not finished yet.
 */
package com.evnovo.jxih.activity.common

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler

import com.evnovo.jxih.R
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.base.BaseImmerseActivity
import com.evnovo.jxih.iml.MyParms
import com.calvato.mylibrary.tools.SPUtils

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class WelcomeActivity : BaseImmerseActivity() {

    private var handler: Handler? = null

    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wellcome_view)
        initView()
    }

    override fun initView() {
        findViewById<GifImageView>(R.id.ivWelcome).setImageResource(R.mipmap.welcome)
        // The safe cast gives null when the drawable is not a GifDrawable. In that case start and
        // loopCount are skipped and the delay falls back to 3000 ms.
        val gifFromResource: GifDrawable? = findViewById<GifImageView>(R.id.ivWelcome).drawable as? GifDrawable
        gifFromResource?.start()
        gifFromResource?.loopCount = 1
        val time: Int = gifFromResource?.duration ?: 3000
        // Only onFinish does any work, since onTick is empty. With a 2400 ms GIF, the next screen
        // opens about 2.4 s after the timer starts.
        val timer = object : CountDownTimer(time.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // The ad flag is checked first and wins over the login flag. Both default to
                // false, so with nothing stored the user lands on LoginActivity.
                val isAd: Boolean = SPUtils.spUtils.get(
                    this@WelcomeActivity,
                    MyParms.IS_AD,
                    false
                ) as Boolean
                if (isAd) {
                    startActivity(Intent(this@WelcomeActivity, AdActivity::class.java))
                } else {
                    val isLogin: Boolean = SPUtils.spUtils.get(
                        this@WelcomeActivity,
                        MyParms.IS_LOGIN,
                        false
                    ) as Boolean
                    if (isLogin) {
                        startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                    } else {
                        startActivity(Intent(this@WelcomeActivity, LoginActivity::class.java))
                    }
                }
                finish()
            }
        }
        countDownTimer = timer
        timer.start()
    }

    /**
     * Cancelling here keeps onFinish from starting another activity after this one is gone.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

}
