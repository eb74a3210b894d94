/*
 * Adds to java.security.Principal a locale, date formats, a location, a new-password flag and
 * isValid, which checks a login against a database pool, optionally skipping the password.
 */
package com.cs.software.api;

import java.security.Principal;
import java.util.Locale;

/**
 * A user of the application and the check of its login.
 */
public interface UserIntf extends Principal {
	public Locale getUserLocale();
	public void setUserLocale(Locale anUserLocale);
	public String getDateFormat();
	public String getDateTimeFormat();
	public boolean isValid(String aDatabasePoolName, String aLoginId, String aPassword, boolean aSkipPasswordCheck) throws Exception;
	public String getLocation();
	public void setLocation(String aLocation);
	public boolean isNewPasswordRequired();
	public void setNewPasswordRequired(boolean aPasswordRequired);
}
