package com.altelor.utils;

import android.text.Layout;
import android.widget.TextView;

/**
 * Text view measurements (after layout).
 */
public class TextViewUtil {

    /**
     * Whether the view cuts its text off (its line limit or an ellipsis); false before it is laid
     * out.
     */
    public boolean isTextTruncated(TextView textView) {
        if (textView == null) {
            return false;
        }
        Layout layout = textView.getLayout();
        if (layout == null || layout.getLineCount() == 0) {
            return false;
        }
        int lastLine = layout.getLineCount() - 1;
        return layout.getEllipsisCount(lastLine) > 0 || layout.getLineEnd(lastLine) < textView.getText().length();
    }
}
