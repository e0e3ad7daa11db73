/*
 * Static blocking HTTP helpers over Apache HttpClient, plus a case-insensitive regex replace. Each
 * request builds a new DefaultHttpClient with 15-second connect and read timeouts. It returns the
 * body as a string only on status 200, and returns null after logging on any other status or on a
 * caught exception.
 */
package com.velrito.trade.util;

import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络访问类
 */
public class AndroidHttpAccess {


	private final static String tag = "HttpAccess";
	/**
	 * Milliseconds, used both for connecting and for each wait on socket data, so a slow but
	 * steady response can take longer in total.
	 */
	private static final int TimeOut = 15000;
	
	/**
	 * The pattern is a Java regex with (?i) prepended, and the replacement may use $1 group
	 * references. For example, eregi_replace("abc", "x", "ABCabc") returns "xx".
	 */
	public static String eregi_replace(String pattern, String replacement, String string) {
		Pattern compiledPattern = Pattern.compile("(?i)" + pattern);
		Matcher m = compiledPattern.matcher(string);
		
		// replaceAll resets the matcher, so every match is replaced, not only the one that find
		// located. With no match the input is returned unchanged.
		if (m.find()) {
			string = m.replaceAll(replacement);
		}
		return string;
	}

	/**
	 * Callers must check for null, which stands for a non-200 status or a failure during
	 * execution.
	 */
	public static String httpGet(String httpURL) {
		VelritoLog.i(tag, httpURL);
		HttpGet request = new HttpGet(httpURL);
		String strResult = null; 
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParameters = httpclient.getParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, TimeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, TimeOut);
			HttpResponse response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			
				// EntityUtils decodes with the charset from Content-Type and falls back to
				// ISO-8859-1 when none is given.
				strResult = EntityUtils.toString(response.getEntity());
			} else {
				VelritoLog.e(tag, "Error Response: " + response.getStatusLine().toString());
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(tag, "Exception: " + e.getLocalizedMessage());
		}
		return strResult;

	}
	/**
	 * Sends headers only, with no body. A null head throws inside the try, so the method returns
	 * null.
	 */
	public static String httpPost(String httpURL, Map<String,String> head) {
		String strResult=null;
		try{

	    HttpPost request = new HttpPost(httpURL);
	    
	   
	    for (String key :head.keySet()){
	    	request.addHeader(key, head.get(key));
	    }
	   
	  
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpParams httpParameters = httpclient.getParams();
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, TimeOut);
            HttpConnectionParams.setSoTimeout(httpParameters, TimeOut);
            
            HttpResponse response = httpclient.execute(request);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	  strResult=EntityUtils.toString(response.getEntity());
            	 VelritoLog.e(tag, " strResult: " +strResult);
            }
            else
            	VelritoLog.e(tag, "Error Response: " + response.getStatusLine().toString());
        

	}catch(Exception e){
		e.printStackTrace();
		VelritoLog.e(tag, "Exception: " + e.getLocalizedMessage());
	}
	return strResult;
	}
	
	/**
	 * head may be null but param may not. Its entries become a form body in the map's iteration
	 * order.
	 */
	public static String httpPost(String httpURL, Map<String,String> head, Map<String,String> param) {
		String strResult = null;
		try {
				
	           
	            HttpPost request = new HttpPost(httpURL);
	           
	               
	            if (head != null)
	            	for (String key :head.keySet()){
	            		request.addHeader(key, head.get(key));
	            	}
	            
	          
	            List <NameValuePair> parameters = new ArrayList <NameValuePair>();
	            
	            for(String key :param.keySet()){
	            	parameters.add(new BasicNameValuePair(key, param.get(key)));
	            }
	            // Form-encodes as UTF-8 and sets the form content type, so a value "a b" under key
	            // k is sent as k=a+b.
	            request.setEntity(new UrlEncodedFormEntity(parameters,HTTP.UTF_8));
	
	            DefaultHttpClient httpclient = new DefaultHttpClient();
	            HttpParams httpParameters = httpclient.getParams();
	            // Set the timeout in milliseconds until a connection is established.
	            HttpConnectionParams.setConnectionTimeout(httpParameters, TimeOut);
	            HttpConnectionParams.setSoTimeout(httpParameters, TimeOut);
	            
	            HttpResponse response = httpclient.execute(request);
	            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	            	  strResult=EntityUtils.toString(response.getEntity());
	            else
	            	VelritoLog.e(tag, "Error Response: " + response.getStatusLine().toString());
	        
	
		}catch(Exception e){
			e.printStackTrace();
			VelritoLog.e(tag, "Exception: " + e.getLocalizedMessage());
		}
		return strResult;
		
	}


}
