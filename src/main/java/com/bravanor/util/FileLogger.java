/*
 * Appends messages to a fixed file on external storage, but only while the static enabled flag is
 * true, and it starts false. Each call opens the file in append mode, writes a newline and then
 * the message, and closes it. IO errors are printed, not thrown.
 */
package com.bravanor.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileLogger {

	public static boolean enabled = false;

	public static void log(String message) {
		if (enabled) {
			appendToFile(message);
		}
	}

	private static void appendToFile(String message) {
		FileOutputStream fout;
		try {
			File f = new File("/sdcard/timekeeper.log");
			fout = new FileOutputStream(f, true);
			BufferedOutputStream bos = new BufferedOutputStream(fout);
			OutputStreamWriter osw = new OutputStreamWriter(bos);
			osw.append('\n');
			osw.append(message);
			osw.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
