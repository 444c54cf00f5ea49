/*
 * Posts to an HTTPS URL with HttpsURLConnection and returns the response body as one string. It
 * uses a TLS SSLContext built with the platform's default key and trust managers. All the GetHttps
 * overloads lead to the four-argument form, filling missing arguments with an empty or null body,
 * isCmwap false and no extra headers. That form also changes defaults on HttpsURLConnection, such
 * as the socket factory, user interaction, redirects and caching, and these defaults apply to
 * later connections in the process. Any exception is printed and logged, and "" is returned.
 */
package com.sina.aiditu.network2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * http请求工具类
 */
public class HttpsRequestConnect {

	private final static String TAG = "HttpsRequestConnect";
	
 
    
    
    public static String GetHttps(String httpsUrl ) { 
    	// An empty body means nothing is written to the connection.
    	return GetHttps(httpsUrl ,"");
    }
    
    /**
     * HttpsURLConnection get https data to server
     * 
     * @param httpsUrl server url
     * @param output request body
     * @return
     */
    public static String GetHttps(String httpsUrl , String output) { 
    	return GetHttps( httpsUrl , output , false ) ; 
    }
    
    public static String GetHttps(String httpsUrl , HashMap<String, String> addInfoList) { 
    	// The body is null, so nothing is written, and the map entries are sent as request headers
    	// rather than form fields.
    	return GetHttps( httpsUrl , null , false , addInfoList ) ; 
    }
	/**
	 * This host and port are used only when isCmwap is true.
	 */
	protected static String cmwapApn="10.0.0.172";
	protected static int cmwapApnPort=80;

    public static String GetHttps(String httpsUrl , String output , boolean isCmwap) {  
    	return GetHttps(httpsUrl ,  output , isCmwap, null );
    }
        
    public static String GetHttps(String httpsUrl , String output , boolean isCmwap , HashMap<String, String> addInfoList) {
    	
        StringBuffer sb = null;
        //URL连接地址
        HttpsURLConnection con = null;
        String strReturn ="";
        BufferedReader br  = null;   
        boolean infoOpen = false;	  BufferedWriter wr = null;
        OutputStream os  = null;	boolean outerOpen = false;
        OutputStreamWriter outer = null;
        try {   
	        SSLContext sc = SSLContext.getInstance("TLS");  
	        // 使用系统默认的证书校验
	        sc.init(null, null, new SecureRandom());
	        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());  
			SSLSocketFactory ssl = sc.getSocketFactory(); 
			
			if( isCmwap )
			{
				ssl.createSocket( cmwapApn , cmwapApnPort);
				HttpsURLConnection.setDefaultSSLSocketFactory(ssl);
			}
			else
			{
				HttpsURLConnection.setDefaultSSLSocketFactory(ssl);
			}
	        //服务器如果允许用户与之交互的话，返回true；反之，返回false  
	        HttpsURLConnection.setDefaultAllowUserInteraction(true);
	      //设置此类是否应该自动执行 HTTP 重定向（响应代码为 3xx 的请求）,默认情况是true；
	        HttpsURLConnection.setFollowRedirects(true); 
	        
	        Log.i(TAG, "httpsUrl : " + httpsUrl);
	        con = (HttpsURLConnection) new URL( httpsUrl ).openConnection();
	        con.setAllowUserInteraction(true);
	        // This instance call changes the default caching flag for every URLConnection created
	        // later, not just this one.
	        con.setDefaultUseCaches(true);
	        //设置此 HttpURLConnection 实例是否应该自动执行 HTTP 重定向（响应代码为 3xx 的请求），默认情况下是true;
	        con.setInstanceFollowRedirects(true);
	        
	        con.setSSLSocketFactory(ssl); 

	        con.setRequestMethod("POST");
	        con.setDoOutput(true); 
	        con.setDoInput(true);
	        // Headers must be set before connect() below, because request properties cannot be
	        // changed once the connection is open.
	        if (addInfoList!= null) {
				   int size = addInfoList.size();
				   Iterator<String> keyIterator = addInfoList.keySet().iterator();
				   for(int i=0;i<size;i++){
				    String key = keyIterator.next();   
				    String value =  addInfoList.get(key);
				    Log.i( TAG , "add : " + "key : " + key + " , value : " + value );
				    con.setRequestProperty( key, value ); 
				   }
			  }
	        
	        con.connect();  
	        
	        // The body is written after connect() using the platform default charset, and only
	        // when output is neither null nor empty.
	        if( null!=output && !output.equals("") && output.length()!=0  ){   
	            os = con.getOutputStream();  
	            os.write(output.getBytes());  
	            Log.i(TAG, "https output = " + output);  
	        }  
	       
	        // Lines are joined without separators, so a reply "a\nb" comes back as "ab".
	        br = new BufferedReader( new InputStreamReader(  con.getInputStream() ) ); 
	        sb =  new StringBuffer(); 
	        String line;  
	        while ((line = br.readLine()) != null) {  
	        	Log.i(TAG, "https line = " + line);
	        	sb.append(line);  
	        } 
	        // strReturn is assigned only after the whole body is read, so any exception before
	        // this point leaves it as "".
	        strReturn = sb.toString();
        }catch (Exception exception){   
        	 exception.printStackTrace();
        	 Log.e(TAG, exception.toString());
        }
        finally
        {  
            try {  
		            // Only the streams that were actually opened are closed. An IOException while
		            // closing is printed, and the text already read is still returned.
		            if (os != null) 
		            {  
					    os.close();  
					}
					if(infoOpen){  
					    wr.close();  
					}
					if(br!=null){
						br.close();
					}
					if(outerOpen){  
					    outer.close();  
					} 
            } catch (IOException e) { 
            	e.printStackTrace();
            }
	    }
        
        return strReturn;
	}
}
