// Stand-in for PhotoView (a zoomable image view library, not served here): a plain ImageView with inflation's constructor; no zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PhotoView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
