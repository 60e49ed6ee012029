/*
 * Shows the installed app's version name and a back button, plus two rows that open the user
 * agreement and the privacy policy. initView reads the version name from the PackageManager entry
 * for this app's own package. Both rows start MyWebActivity with the same extra key, and only the
 * MyParms value put under it differs. No data is kept between calls.
 */
package com.evnovo.jxih.activity.other

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import kotlinx.android.synthetic.main.activity_about_us_view.*

/**
 * 关于我们
 */
class AboutUsActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us_view)
        initView()
        initListener()
    }

    override fun initView() {
        tvTitle.text = "关于惊喜汇"

        val packageManager = this.packageManager //得到PackageManager对象
        //packageName是当前应用的包名，0表示不附加额外标志
        val packInfo = packageManager.getPackageInfo(packageName, 0)
        // versionName is nullable in the platform API; if it is null, the template on the next
        // line prints the text "null".
        val versionName = packInfo.versionName

        tvCode.text = "版本号v$versionName"
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        rlUserLay.setOnClickListener(this)
        rlYinLay.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            // Passes USER_AGREEMENT under MyParms.PARAMS, the same key that the privacy row uses.
            R.id.rlUserLay -> {//用户协议
                val intent = Intent(this@AboutUsActivity, MyWebActivity::class.java)
                intent.putExtra(MyParms.PARAMS, MyParms.USER_AGREEMENT)
                startActivity(intent)
            }
            // Same launch as the agreement row, except that PRIVACY_POLICY is the value sent.
            R.id.rlYinLay -> {//隐私政策
                val intent = Intent(this@AboutUsActivity, MyWebActivity::class.java)
                intent.putExtra(MyParms.PARAMS, MyParms.PRIVACY_POLICY)
                startActivity(intent)
            }
        }
    }
}
