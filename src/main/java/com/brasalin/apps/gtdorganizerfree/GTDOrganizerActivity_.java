/*
 * Finishes creating the main screen for GTDOrganizerActivity: after the parent's onCreate it
 * inflates R.layout.main, stores the spinner, remove button, task list and path label into
 * inherited fields, and routes every click, selection and long-press to the parent's handler
 * methods. The fields must be set before the listeners are attached and before initViews runs,
 * because the handlers and initViews read them.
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
 * Subclass of GTDOrganizerActivity that sets the layout, binds the fields and the view handlers,
 * and then runs initViews.
 */
public final class GTDOrganizerActivity_
    extends GTDOrganizerActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs before any view exists, so it cannot touch the bound fields
        // yet.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Binding has to follow setContentView; before it, findViewById returns null and every
        // bound field would be null.
        afterSetContentView_(savedInstanceState);
    }

    private void afterSetContentView_(Bundle savedInstanceState) {
        contextSelection = ((Spinner) findViewById(R.id.contextSelection));
        removeContext = ((Button) findViewById(R.id.removeContext));
        tasksView = ((ListView) findViewById(R.id.tasksView));
        pathTV = ((TextView) findViewById(R.id.pathTV));
        findViewById(R.id.addContext).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onAddContext();
            }

        }
        );
        removeContext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onRemoveContext();
            }

        }
        );
        findViewById(R.id.newTask).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onNewTask();
            }

        }
        );
        findViewById(R.id.newProject).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onNewProject();
            }

        }
        );
        contextSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's adapter must hold ContextItem objects, or this cast throws
                // ClassCastException.
                onContextSelected(true, ((ContextItem) parent.getAdapter().getItem(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Fires when the selection becomes empty; the handler then gets false and a null
                // context.
                onContextSelected(false, null);
            }

        }
        );
        // The context spinner has no rename button: a long-press renames the selected context.
        contextSelection.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                onContextRename();
                // Returning true consumes the long-press, so no other long-click handling follows
                // it.
                return true;
            }

        }
        );
        tasksView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object is passed untyped; as the test helpers read it, each row is a Map
                // with description and type keys.
                onTaskClick(parent.getAdapter().getItem(position));
            }

        }
        );
        tasksView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onTaskLongClick(parent.getAdapter().getItem(position));
                // Returning true consumes the long-press, so releasing the finger does not also
                // count as a plain item click.
                return true;
            }

        }
        );
        // Called last, after all views and listeners are in place.
        initViews();
    }

}
