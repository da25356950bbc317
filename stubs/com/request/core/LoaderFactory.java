/*
 * Stand-in for the request library com.request.core, which is not served here. It makes the
 * application's request queue.
 */
package com.request.core;

import android.content.Context;

import java.io.File;

public class LoaderFactory {
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new File(context.getCacheDir(), "requests"));
    }
}
