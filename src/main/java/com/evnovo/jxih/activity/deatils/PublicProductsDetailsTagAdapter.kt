/*
 * Turns a list of comment tags into flow-layout items for the public products details screen: for
 * each position the tag adapter requests, getView inflates one TextView item and shows that tag's
 * commentTags text.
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

class PublicProductsDetailsTagAdapter(private val activity: PublicProductsDetailsActivity, list: MutableList<CommonDataBean.CommentTags>?) : TagAdapter<CommonDataBean.CommentTags>(list) {
    override fun getView(parent: FlowLayout, position: Int, bean: CommonDataBean.CommentTags): View {
        // The activity's commonFlow view is only the parent for layout params, with attachToRoot
        // false; the cast requires the item layout's root to be a TextView.
        val textView = LayoutInflater.from(activity).inflate(
            R.layout.flowlayout_common_item_view,
            activity.findViewById<TagFlowLayout>(R.id.commonFlow), false
        ) as TextView
        textView.text = bean.commentTags
        return textView
    }
}
