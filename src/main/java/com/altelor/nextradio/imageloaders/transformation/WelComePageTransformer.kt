/*
 * Drives the welcome pager's swipe animation by holding each page's frame still while its child
 * views slide and fade. ViewPager calls transformPage for every attached page with its offset from
 * the current page: 0 is centred, -1 is one page to the left and 1 is one page to the right. The
 * page is translated against the swipe, and each child found in the page is moved back at its own
 * speed. This gives a parallax effect. Children missing from a page's layout are skipped by the
 * null checks.
 */
package com.altelor.nextradio.imageloaders.transformation

import android.support.v4.view.ViewPager
import android.view.View
import com.altelor.nextradio.R
import com.nineoldandroids.view.ViewHelper

/**
 * Class For Handling Animation For WelCome Page View Animation
 */

class WelComePageTransformer : ViewPager.PageTransformer {

    /**
     * Worked example with width 1080 and position 0.25: the page gets -270, the background alpha
     * is 0.75, the title gets +270 with alpha 0.75, speakerImage gets 225 (1080 / 1.2 = 900, times
     * 0.25), and the half-speed views get 135.
     */
    override fun transformPage(page: View, position: Float) {
        val viewWidth = page.width


        val welComeBackgroundImage = page.findViewById<View>(R.id.welcomeBackground)

        val welComeTitle = page.findViewById<View>(R.id.title)
        val textSubtitle = page.findViewById<View>(R.id.textSubtitleWelcome)
        val textSubtitleTwo = page.findViewById<View>(R.id.textSubtitleWelcome2)
        val personImage = page.findViewById<View>(R.id.welcomeImageView_00)
        val speakerImage = page.findViewById<View>(R.id.welcomeImageView_01)
        val rightSideImage = page.findViewById<View>(R.id.welcomeImageView_02)
        val bottomphone = page.findViewById<View>(R.id.welcomeImageView_03)
        val textSubtitleThree = page.findViewById<View>(R.id.welcomeImageView_04)
        val textSubtitleFource = page.findViewById<View>(R.id.welcomeImageView_05)


        // Together with the next branch this gives every position strictly between -1 and 1 a page
        // translation of -position * width; a page at or beyond ±1 keeps whatever translation it
        // was last given.
        if (position < 1 && position >= 0) { // If the current page is between 0 and 1, it means the
            // next page is moving out, so we offset it to cancel the default slide.
            ViewHelper.setTranslationX(page, viewWidth * -position)
        }

        if (position < 0 && position > -1) { // If the current page is between -1 and 0, it means the
            // previous page is moving out, so we offset it to cancel the default slide.
            ViewHelper.setTranslationX(page, viewWidth * -position)
        }

        // No child is changed for pages one full page away or more, or for the exactly centred
        // page.
        if (position <= -1.0f || position >= 1.0f) {

        } else if (position == 0.0f) {

        } else {
            // The background only fades and is not translated, so it stays fixed with the held
            // page while dropping from alpha 1 at the centre towards 0 near ±1.
            if (welComeBackgroundImage != null) {
                ViewHelper.setAlpha(welComeBackgroundImage, 1.0f - Math.abs(position))
            }
            if (welComeTitle != null) {
                // Because the page is offset by -width * position, a child offset by +width *
                // position ends up where the normal swipe would have put it, so full-speed
                // children appear to slide with the finger.
                ViewHelper.setTranslationX(welComeTitle, viewWidth * position)
                ViewHelper.setAlpha(welComeTitle, 1.0f - Math.abs(position))
            }
            if (textSubtitle != null) {
                ViewHelper.setTranslationX(textSubtitle, viewWidth * position)
                ViewHelper.setAlpha(textSubtitle, 1.0f - Math.abs(position))
            }
            if (textSubtitleTwo != null) {
                ViewHelper.setTranslationX(textSubtitleTwo, viewWidth * position)
                ViewHelper.setAlpha(textSubtitleTwo, 1.0f - Math.abs(position))
            }
            if (personImage != null) {
                ViewHelper.setTranslationX(personImage, viewWidth * position)
                ViewHelper.setAlpha(personImage, 1.0f - Math.abs(position))
            }

            // viewWidth / 1.2 is a Double, hence toFloat; this view moves at about 83% of full
            // speed and never fades, e.g. 450 instead of 540 at position 0.5 with width 1080.
            if (speakerImage != null) {
                ViewHelper.setTranslationX(speakerImage,
                        (viewWidth / 1.2 * position).toFloat())
            }
            if (rightSideImage != null) {
                // viewWidth / 2 is integer division before multiplying by the Float, so an odd
                // width is truncated (1081 gives 540); this view moves at half speed without
                // fading.
                ViewHelper.setTranslationX(rightSideImage,
                        viewWidth / 2 * position)
            }
            if (bottomphone != null) {
                ViewHelper.setTranslationX(bottomphone, viewWidth * position)
                ViewHelper.setAlpha(bottomphone, 1.0f - Math.abs(position))
            }
            // Same half-speed, no-fade movement as rightSideImage.
            if (textSubtitleThree != null) {
                ViewHelper.setTranslationX(textSubtitleThree,
                        viewWidth / 2 * position)
            }
            // Also half speed with no fade, so these three views stay level with one another
            // during a swipe.
            if (textSubtitleFource != null) {
                ViewHelper.setTranslationX(textSubtitleFource,
                        viewWidth / 2 * position)
            }
        }
    }
}
