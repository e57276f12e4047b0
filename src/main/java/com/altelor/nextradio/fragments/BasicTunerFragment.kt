/*
 * Fragment for a manual FM tuner screen: a frequency text field, seek and tune buttons, a favorite
 * toggle and a dial whose marker slides between seven dial lines. It implements BasicTunerView, so
 * BasicTunerPresenter drives the screen through the override methods, while clicks, the IME done
 * action and focus changes call back into the presenter. The presenter lives from onCreate or
 * onViewCreated until onDestroyView, and attachView links it and registers with the event bus. The
 * fragment shares state with the rest of the app through UserState.inBasicTunerMode and the
 * station and event info held by AppUsageProperties.
 */
package com.altelor.nextradio.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.RadioAdapterIntentBuilder
import com.altelor.nextradio.UserState
import com.altelor.nextradio.activities.NavigationBaseActivity
import com.altelor.nextradio.activities.StationsActivity
import com.altelor.nextradio.ottos.NRRadioAvailabilityEvent
import com.altelor.nextradio.ottos.NRRadioResult
import com.altelor.nextradio.ottos.NRStationListenEvent
import com.altelor.nextradio.presenters.BasicTunerPresenter
import com.altelor.nextradio.views.BasicTunerView
import com.altelor.nextradio.widgetnotifications.RadioPlaybackStatus
import com.altelor.nextradio.widgets.BasicTunerEditText
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.HeadsetHelper
import com.altelor.utils.NRUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the presenter's view, as the listener for back presses in the IME of the frequency
 * field, and as the click listener for the five tuner buttons.
 */
