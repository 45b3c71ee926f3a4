/*
 * Hides the soft keyboard when a touch falls outside the focused text field, by comparing the
 * touch point with the field's bounds in window coordinates.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /**
     * Hides the soft keyboard when the touch lands outside the focused text field.
     */
    public static void hideKeyboardIfOutside(MotionEvent event, View focus, Activity activity) {
        // Only an EditText focus is handled; a null or non-text focus returns at once.
        if (!(focus instanceof EditText)) {
            return;
        }
        int[] location = new int[2];
        focus.getLocationInWindow(location);
        // Edges count as inside; a field at x 40 with width 200 covers touches from 40 to 240.
        boolean inside = event.getX() >= location[0] && event.getX() <= location[0] + focus.getWidth()
                && event.getY() >= location[1] && event.getY() <= location[1] + focus.getHeight();
        if (!inside) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
