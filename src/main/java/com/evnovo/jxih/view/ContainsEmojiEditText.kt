package com.evnovo.jxih.view

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that refuses emoji: they are dropped from typed or pasted text, with a short hint.
 * Other filters of the layout (such as maxLength) still apply.
 */
class ContainsEmojiEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val emojiFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = StringBuilder()
        var removed = false
        var i = start
        while (i < end) {
            val codePoint = Character.codePointAt(source, i)
            val length = Character.charCount(codePoint)
            if (isEmoji(codePoint)) removed = true else kept.append(source, i, i + length)
            i += length
        }
        if (!removed) {
            null
        } else {
            Toast.makeText(context.applicationContext, "不支持输入表情", Toast.LENGTH_SHORT).show()
            if (source is Spanned) android.text.SpannableString(kept) else kept.toString()
        }
    }

    init {
        filters = filters + emojiFilter
    }

    private fun isEmoji(codePoint: Int): Boolean =
        codePoint >= 0x1F000 ||                      // pictographs, emoticons, flags...
                codePoint in 0x2600..0x27BF ||       // miscellaneous symbols and dingbats
                codePoint in 0x2B00..0x2BFF ||       // arrows and stars used as emoji
                codePoint == 0xFE0F || codePoint == 0x200D || codePoint == 0x20E3
}
