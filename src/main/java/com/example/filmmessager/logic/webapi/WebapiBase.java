/*
 * Builds request URLs from a base API address and runs JSON HTTP calls for subclasses: GET, PUT,
 * POST, DELETE and multipart uploads. Each response becomes a model object, raw text or a success
 * flag. The public helpers first call getUrl to turn key/value maps into an encoded query string,
 * then pass the URL to a transport method. Each transport method sets a connect timeout, asks for
 * gzip, unwraps a gzip body and reads it through StringHelper. Most write calls count as
 * successful only on HTTP 200 plus a ModelCommon whose result equals 1. The static userid and
 * password are shared by all instances: getWebModel sets them on the login call, and later GET,
 * PUT and DELETE requests send userid in the Custom-Auth-Name header.
 */
package com.example.filmmessager.logic.webapi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.example.filmmessager.common.StringHelper;
import com.example.filmmessager.logic.model.ModelCommon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/***
 * 
 * 模块名称: WebService 类的功能描述: 后台交互WEB-API工具类
 */
public class WebapiBase {
	/**
	 * Each query parameter is a map holding its name under PARAMS_KEY and its value under
	 * PARAMS_VALUE; getUrl reads only these two entries.
	 */
	protected final static String PARAMS_KEY = "key";
	protected final static String PARAMS_VALUE = "value";
	/**
	 * When getWebModel gets this method name it treats the call as a login: the name is swapped
	 * for FilmUser and the credentials are captured into the static fields.
	 */
	protected String entrance = "entrance";// 作为登陆专用入口
	/**
	 * Connect timeout in milliseconds, applied to every request; it bounds connection setup, not
	 * the time spent reading the response.
	 */
	private int timeOut = 10000;

	// Get端口提交数据
	protected String getWebValue(String methodNmae, Map<String, Object>... param) {
		// Returns the raw body, or null when the status is not 200, there is no entity, or any
		// exception occurs inside Get.
		String url = getUrl(methodNmae, param);
		return Get(url);
	}

	// 获取单个对象
	protected <T> T getWebModel(Class<T> objectClass, String methodName,
			Map<String, Object>... param) {
		if (methodName.equals(entrance)) {
			methodName = "FilmUser";
			// Expects param[0] to hold the user id and param[1] the plain password. The password
			// map is overwritten in place with the upper-case MD5 hex, so after this call the
			// caller's map holds the hash and the query sends the hash.
			userid = param[0].get(PARAMS_VALUE).toString();
			// 登陆密码md5加密
			password = StringHelper.GetMd5String(param[1].get(PARAMS_VALUE)
					.toString()).toUpperCase();

			param[1].put(PARAMS_VALUE, password);
		}
		String url = getUrl(methodName, param);
		String json = Get(url);
		// Only the first list element is returned. The body must parse as a ModelCommon with a
		// non-empty list; a null body, a failed parse or an empty list makes this line throw.
		T mT = getModelFromJson(json, objectClass).getListValues().get(0);
		return mT;
	}

	// 获取列表
	protected <T> List<T> getWebList(Class<T> objectClass, String methodNmae,
			Map<String, Object>... param) {
		String url = getUrl(methodNmae, param);
		String json = Get(url);
		ModelCommon<T> mm = new ModelCommon<T>();
		Gson gson = getGson(false);
		// getParameterized builds ModelCommon<objectClass> at run time, so Gson fills the list
		// with the requested class instead of generic maps.
		mm = gson.fromJson(json, TypeToken.getParameterized(ModelCommon.class,
				objectClass).getType());
		return mm.getListValues();
	}

	// 用Post方法添加
	protected <T> boolean AddModel(Class<T> objectClass, String Section,
			T mT, Map<String, Object>... param) {
		// The URL, query included, is built here; PostObject sends only the @Expose fields of mT
		// as the JSON body.
		String urlString = getUrl(Section, param);
		return PostObject(urlString, mT, objectClass);
	}

	/**
	 * Same as AddModel, but returns the raw response body from PostObject1, or null on a non-200
	 * status or an error, so the caller can read data the server sends back.
	 */
	protected <T> String AddModel1(Class<T> objectClass, String Section,
			T mT, Map<String, Object>... param) {
		String urlString = getUrl(Section, param);
		return PostObject1(urlString, mT, objectClass);
	}

