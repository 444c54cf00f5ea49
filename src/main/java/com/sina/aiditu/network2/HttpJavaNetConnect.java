/*
 * Sends POST requests and returns the reply either as a String or as an open InputStream, using
 * two client stacks. One is HttpURLConnection, configured by getHttpURLCon; the other is Apache
 * HttpClient, where every call builds a fresh DefaultHttpClient with its own timeouts. Raw string
 * bodies take the path httpConnect2, then httpConnect(String, String), then getHttpInputStream.
 * Form, multipart and fixed-field posts go through the executeRequest variants, which read the
 * whole entity as UTF-8 text. Calls share no state beyond the log tag, and methods that return a
 * stream leave closing it to the caller.
 */
package com.sina.aiditu.network2;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sina.aiditu.utils.Md5Util;
import com.sina.aiditu.utils.PublicUtils;
import com.sina.aiditu.utils.StaticInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * http请求工具类
 */
public class HttpJavaNetConnect {
	private final static String TAG = "HttpJavaNetConnect";
	

	/**
	 * Serialises the JSON with toString() and posts it as the raw body through httpConnect2, so a
	 * null reqJSONObject raises NullPointerException here.
	 */
	protected static String httpConnect( JSONObject reqJSONObject , String url ) throws IOException {
		return httpConnect2( url , reqJSONObject.toString() ) ;
	}
	protected static String httpConnect( String url, HashMap<String, String> addInfoList ) throws IOException {
		String tags = PublicUtils.getDateMyFormat();
		
		if (addInfoList!= null) {
			   int size = addInfoList.size();
			   Iterator<String> keyIterator = addInfoList.keySet().iterator();
			   for(int i=0;i<size;i++){
			    String key = keyIterator.next();   
			    String value =  addInfoList.get(key);
			    Log.i( TAG , "httpConnect : " + "key : " + key + " , value : " + value );
			    if( i==size-1){
			    	return null;
			    }
			   }
		  }
		return null ;
	}
	
	/**
	 * 连接发送XML数据
	 *  
	 * @param url
	 * @param reqStr
	 * @return 
	 * @throws IOException
	 */
	public static String httpConnect2( String url, String reqStr) throws IOException {
		String updateStr = "";
		
		// The stream is null for any status other than 200 or 204; then null is returned.
		InputStream stream = httpConnect( url, reqStr );
		// getHttpInputStream closes the stream after reading, and a read failure there also yields
		// null rather than an exception.
		updateStr = stream == null ? null : getHttpInputStream( stream );
		Log.i( TAG , "return info: " + updateStr);
		return updateStr ;
	}
	

