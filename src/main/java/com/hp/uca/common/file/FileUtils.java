/*
 * Creates one missing directory level and builds timestamped backup file names. The current time,
 * in the backup date format, goes before a given suffix. A directory failure is only logged.
 */
package com.hp.uca.common.file;

import com.hp.uca.common.misc.DateTimeUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
	private static final Logger log = LoggerFactory.getLogger(FileUtils.class);
		
	
	public static void createDirectoryIfItDoesntExist(String pathname){
		File directory=new File(pathname);
		if(!directory.exists()){
			if(log.isDebugEnabled())
	            log.debug("Creating " + directory + " directory.");
			try{
				// mkdir creates only the last path element, so nothing is created when a parent
				// directory is missing.
				directory.mkdir();
			}
			catch (SecurityException e){
				String msg = "SecurityException occured creating " + directory + " directory. ERROR: " + e.getMessage();
				log.error(msg);
			}
		}
	}
	
	public static String buildBackupFileName(String pathname, String fileSuffix){
		// lastIndexOf uses the last match, so "a.log.log" with suffix ".log" becomes "a.log" +
		// timestamp + ".log". Without a match, the timestamp is appended to the whole name.
		int lastIndex=pathname.lastIndexOf(fileSuffix);
		String newFileName;		
		if(lastIndex==-1){
			newFileName=pathname + DateTimeUtil.toString(System.currentTimeMillis(), DateTimeUtil.BACKUPFILE_DATE_FORMAT);	
		}
		else{
			newFileName=pathname.substring(0, lastIndex);
			newFileName=newFileName + DateTimeUtil.toString(System.currentTimeMillis(), DateTimeUtil.BACKUPFILE_DATE_FORMAT)+ fileSuffix;		
		}
		return newFileName;
	}
}
