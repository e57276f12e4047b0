/*
 * Hosts the returning-user intro as a full-screen, title-less pager of ReturnIntoFragment pages
 * with a dot indicator. onCreate sets the orientation and the fullscreen flag before the views are
 * bound. afterViews then attaches the adapter and links the indicator.
 */
package com.altelor.nextradio.returnuser;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.altelor.nextradio.R;
import com.altelor.utils.NRUtils;

import me.relex.circleindicator.CircleIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_return_user_intro)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ReturnUserIntroActivity extends AppCompatActivity {


    @ViewById(R.id.pager)
    public ViewPager mPager;

    @ViewById(R.id.whatIsNextRadioIndicator)
    public CircleIndicator circleIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NRUtils.setUpOrientation(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @AfterViews
    public void afterViews() {
        PagerAdapter mPagerAdapter = new ReturnUserPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // The adapter is set first, so the pager already has its pages when the indicator is
        // linked to it.
        circleIndicator.setViewPager(mPager);
    }


    /**
     * Left empty without calling super, so the back key is ignored. The screen is left only
     * through the fragment's listen button, which finishes this activity.
     */
    @Override
    public void onBackPressed() {

    }
}
