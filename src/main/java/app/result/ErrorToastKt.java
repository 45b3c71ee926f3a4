/*
 * Shows an error message as a short Toasty toast with its icon, using the application context from
 * AppContextHolder.
 */
package app.result;

import android.widget.Toast;

import app.AppContextHolder;
import es.dmoral.toasty.Toasty;

public final class ErrorToastKt {
    public static final void showError(String error) {
        Toasty.error(
                AppContextHolder.appContext, 
                error,
                Toast.LENGTH_SHORT,
                true).show();
    }
}
