/*
 * Feeds comment tag beans to a TagFlowLayout: for each position, getView inflates one TextView
 * from flowlayout_common_item_view and shows the bean's commentTags text in it.
 */
package com.evnovo.jxih.activity.deatils

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.CommonDataBean
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * Description: 动态标签适配器
 * @param list 数据源
 * **/
class CommuneTagAdapter(private val activity: CommuneProductsDetailsActivity, list: MutableList<CommonDataBean.CommentTags>) :
    TagAdapter<CommonDataBean.CommentTags>(list) {
    override fun getView(parent: FlowLayout, position: Int, bean: CommonDataBean.CommentTags): View {
        // The activity's commonFlow view is passed only as the parent for layout params, with
        // attachToRoot false, so the returned view is not yet added anywhere; the cast fails if
        // the layout root is not a TextView.
        val tv = LayoutInflater.from(activity).inflate(
            R.layout.flowlayout_common_item_view, activity.findViewById<TagFlowLayout>(
                R.id.commonFlow
            ), false
        ) as TextView
        tv.text = bean.commentTags
        return tv
    }
}
