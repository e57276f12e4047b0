/*
 * Lets the user keep a list of postal codes for emergency alerts and turn the alerts on or off
 * with a switch. Codes are loaded from a JSON array in AppPreferences into an in-memory list whose
 * index 0 always holds an empty placeholder. Adding a code puts it in the list first and then
 * sends the whole list without the placeholder to the server. Deleting a code sends that one code
 * instead. The in-memory list and the saved JSON change only after the server replies, and the
 * switch state decides how the rows, the add button and the input field look.
 */
package com.altelor.nextradio.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.nextradio.adapters.EmZcListAdapter;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.NetworkUtils;
import com.altelor.utils.PushTokenProvider;
import com.altelor.utils.ToasterStrudle;
import com.altelor.utils.viewutils.ViewPressEffectHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;

@EFragment(R.layout.fragment_emergency_reg)
public class EmergencyRegFragment extends Fragment {
    @ViewById(R.id.recycleView)
    RecyclerView recycleView;
    @ViewById(R.id.addLocationButtonFrameLayout)
    View addLocationFrameLayout;
    @ViewById(R.id.addLocationButton)
    Button addZipButton;
    @ViewById(R.id.emergency_switch)
    SwitchCompat emergencyAlertImageView;

    private TextInputLayout textInputLayout;
    private View recycleHeader;
    private EmZcListAdapter adapter;
    private View recycleFooter;
    private LinearLayout focusLayout;
    /**
     * Index 0 is always the "" placeholder from setUpHeader and real codes follow it, so a size of
     * 1 means no codes are saved; getActualList strips the placeholder before sending or saving.
     */
    private List<String> list;
    /**
     * Stays null until the first add or delete request, which is why dismissDialog checks for
     * null.
     */
    private ProgressDialog progress;
    /**
     * Created in onCreate and cleared in onDestroy, so pending server replies are disposed and
     * never reach the views of a destroyed fragment.
     */
    private CompositeDisposable compositeDisposable;
	private EditText editTextZipCode;
	/**
	 * Only letters, digits, '.', '?', '-' and the encoded inner space "%20" pass; "*" also matches
	 * an empty string, so emptiness is checked separately.
	 */
	String REGEX="([a-zA-Z0-9.?-]|%20)*";


    /**
     * The order matters: setupRecycleView creates the footer field, the input layout and the list
     * that every later step reads.
     */
    @AfterViews
    void afterViews() {
        // On tablets the hosting activity is cast to StationsActivity to show a back-style action
        // bar, and onDestroy switches it back to home.
        if (NextRadioApplication.isTablet) {
            ((StationsActivity)getActivity()).changeActionBarToBack();
            ((StationsActivity)getActivity()).setActionBarTitle(getString(R.string.emergency_alerts));
        }
        setupRecycleView();
        updateZipCode(editTextZipCode);
        setUpSwitchBtn();
        setAlphaForViewsInRecycleView();
        setAdapterStatus();
    }

    private void setAdapterStatus() {
        // The requested-alerts flag decides whether the adapter starts in its disabled state.
        boolean isPageEnabled = AppPreferences.getInstance().getHasUserRequestedEmergencyAlerts();
        adapter.setLayoutDisabledState(!isPageEnabled);
    }

    private void setUpHeader() {
        // Adds the "" placeholder that the size checks and getActualList rely on.
        list = new ArrayList<>();
        list.add("");
        recycleHeader = LayoutInflater.from(getActivity())
                .inflate(R.layout.emergency_reg_header_view, recycleView, false);
    }

    private void setupRecycleView() {
        recycleView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManger = new LinearLayoutManager(getActivity());
        // With stackFromEnd, rows are laid out from the bottom of the RecyclerView upward.
        linearLayoutManger.setStackFromEnd(true);
        recycleView.setLayoutManager(linearLayoutManger);
        // The footer is built before the header, and both exist before the adapter is constructed
        // with them.
        setUpFooter();
        setUpHeader();
        adapter = new EmZcListAdapter(getActivity(), recycleFooter, recycleHeader);
        // Needs the list from setUpHeader and the adapter from the previous line to exist.
        setUpList();
        setUpDeletePostalCodeClickListener();
        linearLayoutManger.scrollToPosition(0);
    }