class BasicTunerFragment : BaseFragment(), BasicTunerView, BasicTunerEditText.EditTextImeBackListener,
        View.OnClickListener {
    /**
     * Set to null in onDestroyView while the fragment instance itself can survive, so
     * onViewCreated rebuilds it when it is missing.
     */
    private var presenter: BasicTunerPresenter? = null
    /**
     * Holds the relay subscription made in radioResult; it is disposed before each new
     * subscription and in onDestroy, so this field keeps at most one subscription alive.
     */
    private var radioDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = BasicTunerPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_basic_tuner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onDestroyView clears the presenter, so a view recreated for the same fragment instance
        // would have none without this check.
        if (presenter == null) {
            presenter = BasicTunerPresenter(this)
        }
        presenter?.makeCountrySpecificChanges()
        // Tapping the dial only moves focus to the frequency field; the focus listener set up in
        // showCursorWhenFocus then decides about the keyboard, cursor colour and dial fade.
        requireView().findViewById<FrameLayout>(R.id.basicTunerDial).setOnClickListener {
            requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText).requestFocus()
        }

        val editText = requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText)
        // Lets onImeBack clear focus when the keyboard is closed with back, so the field returns
        // to its unfocused look.
        editText.setmOnImeBack(this)

        val startLine = requireView().findViewById<View>(R.id.basicTunerStartLine)
        // Defers the first frequency push until a layout pass has run, so view positions read by
        // the dial code are set by then.
        startLine.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val instance = AppUsageProperties.getInstance()
                val stationInfo = instance.stationInfo

                try {

                    // With no current station nothing is pushed, and the dial keeps its initial
                    // position.
                    stationInfo?.let {
                        this@BasicTunerFragment.presenter?.updateFreq(stationInfo.frequencyMHz())
                        val instance1 = AppUsageProperties.getInstance()
                        // The event info is only forwarded when it exists; a station without one
                        // just updates the frequency.
                        if (instance1.eventInfo != null) {
                            this@BasicTunerFragment.presenter?.newStationEvent(instance1.eventInfo)
                        }
                    }

                    // Removing the listener makes it run once, but if updateFreq or
                    // newStationEvent throws first the removal is skipped and the listener runs
                    // again on the next layout pass.
                    if (this@BasicTunerFragment.requireView().findViewById<View>(R.id.basicTunerStartLine) != null) {
                        val startLine = this@BasicTunerFragment.requireView().findViewById<View>(R.id.basicTunerStartLine)
                        startLine.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // Order matters: the buttons are wired up first, then attachView connects the presenter
        // and registers with the bus, and last the editor action listener is installed.
        setUpListeners()
        attachView()
        onEnterPressed()

    }

    override fun onResume() {
        super.onResume()
        if(activity!=null) {
            (activity as StationsActivity).setNavMenuItemChecked(R.id.nav_basic_tuner)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the flag set in attachView, so other code sees that the tuner screen is no longer
        // shown.
        UserState.getInstance().inBasicTunerMode = false
        NextRadioApplication.unregisterWithBus(this)
        // With false, updateBanner uses a height of 0, which is always under 900, so
        // hideBottomBarAds(false) is called on every device.
        updateBanner(false)
        presenter?.detachView()
        if (!AppUsageProperties.isTablet) {
            // The keyboard is only dismissed on phones; on tablets it is left as it is.
            dismissKeyboard()
        }
        // After this every presenter call below becomes a no-op until onViewCreated creates the
        // presenter again.
        presenter = null
    }

    private fun attachView() {
        UserState.getInstance().inBasicTunerMode = true
        updateBanner(true)
        presenter?.attachView(this)
        // Called after attachView so the presenter already holds this view when radio results
        // arrive.
        presenter?.subscribeToRadioResult()
        showCursorWhenFocus()
        // Registration comes last because the bus hands over the last sticky NRStationListenEvent
        // at once, and the presenter and view must already be linked by then.
        NextRadioApplication.registerWithBus(this)
    }

    private fun setUpListeners() {
        requireView().findViewById<ImageView>(R.id.basicTunerSeekUpButton).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.basicTunerSeekDownButton).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.basicTunerTuneUpButton).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.basicTunerTuneDownButton).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.favImageView).setOnClickListener(this)
    }

    /**
     * Seek and tune actions go through isHeadSetAvailable and do nothing but warn without
     * headphones; the favorite toggle is not gated.
     */
    override fun onClick(clickView: View?) {
        when (clickView?.id) {
            R.id.basicTunerSeekUpButton -> if (isHeadSetAvailable()) {
                presenter?.seekUpButtonPress()
            }
            R.id.basicTunerSeekDownButton -> if (isHeadSetAvailable()) {
                presenter?.seekDownButtonPress()
            }
            R.id.basicTunerTuneUpButton -> if (isHeadSetAvailable()) {
                presenter?.tuneUpButtonPress()
            }
            R.id.basicTunerTuneDownButton -> if (isHeadSetAvailable()) {
                presenter?.tuneDownButtonPress()
            }
            R.id.favImageView -> {
                val instance = AppUsageProperties.getInstance()
                val stationInfo = instance.stationInfo
                // The tag set by updateFavIcon says whether the station is already a favorite; a
                // tag that was never set compares unequal, so it is passed as false.
                presenter?.updateFavorite(requireView().findViewById<ImageView>(R.id.favImageView).tag == "FAV",
                        stationInfo)
            }

        }
    }

    /**
     * Returns true at once when headphones are plugged in; otherwise it drops focus from the
     * frequency field, which runs the unfocused branch of the focus listener, shows the headset
     * warning and returns false.
     */
    private fun isHeadSetAvailable(): Boolean {
        val instance = AppUsageProperties.getInstance()
        return if (instance.isHeadphonesPluggedIn) {
            true
        } else {
            val editText = requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText)
            editText?.clearFocus()
            HeadsetHelper.getInstance().showWarning(activity, false)
            false
        }
    }

    override fun displayFavoriteDialog() {
        displayDialog()
    }

    private fun updateBanner(hideAd: Boolean) {
        // Example: hiding on a device 800 high gives 800 < 900, so the ads are hidden, while a
        // height of 1920 leaves them as they are; restoring always passes 0 and so always calls
        // through.
        val height = if (hideAd) NRUtils.getDeviceHeight(activity) else 0
        if (height < 900) {
            (activity as NavigationBaseActivity).hideBottomBarAds(hideAd)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the relay subscription so no update reaches a destroyed fragment.
        radioDisposable?.dispose()
        radioDisposable = null
        presenter = null
        UserState.getInstance().inBasicTunerMode = false
    }

    /**
     * Sticky events on the main thread: the last posted NRStationListenEvent arrives as soon as
     * registerWithBus runs in attachView.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventReceived(event: NRStationListenEvent?) {

        // Events that arrive while the fragment is detached, or that carry no current event, are
        // ignored.
        if (isAdded
                && event?.currentEvent != null) {

            val editText = requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText)

            // Forwarded only when the field already shows a frequency, so an empty field is not
            // filled with event data.
            if (editText.text.toString().isNotEmpty())
                presenter?.newStationEvent(event.currentEvent)

        }
    }

    /**
     * Each call replaces the previous relay subscription. Every later relay emission checks the
     * action of the result captured at call time, not the emitted value, and updates the frequency
     * only in FM state.
     */
    @SuppressLint("CheckResult")
    fun radioResult(result: NRRadioResult) {
        if (!isAdded) {
            return
        }

        radioDisposable?.dispose()
        radioDisposable = RadioPlaybackStatus.getInstance().subscribeToRelay().serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t ->
                    if (UserState.getInstance().isInFMState && (result.action == 3 || result.action == 1)) {
                        // Hertz to megahertz as a Float: 98100000 Hz becomes 98.1, passed on as
                        // "98.1".
                        val freq = result.frequencyHz.toFloat() / 1000000
                        presenter?.updateFreq(freq.toString())

                    }
                }
    }

    private fun showKeyboard() {
        // SHOW_IMPLICIT asks the IME to show the keyboard for the frequency field without forcing
        // it.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText), InputMethodManager.SHOW_IMPLICIT)
    }

    private fun dismissKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token, so the keyboard closes whichever view holds focus.
        imm.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
    }


    /**
     * The cursor starts hidden. On every focus change the listener turns off the hint and hides
     * the error text. When focus is lost, the line turns gray, the cursor hides and the dial fades
     * in. When focus is gained, it only goes ahead with headphones: the line turns blue, the
     * cursor shows, the keyboard opens and the dial fades out. Without headphones,
     * isHeadSetAvailable clears focus, so the listener runs again through the unfocused branch.
     */
    private fun showCursorWhenFocus() {
        if (!isAdded) {
            return
        }

        val editText = requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText)
        editText?.isCursorVisible = false

        try {

            if (requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText) != null) {
                requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText).onFocusChangeListener =
                        object : View.OnFocusChangeListener {
                            override fun onFocusChange(view: View, b: Boolean) {
                                if (this@BasicTunerFragment.requireView().findViewById<TextInputLayout>(R.id.basicTunerFreqTextInputLayout) != null) {
                                    val basicTunerFreqTextInputLayout = this@BasicTunerFragment.requireView().findViewById<TextInputLayout>(R.id.basicTunerFreqTextInputLayout)
                                    basicTunerFreqTextInputLayout.isHintEnabled = false
                                }

                                if (this@BasicTunerFragment.requireView().findViewById<TextView>(R.id.basicTunerErrorTextView) != null) {
                                    val errorTextView = this@BasicTunerFragment.requireView().findViewById<TextView>(R.id.basicTunerErrorTextView)
                                    errorTextView.visibility = View.GONE
                                }
                                if (!b) {
                                    editTextFocusChanged(R.color.basic_tuner_hint_gray, false, true)
                                } else {
                                    if (isHeadSetAvailable()) {
                                        editTextFocusChanged(R.color.nextradio_blue, true, false)
                                    }
                                }
                            }
                        }
            }
        } catch (exp: Exception) {
            exp.printStackTrace()
        }

    }

    /**
     * The keyboard is requested first. If the context is gone, the return inside the colour call
     * skips the cursor and dial updates too.
     */
    private fun editTextFocusChanged(@ColorRes color: Int, cursorVisible: Boolean, updateDial: Boolean) {
        if (cursorVisible) {
            showKeyboard()
        }

        if (requireView().findViewById<View>(R.id.basicTunerEditTextLine) != null) {
            requireView().findViewById<View>(R.id.basicTunerEditTextLine).setBackgroundColor(ContextCompat.getColor(context ?: return, color))
        }

        if (requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText) != null) {
            requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText).isCursorVisible = cursorVisible
        }

        updateDialView(updateDial)
    }

    /**
     * Any editor action hides the cursor and clears focus, which runs the unfocused branch of the
     * focus listener; only IME_ACTION_DONE starts tuning and consumes the event.
     */
    private fun onEnterPressed() {
        var editText = requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText)

        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
                textView.isCursorVisible = false
                textView.clearFocus()

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requireView().findViewById<TextInputLayout>(R.id.basicTunerFreqTextInputLayout).isErrorEnabled = false
                    val cursorEditText = this@BasicTunerFragment.requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText)
                    cursorEditText?.isCursorVisible = false
                    // The presenter receives the raw text and handles parsing it; displayError and
                    // removeError are the view hooks for the result.
                    presenter?.startRadioFromEditText(textView.text.toString())
                    dismissKeyboard()
                    return true
                }
                return false
            }
        })
    }

    /**
     * Does nothing when no error is shown; with no context it still hides the error text but
     * leaves the line colour as it is.
     */
    override fun removeError() {
        var basicTunerFreqTextInputLayout = requireView().findViewById<TextInputLayout>(R.id.basicTunerFreqTextInputLayout)

        if (basicTunerFreqTextInputLayout.isErrorEnabled) {
            requireView().findViewById<TextInputLayout>(R.id.basicTunerFreqTextInputLayout).isErrorEnabled = false
            requireView().findViewById<TextView>(R.id.basicTunerErrorTextView).visibility = View.GONE
            requireView().findViewById<View>(R.id.basicTunerEditTextLine).setBackgroundColor(ContextCompat.getColor(context ?: return,
                    R.color.basic_tuner_hint_gray))
        }
    }

    override fun showStationInfo(stationName: String) {
        // Posted to the UI thread so the presenter may call this from any thread; nothing is shown
        // if the activity is gone.
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                val stationInfo = this@BasicTunerFragment.requireView().findViewById<TextView>(R.id.basicTunerStationInfo)
                stationInfo.text = stationName
            }
        })
    }

    override fun hideStationInfoTextView() {
        requireView().findViewById<TextView>(R.id.basicTunerStationInfo).visibility = View.INVISIBLE
    }

    override fun displayStationInfoTextView() {
        requireView().findViewById<TextView>(R.id.basicTunerStationInfo).visibility = View.VISIBLE
    }

    override fun hideSeekButtons() {
        requireView().findViewById<ImageView>(R.id.basicTunerSeekDownButton).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.basicTunerSeekUpButton).visibility = View.INVISIBLE
    }

    /**
     * Group n moves the marker between dial line n and line n+1, at percentage along that span,
     * over one second.
     */
    override fun animateFreqLine(group: Int, percentage: Float) {

        activity?.let {
            it.runOnUiThread(object : Runnable {
                override fun run() {
                    val startPoint = getDialLine(group)
                    val endPoint = getDialLine(group + 1)

                    val lineToEndAt = getEndPointX(group, endPoint)

                    val freqCircle = getLinePoint(startPoint.x, lineToEndAt, percentage)

                    this@BasicTunerFragment.requireView().findViewById<ImageView>(R.id.basicTunerFreq).animate()
                            .x(freqCircle)
                            .setDuration(1000)
                            .start()

                }
            })
        }
    }

    /**
     * Offsets by half the marker width so its centre lands on the point. Example: start 100, end
     * 300, percentage 0.5, width 20 gives 100 + (100 − 10) = 190, so the centre is at 200.
     */
    private fun getLinePoint(startPointX: Float, endPointX: Float, percentage: Float): Float {
        val freqCircle = requireView().findViewById<ImageView>(R.id.basicTunerFreq)
        return startPointX + (percentage * (endPointX - startPointX) - freqCircle.width / 2)
    }

    private fun getEndPointX(group: Int, lineToEndAt: View): Float {
        // For group 6 the span ends midway between the sixth line and the end line. Example: x
        // values 500 and 600 give 550.
        return if (group == 6) {
            (requireView().findViewById<View>(R.id.basicTunerEndLine).x +
                    requireView().findViewById<View>(R.id.basicTunerSixthLine).x) / 2
        } else {
            lineToEndAt.x

        }
    }

    private fun getDialLine(group: Int): View {
        return (when (group) {
            1 -> requireView().findViewById(R.id.basicTunerStartLine)
            2 -> requireView().findViewById(R.id.basicTunerSecondLine)
            3 -> requireView().findViewById(R.id.basicTunerThirdLine)
            4 -> requireView().findViewById(R.id.basicTunerFourthLine)
            5 -> requireView().findViewById(R.id.basicTunerFifthLine)
            6 -> requireView().findViewById(R.id.basicTunerSixthLine)
            7 -> requireView().findViewById(R.id.basicTunerEndLine)
            else -> requireView().findViewById(R.id.basicTunerStartLine)
        })
    }

    override fun updateEditTextView(freq: String) {
        // The favorite icon only becomes visible once a frequency has been written into the field.
        requireView().findViewById<ImageView>(R.id.favImageView).visibility = View.VISIBLE
        requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText).setText(freq)
    }

    /**
     * Converts megahertz to hertz for an empty station record. Example: 98.1 becomes about
     * 98100000, and toInt truncates any fraction.
     */
    override fun displayNoHeadPhoneMessage(freq: Double) {
        val event = NRRadioAvailabilityEvent()
        event.status=0
        event.stationInfo= NextRadioAndroid.getInstance().generateEmptyStation((freq * 1000000).toInt(),
                0)
        HeadsetHelper.getInstance().displayHeadPhoneWarning(activity, event)
    }

    /**
     * The tag is what onClick reads back to pass the current favorite state to the presenter.
     */
    override fun updateFavIcon(isFav: Boolean) {
        if (isFav) {
            requireView().findViewById<ImageView>(R.id.favImageView).tag = FAV
            requireView().findViewById<ImageView>(R.id.favImageView).setImageResource(R.drawable.ic_favorite_blue)
        } else {
            requireView().findViewById<ImageView>(R.id.favImageView).tag = UN_FAV
            requireView().findViewById<ImageView>(R.id.favImageView).setImageResource(R.drawable.ic_favorite_white)
        }
    }

    /**
     * Only when user priority is set does it clear that preference and reset
     * UserState.isplayingFmStation to 0.
     */
    override fun updateUserPref() {
        val instance = AppPreferences.getInstance()
        if (instance.userPriority) {
            val instance1 = AppPreferences.getInstance()
            instance1.userPriority = false
            UserState.isplayingFmStation = 0
        }
    }

    /**
     * The error state on the layout is set even without a context; the line colour and the swap of
     * the two text views need one.
     */
    override fun displayError() {
        requireView().findViewById<TextInputLayout>(R.id.basicTunerFreqTextInputLayout).isErrorEnabled = true
        context?.let {
            requireView().findViewById<View>(R.id.basicTunerEditTextLine).setBackgroundColor(ContextCompat.getColor(it, R.color.red_5))
            requireView().findViewById<TextView>(R.id.basicTunerStationInfo).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.basicTunerErrorTextView).visibility = View.VISIBLE
        }
    }

    override fun startRadioIntentService(freq: Int) {
        // The service intent is built by RadioAdapterIntentBuilder from the given frequency;
        // nothing starts when the activity is gone.
        activity?.startService(RadioAdapterIntentBuilder.setFreq(activity, freq))
    }

    override fun hideHint() {
        if (requireView().findViewById<TextInputLayout>(R.id.basicTunerFreqTextInputLayout) != null) {
            val basicTunerTextInputLayout = requireView().findViewById<TextInputLayout>(R.id.basicTunerFreqTextInputLayout)
            basicTunerTextInputLayout.isHintEnabled = false
        }
    }

    /**
     * Fades the dial fully in or fully out over 500 ms rather than toggling its visibility.
     */
    private fun updateDialView(show: Boolean) {
        if (requireView().findViewById<FrameLayout>(R.id.basicTunerDial) != null) {
            val alpha = if (show) 1 else 0
            requireView().findViewById<FrameLayout>(R.id.basicTunerDial).animate()
                    .alpha(alpha.toFloat())
                    .setDuration(500)
                    .start()
        }
    }

    /**
     * Clearing focus runs the unfocused branch of the focus listener, which restores the gray line
     * and the dial.
     */
    override fun onImeBack(ctrl: BasicTunerEditText, text: String) {
        requireView().findViewById<BasicTunerEditText>(R.id.basicTunerFreqTextInputEditText).clearFocus()
    }

    /**
     * The presenter gets the text entered in the dialog together with the current station, read
     * when the dialog button is pressed.
     */
    private fun displayDialog() {
        val dialog = BasicTunerFavoriteAlertDialog()

        dialog.setOnCloseListener(object : BasicTunerFavoriteAlertDialog.CloseDialogListener {
            override fun onDialogSettingsClick(s: String) {
                val instance = AppUsageProperties.getInstance()
                val stationInfo = instance.stationInfo
                presenter?.addTitleToUnKnowStation(s, stationInfo)
            }
        })

        dialog.show(activity?.supportFragmentManager, "BasicTunerFavoriteAlertDialog")
    }

    interface BasicTunerController {
        fun showBasicTunerFromDialog()
    }

    /**
     * Tag values for the favorite icon; onClick compares the tag with the literal "FAV", which
     * matches FAV.
     */
    companion object {
        private const val FAV = "FAV"
        private const val UN_FAV = "UN_FAV"
    }

}
