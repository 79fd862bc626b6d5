/*
 * Edits one stored task, found from the description, context id and parent id passed in the
 * launching intent. initViews fills the form and a path line made of the context name and the
 * task's ancestor descriptions. The move button opens a picker whose result is held in
 * newContextId and newParentId without touching the task, and the reminder being edited lives in
 * remindTime, apart from the task's own. Only OK writes to the task: it checks the description,
 * duplicates and parent loops, saves through TaskDB, reschedules alarms and returns RESULT_OK;
 * delete asks for confirmation first.
 */
package com.brasalin.apps.gtdorganizerfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.brasalin.apps.gtdorganizerfree.db.ContextItemDB;
import com.brasalin.apps.gtdorganizerfree.db.PropertiesDB;
import com.brasalin.apps.gtdorganizerfree.db.TaskDB;
import com.brasalin.apps.gtdorganizerfree.dialog.DatePickerDialog;
import com.brasalin.apps.gtdorganizerfree.domain.ContextItem;
import com.brasalin.apps.gtdorganizerfree.domain.Task;
import com.brasalin.apps.gtdorganizerfree.listAdapter.TaskListAdapter;
import com.brasalin.apps.gtdorganizerfree.service.RemindingService;
import com.brasalin.apps.gtdorganizerfree.service.TaskService;

import java.util.ArrayList;

@EActivity(R.layout.task_edit)
public class EditTaskActivity extends Activity {
	
	/**
	 * The task under edit; set once in initViews and changed only in onOkButtonClick just before
	 * it is saved.
	 */
	private Task task;
	/**
	 * True only after the picker returned a context or parent that differs from the task's current
	 * one; it selects the duplicate check, the children update and the result extras.
	 */
	private boolean contextChanged=false;
	private Long newParentId, newContextId;
    /**
     * Reminder chosen on this screen, or null when none is set; kept apart from the task so a
     * cancelled edit leaves the task's reminder as it was.
     */
    private Task.RemindTime remindTime;

	@ViewById
	protected EditText taskDescription, longDescription;

	@ViewById
	protected CheckBox nextToDoCB, projectCheckbox, remaindMeCB;

	@ViewById(R.id.pathTV)
	protected TextView pathTV;

	@ViewById(R.id.selectedDate)
	protected TextView selectedDate;
	
	@AfterViews
	protected void initViews(){
		Intent i = getIntent();

		String orgDescription = i.getStringExtra("taskDescription");
		// The extras arrive as primitive longs and are boxed; a missing parentId becomes -1, the
		// value this class treats as no parent.
		Long orgContextId = i.getLongExtra("contextId", 0);
		Long parentId = i.getLongExtra("parentId", -1);
		
		TaskDB taskDB = new TaskDB(this);
		task = taskDB.find(orgDescription, orgContextId, parentId);
		
		if(task.isProject()) this.setTitle(this.getResources().getString(R.string.project_edit_title));
		
		ContextItemDB contextItemDB = new ContextItemDB(this);
		ContextItem contextItem = contextItemDB.find(task.getContextId());
		
		taskDescription.setText(task.getDescription());
		longDescription.setText(task.getLongDescription());
		nextToDoCB.setChecked(task.isOnImportantToDoList());
		projectCheckbox.setChecked(task.isProject());
		
		// Builds the path from the nearest ancestor upward, inserting each description and then "
		// -> " at the front; the task's own description is left out. For parent A whose parent is
		// B, in context Work, the text grows " -> A", then " -> B -> A", then "Work -> B -> A".
		StringBuffer pathStringBuilder = new StringBuffer();
		if(task.getParrentTaskId()!=-1){
			Task parentTask = task;
			while(parentTask.getParrentTaskId() !=-1){
				parentTask = taskDB.find(parentTask.getParrentTaskId());
				pathStringBuilder.insert(0, parentTask.getDescription());
				pathStringBuilder.insert(0, " -> ");
			}
		}
		pathStringBuilder.insert(0, contextItem.getName());
		
		pathTV.setText(pathStringBuilder.toString());
		
		if(task.isProject()){
			ArrayList<Task> children = taskDB.findAll(task.getContextId(), task.getId());
			// A project that still has child tasks can't be turned back into a plain task, so the
			// checkbox is locked.
			if(children.size()!=0) projectCheckbox.setEnabled(false);
		}

        if(task.hasRemindTime()){
            // Copies the reminder field by field into a new object, so remindTime never shares an
            // instance with the task.
            remindTime = task.new RemindTime();
            remindTime.day = task.getRemindTime().day;
            remindTime.month = task.getRemindTime().month;
            remindTime.year = task.getRemindTime().year;
            remindTime.hours = task.getRemindTime().hours;
            remindTime.minutes = task.getRemindTime().minutes;
            remaindMeCB.setChecked(true);
        }

        // Both run after remindTime and the checkbox are set, since they read them to show the
        // date text and the reminder section.
        displayRemindDateTime();
        resolveRemindMeLayoutVisibility();
	}

