package com.cs.software.api;

/**
 * A request to change or reset the password of a login.
 */
public interface PasswordRequestIntf {
	public String getLoginId();
	public String getOldPassword();
	public void setOldPassword(String aPassword);
	public String getNewPassword();
	public String getResetCode();
	public void setResetCode(String aCode);
}
