/*
 * Extracts every entry of a zip archive into a destination directory. The constructor creates that
 * directory; unzip then streams the entries in order, creating directories and copying file bytes
 * in 1 KB chunks. Entry names are appended to destDir with no separator in between, so destDir
 * must end with one. Entries with a ".." path part are skipped, and any exception stops extraction
 * and is only logged.
 */
package com.bravanor.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {
	private String zipPath;
	private String destDir;

	public Unzipper(String zipFile, String location) {
		zipPath = zipFile;
		destDir = location;

		ensureDir("");
	}

	private void ensureDir(String dirName) {
		File dir = new File(destDir + dirName);

		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
	}

	private static boolean isInsideDestDir(String entryName) {
		// Splits on both slash kinds. So "a/../b" and "a\..\b" both yield a ".." part and are
		// rejected, while "a..b" is kept.
		for (String part : entryName.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	public void unzip() {
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				Log.v("Decompress", "Unzipping " + ze.getName());

				if (!isInsideDestDir(ze.getName())) {
					Log.w("Decompress", "Skipping " + ze.getName());
					zin.closeEntry();
				} else if (ze.isDirectory()) {
					ensureDir(ze.getName());
				} else {
					// an archive need not list the folders of its files
					new File(destDir + ze.getName()).getParentFile().mkdirs();
					try (FileOutputStream fout = new FileOutputStream(destDir +ze.getName())) {
						byte[] buffer = new byte[1024];
						int len;
						while ((len = zin.read(buffer)) > 0) {
							fout.write(buffer, 0, len);
						}
					}
					zin.closeEntry();
				}

			}
		} catch (Exception e) {
			Log.e("Decompress", "unzip", e);
		}

	}
}
