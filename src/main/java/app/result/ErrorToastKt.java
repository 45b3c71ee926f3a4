package app.result;

import app.AppContextHolder;
import d.a.a.e_2;

public final class ErrorToastKt {
    /**
     * Shows the error text briefly; needs AppContextHolder.appContext already set.
     */
    public static final void showError(String error) {
        e_2.b(
                AppContextHolder.appContext, 
                error,
                0,
                true).show();
    }
}
