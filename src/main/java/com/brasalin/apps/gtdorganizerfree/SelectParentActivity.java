/*
 * Lets the user browse projects within a context and pick one as a parent, then returns the chosen
 * context id and parent id to the caller. currentProjectTask holds the open project, and null
 * stands for the top level of the selected context. Entering a project, stepping up and changing
 * the context each change that state and then call insertTasksToList, which redraws the list and
 * the path label. initViews reads the starting point from the intent and needs contextSelection,
 * stepUp, pathTV and tasksView to be set before it runs.
 */
package com.brasalin.apps.gtdorganizerfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasalin.apps.gtdorganizerfree.db.TaskDB;
import com.brasalin.apps.gtdorganizerfree.domain.ContextItem;
import com.brasalin.apps.gtdorganizerfree.domain.Task;
import com.brasalin.apps.gtdorganizerfree.listAdapter.TaskListAdapter;
import com.brasalin.apps.gtdorganizerfree.service.ContextItemsService;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectParentActivity extends Activity{
  protected Spinner contextSelection;
  protected Button stepUp;
  protected TextView pathTV;
  protected ListView tasksView;
  
  private Task currentProjectTask;
  /**
   * Cleared by the first onContextSelected call, whatever that call reports.
   */
  private boolean firstRun = true;
  
  protected void initViews() {
    //contextSelection
    ContextItemsService cis = new ContextItemsService(this);
    ArrayAdapter<ContextItem> adapter = cis.getArrayAdapterWithData();
    contextSelection.setAdapter(adapter);
    // gather the info from the parent view
    Bundle bundle = getIntent().getExtras();
    Long storedContextSelection = bundle.getLong("ContextID");
    Long parentId = bundle.getLong("ParentTaskID");
    // disable step up
    stepUp.setEnabled(false);
    // -1 marks "no parent"; any other id opens that project, so step up is enabled.
    if (parentId.longValue() != -1l) {
      TaskDB tdb = new TaskDB(this);
      currentProjectTask = tdb.find(parentId);
      stepUp.setEnabled(true);
    }
    // initiate context
    for (int iCounter = 0; iCounter < adapter.getCount(); iCounter++) {
      ContextItem ci = adapter.getItem(iCounter);
      if (storedContextSelection.equals(ci.getId())) {
        // not animated: the selection is reported once, on layout, and firstRun swallows it
        contextSelection.setSelection(iCounter, false);
        break;
      }
    }

    //tasksView
    insertTasksToList();
  }
  
  /**
   * Lists only the projects directly under the open project, or at the top level when none is
   * open, and writes the path label. With a project open, the context for the query comes from the
   * task rather than from the spinner.
   */
  private void insertTasksToList() {
    // get data
    ContextItem selectedContext;
    Long selectId;
    Long parentId = -1l;
    if (currentProjectTask != null) { 
      selectId = currentProjectTask.getContextId();
      parentId = currentProjectTask.getId();
    }
    else {
      selectedContext = (ContextItem)contextSelection.getSelectedItem();
      selectId = selectedContext.getId();
    }
    // get Task ArrayList
    TaskDB tdb = new TaskDB(this);
    
    ArrayList<Task> tasks = tdb.findAllProjects(selectId, parentId);
    TaskListAdapter tasksAdapter = new TaskListAdapter(this,
        tasks, R.layout.tasks_row_view);
    tasksView.setAdapter(tasksAdapter);
    // setup the textview with path to current task
    StringBuffer pathStringBuilder = new StringBuffer();
    if (currentProjectTask != null) {
      Task pTask = currentProjectTask;
      pathStringBuilder.insert(0, pTask.getDescription());
      pathStringBuilder.insert(0, " -> ");
      // Walks up through the parents one lookup at a time until it reaches the -1 top-level
      // marker.
      while (pTask.getParrentTaskId().longValue() != -1l) {
        pTask = tdb.find(pTask.getParrentTaskId());
        pathStringBuilder.insert(0, pTask.getDescription());
        pathStringBuilder.insert(0, " -> ");
      }
    }
    pathStringBuilder.insert(0, contextSelection.getSelectedItem().toString());
    pathTV.setText(pathStringBuilder.toString());
  }
  
  /**
   * After the first event, a selected context resets the view to its top level; the first event is
   * only consumed, so a project opened in initViews survives the preselection.
   */
  protected void onContextSelected(boolean isSelected, ContextItem item) {
    if (isSelected && !firstRun) {
      currentProjectTask = null;
      stepUp.setEnabled(false);
      insertTasksToList();
    }
    firstRun = false;
  }

  /**
   * Only projects can be entered; picking a plain task leaves the view unchanged. The row is
   * matched back to a task by its description within the selected context and the open project.
   */
  protected void onEnterProject(Object item) {
    @SuppressWarnings("unchecked")
    HashMap<String, String> row = (HashMap<String, String>)item;
    ContextItem selectedContext = (ContextItem)contextSelection.getSelectedItem();
    TaskDB tdb = new TaskDB(this);
    // At the top level -1 is passed, matching the parentTaskId stored for tasks without a parent.
    Task task = tdb.find(row.get("description"), selectedContext.getId(),
        currentProjectTask == null ? -1l : currentProjectTask.getId());
    if (task.isProject()) {
      currentProjectTask = task;
      // show the step up button
      stepUp.setEnabled(true);
      insertTasksToList();
    }
  }

  protected void onMoveUpClicked() {
    TaskDB tdb = new TaskDB(this);
    // Looking up the -1 marker finds no row, so null returns the view to the top level.
    currentProjectTask = tdb.find(currentProjectTask.getParrentTaskId());
    if (currentProjectTask == null) {
      stepUp.setEnabled(false);
    }
    insertTasksToList();
  }

  protected void onCancelClicked() {
    finish();
  }

  protected void onOkClicked() {
    ContextItem selectedContext = (ContextItem)contextSelection.getSelectedItem();
    Long contextId = selectedContext.getId();
    Long parentId = -1l;
    if (currentProjectTask != null) {
      parentId = currentProjectTask.getId();
    }
    Intent intent = new Intent();
    // Result keys are ContextId and ParentId; ParentId is -1 when no project is open.
    intent.putExtra("ContextId", contextId);
    intent.putExtra("ParentId", parentId);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }
}
