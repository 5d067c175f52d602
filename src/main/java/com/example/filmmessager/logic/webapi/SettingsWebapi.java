/*
 * Sends settings-related requests: generic updates to the Settings endpoint, generic adds to any
 * endpoint, version lists, a user's tags and signature, and feedback. Each call builds key/value
 * parameter maps, usually including a "sign" entry from makeSignature, and passes them to the
 * inherited getUrl/Get, PutObject or AddModel helpers. List replies arrive as JSON wrapped in
 * ModelCommon and are parsed with getGson(false) and a TypeToken for the concrete element type.
 */
package com.example.filmmessager.logic.webapi;

import com.example.filmmessager.logic.model.ModelCommon;
import com.example.filmmessager.logic.model.ModelFeedback;
import com.example.filmmessager.view.models.ModelSignature;
import com.example.filmmessager.view.models.ModelTag;
import com.example.filmmessager.view.models.ModelVersion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsWebapi extends WebapiBase {
    private String Section = "Settings";

    /**
     * 调用方法
     *
     * @param methodNmae 方法
     * @param value      更改属性
     */
    public boolean commonUpdateMethod(String methodNmae, String value) {
        // The value is sent twice, as the "value" parameter and as the PutObject payload, next to
        // the methodName parameter that names what to change.
        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "methodName");
        p2.put("value", methodNmae);

        Map<String, Object> p3 = new HashMap<>();
        p3.put("key", "value");
        p3.put("value", value);

        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", super.makeSignature());
        return PutObject(Section, value, p2, p3, p1);
    }

    public <T> boolean commonAddMethod(T m, Class<T> tClass, String dataBase) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", super.makeSignature());

        // Adds m to the endpoint named by dataBase with only a sign parameter; tClass tells
        // AddModel the model type.
        boolean b = super.AddModel(tClass, dataBase, m, p1);
        return b;
    }

    public List<ModelVersion> getVersions() {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", super.makeSignature());
        List<ModelVersion> list = new ArrayList<>();
        return getWebList1(ModelVersion.class, "CopyRight", p1);
    }

    /**
     * Parses without a try/catch, so Gson exceptions reach the caller, and the unwrapped list is
     * returned directly.
     */
    protected List<ModelVersion> getWebList1(Class<ModelVersion> objectClass, String methodNmae, Map<String, Object>... params) {
        String url = getUrl(methodNmae, params);
        String resultString = Get(url);
        ModelCommon<ModelVersion> mTs = new ModelCommon<>();
        Gson gson = getGson(false);
        mTs = gson.fromJson(resultString, new TypeToken<ModelCommon<ModelVersion>>() {
        }.getType());

        return mTs.getListValues();
    }

    public List<ModelTag> getUserTags(int UserId) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", super.makeSignature());

        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "UserId");
        p2.put("value", UserId);

        // Tags are read from FilmTags, filtered by UserId.
        String url = getUrl("FilmTags", p1, p2);
        String result = Get(url);

        ModelCommon<ModelTag> mTs = new ModelCommon<>();
        Gson gson = getGson(false);
        mTs = gson.fromJson(result, new TypeToken<ModelCommon<ModelTag>>() {
        }.getType());

        return mTs.getListValues();
    }

    public ModelSignature getUserSingature(int UserId) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", super.makeSignature());

        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "UserId");
        p2.put("value", UserId);

        String url = getUrl("FilmSignatures", p1, p2);
        String result = Get(url);

        ModelCommon<ModelSignature> mTs = new ModelCommon<>();
        Gson gson = getGson(false);
        mTs = gson.fromJson(result, new TypeToken<ModelCommon<ModelSignature>>() {
        }.getType());

        // Returns the last signature in the list, or null when the list is empty; with three
        // entries, index 2 is returned.
        return mTs.getListValues().size() > 0 ? mTs.getListValues().get(mTs.getListValues().size() - 1) : null;
    }


    public boolean postFeedBack(ModelFeedback mModel) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", super.makeSignature());
        // Feedback is added to the FilmHelp endpoint with a sign parameter.
        return super.AddModel(ModelFeedback.class, "FilmHelp", mModel, p1);
    }
}
