/*
 * Creates tasks and projects under a parent and refuses duplicates. Both create methods take the
 * parent ID from the current project, or -1 when there is none. They check exists, and only then
 * build and save a new Task. A null return means a match was found and nothing was saved.
 */
package com.brasalin.apps.gtdorganizerfree.service;

import android.content.Context;

import com.brasalin.apps.gtdorganizerfree.db.TaskDB;
import com.brasalin.apps.gtdorganizerfree.domain.Task;

public class TaskService {
	private final Context context;

	public TaskService(Context context) {
		this.context = context;
	}

	public Task tryCreateNew(String description, Long contextId,
			Task currentProjectTask) {
		Task task = null;
		TaskDB taskDB = new TaskDB(context);
		Long parentTaskId = Long.valueOf(-1);
		if (currentProjectTask != null)
			parentTaskId = currentProjectTask.getId();
		if (!exists(description, contextId, parentTaskId)) {
			task = new Task();
			task.setContextId(contextId);
			task.setDescription(description);
			task.setParentTaskId(parentTaskId);
			taskDB.saveTask(task);
		}
		return task;
	}

	public Task tryCreateNewProject(String description, Long contextId,
			Task currentProjectTask) {
		Task task = null;
		TaskDB taskDB = new TaskDB(context);
		Long parentTaskId = Long.valueOf(-1);
		if (currentProjectTask != null)
			parentTaskId = currentProjectTask.getId();
		if (!exists(description, contextId, parentTaskId)) {
			task = new Task();
			task.setContextId(contextId);
			task.setDescription(description);
			task.setParentTaskId(parentTaskId);
			task.setProject(true);
			taskDB.saveTask(task);
		}
		return task;
	}

	/**
	 * The lookup uses only description, context and parent, so an existing project blocks a plain
	 * task with the same text under the same parent, and the other way round.
	 */
	public boolean exists(String description, Long contextId, Long parentTaskId) {
		TaskDB taskDB = new TaskDB(context);
		return (taskDB.find(description, contextId, parentTaskId) != null);
	}
}
