package com.altelor.nextradio.fragments;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * The location dialog as the Java-era screens create it. The dialog builds its own view, so only
 * the builder is added; its "DoRefresh" argument is the one LocationDialogFragment reads.
 */
public final class LocationDialogFragment_
    extends LocationDialogFragment
{

    public static LocationDialogFragment_.FragmentBuilder_ builder() {
        return new LocationDialogFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LocationDialogFragment_.FragmentBuilder_, LocationDialogFragment>
    {

        public LocationDialogFragment_.FragmentBuilder_ doRefresh(boolean doRefresh) {
            args.putBoolean(LocationDialogFragment.ARG_DO_REFRESH, doRefresh);
            return this;
        }

        @Override
        public LocationDialogFragment build() {
            LocationDialogFragment_ fragment_ = new LocationDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
