/*
 * Holds share copy text and a poster value; both start null.
 */
package com.evnovo.jxih.bean.team

class AppletBean {
    /**分享文案*/
    var shareCopywriting: String? = null
    /**分享海报*/
    var sharePoster: String? = null

}
