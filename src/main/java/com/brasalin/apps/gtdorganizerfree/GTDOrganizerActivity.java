/*
 * Main screen of the organizer: lists the tasks of the selected context inside the open project,
 * manages contexts, creates tasks and projects, and lets the user move into and out of projects.
 * Every change ends in insertTasksToList, which reloads the task list, title and path line from
 * TaskDB. The open project and the spinner position are mirrored in PropertiesDB under "ParentId"
 * and "SelectedContextIndex" so initViews can restore them, and the handlers update the field and
 * the stored value together. initViews must run after the views are bound, because it installs the
 * spinner adapter that every other method reads the selected context from.
 */
package com.brasalin.apps.gtdorganizerfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.brasalin.apps.gtdorganizerfree.db.ContextItemDB;
import com.brasalin.apps.gtdorganizerfree.db.PropertiesDB;
import com.brasalin.apps.gtdorganizerfree.db.TaskDB;
import com.brasalin.apps.gtdorganizerfree.dialog.InputDialog;
import com.brasalin.apps.gtdorganizerfree.domain.ContextItem;
import com.brasalin.apps.gtdorganizerfree.domain.Task;
import com.brasalin.apps.gtdorganizerfree.listAdapter.TaskListAdapter;
import com.brasalin.apps.gtdorganizerfree.service.ContextItemsService;
import com.brasalin.apps.gtdorganizerfree.service.RemindingService;
import com.brasalin.apps.gtdorganizerfree.service.TaskService;
import com.brasalin.apps.gtdorganizerfree.utils.AppRater;

import java.util.ArrayList;
import java.util.HashMap;

public class GTDOrganizerActivity extends Activity {

	/**
	 * Project whose children are listed; null means the top level of the selected context. Kept in
	 * step with the stored "ParentId", where -1 stands for null.
	 */
	private Task currentProjectTask;

	protected Spinner contextSelection;
	protected Button removeContext;
	protected ListView tasksView;
	protected TextView pathTV;

	private static final int EDIT_TASK_ACTIVITY = 1;
	private static final int PROPERTIES_ACTIVITY = 2;
	/**
	 * Starts true so the first selection event, raised when initViews restores the spinner
	 * position, does not reload the list that initViews has already loaded. onContextSelected
	 * clears it after each call, so setting it skips exactly one event.
	 */
	private boolean suspendContextSelectionListener = true;
	private AdView adView;

	// -------------------------------------------------------------------
	// Init views
	// -------------------------------------------------------------------
	protected void initViews() {
		
		AppRater.app_launched(this);
		
		// The banner is appended as the last child of mainLayout and fills its width.
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		final LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);

		final AdRequest request = new AdRequest();
		adView.loadAd(request);
		adView.setVisibility(View.VISIBLE);
		layout.addView(adView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		

		Intent reminderIntent = new Intent(GTDOrganizerActivity.this,
				RemindingService.class);
		this.startService(reminderIntent);

		ContextItemsService contextItemsService = new ContextItemsService(this);
		// The adapter must be in place before the stored position is selected and before
		// insertTasksToList reads the selected ContextItem.
		contextSelection.setAdapter(contextItemsService
				.getArrayAdapterWithData());
		
		ContextItemDB contextItemDB = new ContextItemDB(this);
		// Removal is enabled only while at least two contexts exist, so the last remaining context
		// cannot be removed from this screen.
		if(contextItemDB.count() < 2){
			this.removeContext.setEnabled(false);
		}else{
			this.removeContext.setEnabled(true);
		}

		PropertiesDB propertiesDB = new PropertiesDB(this);
		// Defaults give the top level (-1) and the first context (0) when nothing has been stored
		// yet.
		Long parentId = propertiesDB.getValueLong("ParentId", "-1");
		int storedContextSelection = propertiesDB.getValueLong(
				"SelectedContextIndex", "0").intValue();
		// The project is loaded before insertTasksToList so the list, title and path open inside
		// it.
		if (parentId != -1) {
			TaskDB taskDB = new TaskDB(this);
			this.currentProjectTask = taskDB.find(parentId);
		}
		this.contextSelection.setSelection(storedContextSelection);
		this.insertTasksToList();
	}