	/**
	 * 发送XML数据
	 *  
	 * @param url
	 * @param reqStr
	 * @return 
	 * @throws IOException
	 */
	public static InputStream httpConnect(String url, String reqStr) throws IOException {
		InputStream stream = null;
		Log.i(TAG, "send data reqStr : " + reqStr);
		Log.i(TAG, "request url = " + url);
		//URL连接地址
		HttpURLConnection connection = getHttpURLCon( url );
		// reqStr must not be null, because length() is called on it before the emptiness check
		// below.
		connection.setRequestProperty("Content-Lenght", reqStr.length() + "");
		// An empty body skips writing, so the POST carries no body. Closing the writer finishes
		// the body before getResponseCode sends the request and waits for the status.
		if(!TextUtils.isEmpty(reqStr)){
			//传递参数
			OutputStreamWriter os = new OutputStreamWriter(connection.getOutputStream(),"UTF-8");	
			//写入字符串
			os.write(reqStr.toString());
			os.flush();
			os.close();
		}
		//执行结果
		int code = connection.getResponseCode();
		Log.i(TAG, "update back  getResponseCode = " + code);
		// Only 200 and 204 yield a stream. Any other code returns null. An IOException from
		// getInputStream is printed and thrown.
		if (code==204 || code == 200) {
			try {
				stream = connection.getInputStream();//执行后在这里
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return stream ;
	}
	
	
	
	/**
	 * 将InputStream转换成String
	 * @param is InputStream获取到服务器返回的数据流用于读取返回值
	 * @return String
	 */
	private static String getHttpInputStream( InputStream is ){
		// Reads with an 8192-char buffer in the platform default charset and appends \n after
		// every line, so a body "a\r\nb" becomes "a\nb\n".
		BufferedReader br = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder resultStrBuilder = new StringBuilder();
        String tempStr = "";
        try {
            while ((tempStr = br.readLine()) != null) {
                resultStrBuilder.append(tempStr + "\n");
            }
            return resultStrBuilder.toString();
        } catch (IOException e) {
            // A read failure returns null instead of any partial text.
            Log.e(TAG, "Caught IOException in convertStreamToString()", e);
            return null;
        } finally {
            // A failure to close is only logged; the string already built is returned.
            try {
            	is.close();
            } catch (IOException e) {
                Log.e(TAG, "Caught IOException in convertStreamToString()", e);
            }
        }
	}
	/**
	 * 提供HttpURLConnection属性
	 * @param urlString url地址
	 * @return 连接
	 * @throws IOException
	 */
	private static HttpURLConnection getHttpURLCon(String urlString) throws IOException {
        // openConnection does not connect yet, so every property below must be set before any
        // stream or response call on the connection.
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();
        HttpURLConnection httpConnection=(HttpURLConnection)connection;
        
        //设置是否从httpURLconnection读入，默认情况是true;     
        httpConnection.setDoInput(true);
        //设置是否向httpURLConnection输出，因为这是post请求，参数要放在http正文内，因此需要设置为true，默认情况下是false；  
        httpConnection.setDoOutput(true);
        //设置连接超时
        httpConnection.setConnectTimeout(100000);
        //设置读取超时
        httpConnection.setReadTimeout(100000);
        
        httpConnection.setRequestMethod("POST");
        //发送POST请求必须设置设协议头告诉服务端发送什么数据 
        httpConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");//一定为发送的数据类型，根据实际而定  
        return httpConnection;
	}
	
	/**
	 * @param url
	 * @param addInfoList
	 * @return success no json string or error json error
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws ParseException
	 * @throws IllegalArgumentException
	 * @throws MalformedURLException
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 */
	public static String executeRequest(String url,HashMap<String, String> addInfoList)
			throws UnsupportedEncodingException, ClientProtocolException,
			IOException, ParseException, IllegalArgumentException,
			MalformedURLException, SocketTimeoutException,
			ClientProtocolException {
		// Posts the map as a UTF-8 URL-encoded form with 50-second connect and socket timeouts and
		// returns the body as text. The result stays "" when the response has no entity.
		String responseStr = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		Log.e(TAG, "request url = " + url);
		HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
		HttpConnectionParams.setSoTimeout(httpParameters, 50000);

		HttpPost mHttpPost = new HttpPost(url);
		// A null map leaves this list empty, so an empty form body is still sent.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);

		if (addInfoList!= null) {
			   int size = addInfoList.size();
			   Iterator<String> keyIterator = addInfoList.keySet().iterator();
			   // Keys come in HashMap order, so the field order in the body need not match the
			   // order the caller put them in.
			   for(int i=0;i<size;i++){
			    String key = keyIterator.next();   
			    String value =  addInfoList.get(key);
			    Log.i( TAG , "add : " + "key : " + key + " , value : " + value );
			    nameValuePairs.add(new BasicNameValuePair(key, value));
			   }
		  }
		UrlEncodedFormEntity entity1 = new UrlEncodedFormEntity(nameValuePairs,
				"UTF-8");
		mHttpPost.setEntity(entity1);

		HttpResponse httpResponse = httpClient.execute(mHttpPost);
		HttpEntity entity2 = httpResponse.getEntity();
		if (entity2 != null) {
			try {
				responseStr = EntityUtils.toString(entity2, "utf-8");
				// A body starting with the UTF-8 byte order mark loses that mark, so "\ufeff[1]"
				// becomes "[1]"; any other body is kept whole.
				if( responseStr.startsWith("{") || responseStr.startsWith("[")){
					Log.e(TAG, "responseStr正确数据 =" + responseStr);
				}else if( responseStr.startsWith("\ufeff")){
					// 去掉UTF-8的BOM
					responseStr = responseStr.substring(1);
					Log.e(TAG, "responseStr = " + responseStr);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return responseStr;
	}
	public static InputStream executeRequestStream( String url,String reqStr )
			throws UnsupportedEncodingException, ClientProtocolException,
			IOException, ParseException, IllegalArgumentException,
			MalformedURLException, SocketTimeoutException,
			ClientProtocolException {
		// Posts reqStr as the raw UTF-8 body with 50-second timeouts and returns the open entity
		// stream without looking at the status code. The caller must read and close the stream.
		InputStream inputStream = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		Log.i(TAG, "request url = " + url);
		HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
		HttpConnectionParams.setSoTimeout(httpParameters, 50000);

		HttpPost mHttpPost = new HttpPost(url);
 
		// The body is encoded as UTF-8.
		mHttpPost.setEntity( new StringEntity(reqStr, "UTF-8" ) );
		HttpResponse response = httpClient.execute(mHttpPost);  
        HttpEntity entity = response.getEntity();  
          
        // getContent is called on the entity without a null check, so the response must carry an
        // entity.
        inputStream = entity.getContent();  
		return inputStream;
	
	}

	
	
	
	public static InputStream executeRequestGetInputStream(String url,HashMap<String, String> addInfoList) throws ClientProtocolException, IOException{
		
		  // Reuses the POST setup of getHttpURLCon but replaces its text/xml content type with a
		  // form type. It then writes key=value pairs joined by &.
		  HttpURLConnection conn = getHttpURLCon( url );
		    conn.setRequestProperty("Content-Type",  
		            "application/x-www-form-urlencoded"); 
		    
		    conn.setUseCaches(false);  
		    
		        StringBuilder post_agrs = new StringBuilder();  
		        
		        if (addInfoList != null) {  
		            Set<Map.Entry<String, String>> entrys = addInfoList.entrySet();  
		            for (Map.Entry<String, String> entry : entrys) {  
		                // Each pair is prefixed with &, and the first & is removed below. For
		                // example, {a=1, b=x y} gives "a=1&b=x+y" or "b=x+y&a=1", depending on
		                // HashMap order. Only the values are URL-encoded; keys are written as they
		                // are.
		                post_agrs.append("&");  
		                post_agrs.append(entry.getKey()).append("=");  
		                post_agrs.append(URLEncoder.encode(entry.getValue(),  
		                        "utf-8"));  
		            }  
		        }  
		        // With a null or empty map the builder stays empty, nothing is deleted and zero
		        // bytes are written.
		        if (post_agrs.length() > 0)  
		            post_agrs.deleteCharAt(0);  
		        conn.getOutputStream().write(post_agrs.toString().getBytes());  
		  
		        // HttpURLConnection throws IOException from getInputStream when the status is 400
		        // or higher, so error replies surface as exceptions here.
		        return conn.getInputStream();  
	}
	
	public static String executeMultiDataRequest(String url ,
			HashMap<String, String> addInfoList,HashMap<String, String> fileList) throws UnsupportedEncodingException,
			ClientProtocolException, IOException, ParseException,
			IllegalArgumentException, MalformedURLException,
			SocketTimeoutException, ClientProtocolException  {
		// Builds a multipart body: each string entry becomes a UTF-8 text part named by its key,
		// and each fileList entry maps a part name to a file path. Text parts are added before
		// file parts.
		String responseStr = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		Log.i(TAG, "request url = " + url);
		HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
		HttpConnectionParams.setSoTimeout(httpParameters, 50000);

		////////////////get deviceNo /////////////////////
		String deviceNo = Build.MODEL; 
		String tags = PublicUtils.getDateMyFormat();
		
		HttpPost mHttpPost = new HttpPost(url);
		MultipartEntity reqEntity = new MultipartEntity();
		if (addInfoList!= null) {
			   int size = addInfoList.size();
			   Iterator<String> keyIterator = addInfoList.keySet().iterator();
			   for(int i=0;i<size;i++){
			    String key = keyIterator.next();   
			    String value =  addInfoList.get(key);
			    Log.i( TAG , "add : " + "key : " + key + " , value : " + value );
			    StringBody valueb = new StringBody(value,Charset.forName("utf-8"));
				reqEntity.addPart(key, valueb);
			   }
		  }
		// A null or empty fileList sends only the text parts.
		if( fileList!=null && fileList.size()>0 )
		{
		     Set<Map.Entry<String, String>> entrys = fileList.entrySet();  
	            for (Map.Entry<String, String> entry : entrys) {  
	                   FileBody file = new FileBody(new File(entry.getValue()));  
	                   reqEntity.addPart(entry.getKey(), file); 
	            } 
		}
		mHttpPost.setEntity(reqEntity);
		HttpResponse httpResponse = httpClient.execute(mHttpPost);
		HttpEntity entity2 = httpResponse.getEntity();
		if (entity2 != null) {
			try {
				// The whole entity is read as text, and any status code is accepted.
				responseStr = EntityUtils.toString(entity2, "utf-8");
				Log.i(TAG, "responseStr = " + responseStr);
				
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return responseStr;
	}
	
	
	/**
	 * HTTPCLIENT POST REQUEST
	 * @param url
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws ParseException
	 * @throws IllegalArgumentException
	 * @throws MalformedURLException
	 * @throws SocketTimeoutException
	 * @throws ClientProtocolException
	 */
	public static String executeRequest(String url)
			throws UnsupportedEncodingException, ClientProtocolException,
			IOException, ParseException, IllegalArgumentException,
			MalformedURLException, SocketTimeoutException,
			ClientProtocolException {
		// Sends a fixed set of baseDTO form fields with 10-second timeouts and returns the reply
		// text, or "" if sending fails.
		String responseStr = "";

		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		String device_no = Build.MODEL; 
		String time_str = PublicUtils.getDateMyFormat();
		// The check code is the MD5 of a fixed string with time_str appended, so it changes with
		// every timestamp sent alongside it.
		String check_code = Md5Util.getMD5Str( "PASSWORD_PLACEHOLDER" + time_str);
		
		HttpPost mHttpPost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
 
		// os_type is the constant "a", device_no is the device model from Build.MODEL, and version
		// and mobile number come from StaticInfo.
		nameValuePairs.add(new BasicNameValuePair("baseDTO.os_type", "a"));
		nameValuePairs.add(new BasicNameValuePair("baseDTO.device_no", device_no));
		nameValuePairs.add(new BasicNameValuePair("baseDTO.version_no", StaticInfo.VERSION_NAME ));
		nameValuePairs.add(new BasicNameValuePair("baseDTO.mobile_no", StaticInfo.MOBILE_NO ));
		nameValuePairs.add(new BasicNameValuePair("baseDTO.time_str", time_str ));
		nameValuePairs.add(new BasicNameValuePair("baseDTO.check_code", check_code));
		
		nameValuePairs.add(new BasicNameValuePair("baseDTO.user_name", "sample_user"));
		nameValuePairs.add(new BasicNameValuePair("password", Md5Util.getMD5Str("PASSWORD_PLACEHOLDER") ));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,
				"UTF-8");
		mHttpPost.setEntity(entity);

		HttpResponse httpResponse;
		// Any failure in execute, timeouts included, is printed and turned into "" instead of
		// being thrown.
		try {
			httpResponse = httpClient.execute(mHttpPost);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		HttpEntity entity2 = httpResponse.getEntity();
		if (entity2 != null) {
			try {
				// The charset declared by the entity is used, falling back to UTF-8 when none is
				// declared.
				responseStr = EntityUtils.toString(entity2, "utf-8");
				Log.i(TAG, "responseStr = " + responseStr);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return responseStr;
	}
	
	
	
}
