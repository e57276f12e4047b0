/*
 * Lets a TabLayout in a CoordinatorLayout react to any EditText sibling: each time that EditText's
 * layout changes, the tabs' alpha animates upward by 0.1.
 */
package com.altelor.nextradio.util;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class PersonalizeCoordinateBehavior extends CoordinatorLayout.Behavior<TabLayout> {
    /**
     * This two-argument constructor is what CoordinatorLayout uses when the behavior is named in
     * layout XML.
     */
    public PersonalizeCoordinateBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PersonalizeCoordinateBehavior() {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, TabLayout child, View dependency) {
        return dependency instanceof EditText;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, TabLayout child, View dependency) {

        // alphaBy is relative, so every dependency change adds another 0.1 on top of the current
        // alpha; returning true tells the parent the child changed.
        child.animate().alphaBy(0.1f).start();
        return true;
    }


}
