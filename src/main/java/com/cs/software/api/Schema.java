package com.cs.software.api;

/**
 * Constants of the application schema.
 */
public class Schema {
	/** Value of a row's UPDATED flag while the row has not been updated by a user. */
	public static final Boolean NOTUPDATEDFLAG = Boolean.FALSE;
}
