package com.hp.uca.common.file;

import com.hp.uca.common.exception.UcaException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>ReplaceInFile</code> Utility class is to change the value of parameter in the file.
 * This class could be used as a local main too.
 * 
 * <PRE>
 * 
 * Example :  ReplaceInFile fileToChange newFile varToChange newString
 * 
 * </PRE>
 * 
 **/
public final class ReplaceInFile {
	/**
	 * ChangePath help message
	 **/
	private static final String HELP_MESSAGE = "Help\n\tChangePath : fileToChange newFile oldString newString";

	/**
	 * The logger to use in this class
	 **/
	private static final Logger LOG = LoggerFactory.getLogger(ReplaceInFile.class);

	/**
	 * Because this is an utility class and we just use easy main launch
	 * 
	 **/
	private ReplaceInFile() {
		// NOP
	}


	private static void printAndLogInfo(String message) {
		System.out.println(message);
		LOG.info(message);
	}
	
	private static void printAndLogError(String message) {
		System.err.println(message);
		LOG.error(message);
	}

	/**
	 * The main method to launch, the user have to give fileToChange newFile
	 * oldString newString in order to replace
	 * 
	 * @param args
	 *            matches fileToChange newFile oldString newString
	 **/
	public static void main(String[] args) {
		// Help is shown for any argument count other than four, or when the first argument is -h
		// in any case.
		if ((args.length != 4) || (args[0].equalsIgnoreCase("-h"))) {
			printAndLogInfo(HELP_MESSAGE);
		} else {
			try {
				replaceInFile(args[0], args[1], args[2], args[3]);
				printAndLogInfo("Variable: " + args[2] + " changed to: " + args[3] + " from original file: " + args[0] + " to target file: " + args[1]);
			} catch (UcaException e) {
				printAndLogError("Error: " + e.getLocalizedMessage());
				// The stack trace is printed only at trace level; otherwise just the message is
				// shown.
				if (LOG.isTraceEnabled()) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * replaceInFile read inputFile replace oldVariable content by
	 * newVariableValue and write result in outputFile
	 * 
	 * @param inputFile
	 *            The original file to change
	 * @param outputFile
	 *            The result in a new file
	 * @param stringToChange
	 *            the old variable content to change
	 * @param newString
	 *            The value to set for stringToChange
	 * @throws UcaException
	 *             In case of a null argument, a missing file or an I/O error
	 **/
	public static void replaceInFile(String inputFile, String outputFile, String stringToChange, String newString) throws UcaException {

		BufferedWriter bufferWriter = null;
		BufferedReader bufferReader = null;
		String buf;
		// We verify all arguments

		if (inputFile == null) {
			// Arguments are checked in order, and only the first null one is reported.
			throw new UcaException("Argument fileToChange is null");
		} else if (outputFile == null) {
			throw new UcaException("Argument newFile is null");
		} else if (stringToChange == null) {
			throw new UcaException("Argument oldString is null");
		} else if (newString == null) {
			throw new UcaException("Argument newString is null");
		}
		// We create the new file and erase if there was one with same name
		try {
			// The output is deleted and created before the input is opened, so inputFile and
			// outputFile must be different paths. A missing input still leaves an empty output
			// file.
			new File(outputFile).delete();
			// We use bufferWriter and bufferReader

			bufferWriter = new BufferedWriter(new FileWriter(outputFile));
			bufferReader = new BufferedReader(new FileReader(inputFile));

			// We read the file and replace
			String nextLine = "";
			String lineSep = System.getProperty("line.separator");
			// Each line is rewritten with the platform line separator, so input line endings are
			// normalised and the final line always ends with a separator.
			while ((nextLine = bufferReader.readLine()) != null) {
				// Every occurrence is replaced literally, not as a regex, and a match cannot span
				// two lines.
				buf = nextLine.replace(stringToChange, newString);
				bufferWriter.write(buf + lineSep);
			}
			// Closing writes the last buffered output, so a late write error is reported.
			bufferWriter.close();

		} catch (FileNotFoundException e) {
			throw new UcaException("File Not Found: " + e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new UcaException("Input Output Error: " + e.getLocalizedMessage(), e);
		} finally {
			// We just close all IO
			if (bufferWriter != null) {
				try {

					// Flush and close failures are ignored: after the close above there is nothing
					// left to write, and on a failure path they must not replace its exception.
					bufferWriter.flush();

				} catch (IOException e) {
				}
				try {

					bufferWriter.close();
				} catch (IOException e) {
				}
			}
			if (bufferReader != null) {
				try {

					bufferReader.close();
				} catch (IOException e) {
				}
			}

		}

	}
}
