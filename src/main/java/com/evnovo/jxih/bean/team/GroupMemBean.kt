package com.evnovo.jxih.bean.team

/**
 * 小组
 */
class GroupMemBean {
    var groupNo: String? = null //小组编号
    var groupName: String? = null
    var groupNum: Int = 0 //人数
    var groupCreateTime: String? = null

    /** 是否选中 (local only) */
    var isClick: Boolean = false

    /** 1 = the member's current group, which cannot be chosen (local only). */
    @set:JvmName("setIsHui")
    var isHui: Int = 0

    /** Java-form setter, as ChangeGroupDialog calls it. */
    fun setHui(hui: Int) {
        isHui = hui
    }
}
