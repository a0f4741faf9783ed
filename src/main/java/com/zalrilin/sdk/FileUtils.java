/*
 * Helpers for files under the external storage root, for HTTP downloads, and for bitmaps. Every
 * path method puts SDPATH in front of its argument. downFile gets a stream from
 * getInputStreamFromUrl and passes it to write2SDFromInput, which creates the directory and the
 * file. getStringFromUrl reads a whole response into text, one line at a time. Most methods catch
 * their own exceptions and print them, returning null, an empty string or an error code instead of
 * throwing.
 */
package com.zalrilin.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class FileUtils {
	/**
	 * The storage root with a trailing "/", so relative names can be added directly.
	 */
	private String SDPATH;
	
	/**
	 * 把Base64编码过的字符转换成图片
	 * @param string
	 * @return
	 */
	public static Bitmap stringToBitmap(String string) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			// Any decode failure is caught below, and the method then returns null.
			bitmapArray = Base64.decode(string);
			 bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			 bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * 把图片放大或是缩小
	 * @param bgimage 图片
	 * @param zoom 大小的倍数,1.5或0.5
	 * @return
	 */
	public static Bitmap zoomImage(Bitmap bgimage, float zoom) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(zoom, zoom);
		// Scaling is applied through the matrix: zoom 0.5 on a 200x100 image gives 100x50.
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int)width,
				(int)height, matrix, true);
		return bitmap;
	}
	public String getSDPATH(){
		return SDPATH;
	}
	public FileUtils(){
		//得到当前外部存储设备的目录
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 如果外部储存可用
			// Set only when external storage is mounted.
			SDPATH = Environment.getExternalStorageDirectory() + "/";// 获取外部存储目录
		}
	}
	
	/**
	 * 在SD卡上创建文件
	 * @throws IOException
	 */
	public File creatSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// createNewFile leaves an existing file as it is. The returned File points at it either
		// way.
		file.createNewFile();
		return file;
	}
	/**
	 * 在SD卡上创建目录
	 * @param dirName
	 */
	public File creatSDDir(String dirName){
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}
	/**
	 * 删除SD卡上的文件
	 * @param fileName
	 */
	public void removeSDFile(String fileName){
		try{
			File file = new File(SDPATH + fileName);
			if(file.exists()){
				file.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 判断文件是否存在
	 * @param fileName
	 * @return
	 */
	public boolean isFileExist(String fileName){
		File file = new File(SDPATH + fileName);
		return file.exists();
	}
	/**
	 * 读取SD卡上的文件
	 * @param fileName
	 * @return
	 */
	public String readSDFile(String fileName) {
		File file = new File(SDPATH + fileName);
		if(!file.exists()){
			// A null return means "no such file"; FileCheck relies on this to fall back to version
			// "0".
			return null;
		}
		StringBuffer sb = new StringBuffer();
		try {
			InputStreamReader reader = new InputStreamReader(new FileInputStream(file),"UTF-8");
 			int c;
			while ((c = reader.read()) != -1) {
				sb.append((char) c);
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}	
	/**
	 * 获得文件最后被更新的时间
	 * @param fileName
	 * @return
	 */
	public Long getLastTime(String fileName){
		File file = new File(SDPATH + fileName);
		if(!file.exists()){
			// A missing file reports 0 rather than failing.
			return 0l;
		}
		return file.lastModified();
	}
	
	public void write2SDFromInput(String path,String fileName,InputStream input) {
		File file = null;
		OutputStream output=null;
		try {
			creatSDDir(path);
			// path and fileName are joined with no separator, so path must end with "/".
			// downFile's derived path always does.
			file = creatSDFile(path+fileName);
			Log.i("writeFile",file.getAbsolutePath());
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4*1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void write2SDFromString(String path,String fileName,String input) {
		FileWriter fw=null;
		try {
			creatSDDir(path);
			// Unlike write2SDFromInput, this overload adds the "/" between path and fileName
			// itself.
			fw = new FileWriter(SDPATH+path+"/"+fileName);
			
			fw.write(input);
			fw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void write2SDFromString(String fileName,String input) {
		FileWriter fw=null;
		try {
			// No directory is created here, so the parent folder must already exist.
			fw = new FileWriter(SDPATH+fileName);
			fw.write(input);
			fw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 下载文件到由URL得出的本地路径
	 * @param urlStr
	 * @return
	 */
	public int downFile(String urlStr){
		return downFile(urlStr,"","");
	}
	
	public int downFile(String urlStr,String path,String fileName){
		// Stays -1 unless the stream is fetched and written without an exception; 0 means success.
		int code=-1;
		InputStream inputStream=null;
		try {
			if(path=="" || fileName==""){
				//分解本地路径和文件名
				String tmpUrl = urlStr.split("\\?")[0].split("#")[0];
				String[] urlPart=tmpUrl.split("/");
				String tmpServerUrl=urlPart[2];
				fileName=urlPart[urlPart.length-1];
				path="syb.ren"+tmpUrl.replace("http://"+tmpServerUrl,"").replace(fileName, "");
				Log.i("downFile",path+"|"+fileName);
			}

			inputStream=getInputStreamFromUrl(urlStr);
			Log.i("downFile","finish download ,save file..."+path+"|"+fileName);
			if(urlStr.indexOf(".html")==-1 && urlStr.indexOf(".js")==-1 && urlStr.indexOf(".css")==-1){
				//不是HTML写入文件
				write2SDFromInput(path,fileName,inputStream);
			}else{
				write2SDFromInput(path,fileName,inputStream);
			}
			code=0;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				inputStream.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return code;
	}
	
	/**
	 * 从Assets中读取文本
	 */
	public   String getStrFromAssets(Context context,String fileName){
		 
		 String Result = "";   
		  try { 
		   InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName)); 
		   BufferedReader bufReader = new BufferedReader(inputReader); 
		   String line="";
		    while((line = bufReader.readLine()) != null)  
		    Result += line; 
		    bufReader.close();
		   } catch (Exception e) {   
		   e.printStackTrace(); 
		   }
		  
		  return Result;
		 }
	
	/**
	 * 尝试下载文件
	 * @param urlStr
	 */
	public void testDown(String urlStr){
		try {
			Map<String,String>header=new HashMap<String, String>();
			// Asks only for the first byte and the last byte, then closes at once. Any error is
			// ignored.
			header.put("Range", "bytes=0-0,-1");
			getInputStreamFromUrl(urlStr,"",header).close();
		} catch (Exception e) {
		}
	}

	public InputStream getInputStreamFromUrl(String urlStr) throws Exception {
		return getInputStreamFromUrl(urlStr, "",null);
	}
	
	public InputStream getInputStreamFromUrl(String urlStr,String postParams) throws Exception {
		return getInputStreamFromUrl(urlStr, postParams,null);
	}
	
	public InputStream getInputStreamFromUrl(String urlStr,String postParams,Map<String,String> header) throws Exception {
		//format
		urlStr = urlStr.split("#")[0];
		
		URL downUrl = new URL(urlStr);
		HttpURLConnection http=(HttpURLConnection) downUrl.openConnection();
		
		//设置超时
		http.setConnectTimeout(5000);
		
		http.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		http.setRequestProperty("Accept-Encoding", "gzip,deflate");
		http.setRequestProperty("Charset", "UTF-8");
		http.setRequestProperty("Connection", "Keep-Alive");
		// This is a JVM-wide system property, so it affects every later connection in the process.
		System.setProperty("http.keepAlive", "true");
		
		if(header!=null){
			Set<String> keys=header.keySet();
			for(String key:keys){
				// Caller headers are set after the defaults, so they replace any default with the
				// same name.
				http.setRequestProperty(key,header.get(key));
			}
		}
		
		// An empty postParams means GET. Anything else is sent as a POST body before connecting.
		if(postParams.equals("")){
			http.setRequestMethod("GET");
		}else{
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.getOutputStream().write(postParams.getBytes());
			http.getOutputStream().flush();
			http.getOutputStream().close();
		}
		
		try{
			http.connect();
		}catch(SocketTimeoutException e){
			// A connect timeout becomes an unchecked exception with no message.
			throw new RuntimeException();
		}
		
		InputStream result=http.getInputStream();
		
		// The request offered gzip, so a gzip-encoded reply is unwrapped here. Callers always
		// receive plain bytes.
		if(http.getHeaderField ("Content-Encoding")!=null && http.getHeaderField ("Content-Encoding").toLowerCase().indexOf("gzip")>-1){
			Log.d("getInputStreamFromUrl","got gzip stream");
			GZIPInputStream gzin=new GZIPInputStream(http.getInputStream());
			return gzin;
		}

		return result;
	}
	
	/**
	 * Get response
	 * @param urlStr
	 * @return
	 * @throws Exception
	 */
	public String getStringFromUrl(String urlStr) throws Exception {
		return getStringFromUrl(urlStr, "");
	}
	/**
	 * Return HTML
	 * @param urlStr
	 * @return
	 * @throws Exception
	 */
	public String getStringFromUrl(String urlStr,String postParams) throws Exception {
		InputStream input=getInputStreamFromUrl(urlStr,postParams);
		BufferedReader in = new BufferedReader (new InputStreamReader (input,"UTF-8"));
        StringBuilder sb = new StringBuilder();
        String readLine = null;
        while((readLine = in.readLine()) != null){
        	// Every line, the last one included, gets a trailing "\n". FileCheck depends on this
        	// to find where the version value ends.
        	sb.append(readLine+"\n");
        }
        in.close();
        return sb.toString();
	}
}
