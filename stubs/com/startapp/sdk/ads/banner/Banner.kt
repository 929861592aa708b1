// Stand-in for the StartApp ads SDK (an ad service, not served here): an empty banner view for layouts.
package com.startapp.sdk.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class Banner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