	private void setTitleWithProjectName() {
		if (currentProjectTask != null) {
			String description = currentProjectTask.getDescription();
			// Long names are cut to 15 characters plus "...": "Renovate the kitchen" (20
			// characters) gives "Renovate the ki...".
			if (description.length() > 15) {
				description = description.substring(0, 15);
				description += "...";
			}
			setTitle(getResources().getString(R.string.app_name) + " - "
					+ description);
		} else {
			setTitle(getResources().getString(R.string.app_name));
		}
	}

	private void insertTasksToList() {
		// -1 asks TaskDB for the top-level tasks of the context when no project is open.
		Long parentTask = -1l;

		// Expects the spinner to have a selected item; the context id and name both come from it.
		ContextItem selectedContext = (ContextItem) contextSelection
				.getSelectedItem();
		Long contextId = selectedContext.getId();

		if (currentProjectTask != null) {
			parentTask = currentProjectTask.getId();
		}
		TaskDB taskDB = new TaskDB(this);
		ArrayList<Task> tasks = taskDB.findAll(contextId, parentTask);
		TaskListAdapter adapter = new TaskListAdapter(this, tasks,
				R.layout.tasks_row_view);
		this.tasksView.setAdapter(adapter);
		setTitleWithProjectName();
		// The path is built right to left: each step prepends " -> " and a description. For
		// project "Garden" inside "House" in context "Home", the text grows " -> Garden", then "
		// -> House -> Garden", then "Home -> House -> Garden".
		StringBuffer pathStringBuilder = new StringBuffer();
		if (currentProjectTask != null) {
			Task tempTask = currentProjectTask;
			pathStringBuilder.insert(0, tempTask.getDescription());
			pathStringBuilder.insert(0, " -> ");

			// Walks parent links with one TaskDB lookup per level until a task with parent id -1
			// is reached.
			while (tempTask.getParrentTaskId() != -1) {
				tempTask = taskDB.find(tempTask.getParrentTaskId());
				pathStringBuilder.insert(0, tempTask.getDescription());
				pathStringBuilder.insert(0, " -> ");
			}
		}
		pathStringBuilder.insert(0, selectedContext.getName());
		this.pathTV.setText(pathStringBuilder.toString());
	}

	// -------------------------------------------------------------------
	// Context handling
	// -------------------------------------------------------------------
	protected void onContextSelected(boolean selected, ContextItem item) {
		// Runs only for a real selection while the listener is not suspended; a suspended call is
		// dropped, because the caller has already stored the index and reloaded the list.
		if (selected && !suspendContextSelectionListener) {
			PropertiesDB propertiesDB = new PropertiesDB(this);
			int storedContextSelection = propertiesDB.getValueLong(
					"SelectedContextIndex", "-1").intValue();

			// A missing stored index reads as -1, which never equals a spinner position, so a
			// first selection is always stored.
			if (storedContextSelection != contextSelection
					.getSelectedItemPosition()) {
				propertiesDB.setValue("SelectedContextIndex", ""
						+ contextSelection.getSelectedItemPosition());
				// The open project belongs to the previous context, so switching context returns
				// to the top level, both in memory and in storage.
				currentProjectTask = null;
				propertiesDB.setValue("ParentId", "-1");
			}
			insertTasksToList();
		}
		// Cleared on every call, including skipped ones, so one suspension swallows exactly one
		// event.
		suspendContextSelectionListener = false;
	}

