// Stand-in for RollingText's RollingTextView (com.yy.mobile.rollingtextview; the artifact is not served here): a plain
// TextView that shows the new text at once, without the rolling animation.
package com.yy.mobile.rollingtextview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class RollingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
