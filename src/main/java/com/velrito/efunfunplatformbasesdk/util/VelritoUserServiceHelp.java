/*
 * Persists a per-user VelritoUserService record as a JSON string in two stores: the private
 * "velrito" SharedPreferences, which holds a flag and the JSON under keys that start with the user
 * id, and a file named after the user id in the directory from getFilePath. Each store has its own
 * writer and readers: saveUserServer(Context, ...) pairs with hasUserServer and getUserServer, and
 * saveUserServer(info) pairs with getUserServerByFile and fileIsExist.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class VelritoUserServiceHelp {
	private static final String VELRITO = "velrito";
	private static final String HASSERVER = "hasServer";
	private static final String SERVERINFO = "serverInfo";
	
	/**
	 * The file name is the user id followed by this suffix, so user "42" maps to
	 * "42_ServerInfo.db".
	 */
	private String sdCardFileName = "_ServerInfo.db";
	
	/**
	 * With no SD card, this falls back to the app's own folder
	 * /data/data/com.velrito.app/files/velrito/NAYSQ. Readers and writers share this method, so
	 * both always resolve the same directory.
	 */
	private String getFilePath(){
		String path = "";
		if (FileUtil.isSdCardAvailable()==true) {
	        path = FileUtil.getSdCardPath()
	                + File.separator + "velrito"
	                + File.separator	+ "NAYSQ";
		} else {
			path = File.separator + "data"
					+ File.separator + "data" + File.separator
					+ "com.velrito.app" + File.separator + "files" + File.separator
					+ "velrito" + File.separator + "NAYSQ";
		}
		return path;
	}
	
	public boolean saveUserServer(Context ctx, VelritoUserService info){
		SharedPreferences sp = ctx.getSharedPreferences(VELRITO, ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Keys are plain concatenations, so user "42" gets "42hasServer" and "42serverInfo";
		// commit writes synchronously and returns whether the write succeeded.
		editor.putBoolean(info.getUserId()+HASSERVER, true);
		editor.putString(info.getUserId()+SERVERINFO, info.toJsonString());
		return editor.commit(); 
	}
	
	public void saveUserServer(VelritoUserService info) throws IOException{
		String filePath = getFilePath();
		String fileName = info.getUserId()+this.sdCardFileName;
		FileUtil.writeFile(filePath, fileName, info.toJsonString());
	}
	
	public boolean hasUserServer(Context ctx, String userId){
		SharedPreferences sp = ctx.getSharedPreferences(VELRITO, ctx.MODE_PRIVATE);
		// Returns false when no flag was ever saved for this user.
		return sp.getBoolean(userId+HASSERVER, false);
	}
	
	public VelritoUserService getUserServer(Context ctx, String userId) throws JSONException{
		SharedPreferences sp = ctx.getSharedPreferences(VELRITO, ctx.MODE_PRIVATE);
		String str = sp.getString(userId+SERVERINFO, "");
		// The empty default stands for "nothing stored", so that case returns null instead of
		// being parsed.
		if (str != null && !"".equals(str)) {
			return VelritoUserService.getServerByString(str);
		}
		return null;
	}
	
	public VelritoUserService getUserServerByFile(String userId) throws IOException, JSONException{
		VelritoUserService userService = null;
		String filePath = getFilePath();
		String fileName = userId+this.sdCardFileName;
		
		// A missing file or empty content returns null, while malformed JSON throws JSONException.
		if (FileUtil.isFileExist(filePath, fileName)==true) {
			String str = FileUtil.readFile(filePath, fileName);
			if (str != null
					&& !"".equals(str)) {
				userService =  VelritoUserService.getServerByString(str);
			}
		}
		return userService;
	}
	
	public boolean fileIsExist(String userId){
		String filePath = getFilePath();
		String fileName = userId+this.sdCardFileName;
		return FileUtil.isFileExist(filePath, fileName);
	}
	
}
