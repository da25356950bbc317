/*
 * Stand-in for the request library's queue (com.request.core), which is not served here. The
 * app only creates it; it holds the folder its responses would be cached in.
 */
package com.request.core;

import java.io.File;

public class RequestQueue {
    final File cacheDir;

    RequestQueue(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }
}
