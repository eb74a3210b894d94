/*
 * Tests UserPrincipal login checks against users inserted straight into cs_security_user. It
 * covers a correct and a wrong password, locking after repeated failures, expired and idle logins,
 * and forced password changes. It also checks DatabasePWDEncryption round trips. Login outcomes
 * are compared as the thrown message, or "valid".
 */
package com.cs.software.engine.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cs.software.api.Variables;
import com.cs.software.engine.TestDB;
import com.cs.software.engine.datastore.DataView;
import com.cs.software.engine.util.EnvironmentVariables;
import com.cs.software.engine.util.key.DatabasePWDEncryption;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserPrincipalTest {

	@BeforeAll
	static void connect() throws Exception {
		TestDB.connect();
	}

	/**
	 * setPlainTextPassword stores the hashed form, which is inserted as is, so the login path sees
	 * a password as a real save would store it.
	 */
	private static String newUser(String aPassword) throws Exception {
		String login = "login" + System.nanoTime() + "@test";
		UserPrincipal user = new UserPrincipal();
		user.setPlainTextPassword(aPassword);
		TestDB.sql("INSERT INTO cs_security_user (LOGINID, PASSWORD) VALUES (?, ?)", login, user.getPassword());
		return login;
	}

	private static DataView userRow(String aLogin) throws Exception {
		return TestDB.query("SELECT * FROM cs_security_user WHERE LOGINID = ?", aLogin);
	}

	/**
	 * Turns the result of isValid into "valid", or into the exception message, so outcomes compare
	 * as plain strings.
	 */
	private static String login(String aLogin, String aPassword) {
		try {
			new UserPrincipal().isValid(Variables.DS_MYSQL, aLogin, aPassword, false);
			return "valid";
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	@Test
	void theRightPasswordLogsInAndTheLogonIsRecorded() throws Exception {
		String login = newUser("s3cret");
		assertEquals("valid", login(login, "s3cret"));
		assertTrue(userRow(login).getField(0, "LASTLOGONDATE") != null);
		assertEquals("INVALID LOGIN!", login(login, "wrong"));
		// One wrong password raises FAILEDATTEMPTS to 1.
		assertEquals(1, userRow(login).getField(0, "FAILEDATTEMPTS"));
		// An unknown login gets the same message as a wrong password.
		assertEquals("INVALID LOGIN!", login("nobody" + System.nanoTime(), "s3cret"));
		assertFalse(new UserPrincipal().equals(login));
	}

	@Test
	void failedAttemptsLockTheLoginAndALockedLoginIsRefused() throws Exception {
		String login = newUser("s3cret");
		// The loop makes FailedAttempts minus one wrong attempts, so the next one locks. With a
		// limit of 3, two attempts give "INVALID LOGIN!" and the third gives "INVALID LOGIN -
		// LOCKED".
		for (int i = 1; i < UserPrincipal.FailedAttempts; i++)
			assertEquals("INVALID LOGIN!", login(login, "wrong"));
		assertEquals("INVALID LOGIN - LOCKED", login(login, "wrong"));
		assertEquals(Boolean.TRUE, userRow(login).getField(0, "FORCEDLOCKED"));
		// Once locked, even the right password is refused.
		assertEquals("INVALID LOGIN - LOCKED", login(login, "s3cret"));

		String unhashed = "plain" + System.nanoTime() + "@test";
		TestDB.sql("INSERT INTO cs_security_user (LOGINID, PASSWORD) VALUES (?, 'plain')", unhashed);
		// A stored password that is not a hash does not give the wrong-password message, and it
		// does not add a failed attempt.
		assertNotEquals("INVALID LOGIN!", login(unhashed, "plain"));
		assertEquals(0, userRow(unhashed).getField(0, "FAILEDATTEMPTS"));
	}

	@Test
	void expiredAndIdleLoginsAreRefused() throws Exception {
		String expired = newUser("s3cret");
		// An expiry date two days past disables the login.
		TestDB.sql("UPDATE cs_security_user SET EXPIREDDATE = NOW() - INTERVAL 2 DAY WHERE LOGINID = ?", expired);
		assertEquals("INVALID LOGIN - DISABLED", login(expired, "s3cret"));

		String idle = newUser("s3cret");
		TestDB.sql("UPDATE cs_security_user SET LASTLOGONDATE = NOW() - INTERVAL 90 DAY WHERE LOGINID = ?", idle);
		// MaxIdlePeriod is static and shared, so it is reset in finally. A logon 90 days ago is
		// past the 30-day limit, so the login is locked and FORCEDLOCKED is set.
		UserPrincipal.MaxIdlePeriod = 30;
		try {
			assertEquals("INVALID LOGIN - LOCKED", login(idle, "s3cret"));
		} finally {
			UserPrincipal.MaxIdlePeriod = 0;
		}
		assertEquals(Boolean.TRUE, userRow(idle).getField(0, "FORCEDLOCKED"));
	}

	@Test
	void anOldPasswordMustBeChangedUnlessItNeverExpires() throws Exception {
		String login = newUser("s3cret");
		TestDB.sql("UPDATE cs_security_user SET LASTPASSWORDCHANGEDDATE = NOW() - INTERVAL 100 DAY WHERE LOGINID = ?", login);
		UserPrincipal user = new UserPrincipal();
		// A password changed 100 days ago is older than the 90-day maximum, so the login succeeds
		// but demands a change, unless PASSWORDNEVEREXPIRES is set.
		user.setMaxLifeOfPassword(90);
		assertTrue(user.isValid(Variables.DS_MYSQL, login, "s3cret", false));
		assertTrue(user.isForcedChangedPassword());

		TestDB.sql("UPDATE cs_security_user SET PASSWORDNEVEREXPIRES = 1 WHERE LOGINID = ?", login);
		user = new UserPrincipal();
		user.setMaxLifeOfPassword(90);
		assertTrue(user.isValid(Variables.DS_MYSQL, login, "s3cret", false));
		assertFalse(user.isForcedChangedPassword());
	}

	@Test
	void stringsAndTokensEncryptAndDecrypt() {
		// The encryption key is taken from this environment property.
		EnvironmentVariables.getEnvVars().setProperty("STRING_ENCRYPTION_KEY", "test key");
		DatabasePWDEncryption encryption = new DatabasePWDEncryption();
		String cipher = encryption.encryptString("a text");
		assertNotEquals("a text", cipher);
		// Encrypting the same text twice gives two different ciphers, yet each still decrypts to
		// the original.
		assertNotEquals(cipher, encryption.encryptString("a text"));
		assertEquals("a text", encryption.decryptString(cipher));

		String token = encryption.getTokenHashKey("user-1");
		assertTrue(encryption.compareTokenHashKey("user-1", token));
		assertEquals(false, encryption.compareTokenHashKey("user-2", token));
		assertTrue(encryption.comparePass("pw", encryption.encyptPassword("pw")));

		// Under a different key, decryption either throws IllegalArgumentException, leaving null,
		// or yields some other text. Neither case gives back the original.
		EnvironmentVariables.getEnvVars().setProperty("STRING_ENCRYPTION_KEY", "another key");
		String decrypted = null;
		try {
			decrypted = encryption.decryptString(cipher);
		} catch (IllegalArgumentException e) {
		}
		assertNotEquals("a text", decrypted);
	}
}
