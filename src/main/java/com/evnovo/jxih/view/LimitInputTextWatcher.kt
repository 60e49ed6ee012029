package com.evnovo.jxih.view

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps only Chinese characters, letters and digits in et (names of teams and groups): anything
 * else typed or pasted is removed at once.
 */
class LimitInputTextWatcher(private val et: EditText?) : TextWatcher {
    private val notAllowed = Regex("[^a-zA-Z0-9\u4E00-\u9FA5]")

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
        if (editable == null) return
        val str = editable.toString()
        val cleaned = str.replace(notAllowed, "")
        if (cleaned != str) {
            // Removed while replacing, so the change does not come back here.
            et?.removeTextChangedListener(this)
            editable.replace(0, editable.length, cleaned)
            et?.addTextChangedListener(this)
        }
    }
}