    private void setAlphaForViewsInRecycleView() {
        recycleView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Position 0 keeps full opacity. Every other row that scrolls into view is dimmed
                // to 0.5 while alerts are off, which covers rows that the loops in
                // setViewsWhenSwitchIsOn and Off could not reach because they were not attached.
                if (recycleView.getChildAdapterPosition(view) != 0) {
                    if (AppPreferences.getInstance().getHasUserRequestedEmergencyAlerts()) {
                        view.setAlpha(1.0f);
                    } else
                        view.setAlpha(0.5f);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    private void setUpFooter() {
        recycleFooter = LayoutInflater.from(getActivity())
                .inflate(R.layout.header_emergency_zip_code, recycleView, false);
        setUpEditTextView();
        textInputLayout = (TextInputLayout) recycleFooter.findViewById(R.id.hintLayout);
        focusLayout = (LinearLayout) recycleFooter.findViewById(R.id.focusLayout);
        updateZipCode(editTextZipCode);
        ViewPressEffectHelper.attach(addZipButton);
        // Tapping the add button swaps it for the input field and focuses that field.
        addZipButton.setOnClickListener(v -> moveFocusToEditText());
    }


    private void moveFocusToEditText() {
        editTextZipCode.setVisibility(View.VISIBLE);
        textInputLayout.setVisibility(View.VISIBLE);
        addLocationFrameLayout.setVisibility(View.GONE);
        // Position list.size() is past every list index, so this scrolls to the end where the
        // entry field sits.
        recycleView.scrollToPosition(list.size());
        editTextZipCode.requestFocus();
    }


    private void setUpEditTextView() {
        editTextZipCode = (EditText) recycleFooter.findViewById(R.id.editTextZipCode);
        // SRC_IN tints only the drawn pixels of the field's background gray.
        editTextZipCode.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        editTextZipCode.setOnTouchListener((v, event) -> {
            recycleView.smoothScrollToPosition(list.size());
            // Returning false lets the touch go on to the EditText, so it still takes focus and
            // moves the cursor.
            return false;
        });
        editTextZipCode.setOnFocusChangeListener((v, hasFocus) -> {
            // Reacts only when the field gains focus, not when it loses it.
            if (v.hasFocus()) {
                recycleView.scrollToPosition(list.size());
                showSoftKeyboard(v);
            }
        });
    }


    private void setUpSwitchBtn() {
        setAddAnotherLocationVisibility();
        // The stored state is applied before the listener is attached, so restoring it does not
        // rewrite the preferences or run the on/off view changes.
        emergencyAlertImageView.setChecked(AppPreferences.getInstance().getHasUserRequestedEmergencyAlerts());
        emergencyAlertImageView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning the switch saves this state, and the requested-alerts flag follows it both
            // on and off.
            AppPreferences.getInstance().saveEmergencyAlertState(isChecked);
            if (isChecked) {
                AppPreferences.getInstance().saveUserRequestedEmergencyAlerts(true);
                setViewsWhenSwitchIsOn();
            } else {
                AppPreferences.getInstance().saveUserRequestedEmergencyAlerts(false);
                setViewsWhenSwitchIsOff();
            }
            // Runs for both states, so any toggle hides the focus layout in the footer.
            focusLayout.setVisibility(View.GONE);
        });
    }


    private void setAddAnotherLocationVisibility() {
        // post delays this until the view's next message-loop pass, after layout, and reads the
        // list and preferences only at that moment.
        addLocationFrameLayout.post(() -> {
            boolean listHasContent = !list.isEmpty();
            boolean areAlertsEnabled = AppPreferences.getInstance().getHasUserRequestedEmergencyAlerts();
            if (listHasContent && areAlertsEnabled) {
                addLocationFrameLayout.setVisibility(View.VISIBLE);
                textInputLayout.setVisibility(View.VISIBLE);
            } else if (!emergencyAlertImageView.isChecked()){
                addLocationFrameLayout.setVisibility(View.GONE);
            }
            // Runs last, so its choice between showing the field and showing the add button
            // overrides the visibility set just above.
            displayFooter();
        });
    }

    private void displayFooter() {
        // Example: a list of ["", "12345"] has size 2, so the field is hidden and the add button
        // shown; the placeholder alone gives size 1 and shows the field.
        if (list.size() == 1) {
            displayEditText();
        } else {
            hideEditText();
        }
    }

