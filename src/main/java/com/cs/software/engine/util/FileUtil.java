package com.cs.software.engine.util;

import com.cs.software.api.ConvertibleOutputStream;
import com.cs.software.api.FileUtilIntf;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Works on the local file system, with fileName as a plain path. Region, credentials profile and
 * bucket name are only stored and returned; copyFile ignores its bucket argument.
 */
public class FileUtil implements FileUtilIntf {

	/**
	 * Objects
	 */
	private Object region;
	
	/**
	 * files
	 */
	private File tmpFile;
	
	/**
	 * object readers
	 */
	private FileReader fileReader;
	
	/**
	 *  object writers
	 */
	private FileWriter fileWriter;
	private BufferedWriter writer;
	
	/**
	 *  parameters
	 */
	private String credentialsProfile;
	private String bucketName;
	private String fileName;	
	
	// constructor
	public FileUtil(){
		
		try {
			
			// init only stores its arguments, so nothing here throws in practice.
			this.init(null, null);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public void init(Object aRegion, String aCredentialsProfile) throws Exception {
		
		// set credentials
		this.region = aRegion;
		this.credentialsProfile = aCredentialsProfile;
	}
	
	@Override
	public Object getRegion(){
		
		return this.region;
	}
	
	
	
	@Override
	public String getCredentialsProfile() {
		
		return this.credentialsProfile;
	}

	@Override
	public String getBucketName() {
		
		return this.bucketName;
	}

	@Override
	public void setBucketName(String aBucketName) throws Exception {
		
		// set bucket name
		this.bucketName = aBucketName;
	}

	@Override
	public String getFileName() {
		
		return this.fileName;
	}

	@Override
	public void setFileName(String aFileName) {
		
		// set file name
		this.fileName = aFileName;
	}
	
	@Override
	public void saveFile(File aFile) throws Exception {
		
		// Overwrites fileName with the bytes of aFile. The loop ends when read returns -1 at end
		// of stream.
		try (
			// open file input stream
			FileInputStream fim = new FileInputStream(aFile);
			
			// open file output stream
			FileOutputStream fos = new FileOutputStream(new File(this.fileName))) {
			
			// declare variables
			byte[] read_buf = new byte[1024];
			int     read_len   = 0;
			while ((read_len = fim.read(read_buf)) > 0) {
				
				fos.write(read_buf, 0, read_len);
			}
			
		} catch(Exception e){
			
			// print the error
			e.printStackTrace();
			System.err.println(e.getMessage());
			throw new Exception (e);
		} 
	}

	@Override
	public void saveObject(String aData) throws Exception {
		
		// init file writer
		this.fileWriter = new FileWriter(this.fileName);
		// Closing the BufferedWriter also closes fileWriter. The fileWriter field still refers to
		// the closed writer afterwards.
		this.writer = new BufferedWriter(this.fileWriter);
		
		try {
			// write file
			this.writer.write(aData);
			this.writer.flush();
		} finally {
			// close writer
			this.writer.close();
			this.writer = null;
		}
	}
	
	@Override
	public void saveObject(ConvertibleOutputStream aStream) throws Exception {
		
		// Same byte copy as saveFile, but the source stream comes from aStream.
		try (
			// get input stream
			InputStream stream = aStream.toInputStream();
			
			// open file output stream
			FileOutputStream fos = new FileOutputStream(new File(this.fileName))) {
			
			// declare variables
			byte[] read_buf = new byte[1024];
			int     read_len   = 0;
			while ((read_len = stream.read(read_buf)) > 0) {
				
				fos.write(read_buf, 0, read_len);
			}
			
		} catch(Exception e){
			
			// print the error
			e.printStackTrace();
			System.err.println(e.getMessage());
			throw new Exception (e);
		}
	}

	@Override
	public String getTempFilePath() {
		
		// check - file
		if(this.tmpFile != null) {

			// return path of temporary file
			return(this.tmpFile.getPath());
		}
		return(null);
	}

	/**
	 * The temp file is created in the default temp directory. aTmpFileName must be at least three
	 * characters, or File.createTempFile throws. Call this before writeFileStream or
	 * closeFileStream.
	 */
	@Override
	public void initFileStream(String aTmpFileName, String anExtension, boolean aDeleteOnExit) throws Exception {
		
		// get temp file object to write file
		this.tmpFile = File.createTempFile(aTmpFileName, anExtension);
		
		// check - delete on exit
		if(aDeleteOnExit) {
			
			// delete temp file on exit
			this.tmpFile.deleteOnExit();
		}
		
		// construct file writer
		this.fileWriter = new FileWriter(this.tmpFile);
		this.writer = new BufferedWriter(this.fileWriter);
	}	
	
	@Override
	public void writeFileStream(String aData) throws Exception {
		
		// write data
		this.writer.write(aData);
		// Flushing after each write keeps the temp file current even if closeFileStream is never
		// reached.
		this.writer.flush();		
	}	
	
	@Override
	public void closeFileStream() throws Exception {
		
		// close writers
		if (this.writer != null) {
			
			this.writer.flush();
			this.writer.close();
			this.writer = null;
		}
		if (this.fileWriter != null) {
			
			this.fileWriter.close();
			this.fileWriter = null;
		}
		
		// set temp file name
		String saveFileName = this.fileName;
		// copyFile reads from fileName, so fileName briefly points at the temp file and is
		// restored after the copy. If the copy throws, fileName is left at the temp path.
		if(!this.tmpFile.getPath().equals(saveFileName)) {
			
			// save temp file to store
			this.fileName = this.tmpFile.getPath();
			this.copyFile(this.bucketName, saveFileName);
			this.fileName = saveFileName;
		}
	}	
	
	@Override
	public byte[] getFileBytes() throws Exception {
		
		// Get file contents in bytes
		try (
			// get file
			FileReader fileReader = new FileReader (this.fileName);
			BufferedReader bufferedReader =
					new BufferedReader(fileReader)) {

			// declare  variables
			StringBuilder response = new StringBuilder();
			String buf = null;
			// Blank lines are dropped and every kept line ends in "\n". Example: "a\r\n\r\nb"
			// becomes "a\nb\n". The platform default charset is used both ways, so this is
			// unsuitable for binary content.
			while ((buf = bufferedReader.readLine()) != null) {
				if (buf.length() == 0) {
					continue;
				} else {
					response.append(buf);
					response.append("\n");
				}
			}

			// return bytes
			return (response.toString().getBytes());
			
		} catch (Exception e) {
			
			// print the error
			System.err.println(e.getMessage());
			e.printStackTrace();
			throw new Exception(e);
		}
	}	
	

	@Override
	public InputStream getInputStream() throws Exception {
		
		// get file input stream
		return (new FileInputStream (this.fileName));
	}	

	/**
	 * The caller owns the returned reader. The field is kept so shutdown can close it.
	 */
	@Override
	public BufferedReader getBufferedReader() throws Exception {
		
		try {

			// get file reader
			this.fileReader = new FileReader (this.fileName);

			// get file
			return (new BufferedReader(this.fileReader));
			
		} catch (Exception e) {
			
			// print the error
			System.err.println(e.getMessage());
			e.printStackTrace();
			throw new Exception(e);
		}
	}	

	@Override
	public String getURI() throws Exception {

		// return file name as URI
		return(this.fileName);
	}
	
	@Override
	public BufferedImage getBufferedImage() throws Exception {
		
		// read image from the file
		return(ImageIO.read(new File(this.fileName)));
	}
	
	@Override
	public void writeBufferedImage(BufferedImage aBufferedImage) throws Exception {
		
		// write image to the file
		if(!ImageIO.write(aBufferedImage, this.getFileExt(), new File(this.fileName))) {
			throw new Exception("No image writer for the file " + this.fileName);
		}
	}
	
	@Override
	public long getFileSize(){
		
		try {
			
			File file = new File(this.fileName);
			// File.length returns 0 for a missing file, so 0 does not prove the file is empty.
			return (file.length());
			
		} catch (Exception e){
			
			// print the error
			System.err.println(e.getMessage());
			e.printStackTrace();			
		}
		return(0);
	}
	
	@Override
	public void saveFileLocal(String aNewPath) throws Exception {
		
		// declare variables
		File file = new File(this.fileName);
		
		try (
			// open file input stream
			FileInputStream fim = new FileInputStream(file);
			
			// open file output stream
			FileOutputStream fos = new FileOutputStream(new File(aNewPath))) {
			
			// declare variables
			byte[] read_buf = new byte[1024];
			int     read_len   = 0;
			while ((read_len = fim.read(read_buf)) > 0) {
				
				fos.write(read_buf, 0, read_len);
			}
			
		} catch(Exception e){
			
			// print the error
			System.err.println(e.getMessage());
			e.printStackTrace();
			throw new Exception (e);
		} 		
	}
	
	@Override
	public void copyFile(String aToBucketName, String aToFileName) throws Exception {
		
		// declare variables
		File file = new File(this.fileName);
		
		try (
			// open file input stream
			FileInputStream fim = new FileInputStream(file);
			
			// open file output stream
			FileOutputStream fos = new FileOutputStream(new File(aToFileName))) {
			
			// declare variables
			byte[] read_buf = new byte[1024];
			int     read_len   = 0;
			while ((read_len = fim.read(read_buf)) > 0) {
				
				fos.write(read_buf, 0, read_len);
			}
			
		} catch(Exception e){
			
			// print the error
			System.err.println(e.getMessage());
			e.printStackTrace();
			throw new Exception (e);
		} 			
	}	
	
	@Override
	public void deleteFile() throws Exception {
		
		try {

			// get file
			File file = new File(this.fileName);
			
			// delete file
			if(!file.delete() && file.exists()) {
				throw new Exception("Cannot delete the file " + this.fileName);
			}
			
		} catch (Exception e) {
			
			// print the error
			System.err.println(e.getMessage());
			e.printStackTrace();
			throw new Exception (e);			
		}
	}	
	
	@Override
	public void createDirectory(String aDirectoryName) {
		
		// make the directory
		File theDir = new File(aDirectoryName);
		// mkdir creates only the last path element, so parents must already exist. Its result is
		// not checked.
		if (!theDir.exists()) {
			
			// makedir
			theDir.mkdir();
		}	
	}	
	
	@Override
	public String getFileExt() {
		
		// declare variables
		String strValue = new String();
		int iStart = 0;
		int iEnd = 0;

		// check - file name
		if (this.fileName == null) {
			
			return (null);
		}

		// get index after last .
		iStart = this.fileName.lastIndexOf('.') + 1;

		// get end of name
		iEnd = this.fileName.length();

		// get extension
		strValue = this.fileName.substring(iStart, iEnd);
		// Examples: "a.txt" gives "txt"; "noext" and ".hidden" give ""; "a." gives "" from the
		// substring.
		if(this.fileName.lastIndexOf('.') > 0){

			return (strValue);
			
		} else {
			
			return ("");
		}
	}	
	
	/**
	 * Each close is in its own try so one failure doesn't skip the rest; fields are not nulled.
	 */
	@Override
	public void shutdown(){
		
		try{
			
			if (this.writer != null)
				this.writer.close();
			
		} catch (Exception e){ }
		
		try{
			
			if (this.fileWriter != null)
				this.fileWriter.close();
			
		} catch (Exception e){ }
		
		try{
			
			if (this.fileReader != null)
				this.fileReader.close();
			
		} catch (Exception e){ }
	}
}
