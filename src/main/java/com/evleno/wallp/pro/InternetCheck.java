/*
 * Reports whether the device has an active network that is connected or still connecting.
 */
package com.evleno.wallp.pro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class InternetCheck {
    private Context ctx;
    InternetCheck(Context c){
        ctx=c;
    }
    boolean connectedCheck(){
        ConnectivityManager connectivityManager=(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info= null;
        if (connectivityManager != null) {
            info = connectivityManager.getActiveNetworkInfo ( );
        }
        // Returns false when either the connectivity service or the active network is unavailable.
        return info != null && info.isConnectedOrConnecting ( );
    }
}
