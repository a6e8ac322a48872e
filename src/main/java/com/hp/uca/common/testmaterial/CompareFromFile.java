/*
 * Compares a test result string with the contents of a benchmark file, after removing carriage
 * returns from both so Windows line endings match bare line feeds. Both compare overloads read the
 * file through the private convert and then require exact equality. If reading fails, convert
 * returns its empty initial value. The public convert and filterCarriageReturn expose the read
 * step and the strip step separately.
 */
package com.hp.uca.common.testmaterial;

import java.io.FileInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompareFromFile {

	private static final String CARIAGE_RETURN = "\r";
	static final Logger logger = LoggerFactory.getLogger(CompareFromFile.class);

	public static Boolean compare(String bmkFileName, String value) {
		String strFromBmkFile;

		strFromBmkFile = convert(bmkFileName, logger);
		
		// Remove the carriage return on PC...
		value = value.replace(CARIAGE_RETURN,"");
		// compareTo returns 0 only for identical content. For example, a value of "a\r\nb" becomes
		// "a\nb" and matches a file holding "a\r\nb", because convert strips the file's "\r" as
		// well.
		if (value.compareTo(strFromBmkFile)==0) 
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
		
	}

	

	/**
	 * Uses the caller's logger both for the debug output and for any read error reported by
	 * convert.
	 */
	public static Boolean compare(String bmkFileName, String value, Logger logger) {
		
		String strFromBmkFile = convert(bmkFileName, logger);
		
		// Both strings are logged before the value's carriage returns are stripped.
		logger.debug("Benchmark from file:\n"+strFromBmkFile);
		logger.debug("Value from Test:\n"+value);
		// Remove the carriage return on PC...
		value = value.replace(CARIAGE_RETURN,"");
		if (value.compareTo(strFromBmkFile)==0) 
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}



	private static String convert(String bmkFileName, Logger logger) {
		String strFromBmkFile = "";
		FileInputStream file = null;

		try {
			file = new FileInputStream(bmkFileName);
			// The buffer is sized from available(), and a single read fills it. The bytes are then
			// decoded with the platform default charset.
			byte[] bytes = new byte[file.available()];
			file.read(bytes);
			strFromBmkFile = new String(bytes);
			strFromBmkFile = strFromBmkFile.replace(CARIAGE_RETURN,"");
		} catch (IOException e1) {
			// The error is only logged, so the caller gets the empty string back and compare
			// matches only an empty value.
			logger.error("fails reading InputStream", e1);
		} finally {
			// file is still null when the constructor itself threw, for example when the file does
			// not exist.
			if (file!=null) {
				try {
					file.close();
				} catch (IOException e) {
					//Nothing..
				}
			}
		}
		return strFromBmkFile;
	}

	public static String convert(String bmkFileName) {
		return convert(bmkFileName, logger);
	}
	
	public static String filterCarriageReturn(String string){
		return string.replace(CARIAGE_RETURN,"");
	}
}
