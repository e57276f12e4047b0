package com.altelor.nextradio.imageloaders.transformation

import android.support.v4.view.ViewPager
import android.view.View

/**
 * Now-playing pages fade as they slide: fully shown when centred, gone one page away.
 */
class CustomPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        page.alpha = if (position <= -1f || position >= 1f) 0f else 1f - Math.abs(position)
    }
}
