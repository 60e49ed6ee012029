package com.evnovo.jxih.iml

interface OnDialogListener {
    /**
     * @param position 用来判断点击了哪一个按钮或者再次点击列表项之后获得响应
     * @param data1 自定义对象
     * @param data2 自定义对象
     */
    fun onDialogListener(position: Int, data1: Any?, data2: Any?)
}
