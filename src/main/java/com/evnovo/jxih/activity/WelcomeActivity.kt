/*
 * Shows a splash GIF once, then opens MainActivity if the stored IS_LOGIN flag is true and
 * LoginActivity otherwise, and finishes. The delay is a Handler message posted in initView and
 * handled by MyHandler. onDestroy removes that pending message so no navigation fires for a
 * destroyed screen. A CountDownTimer with the same branching is started only when no handler
 * exists.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseImmerseActivity
import com.evnovo.jxih.iml.MyParms
import com.calvato.mylibrary.tools.SPUtils

import java.lang.ref.WeakReference

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class WelcomeActivity : BaseImmerseActivity() {
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wellcome_view)
        initView()
    }

    override fun onDestroy() {
        // Passing null removes every pending callback and message of this handler.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun initView() {

        handler = MyHandler(this)


        Glide.with(this)
                .load(R.mipmap.welcome)
                .into(findViewById<GifImageView>(R.id.ivWelcome))
        findViewById<GifImageView>(R.id.ivWelcome).setImageResource(R.mipmap.welcome)
        val drawable = findViewById<GifImageView>(R.id.ivWelcome).drawable as? GifDrawable
        // setLoopCount(1) limits playback to one loop, so the animation ends around the time the
        // delayed message arrives.
        drawable?.run {
            start()
            setLoopCount(1)
        }
        // The delay is the GIF's duration in milliseconds. If the view's drawable is not a
        // GifDrawable, the cast gives null and 3000 ms is used. For example, a 2400 ms GIF leaves
        // after 2.4 s.
        var duration = drawable?.duration
        handler?.sendEmptyMessageDelayed(0, (duration?:3000).toLong())
        //没有 handler 时用倒计时跳转
        if (handler==null) {
            object : CountDownTimer(3000L, 1000) {
                override fun onFinish() {
                    val isLogin = SPUtils.spUtils.get(this@WelcomeActivity, MyParms.IS_LOGIN, false) as Boolean
                    if (isLogin) {
                        startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                    } else {
                        startActivity(Intent(this@WelcomeActivity, LoginActivity::class.java))
                    }
                    finish()
                }

                override fun onTick(millisUntilFinished: Long) {

                }
            }.start()
        }


    }

    /**
     * Handler() without a Looper binds to the creating thread's looper, which is the main thread
     * here because initView runs from onCreate.
     */
    private class MyHandler(var activity: WelcomeActivity) : Handler() {
        var weakReference : WeakReference<WelcomeActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The message is acted on only while the weak reference still resolves to the
            // activity.
            if(weakReference.get() != null){
                val isLogin = SPUtils.spUtils.get(activity, MyParms.IS_LOGIN, false) as Boolean
                if (isLogin) {
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                } else {
                activity.startActivity(Intent(activity, LoginActivity::class.java))
                }
                activity.finish()
            }
        }  }
    }
