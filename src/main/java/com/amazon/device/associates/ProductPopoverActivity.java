/*
 * Activity that shows a product popover over a tinted full-screen layout, choosing a preview or a
 * detail view from the intent's popoverType. onCreate reads a product ID, a request ID and three
 * view rectangles from the extras. It then builds the layout, hands it to the matching popover
 * helper and sets it as content. Outcomes go to one ResultListener: FAILED on missing extras, an
 * unknown type or a launch exception, and SUCCESS on a background touch or on pause. A saved-state
 * flag makes a recreated instance skip all of this, and that instance then reports nothing on
 * pause.
 */
package com.amazon.device.associates;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public final class ProductPopoverActivity extends Activity
{
  private String productId;
  private Rect parentViewRect;
  private Rect clickedViewRect;
  private Rect rootViewRect;
  String requestId;
  private String popoverType;
  /**
   * Set only on the recreated path in onCreate, and checked by onPause to stay silent.
   */
  boolean resumedAfterPause = false;
  /**
   * Non-null only after a detail popover launched and exposed its WebView, so onPause can detach
   * and destroy it.
   */
  private WebView detailWebView = null;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // A recreated activity (after its state was saved) does not launch the popover again
    if ((savedInstanceState != null) && (savedInstanceState.containsKey("doNotProceed")) && (savedInstanceState.getBoolean("doNotProceed"))) {
      q.a("ProductPopoverActivity", "Re-executing onCreate after pause.");
      resumedAfterPause = true;
      return;
    }

    readIntentExtras();
    // readIntentExtras leaves popoverType null when any extra is missing, so after reporting
    // FAILED it returns here without setting content.
    if (popoverType == null) {
      return;
    }

    RelativeLayout layout = new RelativeLayout(this);
    layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    layout.setBackgroundColor(-1775487687);

    // A touch anywhere on the layout reports SUCCESS; returning false leaves the event unconsumed.
    layout.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View view, MotionEvent event)
      {
        ProductPopoverActivity.this.listener.onResult(t.SUCCESS);
        return false;
      }
    });
    if (popoverType.equals("PRODUCT_PREVIEW")) {
      q.a("ProductPopoverActivity", "Launching Product preview popover");
      showPreview(layout);
    }
    else if (popoverType.equals("PRODUCT_DETAIL")) {
      q.a("ProductPopoverActivity", "Launching Product detail popover");
      showDetail(layout);
    } else {
      q.b("ProductPopoverActivity", "Invalid popoverType recieved: " + popoverType + " Aborting launch.");
      listener.onResult(t.FAILED);
      return;
    }

    setContentView(layout);
  }

  private void readIntentExtras()
  {
    Bundle extras = getIntent().getExtras();
    // All seven extras are required together; if any is absent the fields stay unset and the
    // listener gets FAILED.
    if ((extras == null) || (extras.getString("productId") == null) || (extras.getString("popoverType") == null) || (extras.getIntArray("clickeViewRect") == null) || (extras.getIntArray("rootViewRect") == null) || (extras.getIntArray("parentViewRect") == null) || (extras.getString("requestId") == null)) {
      q.b("ProductPopoverActivity", "Required params are not found in Intent");
      listener.onResult(t.FAILED);
      return;
    }

    productId = extras.getString("productId");
    popoverType = extras.getString("popoverType");
    requestId = extras.getString("requestId");

    int[] rectArray = extras.getIntArray("clickeViewRect");
    // Each int array is read as left, top, right, bottom and must have at least four elements.
    clickedViewRect = new Rect(rectArray[0], rectArray[1], rectArray[2], rectArray[3]);

    rectArray = extras.getIntArray("rootViewRect");
    rootViewRect = new Rect(rectArray[0], rectArray[1], rectArray[2], rectArray[3]);

    rectArray = extras.getIntArray("parentViewRect");
    parentViewRect = new Rect(rectArray[0], rectArray[1], rectArray[2], rectArray[3]);
  }

  private void showPreview(RelativeLayout layout) {
    try {
      // Any exception while launching is logged and reported to the listener as FAILED, so the
      // activity still yields a result.
      d PreviewPopover = new d(layout, listener);
      PreviewPopover.a(parentViewRect, clickedViewRect);
      PreviewPopover.a(productId);
    } catch (Exception e) {
      q.b("ProductPopoverActivity", "Product Preview Popover launch failed", e);
      new j("PreviewPopOverFailed", e.getClass().getSimpleName()).d();
      listener.onResult(t.FAILED);
    }
  }

  private void showDetail(RelativeLayout layout) {
    try {
      b DetailPopover = new b(layout, listener);
      DetailPopover.a(productId, rootViewRect);
      DetailPopover.a();
      DetailPopover.a(productId);
      // detailWebView is kept only when this condition holds after launch; otherwise onPause has
      // no WebView to clean up.
      if (DetailPopover.b())
        detailWebView = DetailPopover.c();
    }
    catch (Exception e) {
      q.b("ProductPopoverActivity", "Product Detail Popover launch failed", e);
      new j("UDPPopoverFailed", e.getClass().getSimpleName()).d();
      listener.onResult(t.FAILED);
    }
  }

  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Marks the saved state so that, if this activity is recreated, onCreate takes the early
    // return instead of relaunching the popover.
    outState.putBoolean("doNotProceed", true);
  }

  protected void onPause()
  {
    super.onPause();
    if (detailWebView != null) {
      ViewParent detailViewParent = detailWebView.getParent();
      // The WebView is only detached and destroyed while it still has a parent, so a second pause
      // leaves it alone.
      if (detailViewParent != null) {
        ((ViewGroup)detailViewParent).removeView(detailWebView);
        detailWebView.destroy();
      }
    }

    // Leaving the screen counts as SUCCESS, except for a recreated instance, which never showed a
    // popover.
    if (!resumedAfterPause)
      listener.onResult(t.SUCCESS);
  }

  /**
   * Field initializers run before onCreate, so the listener is already set even though it is
   * declared after the methods that use it.
   */
  private final ResultListener listener = new v(this);

  /**
   * Single callback receiving a t result; SUCCESS and FAILED are the values sent from this
   * activity.
   */
  interface ResultListener
  {
    void onResult(t paramt);
  }
}
