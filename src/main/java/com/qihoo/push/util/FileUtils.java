/*
 * Keeps a ";"-separated list of registered package names in two places: a cache file on external
 * storage and a default preference under "regiter_package_list". The list is stored as single-line
 * text. registerPackage and loadRegisteredApps both read the file first and fall back to the
 * preference when the file is empty. Both write any changed list back to both stores so the two
 * stay in step. writeFile and readFile do the raw UTF-8 file I/O, and their failures are logged,
 * never thrown.
 */
package com.qihoo.push.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.frameworks.zip.PrefsUtils;
import com.qihoo.push.model.AppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.Map;

public final class FileUtils {
	
	private static final String   TAG = "FileUtils";
	/**
	 * The path ends with "/" so a file name can be appended directly, as cacheFilePath does.
	 */
	public static final  String   regIdDir = Environment
			.getExternalStorageDirectory().getPath()
			+ "/.data/qhpush"
			+ "/regId/";
	
	
	private static final String   cacheFilePath = regIdDir+"cache.data";
	
	public static void writeFile(String file_name, String content) {
		// Empty or null content is skipped, so a call here never leaves the file empty; any other
		// content overwrites the file rather than appending to it.
		if (!TextUtils.isEmpty(content)) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file_name);
				byte[] buffer = content.getBytes("UTF-8");
				out.write(buffer, 0, buffer.length);

			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.logException(
						"FileUtils[save]", ex);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception ex1) {
						Logger.logException(TAG, ex1);
					}
				}
			}
		}
	}

	private static void appendFile(String content, String file_name) {
        FileOutputStream f = null;
		OutputStreamWriter out2 = null;
		try {

			f = new FileOutputStream(file_name,true);
            out2 = new OutputStreamWriter(f);
			out2.write(content);
			out2.close();
			f.close();

		} catch (Exception ex) {
			Logger.logException(TAG, ex);
		} finally {
			try {
			if (out2 != null)
                out2.close();
				if (f != null)
                f.close();
			} catch (Exception ex1) {
				Logger.logException(
						"FileUtils[apppend]", ex1);
			}
		}
	}
	
	public static String readFile(String file_name) {
		if (TextUtils.isEmpty(file_name)) {
			return "";
		}
		String content = "";
		File file = new File(file_name);
		if (file.exists()) {
			FileReader fileR = null;
			BufferedReader reader = null;
			try {
				fileR = new FileReader(file);
				reader = new BufferedReader(fileR);
				// Only the first line is read, which is enough because the writers store the list
				// without line breaks. An existing but empty file gives null here, while a missing
				// file or an empty name gives "".
				content = reader.readLine();
			} catch (Exception ex) {
				Logger.logException(TAG, ex);
				content = "";
			} finally {
				try {
				if (fileR != null)
						fileR.close();
				if (reader != null)
						reader.close();
				} catch (Exception ex1) {
					Logger.logException(
							"FileUtils[getContent]",
							ex1);
				}
		}
		}
		return content;

	}
	
	public static void loadRegisteredApps(Context mContext,Map<String,AppInfo> pkgList)
	{
		Logger.info("FileUtils[getContent]", "cacheFile:"+cacheFilePath);
		String data = readFile(cacheFilePath);
		Logger.info("FileUtils[getContent]", "data:"+data);
		if(TextUtils.isEmpty(data))
		{
			data = PrefsUtils.getDefaultString(mContext, "regiter_package_list", "");
		}
		if (!TextUtils.isEmpty(data)) {
			Logger.info("FileUtils[getActiveAppList]", "data:" + data);
			 String [] appIds = data.split(";");
			 int length = appIds.length;
			 AppInfo appInfo = null;
			 for(int i=0;i<length;i++)
			 {
			   // Each id is turned into an AppInfo. A null result, or an appId already in pkgList,
			   // blanks the slot so that id is left out of any rewritten list.
			   appInfo = ApkUtils.buildPushInfo(mContext, appIds[i], "");
			   if(appInfo == null||pkgList.containsKey(appInfo.appId))
			   {
				   appIds[i] = "";
				   continue;
			   }
			   pkgList.put(appInfo.appId, appInfo);
			 }
			 StringBuilder sb = new StringBuilder();
			 // The list is rebuilt only when some entry was dropped. For example, with an empty
			 // pkgList and data "a;b;c" where b yields null, pkgList ends with 2 entries against 3
			 // ids, so "a;c" is saved. When nothing is dropped, sb stays empty and nothing is
			 // written.
			 if(pkgList.size() != length)
			 {
			 for(int i=0;i<length;i++)
			 {
				if( !TextUtils.isEmpty(appIds[i]) )
				{
					if(i == length-1)
					{
						sb.append(appIds[i]);
					}else
					{
						sb.append(appIds[i]).append(";");
					}
				}
			 }
			 }
              Logger.info("FileUtils[getActiveAppList]", "list:" + sb.toString());
		      if(sb.length()>0)
		      {
		    	  data = sb.toString();
		    	  FileUtils.writeFile(cacheFilePath, data);
		    	  PrefsUtils.putDefaultString(mContext, "regiter_package_list", data);
		      }
		}
	
	}
	public static boolean registerPackage(Context mContext,String appPkg)
	{
		if(TextUtils.isEmpty(appPkg))
			return false;
		String data = FileUtils.readFile(cacheFilePath);
		if(TextUtils.isEmpty(data))
		{
			data = PrefsUtils.getDefaultString(mContext,  "regiter_package_list", "");
		}
		// Neither store holds a list yet, so the package becomes the whole list.
		if(TextUtils.isEmpty(data))
		{
			FileUtils.writeFile(cacheFilePath, appPkg);
			PrefsUtils.putDefaultString(mContext,  "regiter_package_list", appPkg);
			return true;
		}
		else
		{
			
				// Whole names only, as the list is ";"-separated.
				if((";" + data + ";").indexOf(";" + appPkg + ";")==-1)
				{
					// For example, data "com.a;com.b" with appPkg "com.b" is left unchanged, while
					// "com.c" gives "com.a;com.b;com.c". Either way, both stores are rewritten and
					// true is returned.
					data += ";"+appPkg;
				}
				FileUtils.writeFile(cacheFilePath, data);	
				PrefsUtils.putDefaultString(mContext,  "regiter_package_list", data);
				return true;
		}
	}
}
