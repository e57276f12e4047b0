/*
 * Works as the view half of a presenter pair: onViewCreated binds the widgets, creates a
 * LocationDialogPresenter with this fragment, and from then on user actions go to the presenter,
 * which calls back through the ILocationDialogView methods below to switch layouts, show errors or
 * report results. Station list events come in from the bus only between onStart and onStop, and
 * the presenter gets them along with the listener that should hear the outcome. State shared
 * between the callbacks is the postal-code location mCurrLoc, which updateRadioButton sets and
 * updateZipCodeUi clears, and the retryStationsOnOk flag, which showNetworkError sets and the next
 * OK click consumes. The presenter is torn down in onDestroyView.
 */
package com.altelor.nextradio.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.altelor.core.objects.Location
import com.altelor.core.objects.PostalCodeInfo
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.ottos.NRStationListEvent
import com.altelor.nextradio.presenters.LocationDialogPresenter
import com.altelor.nextradio.views.ILocationDialogPresenter
import com.altelor.nextradio.views.ILocationDialogView
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.AppPreferences
import com.altelor.utils.NetworkUtils
import com.altelor.utils.PermissionUtil
import com.altelor.utils.deviceinfo.TelephonyUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Asks where the user listens: the current location, or a postal code in a chosen country that the
 * station API resolves to a place. The stations for it load while the dialog shows "updating"; the
 * host hears when they are in (OnLocationDialogListener) or that there are none.
 * The Java-era screens set an OnLocationNoticedListener and get the chosen location instead (for
 * the current location, once its stations are in).
 */
open class LocationDialogFragment : DialogFragment(), ILocationDialogView, AdapterView.OnItemSelectedListener {

    /**
     * The host activity supplies this through onAttach. The flag is true when
     * whenNoStationAvailable reports that no stations exist, and false when the user leaves
     * without stations (cancel during onboarding, or the no-network dialog on a compatible
     * device).
     */
    interface OnLocationDialogListener {
        fun onLocationStationsLoaded()

        fun onNoStationFound(isNoStationsAtAll: Boolean)
    }

    /**
     * Taken from the host context in onAttach, and called next to mListener on each no-station
     * path.
     */
    interface OnNoStationAvailListener {
        fun onNoStationFound()
    }

    /**
     * Set through setLocationListener rather than onAttach. It gets mCurrLoc when OK confirms a
     * postal code, or null through locationNoticedOnLoad once the stations for the current
     * location have loaded.
     */
    interface OnLocationNoticedListener {
        fun onLocationSelected(mCurrLoc: Location?)
    }

    private lateinit var presenter: ILocationDialogPresenter
    private var mListener: OnLocationDialogListener? = null
    private var noStationListener: OnNoStationAvailListener? = null
    private var locationListener: OnLocationNoticedListener? = null

    /**
     * Read from the arguments; it picks the first layout and is passed to the presenter's first
     * refreshLocation.
     */
    private var mDoRefresh = false
    private var isFromOnBoarding = false
    /**
     * The place resolved by the last successful postal-code lookup; null until updateRadioButton
     * sets it and again after updateZipCodeUi.
     */
    private var mCurrLoc: Location? = null
    /**
     * While true, the OK button acts as a retry of the station request; showNetworkError sets it.
     */
    private var retryStationsOnOk = false

    private lateinit var updatingLayout: LinearLayout
    private lateinit var manualLayout: LinearLayout
    private lateinit var gpsRadioButton: RadioButton
    private lateinit var cityStateRadioButton: RadioButton
    private lateinit var countrySpinner: Spinner
    private lateinit var postalCodeEditText: EditText
    private lateinit var findButton: Button
    private lateinit var errorTextView: TextView
    private lateinit var okButton: Button

    fun setLocationListener(listener: OnLocationNoticedListener?) {
        locationListener = listener
    }

