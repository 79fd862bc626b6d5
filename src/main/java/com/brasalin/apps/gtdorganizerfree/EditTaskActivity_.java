/*
 * Subclass of EditTaskActivity whose onCreate sets the task_edit layout, binds each view field of
 * the parent by id, hooks each button's click to the parent's matching handler, then calls
 * initViews. The order matters, since initViews and the handlers read the bound fields, which stay
 * null until afterSetContentView_ has run.
 */
package com.brasalin.apps.gtdorganizerfree;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class EditTaskActivity_
    extends EditTaskActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Empty hook, run before the platform's onCreate.
        beforeCreate_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The layout must be in place before the findViewById calls in afterSetContentView_.
        setContentView(R.layout.task_edit);
        afterSetContentView_(savedInstanceState);
    }

    private void beforeCreate_(Bundle savedInstanceState) {
    }

    /**
     * Each field is looked up by the id of the same name in task_edit.
     */
    private void afterSetContentView_(Bundle savedInstanceState) {
        remaindMeCB = ((CheckBox) findViewById(R.id.remaindMeCB));
        pathTV = ((TextView) findViewById(R.id.pathTV));
        nextToDoCB = ((CheckBox) findViewById(R.id.nextToDoCB));
        projectCheckbox = ((CheckBox) findViewById(R.id.projectCheckbox));
        selectedDate = ((TextView) findViewById(R.id.selectedDate));
        taskDescription = ((EditText) findViewById(R.id.taskDescription));
        longDescription = ((EditText) findViewById(R.id.longDescription));
        {
            // Each block wires one view id to one handler of EditTaskActivity; the @Click methods
            // there are reached only through these listeners.
            View view = findViewById(R.id.okButton);
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onOkButtonClick();
                }

            }
            );
        }
        {
            View view = findViewById(R.id.moveToButton);
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onMoveToButtonClick();
                }

            }
            );
        }
        {
            // The checkbox gets a click listener too, so the reminder section is shown or hidden
            // each time it is tapped.
            View view = findViewById(R.id.remaindMeCB);
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onRemindMeClicked();
                }

            }
            );
        }
        {
            View view = findViewById(R.id.selectDateButton);
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSetRemind();
                }

            }
            );
        }
        {
            View view = findViewById(R.id.deleteTask);
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onDeleteTaskClick();
                }

            }
            );
        }
        {
            View view = findViewById(R.id.cancelButton);
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onCancelButtonClick();
                }

            }
            );
        }
        // Runs last, after every field and listener is set.
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform does not call onBackPressed, so the first Back press is
        // routed to it here, and not handled again by super. Repeated key events are skipped.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }
        // Other keys, and Back from API level 5 on, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
