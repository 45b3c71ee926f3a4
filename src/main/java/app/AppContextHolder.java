/*
 * Static holder for the Application that billing, toast and ad code read.
 */
package app;

import android.app.Application;

public class AppContextHolder {
    public static Application appContext;
}
