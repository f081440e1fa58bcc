/*
 * Static helpers for networking and device probing: HTTP GET and POST through Apache HttpClient,
 * image download to a Bitmap, and a randomized text encoding drawn from myControlPro.sessionKey.
 * It also looks up installed companion launcher packages and detects the CPU type from
 * /proc/cpuinfo. scramble builds on reverse, randomInt and randomLetter, and findArcMediaPackage
 * relies on getDeviceCpu. Most methods catch their own exceptions, log them through the private
 * log method and return a fallback such as null, an empty string or whatever they had built so
 * far.
 */
package sns.myControlPro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class NetUtil
{
	/**
	 * Returns a client with its response interceptors cleared; if clearing throws, the client is
	 * still returned unchanged.
	 */
	private static DefaultHttpClient getNoResponseClient()
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		try
		{
			httpClient.clearResponseInterceptors();
		}
		catch(Exception e)
		{
			log("e", "getNoResponseClient error: " + e.toString(), "");
		}
		
		return httpClient;
	}
	
	/**
	 * Fetches the URL through a plain URLConnection and decodes the stream with an 8 KB buffer. It
	 * returns null when fetching throws or when BitmapFactory cannot decode the data. The finally
	 * block closes the raw stream even if decoding fails.
	 */
	public static Bitmap getImageBitmap(String imageUrl)
	{
		Bitmap result = null;
		InputStream inStream = null;
		BufferedInputStream buffer = null;
		
		try
		{
			URL url = new URL(imageUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			
			inStream = conn.getInputStream();
			buffer = new BufferedInputStream(inStream, 8192);
			result = BitmapFactory.decodeStream(buffer);
			
			buffer.close();
		}
		catch(Exception e)
		{
			log("e", "getImageBitmap error: " + e.toString(), "");
		}
		finally
		{
			if(inStream != null)
				try
				{
					inStream.close();
				}
				catch(Exception e) { }
		}
		
		return result;
	}
	
	/**
	 * Reverses the input and starts with a random uppercase letter. For each character it
	 * multiplies the code by 8, 9, 4 or 7, chosen by position modulo 4, moves the product's last
	 * digit to the front and appends another random uppercase letter. A second pass then inserts
	 * random lowercase letters, so the same input gives different output on each call.
	 */
	public static String scramble(String strInput)
	{
		String str1 = "", str2 = "";
		String keyA, keyB;

		keyA = NetUtil.randomLetter();

		try
		{
			str1 = NetUtil.reverse(strInput);
	
			// -- multiply each char code, then move the last digit to the front
			for(int q = 0; q < str1.length(); q++)
			{
				// Worked example for input "AB", which reverses to "BA". 'B' (66) at q=0 gives
				// 528, written "852"; 'A' (65) at q=1 gives 585, written "558". The result is
				// shaped like "K852Q558Z", with the letters random.
				if(q % 4 == 1)
				{
					str2 = "" + str1.charAt(q) * 9;
	
					// -- add random letter
					keyA = keyA + str2.substring(str2.length() - 1) + str2.substring(0, str2.length() - 1) + NetUtil.randomLetter();
				}
				else if(q % 4 == 2)
				{
					str2 = "" + str1.charAt(q) * 4;
	
					// -- add random letter
					keyA = keyA + str2.substring(str2.length() - 1) + str2.substring(0, str2.length() - 1) + NetUtil.randomLetter();
				}
				else if(q % 4 == 3)
				{
					str2 = "" + str1.charAt(q) * 7;
	
					// -- add random letter
					keyA = keyA + str2.substring(str2.length() - 1) + str2.substring(0, str2.length() - 1) + NetUtil.randomLetter();
				}
				else if(q % 4 == 0)
				{
					str2 = "" + str1.charAt(q) * 8;
	
					// -- add random letter
					keyA = keyA + str2.substring(str2.length() - 1) + str2.substring(0, str2.length() - 1) + NetUtil.randomLetter();
				}
			}
	
			keyB = "";

			// randomInt(10) yields 1 to 10, so results 1 to 5 add a lowercase letter after a
			// character about half the time.
			for(int q = 0; q < keyA.length(); q++)
			{
				keyB = keyB + keyA.charAt(q);
				
				if(NetUtil.randomInt(10) < 6)
					keyB = keyB + NetUtil.randomLetter().toLowerCase();
			}
		}
		catch(Exception e)
		{
			// On failure the result is the keyA built so far, without the lowercase padding.
			keyB = keyA;
			log("e", "_error: " + e.toString(), "");
		}
	
		return keyB;
	}
	
	/**
	 * A null input throws inside the try and yields an empty string.
	 */
	private static String reverse(String strInput)
	{
		String ret = "";
		
		try
		{
			for(int q = strInput.length() - 1; q >= 0; q--)
			{
				ret = ret + strInput.charAt(q);
			}
		}
		catch(Exception e)
		{
			log("e", "rev error: " + e.toString(), "");
		}
		
		return ret;
	}

	/**
	 * floor(nextDouble() * max) ranges from 0 to max-1, so adding one gives 1 to max inclusive,
	 * e.g. max 26 gives 1 to 26. If the call on sessionKey throws, the method returns -1.
	 */
	private static int randomInt(int maxValueInt)
	{
		int ret = -1;
		
		try
		{
			ret = (int)Math.floor(myControlPro.sessionKey.nextDouble() * maxValueInt) + 1;
		}
		catch(Exception e)
		{
			log("e", "randNum error: " + e.toString(), "");
		}
		
		return ret;
	}
	
	private static String randomLetter()
	{
		String randLetter, str1;
		
		str1 = "";
	
		int alphaInt = NetUtil.randomInt(26);
		// Shifting 1..26 by 64 gives codes 65..90, the letters A to Z.
		alphaInt = alphaInt + 64;

		randLetter = str1 + (char)alphaInt;
		
		return randLetter;
	}

	/**
	 * Sends a GET or POST with a 3 s connect timeout, an 8 s read timeout and redirect handling
	 * off. It returns the body with each line followed by "|", prefixed by any [cookies=...] and
	 * [location=...] values. Any action other than "GET" or "POST", and any failure to execute,
	 * leaves response null and returns an empty string.
	 */
	public static String httpRequest(String url, String action, String agent, String request)
	{
		HttpClient httpClient;
		String xmlResponse = "";
		String responseCookies, responseLocation;
		HttpResponse response = null;
		
		try
		{
			log("i", "requesting url [" + url + "] false", "-HTML");
			
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 8000);

			httpClient = NetUtil.getNoResponseClient();
			httpClient.getParams().setParameter("http.protocol.handle-redirects", false);

			if("GET".equals(action))
			{
				HttpGet httpGet = new HttpGet(url);
				httpGet.setParams(httpParameters);
				
				if(-1 > -1)
				{
					// -- sets a content-range header
					log("i", "setting content range", "-HTML");
					httpGet.setHeader("content-range", "bytes " + 0 + "-" + (-1) + "/" + (-1));
				}
				

				if(!"".equals(agent))
					httpGet.setHeader("user-agent", agent);

				try
				{
					response = httpClient.execute(httpGet);
				}
				catch(SocketTimeoutException ste)
				{
					log("e", "http request timeout " + action + ": " + ste.toString(), "-HTML");
				}
				catch(ClientProtocolException cpe)
				{
					log("e", "error during " + action + ": " + cpe.toString(), "-HTML");
				}
				catch(IOException ioe)
				{
					log("e", "error during " + action + ": " + ioe.toString(), "-HTML");
				}
			}
			else if("POST".equals(action))
			{
				HttpPost httpPost = new HttpPost(url);
				httpPost.setParams(httpParameters);

				if(!"".equals(agent))
					httpPost.setHeader("user-agent", agent);

				boolean executePost = true;

				// An empty request sends the POST with no body. Text containing "=" is split on
				// "&" into pairs at the first "=", e.g. "a=1&b=x=y" gives a=1 and b=x=y, and
				// pieces without "=" are dropped. Text without "=" goes as the single field query,
				// e.g. query=hello.
				if(!"".equals(request))
				{
					try
					{
						ArrayList<BasicNameValuePair> postParameters = null;

						if(request.indexOf("=") >= 0)
						{
							// A lone pair such as "a=1" gets a trailing "&"; split drops the empty
							// last piece, leaving one pair.
							if(request.indexOf("&") == -1)
								request = request + "&";

							String pairs[] = request.split("&");
							postParameters = new ArrayList<BasicNameValuePair>(pairs.length);

							for(int i = 0; i < pairs.length; i++)
							{
								if(pairs[i].indexOf("=") >= 0)
								{
									postParameters.add(new BasicNameValuePair(pairs[i].substring(0, pairs[i].indexOf("=")), pairs[i].substring(pairs[i].indexOf("=") + 1)));
									log("i", "postdata: " + pairs[i], "-HTML");
								}
							}
						}
						else
						{
							postParameters = new ArrayList<BasicNameValuePair>(1);
							postParameters.add(new BasicNameValuePair("query", request));
							log("i", "postdata: query=" + request, "-HTML");
						}

						httpPost.setEntity(new UrlEncodedFormEntity(postParameters));
					}
					catch(IOException ioe)
					{
						log("e", "error during " + action + ": " + ioe.toString(), "-HTML");
						// If the form entity cannot be built, the request is not sent and the
						// method returns an empty string.
						executePost = false;
					}
				}
				
				if(executePost)
				{
					try
					{
						response = httpClient.execute(httpPost);
					}
					catch(SocketTimeoutException ste)
					{
						log("e", "http request timeout " + action + ": " + ste.toString(), "-HTML");
					}
					catch(ClientProtocolException cpe)
					{
						log("e", "error during " + action + ": " + cpe.toString(), "-HTML");
					}
					catch(IOException ioe)
					{
						log("e", "error during " + action + ": " + ioe.toString(), "-HTML");
					}
				}
			}
		}
		catch(Exception e)
		{
			log("e", "httpRequest error: " + e.toString(), "-HTML");
			return xmlResponse;
		}

		if(response != null)
		{
			try
			{
				responseCookies = "";

				for(Header header : response.getHeaders("set-cookie"))
				{
					responseCookies = responseCookies + header.getValue();
					log("i", "cookie: " + header.getValue(), "-HTML");
				}

				responseLocation = "";

				for(Header header : response.getHeaders("location"))
				{
					log("i", "location: " + header.getValue(), "-HTML");
					responseLocation = header.getValue();
				}

				InputStream content = response.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(content), 1024);
				String s = "";
				StringBuilder sb = new StringBuilder();

				// Each line is followed by "|", e.g. a body "ok\nend" becomes "ok|end|"; an empty
				// body gives an empty string.
				while((s = buffer.readLine()) != null)
					sb.append(s + "|");

				content.close();
				response.getEntity().consumeContent();

				xmlResponse = sb.toString();

				if(responseCookies.length() > 0)
					xmlResponse = "[cookies=" + responseCookies + "]" + xmlResponse;

				// The location prefix is added last, so it ends up first:
				// "[location=/next][cookies=id=1]body|". Multiple Set-Cookie values are joined
				// with no separator, and only the last Location header is kept.
				if(responseLocation.length() > 0)
					xmlResponse = "[location=" + responseLocation + "]" + xmlResponse;
			}
			catch(ClientProtocolException cpe)
			{
				log("e", "error during " + action + ": " + cpe.toString(), "-HTML");
			}
			catch(IOException ioe)
			{
				log("e", "error during " + action + ": " + ioe.toString(), "-HTML");
			}
			catch(Exception e)
			{
				// A general exception returns an empty string at once; protocol and IO errors fall
				// through with xmlResponse as it stood.
				log("e", "httpRequest error: " + e.toString(), "-HTML");
				return "";
			}
		}

		try
		{
			xmlResponse = xmlResponse.replace("£", "£");
			
			// Long bodies are logged in 4000-character pieces, e.g. 9000 characters log as 4000,
			// 4000 and 1000; the returned string is not shortened.
			if(xmlResponse.length() > 4000)
			{
				String str1 = xmlResponse;

				while(str1.length() > 0)
				{
					if(str1.length() > 4000)
					{
						log("i", "returning html [" + str1.substring(0, 4000) + "]", "-HTML");
						str1 = str1.substring(4000);
					}
					else
					{
						log("i", "returning html [" + str1 + "]", "-HTML");
						str1 = "";
					}
				}
			}
			else
				log("i", "returning html [" + xmlResponse + "]", "-HTML");
		}
		catch(Exception e)
		{
			log("e", "httpRequest error: " + e.toString(), "-HTML");
		}

		return xmlResponse;
	}
	
	/**
	 * Picks one launcher package whose name contains "sns.arcMedia", or returns an empty string if
	 * there is none. Later checks overwrite earlier ones, so preference runs: the CPU-specific
	 * proInterface package, then Lite.redux, then Prof.redux. With both redux packages present,
	 * for example, the result is Lite.redux. Only if none of these matched does it try any
	 * proInterface package, then the CPU-specific amInterface package, then the first match.
	 */
	public static String findArcMediaPackage(Context context)
	{
		String pkg = "";
		
		try
		{
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(mainIntent, 0);
			ArrayList<String> pkgs = new ArrayList<String>();
			
			for(int i = 0; i < list.size(); i++)
			{
				String packageName = list.get(i).activityInfo.packageName;
				
				if(packageName.indexOf("sns.arcMedia") >= 0)
					pkgs.add(packageName);
			}
			
			if(pkgs.size() > 0)
			{
				for(int i = 0; i < pkgs.size(); i++)
				{
					if(pkgs.get(i).equals("sns.arcMediaProf.redux"))
					{
						pkg = pkgs.get(i);
						break;
					}
				}
				
				for(int i = 0; i < pkgs.size(); i++)
				{
					if(pkgs.get(i).equals("sns.arcMediaLite.redux"))
					{
						pkg = pkgs.get(i);
						break;
					}
				}
				
				// getDeviceCpu returns values like "arm7_2". The core suffix is cut off, and
				// "arm5" or "unknown" are matched as "arm6".
				String deviceCpu = NetUtil.getDeviceCpu();
				
				if(deviceCpu.indexOf("_") >= 0)
					deviceCpu = deviceCpu.substring(0, deviceCpu.indexOf("_"));
				
				if(deviceCpu.equals("arm5") || deviceCpu.equals("unknown"))
					deviceCpu = "arm6";

				for(int i = 0; i < pkgs.size(); i++)
				{
					if(pkgs.get(i).equals("sns.arcMediaPro.proInterface." + deviceCpu))
					{
						pkg = pkgs.get(i);
						break;
					}
				}
					
				if(pkg.length() == 0)
					for(int i = 0; i < pkgs.size(); i++)
						if(pkgs.get(i).indexOf("sns.arcMediaPro.proInterface") >= 0)
						{
							pkg = pkgs.get(i);
							break;
						}
					
				if(pkg.length() == 0)
				{
					for(int i = 0; i < pkgs.size(); i++)
					{
						if(pkgs.get(i).equals("sns.arcMediaLite.amInterface." + deviceCpu))
						{
							pkg = pkgs.get(i);
							break;
						}
					}

					if(pkg.length() == 0)
						pkg = pkgs.get(0);
				}
			}
			
			log("i", "install: [" + pkg + "]", "");
		}
		catch(Exception e)
		{
			log("e", "arcMediaInstall error: " + e.toString(), "");
		}
		
		return pkg;
	}
	
	/**
	 * Prefers an exact "sns.myPlayerPro" or "sns.myPlayer_Pro" among launcher packages containing
	 * "sns.myPlayer". Otherwise it returns the first such package, or an empty string if there is
	 * none.
	 */
	public static String findMyPlayerPackage(Context context)
	{
		String pkg = "";
		
		try
		{
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(mainIntent, 0);
			ArrayList<String> pkgs = new ArrayList<String>();
			
			for(int i = 0; i < list.size(); i++)
			{
				String packageName = list.get(i).activityInfo.packageName;
				
				if(packageName.indexOf("sns.myPlayer") >= 0)
					pkgs.add(packageName);
			}
			
			if(pkgs.size() > 0)
			{
				for(int i = 0; i < pkgs.size(); i++)
				{
					if(pkgs.get(i).equals("sns.myPlayerPro") || pkgs.get(i).equals("sns.myPlayer_Pro"))
					{
						pkg = pkgs.get(i);
						break;
					}
				}

				if(pkg.length() == 0)
					pkg = pkgs.get(0);
			}
		}
		catch(Exception e)
		{
			log("e", "myPlayerInstall error: " + e.toString(), "");
		}
		
		return pkg;
	}
	
	/**
	 * Keeps only lowercase letters, digits, square brackets and underscores, in their original
	 * order. Capitals are dropped rather than lowercased, e.g. "My_Song[1]!" becomes "y_ong[1]". A
	 * null input is caught and gives an empty string.
	 */
	public static String removeNonAlphaNumeric(String inputName)
	{
		String ret = "";
		
		try
		{
			String pattern = "abcdefghijklmnopqrstuvwxyz1234567890[]_";
			
			for(int q = 0; q < inputName.length(); q++)
			{
				if(pattern.indexOf(inputName.charAt(q)) >= 0)
					ret = ret + inputName.charAt(q);
			}
		}
		catch(Exception e)
		{
			log("e", "removeNonAlphaNumericKey error: " + e.toString(), "");
		}
		
		return ret;
	}

	/**
	 * Runs cat on /proc/cpuinfo and checks the text case-insensitively in the order armv5, armv6,
	 * neon, armv7, with the first match winning; an ARMv7 listing neon therefore reports "neon".
	 * Any "processor" in the text sets the core count to 2, otherwise 1, giving results like
	 * "neon_2". If starting or reading the process throws, the result is "unknown" with no suffix.
	 */
	private static String getDeviceCpu()
	{
		String cpuType = "unknown";
		InputStream inputStream = null;
		
		try
		{

			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			ProcessBuilder cmd = new ProcessBuilder(args);
			
			Process process = cmd.start();
			inputStream = process.getInputStream();
			String cpuInfo = "";
			byte[] re = new byte[1024];
			int count;
			
			while((count = inputStream.read(re)) != -1)
				cpuInfo = cpuInfo + new String(re, 0, count);

			if(cpuInfo.toLowerCase().indexOf("armv5") >= 0)
				cpuType = "arm5";
			else if(cpuInfo.toLowerCase().indexOf("armv6") >= 0)
				cpuType = "arm6";
			else if(cpuInfo.toLowerCase().indexOf("neon") >= 0)
				cpuType = "neon";
			else if(cpuInfo.toLowerCase().indexOf("armv7") >= 0)
				cpuType = "arm7";
			
			int cores = 1;
			
			if(cpuInfo.indexOf("processor") >= 0)
			{
				log("i", "assuming dual processor", "");
				cores = 2;
			}

			cpuType = cpuType + "_" + cores;
		}
		catch(Exception e)
		{
			log("e", "cpuinfo exception: " + e.toString(), "");
		}
		finally
		{
			try
			{
				if(inputStream != null)
					inputStream.close();
			}
			catch(Exception e) { }
		}
		
		return cpuType;
	}
	
	/**
	 * Writes only when myControlPro.debugLogging is set and logTag is empty, under tag "myControl"
	 * with a "[Functions]: " prefix. Calls passing "-HTML" therefore produce no output, and types
	 * other than "e" and "i" are ignored.
	 */
	private static void log(String logType, String logText, String logTag)
	{
		try
		{
			if(myControlPro.debugLogging)
			{
				if(logTag.length() == 0)
				{
					if(logType.equals("e"))
						Log.e("myControl" + logTag, "[Functions]: " + logText);
					else if(logType.equals("i"))
						Log.i("myControl" + logTag, "[Functions]: " + logText);
				}
			}
		}
		catch(Exception e)
		{
			Log.e("myControl" + logTag, "[Functions]: " + e.toString());
		}
	}
}
