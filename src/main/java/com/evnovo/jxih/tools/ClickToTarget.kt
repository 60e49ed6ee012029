/*
 * Turns either a numeric navigation type or a product list's display table into an explicit Intent
 * for one of the app's screens, then starts it. One lazily created instance is reached through the
 * companion. Values travel to the target screen under the shared PARAMS, PARAMS_OTHER and
 * PARAMS_VALUE keys, and which key carries what depends on the branch taken. Callers outside an
 * activity, such as the push receiver, pass isReceiver so the Intent gets a new-task flag.
 */
package com.evnovo.jxih.tools

import android.content.Context
import android.content.Intent
import com.evnovo.jxih.activity.act.FreeNewComersActivity
import com.evnovo.jxih.activity.act.IconToHotActivity
import com.evnovo.jxih.activity.act.SelfCommuneActivity
import com.evnovo.jxih.activity.act.SelfOwnedGoodsActivity
import com.evnovo.jxih.activity.act.SkyWalkerActivity
import com.evnovo.jxih.activity.common.ClassificationActivity
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.common.PreviewImageActivity
import com.evnovo.jxih.activity.common.ProductClassifyActivity
import com.evnovo.jxih.activity.coupon.FreeCouponActivity
import com.evnovo.jxih.activity.deatils.ProductsDetailsActivity
import com.evnovo.jxih.activity.deatils.PublicProductsDetailsActivity
import com.evnovo.jxih.activity.deatils.SelfOwnedGoodsDetailsActivity
import com.evnovo.jxih.activity.other.MyShareActivity
import com.evnovo.jxih.activity.store.MyStoresActivity
import com.evnovo.jxih.activity.store.UserTacesActivity
import com.evnovo.jxih.activity.team.MyTeamActivity
import com.evnovo.jxih.iml.MyParms.Companion.PARAMS
import com.evnovo.jxih.iml.MyParms.Companion.PARAMS_OTHER
import com.evnovo.jxih.iml.MyParms.Companion.PARAMS_VALUE
import com.calvato.mylibrary.tools.SPUtils

