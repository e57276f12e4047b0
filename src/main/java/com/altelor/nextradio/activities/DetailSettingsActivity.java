/*
 * Abstract settings screen showing a toolbar and one fragment supplied by the subclass. Once views
 * are injected, the toolbar gets the subclass's title and up navigation, and the container is
 * filled with the subclass's fragment. Leaving through the toolbar's navigation button returns
 * RESULT_OK with a clearPushResults flag.
 */
package com.altelor.nextradio.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.altelor.nextradio.R;
import com.altelor.utils.NRUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_emergency_reg)
public abstract class DetailSettingsActivity extends BaseActivity {

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NRUtils.setUpOrientation(this);
    }

    @AfterViews
    public void afterViews() {
        setUpToolBar();
        // The toolbar is set up first, and the fragment replace follows on every view injection.
        displayDefaultFragment();
    }

    private void setUpToolBar() {
        setSupportActionBar(toolbar);
        // The action bar is styled only when setSupportActionBar produced one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(toolBarTitle());
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        }
        // Only the toolbar's navigation button sets this result; the back key goes through
        // onBackPressed instead and sets no result here.
        toolbar.setNavigationOnClickListener((View v) -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("clearPushResults", true);
            setResult(RESULT_OK, returnIntent);
            finish();            });
    }

    public void displayDefaultFragment() {
        // Uses the framework fragment manager, so fragmentToDisplay must return an
        // android.app.Fragment; replace swaps out whatever is in the container, including a
        // fragment restored after recreation.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragmentToDisplay()).commit();
    }

    /**
     * Subclasses supply the toolbar title here and the fragment placed in the container below.
     */
    public abstract String toolBarTitle();

    public abstract Fragment fragmentToDisplay();
}
