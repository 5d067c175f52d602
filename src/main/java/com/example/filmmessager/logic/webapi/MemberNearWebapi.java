/*
 * Client calls for the location features: posting a member's position, listing nearby members,
 * fetching a tapped member's detail and shared feed, and checking whether a friend relation
 * exists. Every request carries a sign entry from makeSignature plus key/value maps that getUrl
 * turns into a request for a named section. Replies are decoded by Gson into a ModelCommon
 * wrapper. The list calls return its list, the detail call takes the first element, and the
 * relation check only tests whether the list is non-empty. None of these parses is wrapped in try,
 * so Gson errors reach the caller.
 */
package com.example.filmmessager.logic.webapi;

import com.example.filmmessager.logic.model.ModelCommon;
import com.example.filmmessager.logic.model.ModelMemberDetail;
import com.example.filmmessager.logic.model.ModelMemberPosition;
import com.example.filmmessager.logic.model.ModelMemberRelationship;
import com.example.filmmessager.logic.model.ModelShared;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberNearWebapi extends WebapiBase {
	/**
	 * Used only by the position upload and the nearby list; the detail and friend calls name their
	 * sections directly.
	 */
	private String Section = "FilmLocation";

	// 提交坐标位置
	public void UpdatePosition(ModelMemberPosition model) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "UserIds");
		map.put("value", model.getUserIds());

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "sign");
		map2.put("value", this.makeSignature());
		// The boolean from the base AddModel is discarded, so the caller gets no result.
		super.AddModel(ModelMemberPosition.class, Section, model, map, map2);
	}

	// 获取附近的人
	public List<ModelMemberPosition> GetNearList(int memberid,
			boolean nearIsShow) {
		List<ModelMemberPosition> mModelMemberPosition = new ArrayList<ModelMemberPosition>();

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("key", "UserIds");
		// The UserIds key carries the asking member's id here, and NearIsShowInfo passes the
		// caller's flag through unchanged.
		map1.put("value", memberid);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "sign");
		map2.put("value", this.makeSignature());
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("key", "NearIsShowInfo");
		map3.put("value", nearIsShow);
		mModelMemberPosition = getWebList1(ModelMemberPosition.class, Section,
				map1, map2, map3);
		return mModelMemberPosition;
	}

	protected List<ModelMemberPosition> getWebList1(
			Class<ModelMemberPosition> objectClass, String methodNmae,
			Map<String, Object>... params) {
		String getUrl = getUrl(methodNmae, params);
		String resultString = Get(getUrl);

		ModelCommon<ModelMemberPosition> mTs = new ModelCommon<ModelMemberPosition>();

		Gson g = getGson(false);
		mTs = g.fromJson(resultString,
				new TypeToken<ModelCommon<ModelMemberPosition>>() {
				}.getType());

		// Returns the decoded list itself, not the wrapper.
		return mTs.getListValues();
	}

	// 获取用户点击的人的信息
	public ModelMemberDetail getNearByDetailModel(int memberid,
			int commentPageIndex) {

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("key", "id");
		map1.put("value", memberid);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "sign");
		map2.put("value", this.makeSignature());
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("key", "FilmFeelingPageindex");
		// Only the feeling list is paged by the caller; tags and signatures always ask for page 1.
		// All three use a page size of 15, so commentPageIndex 2 sends FilmFeelingPageindex=2 with
		// FilmFeelingPagesize=15.
		map3.put("value", commentPageIndex);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("key", "FilmFeelingPagesize");
		map4.put("value", 15);
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("key", "FilmTagPageindex");
		map5.put("value", 1);
		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("key", "FilmTagPagesize");
		map6.put("value", 15);
		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("key", "FilmSignaturePageindex");
		map7.put("value", 1);
		Map<String, Object> map8 = new HashMap<String, Object>();
		map8.put("key", "FilmSignaturePagesize");
		map8.put("value", 15);
		Map<String, Object> map9 = new HashMap<String, Object>();
		map9.put("key", "power");
		map9.put("value", 0);
		// Sent to the Filmuser section and decoded as a member detail.
		return getWebModel1("Filmuser", map1, map2, map3, map4, map5, map6,
				map7, map8, map9);
	}

	public List<ModelShared> getFriendsDetailModel(int memberid, int myId,
			int pageIndex, boolean isSelf) {
		List<ModelShared> mListModelMemberDetail = new ArrayList<ModelShared>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("key", "UserId");
		map1.put("value", memberid);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "sign");
		map2.put("value", this.makeSignature());
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("key", "FilmFeelingPageindex");
		map3.put("value", pageIndex);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("key", "FilmFeelingPagesize");
		map4.put("value", 15);
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("key", "IsFriend");
		// IsFriend=1 is sent only in the isSelf branch below.
		map5.put("value", 1);
		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("key", "FilmUserDiscussPageindex");
		map6.put("value", 1);
		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("key", "FilmUserDiscussPagesize");
		// Discussions ask for page 1 with size 5, and feelings ask for the caller's page with size
		// 15; both have their Desc flag set to true.
		map7.put("value", 5);
		Map<String, Object> map8 = new HashMap<String, Object>();
		map8.put("key", "FilmFeelingDesc");
		map8.put("value", true);
		Map<String, Object> map9 = new HashMap<String, Object>();
		map9.put("key", "FilmUserDiscussDesc");
		map9.put("value", true);

		Map<String, Object> map10 = new HashMap<String, Object>();
		map10.put("key", "LoginUserId");
		map10.put("value", myId);

		// This map comes first in the argument list in both branches below.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "IsShow1FeelingByUser");
		map.put("value", false);

		// The branches differ only in IsFriend: with isSelf it is sent, otherwise it is left out,
		// so isSelf=false sends ten maps instead of eleven.
		if (isSelf) {
			mListModelMemberDetail = getWebList2(ModelShared.class,
					"FilmFriend", map, map1, map2, map3, map4, map5, map6, map7,
					map8, map9, map10);
		} else {
			mListModelMemberDetail = getWebList2(ModelShared.class,
					"FilmFriend", map, map1, map2, map3, map4, map6, map7, map8,
					map9, map10);
		}

		return mListModelMemberDetail;
	}

	protected List<ModelShared> getWebList2(
			Class<ModelShared> objectClass, String methodNmae,
			Map<String, Object>... params) {
		String getUrl = getUrl(methodNmae, params);

		String resultString = Get(getUrl);

		ModelCommon<ModelShared> mTs = new ModelCommon<ModelShared>();

		Gson g = getGson(false);
		mTs = g.fromJson(resultString,
				new TypeToken<ModelCommon<ModelShared>>() {
				}.getType());

		return mTs.getListValues();
	}

	private ModelMemberDetail getWebModel1(String methodName,
			Map<String, Object>... params) {

		String getUrl = getUrl(methodName, params);
		String resultString = Get(getUrl);

		 

		Gson g = getGson(false);
		// The first element of the decoded list is the detail, so the reply must hold at least
		// one.
		ModelCommon<ModelMemberDetail>  mModelCommon = g
				.fromJson(resultString,
						new TypeToken<ModelCommon<ModelMemberDetail>>() {
						}.getType());

		// 得到目前的对象
		ModelMemberDetail mT = mModelCommon.getListValues().get(0);
		return mT;

	}

	public boolean getFriendRelation(int IsFriend, int UserId,
			int filmUserId) {

		List<Map<String, Object>> vals = new ArrayList<Map<String, Object>>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("key", "IsFriend");
		map1.put("value", IsFriend);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("key", "UserId");
		map2.put("value", UserId);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("key", "filmUserId");
		map3.put("value", filmUserId);

		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("key", "sign");
		map4.put("value", this.makeSignature());

		vals.add(map1);
		vals.add(map2);
		vals.add(map3);
		vals.add(map4);

		// The list is turned into a raw Map array to fit the varargs parameter, keeping the order
		// the maps were added, and goes to the lowercase filmfriend section.
		String getUrl = getUrl("filmfriend", vals.toArray(new Map[vals.size()]));
		String resultString = Get(getUrl);

		Gson g = getGson(false);
		ModelCommon<ModelMemberRelationship> mT = g
				.fromJson(resultString,
						new TypeToken<ModelCommon<ModelMemberRelationship>>() {
						}.getType());

		// True when the server returns at least one relationship for the IsFriend, UserId and
		// filmUserId values, and false on an empty list.
		return mT.getListValues().size() > 0;
	}
}
