package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppSettings;

/** Marks the library for a refresh when the media scanner finishes; MainActivity.onStart reads it. */
public class MediaScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppSettings.getInstance().refreshNeeded = true;
    }
}
