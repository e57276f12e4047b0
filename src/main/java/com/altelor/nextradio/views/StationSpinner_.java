/*
 * Subclass of StationSpinner that wires in the AndroidAnnotations view lifecycle. The build
 * factories create an instance and call onFinishInflate at once. On its first call only,
 * onFinishInflate notifies the instance's own OnViewChangedNotifier, then defers to Spinner.
 */
package com.altelor.nextradio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StationSpinner_
  extends StationSpinner
  implements HasViews
{
  /**
   * Keeps the notification to once, even when onFinishInflate runs again.
   */
  private boolean alreadyInflated_ = false;
  
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public StationSpinner_(Context context)
  {
    super(context);
    init_();
  }
  
  public StationSpinner_(Context context, int mode)
  {
    super(context, mode);
    init_();
  }
  
  public StationSpinner_(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init_();
  }
  
  public static StationSpinner build(Context context)
  {
    StationSpinner_ instance = new StationSpinner_(context);
    // A view created in code is never inflated, so the notification would not happen without this
    // call.
    instance.onFinishInflate();
    return instance;
  }
  
  public static StationSpinner build(Context context, int mode)
  {
    StationSpinner_ instance = new StationSpinner_(context, mode);
    instance.onFinishInflate();
    return instance;
  }
  
  public static StationSpinner build(Context context, AttributeSet attrs)
  {
    StationSpinner_ instance = new StationSpinner_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }
  
  public<T extends View> T internalFindViewById(int id)
  {
    // The cast is unchecked: the caller chooses T, and a mismatched type fails with a
    // ClassCastException where the result is assigned.
    return ((T) this.findViewById(id));
  }
  
  public void onFinishInflate()
  {
    if (!this.alreadyInflated_)
    {
      this.alreadyInflated_ = true;
      this.onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
  
  private void init_()
  {
    // Installs this view's notifier and at once restores the previous one; nothing registers in
    // between, so the shared notifier ends up unchanged.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
}
