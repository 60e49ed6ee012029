// Stand-in for NumberPickerView (cn.carbswang.android:NumberPickerView), which the Maven registry does
// not serve. A real scroll picker: it is the platform NumberPicker, whose displayedValues, minValue,
// maxValue and value are the members the app uses; like NumberPickerView its text is not editable.
package cn.carbswang.android.numberpickerview.library

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

class NumberPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : NumberPicker(context, attrs) {
    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }
}
