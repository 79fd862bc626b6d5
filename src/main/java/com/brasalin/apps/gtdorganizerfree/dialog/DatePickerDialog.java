/*
 * Shows a dialog with a date picker and a time picker. On OK it hands the chosen day, month, year,
 * hour and minute to the listener set through setOnDateAndTimePickedEvent, then closes. The
 * constructor inflates the layout, wires both buttons and sets the time picker's 12- or 24-hour
 * mode from the stored USE_24_HOURS property. The picker fields are read only when OK is pressed.
 */
package com.brasalin.apps.gtdorganizerfree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.brasalin.apps.gtdorganizerfree.PreferencesConst;
import com.brasalin.apps.gtdorganizerfree.R;
import com.brasalin.apps.gtdorganizerfree.db.PropertiesDB;

public class DatePickerDialog extends Dialog {
	private OnDateAndTimePicked onDateAndTimePickedEvent;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DatePickerDialog(final Context context) {
		super(context);

		// Make the view
		setContentView(R.layout.date_pick_dialog);
		setTitle("Select Time");
		setCancelable(true);
		// set dialog width
		WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		// Widens the window to the full screen width instead of the dialog's default width.
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);

		// init button handlers
		Button okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, OK just closes the dialog. The month comes from
				// DatePicker.getMonth, so it is zero-based, and getCurrentHour gives 0 to 23
				// whatever the display mode.
				if (getOnDateAndTimePickedEvent() != null) {
					getOnDateAndTimePickedEvent().onDateAndTimePicked(
							datePicker.getDayOfMonth(),
							datePicker.getMonth(), datePicker.getYear(),
							timePicker.getCurrentHour(),
							timePicker.getCurrentMinute());
				}
				dismiss();
			}
		});
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		timePicker = (TimePicker) findViewById(R.id.timePicker);
        final PropertiesDB propDb = new PropertiesDB(context);
        Long use24Hours = propDb.getValueLong(PreferencesConst.USE_24_HOURS, "0");
        // Only a stored value of exactly 1 gives the 24-hour view; any other value keeps the AM/PM
        // view.
        if (use24Hours == 1) // true value
                timePicker.setIs24HourView(true);
        else 
                timePicker.setIs24HourView(false);

		datePicker = (DatePicker) findViewById(R.id.datePicker);
	}

	public OnDateAndTimePicked getOnDateAndTimePickedEvent() {
		return onDateAndTimePickedEvent;
	}

	public void setOnDateAndTimePickedEvent(OnDateAndTimePicked event) {
		this.onDateAndTimePickedEvent = event;
	}

	public interface OnDateAndTimePicked {
		public abstract void onDateAndTimePicked(int dayOfMonth,
				int monthOfYear, int year, int hourOfDay, int minute);
	}
}
