package com.raldemex.util;

import java.io.File;
import java.io.IOException;
import java.util.regex.PatternSyntaxException;

/**
 * A command line tool that inserts some text into a file before or after the
 * first match of a regular expression, optionally only if the file does not
 * already contain the text or another regular expression.
 * 
 *
 */
public class InsertTextToFile {
	
	/**
	 * Command line entry point.
	 * @param args the command line arguments.
	 */
	public static void main(String [] args) {
		// Empty string means "not given"; the check after the loop relies on this default.
		String fileName = "";
		String regex = "";
		String alreadyThereRegex = "";
		String text = "";
		boolean insertOnlyIfMissing = false;
		boolean prepend = false;

		// Options can come in any order, and a repeated option keeps its last value. A value
		// option that is last on the line is ignored, so its value stays empty.
		for(int i = 0; i < args.length; i++) {
			if(args[i].equals("-h")) {
				printUsage();
				System.exit(0);
			}
			else if(args[i].equals("-f")) {
				if(args.length > i+1)
					fileName = args[++i];
			}
			else if(args[i].equals("-t")) {
				if(args.length > i+1)
					text = args[++i];
			}
			else if(args[i].equals("-r")) {
				if(args.length > i+1)
					regex = args[++i];
			}
			else if(args[i].equals("-i")) {
				// -i sets the flag even with no value after it. The text itself is then searched
				// for literally, as it will be inserted, instead of a regex.
				insertOnlyIfMissing = true;
				if(args.length > i+1)
					alreadyThereRegex = args[++i];
			}			
			else if(args[i].equals("-p")) {
				prepend = true;
			}

		}
		
		// File, text and regex are all required, and an empty value counts as missing.
		if(fileName.equals("") || text.equals("") || regex.equals("")) {
			printUsage();
			System.exit(1);
		}

		// -1 is treated as "no match" by both checks below.
		long location = -1;
		
		try {
			File file = new File(fileName);
			if(!file.exists()) {
				System.err.println("Cannot access file " + fileName);
				System.exit(1);
			}
			
			// With -i, nothing is changed and the exit code is 0 when the text or the -i regex is
			// already present. This makes repeated runs leave the file as it is.
			if(insertOnlyIfMissing) {
				if(alreadyThereRegex.equals(""))
					location = FileUtils.findFirstInFile(file, text.replace("\\n", System.getProperty("line.separator")));
				else
					location = FileUtils.findFirstInFileRegex(file, alreadyThereRegex, prepend); 
				if(location > -1)
					System.exit(0);
			}

			try {
				location = -1;
				// prepend is passed through so the location is before the match rather than after
				// it, as described in the usage text.
				location = FileUtils.findFirstInFileRegex(new File(fileName), regex, prepend);
				if(location == -1) {
					System.err.println("Cannot find regular expression \"" + regex + "\" in file " + fileName);
					System.exit(1);
				}
				
				FileUtils.insertTextToFile(text, file, location);
				
			} catch (PatternSyntaxException pte) {
				System.err.println("Incorrect regular expression syntax " + regex + " :" + pte.getLocalizedMessage());
				System.exit(1);
			}
		}  catch (IOException e) {
			System.err.println("Cannot access file " + fileName + ": " + e.getLocalizedMessage());
			System.exit(1);
		}
	}
	
	/**
	 * Usage goes to stderr, even for -h, which exits 0.
	 */
	private static void printUsage() {
		System.err.println("Usage: com.raldemex.util.InsertTextToFile [ options ]\n\n" +
				"Where options include:\n" +
				"\t-h\t\t\t\t\t\t\t\t\t\tThis message\n"+
				"\t-f < file name>\t\t\t\t\t\t\tName of the file the text will be inserted into\n"+
				"\t-r <regular expression>\t\t\t\tThe regular expression the end of which first \n"+
				"\t\t\t\t\t\t\t\t\t\t\tmatch the text will be inserted\n" +
				"\t-t <text>\t\t\t\t\t\t\t\tThe text to insert\n"+
				"\t-i\t<regular expression>\t\t\t\tthe text should be inserted only \n"+ 
				"\t                                     \tif the does not already contain the text"+
				"\t\t\t\t\t\t\t\t\t\t\tor the supplied regular expression\n"+
				"\t-p\t\t\t\t\t\t\t\t\t\tPrepend the text to the regular expression. The default is append.\n");
	}

}
