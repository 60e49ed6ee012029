/*
 * Flat holder of one comment's detail view: commenter, text, date, product, order number, images,
 * score and flags, with Int fields defaulting to 0.
 */
package com.evnovo.jxih.bean

/**
 * 评论详情大图
 */
class CommonDetailsBean {

    /**
     * 评论人昵称
     */
    var customerNickName: String? = null

    /**
     * 头像
     */
    var photoUrl: String? = null

    /**
     * 评论内容
     */
    var content: String? = null

    /**
     * 评论时间
     */
    var commentDate: String? = null

    /**
     * 商品名称
     */
    var productTitle: String? = null

    /**
     * 商品图片
     */
    var productImgUrl: String? = null

    /**
     * 订单编号
     */
    var recordNo: String? = null

    /**
     * An Int rather than a Boolean, so it reads as 0 until set.
     */
    var anonymity = 0

    /**
     * 评论晒图
     */
    var commentImgList: List<String>? = null

    /**
     * 是否有辅图（0：无、1：有
     */
    var haveImg = 0

    /**
     * 评分
     */
    var score = 0

    var ownFeat: String? = null
    var commentId = 0
}
