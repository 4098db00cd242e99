package com.melverio.api.promptclient.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Opens an application's page in the store app. */
public class RateUtil {
    /** This application's page. */
    public static void Rate(Activity activity) {
        Rate(activity, activity.getPackageName());
    }

    /** The page of the given package; what follows the package name is kept in the query. */
    public static void Rate(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: nothing is opened.
        }
    }
}
