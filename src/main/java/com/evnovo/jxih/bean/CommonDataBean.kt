/*
 * Holds comment data: a total count, a list of tag entries and a list of comment entries, each
 * list nullable and each entry a nested class with mutable fields.
 */
package com.evnovo.jxih.bean

/**
 * 评论数据实体
 */
class CommonDataBean {

    /**
     * 评论总条数
     */
    var commentTotal: Int = 0
    /**
     * The field shares its name with CommentTags.commentTags but holds the whole tag list, while
     * each element's own commentTags holds that tag's text.
     */
    var commentTags: List<CommentTags>? = null

    /**
     * 评论标签实体
     */
    class CommentTags() {
        /**
         * 标签
         */
        var commentTags: String? = null
        /**
         * Defaults to -1, so a tag whose query type was never set can be told apart from type 0.
         */
        var commentQueryType = -1

    }

    /**
     * 评论内容实体
     */
    var commentContent: List<CommentContentBean>? = null

    class CommentContentBean() {
        /**
         * 顾客昵称
         */
        var customerNickname: String? = null

        /**
         * 头像
         */
        var photoUrl: String? = null

        /**
         * 属性
         */
        var ownFeatStr: String? = null

        /**
         * 评论内容
         */
        var commentContent: String? = null

        /**
         * 评论时间
         */
        var datComment: String? = null

        /**
         * 晒图
         */
        var commentImgs: List<String>? = null

        /**
         * 回复
         */
        var replyContent: String? = null

    }
}
