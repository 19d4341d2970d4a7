/*
 * Keeps objects as JSON files named key plus ".json" in a "jsonCache" folder under the app's files
 * directory. Gson converts in both directions. saveJson overwrites any earlier file for the key.
 * loadJson reads the file back into the given class, or returns null when no file exists for the
 * key.
 */
package com.qihoo.theten.utils;

import com.google.gson.Gson;
import com.qihoo.theten.TheTenApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class JsonCache {
	private static final String CACHE_DIR_NAME = "jsonCache";
	private static final String JSON_SUFFIX =".json";
	private final String cacheDir;
	
	/**
	 * Created when the class loads, so the folder is made then, and the application instance must
	 * already exist.
	 */
	private static JsonCache INSTANCE = new JsonCache();
	
	public static JsonCache getInstance() {
		return INSTANCE;
	}
	
	private JsonCache() {
		cacheDir = TheTenApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator 
				+ CACHE_DIR_NAME + File.separator;
		File file = new File(cacheDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	public final void saveJson(String key, Object obj) {
		File file = new File(cacheDir + key + JSON_SUFFIX);
		// The old file is removed first, so a write that cannot open the new file leaves no stale
		// data for this key.
		if (file.exists()) {
			file.delete();
		}
		Gson gson = new Gson();
		String json = gson.toJson(obj);
		FileOutputStream fos = null; 
		try {
			fos = new FileOutputStream(cacheDir + key + JSON_SUFFIX);
			// getBytes() and the reader in loadJson both use the platform default charset, so the
			// bytes read back match what was written.
			fos.write(json.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public final <T> T loadJson(String key, Class<T> t) {
		File file = new File(cacheDir + key + JSON_SUFFIX);
		if (file.exists()) {
			InputStreamReader reader = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				reader = new InputStreamReader(fis);
				Gson gson = new Gson();
				// A file that is not valid JSON makes Gson throw an unchecked exception, which is
				// not caught here.
				return gson.fromJson(reader, t);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Closing the reader also closes the underlying stream, so fis.close() then only
				// repeats that close.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
}
