/*
 * Holds one task or project: its context, its parent in the project tree, its texts, its flags and
 * an optional reminder. A project is a Task with the project flag set, and children point to it
 * through their parent id.
 */
package com.brasalin.apps.gtdorganizerfree.domain;

/**
 * One task or project. A parent task id of -1 means the task sits at the top level of its
 * context. A null id means it is not stored yet.
 */
public class Task {
	private Long id;
	private Long contextId;
	/**
	 * Starts at -1l, so a newly built Task is top-level unless a parent is set.
	 */
	private Long parentTaskId = -1l;
	private String description;
	private String longDescription;
	/**
	 * Lists show such items with type "project" and place them ahead of plain tasks.
	 */
	private boolean project;
	/**
	 * Set from the editor's next-to-do box; in the tests these rows are drawn with a red
	 * background.
	 */
	private boolean onImportantToDoList;
	private boolean checked;
	/**
	 * Stays null until a reminder is set, which is what hasRemindTime checks.
	 */
	private RemindTime remindTime;

	/**
	 * Month uses Calendar numbering (0 = January).
	 */
	public class RemindTime {
		public int day;
		public int month;
		public int year;
		public int hours;
		public int minutes;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getContextId() {
		return contextId;
	}

	public void setContextId(Long contextId) {
		this.contextId = contextId;
	}

	public Long getParrentTaskId() {
		return parentTaskId;
	}

	public void setParentTaskId(Long parentTaskId) {
		this.parentTaskId = parentTaskId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public boolean isProject() {
		return project;
	}

	public void setProject(boolean project) {
		this.project = project;
	}

	public boolean isOnImportantToDoList() {
		return onImportantToDoList;
	}

	public void setOnImportantToDoList(boolean onImportantToDoList) {
		this.onImportantToDoList = onImportantToDoList;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public RemindTime getRemindTime() {
		return remindTime;
	}

	/**
	 * null clears the reminder.
	 */
	public void setRemindTime(RemindTime remindTime) {
		this.remindTime = remindTime;
	}

	/**
	 * True whenever a RemindTime object is held; the values of its fields are not checked.
	 */
	public boolean hasRemindTime() {
		return remindTime != null;
	}
}
