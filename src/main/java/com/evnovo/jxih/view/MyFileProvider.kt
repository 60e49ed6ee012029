/*
 * An empty FileProvider subclass; all behaviour comes from the androidx base class.
 */
package com.evnovo.jxih.view

import androidx.core.content.FileProvider

class MyFileProvider : FileProvider()
