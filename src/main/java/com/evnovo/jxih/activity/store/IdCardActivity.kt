/*
 * Collects the front and back photos of an ID card, uploads each one, and then submits both
 * resulting URLs for registration. Tapping a side sets isZheng and opens the picker. The chosen
 * image is compressed with Luban and uploaded to FILE_UPLOAD_NEW, and the returned URL goes into
 * zhengPath or fanPath according to isZheng at response time. Submit posts both URLs, the stored
 * user id and a session map to PERS_REGISTER, which may open a signing web page. Every network
 * callback switches to the UI thread and dismisses the loading dialog.
 */
package com.evnovo.jxih.activity.store

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.core.view.isVisible

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.base.BaseImmerseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.RedBookPresenter
import com.google.android.material.imageview.ShapeableImageView
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import com.calvato.mylibrary.tools.SPUtils

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class IdCardActivity : BaseImmerseActivity(), View.OnClickListener, onRequestResultListener,
    OnDialogListener {

    /**
     * Server URLs returned by the upload, not local file paths; null or blank means that side is
     * still missing.
     */
    var zhengPath: String? = null
    var fanPath: String? = null
    /**
     * Records which side the pending pick or upload belongs to. It is read again when the upload
     * response arrives, so it must not change between the pick and that response.
     */
    var isZheng: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_id_card_view)
        initListener()
        initData()
    }

    /**
     * 提交身份证正反面图片
     */
    fun requestImg() {
        // MyParms.maps is a shared map. It is filled just before the post and cleared right after
        // it, so the next request starts with no leftover keys.
        MyParms.maps["cardBackUrl"] = fanPath
        MyParms.maps["cardFrontUrl"] = zhengPath
        // Reads the "userId" preference, falling back to an empty string when none is stored.
        MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "")
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(this.applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(
            this,
            MyParms.PERS_REGISTER,
            MyParms.maps,
            this
        )
        MyParms.maps.clear()
        // The loading dialog is dismissed in finishLoad, which every request callback calls.
        showLoadDialog()
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<ShapeableImageView>(R.id.ivZheng).setOnClickListener(this)
        findViewById<ShapeableImageView>(R.id.ivFan).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivZhengClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivFanClose).setOnClickListener(this)
        findViewById<Button>(R.id.submitBtn).setOnClickListener(this)

    }

    /**
     * Only position 1 is handled: it returns RESULT_OK with the launching intent and closes the
     * screen. Other positions are ignored.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        when (position) {
            1 -> {
                this.setResult(RESULT_OK, intent)
                finish()
            }

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.submitBtn -> {
                requestImg()
            }
            R.id.ivZheng -> {
                // isZheng is set before the picker opens so the later upload response knows which
                // preview and path to fill.
                isZheng = true
                chooseImage()
            }
            R.id.ivFan -> {
                isZheng = false
                chooseImage()
            }
            R.id.ivZhengClose -> {
                zhengPath = null
                // Set here so setViewData reads zhengPath, which was just nulled, then restored.
                val side = isZheng
                isZheng = true
                setViewData(findViewById(R.id.ivZheng), findViewById(R.id.ivZhengClose), false)
                isZheng = side
                // After clearing a side, the submit button is turned off again, because both paths
                // are now no longer present.
                setBtnEnable()
            }
            R.id.ivFanClose -> {
                fanPath = null
                // Set here so setViewData reads fanPath, which was just nulled, then restored.
                val side = isZheng
                isZheng = false
                setViewData(findViewById(R.id.ivFan), findViewById(R.id.ivFanClose), false)
                isZheng = side
                setBtnEnable()
            }
        }
    }

    /**
     * Enables submit only when both paths are non-blank. For example, zhengPath set and fanPath
     * null gives the grey background and a disabled button. Two non-blank URLs give the blue
     * background and an enabled button.
     */
    private fun setBtnEnable() {
        val button = findViewById<Button>(R.id.submitBtn)
        if (zhengPath.isNullOrBlank() || fanPath.isNullOrBlank()) {
            button.background = resources.getDrawable(R.drawable.hui_20_e1_shape_bg)
            button.isEnabled = false
        } else {
            button.background = resources.getDrawable(R.drawable.blue_20_shape_bg)
            button.isEnabled = true
        }
    }

    /**
     * The image source is chosen by isZheng, not by the view passed in. Callers must therefore set
     * isZheng to match the view, as the close handlers do.
     */
    private fun setViewData(view: ShapeableImageView, ivClose: ImageView, isShowClose: Boolean) {
        Glide.with(this)
            .load(if (isZheng) zhengPath else fanPath)
            .into(view)

        // The close icon appears only after a successful upload and is hidden when that side is
        // cleared.
        val visibility = ivClose
        visibility.isVisible = isShowClose
    }

    private fun chooseImage() {
        // Single-image pick with cropping through RedBookPresenter, camera allowed, GIFs filtered
        // out.
        ImagePicker.withCrop(RedBookPresenter())
            .setMaxCount(1)
            .showCamera(true)
            .setColumnCount(4)
            .mimeTypes(MimeType.ofImage())
            .filterMimeTypes(MimeType.GIF)
            .assignGapState(false)
            .setFirstImageItem(null)
            .setFirstImageItemSize(1, 1)
            .setVideoSinglePick(true)
            .setMaxVideoDuration((2 * 1000).toLong())
            .setMinVideoDuration((60 * 1000).toLong())
            .pick(
                this,
                object : OnImagePickCompleteListener {
                    override fun onImagePickComplete(items: java.util.ArrayList<ImageItem>) {
                        val arrayList = java.util.ArrayList<File>()
                        for (item in items) {
                            arrayList.add(File(items[0].path))
                        }
                        // Compresses the picked file into the cache directory before upload. Each
                        // file Luban reports through onSuccess is uploaded on its own.
                        Luban.with(this@IdCardActivity)
                            .load(arrayList)
                            .ignoreBy(100) // 不压缩的阈值，单位为K
                            .setTargetDir(PublicTools.tools.initSDPATH_CACHE(this@IdCardActivity)?.path)
                            .setCompressListener(object : OnCompressListener {
                                override fun onSuccess(file: File?) {
                                    /**
                                     * 上传图片
                                     */
                                    if (file != null) {
                                        val list = arrayListOf<File>()
                                        list.add(file)
                                        // Uploads the compressed file as a single-file request.
                                        // The trailing 2 is passed through to HttpRequest as
                                        // given.
                                        HttpRequest.getHttpRequest().postSingleFileRequest(
                                            this@IdCardActivity,
                                            MyParms.FILE_UPLOAD_NEW,
                                            list,
                                            this@IdCardActivity,
                                            2
                                        )
                                        MyParms.maps.clear()
                                        showLoadDialog()
                                    }
                                }

                                override fun onStart() {}
                                // A compression failure dismisses the loader and shows a toast. No
                                // upload happens, and the side's path stays as it was.
                                override fun onError(e: Throwable?) {
                                    disLoadDialog()
                                    Toast.makeText(
                                        applicationContext,
                                        "图片压缩失败，请稍后再试！",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }).launch()
                    }
                })
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // All view work here runs through runOnUiThread, and any exception inside is printed and
        // ends with the loader dismissed.
        this.runOnUiThread {
            try {
                finishLoad()
                when (action) {
                    MyParms.PERS_REGISTER -> {
                        // If signUrl is present, the signing page opens in MyWebActivity. This
                        // screen finishes either way, even when the URL is missing or empty.
                        val url = body?.getString("signUrl")
                        if (!TextUtils.isEmpty(url)) {
                            startActivity(Intent(this, MyWebActivity::class.java).apply {
                                putExtra(MyParms.PARAMS, url)
                            })
                        }
                        finish()
                    }
                    MyParms.FILE_UPLOAD_NEW -> {
                        val fileUrl = body?.getJSONArray("fileUrl")
                        // Takes the first entry of fileUrl. For example, ["u1","u2"] gives "u1". A
                        // missing or empty array gives "", which shows the failure toast and
                        // returns before any path or button changes.
                        val path = fileUrl?.takeIf { it.isNotEmpty() }?.getString(0) ?: ""
                        if (TextUtils.isEmpty(path)) {
                            Toast.makeText(
                                applicationContext,
                                "图片上传失败",
                                Toast.LENGTH_SHORT
                            ).show()
                            return@runOnUiThread
                        }
                        // isZheng is read here, at response time, to decide whether the URL fills
                        // the front or the back.
                        if (isZheng) {
                            zhengPath = path
                            setViewData(findViewById(R.id.ivZheng), findViewById(R.id.ivZhengClose), true)
                        } else {
                            fanPath = path
                            setViewData(findViewById(R.id.ivFan), findViewById(R.id.ivFanClose), true)
                        }
                        // The button is rechecked after every stored upload, so it becomes enabled
                        // once the second side arrives.
                        setBtnEnable()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        this.runOnUiThread {
            finishLoad()
            // A null error message becomes an empty toast rather than skipping the toast.
            Toast.makeText(this@IdCardActivity.applicationContext, error ?: "", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Handles the fault case the same way as a failure: dismiss the loader and show the message.
     */
    override fun requestFault(action: String, mistake: String) {
        this.runOnUiThread {
            finishLoad()
            Toast.makeText(this@IdCardActivity.applicationContext, mistake, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Single place that hides the loading dialog, used by every request callback.
     */
    private fun finishLoad() {
        disLoadDialog()
    }
}
