/*
 * Declares one file of a file store as a set of operations: choosing the store and the file,
 * saving data into it from a File, a string or an in-memory stream, reading it back as bytes, a
 * stream, a reader or an image, and copying, deleting or saving it to a local path.
 */
package com.cs.software.api;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;

/**
 * Reads and writes one file of a file store (the local file system or a cloud bucket).
 */
public interface FileUtilIntf {
	public void init(Object aRegion, String aCredentialsProfile) throws Exception;
	public Object getRegion();
	public String getCredentialsProfile();
	public String getBucketName();
	public void setBucketName(String aBucketName) throws Exception;
	public String getFileName();
	public void setFileName(String aFileName);
	public void saveFile(File aFile) throws Exception;
	public void saveObject(String aData) throws Exception;
	/**
	 * Accepts a ConvertibleOutputStream, whose toInputStream reads back only the count bytes
	 * written so far, not the whole internal buffer.
	 */
	public void saveObject(ConvertibleOutputStream aStream) throws Exception;
	public String getTempFilePath();
	public void initFileStream(String aTmpFileName, String anExtension, boolean aDeleteOnExit) throws Exception;
	public void writeFileStream(String aData) throws Exception;
	public void closeFileStream() throws Exception;
	public byte[] getFileBytes() throws Exception;
	public InputStream getInputStream() throws Exception;
	public BufferedReader getBufferedReader() throws Exception;
	public String getURI() throws Exception;
	public BufferedImage getBufferedImage() throws Exception;
	public void writeBufferedImage(BufferedImage aBufferedImage) throws Exception;
	public long getFileSize();
	public void saveFileLocal(String aNewPath) throws Exception;
	public void copyFile(String aToBucketName, String aToFileName) throws Exception;
	public void deleteFile() throws Exception;
	public void createDirectory(String aDirectoryName);
	public String getFileExt();
	public void shutdown();
}
