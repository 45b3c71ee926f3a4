// Stand-in for Toasty (es.dmoral.toasty), which no registry here serves: an error toast is a plain
// Toast of the text.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {
    /**
     * withIcon and styling are ignored, unlike Toasty.
     */
    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
