package com.altelor.nextradio.ottos;

import com.altelor.core.objects.CTA;

import java.util.List;

/**
 * this event opens the CTA bottom sheet
 */
public class CtaBottomSheetEvent {

    /**
     * The CTAs the sheet lists. This is null unless the poster sets it.
     */
    public List<CTA> overflowCtas;
}
