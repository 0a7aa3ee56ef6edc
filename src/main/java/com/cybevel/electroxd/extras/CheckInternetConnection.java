/*
 * Reports whether the device has an active network that is connected or still connecting, using
 * the ConnectivityManager from the stored context.
 */
package com.cybevel.electroxd.extras;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {

    private Context mContext;

    /**
     * default constructor
     *
     * @param mContext
     */
    public CheckInternetConnection(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * @return whether app is connecting to internet or not
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
            // A connection that is still being set up counts as online, so true does not mean
            // traffic can flow yet.
            if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }


}