    private void displayEditText() {
        editTextZipCode.setVisibility(View.VISIBLE);
        textInputLayout.setVisibility(View.VISIBLE);
        addLocationFrameLayout.setVisibility(View.GONE);

    }

    private void hideEditText() {
        editTextZipCode.setVisibility(View.GONE);
        textInputLayout.setVisibility(View.GONE);
        addLocationFrameLayout.setVisibility(View.VISIBLE);
    }

    private void setViewsWhenSwitchIsOff() {
        // getChildAt uses indices of attached child views, not adapter positions, so only rows
        // currently on screen are dimmed; child 0 is skipped.
        for (int i = 0; i < list.size(); i++) {
            if (recycleView.getChildAt(i) != null) {
                if (i != 0)
                    recycleView.getChildAt(i).setAlpha(0.5f);
            }
        }
        addLocationFrameLayout.setVisibility(View.GONE);
        recycleView.setEnabled(false);
        // The adapter is told to show its disabled look, in the same way setAdapterStatus does at
        // startup.
        adapter.setLayoutDisabledState(true);
        hideKeyBoard();
    }

    private void setViewsWhenSwitchIsOn() {
        for (int i = 0; i < list.size(); i++) {
            if (recycleView.getChildAt(i) != null) {
                if (i != 0)
                    recycleView.getChildAt(i).setAlpha(1.0f);
            }
        }
        setAddAnotherLocationVisibility();
        recycleView.setEnabled(true);
        adapter.setLayoutDisabledState(false);
        hideKeyBoard();
    }

