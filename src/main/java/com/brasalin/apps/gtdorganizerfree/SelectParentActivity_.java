/*
 * Finishes creating the parent-picker screen for SelectParentActivity: it inflates
 * R.layout.select_parent, binds the context spinner, step-up button, path label and task list into
 * inherited fields, and wires the spinner, the list rows and the step-up, OK and cancel buttons to
 * the parent's handlers. initViews runs only after all of this, so it can rely on every field and
 * listener being present.
 */
package com.brasalin.apps.gtdorganizerfree;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasalin.apps.gtdorganizerfree.domain.ContextItem;

/**
 * Subclass of SelectParentActivity that sets the layout, binds the fields and the view handlers,
 * and then runs initViews.
 */
public final class SelectParentActivity_
    extends SelectParentActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matches the main screen: parent setup first, then the layout, then the
        // binding.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_parent);
        afterSetContentView_(savedInstanceState);
    }

    private void afterSetContentView_(Bundle savedInstanceState) {
        contextSelection = ((Spinner) findViewById(R.id.contextSelection));
        stepUp = ((Button) findViewById(R.id.stepUp));
        pathTV = ((TextView) findViewById(R.id.pathTV));
        tasksView = ((ListView) findViewById(R.id.tasksView));
        contextSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Requires ContextItem objects in the adapter; the tests show that choosing
                // another context moves the picker to that context's top level.
                onContextSelected(true, ((ContextItem) parent.getAdapter().getItem(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // An empty selection reaches the handler as false with a null context.
                onContextSelected(false, null);
            }

        }
        );
        tasksView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is handed over untyped; in the tests, tapping a project row
                // descends into it and extends the path label.
                onEnterProject(parent.getAdapter().getItem(position));
            }

        }
        );
        stepUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Moves the picker one level up; the tests show this button disabled at a
                // context's top level.
                onMoveUpClicked();
            }

        }
        );
        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onOkClicked();
            }

        }
        );
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onCancelClicked();
            }

        }
        );
        // Called last, after all views and listeners are in place.
        initViews();
    }

}
