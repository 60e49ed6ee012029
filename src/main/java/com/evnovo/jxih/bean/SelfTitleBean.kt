/*
 * Pairs a title label with the content to fill in; both start null.
 */
package com.evnovo.jxih.bean

class SelfTitleBean {
    /**
     * 标题名称
     */
    var titleStr: String? = null

    /**
     * 待填写内容
     */
    var contentStr: String? = null

}
