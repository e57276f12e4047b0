/*
 * An input field that tells a registered listener, with the current text, when Back is released
 * while the soft keyboard has focus, then hands the key on to normal dispatch.
 */
package com.altelor.nextradio.widgets;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class BasicTunerEditText extends TextInputEditText {

    /**
     * Holds a single listener; a later call to setmOnImeBack replaces it, and null turns the
     * callback off.
     */
    private EditTextImeBackListener mOnImeBack;

    public BasicTunerEditText(Context context) {
        super(context);
    }

    public BasicTunerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicTunerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmOnImeBack(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only the release fires, so one press of Back calls the listener once, not on both down
        // and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null)
            mOnImeBack.onImeBack(this, getText().toString());

        // The listener's outcome does not change the return value, which comes from ordinary key
        // dispatch.
        return super.dispatchKeyEvent(event);
    }


    public interface EditTextImeBackListener {
        public abstract void onImeBack(BasicTunerEditText ctrl, String text);
    }

}
