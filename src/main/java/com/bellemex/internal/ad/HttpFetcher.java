/*
 * Wraps HttpURLConnection for the ad code. getBytes and getStream send a GET with a user agent and
 * 10-second timeouts, postBytes moves the URL's query string into a POST body, and getContentType
 * sends a HEAD request. Each fetch stores its connection in a field, so disconnect reaches only
 * the latest request made through this instance. checkResponse turns some HTTP error codes into
 * NetworkException before the body is read.
 */
package com.bellemex.internal.ad;

import android.os.Build;

import com.bellemex.error.NetworkException;
import com.bellemex.internal.util.FileUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher
{
	
	private HttpURLConnection connection;
	
	public HttpFetcher()
	{
		this.connection = null;
	}
	
	/**
	 * The GET branch runs only when method is the same String object as the literal "GET", which
	 * is what getBytes and getStream pass. Any other non-null value, including postBytes's "POST",
	 * takes the POST branch. A null method returns null without opening anything.
	 */
	private HttpURLConnection openConnection2(URL url, String userAgent, String method) throws IOException
	{
		HttpURLConnection connection = null;
		
		if (method == null)
		{
			return connection;
		}
		// GET: open the URL as it is.
		else if (method == "GET")
		{
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", userAgent);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			
			// Above API level HONEYCOMB_MR2 the request asks the server to close the connection
			// after replying instead of keeping it alive.
			if ((Build.VERSION.SDK != null)
					&& (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2))
			{
				connection.setRequestProperty("Connection", "close");
			}
		}
		// any other method: POST the query string as the body.
		else
		{
			String urlString = url.toString();
			String params = url.getQuery() != null ? url.getQuery() : "";
			urlString = urlString.replace("?" + params, "?");
			URL urlActuallyFetch = new URL(urlString);
			connection = (HttpURLConnection) urlActuallyFetch.openConnection();
			connection.setRequestProperty("User-Agent", userAgent);
			
			if ((Build.VERSION.SDK != null)
					&& (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2))
			{
				connection.setRequestProperty("Connection", "close");
			}
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			
			connection.setDoInput(true);
			connection.setDoOutput(true);
			
			// getOutputStream opens the connection itself, so HttpURLConnection ignores the later
			// connect call.
			OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
			
			writer.write(params);
			writer.flush();
			writer.close();
			os.close();
			
			connection.connect();
		}
		return connection;
	}
	
	private void checkResponse(HttpURLConnection g_connection) throws NetworkException, IOException
	{
		int code = g_connection.getResponseCode();
		
		// Only 403, 501, 502 and 504 throw here. Other codes of 400 or more, such as 404 or 500,
		// fall through to getInputStream, which throws an IOException for error responses.
		if (code >= 400)
		{	
			if (code == HttpURLConnection.HTTP_BAD_GATEWAY)
			{
				throw new NetworkException("HTTP Bad Gateway", code);
			}
			else if (code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
			{
				throw new NetworkException("HTTP Gateway Timeout.", code);
			}
			else if (code == HttpURLConnection.HTTP_NOT_IMPLEMENTED)
			{
				throw new NetworkException("HTTP Not Implemented.", code);
			}
			
			else if (code == HttpURLConnection.HTTP_FORBIDDEN)
			{	
				throw new NetworkException("HTTP Forbidden.", code);
			}
		}
	}
	
	public String getContentType(String url) throws Exception
	{
		// No user agent or timeouts are set, and this connection is not stored in the field, so
		// disconnect does not reach it.
		HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
		connection.setRequestMethod("HEAD");
		connection.connect();
		
		return connection.getContentType();
	}
	
	public void disconnect()
	{
		if ((connection != null) && (connection.getURL() != null))
		{
			connection.disconnect();
		}
	}
	
	public byte[] getBytes(String url, String userAgent) throws IOException, NetworkException
	{
		connection = openConnection2(new URL(url), userAgent, "GET");
		
		checkResponse(connection);
		
		return FileUtils.readAllBytes(connection.getInputStream());
	}
	
	public byte[] postBytes(String url, String userAgent) throws IOException, NetworkException
	{
		connection = openConnection2(new URL(url), userAgent, "POST");
		
		checkResponse(connection);
		
		return FileUtils.readAllBytes(connection.getInputStream());
	}
	
	public InputStream getStream(String url, String userAgent) throws IOException, NetworkException
	{
		connection = openConnection2(new URL(url), userAgent, "GET");
		
		checkResponse(connection);
		
		// The caller reads and closes this live stream; calling disconnect in the meantime cuts it
		// off.
		return connection.getInputStream();
	}
}
