/*
 * Preferences screen that keeps the 24-hour clock checkbox in step with the PropertiesDB value
 * under PreferencesConst.USE_24_HOURS, read once on start and written on every click.
 */
package com.brasalin.apps.gtdorganizerfree;

import android.app.Activity;
import android.widget.CheckBox;

import com.brasalin.apps.gtdorganizerfree.db.PropertiesDB;

public class PreferencesActivity extends Activity {
	protected CheckBox hours24;
	private PropertiesDB propertiesDB;

	protected void initView() {
		this.propertiesDB = new PropertiesDB(this);
		// A value that was never stored reads as "0", leaving the box unchecked; only 1 checks it.
		Long use24Hours = propertiesDB.getValueLong(PreferencesConst.USE_24_HOURS, "0");
		if(use24Hours == 1){
			hours24.setChecked(true);
		}
	}
	
	protected void use24HoursCBClicked(){
		// The stored value is always "1" or "0", matching the check in initView.
		propertiesDB.setValue(PreferencesConst.USE_24_HOURS, hours24.isChecked() ? "1" : "0");
	}
	

}
