/*
 * Shows the splash layout, starts MainActivity, sets a fade-out exit transition and finishes at
 * once, so back from MainActivity never returns here.
 */
package com.evleno.wallp.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity {


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSharedPreferences("wallpPref", MODE_PRIVATE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        overridePendingTransition(0, R.anim.fade_out);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

}
