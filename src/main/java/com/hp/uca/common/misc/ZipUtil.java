/*
 * Unpacks a ZIP file into an existing directory and packs a directory tree into a new ZIP file.
 * unzipFile checks the target, opens the archive and hands each entry to extract. extract refuses
 * entries that resolve outside the target, creates parent folders through createPath and copies
 * the entry's bytes. createZipFile checks the input, opens the output and calls zipDir, which
 * walks the tree recursively and writes one entry per regular file. Public methods report failures
 * as UcaException; extract and createPath throw IOException, which unzipFile wraps.
 */
package com.hp.uca.common.misc;

import com.hp.uca.common.exception.UcaException;
import com.hp.uca.common.trace.LogHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtil 
{
	private static final String UNZIP_PARAM_FORMAT = "targetDir: %s fileName: %s";
	private static final String CREATEZIP_PARAM_FORMAT = "inputDir: %s targetFile: %s";
	private static final String ZIPDIR_PARAM_FORMAT = "dir2zip: %s rootDirectoryName: %s";
	private static final String EXTRACT_PARAM_FORMAT = "entry: %s targetDirectory: %s";
	
	
	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(ZipUtil.class);
	
	/**
	 * Size of the copy buffers and of the buffered writer in extract; each call allocates its own
	 * array of this size.
	 */
	private static int BUFFER_SIZE = 1024;
	
	public static void unzipFile(String targetDir, String fileName) throws UcaException
	{		
		if( log.isTraceEnabled() )
		{
			LogHelper.enter(log, "unzipFile()", String.format(UNZIP_PARAM_FORMAT, targetDir, fileName));
		}
	
		// The target must already exist, be readable and be a directory; it is never created here.
		File path = new File(targetDir);
		
		try
		{
			if ( !path.exists() )
			{
				throw new UcaException("No such directory : " +path.getAbsolutePath());
			}

			if ( !path.canRead() )
			{
				throw new UcaException("Directory not readable : " +path.getAbsolutePath());
			}
			
			if ( !path.isDirectory() )
			{
				throw new UcaException("Not a directory : " +path.getAbsolutePath());
			}
		}
		
		catch( SecurityException e)
		{
			String error = "SecurityException checking target directory: " + targetDir + ": " + e.getMessage();
			
			throw new UcaException(error);
		}
		catch ( UcaException e)
		{
			throw e;
		}

		ZipInputStream zis = null;
		
		try 
		{
			// Reached only once the target passes its checks; a missing or unreadable archive
			// becomes a UcaException before any entry is read.
			zis = new ZipInputStream(new FileInputStream(fileName));
		} 

		catch (FileNotFoundException e) 
		{
			String error = "Cannot find ZIP file (or Invalid read access rights): " + fileName; 
			
			throw new UcaException(error);
		} 
		
		catch (SecurityException e)
		{
			String error = "SecurityException openening ZIP file: " + fileName + ": " + e.getMessage();			

			throw new UcaException(error);
		}
		
		try 
		{	
			// getNextEntry returns null after the last entry. Entries are handled in archive
			// order, and the first failing one stops the whole extraction, leaving files already
			// written on disk.
			for (ZipEntry zipEntry = zis.getNextEntry(); zipEntry != null; zipEntry = zis.getNextEntry()) 
			{
				ZipUtil.extract(zis, zipEntry, path);
			}
		} 

		catch (IOException e) 
		{
			String error = "I/O Error extracting ZIP file: " + fileName + ": " + e.getMessage();
			
			throw new UcaException(error);
		} 
		
		catch (SecurityException e)
		{
			String error = "SecurityException exctracting ZIP file: " + fileName + ": " + e.getMessage();
			log.error(error);
			log.debug("Error details: ", e);

			throw new UcaException(error);				
		}
		
		finally
		{
			try
			{
				// zis is non-null here because a failed open has already left the method; a close
				// failure is ignored so it cannot hide the extraction error.
				zis.close();
			}
			catch (IOException e){}
		}
		
		if ( log.isTraceEnabled() )
		{
			LogHelper.exit(log, "unzipFile()");
		}
	}
	
	public static void createZipFile(String inputDir, String targetFile) throws UcaException
	{			
		if ( log.isTraceEnabled() )
		{
			LogHelper.enter(log, "createZipFile()", String.format(CREATEZIP_PARAM_FORMAT, inputDir, targetFile));
		}

		// Only the last name of inputDir becomes the root of every entry: for /data/conf holding
		// a.xml and sub/b.xml, the entries are conf/a.xml and conf/sub/b.xml, joined with the
		// platform's separator.
		File path = new File(inputDir);
				
		try
		{
			if ( !path.exists() )
			{
				throw new UcaException("No such directory : " +path.getAbsolutePath());
			}

			if ( !path.canRead() )
			{
				throw new UcaException("Directory not readable : " +path.getAbsolutePath());
			}
			
			if ( !path.isDirectory() )
			{
				throw new UcaException("Not a directory : " +path.getAbsolutePath());
			}
		}
		
		catch( SecurityException e)
		{
			String error = "SecurityException checking input directory: " + inputDir + ": " + e.getMessage();
			
			throw new UcaException(error);
		}
		
		catch ( UcaException e)
		{
			throw e;
		}
		
		ZipOutputStream zos = null;

		
		try
		{			
			FileOutputStream fileOutput = new FileOutputStream(targetFile);

			zos = new ZipOutputStream(fileOutput);
			
			ZipUtil.zipDir(inputDir, zos, path.getName());			
			// Closing writes the ZIP central directory, so its failure is reported.
			zos.close();
		}
		catch (FileNotFoundException e) 
		{
			String error = "FileNotFoundException exception creating ZIP file: " + targetFile + 
							" from input directory: " + inputDir + ": " + e.getMessage();
			
			throw new UcaException(error);
		}
		
		catch (IOException e) 
		{
			// zipDir turns its own I/O failures into UcaException, and FileNotFoundException is
			// caught above, so an IOException here comes from closing the stream.
			String error = "IOException closing ZIP file: " + targetFile + ": " + e.getMessage();
			
			throw new UcaException(error);
		}
		
		catch ( UcaException e)
		{
			throw e;				
		}
		
		finally
		{
			if ( zos != null )
			{
				try
				{
					// Does nothing after the close above. On a failure path, a close failure is
					// ignored so it cannot replace the exception already being thrown.
					zos.close();
				}
				catch (IOException e){}
			}				
		}	
		
		
		if ( log.isTraceEnabled() )
		{
			LogHelper.exit(log, "createZipFile()");
		}

	}	
	
	/**
	 * This method zips the directory
	 * @param dir2zip - the directory name
	 * @param zos - the ZipOutputStream
	 * @param rootDirectoryName - the directory name of the added directory
	 */
	public static void zipDir(String dir2zip, ZipOutputStream zos, String rootDirectoryName) throws UcaException
	{
		if ( log.isTraceEnabled() )
		{
			LogHelper.enter(log, "zipDir()", String.format(ZIPDIR_PARAM_FORMAT, dir2zip, rootDirectoryName) );
		}

		// create a new File object based on the directory to zip
		File zipDir = new File(dir2zip);

		// get a listing of the directory content
		String[] dirList = zipDir.list();

		byte[] readBuffer = new byte[BUFFER_SIZE];

		int bytesIn = 0;

		// loop through dirList, and zip the files
		for( int i=0; i<dirList.length; i++ ) 
		{
			// if a file is a directory, recall zipDir

			File f = new File(zipDir, dirList[i]);
			
			// A subdirectory adds a path segment to the entry prefix and recurses. No entry is
			// written for the directory itself, so an empty directory leaves nothing in the
			// archive.
			if( f.isDirectory() ) 
			{
				String filePath = f.getPath();
				
				zipDir(filePath, zos, rootDirectoryName+File.separatorChar+f.getName());

				continue;
			}

			FileInputStream fis = null;
			
			try 
			{
				fis = new FileInputStream(f);
				log.debug("adding: "+rootDirectoryName+File.separatorChar+f.getName());

				// Entries are opened and filled one at a time on the shared stream; putNextEntry
				// closes the previous entry, so the caller only has to close zos at the end.
				ZipEntry anEntry = new ZipEntry(rootDirectoryName+File.separatorChar+f.getName());
				zos.putNextEntry(anEntry);
				
				while((bytesIn = fis.read(readBuffer)) != -1)
				{
					zos.write(readBuffer, 0, bytesIn);
				}					
			} 
			
			catch(IOException e)
			{
				log.error( "IOException caught during zip creation for directory: " + dir2zip + " error: " + e.getMessage() );

				throw new UcaException(e.getMessage());
			}
			
			finally
			{
				if ( fis != null )
				{
					try
					{
						fis.close();
					}
					catch ( IOException e ){}
				}
			}
		}

		if ( log.isTraceEnabled() )
		{
			LogHelper.exit(log, "UcaClassLoader(String)", String.format(ZIPDIR_PARAM_FORMAT, dir2zip, rootDirectoryName));
		}
	}
	
	
	private static File extract(ZipInputStream zis, ZipEntry entry, 
								File targetDirectory) throws IOException, 
								FileNotFoundException,
								SecurityException 
	{
		
		if ( log.isTraceEnabled() )
		{
			LogHelper.enter(log, "extract()", String.format(EXTRACT_PARAM_FORMAT, entry.getName(), targetDirectory));
		}
		
		// Reject entries that would be written outside the target directory
		String targetPath = targetDirectory.getCanonicalPath() + File.separator;
		// Canonical paths resolve "..", so with target /tmp/out an entry ../x resolves to /tmp/x
		// and is refused. The trailing separator also stops a sibling such as /tmp/outside from
		// passing the prefix test.
		if ( !new File(targetDirectory, entry.getName()).getCanonicalPath().startsWith(targetPath) )
		{
			throw new IOException("ZIP entry outside target directory: " + entry.getName());
		}
		
		File fileToUse = null;

		// Parent folders must exist before the file is created or opened for writing.
		createPath(targetDirectory, entry.getName());
		
		fileToUse = new File(targetDirectory.getAbsolutePath(), entry.getName());
		
		// Does nothing if the path already exists, as for a directory entry a/b/ whose folder
		// createPath has just made; the isDirectory check below then returns it without copying.
		fileToUse.createNewFile();
		
		if ( fileToUse.isDirectory() )
		{
			return fileToUse;
		}

		BufferedOutputStream bos = null;
		
		try
		{
			bos = new BufferedOutputStream(
					new FileOutputStream(fileToUse), BUFFER_SIZE);
			
			byte[] bytes = new byte[BUFFER_SIZE];
			int len = 0;
			
			// ZipInputStream.read returns -1 at the end of the current entry, not the whole
			// archive, so this loop copies exactly one entry.
			while ((len = zis.read(bytes)) >= 0) 
			{
				bos.write(bytes, 0, len);
			}
		} 
		
		finally 
		{
			if (bos != null) 
			{
				bos.close();
			}
		}

		// Skipped on the directory return above; getNextEntry in unzipFile moves past any
		// unfinished entry anyway.
		zis.closeEntry();

		if ( log.isTraceEnabled() )
		{
			LogHelper.exit(log, "extract()");
		}
		
		return fileToUse;
	}
	

	private static void createPath(File targetDirectory, String entryName) throws IOException
	{
		if ( log.isTraceEnabled() )
		{
			LogHelper.enter(log, "createPath()", String.format(EXTRACT_PARAM_FORMAT, entryName, targetDirectory));
		}
		
		// The folder part is everything before the last '/', or before the last backslash when
		// there is no '/'. So a/b/c.txt gives a/b, while c.txt has no folder part and nothing is
		// made.
		int slashIdx = entryName.lastIndexOf('/');
		
		if ( slashIdx < 0 )
		{
			slashIdx = entryName.lastIndexOf('\\');
			
			if ( slashIdx >= 0 )
			{
				log.debug("\\ found");
			}
		}
		
		else
		{
			log.debug("/ found");
		}
		
		if ( slashIdx >= 0 )
		{
			String firstPath = entryName.substring(0, slashIdx);

			File dir = new File(targetDirectory, firstPath);
			
			if (!dir.exists() )
			{
				// mkdirs creates every missing level at once; a folder that cannot be made
				// surfaces as an IOException when extract creates the file.
				dir.mkdirs();
			}
		}

		if ( log.isTraceEnabled() )
		{
			LogHelper.exit(log, "createPath()");
		}
		
	}
}