	protected <T> boolean AddModelwithImage(String Section, List<String> imageUrl,
			Map<String, Object>... param) {
		String urlString = getUrl(Section, param);
		// Exactly one path goes to the single-file overload; any other size goes to the list
		// overload, and an empty list posts a multipart body with no parts.
		if (imageUrl.size()==1) {
			return PostPhoto(urlString, imageUrl.get(0));
		}
		return PostPhoto(urlString, imageUrl);
	}
	
	/**
	 * The bitmap is encoded to PNG bytes in memory by PostBitmap; no file is written.
	 */
	protected <T> boolean AddModelwithImageBitmap(String Section, Bitmap bt,
			Map<String, Object>... param) {
		String urlString = getUrl(Section, param);
		return PostBitmap(urlString, bt);
	}

	protected <T> boolean UpdateModel(Class<T> objectClass, String Section,
			int id, T mT, Map<String, Object>... lists) {
		// The id is appended as an extra query parameter after the caller's parameters. For
		// example, lists [{key:type,value:2}] with id 7 give Section?type=2&id=7.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(PARAMS_KEY, "id");
		map.put(PARAMS_VALUE, id);
		// 在原有参数后追加id参数
		Map<String, Object>[] m = (Map<String, Object>[]) new Map[lists.length + 1];
		// A fresh array one slot longer is needed because the varargs array cannot grow.
		System.arraycopy(lists, 0, m, 0, lists.length);
		m[lists.length] = map;
		String url = getUrl(Section, m);
		return PutObject(url, mT, objectClass);
	}

	/**
	 * PUT with no object. Because getGson serialises nulls, the body becomes the JSON text null.
	 */
	protected <T> boolean SendPut(Class<T> objectClass,
			String Section, Map<String, Object>... lists) {
		String url = getUrl(Section, lists);
		return PutObject(url, null, objectClass);
	}

	// 删除数据
	protected boolean DeletePhysical(String Section,
			Map<String, Object>... param) {
		String url = getUrl(Section, param);
		String json = Delete(url);
		// Delete always returns the text true or false, so this parses straight back into the same
		// flag.
		return Boolean.parseBoolean(json);
	}

	/**
	 * Gives 1 or 0 instead of a flag.
	 */
	protected <T> int DeletePhysical(Class<T> objectClass, String Section,
			Map<String, Object>... param) {
		String url = getUrl(Section, param);
		String json = Delete(url);
		int back = 0;
		// The string false short-circuits to 0. Otherwise the text goes through Gson as a JSON
		// string, which turns the bare token true into "true", so parseBoolean then yields 1.
		if (!json.equals(String.valueOf(false))) {
			Gson gson = getGson(false);
			String string = gson.fromJson(json, String.class);
			back = Boolean.parseBoolean(string) ? 1 : 0;
		}
		return back;
	}