    /**
     * A host may implement both interfaces, one of them or neither; an unimplemented one stays
     * null, and every call on it is made null-safe.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnLocationDialogListener) {
            mListener = context
        }
        if (context is OnNoStationAvailListener) {
            noStationListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogCustomTheme)
        // Without arguments both flags stay false, as they do for isFromOnBoarding when only
        // ARG_DO_REFRESH was put.
        arguments?.let {
            mDoRefresh = it.getBoolean(ARG_DO_REFRESH, false)
            isFromOnBoarding = it.getBoolean(ARG_FROM_ON_BOARDING, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updatingLayout = view.findViewById(R.id.locationUpdatingLayout)
        manualLayout = view.findViewById(R.id.locationManualLayout)
        gpsRadioButton = view.findViewById(R.id.locationGpsRadioButton)
        cityStateRadioButton = view.findViewById(R.id.locationCityStateRadioButton)
        countrySpinner = view.findViewById(R.id.locationCountrySpinner)
        postalCodeEditText = view.findViewById(R.id.locationPostalCodeEditText)
        findButton = view.findViewById(R.id.locationFindButton)
        errorTextView = view.findViewById(R.id.locationErrorTextView)
        okButton = view.findViewById(R.id.locationOkButton)

        // Created only after every lateinit view above is bound, since refreshLocation at the end
        // and the presenter's later callbacks reach view methods that read these fields.
        presenter = LocationDialogPresenter(this)

        val countryAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item,
                getStringArray(R.array.country_select_array))
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        countrySpinner.adapter = countryAdapter
        // The device's country is picked first; a country not in the list is "Other", the last entry.
        val countryIndex = TelephonyUtils.getCountryCodeIndex(NextRadioAndroid.getInstance().countryCode ?: "")
        countrySpinner.setSelection(Math.min(countryIndex, LocationDialogPresenter.OTHER_POSITION))
        countrySpinner.onItemSelectedListener = this

        // Find and the keyboard action both pass the raw, untrimmed text; checking it is left to
        // the presenter.
        findButton.setOnClickListener { presenter.findZipCode(postalCodeEditText.text.toString()) }
        // The event is null for a plain IME action, hence the safe call. Returning true consumes
        // the action so the keyboard does not run its default.
        postalCodeEditText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                presenter.findZipCode(postalCodeEditText.text.toString())
                true
            } else {
                false
            }
        }
        okButton.setOnClickListener { onOkClicked() }
        view.findViewById<Button>(R.id.locationCancelButton).setOnClickListener { onCancelClicked() }

        if (mDoRefresh) {
            showUpdating()
        } else {
            showManualEntry()
        }
        // Called in both cases, so the presenter learns through the flag whether to look up the
        // current location now.
        presenter.refreshLocation(mDoRefresh)
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so station list events reach this fragment only between
        // onStart and onStop.
        NextRadioApplication.registerWithBus(this)
    }

    override fun onStop() {
        super.onStop()
        NextRadioApplication.unregisterWithBus(this)
    }

    override fun onDestroyView() {
        // The presenter is stopped before the base class drops the view.
        presenter.tearDown()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStationListEvent(event: NRStationListEvent) {
        // The second argument tells the presenter whether a location listener is set. The third is
        // the host's listener, or else locationNoticedOnLoad. For example, with no host listener,
        // a location listener set and the GPS choice, a loaded list ends in
        // onLocationSelected(null).
        presenter.onStationsUpdated(event, locationListener != null, mListener ?: locationNoticedOnLoad)
    }

    /**
     * For a host without OnLocationDialogListener: stations loaded for the current location go on
     * as its location choice (a postal code chosen with OK went to it already).
     */
    private val locationNoticedOnLoad = object : OnLocationDialogListener {
        override fun onLocationStationsLoaded() {
            // When the postal-code choice is checked, OK has already handed its location to the
            // listener, so nothing is sent a second time.
            if (!cityStateRadioButton.isChecked) locationListener?.onLocationSelected(null)
        }

        override fun onNoStationFound(isNoStationsAtAll: Boolean) {
            noStationListener?.onNoStationFound()
        }
    }

