/*
 * Supplies context items to the UI: a spinner adapter filled with every stored item, and an
 * InputDialog titled for a new context. tryAdd stores a name only when no stored item already has
 * it. The dialog comes without a listener, so the caller must attach one before showing it.
 */
package com.brasalin.apps.gtdorganizerfree.service;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.brasalin.apps.gtdorganizerfree.R;
import com.brasalin.apps.gtdorganizerfree.db.ContextItemDB;
import com.brasalin.apps.gtdorganizerfree.dialog.InputDialog;
import com.brasalin.apps.gtdorganizerfree.domain.ContextItem;

import java.util.ArrayList;

public class ContextItemsService {
	private Context context;

	public ContextItemsService(Context context) {
		this.context = context;
	}

	public ArrayAdapter<ContextItem> getArrayAdapterWithData() {
		ArrayAdapter<ContextItem> contextItems = new ArrayAdapter<ContextItem>(
				context, android.R.layout.simple_spinner_item);
		ContextItemDB contextItemDB = new ContextItemDB(context);
		ArrayList<ContextItem> allItems = contextItemDB.findAll();
		for (ContextItem item : allItems) {
			contextItems.add(item);
		}
		contextItems
				.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		return contextItems;
	}

	public InputDialog getNewContextDialog() {
		InputDialog newContextDialog = new InputDialog(context);
		newContextDialog.setTitle(context.getResources().getString(
				R.string.context_new_context));

		return newContextDialog;
	}

	/**
	 * Returns null when the name is already stored. The match uses equals, so it is exact and
	 * case-sensitive, and "Home" and "home" count as different. Otherwise the new item is saved
	 * and returned.
	 */
	public ContextItem tryAdd(String str) {
		ContextItem newItem = null;
		ContextItemDB contextItemDB = new ContextItemDB(context);
		ArrayList<ContextItem> allItems = contextItemDB.findAll();
		boolean inDB = false;
		for (ContextItem item : allItems) {
			if (item.getName().equals(str))
				inDB = true;
		}
		if (!inDB) {
			newItem = new ContextItem(str);
			contextItemDB.saveItem(newItem);
		}
		return newItem;
	}
}
