package com.cs.software.engine.dataprocess;

import java.io.Serializable;

/**
 * A SQL statement of a data process template.
 */
public class DataProcessSql implements Serializable {
	private static final long serialVersionUID = 6184250128335474712L;
}
