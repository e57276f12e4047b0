package com.altelor.nextradio.fragments

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragments here call requireView(), which the support library 28 Fragment does not have:
 * the fragment's view, or IllegalStateException when it has none (before onCreateView or after
 * onDestroyView).
 */
fun Fragment.requireView(): View =
        view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
