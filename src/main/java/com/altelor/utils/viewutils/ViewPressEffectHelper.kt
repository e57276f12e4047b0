package com.altelor.utils.viewutils

import android.view.MotionEvent
import android.view.View

object ViewPressEffectHelper {

    private const val PRESSED_ALPHA = 0.5f

    /**
     * Dims the view while it is pressed. The touch is not consumed, so the view's click still
     * fires.
     */
    @JvmStatic
    fun attach(view: View) {
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = PRESSED_ALPHA
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            false
        }
    }
}