class ClickToTarget private constructor(){
    companion object {
       /**
        * The property's getter would compile to getTools() and clash on the JVM with the explicit
        * getTools() below. Renaming the getter lets both exist side by side.
        */
       @get:JvmName("toolsProperty")
       val tools: ClickToTarget by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ClickToTarget()
        }
       fun getTools() = tools
    }

    /**
     * 公告列表跳转
     * @param context
     * @param spuNo
     @param shopNo
     * @param isShowCollection
     */
    fun listClickToTarget(context: Context, spuNo: String, shopNo : String? ="", isShowCollection: Boolean = true){
        // Always opens PublicProductsDetailsActivity. shopNo may be null, in which case a null
        // string extra is stored under PARAMS_OTHER. isShowCollection travels as a Boolean under
        // PARAMS_VALUE.
        val intent = Intent(context, PublicProductsDetailsActivity::class.java)
        intent.putExtra(PARAMS, spuNo)
        intent.putExtra(PARAMS_OTHER, shopNo)
        intent.putExtra(PARAMS_VALUE, isShowCollection)
        context.startActivity(intent)
    }
    /**
     * 商品列表跳转
     * @param context
     * @param showTable
     * @param spuNo
     @param shopNo
     * @param isShowCollection
     */
   fun listClickToTargetOld(context: Context, showTable: Int,spuNo: String,shopNo : String ="",isShowCollection: Boolean = true){
       // A showTable of 1 or 3 opens SelfOwnedGoodsDetailsActivity. Every other value, including 0
       // or a negative number, falls through to ProductsDetailsActivity. Both branches put the
       // same three extras, so only the target screen differs.
       when(showTable){
           1,3->{
               val intent = Intent(context, SelfOwnedGoodsDetailsActivity::class.java)
               intent.putExtra(PARAMS, spuNo)
               intent.putExtra(PARAMS_OTHER, shopNo)
               intent.putExtra(PARAMS_VALUE, isShowCollection)
               context.startActivity(intent)
           }
           else->{
               val intent = Intent(context, ProductsDetailsActivity::class.java)
               intent.putExtra(PARAMS, spuNo)
               intent.putExtra(PARAMS_OTHER, shopNo)
               intent.putExtra(PARAMS_VALUE, isShowCollection)
               context.startActivity(intent)
           }
       }
    }

    /**
     * 首页导航跳转
     * @param context
     * @param type  导航类型
     * @param params 参数
     * @param shopNo 参数
     * @param isReceiver 是否直接打开应用
     */
    fun clickToActivity(context: Context,type: Int,params: String,shopNo : String ="",isReceiver : Boolean = false){
        // Only types 1 to 5, 7 to 10, 12, 13, 16 to 19 and 21 are handled. Any other value, for
        // example 0, 6 or 11, matches no branch, and the call returns without opening anything.
        when(type){
            1 -> {
                val intent = Intent(context, IconToHotActivity::class.java)
                intent.putExtra(PARAMS, params)
                // Assigning flags replaces any flags already set. Android refuses startActivity
                // from a non-activity context, such as the application context the push receiver
                // passes, unless FLAG_ACTIVITY_NEW_TASK is set. The same check repeats in every
                // branch.
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            2 -> {
                val intent = Intent(context, SelfOwnedGoodsActivity::class.java)
                intent.putExtra(PARAMS, params)
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            3 -> {
                val intent = Intent(context, PublicProductsDetailsActivity::class.java)
                intent.putExtra(PARAMS, params)
                // The shop number is attached only when it is non-empty, so with the default
                // argument PARAMS_OTHER is absent from the Intent.
                if (shopNo.isNotEmpty()) intent.putExtra(PARAMS_OTHER, shopNo)
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            4 -> {
                val intent = Intent(context, ProductClassifyActivity::class.java)
                intent.putExtra(PARAMS, params)
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            5 -> {
                val intent = Intent(context, MyWebActivity::class.java)
                // The stored userId gates this branch: when it is blank, no screen opens at all.
                val userId = SPUtils.spUtils.get(context, "userId","") as String
                if (userId.isNotBlank()) {
                    // params is treated as a URL. If it already contains the text userId anywhere,
                    // it is passed unchanged. Otherwise userId is appended after "?" or "&",
                    // depending on whether a "?" is present. For example, with userId 42, "a/b"
                    // becomes "a/b?userId=42" and "a/b?x=1" becomes "a/b?x=1&userId=42".
                    val urls = if (params.contains("userId")) params else String.format(
                        "%s%s%s%s", params, if (params.contains("?")) "&" else "?", "userId=",
                        userId
                    )
                    intent.putExtra(PARAMS, urls)
                    if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }
            7 -> {
                // Types 7, 8, 9, 19 and 21 open their screens with no extras, so params and shopNo
                // are ignored.
                val intent = Intent(context, MyStoresActivity::class.java)
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            8 -> {
                val intent = Intent(context, MyShareActivity::class.java)
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            9 -> {
                val intent = Intent(context, SkyWalkerActivity::class.java)
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            //公告列表
            10,17 -> {
                val intent = Intent(context, SelfCommuneActivity::class.java)
                // Both types open the same screen and differ only in the Int placed in PARAMS:
                // type 10 gives 1 and type 17 gives 2. params is not used.
                val position = if (type == 10) 1 else 2
                intent.putExtra(PARAMS, position)
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            12 -> {
                val intent = Intent(context, FreeCouponActivity::class.java)
                intent.putExtra(PARAMS, params)
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            13 -> {
                val intent = Intent(context, FreeNewComersActivity::class.java)
                intent.putExtra(PARAMS, params)
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            16 -> {
                val intent = Intent(context, UserTacesActivity::class.java)
                // Unlike the other branches, this one sends shopNo rather than params under
                // PARAMS. A caller that supplies only params therefore sends the default shopNo.
                intent.putExtra(PARAMS, shopNo)
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            //图片预览
            18 -> {
                val intent = Intent(context, PreviewImageActivity::class.java)
                intent.putExtra(PARAMS, params)
                // PARAMS_VALUE carries a fixed Int 2 alongside the image data in PARAMS.
                intent.putExtra(PARAMS_VALUE, 2)
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            19 -> {
                val intent = Intent(context,ClassificationActivity::class.java)
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            21 -> {
                val intent = Intent(context,MyTeamActivity::class.java)
                if (isReceiver) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

        }
    }

}
