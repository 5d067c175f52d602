/*
 * Wraps the film server's sections for members, films, tickets and comments on top of WebapiBase.
 * Each public method packs its arguments as small maps holding a "key" and a "value" entry, most
 * of them adding a "sign" entry from makeSignature, and passes them with a section name to getUrl.
 * Reads go through Get and are decoded by Gson into a ModelCommon wrapper, whose first list
 * element becomes the single result. Writes use the base AddModel, UpdateModel and PutObject, or
 * the local POST and PUT helpers that return the stored ticket. The userid field set in
 * getWebModel_2 on the entrance path is later sent as the Custom-Auth-Name header in PutObject3.
 */
package com.example.filmmessager.logic.webapi;

import com.example.filmmessager.common.StringHelper;
import com.example.filmmessager.logic.model.ModelCommon;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.view.models.FilmCommentModel;
import com.example.filmmessager.view.models.FilmModel;
import com.example.filmmessager.view.models.ModelPwdUpdate;
import com.example.filmmessager.view.models.TicketModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class FilmWebapi extends WebapiBase {
	/**
	 * Section name shared by the film list, film lookup, member add and generic field update; the
	 * other methods pass their own literal section names.
	 */
	String Section = "Film";

	public ModelMember SearchByIdentity(String userid) {
		String methodName = "Member";// 使用KEY、VALUE结构
		Map<String, Object> map = new HashMap<String, Object>();
		// Looks a member up by the Identity field; unlike most calls here, no sign entry is added.
		map.put("key", "Identity");
		map.put("value", userid);
		ModelMember mModelMember = new ModelMember();
		// getWebModel_2 returns the first member in the decoded reply list.
		ModelMember result = getWebModel_2(ModelMember.class, methodName, map);
		return result;
	}

	/**
	 * 通用单一修改方式
	 */
	public boolean UpDateModel(String primaryKey, String fieldName,
			Object reviseInformation) {
		// The id and type maps select the record and the field to change; reviseInformation goes
		// to PutObject with them under the shared Film section.
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("key", "id");
		map1.put("value", primaryKey);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "type");
		map2.put("value", fieldName);
		boolean result = PutObject(Section, reviseInformation, map1, map2);
		return result;
	}

	/**
	 * 修改用户信息
	 *
	 */
	public boolean upDateModel(int primaryKey, ModelMember mT) {
		// 保存更新后的值

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("key", "id");
		map1.put("value", primaryKey);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "sign");
		map2.put("value", makeSignature());

		// VOIP_ID is copied from the model into the query next to the id and sign.
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("key", "VOIP_ID");
		map3.put("value", mT.getVOIP_ID());
		// Delegates to the base UpdateModel against the Filmuser section, with the model class,
		// the id, the model and all three maps.
		boolean result = UpdateModel(ModelMember.class, "Filmuser",
				primaryKey, mT, map1, map2, map3);
		return result;
	}
	
	
	/**
	 * Sends the profile fields Sex, NickName and birthday to the lowercase filmuser section,
	 * repeating those three values from mT in the query next to the id and sign.
	 */
	public boolean upDateModel2(int primaryKey, ModelMember mT) {
		// 保存更新后的值
		

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("key", "id");
		map1.put("value", primaryKey);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "sign");
		map2.put("value", makeSignature());
		
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("key", "Sex");
		map3.put("value", mT.getSex());
		
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("key", "NickName");
		map4.put("value", mT.getNickName());
		
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("key", "birthday");
		map5.put("value", mT.getBirthday());
				
		boolean result = PutObject("filmuser", mT, map1, map2,map3,map4,map5);
		return result;
	}
	
	/**
	 * Sends a password-change model to filmuser through the base UpdateModel, with only the id and
	 * sign in the query.
	 */
	public boolean upDateModel3(int primaryKey, ModelPwdUpdate mT) {
		// 保存更新后的值
		

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("key", "id");
		map1.put("value", primaryKey);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "sign");
		map2.put("value", makeSignature());
		boolean result = UpdateModel(ModelPwdUpdate.class, "filmuser",
				primaryKey, mT, map1, map2);
		return result;
	}
	
	/**
	 * 发送票据信息
	 */
	public TicketModel addTicketSendInfo(TicketModel tmodel) {
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "sign");
		map2.put("value", this.makeSignature());
		// AddModel2 returns the first ticket decoded from the server's reply to the POST.
		TicketModel result = AddModel2("ClientFilm", tmodel, map2);
		return result;
	}
	
	/**
	 * 接收票据信息
	 */
	public TicketModel receiveTicket(TicketModel tmodel) {
		 
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "sign");
		map2.put("value", this.makeSignature());
		// The ticket's own getId picks the record; the result is the ticket the server sends back,
		// or null when PutObject3 fails.
		TicketModel result = UpdateModel3(TicketModel.class, "ClientFilm", tmodel.getId(),tmodel, map2);
		return result;
	}

	/**
	 * 更新数据
	 *
	 * @param mT
	 * @param params
	 */
	protected TicketModel UpdateModel3(Class<TicketModel> objectClass, String Section,
			int id, TicketModel mT, Map<String, Object>... params) {
		// 1、获取URL，2、获取服务端返回结果，3、判断是否成功添加

		String url = getUrl(Section, params);
		 
		 

		// All request and decoding work happens in PutObject3, which returns null on any failure.
		return PutObject3(url, mT, objectClass);

	}
	
	protected TicketModel AddModel2(String Section, TicketModel mT,
			Map<String, Object>... params) {
		// 1、获取URL，2、获取服务端返回结果，3、判断是否成功添加

		String url = getUrl(Section, params);
		// PostObject1 returns the raw reply text, which is then decoded as a ticket list.
		String Result = PostObject1(url, mT, TicketModel.class);
		ModelCommon<TicketModel> modelresult = getModelFromJson2(Result);
	 
		// Takes the first ticket, so the reply must hold at least one.
		return modelresult.getListValues().get(0);

	}
	
	private ModelCommon<FilmModel> getModelFromJson1(String JsonStr) {
	 

	 

		// Stays null when Gson throws, because the exception is swallowed below.
		ModelCommon<FilmModel> mModelCommon = null;

		try {
			Gson g = getGson(false);
			mModelCommon = g.fromJson(JsonStr,
					new TypeToken<ModelCommon<FilmModel>>() {
					}.getType());
		} catch (Exception ex) {

		}

		return mModelCommon;
	}

	/**
	 * 添加实体单个添加方式
	 *
	 */
	public boolean AddModel(ModelMember mModelMember) {
		// Uses the shared Film section and adds no sign entry.
		boolean isSuccessed = super.AddModel(ModelMember.class, Section,mModelMember);
		return isSuccessed;
	}


	// 查询用户
	protected ModelMember getWebModel_2(Class<ModelMember> objectClass,
			String methodName, Map<String, Object>... params) {
		//判断是否登录
		if (methodName.equals(entrance)) {
			// On the entrance path the first param holds the user id and the second the plain
			// password, and the section is switched to FilmUser.
			methodName = "FilmUser";
			userid = params[0].get("value").toString();
			// The MD5 string of the password is upper-cased, kept in the password field and
			// written back into params[1], so the URL carries the hash instead of the plain text.
			// This path needs at least two params.
			password = StringHelper.GetMd5String(params[1].get("value").toString()).toUpperCase();
			params[1].put("value", password);
		}
		String getUrl = getUrl(methodName, params);

		String resultString = Get(getUrl);

	 
		// objectClass is passed along, but the TypeToken fixes the element type to ModelMember.
		ModelCommon<ModelMember> mModelCommon = getModelFromJson1(resultString, objectClass);
		// Single-record read: the first list element is the result.
		ModelMember mT = mModelCommon.getListValues().get(0);

		return mT;

	}

	// Json转换为ModelCommon的Json数据
	private <T> ModelCommon<ModelMember> getModelFromJson1(
			String JsonStr, Class<T> objectClass) {

		// 定义用户信息的对象，先置空，然后解析json数据再赋值

		ModelCommon<ModelMember> mModelCommon = null;

		// Same swallow-on-error pattern: a parse failure returns null, and the Class argument
		// plays no part in decoding.
		try {
			Gson g = getGson(false);
			mModelCommon = g.fromJson(JsonStr,
					new TypeToken<ModelCommon<ModelMember>>() {
					}.getType());
		} catch (Exception ex) {

		}

		return mModelCommon;
	}

	public List<FilmModel> GetListFilms() {
		// This empty list is replaced by the decoded list, so callers get whatever getListValues
		// returns.
		List<FilmModel> mListFilmModel = new ArrayList<FilmModel>();

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("key", "sign");
		map1.put("value", super.makeSignature());
		mListFilmModel = getWebList1(FilmModel.class, Section, map1)
				.getListValues();
		return mListFilmModel;
	}

	public List<FilmModel> GetSearchFilms(boolean isHot, boolean isList,
			int startIndex, int endIndex) {
		List<FilmModel> mListFilmModel = new ArrayList<FilmModel>();

		Map<String, Object> map = new HashMap<String, Object>();
		// Values go in unchanged. For example, isHot=true, startIndex=0 and endIndex=20 send
		// isHot=true, startrecord=0 and maxrecord=20, so endIndex reaches the server as maxrecord.
		map.put("key", "isHot");
		map.put("value", isHot);
		Map<String, Object> map0 = new HashMap<String, Object>();
		map0.put("key", "startrecord");
		map0.put("value", startIndex);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("key", "maxrecord");
		map1.put("value", endIndex);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "sign");
		map2.put("value", super.makeSignature());
		mListFilmModel = getWebList1(FilmModel.class, Section, map, map0,
				map1, map2).getListValues();
		return mListFilmModel;
	}

	protected ModelCommon<FilmModel> getWebList1(Class<FilmModel> objectClass,
			String methodNmae, Map<String, Object>... params) {
		String getUrl = getUrl(methodNmae, params);
		String resultString = Get(getUrl);

		ModelCommon<FilmModel> mTs = new ModelCommon<FilmModel>();

		Gson g = getGson(false);
		// Unlike getModelFromJson1, this parse has no try around it, so a Gson exception reaches
		// the caller.
		mTs = g.fromJson(resultString,
				new TypeToken<ModelCommon<FilmModel>>() {
				}.getType());

		return mTs;
	}

	public FilmModel GetModel(int id) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The film lookup uses the capitalised key Id, while the ticket lookup uses lowercase id.
		map.put("key", "Id");
		map.put("value", id);
		Map<String, Object> map0 = new HashMap<String, Object>();
		map0.put("key", "sign");
		map0.put("value", this.makeSignature());

		return getWebModel1(FilmModel.class, Section, map, map0);
	}

	protected FilmModel getWebModel1(Class<FilmModel> objectClass,
			String methodName, Map<String, Object>... params) {

		String getUrl = getUrl(methodName, params);
		String resultString = Get(getUrl);
	 
		// The FilmModel parser returns null when the JSON cannot be decoded.
		ModelCommon<FilmModel> mModelCommon = getModelFromJson1(resultString);
		// 得到目前的对象
		FilmModel mT = mModelCommon.getListValues().get(0);
		return mT;

	}

	// Json转换为ModelCommon的Json数据
	private ModelCommon<TicketModel> getModelFromJson2(String JsonStr) {

	 
		// Behaves the same as getModelFromJson3: both decode a TicketModel wrapper and return null
		// on error.
		ModelCommon<TicketModel> mModelCommon = null;

		try {
			Gson g = getGson(false);

			mModelCommon = g.fromJson(JsonStr,
					new TypeToken<ModelCommon<TicketModel>>() {
					}.getType());
		} catch (Exception ex) {

		}

		return mModelCommon;
	}

	/**
	 * 发表意见
	 *
	 * @param modelComment
	 */
	public boolean addComment(FilmCommentModel modelComment) {
		// 保存更新后的值

		// 设置条件
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "sign");
		map2.put("value", makeSignature());

		// Posts the comment to FilmDiscuss through the base AddModel and returns its boolean.
		boolean result = AddModel(FilmCommentModel.class, "FilmDiscuss",modelComment, map2);
		return result;
	}
	
	
	protected TicketModel PutObject3(String url, TicketModel object, Class<TicketModel> objectClass)
	{

		// A new client is created on each call, so nothing is shared between requests.
		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpPut httpPut = new HttpPut(url);

		try
		{
			// getJsonFromModel(object, true) builds the JSON body entity.
			StringEntity s = getJsonFromModel(object, true);

			httpPut.setEntity(s);

			httpPut.setHeader("Accept", "application/json");
			httpPut.setHeader("Content-type", "application/json");
			// Asks for gzip; the response branch below unwraps the stream when Content-Encoding
			// says gzip.
			httpPut.setHeader("Accept-Encoding", "gzip");
			// Identifies the caller by the userid field set on the entrance path of getWebModel_2;
			// String.valueOf writes "null" if it was never set.
			httpPut.setHeader("Custom-Auth-Name", String.valueOf(userid));

			// Only the connection timeout is set, at 10000 ms, which is ten seconds.
			httpclient.getParams()
					.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

			HttpResponse response = httpclient.execute(httpPut);
			// Any status other than 200 falls through to the final return of null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{

			}
			else
			{
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{

					InputStream instream = entity.getContent();
					Header contentEncoding = response
							.getFirstHeader("Content-Encoding");
					// The header match ignores case, so both GZIP and gzip are unwrapped.
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase("gzip"))
					{
						instream = new GZIPInputStream(instream);
					}

					String resultString = StringHelper.ConvertStreamToString(instream);

					// resultString已经得到需要的字符串，可以保存到文件，或者作其他操作
					instream.close();// 一定要写，否则不能关闭连接，会导致异常

					// Decoded with a plain new Gson instead of getGson(false), which the other
					// parsers use.
					ModelCommon<TicketModel> modelresult = new Gson().fromJson(resultString, new TypeToken<ModelCommon<TicketModel>>() {
					}.getType());
			 


					return modelresult.getListValues().get(0);
				}

			}

		}
		catch (UnsupportedEncodingException e)
		{

		}
		catch (ClientProtocolException e)
		{
	 
		}
		catch (IOException e)
		{
		 
		}
		catch (Exception e)
		{

		}

		// Reached on a non-200 status, a null entity or any exception; all of these are swallowed.
		return null;
	}
	
	public TicketModel GetModel3(int id) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The ticket lookup uses the lowercase key id and the ClientFilm section.
		map.put("key", "id");
		map.put("value", id);
		Map<String, Object> map0 = new HashMap<String, Object>();
		map0.put("key", "sign");
		map0.put("value", this.makeSignature());
		//获取收票的信息
		return getWebModel3(TicketModel.class, "ClientFilm", map, map0);
	}
	
	protected TicketModel getWebModel3(Class<TicketModel> objectClass,
			String methodName, Map<String, Object>... params) {

		String getUrl = getUrl(methodName, params);
		String resultString = Get(getUrl);
	 
		// getModelFromJson3 returns null when the reply cannot be decoded.
		ModelCommon<TicketModel> mModelCommon = getModelFromJson3(resultString);
		// 得到目前的对象
		TicketModel mT = mModelCommon.getListValues().get(0);
		return mT;

	}
	
	
	// Json转换为ModelCommon的Json数据
	private ModelCommon<TicketModel> getModelFromJson3(String JsonStr) {

		// 定义票据信息的对象，先置空，然后解析json数据再赋值
		ModelCommon<TicketModel> mModelCommon = null;

		try {
			Gson g = getGson(false);
			mModelCommon = g.fromJson(JsonStr,
					new TypeToken<ModelCommon<TicketModel>>() {
					}.getType());
		} catch (Exception ex) {

		}

		return mModelCommon;
	}
}
