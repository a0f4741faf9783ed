/*
 * Runs one FileUtils.downFile call off the caller's thread; pollers wait for isFinish, then read
 * getCode, which stays -1 if downFile threw.
 */
package com.zalrilin.sdk;

public class DownloadThread extends Thread {
	private FileUtils _fileUtils;
	private String url;
	private volatile boolean finish=false;
	private volatile int code=-1;
	public DownloadThread(FileUtils fileUtils,String url,int index) {
		_fileUtils=fileUtils;
		this.url=url;
	}
	
	@Override
	public void run(){
		try{
			code=_fileUtils.downFile(url);
		}finally{
			finish=true;
		}
	}
	
	public boolean isFinish(){
		return finish;
	}
	
	public int getCode(){
		return code;
	}
}