	// 拼接URL地址
	private String Url = System.getProperty("filmmessager.api", "http://203.0.113.10:9080/api/");
	/**
	 * Builds base plus method, then key=value pairs joined by &. For example, method User with
	 * [{key:name,value:a b}] gives base+User?name=a%20b, and with no maps it gives base+User.
	 */
	protected String getUrl(String methodNmae, Map<String, Object>... param) {
		StringBuilder buf = new StringBuilder(Url + methodNmae);
		// param must not be null, because the loop and the length test below read it unguarded; a
		// varargs call with no maps passes an empty array.
		if (param != null && param.length > 0) {
			buf.append("?");
		}
		for (Map<String, Object> mMap : param) {
			// A missing value becomes an empty string, so the pair is written as key=.
			String s = mMap.get(PARAMS_VALUE) == null ? "" : mMap.get(
					PARAMS_VALUE).toString();
			// 参数值编码, & = # 中文等原样到达服务器
			try {
				// URLEncoder does form encoding, where a space becomes a plus sign. A literal plus
				// has already become %2B, so swapping + for %20 only turns spaces into percent
				// form.
				s = URLEncoder.encode(s, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
			}
			// Only the value is encoded; the key is written as given, so keys must already be
			// URL-safe.
			buf.append(mMap.get(PARAMS_KEY) + "=" + s + "&");
		}
		// 去掉最后一个符号
		String url = buf.toString();
		// Drops the trailing & left by the loop; with no parameters nothing was appended, so
		// nothing is cut.
		if (param.length > 0) {
			url = url.substring(0, url.length() - 1);
		}
		// 空格转义 (as Get does), for the Post/Put/Delete requests built from this url too
		return url.replaceAll(" ", "%20");
	}

	// 解析JSON字符串得到对应的对象实例
	private <T> ModelCommon<T> getModelFromJson(String JsonStr,
			Class<T> objectClass) {
		// Returns null when the text is null or fails to parse, because every exception is
		// swallowed.
		ModelCommon<T> mT = null;
		try {
			Gson gson = getGson(false);
			mT = gson.fromJson(JsonStr, TypeToken.getParameterized(
					ModelCommon.class, objectClass).getType());
		} catch (Exception e) {
		}
		return mT;
	}

	// 解析JSON字符串得到对应的对象实例
	private <T> List<T> getModelListFromJson(String JsonStr) {
		// T is erased inside the anonymous TypeToken, so Gson builds a List of its default types
		// (maps, doubles, strings) rather than instances of a caller's class.
		Gson gson = getGson(false);
		List<T> mT = gson.fromJson(JsonStr, new TypeToken<List<T>>() {
		}.getType());
		return mT;
	}

	// 获取对象的JSON字符串
	protected <T> StringEntity getJsonFromModel(T myObject, boolean isExpose)
			throws UnsupportedEncodingException {
		// With isExpose true, only fields annotated @Expose are written. The JSON text is encoded
		// as UTF-8.
		Gson gson = getGson(isExpose);
		StringEntity stringEntity = new StringEntity(gson.toJson(myObject),
				"utf8");
		return stringEntity;
	}

	// 获取自定义gson对象
	protected Gson getGson(boolean isExpose) {
		// A new Gson is built on every call. Both variants write null fields and format dates as
		// year-month-day, a literal T, then hour:minute:second, with no time zone.
		Gson gson = null;
		if (isExpose) {
			gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation().serializeNulls()
					.setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		} else {
			gson = new GsonBuilder().serializeNulls()
					.setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		}
		return gson;
	}

	/**
	 * Shared by all instances and set only by the login branch of getWebModel. Until then,
	 * Custom-Auth-Name carries the text null, because null + "" is the string null.
	 */
	public static String userid;
	// join user password
	public static String password;

	private static String key;
	/**
	 * Marker that getAuthKey uses to find where the method path starts inside a full URL.
	 */
	private String apiStr = "/api/";

	@SuppressWarnings("unused")
	private String getAuthKey(String url) throws Exception {
		// Takes the URL text after /api/ minus its last character and appends a fresh UUID. It
		// double-MD5s that, appends a space and the UUID, then DES-encrypts the result with the
		// stored password hash as the key. For example, base/api/User? gives User combined with
		// the UUID.
		int start = url.indexOf(apiStr) + apiStr.length();
		url = url.substring(start, url.length() - 1);
		String uuid = StringHelper.GetUUID();
		String strToKey = StringHelper.GetTwiceMd5(url + uuid);
		strToKey += " "+uuid;
		String strTheAuthKey = StringHelper.DesEnCrypt(strToKey, password);
		return strTheAuthKey;
	}

	// 普通Get请求
	protected String Get(String Url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// 空格转义
		Url = Url.replaceAll(" ", "%20");
		HttpGet httpGet = new HttpGet(Url);
		try {
			httpGet.setHeader("Accept", "application/json");
			// Because gzip is requested explicitly and DefaultHttpClient does not decompress on
			// its own, the body is wrapped in GZIPInputStream below when the response says
			// Content-Encoding gzip.
			httpGet.setHeader("Accept-Encoding", "gzip");
			httpGet.setHeader("Custom-Auth-Name", userid + "");
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);

			// 得到Http请求返回的response对象
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// A non-200 status, a missing entity and every exception all give null, so callers
			// cannot tell them apart.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			// 得到HttpResponse得到实体内容
			HttpEntity httpEntity = httpResponse.getEntity();
			// 若httpEntity不为空
			if (httpEntity != null) {
				// 那么将其转换为String字符串
				// 读取服务器返回的内容
				InputStream is = httpEntity.getContent();
				Header contentEncoding = httpResponse
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}

				String StringResult = StringHelper.ConvertStreamToString(is);
				is.close();
				return StringResult;
			}

			return null;
		} catch (UnsupportedEncodingException e1) {
			return null;
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	// 提交HttpPut更新请求
	protected boolean PutObject(String methodName, Object value,
			Map<String, Object>... param) {
		// b starts false, and only a parsed ModelCommon with result 1 sets it true. A non-200
		// status does not stop the read, so the body still decides the result. This overload
		// builds its own URL from a method name and sends every field, not only @Expose ones.
		boolean b = false;
		String url = getUrl(methodName, param);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPut httpPut = new HttpPut(url); // 定义请求类型为put
		try {
			StringEntity stringEntity = getJsonFromModel(value, false);
			httpPut.setEntity(stringEntity);
			httpPut.setHeader("Accept", "application/json");
			httpPut.setHeader("Content-type", "application/json");
			httpPut.setHeader("Accept-Encoding", "gzip");
			// Header
			httpPut.setHeader("Custom-Auth-Name", userid + "");

			// 设置超时时间
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
			// 得到Http请求返回的response对象
			HttpResponse httpResponse = httpClient.execute(httpPut);

			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				b = false;
			}
			// 得到HttpResponse得到实体内容
			HttpEntity httpEntity = httpResponse.getEntity();
			// 若httpEntity不为空
			if (httpEntity != null) {
				// 读取服务器返回的内容
				InputStream is = httpEntity.getContent();
				Header contentEncoding = httpResponse
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				String StringResult = StringHelper.ConvertStreamToString(is);
				is.close();
				ModelCommon<?> mm = getModelFromJson(StringResult,
						Object.class);
				// A body that fails to parse leaves mm null. The NullPointerException here is
				// caught below, and b stays false.
				if (mm.getResult() == 1) {
					b = true;
				} else {
					b = false;
				}
			}
		} catch (UnsupportedEncodingException e1) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		catch (Exception e) {
		}

		return b;

	}

