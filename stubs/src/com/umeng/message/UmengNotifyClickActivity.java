/*
 * Stand-in for UMeng push's vendor-channel click page (com.umeng.message.UmengNotifyClickActivity,
 * not served): the intent it is started with is handed to onMessage.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
        Log.i("UmengNotifyClick", "message " + intent.getStringExtra("body"));
    }
}
