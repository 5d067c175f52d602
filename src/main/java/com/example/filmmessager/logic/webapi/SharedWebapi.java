/*
 * Reads and writes shared posts, comments and likes. Feed pages come from FilmFeelings (15 per
 * page) or from the Shared endpoint by host (5 per page, all entries). New posts and deletions go
 * to FilmFeelings, comments go to FilmUserDiscuss, and likes go to FilmUserZan. Each call
 * assembles key/value maps for inherited helpers such as getUrl, Get, AddModel, PostObject and
 * DeletePhysical, usually with a sign entry from makeSignature, and feed replies are unwrapped
 * from ModelCommon to their list.
 */
package com.example.filmmessager.logic.webapi;

import com.example.filmmessager.logic.model.ModelCommon;
import com.example.filmmessager.logic.model.ModelShared;
import com.example.filmmessager.logic.model.ModelSharedComment;
import com.example.filmmessager.view.models.ModelFriendCircleLikes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedWebapi extends WebapiBase {
    /**
     * Endpoint used by the host overload of getShared and by UpDateModel.
     */
    private String Section = "Shared";

    public List<ModelShared> getShared(int pageIndex, int UserId) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "UserId");
        p1.put("value", UserId);

        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "pageindex");
        p2.put("value", pageIndex);

        Map<String, Object> p3 = new HashMap<>();
        p3.put("key", "pagesize");
        // This overload uses the lower-case pageindex/pagesize keys with a fixed 15 per page and
        // power 0; the host overload uses PageIndex/PageSize with 5 per page.
        p3.put("value", 15);


        Map<String, Object> p4 = new HashMap<>();
        p4.put("key", "sign");
        p4.put("value", super.makeSignature());

        List<ModelShared> list = new ArrayList<>();
        Map<String, Object> p5 = new HashMap<>();
        p5.put("key", "power");
        p5.put("value", 0);
        return getWebList1("FilmFeelings", p1, p2, p3, p4, p5);
    }

    public boolean updateShareComment(ModelSharedComment m) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", super.makeSignature());
        return super.AddModel(ModelSharedComment.class, "FilmUserDiscuss", m, p1);
    }

    public List<ModelShared> getShared(int pageIndex, int HostId, boolean IsShared) {

        // No sign parameter is sent here; the request asks for IsAll true, 5 per page, through the
        // inherited getWebList on Section.
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "HostId");
        p1.put("value", HostId);

        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "PageIndex");
        p2.put("value", pageIndex);

        Map<String, Object> p3 = new HashMap<>();
        p3.put("key", "PageSize");
        p3.put("value", 5);


        Map<String, Object> p5 = new HashMap<>();
        p5.put("key", "IsAll");
        p5.put("value", true);

        List<ModelShared> list = new ArrayList<>();
        return getWebList(ModelShared.class, Section, p1, p2, p3, p5);
    }

    public boolean UpDateModel(String sharedId, String type, Object property) {
        Map<String, Object> p = new HashMap<>();
        p.put("key", "sharedId");
        p.put("value", sharedId);
        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "type");
        p2.put("value", type);
        // sharedId and type go as parameters and property as the PutObject payload, with no sign
        // entry.
        boolean b = this.PutObject(Section, property, p, p2);
        return b;
    }

    public boolean AddModel(ModelShared mModelShared) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", super.makeSignature());
        return super.AddModel(ModelShared.class, "FilmFeelings", mModelShared, p1);
    }

    public boolean AddModelwithImage(ModelShared mModelShared, List<String> localpath) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", super.makeSignature());
        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "UserId");
        p2.put("value", mModelShared.getUserId());
        Map<String, Object> p3 = new HashMap<>();
        p3.put("key", "Title");
        p3.put("value", mModelShared.getTitle());
        Map<String, Object> p4 = new HashMap<>();
        p4.put("key", "Content");
        p4.put("value", mModelShared.getContent());
        // The post is flattened into UserId, Title and Content parameters next to the files at
        // localpath; the ModelShared object itself is not passed on.
        return super.AddModelwithImage("FilmFeelings", localpath, p1, p2, p3, p4);
    }

    /**
     * 点赞
     */
    public boolean Favor(ModelFriendCircleLikes model) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", super.makeSignature());
        String url = getUrl("FilmUserZan", p1);
        // The like model is posted as the payload to a URL that carries only the sign parameter.
        return super.PostObject(url, model, ModelFriendCircleLikes.class);
    }

    public String getU(String methodNmae, Map<String, Object>... params) {
        // Only builds the URL; no request is sent.
        String url = getUrl(methodNmae, params);
        return url;
    }

    public boolean DeleteModel(int sharedId) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "id");
        p1.put("value", sharedId);

        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "sign");
        p2.put("value", super.makeSignature());
        // Deletes the FilmFeelings post with the given id through DeletePhysical.
        return super.DeletePhysical("FilmFeelings", p1, p2);
    }


    /**
     * Parses without a try/catch, so Gson exceptions reach the caller, and the list is returned
     * directly.
     */
    protected List<ModelShared> getWebList1(String methodNmae, Map<String, Object>... params) {
        String url = getUrl(methodNmae, params);
        String resultString = Get(url);
        ModelCommon<ModelShared> mTs = new ModelCommon<>();
        Gson gson = getGson(false);
        mTs = gson.fromJson(resultString, new TypeToken<ModelCommon<ModelShared>>() {
        }.getType());
        return mTs.getListValues();
    }

}
