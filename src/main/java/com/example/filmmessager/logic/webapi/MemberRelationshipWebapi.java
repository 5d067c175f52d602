/*
 * Client calls for the friend relationship feature: adding a friend, listing a member's relations,
 * reporting a member and updating relationship records. Adds go through a local POST helper that
 * returns the record the server sends back. Lists go through Get and Gson decoding. Updates reuse
 * the base PutObject and UpdateModel with the MemberRelationship section. The add and list calls
 * attach a sign entry from makeSignature; the report and update calls add none here.
 */
package com.example.filmmessager.logic.webapi;

import com.example.filmmessager.logic.model.ModelCommon;
import com.example.filmmessager.logic.model.ModelMemberRelationship;
import com.example.filmmessager.logic.model.ModelReport;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友逻辑层
 * 
 */
public class MemberRelationshipWebapi extends WebapiBase {
	/**
	 * Default section for the update methods; AddModel, GetChildList and ReportModel send to
	 * FilmFriend, filmfriend and Report instead.
	 */
	String Section = "MemberRelationship";

	/**
	 * 单一添加好友
	 * 
	 * @param mModelMemberRelationship
	 */
	public ModelMemberRelationship AddModel(
			ModelMemberRelationship mModelMemberRelationship) {
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "sign");
		map2.put("value", this.makeSignature());
		// Posts the new relation to the FilmFriend section with only the sign entry in the query.
		ModelMemberRelationship result = AddModel2("FilmFriend",
				mModelMemberRelationship, map2);
		return result;
	}

	protected ModelMemberRelationship AddModel2(String Section, ModelMemberRelationship mT,
			Map<String, Object>... params) {
		// 1、获取URL，2、获取服务端返回结果，3、判断是否成功添加

		String url = getUrl(Section, params);
		String Result = PostObject1(url, mT, ModelMemberRelationship.class);
		ModelCommon<ModelMemberRelationship> modelresult = getModelFromJson2(Result);
	 
		// Null when the reply cannot be decoded; otherwise the first record, which must exist.
		return modelresult == null ? null : modelresult.getListValues().get(0);

	}

	// Json转换为ModelCommon的Json数据
		private ModelCommon<ModelMemberRelationship> getModelFromJson2(String JsonStr) {

			 
			// 定义好友信息的对象，先置空，然后解析json数据再赋值
			ModelCommon<ModelMemberRelationship> mModelCommon = null;

			// A Gson exception is swallowed, leaving the result null for AddModel2 to check.
			try {
				Gson g = getGson(false);
				mModelCommon = g.fromJson(JsonStr,
						new TypeToken<ModelCommon<ModelMemberRelationship>>() {
						}.getType());
			} catch (Exception ex) {

			}

			return mModelCommon;
		}

	/**
	 * 获取子集列表
	 * 
	 */
	public List<ModelMemberRelationship> GetChildList(int memberId,
			Object authentication) {
		List<ModelMemberRelationship> mModelMemberRelationship = new ArrayList<ModelMemberRelationship>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "FilmUserId");
		map.put("value", memberId);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "IsFriend");
		// Lists relations for the given FilmUserId with IsFriend fixed at 0.
		map2.put("value", 0);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("key", "sign");
		map4.put("value", this.makeSignature());

		mModelMemberRelationship = getWebList1(ModelMemberRelationship.class,
				"filmfriend", map, map2, map4);
		return mModelMemberRelationship;
	}

	protected List<ModelMemberRelationship> getWebList1(
			Class<ModelMemberRelationship> objectClass, String methodNmae,
			Map<String, Object>... params) {
		String getUrl = getUrl(methodNmae, params);
		String resultString = Get(getUrl);

		ModelCommon<ModelMemberRelationship> mTs = new ModelCommon<ModelMemberRelationship>();

		Gson g = getGson(false);
		// No try here, so malformed JSON throws to the caller.
		mTs = g.fromJson(resultString,
				new TypeToken<ModelCommon<ModelMemberRelationship>>() {
				}.getType());

		return mTs.getListValues();
	}

	/**
	 * 举报用户
	 */
	public boolean ReportModel(ModelReport modelReport) {
		// This local name hides the field, so the report goes to the Report section.
		String Section = "Report";
		modelReport.setReportContent(modelReport.getReportContent());
		modelReport.setReportedMemberId(modelReport.getReportedMemberId());
		modelReport.setReportMemberId(modelReport.getReportMemberId());
		modelReport.setRiseTime(modelReport.getRiseTime());
		modelReport.setType(modelReport.getType());
		modelReport.setTypeDetail(modelReport.getTypeDetail());
		modelReport.setReportImage(modelReport.getReportImage());
		// Returns the base AddModel's boolean, with no sign entry added.
		boolean isAdd = super.AddModel(ModelReport.class, Section,
				modelReport);
		return isAdd;
	}

	/**
	 * 通用单一修改方式
	 */
	public boolean UpDateFriends(String primaryKey, String fieldName,
			Object reviseInformation) {
		// id and type select the record and the field; the value goes to PutObject with them under
		// MemberRelationship.
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("key", "id");
		map1.put("value", primaryKey);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "type");
		map2.put("value", fieldName);
		boolean result = PutObject(Section, reviseInformation, map1, map2);
		return result;
	}

	public boolean UpdateModel(ModelMemberRelationship mModelMemberRelationship) {

		// The record's own getId is used as the key for the base update.
		boolean isSuccessed = super.UpdateModel(ModelMemberRelationship.class,
				Section, mModelMemberRelationship.getId(),
				mModelMemberRelationship);
		return isSuccessed;
	}

	/**
	 * 通用单一修改方式
	 * 
	 */

	public boolean UpDateSingle(String primaryKey, String fieldName,
			Object value) {
		// Builds the same request as UpDateFriends, under the same section.
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("key", "id");
		map1.put("value", primaryKey);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "type");
		map2.put("value", fieldName);
		boolean result = PutObject(Section, value, map1, map2);
		return result;
	}

}
