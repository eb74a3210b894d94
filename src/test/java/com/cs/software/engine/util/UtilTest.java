/*
 * Tests utility classes: file writing, reading, copying and deletion; image files; class creation
 * from a Java extension row in the database; character references in XML text; and date parsing,
 * arithmetic and formatting. Files go under target/fileutil, so each run overwrites the previous
 * run's files.
 */
package com.cs.software.engine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cs.software.api.ConvertibleOutputStream;
import com.cs.software.api.Variables;
import com.cs.software.engine.TestDB;
import com.cs.software.engine.datastore.DatabaseQuery;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void fileUtilWritesReadsCopiesAndDeletesFiles() throws Exception {
		File dir = new File("target/fileutil");
		FileUtil fileUtil = new FileUtil();
		fileUtil.createDirectory(dir.getPath());
		fileUtil.setFileName(dir.getPath() + "/streamed.txt");
		// The streamed text reads back as "line one\nline two\n", so blank lines are dropped and
		// each line ends with a newline.
		fileUtil.initFileStream("stream", ".tmp", true);
		fileUtil.writeFileStream("line one\n\nline two");
		fileUtil.closeFileStream();
		assertEquals("line one\nline two\n", new String(fileUtil.getFileBytes()));
		try (BufferedReader reader = fileUtil.getBufferedReader()) {
			assertEquals("line one", reader.readLine());
		}
		assertEquals("txt", fileUtil.getFileExt());

		// saveObject writes the text with a trailing newline. copyFile with a null source copies
		// the current file.
		fileUtil.saveObject("saved text");
		fileUtil.copyFile(null, dir.getPath() + "/copy.txt");
		fileUtil.saveFileLocal(dir.getPath() + "/local.txt");
		FileUtil copy = new FileUtil();
		copy.setFileName(dir.getPath() + "/copy.txt");
		assertEquals("saved text\n", new String(copy.getFileBytes()));
		// local.txt is expected to hold 10 bytes, the length of "saved text" without the newline
		// that copy.txt has.
		assertEquals(10, new File(dir, "local.txt").length());

		ConvertibleOutputStream out = new ConvertibleOutputStream();
		out.write("from a stream".getBytes());
		copy.saveObject(out);
		assertEquals("from a stream\n", new String(copy.getFileBytes()));

		FileUtil image = new FileUtil();
		image.setFileName(dir.getPath() + "/image.png");
		BufferedImage picture = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		// PNG is lossless, so the green pixel reads back exactly once the alpha bits are masked
		// off with & 0xffffff.
		picture.setRGB(1, 1, 0x00ff00);
		image.writeBufferedImage(picture);
		assertEquals(0x00ff00, image.getBufferedImage().getRGB(1, 1) & 0xffffff);

		copy.deleteFile();
		assertFalse(new File(dir, "copy.txt").exists());
		image.setFileName(dir.getPath() + "/image.none");
		// An extension with no image writer makes the write throw, and deleting a directory path
		// throws too.
		assertThrows(Exception.class, () -> image.writeBufferedImage(picture));
		image.setFileName(dir.getPath());
		assertThrows(Exception.class, () -> image.deleteFile());
	}

	@Test
	void classCacheMakesTheClassOfAJavaExtensionRow() throws Exception {
		TestDB.connect();
		String type = "T" + System.nanoTime();
		// The row names java.util.ArrayList; the type and id below must both match it to get an
		// instance, and a wrong id gives null.
		TestDB.sql("INSERT INTO BSS_UTIL_JAVAEXTENSION (EXT_TYPE, EXT_CLASSNAME) VALUES (?, ?)", type, "java.util.ArrayList");
		Long id = (Long) TestDB.query("SELECT JAVAEXTENSIONID FROM BSS_UTIL_JAVAEXTENSION WHERE EXT_TYPE = ?", type).getField(0, 0);
		ClassCache classCache = new ClassCache();
		assertTrue(classCache.ClassCacheJavaExtensions(type, id, new DatabaseQuery(Variables.DS_MYSQL)) instanceof java.util.ArrayList);
		assertNull(classCache.ClassCacheJavaExtensions(type, id + 1, new DatabaseQuery(Variables.DS_MYSQL)));
		// Calling a method that the target lacks throws with the method name in the message.
		assertEquals("Method not found: noSuchMethod", assertThrows(Exception.class, () -> classCache.executeMethod("text", "noSuchMethod")).getMessage());
	}

	@Test
	void xmlUtilWritesOneReferenceACharacter() {
		// Each non-ASCII character becomes one hex reference, including the emoji that is stored
		// as a surrogate pair, while ASCII and the tab stay as they are.
		assertEquals("caf&#xE9; &#x1F600;\tok", XMLUtil.convertCharToHex("caf\u00e9 \uD83D\uDE00\tok"));
	}

	@Test
	void dateUtilParsesComparesAndFormatsDates() throws Exception {
		DateUtil dateUtil = new DateUtil();
		// getDate accepts both "yyyy-MM-dd HH:mm:ss" and "MM/dd/yyyy". With an explicit pattern,
		// 31 in the month place gives null.
		assertEquals(new Date(124, 0, 31, 13, 5, 0), dateUtil.getDate("2024-01-31 13:05:00"));
		assertEquals(new Date(124, 0, 31), dateUtil.getDate("01/31/2024"));
		assertNull(dateUtil.getDate("31/01/2024", "MM/dd/yyyy"));
		// 23:59:59 plus 3 seconds rolls over to 00:00:02 on February 1.
		assertEquals(new Date(124, 1, 1, 0, 0, 2), dateUtil.addSeconds(new Date(124, 0, 31, 23, 59, 59), 3));
		// From 23:00 to 01:00 the next day is only 2 hours, yet the result is 1, so whole calendar
		// days are counted.
		assertEquals(1, dateUtil.getDateDiffInDays(new Date(124, 0, 31, 23, 0), new Date(124, 1, 1, 1, 0)));
		assertEquals("2024-01-31", dateUtil.getDateOnlyString(new Date(124, 0, 31, 23, 0)));
		// Style 3 is DateFormat.SHORT. A time style of -9999 yields the date-only pattern, and
		// style 2 (MEDIUM) adds seconds.
		assertEquals("M/d/yy", dateUtil.getDateTimeInstanceFormat(3, -9999, Locale.US));
		assertTrue(dateUtil.getDateTimeInstanceFormat(3, 2, Locale.US).startsWith("M/d/yy, h:mm:ss"));
	}
}
