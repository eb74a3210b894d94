package com.cs.software.engine.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing, formatting and arithmetic.
 */
public class DateUtil {
	private static final int DEF_ERROR_CODE = -9119;

	/** Formats getDate(String) accepts, tried in this order. */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy" };

	private static final String DATE_ONLY_FORMAT = "yyyy-MM-dd";

	/**
	 * Parses a date in one of the formats yyyy-MM-dd [HH:mm:ss[.SSS]], yyyy-MM-ddTHH:mm:ss or MM/dd/yyyy [HH:mm:ss].
	 *
	 * @param aValue the date text
	 * @return Date
	 * @throws ParseException if the text is in none of the formats
	 */
	public Date getDate(String aValue) throws ParseException {
		for (String format : DATE_FORMATS) {
			Date d = getDate(aValue, format);
			if (d != null)
				return d;
		}
		throw new ParseException("Unparseable date: " + aValue, 0);
	}

	/**
	 * Parses a date in the format given.
	 *
	 * @param aValue the date text
	 * @param aFormat a SimpleDateFormat pattern
	 * @return Date the date, null if the text is not in that format
	 */
	public Date getDate(String aValue, String aFormat) {
		if (aValue == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(aFormat);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = format.parse(aValue.trim(), pos);
		if (d == null || pos.getIndex() != aValue.trim().length())
			return null;
		return d;
	}

	public Date addSeconds(Date aDate, int aSeconds) {
		return new Date(aDate.getTime() + aSeconds * 1000L);
	}

	/**
	 * Returns the number of calendar days from the first to the second date, times of day left aside.
	 *
	 * @param aFromDate the first date
	 * @param aToDate the second date
	 * @return int days, negative when the second date is earlier
	 */
	public int getDateDiffInDays(Date aFromDate, Date aToDate) {
		ZoneId zone = ZoneId.systemDefault();
		return (int) ChronoUnit.DAYS.between(aFromDate.toInstant().atZone(zone).toLocalDate(), aToDate.toInstant().atZone(zone).toLocalDate());
	}

	public String getDateOnlyString(Date aDate) {
		return new SimpleDateFormat(DATE_ONLY_FORMAT).format(aDate);
	}

	/**
	 * Returns the pattern of the locale's date (a negative time style) or date and time format.
	 *
	 * @param aDateStyle a DateFormat style
	 * @param aTimeStyle a DateFormat style, negative for the date only
	 * @param aLocale the locale
	 * @return String the pattern
	 */
	public String getDateTimeInstanceFormat(int aDateStyle, int aTimeStyle, Locale aLocale) {
		DateFormat format = aTimeStyle < 0 ? DateFormat.getDateInstance(aDateStyle, aLocale)
				: DateFormat.getDateTimeInstance(aDateStyle, aTimeStyle, aLocale);
		return ((SimpleDateFormat) format).toPattern();
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}
