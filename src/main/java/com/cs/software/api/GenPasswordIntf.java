package com.cs.software.api;

/**
 * Hashes passwords and compares a plain text password with a stored hash.
 */
public interface GenPasswordIntf {
	public String encyptPassword(String aPassword);
	public boolean comparePass(String aNewPass, String aHashPass);
}