	// 提交HttpPut更新请求 2
	protected <T> boolean PutObject(String urlString, T object, Class<T> cls) {
		// Takes a finished URL (callers pass getUrl output) and sends only @Expose fields. A
		// non-200 status returns false before the body is read.
		boolean r = false;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPut httpPut = new HttpPut(urlString); // 定义请求类型为put
		try {
			StringEntity stringEntity = getJsonFromModel(object, true);
			httpPut.setEntity(stringEntity);
			httpPut.setHeader("Accept", "application/json");
			httpPut.setHeader("Content-type", "application/json");
			httpPut.setHeader("Accept-Encoding", "gzip");
			// Header
			httpPut.setHeader("Custom-Auth-Name", userid + "");

			// 设置超时时间
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
			// 得到Http请求返回的response对象
			HttpResponse httpResponse = httpClient.execute(httpPut);

			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return r;
			}
			// 得到HttpResponse得到实体内容
			HttpEntity httpEntity = httpResponse.getEntity();
			// 若httpEntity不为空
			if (httpEntity != null) {
				// 读取服务器返回的内容
				InputStream is = httpEntity.getContent();
				Header contentEncoding = httpResponse
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				String StringResult = StringHelper.ConvertStreamToString(is);
				is.close();
				// A raw ModelCommon parse: only result is read, so the element type of its list
				// does not matter.
				Gson gson = new Gson();
				ModelCommon<?> modelresult = gson.fromJson(StringResult,
						ModelCommon.class);
				if (modelresult.getResult() != 1) {
					r = false;
				} else {
					r = true;
				}
			}
		} catch (UnsupportedEncodingException e1) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		catch (Exception e) {
		}