	protected void onContextRename() {
		final InputDialog dialog = new InputDialog(this);
		final ContextItem contextItem = (ContextItem) contextSelection
				.getSelectedItem();
		dialog.setTitle(getResources().getString(R.string.context_edit_context));
		dialog.setText(contextItem.getName());
		dialog.setPositiveClickListener(new InputDialog.OnPositiveClickListener() {

			@Override
			public void onClick(String providedText, Context context) {
				// An empty name is ignored and an unchanged name does nothing.
				if (providedText.length() == 0) {
					return;
				}
				if(!providedText.equals(contextItem.getName())){
					ContextItemDB contextItemDB = new ContextItemDB(context);
					ContextItem existing = contextItemDB.find(providedText);
					// A name already used by another context is refused with a toast and nothing
					// is saved.
					if (existing != null) {
						Toast
								.makeText(
										context,
										getResources()
												.getString(
														R.string.context_exists),
										Toast.LENGTH_SHORT).show();
						return;
					}else{
						// else rename
						contextItem.setName(providedText);
						contextItemDB.saveItem(contextItem);
						// The renamed item is taken out of the adapter and reinserted so the
						// spinner stays in name order.
						ArrayAdapter<ContextItem> adapter = (ArrayAdapter<ContextItem>) contextSelection
								.getAdapter();
						adapter.remove(contextItem);
						int position = insertInNameOrder(adapter, contextItem);
						if (position != contextSelection.getSelectedItemPosition()) {
							// The selection moves with the item; suspending the listener stops the
							// resulting event from resetting the open project or reloading a
							// second time, and the new index is stored directly.
							suspendContextSelectionListener = true;
							contextSelection.setSelection(position);
							new PropertiesDB(context).setValue("SelectedContextIndex", "" + position);
						}
						insertTasksToList();
					}
				}
			}
		});
		dialog.show();
	}

	/**
	 * Inserts the context at its place in name order, as findAll lists it after a restart, so
	 * the stored "SelectedContextIndex" keeps pointing at it. Returns that position.
	 */
	private int insertInNameOrder(ArrayAdapter<ContextItem> adapter, ContextItem contextItem) {
		int position = 0;
		// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha". Inserting "Home"
		// into [Errands, Work] stops at position 1, and an equal name is placed before the
		// existing one.
		while (position < adapter.getCount() && adapter.getItem(position).getName().compareTo(contextItem.getName()) < 0) {
			position++;
		}
		adapter.insert(contextItem, position);
		return position;
	}

	protected void onAddContext() {
		final ContextItemsService contextItemsService = new ContextItemsService(
				this);
		InputDialog dialog = contextItemsService.getNewContextDialog();
		dialog
				.setPositiveClickListener(new InputDialog.OnPositiveClickListener() {

					@Override
					public void onClick(String providedText, Context context) {
						if (providedText.length() == 0) {
							return;
						}
						// tryAdd returns null when the name already exists, which leads to the
						// toast below.
						ContextItem contextItem = contextItemsService
								.tryAdd(providedText);
						if (contextItem != null) {
							ArrayAdapter<ContextItem> adapter = (ArrayAdapter<ContextItem>) contextSelection
									.getAdapter();
							int position = insertInNameOrder(adapter, contextItem);
							// select the newly added context
							contextSelection.setSelection(position,
									true);
							// The new context is selected without suspending the listener, so
							// onContextSelected stores its index, clears the open project and
							// reloads the list.
							removeContext.setEnabled(true);

						} else {
							Toast
									.makeText(
											context,
											getResources()
													.getString(
															R.string.context_exists),
											Toast.LENGTH_SHORT).show();
						}
					}
				});
		dialog.show();
	}