    private void resolveRemindMeLayoutVisibility() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.remaindLayout);
        // GONE hides the reminder section and also frees its space in the layout.
        if(!remaindMeCB.isChecked()){
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.moveToButton)
	protected void onMoveToButtonClick(){
		Intent i = new Intent(this, SelectParentActivity_.class);
		i.putExtra("ContextID", task.getContextId());
		i.putExtra("ParentTaskID", task.getParrentTaskId());
		
		// Request code 10 is the one onActivityResult matches to read back the chosen context and
		// parent.
		this.startActivityForResult(i,10);
	}
	
	@Click(R.id.okButton)
	protected void onOkButtonClick(){
		String taskDescriptionString = taskDescription.getText().toString();
		if(taskDescriptionString == null) taskDescriptionString = "";
		taskDescriptionString = taskDescriptionString.trim();
		
		// Trimming first means a description of only spaces is rejected too; the task stays
		// unchanged and the screen stays open.
		if(taskDescriptionString.length() == 0){
			Toast.makeText(this, "Task description missing", Toast.LENGTH_SHORT).show();
		} else {
            ContextItemDB contextItemDB = new ContextItemDB(this);
            ContextItem contextItem = contextItemDB.find(task.getContextId());
			if (contextChanged) {
                TaskService taskService = new TaskService(this);
                // After a move, uniqueness is checked in the destination context and parent,
                // whether or not the description changed.
                if (taskService.exists(taskDescriptionString, newContextId, newParentId)) {
                    Toast.makeText(this, "Task already exists in choosen context", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A project can't go into itself or its descendants: the parent chain would loop.
                TaskDB parentDB = new TaskDB(this);
                // Starts at the chosen new parent and climbs the parent ids until find yields
                // null; meeting the task's own id on the way means the destination lies inside it.
                for (Task parent = parentDB.find(newParentId); parent != null; parent = parentDB.find(parent.getParrentTaskId())) {
                    if (parent.getId().equals(task.getId())) {
                        Toast.makeText(this, "Task can't be moved into itself", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                task.setContextId(newContextId);
                task.setParentTaskId(newParentId);
			} else {
                //check if description changed. if it is changed - must check if it not exists in list
                if(!task.getDescription().equals(taskDescriptionString)) {
                    TaskService taskService = new TaskService(this);
                    // Only a renamed task is checked, since an unchanged description would match
                    // the task itself.
                    if (taskService.exists(taskDescriptionString, contextItem.getId(), task.getParrentTaskId())) {
                        Toast.makeText(this, "Task already exists in choosen context", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
			
			// Child tasks get the new context only when a project is moved; editing a project in
			// place leaves them alone.
			boolean updateChildrenContext = false;
			if(task.isProject() && this.contextChanged){
				updateChildrenContext = true;
			}
			
			task.setDescription(taskDescriptionString);
			task.setLongDescription(longDescription.getText().toString());
			task.setOnImportantToDoList(nextToDoCB.isChecked());
			task.setProject(this.projectCheckbox.isChecked());
            // Unticking the checkbox, or ticking it without picking a date, clears any stored
            // reminder on save.
            if(remaindMeCB.isChecked() && remindTime!=null){
                task.setRemindTime(remindTime);
            } else {
                task.setRemindTime(null);
            }
			
			TaskDB taskDB = new TaskDB(this);
			taskDB.saveTask(task, updateChildrenContext);

            RemindingService remindingService = new RemindingService(this);
            // Runs after the save so the alarms are set from what is now stored, including a
            // cleared or changed reminder.
            remindingService.setAlarms();

			Intent i = new Intent();
			// The caller always gets contextChanged, and gets the task id only after a move.
			i.putExtra("contextChanged", contextChanged);
			if(contextChanged)
				i.putExtra("taskId", task.getId());
			
			this.setResult(RESULT_OK,i);
			finish();
		}
	}

	@Click(R.id.cancelButton)
	protected void onCancelButtonClick(){
		// Nothing was written, so moves, edits and a newly picked reminder are all dropped.
		this.setResult(RESULT_CANCELED);
		finish();
	}
	
	@Click(R.id.deleteTask)
	protected void onDeleteTaskClick(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// setCancelable(false) keeps the dialog open on Back, so only Yes or No closes it.
		builder.setMessage(this.getResources().getString(R.string.task_delete_confirm))
		       .setCancelable(false)
		       .setPositiveButton(this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   TaskDB taskDB = new TaskDB(EditTaskActivity.this);
		   			   taskDB.removeTask(task);
		   			   // Alarms are reset after the removal, as they are after a save.
		   			   new RemindingService(EditTaskActivity.this).setAlarms();
		   			   EditTaskActivity.this.setResult(RESULT_OK);
		   			   EditTaskActivity.this.finish();
		           }
		       })
		       .setNegativeButton(this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
		
	}

    @Click(R.id.remaindMeCB)
    protected void onRemindMeClicked(){
        resolveRemindMeLayoutVisibility();
    }

    @Click(R.id.selectDateButton)
    protected void onSetRemind(){
        DatePickerDialog dialog = new DatePickerDialog(EditTaskActivity.this);
        dialog.setOnDateAndTimePickedEvent(new DatePickerDialog.OnDateAndTimePicked() {
            @Override
            public void onDateAndTimePicked(int day, int month, int year, int hour, int minutes) {
                // Replaces remindTime with a new object rather than editing it, then refreshes the
                // date text; the checkbox state is left as it is.
                setRemindDateTime(day, month, year, hour, minutes);
                displayRemindDateTime();
            }
        });
        dialog.show();
    }

    private void setRemindDateTime(int day, int month, int year, int hour, int minutes){
        remindTime = task.new RemindTime();
        remindTime.day = day;
        remindTime.month = month;
        remindTime.year = year;
        remindTime.hours = hour;
        remindTime.minutes = minutes;
    }

    private void displayRemindDateTime(){
        if(remindTime!=null){
            PropertiesDB propertiesDB = new PropertiesDB(this);

            // The stored setting defaults to "0" when unset and is passed on to the shared list
            // formatter.
            Long use24Hours = propertiesDB.getValueLong(PreferencesConst.USE_24_HOURS, "0");

            selectedDate.setText(TaskListAdapter.dateToString(remindTime, use24Hours));
        } else {
            // Without a picked date this text shows even while the checkbox is ticked.
            selectedDate.setText(this.getResources().getString(R.string.no_date_selected));
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				// Defaults match initViews: 0 for the context and -1, meaning top level, for the
				// parent.
				this.newContextId = data.getLongExtra("ContextId", 0);
				this.newParentId = data.getLongExtra("ParentId", -1);
				// False when the same context and parent are picked again, so the task is not
				// taken for its own duplicate on OK.
				contextChanged = !newContextId.equals(task.getContextId())
						|| !newParentId.equals(task.getParrentTaskId());

				TaskDB taskDB = new TaskDB(this);
				ContextItemDB contextItemDB = new ContextItemDB(this);
				ContextItem contextItem = contextItemDB.find(newContextId);

				StringBuffer pathStringBuilder = new StringBuffer();
				// Starts at the chosen parent itself, so the text takes initViews' form: for new
				// parent A under B in context Home it becomes "Home -> B -> A". A top-level choice
				// shows just the context name.
				if (newParentId != -1) {
					Task parentTask = taskDB.find(newParentId);
					pathStringBuilder.insert(0, parentTask.getDescription());
					pathStringBuilder.insert(0, " -> ");
					while (parentTask.getParrentTaskId() != -1) {
						parentTask = taskDB.find(parentTask.getParrentTaskId());
						pathStringBuilder.insert(0, parentTask.getDescription());
						pathStringBuilder.insert(0, " -> ");
					}
				}
				pathStringBuilder.insert(0, contextItem.getName());

				pathTV.setText(pathStringBuilder.toString());
			}
		} else {
			// Other request codes get the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