    /**
     * The branches are tried in order. After a network error, OK re-requests stations whichever
     * radio button is checked and puts back the plain OK text. Only then does it use a resolved
     * postal code, then the GPS choice, and with neither it shows an error.
     */
    private fun onOkClicked() {
        errorTextView.visibility = View.GONE
        if (retryStationsOnOk) {
            retryStationsOnOk = false
            okButton.setText(R.string.ok)
            presenter.callRequestForStations()
        } else if (cityStateRadioButton.visibility == View.VISIBLE && cityStateRadioButton.isChecked) {
            // Read once so that the presenter and the listener get the same value.
            val location = mCurrLoc
            presenter.cityAndStateRadioBtnSelected(location, postalCodeEditText.text.toString().trim())
            locationListener?.onLocationSelected(location)
        } else if (gpsRadioButton.isChecked) {
            // The GPS choice switches to the updating layout and asks the presenter for a fresh
            // location.
            showUpdating()
            presenter.refreshLocation(true)
        } else {
            showErrorMessage(getString(R.string.location_dialog_choose_location))
        }
    }

    /**
     * Leaving the dialog during onboarding means going on without stations from it.
     */
    private fun onCancelClicked() {
        // Outside onboarding, cancel only closes the dialog; during onboarding both listeners then
        // hear that it went on without stations.
        dismissDialog()
        if (isFromOnBoarding) {
            mListener?.onNoStationFound(false)
            noStationListener?.onNoStationFound()
        }
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The spinner may pass a null item view; the parent goes in its place because the
        // presenter takes a non-null View.
        presenter.onItemSelected(parent, view ?: parent, position, id)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    // ------------------------------------------------------------------ ILocationDialogView

    override fun showNetworkError(msg: String, btnText: String, tag: String?) {
        // The message appears over the manual layout, and the OK button takes btnText, for example
        // the "try again" text from checkNetworkAndUpdateStations, until it is clicked.
        showManualEntry()
        errorTextView.text = msg
        errorTextView.visibility = View.VISIBLE
        okButton.text = btnText
        retryStationsOnOk = true
    }

    override fun showManualEntry() {
        updatingLayout.visibility = View.GONE
        manualLayout.visibility = View.VISIBLE
        // Undoes what showUpdating and updateZipCodeUi disable.
        okButton.isEnabled = true
        findButton.isEnabled = true
    }

    override fun invalidLocationMessage(): String = getString(R.string.invalid_zip)

    /**
     * Online, it requests the stations at once; offline, it shows the network error, whose OK
     * button retries this request.
     */
    override fun checkNetworkAndUpdateStations() {
        if (isNetworkAvailable()) {
            presenter.callRequestForStations()
        } else {
            showNetworkError(getString(R.string.network_unavailable), getString(R.string.try_again), null)
        }
    }

    override fun isNetworkAvailable(): Boolean = NetworkUtils.isNetworkConnectionAvailable(context)

    override fun dismissDialog() {
        // Does nothing once the fragment is no longer added. Allowing state loss lets a late
        // presenter callback close the dialog even after the host saved its state.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    override fun getStringVal(resId: Int): String = getString(resId)

    /**
     * Without a network: the no-network dialog; its button goes on without stations from here
     * (the basic tuner) on a compatible device, or tries again on one without a tuner.
     */
    override fun displayNetworkDialog() {
        // Without a fragment manager (detached), no dialog is shown.
        val fragmentManager = fragmentManager ?: return
        val dialog = NoNetworkDialogFragment()
        // It cannot be cancelled, so it can be left only through its button, which calls
        // dialogDismiss.
        dialog.isCancelable = false
        dialog.setListener(object : NoNetworkDialogFragment.OnNoNetworkDismissListener {
            override fun dialogDismiss() {
                // On a compatible device the user goes on without stations, reported with false;
                // otherwise the station request is tried again.
                if (AppPreferences.getInstance().isDeviceCompatible) {
                    dismissDialog()
                    mListener?.onNoStationFound(false)
                    noStationListener?.onNoStationFound()
                } else {
                    presenter.callRequestForStations()
                }
            }
        })
        fragmentManager.beginTransaction().add(dialog, "noNetworkDialog").commitAllowingStateLoss()
    }

    override fun closeKeyBoard() {
        // Does nothing when the fragment has no context.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(postalCodeEditText.windowToken, 0)
    }

    /**
     * A null result means the lookup failed, and the invalid_zip message is shown. Otherwise the
     * label is the returned postal code or, failing that, the trimmed typed text, plus the country
     * when there is one. For example, with a null code, a typed " 60601 " and the country "US",
     * the label is "60601, US".
     */
    override fun updateRadioButton(postalCodeInfo: PostalCodeInfo?) {
        showManualEntry()
        if (postalCodeInfo == null) {
            showErrorMessage(invalidLocationMessage())
            return
        }
        // Built from the returned coordinates and stamped with the current time in milliseconds.
        mCurrLoc = Location(postalCodeInfo.latitude, postalCodeInfo.longitude, System.currentTimeMillis())
        val place = postalCodeInfo.postalCode ?: postalCodeEditText.text.toString().trim()
        cityStateRadioButton.text = if (postalCodeInfo.country.isNullOrEmpty()) place else "$place, ${postalCodeInfo.country}"
        cityStateRadioButton.visibility = View.VISIBLE
        // Checking it makes the next OK take the postal-code branch.
        cityStateRadioButton.isChecked = true
        errorTextView.visibility = View.GONE
    }

    /**
     * Drops any earlier result so that OK cannot use a stale location; Find stays disabled until
     * showManualEntry enables it again.
     */
    override fun updateZipCodeUi() {
        errorTextView.visibility = View.GONE
        cityStateRadioButton.visibility = View.GONE
        cityStateRadioButton.isChecked = false
        mCurrLoc = null
        findButton.isEnabled = false
    }

    override fun showUpdating() {
        manualLayout.visibility = View.GONE
        updatingLayout.visibility = View.VISIBLE
        // OK stays disabled while updating; the Find button lies in the hidden manual layout.
        okButton.isEnabled = false
    }

    override fun showUpdatedToast() {
        context?.let { Toast.makeText(it, R.string.location_dialog_stations_updated, Toast.LENGTH_SHORT).show() }
    }

    override fun showErrorMessage(message: String) {
        // An error always switches to the manual layout so the message is visible.
        showManualEntry()
        errorTextView.text = message
        errorTextView.visibility = View.VISIBLE
    }

    override fun getStringArray(resourceId: Int): Array<String> = resources.getStringArray(resourceId)

    override fun whenNoStationAvailable() {
        // True tells the host that there are no stations at all, unlike the false sent when the
        // user leaves.
        mListener?.onNoStationFound(true)
        noStationListener?.onNoStationFound()
    }

    override fun isLocationPermissionGranted(): Boolean =
            PermissionUtil.getInstance().isLocationPermissionGranted(context)

    /**
     * Adds the dialog even after the host saved its state.
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    companion object {
        /**
         * These keys are read in onCreate; LocationDialogFragment_'s builder writes ARG_DO_REFRESH
         * as well.
         */
        const val ARG_DO_REFRESH = "DoRefresh"
        const val ARG_FROM_ON_BOARDING = "FromOnBoarding"

        /**
         * doRefresh: look for the stations of the current location at once (else the manual entry
         * shows first); isFromOnBoarding: leaving the dialog goes on without stations.
         */
        @JvmStatic
        @JvmOverloads
        fun getInstance(doRefresh: Boolean, isFromOnBoarding: Boolean = false): LocationDialogFragment {
            // Through @JvmOverloads, Java callers also get getInstance(boolean), where
            // isFromOnBoarding is false.
            val fragment = LocationDialogFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(ARG_DO_REFRESH, doRefresh)
                putBoolean(ARG_FROM_ON_BOARDING, isFromOnBoarding)
            }
            return fragment
        }
    }
}
