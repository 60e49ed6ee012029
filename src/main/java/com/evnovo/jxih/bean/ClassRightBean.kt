package com.evnovo.jxih.bean

class ClassRightBean{
    var categoryNo: String? = null /*分类ID*/
    var categoryName: String? = null /*分类名称*/
    var categoryLevel: Int = 0 /*分类等级 0一级分类 1二级分类*/
    var parentCategoryNo: String? = null /*父类ID*/
    /**
     * Defaults to 0, the same value that marks a first-level category, so an unset parent level
     * looks like first level.
     */
    var parentCategoryLevel: Int = 0 /*父类等级*/
    var parentCategoryName: String? = null /*父类名称*/
    var categoryUrl: String? = null /*分类图片地址 二级分类*/
}
