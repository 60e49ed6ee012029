package com.evnovo.jxih.bean.surprised

/**
 *@create tab 选中未选中文字
 */
class TabSelectBean {
    /**tabStr*/
    var tabStr: String? = null

    /**是否选中*/
    var isSelected: Boolean = false
}
