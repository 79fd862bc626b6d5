/*
 * Holds the PropertiesDB key for the 24-hour clock choice.
 */
package com.brasalin.apps.gtdorganizerfree;

public class PreferencesConst {
	public static final String USE_24_HOURS = "Use24Hours";
}