		return r;
	}

	// 提交HttpPost创建请求
	protected <T> boolean PostObject(String methodNmae, T object, Class<T> cls) {
		// 新建HttpClient对象
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Unlike Get, PUT and Delete, this request sets no Custom-Auth-Name header.
		HttpPost httpPost = new HttpPost(methodNmae); // 定义请求类型为post

		try {
			// 建立请求实体
			StringEntity stringEntity = getJsonFromModel(object, true);
			// 设置httpPost请求参数
			httpPost.setEntity(stringEntity);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Accept-Encoding", "gzip");

			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);

			// 得到Http请求返回的response对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}
			// 得到HttpResponse得到实体内容
			HttpEntity httpEntity = httpResponse.getEntity();
			// 若httpEntity不为空
			if (httpEntity != null) {
				// 读取服务器返回的内容
				InputStream is = httpEntity.getContent();
				Header contentEncoding = httpResponse
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				String StringResult = StringHelper.ConvertStreamToString(is);
				is.close();
				Gson gson = new Gson();
				ModelCommon<?> modelresult = gson.fromJson(StringResult,
						ModelCommon.class);
				if (modelresult.getResult() == 1) {
					return true;
				} else {
					return false;
				}
			}

		} catch (UnsupportedEncodingException e1) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		catch (Exception e) {
		}
		// Reached when the response has no entity or an exception was swallowed.
		return false;

	}

	// 提交HttpPost创建请求2
	protected <T> String PostObject1(String methodNmae, T object, Class<T> cls) {
		// 新建HttpClient对象
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Sends the same request as PostObject but returns the body text itself instead of judging
		// its result field.
		HttpPost httpPost = new HttpPost(methodNmae); // 定义请求类型为post


		try {
			// 建立请求实体
			StringEntity stringEntity = getJsonFromModel(object, true);
			// 设置httpPost请求参数
			httpPost.setEntity(stringEntity);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Accept-Encoding", "gzip");

			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);

			// 得到Http请求返回的response对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			// 得到HttpResponse得到实体内容
			HttpEntity httpEntity = httpResponse.getEntity();
			// 若httpEntity不为空
			if (httpEntity != null) {
				// 读取服务器返回的内容
				InputStream is = httpEntity.getContent();
				Header contentEncoding = httpResponse
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				String StringResult = StringHelper.ConvertStreamToString(is);
				is.close();
				return StringResult;
			}

		} catch (UnsupportedEncodingException e1) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		catch (Exception e) {
		}
		return null;

	}

	/**
	 * Returns the text true or false, never null. A status other than 200 or 204 gives false, and
	 * 200 or 204 with no entity keeps true. A body gives true only when its result is 1; an
	 * exception, including a failed parse, gives false.
	 */
	private String Delete(String Url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpDelete httpDelete = new HttpDelete(Url);

		String back = String.valueOf(true);

		httpDelete.setHeader("Custom-Auth-Name", userid + "");
		try {
			// 设置请求共用参数
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
			// 得到Http请求返回的response对象
			HttpResponse httpResponse = httpClient.execute(httpDelete);

			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK
					&& httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_NO_CONTENT) {
				back = String.valueOf(false);
			} else {
				// 得到HttpResponse得到实体内容
				HttpEntity httpEntity = httpResponse.getEntity();
				// 若httpEntity不为空
				if (httpEntity != null) {

					// 读取服务器返回的内容
					InputStream is = httpEntity.getContent();
					Header contentEncoding = httpResponse
							.getFirstHeader("Content-Encoding");
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip")) {
						is = new GZIPInputStream(is);
					}
					String StringResult = StringHelper.ConvertStreamToString(is);
					is.close();
					Gson gson = new Gson();
					ModelCommon<?> modelresult2 = gson.fromJson(StringResult,
							ModelCommon.class);
					back = String.valueOf(modelresult2.getResult() == 1);
				}
			}
		} catch (IOException e) {
			back = String.valueOf(false);
		} catch (Exception e) {
			back = String.valueOf(false);
		}

		return back;
	}

	/**
	 * Every file goes in its own part, all named file. Success means status 200 and a non-empty
	 * body; what the body says is not checked.
	 */
	private boolean PostPhoto(String postUrl, List<String> imagePath) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(postUrl);
		MultipartEntity entity = new MultipartEntity();
		for (String url : imagePath) {
			entity.addPart("file", new FileBody(new File(url)));
		}

		try {
			// 设置请求实体
			httpPost.setEntity(entity);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);

			// 得到Http请求返回的response对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}

			// 得到HttpResponse得到实体内容
			HttpEntity httpEntity = httpResponse.getEntity();
			// 若httpEntity不为空
			if (httpEntity != null) {
				// 读取服务器返回的内容
				InputStream is = httpEntity.getContent();
				Header contentEncoding = httpResponse
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				String StringResult = StringHelper.ConvertStreamToString(is);
				is.close();
				// 判断是否成功
				if (TextUtils.isEmpty(StringResult)) {
					return false;
				}

				return true;
			}

		} catch (UnsupportedEncodingException e1) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		catch (Exception e) {
		}

		return false;
	}

	/**
	 * Single-file form of the upload: same part name and the same success test as the list
	 * overload.
	 */
	private boolean PostPhoto(String postUrl, String imagePath) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(postUrl);
		MultipartEntity entity = new MultipartEntity();
		File file=new File(imagePath);
		entity.addPart("file", new FileBody(file));

		try {
			// 设置请求实体
			httpPost.setEntity(entity);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);

			// 得到Http请求返回的response对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}

			// 得到HttpResponse得到实体内容
			HttpEntity httpEntity = httpResponse.getEntity();
			// 若httpEntity不为空
			if (httpEntity != null) {
				// 读取服务器返回的内容
				InputStream is = httpEntity.getContent();
				Header contentEncoding = httpResponse
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				String StringResult = StringHelper.ConvertStreamToString(is);
				is.close();
				// 判断是否成功
				if (TextUtils.isEmpty(StringResult)) {
					return false;
				}

				return true;
			}

		} catch (UnsupportedEncodingException e1) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		catch (Exception e) {
		}

		return false;
	}

	private boolean PostBitmap(String postUrl, Bitmap bitmap) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(postUrl);
			MultipartEntity entity = new MultipartEntity();
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			// PNG is lossless, so the quality value has no effect on the bytes; the part is
			// labelled temp.png whatever the source.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] data=bos.toByteArray();
			entity.addPart("file", new ByteArrayBody(data,"temp.png"));

			// 设置请求实体
			httpPost.setEntity(entity);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);

			// 得到Http请求返回的response对象
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}

			// 得到HttpResponse得到实体内容
			HttpEntity httpEntity = httpResponse.getEntity();
			// 若httpEntity不为空
			if (httpEntity != null) {
				// 读取服务器返回的内容
				InputStream is = httpEntity.getContent();
				Header contentEncoding = httpResponse
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				String StringResult = StringHelper.ConvertStreamToString(is);
				is.close();
				// 判断是否成功
				if (TextUtils.isEmpty(StringResult)) {
					return false;
				}

				return true;
			}

		} catch (UnsupportedEncodingException e1) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		catch (Exception e) {
		}

		return false;
	}

	private <T> boolean PostParams(String postUrl, List<NameValuePair> params,
			Class<T> cls) {
		// The pairs are form-encoded and appended after a question mark, so postUrl should not
		// already hold a query. PostObject then posts the JSON text null as the body.
		String paramsString = URLEncodedUtils.format(params, "utf-8");
		postUrl += "?" + paramsString;
		return PostObject(postUrl, null, cls);
	}

	protected String makeSignature() {
		// Starts from a fixed prefix and counts whole days between now and a fixed reference day.
		// The day count is MD5'd, that hash is MD5'd again and appended to the prefix, then the
		// whole string is MD5'd twice, upper-case hex at every step. The result changes only when
		// the day count ticks over.
		String dateToStr = "http://192.168.1.147:9080+demouser";
		Date fdate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date ldate = null;
		try {
			ldate = sdf.parse("1966-06-06");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int days = 0;
		if (fdate != null && ldate != null) {
			long time = fdate.getTime() - ldate.getTime();
			// Math.abs keeps the count positive whichever date is later, and integer division
			// truncates, so 1.9 elapsed days count as 1.
			days = (int) (Math.abs(time) / (24 * 60 * 60 * 1000));
		}
		String sve = StringHelper.GetMd5String(days + "").toUpperCase();
		dateToStr += StringHelper.GetMd5String(sve).toUpperCase();
		dateToStr = StringHelper.GetMd5String(dateToStr).toUpperCase();
		dateToStr = StringHelper.GetMd5String(dateToStr).toUpperCase();
		return dateToStr;
	}
}
