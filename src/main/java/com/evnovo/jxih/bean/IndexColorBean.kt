package com.evnovo.jxih.bean

/**
 * 颜色配置
 */
class IndexColorBean {

    //导航栏颜色
    //首页导航栏背景色
    var navigationBackgColor:String? = null
    //首页导航栏字体色
    var navigationFontColor:String? = null
    //首页九宫格背景色
    var gridBackgColor:String? = null
    //首页活动板块tab  背景色、字体色：
    //选中背景色
    var titleSpuBackgColorTab:String? = null
    //选中字体颜色
    var titleSpuFontColorPitch:String? = null
    //未选中字体颜色
    var titleSpuFontColorLeave:String? = null
    //列表背景色
    var titleSpuBackgColorList:String? = null
}
