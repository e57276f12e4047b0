/*
 * Shows a full-screen welcome screen for returning users and closes it with a short exit
 * animation. Pressing the listen button or back does the same two steps: it records in
 * AppPreferences that the tutorial was displayed, then plays four 200 ms animations together. The
 * image slides up, the button slides down, and the text and root layout fade out. When that set
 * ends, the activity finishes with RESULT_OK. onCreate wires the click handler and then calls
 * afterViews itself, which swaps the description text on devices flagged as incompatible.
 */
package com.altelor.nextradio.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.altelor.nextradio.R
import com.altelor.utils.AppPreferences
import com.altelor.utils.NRUtils
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorListenerAdapter
import com.nineoldandroids.animation.AnimatorSet
import com.nineoldandroids.animation.ObjectAnimator

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.WindowFeature

/**
 * Handle return user welcome slider
 */
@WindowFeature(android.view.Window.FEATURE_NO_TITLE)
open class ReturnUserIntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_user_intro)
        NRUtils.setUpOrientation(this)
        // The full-screen flag hides the status bar so the intro fills the whole display.
        this.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Both calls use findViewById, so they must come after setContentView has inflated the
        // layout.
        buttonClick()
        afterViews()
    }

    /**
     * Injected methods placed after @ViewById injections have executed
     */
    @AfterViews
    fun afterViews() {
        val device = AppPreferences.getInstance()
        // Only incompatible devices get the alternative description; other devices keep the text
        // set in the layout.
        if (!device.isDeviceCompatible) {
            val textView = findViewById<TextView>(R.id.desc_text_view)
            textView.text = resources.getString(R.string.everything_you_love)
        }
    }

    private fun buttonClick() {
        findViewById<View>(R.id.listenNowBtn).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        //Save preference
                        AppPreferences.getInstance().saveValueAndKey(
                                AppPreferences.HAS_TUTORIAL_DISPLAYED, true
                        )
                        animateViews()
                    }
                }
        )//end of on ClickListener

    }

    /**
     * super is not called, so back does not close the screen at once; it records the tutorial as
     * shown and closes only after the exit animation, like the button.
     */
    override fun onBackPressed() {
        AppPreferences.getInstance().saveValueAndKey(
                AppPreferences.HAS_TUTORIAL_DISPLAYED, true
        )
        animateViews()
    }

    private fun animateViews() {
        // The full device height is the travel distance, so each view ends fully off screen: with
        // a height of 1920 the image moves to -1920 and the button to +1920.
        val displayHeight = NRUtils.getDeviceHeight(this)
        val pushDuration: Long = 200

        val imageView = findViewById<ImageView>(R.id.display_image_view)
        val pushDisplayImageView = ObjectAnimator.ofFloat(
                imageView,
                "translationY",
                -displayHeight.toFloat()
        ).setDuration(pushDuration)


        val button = findViewById<Button>(R.id.listenNowBtn)
        val pushButtonDown = ObjectAnimator.ofFloat(
                button,
                "translationY",
                displayHeight.toFloat()
        ).setDuration(pushDuration)

        val relativeLayout = findViewById<RelativeLayout>(R.id.textLayout)
        val fadeText = ObjectAnimator.ofFloat(
                relativeLayout,
                "alpha",
                1f, 0f
        ).setDuration(200)

        val pushBackground = ObjectAnimator.ofFloat(
                findViewById<RelativeLayout>(R.id.returnRootLayout),
                "alpha",
                1f, 0f
        ).setDuration(200)

        //Combine animations
        val animatorSet = AnimatorSet()

        // Finishing from onAnimationEnd keeps the activity open until the last of the four
        // animations, which run in parallel, has ended.
        animatorSet.addListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        finishActivity()
                    }

                }
        )

        //Play animations
        animatorSet.playTogether(
                pushButtonDown,
                fadeText,
                pushBackground,
                pushDisplayImageView
        )
        animatorSet.start()
    }

    private fun finishActivity() {
        // RESULT_OK with an empty intent tells the caller the intro ran to completion without
        // passing back any data.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

}
