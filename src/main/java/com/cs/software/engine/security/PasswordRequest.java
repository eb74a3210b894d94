/*
 * Carries one password-change request: the login id and new password are fixed at construction,
 * while the old password and reset code start null and are filled in afterwards through the
 * setters.
 */
package com.cs.software.engine.security;

import com.cs.software.api.PasswordRequestIntf;

public class PasswordRequest implements PasswordRequestIntf {

  /** New Password has been requested  */
  private final String newPassword;
  /**
   * Not final, unlike the login id and new password, because it is supplied after construction
   * through setOldPassword.
   */
  private String oldPassword;

  /** Access for Login Id */
  private final String loginId;

  /** Reset Code if not Null -- for Code Reset */
  private String resetCode;


  public PasswordRequest(final String aLoginId, final String aNewPassword) {
    this.loginId = aLoginId;
    this.newPassword = aNewPassword;
    this.resetCode = null;
    this.oldPassword = null;
  }

  @Override
  public String getLoginId() {
    return loginId;
  }

  @Override
  public String getOldPassword() {
    return oldPassword;
  }

  @Override
  public void setOldPassword(String anOldPassword) {
    this.oldPassword = anOldPassword;
  }


  @Override
  public String getNewPassword() {
    return newPassword;
  }

  @Override
  public String getResetCode() {
    return resetCode;
  }

  @Override
  public void setResetCode(String aResetCode) {
    this.resetCode = aResetCode;
  }

}
