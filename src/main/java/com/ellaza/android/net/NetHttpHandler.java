/*
 * Concrete handler with the task name HttpTaskAgain; doAgain creates one for its single retry.
 */
package com.ellaza.android.net;

import android.content.Context;

public class NetHttpHandler extends HttpHandler {

    public NetHttpHandler(Context context) {
        super("HttpTaskAgain", context);
    }

}
