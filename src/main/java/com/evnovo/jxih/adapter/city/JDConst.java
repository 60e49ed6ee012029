/*
 * Integer constants index the province, city and area tabs; -1 marks an index that is not valid.
 */
package com.evnovo.jxih.adapter.city;

/**
 * 相关常量
 */

public class JDConst {
    public static final int INDEX_TAB_PROVINCE = 0; //省下标
    public static final int INDEX_TAB_CITY = 1; //市下标
    public static final int INDEX_TAB_AREA = 2; //区下标
    public static final int INDEX_INVALID = -1; //无效下标
}
