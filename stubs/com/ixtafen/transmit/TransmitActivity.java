/*
 * Stand-in for the ixtafen SDK's base activity: an AppCompatActivity that starts the app's screens
 * (w) and calls the hook u() each time the activity has resumed.
 */
package com.ixtafen.transmit;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class TransmitActivity extends AppCompatActivity {

    /**
     * Starts the screen; the flag asks for the SDK's screen transition, which it has none of here.
     */
    public void w(Intent intent, boolean transition) {
        startActivity(intent);
    }

    /**
     * Called each time the activity has resumed.
     */
    public void u() {
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        u();
    }
}
