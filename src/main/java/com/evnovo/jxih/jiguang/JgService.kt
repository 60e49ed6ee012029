/*
 * Declares the JPush common service by subclassing JCommonService unchanged.
 */
package com.evnovo.jxih.jiguang

import cn.jpush.android.service.JCommonService

class JgService : JCommonService()
