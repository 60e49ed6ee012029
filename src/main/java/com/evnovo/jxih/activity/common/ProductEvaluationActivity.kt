/*
 * Shows a review screen for one ordered product and collects a star rating, up to 100 characters
 * of text, an anonymity choice and uploaded images, then posts them as one JSON comment request. A
 * picked image is compressed with Luban and uploaded on its own. The URLs returned for it are
 * merged into imageList, which the grid adapter renders, usually with a trailing default entry.
 * The submit path fills the shared MyParms.maps, sends it and clears it, and the upload path
 * clears it as well. Network results come back through requestSuccess, requestFailureData and
 * requestFault, which move to the UI thread, close the loading dialog and branch on the action
 * string.
 */
package com.evnovo.jxih.activity.common

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ApplyImageAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.CommonImgBean
import com.evnovo.jxih.bean.ToCommonBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.RedBookPresenter
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.MimeType
import com.calvato.mylibrary.tools.SPUtils

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 商品评价页
 */
class ProductEvaluationActivity:BaseActivity(),View.OnClickListener,onAdapterAnyListener
    , RatingBar.OnRatingBarChangeListener,TextWatcher,onRequestResultListener{
    // Grid adapter built over imageList; the list is edited in place and the grid is refreshed
    // with notifyDataSetChanged.
    var imageAdapter: ApplyImageAdapter? = null

    // Order and product data read from the intent extras; when the extra is absent it stays null,
    // the header views keep their layout defaults and the submit sends null ids.
    var toCommonBean: ToCommonBean? = null
    // Image entries in display order: uploaded images, normally followed by one default entry
    // while the list holds fewer than six. It starts with only the default entry that initData
    // adds.
    var imageList = ArrayList<CommonImgBean>()

    // initData and initListener look up views, so they must run after setContentView.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_evaluation_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "商品评价"
        findViewById<EditText>(R.id.etInput).hint = PublicTools.tools.strAddDrawble(this,2,"1 从多个角度评价宝贝，可以帮助更多想买的人",R.mipmap.write)
    }

    override fun initData() {
        toCommonBean = intent.extras?.getParcelable(MyParms.PARAMS)
        toCommonBean?.let {
            Glide.with(this).load(toCommonBean?.productImg).error(R.mipmap.ic_image_6).placeholder(R.mipmap.ic_image_6).into(findViewById<ImageView>(R.id.ivProduct))
            findViewById<TextView>(R.id.tvProName)?.text = toCommonBean?.productName
            var pSpec  = toCommonBean?.productSpec
            // A null or empty spec clears the field; otherwise each slash becomes a space, so
            // "Red/XL" shows as "Red XL".
            if (TextUtils.isEmpty(pSpec)){
                findViewById<TextView>(R.id.tvProSpec)?.text = ""
            } else{
                findViewById<TextView>(R.id.tvProSpec)?.text = pSpec?.replace("/"," ")
            }
        }
        //动态改变RatingBar的高度，宽度使用包裹式WRAP_CONTENT
        var drawable = BitmapFactory.decodeResource(resources, R.mipmap.stars_bright)
        // The star bitmap is decoded only to read its pixel height, which becomes the RatingBar
        // height, while the width wraps its content.
        var height = drawable.height
        val layoutParams = findViewById<RatingBar>(R.id.ratingBar).layoutParams
        layoutParams.width = RadioGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = height
        findViewById<RatingBar>(R.id.ratingBar).layoutParams = layoutParams

        // Seeds the list so the grid starts with a single default entry.
        imageList?.add(CommonImgBean().apply {
            isDefaultImg = true
        })
        // The cast changes only the static element type and does not copy the list.
        imageAdapter = ApplyImageAdapter(this, imageList as ArrayList<CommonImgBean?>)
        imageAdapter?.setAdapterClickListener(this)
        // Three images per grid row.
        val lManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvImgList).apply {
            layoutManager = lManager
            adapter = imageAdapter
        }
    }

    // Counts characters on each change. Above 100, the text is cut to its first 100 characters,
    // the cursor is moved to the end and a toast is shown. The setText call fires this callback
    // again with length 100, which sets the counter. Pasting 130 characters therefore leaves 100
    // and shows "100".
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s?.length==0) {
            findViewById<TextView>(R.id.tvStrCount).text = "0"
        } else {
            var length  = s?.length?:0
            if (length > 100) {
                s?.let {
                    findViewById<EditText>(R.id.etInput).setText(s.subSequence(0, 100).toString())
                }
                findViewById<EditText>(R.id.etInput).setSelection(100)
                Toast.makeText(
                    applicationContext,
                    "最对输入100字", Toast.LENGTH_SHORT
                ).show()
            } else {
                findViewById<TextView>(R.id.tvStrCount).text = length.toString()
            }
        }
    }

    override fun initListener() {//初始化所有控件事件
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.subBtn).setOnClickListener(this)
        findViewById<RatingBar>(R.id.ratingBar).onRatingBarChangeListener = this
        findViewById<EditText>(R.id.etInput).addTextChangedListener(this)
    }

    // The float is compared exactly, so only whole ratings from 1 to 5 change the label; 0 or a
    // half-step value leaves tvStar as it was.
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        when (rating) {
            1f -> findViewById<TextView>(R.id.tvStar).text = "非常不满意"
            2f -> findViewById<TextView>(R.id.tvStar).text = "不满意"
            3f -> findViewById<TextView>(R.id.tvStar).text = "一般"
            4f -> findViewById<TextView>(R.id.tvStar).text = "满意"
            5f -> findViewById<TextView>(R.id.tvStar).text = "非常满意"
        }
    }

    // va1 carries an action code from the adapter: 2 opens the picker, 3 removes the entry at
    // postion and 4 previews it. A non-Int va1 or a bad index throws, and the catch swallows it,
    // so the tap does nothing.
    override fun onAdapterViewClick(postion: Int, va1: Any?, va2: Any?, va3: Any?) {
        try {
            when (va1 as Int) {
                2 -> {
                    ImagePicker.withCrop(RedBookPresenter())//指定presenter
                        .setMaxCount(1) //设置最大选择数量，设置1为单选模式
                        .showCamera(true)  //显示拍照按钮
                        .setColumnCount(4) //每行显示个数
                        .mimeTypes(MimeType.ofImage()) //选择类型
                        .filterMimeTypes(MimeType.GIF)
                        .assignGapState(false)

                        .setFirstImageItem(null) //设置首个条目
                        .setFirstImageItemSize(1, 1) //设置首个条目的宽高比例
                        .setVideoSinglePick(true)
                        .setMaxVideoDuration(2 * 1000L)//视频最长时间
                        .setMinVideoDuration(1 * 60 * 1000L)//视频最短时间
                        .pick(this) {//设置回调
                            // Picked items become files for Luban. Its onSuccess receives each
                            // compressed file, and each file is then uploaded.
                            val upfiles =  ArrayList<File>()
                            for (imgItem in it){
                                upfiles.add(File(it[0].path))
                            }
                            Luban.with(this)
                                .load(upfiles)
                                .ignoreBy(100)
                                .setTargetDir(PublicTools.tools.initSDPATH_CACHE(this)?.path)
                                .setCompressListener(object : OnCompressListener {
                                    override fun onStart() {
                                    }

                                    override fun onSuccess(file: File?) {
                                        file?.let {
                                            val upfiles =  ArrayList<File>()
                                            upfiles.add(file)
                                            // Each compressed file is posted alone, and the reply
                                            // arrives in requestSuccess under FILE_UPLOAD.
                                            HttpRequest.httpRequest.postSingleFileRequest(
                                                this@ProductEvaluationActivity,
                                                MyParms.FILE_UPLOAD,
                                                upfiles,
                                                this@ProductEvaluationActivity
                                            )
                                            // Leaves MyParms.maps empty after the upload is sent.
                                            MyParms.maps.clear()
                                            showLoadDialog()
                                        }
                                    }

                                    // Closes the loading dialog and reports the compression
                                    // failure; the list is unchanged.
                                    override fun onError(e: Throwable?) {
                                        disLoadDialog()
                                        Toast.makeText(
                                            applicationContext,
                                            "图片压缩失败，请稍后再试！", Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }).launch()
                        }
                }

                3 -> {
                    // A default entry is added back only when the new last entry is an uploaded
                    // image and there is room. Removing one of six images leaves five, so a
                    // default is appended. Removing an image from a list that ends with a default
                    // adds nothing.
                    imageList.removeAt(postion)
                    if (!imageList[imageList.size-1].isDefaultImg&&imageList.size<6){
                        imageList?.add(CommonImgBean().apply {
                            isDefaultImg = true
                        })
                    }
                    imageAdapter?.notifyDataSetChanged()
                }

                4 -> {
                    // The preview screen receives only the image URL.
                    var image =imageList[postion].imgUrl
                    var intent =Intent(this,PreviewImageActivity::class.java)
                    intent.putExtra(MyParms.PARAMS,image)
                    startActivity(intent)
                }
            }
        }catch (e:Exception){
            e.toString()
        }
    }

    // The back view finishes the screen. Submit validates the input, builds MyParms.maps, posts it
    // as JSON and shows the loading dialog until a result callback closes it.
    override fun onClick(v: View?) {
        var id = v?.id
        when (id) {
            R.id.ivBack -> finish()
            R.id.subBtn -> {
                var rating =findViewById<RatingBar>(R.id.ratingBar).rating
                // A rating of 0 means no star was chosen, so nothing is sent.
                if (rating==0f){
                    Toast.makeText(applicationContext,"请先对商品作出评价", Toast.LENGTH_SHORT).show()
                    return
                }
                var context =findViewById<EditText>(R.id.etInput).editableText.toString()
                // Blank text is rejected with the same message as a missing rating.
                if (context.isNullOrBlank()){
                    Toast.makeText(applicationContext,"请先对商品作出评价", Toast.LENGTH_SHORT).show()
                    return
                }
                val checked = findViewById<CheckBox>(R.id.niCbox).isChecked
                MyParms.maps["productNo"] = toCommonBean?.productNo
                MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "")
                MyParms.maps["orderNo"] = toCommonBean?.orderNo
                MyParms.maps["recordNo"] = toCommonBean?.recordNo
                MyParms.maps["specsNo"] = toCommonBean?.specsNo
                MyParms.maps["content"] = context
                // The rating is truncated, so 3.5 would be sent as 3.
                MyParms.maps["score"] = rating.toInt()
                // Anonymity is 1 when the box is checked and 2 otherwise.
                MyParms.maps["anonymity"] = if (checked) {
                    1
                } else {
                    2
                }
                //上传图片
                if (imageList.size>1){
                    // The placeholder entry is left out of the list that is sent.
                    val commentImgList = ArrayList(imageList.filter { !it.isDefaultImg })
                    // Sort numbers follow display order from 0, so three images get 0, 1 and 2.
                    // filter keeps the same element objects, so the numbers are also set on the
                    // entries in imageList.
                    for (i in 0 until commentImgList.size){
                        commentImgList[i].imgSortNumber = i
                    }
                    // Added only when the list holds more than one entry; with just the default
                    // entry, the key is omitted.
                    MyParms.maps["commentImgList"] = commentImgList
                }
                // Session details come from PublicTools.getMap on every submit.
                MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                HttpRequest.httpRequest.postJsonRequest(
                    this,
                    MyParms.COMMENT_ADD,
                    MyParms.maps,
                    this
                )
                // The map is cleared as soon as the send call returns.
                MyParms.maps.clear()
                showLoadDialog()
            }
        }
    }

    // Work is wrapped in runOnUiThread, so the request library may call back from any thread.
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            finishLoad()
            when(action){
                MyParms.COMMENT_ADD -> {
                    Toast.makeText(applicationContext, "评价成功", Toast.LENGTH_SHORT).show()
                    finish()
                }

                MyParms.FILE_UPLOAD ->{
                    var data = body?.getJSONArray("data")
                    // A missing or empty data array leaves the list unchanged and shows the
                    // image-rejected toast.
                    if (null!=data&&data.size>0) {
                        // A default entry is dropped from the front, then from the end, so new
                        // images follow the existing uploads. For example, [default] becomes [],
                        // then [new], then [new, default].
                        if (imageList[0].isDefaultImg){
                            imageList?.removeAt(0)
                        }
                       if (imageList.size>=1  && imageList[imageList.size-1].isDefaultImg){
                            imageList?.removeAt(imageList.size-1)
                        }
                        for (i in 0 until data.size) {
                            imageList?.add(CommonImgBean().apply {
                                imgUrl = data.getJSONObject(i).getString("imgUrl")
                                imgNo = data.getJSONObject(i).getString("imgNo")
                                isDefaultImg = false
                            })
                        }
                        // A default entry is appended again only while fewer than six entries are
                        // present. With six uploaded images, no default is shown.
                        if (!imageList[imageList.size-1].isDefaultImg&&imageList.size<6){
                            imageList?.add(CommonImgBean().apply {
                                isDefaultImg = true
                            })
                        }
                        imageAdapter?.notifyDataSetChanged()
                    }else{
                        Toast.makeText(applicationContext, "图片违规,请重新选择图片", Toast.LENGTH_SHORT).show()
                    }
                }

            }
        }
    }

    // A null error shows an empty toast, and the loading dialog is always closed.
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, error?:"", Toast.LENGTH_SHORT).show()
        }
    }

    // Same handling as requestFailureData, but the message is never null.
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishLoad() {
        disLoadDialog()
    }

    // beforeTextChanged and afterTextChanged are required by TextWatcher; all counting happens in
    // onTextChanged.
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
