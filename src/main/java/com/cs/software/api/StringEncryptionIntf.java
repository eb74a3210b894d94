package com.cs.software.api;

/**
 * Reversible encryption of strings and of tokens.
 */
public interface StringEncryptionIntf {
	public String getTokenHashKey(String aKey);
	public String getTokenText(String aKey);
	public boolean compareTokenHashKey(String aNewPass, String aHashPass);
	public String encryptString(String aText);
	public String decryptString(String aText);
}