    private void setUpList() {
        try {
            // An empty stored string skips parsing; a malformed one raises JSONException, which is
            // printed and leaves only the placeholder plus any codes read before the error.
            if (!AppPreferences.getInstance().getZipCodeJson().isEmpty()) {
                JSONArray jArray = new JSONArray(AppPreferences.getInstance().getZipCodeJson());
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        // Each element is stored as its string form, so numeric JSON values become
                        // strings such as "12345".
                        list.add(jArray.get(i).toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.setList(list);
        recycleView.setAdapter(adapter);
        displayFooter();
    }

    private void updateZipCode(EditText editTextZipCode) {
        // Only the IME Done action is handled; other actions return false and keep their default
        // behaviour.
        editTextZipCode.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                textInputLayout.setErrorEnabled(false);
                // Checking the switch fires its listener only if it was off, which saves the
                // enabled state before the code is validated.
                emergencyAlertImageView.setChecked(true);
                hideKeyBoard();
                // Trims the input and encodes inner spaces, for example " SW1A 1AA " becomes
                // "SW1A%201AA", which has length 10, matches REGEX and is accepted if it is not
                // already listed.
                String zipCode = editTextZipCode.getText().toString().trim().replace(" ","%20");;
                // Input of fewer than 3 characters, or with any character outside REGEX, takes the
                // invalid-code branch at the end unless it equals an entry already in the list.
                if (!zipCode.isEmpty() && zipCode.length() >= 3 && !list.contains(zipCode) && zipCode.matches(REGEX)) {
                    if (NetworkUtils.isNetworkConnectionAvailable(getActivity())) {
                        updatePostCodes(zipCode);
                    } else {
                        textInputLayout.setErrorEnabled(true);
                        textInputLayout.setError(getString(R.string.network_connection_unavailable));
                    }
                } else if (list.contains(zipCode)) {
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError(getString(R.string.location_duplicated_postal_code));
                } else {
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError(getString(R.string.invalid_zip));
                }
                handled = true;
            }
            return handled;
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes every pending request, so neither success nor failure callbacks run after
        // the fragment is gone.
        compositeDisposable.clear();
        if (NextRadioApplication.isTablet) {
            ((StationsActivity) getActivity()).changeActionBarToHome();
        }
    }


    private void updatePostCodes(String zipCode) {
        PushTokenProvider pushTokenProvider = new PushTokenProvider(NextRadioApplication.getInstance());
        // The code is added before the request so that getActualList includes it;
        // onPostalCodeUpdateFailed removes it again by taking off the last element.
        list.add(zipCode);
        displayProgressDialog();
        emergencyAlertImageView.setChecked(true);

        compositeDisposable.add(NextRadioAndroid.getInstance().updateEmergencyPostCodes(pushTokenProvider, getActualList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            if (response.wasSuccessful()) {
                                onPostalCodeUpdate();
                            } else {
                                onPostalCodeUpdateFailed();
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            onPostalCodeUpdateFailed();
                        }));
    }


    private void displayProgressDialog() {
        // The dialog shows an empty title and message with an indeterminate spinner, and it can be
        // dismissed with back.
        progress = ProgressDialog.show(getActivity(), "", "", true);
        progress.setCancelable(true);
    }

    private ArrayList<String> getActualList() {
        ArrayList<String> zipCodes = new ArrayList<>();
        zipCodes.addAll(list);
        // Drops the placeholder, so ["", "12345", "67890"] becomes ["12345", "67890"]; this relies
        // on the list never being empty.
        zipCodes.remove(0);
        return zipCodes;
    }

    public void onPostalCodeUpdate() {
        dismissDialog();
        updateZipCodeData();
        setAddAnotherLocationVisibility();
    }

    private void updateZipCodeData() {
        getActivity().runOnUiThread(() -> {adapter.notifyDataSetChanged();
            // Only a successful update saves the list to preferences, again without the
            // placeholder.
            AppPreferences.getInstance().saveZipCodeJson(new JSONArray(getActualList()).toString());
            displayFooter();
            // The field is cleared, and its error is removed, only after the server accepts the
            // code.
            editTextZipCode.setText("");
            textInputLayout.setErrorEnabled(false);
        });
    }


    public void onPostalCodeUpdateFailed() {
        dismissDialog();
        // Removes the code that updatePostCodes appended, which is the last element as long as no
        // other add ran in between.
        list.remove(list.size()-1);
        adapter.notifyDataSetChanged();
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(getString(R.string.invalid_zip));
    }

    private void setUpDeletePostalCodeClickListener() {
        adapter.setOnItemClickListener((parent, view, position, id) -> {
			// The network check happens before the request, so no progress dialog is shown when
			// offline.
			if (NetworkUtils.isNetworkConnectionAvailable(getActivity())) {
				deletePostalCode(position);
			} else {
				ToasterStrudle.displayToast(getActivity(), Toast.LENGTH_SHORT, getString(R.string.network_connection_unavailable));
			}
		});
    }

    private void deletePostalCode(int position) {
        PushTokenProvider pushTokenProvider = new PushTokenProvider(NextRadioApplication.getInstance());
        displayProgressDialog();
        displayFooter();
        // The code at the clicked position is sent, but the list is changed only after the server
        // confirms.
        compositeDisposable.add(NextRadioAndroid.getInstance().deleteEmergencyPostCode(pushTokenProvider, list.get(position))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            if (response.wasSuccessful()) {
                                // Removal uses the postal code returned in the response, not the
                                // clicked position.
                                onPostalCodeDeleted(response.getPostalCode());
                            } else {
                                onPostalCodeDeleteFailed();
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            onPostalCodeDeleteFailed();
                        }));
    }


    private void onPostalCodeDeleted(String postalCode) {
        dismissDialog();
        removeDeletedPostalCode(postalCode);
        setAddAnotherLocationVisibility();
    }

    public void onPostalCodeDeleteFailed() {
        dismissDialog();
        ToasterStrudle.displayToast(getActivity(), Toast.LENGTH_SHORT,getResources().getString(R.string.please_try_again));
    }

    private void removeDeletedPostalCode(String postCode) {
        // List.remove(Object) drops the first equal entry; if none matches, the list stays the
        // same but is still saved.
        list.remove(postCode);
        adapter.notifyDataSetChanged();
        recycleView.scrollToPosition(list.size()-1);
        AppPreferences.getInstance().saveZipCodeJson(new JSONArray(getActualList()).toString());
        // Once only the placeholder is left, the switch is turned off, and its listener saves
        // alerts as disabled and dims the views.
        if (list.size() == 1) {
            emergencyAlertImageView.setChecked(false);
        }
        displayFooter();
        hideKeyBoard();
    }

    private void dismissDialog() {
        if (progress != null)
            progress.dismiss();
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView is null before the view exists or after it is destroyed, and then there is no
        // window token to use.
        if (getView() != null)
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    public void showSoftKeyboard(View view) {
        // The keyboard is requested only if the view actually gains focus; SHOW_IMPLICIT marks it
        // as a request the user did not make directly.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
