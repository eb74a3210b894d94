package com.cs.software.api;

/**
 * Entry point of a data process, which turns input data into a report or data output file.
 */
public interface DataProcessExecutorIntf {
}
