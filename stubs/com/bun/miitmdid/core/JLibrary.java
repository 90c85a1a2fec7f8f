// Stand-in for the MSA device-id SDK (com.bun.miitmdid): the library loader run from the Application.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {
    /** Nothing to load in the stand-in; only logs. */
    public static void InitEntry(Context context) {
        Log.i("JLibrary", "InitEntry");
    }
}