	protected void onRemoveContext() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setMessage(
						getResources().getString(
								R.string.context_delete_confirmation))
				.setCancelable(true)
				.setPositiveButton(
						getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Position and item are read before anything is removed, since the
								// adapter still holds the context being deleted.
								int selectedItemPosition = contextSelection
										.getSelectedItemPosition();
								ArrayAdapter<ContextItem> adapter = (ArrayAdapter<ContextItem>) contextSelection
										.getAdapter();
								ContextItem selectedContext = (ContextItem) contextSelection
										.getSelectedItem();
								ContextItemDB contextItemDB = new ContextItemDB(
										getBaseContext());
								contextItemDB.removeItem(selectedContext);
								TaskDB taskDB = new TaskDB(getBaseContext());
								// Tasks of the deleted context are removed with it, and the alarms
								// are rebuilt so reminders no longer cover the deleted tasks.
								taskDB.removeTasksWithContext(selectedContext
										.getId());
								new RemindingService(getBaseContext()).setAlarms();
								currentProjectTask = null;
								// The selection moves to the previous context: removing position 2
								// selects 1. Removing position 0 keeps 0, which after
								// adapter.remove points at the context that followed.
								if (selectedItemPosition > 0) {
									selectedItemPosition--;
								}
								// The button state is recomputed from the database count after the
								// delete.
								if(contextItemDB.count() < 2){
									removeContext.setEnabled(false);
								}else{
									removeContext.setEnabled(true);
								}
								
								PropertiesDB propertiesDB = new PropertiesDB(
										getBaseContext());
								propertiesDB.setValue("SelectedContextIndex", ""
										+ selectedItemPosition);
								propertiesDB.setValue("ParentId", "-1");
								contextSelection
										.setSelection(selectedItemPosition);
								// Removing from the adapter after setSelection makes the stored
								// index refer to the list as it looks once the item is gone.
								adapter.remove(selectedContext);
								insertTasksToList();
							}
						})
				.setNegativeButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// ------------------------------------------------------------------
	// Task events
	// ------------------------------------------------------------------
	protected void onNewTask() {
		InputDialog dialog = new InputDialog(this);
		dialog
				.setTitle(getResources().getString(R.string.task_new_task));
		dialog
				.setPositiveClickListener(new InputDialog.OnPositiveClickListener() {

					@Override
					public void onClick(String providedText, Context context) {
						if (providedText.length() == 0) {
							return;
						}
						ContextItem contextItem = (ContextItem) contextSelection
								.getSelectedItem();
						TaskService taskService = new TaskService(context);
						// The task is created in the selected context under the open project, or
						// at the top level when none is open; null means a task with that
						// description already exists there.
						Task task = taskService.tryCreateNew(providedText,
								contextItem.getId(), currentProjectTask);
						if (task != null) {
							insertTasksToList();

						} else {
							Toast
									.makeText(
											context,
											getResources()
													.getString(
															R.string.task_exists),
											Toast.LENGTH_SHORT).show();
						}
					}
				});
		dialog.show();
	}

	protected void onNewProject() {
		InputDialog dialog = new InputDialog(this);
		dialog
				.setTitle(getResources().getString(R.string.task_new_project));
		dialog
				.setPositiveClickListener(new InputDialog.OnPositiveClickListener() {

					@Override
					public void onClick(String providedText, Context context) {
						if (providedText.length() == 0) {
							return;
						}
						ContextItem contextItem = (ContextItem) contextSelection
								.getSelectedItem();
						TaskService taskService = new TaskService(context);
						// Same flow as onNewTask, but the new task is created as a project that
						// can be opened with a click.
						Task task = taskService.tryCreateNewProject(
								providedText, contextItem.getId(),
								currentProjectTask);
						if (task != null) {
							insertTasksToList();

						} else {
							Toast
									.makeText(
											context,
											getResources()
													.getString(
															R.string.task_exists),
											Toast.LENGTH_SHORT).show();
						}
					}
				});
		dialog.show();
	}

	/**
	 * Rows are maps whose "description" key identifies the task within the selected context and
	 * the open project.
	 * TaskService rejects duplicate descriptions with task_exists. Only projects open on click;
	 * plain tasks ignore it.
	 */
	protected void onTaskClick(Object item) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> row = (HashMap<String, String>) item;
		ContextItem selectedContext = (ContextItem) contextSelection
				.getSelectedItem();

		TaskDB taskDB = new TaskDB(this);

		// The row's description, the context id and the open project id (-1 at the top level)
		// together find the clicked task.
		final Task task = taskDB.find(row.get("description"), selectedContext
				.getId(), currentProjectTask == null ? -1l : currentProjectTask.getId());
		if (task.isProject()) {
			currentProjectTask = task;
			PropertiesDB propertiesDB = new PropertiesDB(this);
			// The opened project is stored so the next initViews reopens it.
			propertiesDB.setValue("ParentId", currentProjectTask.getId()
					.toString());
			insertTasksToList();
		}
	}

	protected void onTaskLongClick(Object item) {
		Long parentId = -1l;
		if (currentProjectTask != null) {
			parentId = currentProjectTask.getId();
		}

		@SuppressWarnings("unchecked")
		HashMap<String, String> row = (HashMap<String, String>) item;

		// The edit screen receives the same key used by onTaskClick: context id, description and
		// parent id (-1 at the top level).
		Intent intent = new Intent(this, EditTaskActivity_.class);
		intent.putExtra("contextId", ((ContextItem) contextSelection
				.getSelectedItem()).getId());
		intent.putExtra("taskDescription", row.get("description"));
		intent.putExtra("parentId", parentId);
		startActivityForResult(intent, EDIT_TASK_ACTIVITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == EDIT_TASK_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				// The edit screen may move the task to another context; when it reports that, the
				// list follows the task instead of staying where it was.
				boolean contextChanged = false;

				if (data != null) {
					contextChanged = data.getExtras().getBoolean(
							"contextChanged", false);
				}
				if (contextChanged) {
					PropertiesDB propertiesDB = new PropertiesDB(this);
					TaskDB taskDB = new TaskDB(this);
					// The edited task's parent becomes the open project, or the top level when it
					// has none, and "ParentId" is updated to match.
					Long id = data.getExtras().getLong("taskId", -1);
					Task task = taskDB.find(id);

					this.currentProjectTask = null;

					if (task.getParrentTaskId() != -1) {
						this.currentProjectTask = taskDB.find(task
								.getParrentTaskId());
						propertiesDB.setValue("ParentId", task
								.getParrentTaskId().toString());
					} else {
						propertiesDB.setValue("ParentId", "-1");
					}

					ArrayAdapter<ContextItem> adapter = (ArrayAdapter<ContextItem>) contextSelection
							.getAdapter();
					// The context is located by id among the spinner items, and both the spinner
					// and the stored index are switched to it.
					for (int i = 0; i < adapter.getCount(); i++) {
						ContextItem item = adapter.getItem(i);
						if (item.getId() != null
								&& item.getId().equals(task.getContextId())) {
							// prevent double tasks insertion
							this.suspendContextSelectionListener = true;
							this.contextSelection.setSelection(i);
							propertiesDB.setValue("SelectedContextIndex", ""
									+ i);
							break;
						}
					}
				}
				// Runs after every successful edit, whether or not the context changed.
				insertTasksToList();
			}
		} else if (requestCode == PROPERTIES_ACTIVITY) {
			// Returning from preferences always reloads the list, whatever result code comes back.
			insertTasksToList();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void moveProjectUp() {
		PropertiesDB propertiesDB = new PropertiesDB(this);
		// Requires an open project; onKeyDown calls this only when currentProjectTask is not null.
		if (currentProjectTask.getParrentTaskId() == -1) {
			// set to top level
			currentProjectTask = null;
			// store config
			propertiesDB.setValue("ParentId", "-1");

		} else {
			// move up only if on second or deeper level and there is parent
			TaskDB taskDB = new TaskDB(this);
			currentProjectTask = taskDB.find(currentProjectTask
					.getParrentTaskId());

			// store config
			propertiesDB
					.setValue("ParentId", currentProjectTask.getId().toString());
		}
		insertTasksToList();
	}

	// ---------------------------------------------------------------------
	// Menu
	// ---------------------------------------------------------------------

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves one project level per press and consumes the key; only at the top level is
		// the default Back handling used.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (currentProjectTask != null)) {
			moveProjectUp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnVal = true;
		// The four menu ids handled here return true; any other item is passed to the superclass.
		switch (item.getItemId()) {
		case R.id.feedback:
			createEmailIntent();
			break;
		case R.id.about:
			showAboutDialog();
			break;
		case R.id.help:
			createHelpDialog();
			break;
		case R.id.preferences:
			showPreferencessActivity();
			break;

		default:
			returnVal = super.onOptionsItemSelected(item);
			break;
		}

		return returnVal;

	}

	private void showPreferencessActivity() {
		Intent intent = new Intent(this, PreferencesActivity_.class);
		// Started for a result so onActivityResult reloads the list on return.
		startActivityForResult(intent, PROPERTIES_ACTIVITY);
	}

	private void createHelpDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The help text is a string resource parsed as HTML, so its markup is rendered in the
		// dialog.
		builder
				.setMessage(
						Html.fromHtml(getResources().getString(
								R.string.help))).setCancelable(true)
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showAboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setMessage(
						Html.fromHtml(getResources()
								.getString(R.string.about)))
				.setCancelable(true)
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void createEmailIntent() {

		// Sends a plain-text message through a chooser, so the user picks the mail app.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "feedback@organizer.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"GTD Organizer Feedback");
		startActivity(Intent.createChooser(emailIntent, getResources()
				.getString(R.string.send_email)));
	}
}
