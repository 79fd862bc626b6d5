/*
 * Concrete preferences activity: onCreate sets the preferences layout, binds the hours24 checkbox,
 * routes its clicks to use24HoursCBClicked and then calls initView. The order matters, because
 * initView reads hours24 and would find it unset if called before the binding. Key handling only
 * adds a path for the first Back press on SDK versions below 5 and leaves every other key to the
 * superclass.
 */
package com.brasalin.apps.gtdorganizerfree;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class PreferencesActivity_
    extends PreferencesActivity
{



    @Override
    public void onCreate(Bundle savedInstanceState) {
        beforeCreate_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);
        afterSetContentView_(savedInstanceState);
    }

    private void beforeCreate_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_(Bundle savedInstanceState) {
        // The same view is looked up again below only to attach the click listener, so both refer
        // to one checkbox.
        hours24 = ((CheckBox) findViewById(R.id.hours24) );
        {
            View view = findViewById(R.id.hours24);
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    use24HoursCBClicked();
                }

            }
            );
        }
        // Runs last, once hours24 is bound, so the stored value can be shown on the checkbox.
        initView();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Below SDK 5 the platform does not call onBackPressed itself, so the first Back press is
        // routed there by hand. result becomes true, so super.onKeyDown does not handle it again.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
            result = true;
        }
        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
