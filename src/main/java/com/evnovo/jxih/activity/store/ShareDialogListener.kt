/*
 * Handles the share dialog's buttons for the goods page; only position 0 acts. It takes the
 * product at the activity's choosePosition and records a share statistic. It builds a shop-detail
 * path from that product's spuNo, the invite code, user id and level sum stored in SPUtils, and
 * the activity's shopNo. With a main image URL, the bitmap is loaded on an AsyncTask and sharing
 * happens in onPostExecute; without one, a bundled image is shared at once.
 */
package com.evnovo.jxih.activity.store

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.text.TextUtils

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.calvato.mylibrary.tools.SPUtils

/**
 * ShareDialog的点击监听
 */
class ShareDialogListener(private val activity: MyStoreGoodsActivity) : OnDialogListener {
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        if (position == 0) {
            try {
                var item: SkuBean = activity.skuList.get(activity.choosePosition)


                activity.shareStatistics(item?.spuNo ?: "")

                // Stored values default to "" and -1; a wrong stored type makes the cast throw,
                // which the catch below prints.
                val userId = SPUtils.getSpUtils().get(activity, "userId", "") as String
                val haveStatus = item.haveStatus


                val inviteCode = SPUtils.getSpUtils().get(activity, "invite", "") as String
                val levelSum = SPUtils.getSpUtils().get(activity, "level_sum", -1) as Int


                // A null spuNo formats into the path as the text "null".
                var paths = String.format("%s?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s&storeNo=%s",
                        "pages/shop/shopDetail/shopDetail", item.spuNo ?: null, inviteCode, userId, levelSum, activity.shopNo)

                var imgPath = item.mainImageUrl ?: ""
                if (!TextUtils.isEmpty(imgPath)) {//如果路径不为空
                    object : AsyncTask<Void, Void, Bitmap?>() {
                        override fun doInBackground(vararg voids: Void): Bitmap? {
                            return if (imgPath != null) {
                                ImageLoadUtils.getBitmap(activity, imgPath)
                            } else null
                        }

                        override fun onPostExecute(bitmap: Bitmap?) {
                            super.onPostExecute(bitmap)
                            // If the bitmap failed to load, nothing is shared and no message is
                            // shown.
                            if (bitmap != null) {// null说明url加载图片失败
                                PublicTools.getTools().shareToWxProudct(activity, paths, bitmap)
                            }
                        }
                    }.execute()
                } else {//无主图时用默认图分享

                    val bitmap = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_image_6)
                    PublicTools.getTools().shareToWxProudct(activity, paths, bitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


}
