/*
 * Opens the dialpad screen over the lock screen. It only sets its layout, which holds the keypad.
 */
package com.framework.ui.call.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ui.activities.AbstractLockScreenActivity;
import com.obmerex.nmdirect.R;

public class DialpadActivity extends AbstractLockScreenActivity
{

    public static void start(Context context)
    {
        // No extra flags, so it opens in the caller's task, above the call dashboard.
        Intent intent = new Intent(context, DialpadActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        active = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direct_dialpad_activity);
    }


}
