package com.cs.software.engine.util;

/**
 * XML helpers.
 */
public class XMLUtil {

	/**
	 * Converts each character that is not printable ASCII (control characters but tab,
	 * new line and return, and characters above 126) to its hex character reference &amp;#xHH;.
	 *
	 * @param aValue the text
	 * @return String the converted text, null for null
	 */
	public static String convertCharToHex(String aValue) {
		if (aValue == null)
			return null;
		StringBuilder buf = new StringBuilder(aValue.length());
		// Code points, not chars, so a character outside the BMP becomes one reference,
		// "&#x1F600;", rather than two surrogates. "é" becomes "&#xE9;".
		for (int c : aValue.codePoints().toArray()) {
			if ((c < 32 && c != '\t' && c != '\n' && c != '\r') || c > 126)
				buf.append("&#x").append(Integer.toHexString(c).toUpperCase()).append(';');
			else
				buf.appendCodePoint(c);
		}
		return buf.toString();
	}
}
