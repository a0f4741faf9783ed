/*
 * Checks a skin's files against a manifest on the CDN and downloads the ones that changed,
 * reporting progress to a Handler through message codes. It keeps a local JSON record that maps
 * each file path to its query value, plus a "version" key. When that key equals the requested
 * version, nothing is fetched (code 3). Otherwise it fetches the manifest (code 1), downloads each
 * changed file one at a time, and then sends 2, or -1 on any failure. After that it writes the
 * record back.
 */
package com.zalrilin.sdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FileCheck {
	
	private ArrayList<DownloadThread> threads;
	private FileUtils _fileUtils;
	private String checkUrl;
	/**
	 * Raw manifest text as returned by getStringFromUrl, so every line ends with "\n".
	 */
	String checkResult="";
	private Handler handler;
	public FileCheck(Handler handler) {
		_fileUtils=new FileUtils();
		this.handler=handler;
	}
	
	public void checkFile(String cdnServerUrl,String cdnVersion,String styleName){
		//检查manifest文件
		checkUrl=cdnServerUrl+"/static/"+styleName+"/skin/sdk.manifest?"+cdnVersion;
		Message resultMsg = new Message();
    	resultMsg.what=0;
		// Code 0 is sent before any check, so the receiver always sees the start.
		handler.sendMessage(resultMsg);
		
		try {
			//取本地manifest的JSON数据
			String localFileLog=null;
			try{
				localFileLog=_fileUtils.readSDFile("syb.ren/app."+styleName);
			}catch(Exception e){}
			
			JSONObject localFileJSON;
			
			if(localFileLog!=null){
				localFileJSON=new JSONObject(localFileLog);
			}else{
				// A missing record acts as version "0", so every file counts as changed.
				localFileJSON=new JSONObject("{\"version\":\"0\"}");
			}
			
			//Look at the versions first
			if(localFileJSON.get("version").equals(cdnVersion)){
				resultMsg = new Message();
		    	resultMsg.what=3;
				handler.sendMessage(resultMsg);
				return;
			}
			
			try{
				checkResult=_fileUtils.getStringFromUrl(checkUrl);
			}catch(Exception e){
				e.printStackTrace();
				resultMsg = new Message();
		    	resultMsg.what=-1;
				handler.sendMessage(resultMsg);
				return;
			}
			
			//get the version
			int verStartPos=checkResult.indexOf("version=");
			if(verStartPos==-1){
				resultMsg = new Message();
		    	resultMsg.what=-1;
				handler.sendMessage(resultMsg);
				return;
			}
			// getStringFromUrl ends every line with "\n", so a found "version=" line always has an
			// end here.
			int verEndPos=checkResult.indexOf("\n",verStartPos);
			String fileVersionCode=checkResult.substring(verStartPos+"version=".length(),verEndPos);
			
			
			resultMsg = new Message();
			resultMsg.what=1;
			handler.sendMessage(resultMsg);
			
			localFileJSON.put("version", fileVersionCode);
			//get file list
			
	        //使用正则表达式处理行
	        String pattern="/static\\S+";
	        Pattern r=Pattern.compile(pattern);
	        Matcher m = r.matcher(checkResult);
	        
	        int fileIndex=0;
	        boolean downFailed=false;
	        threads = new ArrayList<DownloadThread>();
	        
	        while(m.find()){
	        	Log.d("checkFile fileItem", m.group());
	        	
	        	// Each match runs from "/static" up to the next whitespace, for example
	        	// "/static/x/a.css?12".
	        	String matcherItem=m.group();
	        	
	        	// Entries without a query get one so the split below always yields two parts. An
	        	// .html file takes the manifest version, so it changes with every release. Other
	        	// files get "?0", so they are fetched only once.
	        	if(matcherItem.indexOf("?")==-1){
	        		if(matcherItem.indexOf(".html")!=-1){
	        			matcherItem=matcherItem+"?"+fileVersionCode;
	        		}else{
	        			matcherItem=matcherItem+"?0";
	        		}
	        	}
	        	
	        	String[] fileItems=matcherItem.split("\\?");
	        	
	        	//Check if the file needs to be updated
	        	if(localFileJSON.isNull(fileItems[0])||(!localFileJSON.get(fileItems[0]).equals(fileItems[1]))){
	        		//需要更新
	        		localFileJSON.put(fileItems[0], fileItems[1]);
	        	}else{
	        		//不需要更新
	        		continue;
	        	}
	        	
	        	
	        	Log.d("checkFile download", m.group());
	        	fileIndex++;
	    		// The full URL is the server plus the entry with its query, for example
	    		// cdnServerUrl+"/static/x/a.css?12".
	    		DownloadThread download=new DownloadThread(_fileUtils,cdnServerUrl+matcherItem,fileIndex);
				download.setPriority(Thread.MAX_PRIORITY-3);
	        	download.start();
	    		boolean notFinish=true;
	    		// Polls every 50 ms until the thread reports finished, so files download strictly
	    		// one after another.
	    		while(notFinish){
	    			Thread.sleep(50);
	    			if(download.isFinish()){
	    				notFinish=false;
	    			}
	    		}
	    		if(download.getCode()!=0){
	    			//Download failed: retry it next time
	    			localFileJSON.remove(fileItems[0]);
	    			localFileJSON.put("version", "0");
	    			downFailed=true;
	    		}
	        }
	        
	        //Write info file to local
	        
	        //下载完毕
	        resultMsg = new Message();
	    	// The result is sent before the record is written to storage.
	    	resultMsg.what=downFailed?-1:2;
			handler.sendMessage(resultMsg);
	        
	        Log.d("localJSON",localFileJSON.toString());
	        
			_fileUtils.write2SDFromString("syb.ren/app."+styleName,localFileJSON.toString());
	        
		} catch (Exception e) {
			e.printStackTrace();
			resultMsg = new Message();
	    	resultMsg.what=-1;
			handler.sendMessage(resultMsg);
		}
	}
	
}
