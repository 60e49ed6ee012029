/*
 * Dialog callback for ShopFragment that, on position 0, shares the currently chosen SKU. It builds
 * a page path from stored userId, invite and level_sum plus shopNo, then hands off to
 * ShareImageTask when an image URL exists and the activity is not finishing, or otherwise shares a
 * bundled image straight away. Any exception, such as a null skuList, an out-of-range
 * choosePosition or a stored value of another type, is caught and printed.
 */
package com.evnovo.jxih.fragment

import android.graphics.BitmapFactory
import android.text.TextUtils

import com.evnovo.jxih.R
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.PublicTools
import com.calvato.mylibrary.tools.SPUtils

class ShareListener(val fragment:ShopFragment) : OnDialogListener {
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        if(position == 0){
            try{
                val bean= fragment.skuList!![fragment.choosePosition]
                fragment.shareStatistics(bean.spuNo ?: "")
                var imgPath = ""
                val userId= SPUtils.getSpUtils().get(fragment.activity!!, "userId","") as String
                val havetype = bean.haveStatus
                val invite = SPUtils.getSpUtils().get(fragment.activity!!, "invite","") as String
                val level_sum = SPUtils.getSpUtils().get(fragment.activity!!, "level_sum", -1) as Int
                // Example: spuNo "A1", invite "X", userId "u", level_sum 2, shopNo "S" gives
                // "pages/shop/shopDetail/shopDetail?spuNo=A1&beInviteCode=X&shareCustomerNo=u&shareLevelSum=2&storeNo=S";
                // a missing level_sum gives -1.
                val path = String.format("%s?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s&storeNo=%s", "pages/shop/shopDetail/shopDetail",bean.spuNo,invite,userId,level_sum,fragment.shopNo)
                if (bean.mainImageUrl != null) {
                    imgPath = bean.mainImageUrl!!
                }
                if (!TextUtils.isEmpty(imgPath)) {
                    if (!fragment.activity!!.isFinishing) {
                        // Returning here skips the default-image share, since the task shares on
                        // its own once the image is loaded.
                        ShareImageTask(this, imgPath, path).execute()
                        return
                    }
                }
                //wrn 系统默认
                val bitmap = BitmapFactory.decodeResource(fragment.resources, R.mipmap.ic_image_6)
                PublicTools.tools.shareToWxProudct(fragment.activity!!.applicationContext, path, bitmap)

            }catch (e:Exception){
                e.printStackTrace()
            }

        }
    }
}
