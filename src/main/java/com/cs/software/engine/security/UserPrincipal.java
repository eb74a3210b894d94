/*
 * Holds one user's account state and decides whether a login attempt succeeds. isValid has UserDB
 * load the data into this object, runs checkStatus for idle, expiry and lock rules, and then runs
 * either checkPassword or a path that skips the password check. It saves through UserDB both when
 * the check passes and when it throws. Failed attempts are counted through setLogonStatus(false)
 * and lock the account once they reach the static FailedAttempts threshold, and a successful logon
 * resets them. The locale and the two format strings are set together, lazily, by setUserLocale.
 */
package com.cs.software.engine.security;

import com.cs.software.api.GenPasswordIntf;
import com.cs.software.api.UserIntf;
import com.cs.software.api.Variables;
import com.cs.software.engine.util.DateUtil;

import java.io.Serializable;
import java.security.Principal;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class UserPrincipal implements UserIntf, Serializable {

  private static final long serialVersionUID  = 9038190770688279642L;

  private static final int ERROR = -9119;

  /**
   * These three statics are shared by every instance. A MaxIdlePeriod of 0 turns the idle check in
   * checkStatus off, because that check only runs when the value is above 0.
   */
  public static int MaxIdlePeriod = 0;
  /**
   * With 5, the fifth failure in a row locks the account, because checkPassword locks once the
   * count is 5 or more.
   */
  public static int FailedAttempts = 5;
  public static int UniquePasswordCount = 5;

  private Locale userLocale;
  private String dateFormatStr;
  private String dateTimeFormatStr;

  private Date lastLogonDate;
  private Date lastPasswordChangedDate;
  /**
   * A null value means the account is not disabled by date. A value at or before the current time
   * disables it, and setLogonStatus(true) clears it again.
   */
  private Date expiredDate;
  private Date createdDate;
  private Date changedDate;

  private String loginId="";
  private String password;
  private String firstName;
  private String lastName;
  private String email;
  private String cellPhone;
  private String location;
  private String sessionCsrfToken;

  private long userId = 0;
  private long createdBy;
  private long changedBy;

  /**
   * Used by checkPassword against maxLifeOfPassword. The -1 default set in the constructor gives,
   * for a 90-day life, 90 - (-1) = 91, so no change is forced.
   */
  private int numOfDaysExpired;
  private int numOfDaysNotLogged;

  private int maxLifeOfPassword;
  private int numOfFailedAttempts;

  private boolean disabled;
  private boolean forcedLocked;
  private boolean forcedChangedPassword;
  private boolean passwordNeverExpires;
  private boolean newPasswordRequired;


  public UserPrincipal() {

    firstName = "";
    lastName = "";
    email = null;
    password = null;
    lastLogonDate = null;
    expiredDate = null;
    forcedLocked = false;
    forcedChangedPassword = false;
    passwordNeverExpires = false;
    // With -1 the idle check can never fire, since -1 is never greater than a positive
    // MaxIdlePeriod.
    numOfDaysNotLogged = -1;
    numOfDaysExpired = -1;
    numOfFailedAttempts = 0;
    sessionCsrfToken = "TOKEN Goes Here";
    createdDate = null;
    setCreatedBy(0);

    changedDate = null;
    setChangedBy(0);


  }

  @Override
  public int hashCode() {
    // Hashes by login id, which fits equals, since equals also compares login ids.
    return loginId.hashCode();
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String aName) {
    this.firstName = aName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String aName) {
    this.lastName = aName;

  }
  public String getFullName() {
    return new String(firstName + " " + lastName);
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String anEmail) {
    this.email = anEmail;
  }

  public String getCellPhone() {
    return cellPhone;
  }

  public void setCellPhone(String aPhone) {
    this.cellPhone = aPhone;
  }

  @Override
  public String getName() {
    return this.loginId;
  }

  public String getSessionCsrfToken() {
    return (this.sessionCsrfToken);
  }

  public void setSessionCsrfToken(final String token) {
    this.sessionCsrfToken = token;
  }

  @Override
  public String toString() {
    return (new StringBuilder("UserPrincipal: ").append(this.loginId).toString());
  }

  public int getNumberOfFailedAttempts() {
    return this.numOfFailedAttempts;
  }

  public void setNumberOfFailedAttempts(final int aNumOfFailedAttempts) {
    this.numOfFailedAttempts = aNumOfFailedAttempts;
  }

  @Override
  public boolean equals(Object anObj) {
    // Accepts any Principal, not just UserPrincipal, and compares that Principal's getName with
    // this login id. Two principals with the same login id are therefore equal.
    if (!(anObj instanceof Principal)) {
      return false;
    }
    return this.loginId.equals(((Principal) anObj).getName());
  }

  public String getLoginId() {
    return this.loginId;
  }

  public void setLoginId(String aLoginId) {
    this.loginId = aLoginId;
  }

  public long getUserId() {
    return this.userId;
  }

  public void setUserId(long anUserId) {
    this.userId = anUserId;
  }

  public String getPassword() {
    return this.password;
  }

  public void setPassword(String aPassword) {
    this.password = aPassword;
  }

  public Date getLastLogonDate() {
    return this.lastLogonDate;
  }

  public void setLastLogonDate(Date aDate) {
    this.lastLogonDate = aDate;
  }

  public Date getLastPasswordChangedDate() {
    return this.lastPasswordChangedDate;
  }

  public void setLastPasswordChangedDate(Date aDate) {
    this.lastPasswordChangedDate = aDate;
  }

  /**
   * On success it records the current time, clears expiredDate (so the account is enabled again)
   * and resets the idle days and the failure count. On failure it only adds one to the count;
   * checkPassword decides whether that count locks the account.
   */
  public void setLogonStatus(final boolean aLogonStatus) {
    if (aLogonStatus) {
      this.lastLogonDate = new Date();
      this.expiredDate = null;
      this.numOfDaysNotLogged = 0;
      this.numOfFailedAttempts = 0;
      return;
    }
    this.numOfFailedAttempts+=1;
  }

  public boolean isDisabled() {

    Date today = new Date();

    // An expiry equal to the current instant counts as disabled, because only an expiry strictly
    // after now passes the test.
    if ( (expiredDate != null) && (!expiredDate.after(today)) ) {
      return true ;
    }

    return false;
  }

  public void setDisabled() {
    // Sets the expiry to the current time, so isDisabled returns true from this moment.
    this.expiredDate = new Date();
  }

  public Date getExpiredDate() {
    return this.expiredDate;
  }

  public void setExpiredDate(Date anExpiredDate) {
    this.expiredDate = anExpiredDate;
  }


  public boolean isForcedChangedPassword() {
    return this.forcedChangedPassword;
  }

  public void setForcedChangedPassword(boolean aFlag) {
    this.forcedChangedPassword = aFlag;
  }

  public boolean isForcedLocked() {
    return this.forcedLocked;
  }

  public void setForcedLocked(final boolean aFlag) {
    this.forcedLocked = aFlag;
  }

  public boolean isPasswordNeverExpires() {
    return this.passwordNeverExpires;
  }

  public void setPasswordNeverExpires(final boolean aFlag) {
    this.passwordNeverExpires = aFlag;
  }

  public int getNumOfDaysExpired() {
    return this.numOfDaysExpired;
  }

  public void setNumOfDaysExpired(final int aDays) {
    this.numOfDaysExpired = aDays;
  }

  public void setMaxLifeOfPassword(final int aDays) {
    this.maxLifeOfPassword = aDays;
  }

  public int getNumOfdaysNotLogged() {
    return this.numOfDaysNotLogged;
  }

  public void setNumOfdaysNotLogged(final int aDays) {
    this.numOfDaysNotLogged = aDays;
  }

  public static int getError() {
    return ERROR;
  }

  public Date getCreatedDate() {
    return createdDate;
  }

  public void setCreatedDate(final Date val) {
    this.createdDate = val;
  }

  public Date getChangedDate() {
    return changedDate;
  }

  public void setChangedDate(final Date val) {
    this.changedDate = val;
  }

  public void setChangedBy(long changedBy) {
    this.changedBy = changedBy;
  }

  public void setCreatedBy(long createdBy) {
    this.createdBy = createdBy;
  }

  public long getCreatedBy() {
    return createdBy;
  }

  public long getChangedBy() {
    return changedBy;
  }

  @Override
  public Locale getUserLocale() {
    // Falls back to the JVM default locale on first use, which also fills both format strings.
    if (this.userLocale == null) {
      setUserLocale(Locale.getDefault());
    }
    return this.userLocale;
  }

  @Override
  public void setUserLocale(Locale anUserLocale) {
    // Both format strings are recomputed from the new locale every time it is set, so they always
    // match it. The format getters depend on this to fill them when they are null.
    this.userLocale = anUserLocale;
    DateUtil dateUtil = new DateUtil();
    this.dateFormatStr = dateUtil.getDateTimeInstanceFormat(DateFormat.SHORT, -9999, this.userLocale);
    this.dateTimeFormatStr = dateUtil.getDateTimeInstanceFormat(DateFormat.SHORT, DateFormat.MEDIUM, this.userLocale);
  }

  @Override
  public String getDateFormat() {
    if (this.dateFormatStr == null) {
      setUserLocale(Locale.getDefault());
    }
    return this.dateFormatStr;
  }

  @Override
  public String getDateTimeFormat() {
    if (this.dateTimeFormatStr == null) {
      setUserLocale(Locale.getDefault());
    }
    return this.dateTimeFormatStr;
  }

  /**
   * Check Database for valid user in Security Tables.<br>
   * <br>
   * <b>Terms:</b>
   * <ul>
   * <li>numOfFailedAttempts: Once it reaches FailedAttempts, the account is
   * locked.</li>
   * <li>maxLifeOfPassword: Forces the user to change the password after x
   * number of days, this does not lock the account.</li>
   * </ul>
   *
   * @param aDatabasePoolName
   *          Database Pool Name to perform lookups
   * @param aLoginId
   *          Username Used to authenticate.
   * @param aPassword
   *          Password to check.
   * @param aSkipPasswordCheck
   *          Flag to skip password check during log in
   * @return true if the login is valid; otherwise an exception is thrown.
   */
  @Override
  public boolean isValid(final String aDatabasePoolName, final String aLoginId,
      final String aPassword, final boolean aSkipPasswordCheck) throws Exception {

    // UserDB is given this object so that the data it loads and saves goes into these fields.
    UserDB userDb;
    userDb = new UserDB();
    userDb.init(aDatabasePoolName, this);

    try {
      // The database is read only when the requested login id differs from the one already held. A
      // principal already holding this id keeps its in-memory counters and flags.
      if (this.loginId != null) {
        if (!aLoginId.equals(this.loginId)) {
          userDb.setUserData(aLoginId);
        }
      } else {
        userDb.setUserData(aLoginId);
      }

      // Status is checked before the password, so a disabled or locked account is rejected without
      // any password comparison.
      checkStatus();

      if (aSkipPasswordCheck) {
        // This path records the logon time and clears failures, but unlike setLogonStatus(true) it
        // leaves expiredDate and the idle days unchanged.
        this.lastLogonDate = new Date();
        this.numOfFailedAttempts = 0;
      } else {
        checkPassword(aPassword, aLoginId);
      }

    } catch (final Exception e) {
      // Saves before rethrowing so that a higher failure count or a new lock is stored even when
      // the login fails.
      userDb.save();
      throw e;
    }

    userDb.save();

    return true;
  }
  public void setPlainTextPassword(String aPassword) {

    // Stores the output of the configured password class's encryption, not the text passed in.
    this.password = computeBCrypt(aPassword);

  }


  @Override
  public String getLocation() {
    return location;
  }


  @Override
  public void setLocation(String aLocation) {
    this.location = aLocation;
  }

  @Override
  public boolean isNewPasswordRequired() {
    return newPasswordRequired;
  }

  @Override
  public void setNewPasswordRequired(boolean aPasswordRequired) {
    this.newPasswordRequired = aPasswordRequired;
  }

  private void checkPassword(final String plaintextPassword, final String loginId) throws Exception {


    // Check Password
    if ( (plaintextPassword == null) || (!compareBCrypt(plaintextPassword, password))){
      setLogonStatus(false);
      // With FailedAttempts at 5, the fourth failure throws "INVALID LOGIN!", and the fifth sets
      // the lock and throws the LOCKED message.
      if (numOfFailedAttempts >= FailedAttempts) {
        setForcedLocked(true);
      }
      if (this.forcedLocked) {
        throw new Exception("INVALID LOGIN - LOCKED");
      }
      throw new Exception("INVALID LOGIN!");
    }

    setLogonStatus(true);

    // Check life and age of Password
    if (this.maxLifeOfPassword > 0) {
      final int tmpNum = this.maxLifeOfPassword - this.numOfDaysExpired;
      if (tmpNum < 1) {
        setForcedChangedPassword(true);
      }
    }
  }

  private void checkStatus() throws Exception {
    // Check max idle time
    if ( (MaxIdlePeriod > 0) && (this.numOfDaysNotLogged > MaxIdlePeriod) ) {
      this.forcedLocked = true;
    }

    // Check if Disabled or Locked
    if (isDisabled()) {
      throw new Exception("INVALID LOGIN - DISABLED");
    }
    if (this.forcedLocked) {
      throw new Exception("INVALID LOGIN - LOCKED");
    }

  }

  private String computeBCrypt( final String aPassword) {

    GenPasswordIntf genPass = Variables.getPasswordClass();
    return genPass.encyptPassword(aPassword);

  }

  /**
   * If the password class throws, the exception is rethrown only when a hash exists. With a null
   * hash the method returns false, and checkPassword treats that as a failed attempt.
   */
  private boolean compareBCrypt( final String aPassword, final String hash) throws Exception {

    try {
      GenPasswordIntf genPass = Variables.getPasswordClass();

      if (!genPass.comparePass(aPassword, hash)) {
        return false;
      }
      return true;
    } catch (Exception e) {
      if (hash != null) {
        throw e;
      }
    }
    return false;

  }


}
