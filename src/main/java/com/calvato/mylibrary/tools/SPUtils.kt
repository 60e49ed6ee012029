/*
 * Wraps one SharedPreferences file for simple key/value storage of String, Int, Boolean, Float and
 * Long values. Callers use the single lazily created instance from the companion. Each method
 * reopens the file named by FILLNAME with MODE_PRIVATE on every call, so changing FILLNAME sends
 * all later reads and writes to another file. Writes go through an editor that is then applied,
 * and reads pick the typed getter from the runtime type of the default value.
 */
package com.calvato.mylibrary.tools

import android.content.Context

import androidx.core.content.SharedPreferencesCompat

import kotlin.LazyThreadSafetyMode

/**
 * Description:封装好的SharedPreferences工具方法，只可存入基本数据
 */
class SPUtils private constructor(){
        /**
         * 保存在手机里面的文件名
         */
        var FILLNAME = "IPDC"


        /**
         * The runtime type of value selects the putter. Any other type, such as a Double, writes
         * nothing, yet the empty editor is still applied.
         */
        fun put(context: Context, key: String, value: Any) {
            val sp = context.getSharedPreferences(FILLNAME, Context.MODE_PRIVATE)
            val editor = sp.edit()

            when (value) {
                is String -> {
                    editor.putString(key, value)
                }
                is Int -> {
                    editor.putInt(key, value)
                }
                is Boolean -> {
                    editor.putBoolean(key, value)
                }
                is Float -> {
                    editor.putFloat(key, value)
                }
                is Long -> {
                    editor.putLong(key, value)
                }
            }

            // Edits made on the editor are only saved once applied; without this step the put is
            // lost.
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor)
        }


        /**
         * 获取保存的数据
         */
        operator fun get(context: Context, key: String, defValue: Any): Any? {
            val sp = context.getSharedPreferences(FILLNAME, Context.MODE_PRIVATE)

            // defValue both supplies the fallback and chooses the getter. For example, get(ctx,
            // "n", 0) reads an Int and get(ctx, "n", 0L) reads a Long. A default of any other type
            // returns null without reading the file.
            return when (defValue) {
                is String -> {
                    sp.getString(key, defValue)
                }
                is Int -> {
                    sp.getInt(key, defValue)
                }
                is Boolean -> {
                    sp.getBoolean(key, defValue)
                }
                is Float -> {
                    sp.getFloat(key, defValue)
                }
                is Long -> {
                    sp.getLong(key, defValue)
                }
                else -> null
            }
        }
        /**
         * 获取保存的所有数据
         */
        fun getAll(context: Context): Map<String, *> {
            val sp = context.getSharedPreferences(FILLNAME, Context.MODE_PRIVATE)
            // Returns every entry in the file, whatever its stored type.
            return sp.all
        }

        /**
         * 移除key的值
         */
        fun remove(context: Context, key: String) {
            val sp = context.getSharedPreferences(FILLNAME, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.remove(key)
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor)
        }

        /**
         * 清除所有内容
         */
        fun clear(context: Context) {
            val sp = context.getSharedPreferences(FILLNAME, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.clear()
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor)
        }

    companion object {

        /**
         * The SYNCHRONIZED lazy builds the instance once, even when it is first reached from
         * several threads.
         */
        private val spUtilsDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED){ SPUtils() }
        /**
         * Renaming the JVM getter avoids a signature clash with getSpUtils below, which returns
         * the same instance.
         */
        @get:JvmName("spUtilsProperty")
        val spUtils: SPUtils by spUtilsDelegate
        fun getSpUtils() = spUtils
    }

}
