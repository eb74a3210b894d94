/*
 * Loads one user's row from the security table by login into the shared UserPrincipal, and writes
 * its logon status back. init must come first, because setUserData and save both use the data
 * store and principal it sets. setUserData fills the principal from row 0 and derives the day
 * counts from dates. save writes only the logon date, failed attempts and lock flag, keyed by the
 * user id.
 */
package com.cs.software.engine.security;

import com.cs.software.engine.datastore.DataStoreUtil;
import com.cs.software.engine.datastore.DataView;
import com.cs.software.engine.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a user's cs_security_user row into a UserPrincipal and saves its logon status back.
 */
public class UserDB {
	private static final int DEF_ERROR_CODE = -9119;

	private static final String UserByLoginRefName = "UserByLogin";
	private static final String UserByLoginSql = "SELECT * FROM cs_security_user WHERE LOGINID = ?";

	private DataStoreUtil dataStore;
	private UserPrincipal user;

	public UserDB() {
	}

	public void init(String aPoolName, UserPrincipal aUser) {
		dataStore = new DataStoreUtil();
		dataStore.setDataStorePoolName(aPoolName);
		user = aUser;
	}

	/**
	 * Loads the user of a login.
	 *
	 * @param aLoginId the login
	 * @throws Exception "INVALID LOGIN!" for an unknown login
	 */
	public void setUserData(String aLoginId) throws Exception {
		List<Object> params = new ArrayList<Object>();
		params.add(aLoginId);
		// The login is bound as a query parameter, not concatenated into the SQL text.
		DataView view = dataStore.getData(UserByLoginRefName, UserByLoginSql, params);
		// An unknown login gives zero rows. Only row 0 is read after this.
		if (view.getRowCount() == 0)
			throw new Exception("INVALID LOGIN!");
		// These are direct casts, so a column whose Java type differs, such as USERID not coming
		// back as a Long, throws ClassCastException.
		user.setUserId((Long) view.getField(0, "USERID"));
		user.setLoginId(view.getFieldStr(0, "LOGINID"));
		user.setPassword((String) view.getField(0, "PASSWORD"));
		user.setFirstName(view.getFieldStr(0, "FIRSTNAME"));
		user.setLastName(view.getFieldStr(0, "LASTNAME"));
		user.setEmail((String) view.getField(0, "EMAIL"));
		user.setCellPhone((String) view.getField(0, "CELLPHONE"));
		user.setLocation((String) view.getField(0, "LOCATION"));
		user.setLastLogonDate((Date) view.getField(0, "LASTLOGONDATE"));
		// The days-since-logon count is set only when a last logon date exists; otherwise it is
		// left untouched.
		if (user.getLastLogonDate() != null)
			user.setNumOfdaysNotLogged(new DateUtil().getDateDiffInDays(user.getLastLogonDate(), new Date()));
		user.setLastPasswordChangedDate((Date) view.getField(0, "LASTPASSWORDCHANGEDDATE"));
		user.setExpiredDate((Date) view.getField(0, "EXPIREDDATE"));
		user.setNumberOfFailedAttempts((Integer) view.getField(0, "FAILEDATTEMPTS"));
		user.setForcedLocked((Boolean) view.getField(0, "FORCEDLOCKED"));
		user.setForcedChangedPassword((Boolean) view.getField(0, "FORCEDCHANGEDPASSWORD"));
		user.setPasswordNeverExpires((Boolean) view.getField(0, "PASSWORDNEVEREXPIRES"));
		// Password age is computed only when a change date exists and the password is allowed to
		// expire.
		if (user.getLastPasswordChangedDate() != null && !user.isPasswordNeverExpires())
			user.setNumOfDaysExpired(new DateUtil().getDateDiffInDays(user.getLastPasswordChangedDate(), new Date()));
		// Releases the view's rows once the principal holds the values.
		view.clearTableData();
	}

	/**
	 * Saves the last logon date, the failed attempt count and the lock of the loaded user.
	 */
	public void save() throws Exception {
		// A user id of 0 means no user was loaded, so nothing is written.
		if (user.getUserId() == 0)
			return;
		// Only these four columns go into the map, so the save touches just the logon state of the
		// row found by USERID.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("USERID", user.getUserId());
		data.put("LASTLOGONDATE", user.getLastLogonDate());
		data.put("FAILEDATTEMPTS", user.getNumberOfFailedAttempts());
		data.put("FORCEDLOCKED", user.isForcedLocked());
		dataStore.SaveData("cs_security_user", data, user.getUserId());
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}
