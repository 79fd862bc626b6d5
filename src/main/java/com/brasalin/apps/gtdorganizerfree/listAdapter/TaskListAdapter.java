/*
 * Turns a list of tasks into list rows. Each task becomes a map of description, type label and
 * reminder text, which SimpleAdapter binds to three views. getView then adds a highlight, a done
 * checkbox that saves each change to the database, and web links. Rows are built in list order, so
 * position n in getView reads the task that map n came from.
 */
package com.brasalin.apps.gtdorganizerfree.listAdapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brasalin.apps.gtdorganizerfree.PreferencesConst;
import com.brasalin.apps.gtdorganizerfree.R;
import com.brasalin.apps.gtdorganizerfree.db.PropertiesDB;
import com.brasalin.apps.gtdorganizerfree.db.TaskDB;
import com.brasalin.apps.gtdorganizerfree.domain.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskListAdapter extends SimpleAdapter {
	private ArrayList<Task> tasks;
	private Context context;
	private static final int TODO_NEXT_COLOR = 0xffaa2222;
	/**
	 * Zero is fully transparent, so unhighlighted rows show the list's own background. It is set
	 * explicitly because recycled views may still carry the highlight.
	 */
	private static final int NORMAL_COLOR = 0;

	public TaskListAdapter(Context context, ArrayList<Task> tasks,
			int layoutForRow) {
		super(context, convertToListForAdapter(context, tasks), layoutForRow,
				new String[] { "description", "type", "remindDate" },
				new int[] { R.id.taskDescription, R.id.taskType, R.id.remindDate });

		this.tasks = tasks;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Task task = tasks.get(position);
		// highlight tasks on the important to-do list
		if (task.isOnImportantToDoList()) {
			view.setBackgroundColor(TODO_NEXT_COLOR);
		} else {
			view.setBackgroundColor(NORMAL_COLOR);
		}
		CheckBox doneCheckbox = (CheckBox) view.findViewById(R.id.doneCheckbox);
		// The listener is replaced before setChecked runs. Otherwise, on a recycled row, the old
		// listener would receive the state change and save it into the task the row showed before.
		// If setChecked changes the state, the new listener saves this task's own value.
		doneCheckbox.setOnCheckedChangeListener(new DoneCheckboxListener(task,
				context));
		doneCheckbox.setChecked(task.isChecked());
		
		TextView descriptionField = (TextView) view.findViewById(R.id.taskDescription);
		Linkify.addLinks(descriptionField, Linkify.WEB_URLS);

		return view;
	}

	private static List<? extends Map<String, String>> convertToListForAdapter(
			Context context, ArrayList<Task> tasks) {
		String taskString = context.getResources().getString(R.string.task);
		String projectString = context.getResources()
				.getString(R.string.project);
		List<HashMap<String, String>> rowsData = new ArrayList<HashMap<String, String>>();
		PropertiesDB propDb = new PropertiesDB(context);
		// The 24-hour setting is read once and reused for every row's reminder text.
		Long use24Hours = propDb.getValueLong(PreferencesConst.USE_24_HOURS, "0");
		for (Task task : tasks) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("description", task.getDescription());
			String type = task.isProject() ? projectString : taskString;
			row.put("type", type);
			if (task.hasRemindTime()) {
				Task.RemindTime remindTime = task.getRemindTime();
				String date = dateToString(remindTime,use24Hours);
				row.put("remindDate", date);
			} else {
				// Tasks without a reminder still get the key with an empty string, so a recycled
				// row's reminder view is cleared.
				row.put("remindDate", "");
			}

			rowsData.add(row);
		}
		return rowsData;
	}

	/**
	 * The list and the task editor both show a reminder this way.
	 */
	public static String dateToString(Task.RemindTime remindTime, Long use24Hours) {
		// Minutes are padded to two digits but hours are not, so 9:05 stays "9:05" in 24-hour
		// mode. Otherwise the AM/PM marker goes before the hour: 0 shows as AM 12, 12 as PM 12,
		// and 13:05 as "PM 1:05" in English. The zero-based month index is turned into a
		// MEDIUM-length name.
		String minutes;
		if (remindTime.minutes < 10) {
			minutes = "0" + remindTime.minutes;
		} else {
			minutes = "" + remindTime.minutes;
		}
		String date;
		if (use24Hours == 1) {
			date = remindTime.day + " "
					+ DateUtils.getMonthString(remindTime.month,
							java.text.DateFormat.MEDIUM) + " " + remindTime.year
					+ " - " + remindTime.hours + ":" + minutes;
		} else {
			boolean pm = false;
			if (remindTime.hours >= 12) {
				pm = true;
			}
			String timeToDisplay = pm ? DateUtils.getAMPMString(Calendar.PM) + " "
					+ (remindTime.hours == 12 ? 12 : remindTime.hours - 12) : DateUtils.getAMPMString(Calendar.AM)
					+ " " + (remindTime.hours == 0 ? 12 : remindTime.hours);
			date = remindTime.day + " "
					+ DateUtils.getMonthString(remindTime.month,
							java.text.DateFormat.MEDIUM) + " " + remindTime.year
					+ " - " + timeToDisplay + ":" + minutes;
		}
		return date;
	}

	private class DoneCheckboxListener implements
			CompoundButton.OnCheckedChangeListener {
		private Task task;
		private Context context;

		public DoneCheckboxListener(Task task, Context context) {
			this.task = task;
			this.context = context;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Each toggle saves the whole task at once through a new TaskDB.
			task.setChecked(isChecked);
			TaskDB taskDB = new TaskDB(context);
			taskDB.saveTask(task);
		}
	}
}
