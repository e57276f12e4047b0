package com.altelor.utils

import android.content.Context
import android.support.v7.widget.Toolbar
import android.view.animation.AnimationUtils
import android.widget.TextView

object AnimUtils {

    /**
     * Fades in the toolbar's title text, after the title was changed. A null toolbar or context
     * does nothing.
     */
    fun animateToolbar(toolbar: Toolbar?, context: Context?) {
        if (toolbar == null || context == null) return
        for (i in 0 until toolbar.childCount) {
            val child = toolbar.getChildAt(i)
            if (child is TextView && child.text == toolbar.title) {
                child.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
                return
            }
        }
    }
}
