package com.raldemex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * A set of common utilities for operating on files.
 * 
 */
public class FileUtils
{

	/**
	 * The class only holds static helpers, so the private constructor stops instances from being
	 * made.
	 */
	private FileUtils(){}
	
	/**
	 * Copies a file using file channels. No guarantees about the output file being valid until the method returns.
	 * @param fileFrom File to be copied
	 * @param fileTo Location of copied file
	 * @throws IOException file doesnt exist, or copy operation failed
	 */
	public static void copyFile(File fileFrom, File fileTo) throws IOException
	{
	   FileChannel srcChannel = new FileInputStream(fileFrom).getChannel();
	   FileChannel dstChannel = null;
	   try
	   {
	      // FileOutputStream truncates an existing target, so fileTo ends up holding only the source
	      // bytes from position 0 up to the source size.
	      dstChannel = new FileOutputStream(fileTo).getChannel();
	      dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
	   }
	   finally
	   {
	      try
	      {
	         srcChannel.close();
	      }
	      finally
	      {
	         if(dstChannel != null) dstChannel.close();
	      }
	   }
	}
		
	/**
	 * Find the first occurance of a string in a text file, decoded using the "file.encoding" system property.
	 * @param file source file
	 * @param text text string to find 
	 * @return location of the first occurrence of the string in "file", or -1 if it is not found
	 * @throws IOException
	 */
	public static long findFirstInFile(File file, String text) throws IOException
	{
		long location = -1;
		Charset charset = Charset.forName(System.getProperty("file.encoding"));
		String content = new String(Files.readAllBytes(file.toPath()), charset);
		
		if(content.contains(text))
		{
			// The character index is turned into a byte offset in the file.
			location = content.substring(0, content.indexOf(text)).getBytes(charset).length;
		}
		
		return location; 
	}
	
	/**
	 * Find the first occurance of a string in a text file, decoded using the "file.encoding" system property.
	 * The text is found using the regex syntax
	 * @param file source file
	 * @param text text string to find 
	 * @param returnBeginning find the beginning or the end
	 * @return location of the first occurrence of the string in "file", or -1 if it is not found
	 * @throws IOException
	 */
	public static long findFirstInFileRegex(File file, String text, boolean returnBeginning) throws IOException
	{
		long location = -1;
		Charset charset = Charset.forName(System.getProperty("file.encoding"));
		String content = new String(Files.readAllBytes(file.toPath()), charset);
		
	
		// text is compiled as a regular expression, so characters such as "." or "(" keep their
		// regex meaning. An invalid pattern throws the unchecked PatternSyntaxException.
		Pattern pattern = Pattern.compile(text);
		Matcher matcher = pattern.matcher(content);
		
		if(matcher.find())
		{
			if(returnBeginning)
			{
				location = matcher.start();
			}
			else
			{
				// end() is the index just past the match. For example, finding "ab" in "xaby"
				// gives start 1 and end 3.
				location = matcher.end();
			}
			// The character index is turned into a byte offset in the file.
			location = content.substring(0, (int) location).getBytes(charset).length;
		}
		
		return location; 	
	}
	
	/**
	 * Inserts the given text at the specified location (0 based). If the location is 0 the text is inserted <br>
	 * at the beginning, if the location is the file length it will be appended. Literal "\n" sequences in the text <br>
	 * are replaced with the system line separator.
	 * @param text the text to be inserted
	 * @param file the file to insert the text into
	 * @param location the location of the insert (at the location specified) in bytes 
	 * @throws IOException
	 */
	public static void insertTextToFile(String text, File file, long location) throws IOException
	{
		// write to temporary
		// copy across - to the same filename as the original
		String tmpdir = System.getProperty("java.io.tmpdir");
		// Only the file's name is used, so "dir/a.txt" is staged as "a.txt.tmp" in the
		// java.io.tmpdir directory.
		String tmpFileName = tmpdir + File.separator + file.getName() + ".tmp";
		File tmpFile = new File(tmpFileName);
		FileChannel srcChannel = null;
		FileChannel dstChannel = null;
		
		try
		{
			srcChannel = new FileInputStream(file).getChannel();
			dstChannel = new FileOutputStream(tmpFile).getChannel();
			

			//copy the first bit
			int bytesWritten = 0;
			long byteCount = location;
			// transferTo may move fewer bytes than requested, so it repeats until location bytes
			// are copied. A location of 0 copies nothing here and the text goes first.
			while(bytesWritten < byteCount)
			{
				bytesWritten += srcChannel.transferTo(bytesWritten, byteCount - bytesWritten, dstChannel);
			}

			
			dstChannel.position(location+1);
			String nlString = replaceLiteralNL(text);
			// getBytes uses the platform default charset, so the inserted byte length depends on
			// that charset.
			byte[] textBytes = nlString.getBytes();
			ByteBuffer textBuffer = ByteBuffer.wrap(textBytes);
			// A positional write does not move the channel position, which is why the position is
			// set explicitly afterwards.
			dstChannel.write(textBuffer,location);
			dstChannel.position(location+textBytes.length);

			//now copy the latter bit
			bytesWritten = 0;
			// Everything from location to the end of the original follows the inserted text. When
			// location equals the file length this is 0 and the text is simply appended.
			byteCount = srcChannel.size()-location;
			while(bytesWritten < byteCount)
			{
				bytesWritten += srcChannel.transferTo(location+bytesWritten, byteCount - bytesWritten, dstChannel);
			}
			
			//now flush the .tmp file to the destination file
			srcChannel.close();
			dstChannel.close();
			
			// The original is overwritten only after the temporary file has been fully written and
			// closed.
			copyFile(tmpFile,file);
		}
		finally
		{
			try
			{
				if(srcChannel != null) srcChannel.close();
			}
			finally
			{
				try
				{
					if(dstChannel != null) dstChannel.close();
				}
				finally
				{
					// The temporary file is removed whether or not the copy back succeeded, and a
					// failed delete is not reported.
					tmpFile.delete();
				}
			}
		}
	}
	
	/**
	 * Replaces each literal "\n" sequence in the string with the system line separator.
	 */
	private static String replaceLiteralNL(String string)
	{
		if(string == null)
		{
			return string;
		}
		// This is the regex \\n, which matches a backslash followed by "n" (two characters), not a
		// newline character.
		final String patternStr = "\\\\n";
		final String lineSep = System.getProperty("line.separator");
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(string);
		StringBuffer buf = new StringBuffer();
		while(matcher.find())
		{
			// The empty replacement copies the text before the match and drops the match itself.
			// The separator is appended directly, so any "$" or "\" in it is not read as a group
			// reference.
			matcher.appendReplacement(buf,"");
			buf.append(lineSep);
		}
		matcher.appendTail(buf);
		return buf.toString();
		
	}
	
	/**
	 * Performs a recursive deletion and an IOException will be thrown if anything can't be deleted.
	 * It will delete all the files below the directory and then the directory itself.  If it does not exist it will just return.
	 * @param dir the directory (or file) to delete
	 * @throws IOException if the directory or one of its children can't be deleted
	 */
	public static void deleteDirectory(File dir) throws IOException
	{
		if (!dir.exists()) return;
		
		if(dir.isDirectory())
		{
			// Children are deleted first because File.delete cannot remove a directory that still
			// has entries.
			for (String child : dir.list()) deleteDirectory(new File(dir, child));
		}
		
		// Anything deleted before a failure stays deleted.
		if(!dir.delete()) throw new IOException("Failed to delete \"" + dir.getPath()+"\"");
	}
}
