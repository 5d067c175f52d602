/*
 * Sends user-account requests (login, verification codes, registration, password changes, profile
 * and privacy updates, friend search and image uploads) to the FilmUser and related endpoints.
 * Every parameter is a map with a "key" and a "value" entry, passed as varargs to inherited
 * helpers such as getUrl, Get, PutObject and UpdateModel, and most calls add a "sign" entry from
 * makeSignature. Replies arrive as JSON wrapped in ModelCommon and are unwrapped by the private
 * Gson helpers, which return the first list element for single-member lookups. Passwords are
 * MD5-hashed and upper-cased here before sending, except in the two-argument revisePassword. Login
 * also stores the user name and hashed password in the inherited userid and password fields.
 */
package com.example.filmmessager.logic.webapi;

import android.graphics.Bitmap;

import com.example.filmmessager.common.StringHelper;
import com.example.filmmessager.logic.model.ModelCommon;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelRegister;
import com.example.filmmessager.view.models.ModelPwdUpdate;
import com.example.filmmessager.view.models.ModelUserUpdate;
import com.example.filmmessager.view.models.NearByModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberWebapi extends WebapiBase {

    /**
     * Endpoint name used by logOut, UpDateModel, AddModel, FindPassword and GetModel; the other
     * methods pass their endpoint name as a literal instead.
     */
    String Section = "FilmUser";

    public MemberWebapi() {
    }

    /**
     * @param userid 用户名
     * @param pwd    密码
     */
    public ModelMember login(String userid, String pwd) {
        // The user name must come first and the password second, because getWebModel_2 reads
        // params[0] as the user name and hashes params[1] in place.
        Map<String, Object> param1 = new HashMap<>();
        param1.put("key", "UserName");
        param1.put("value", userid);
        Map<String, Object> param2 = new HashMap<>();
        param2.put("key", "UserPwd");
        param2.put("value", pwd);
        Map<String, Object> param3 = new HashMap<>();
        param3.put("key", "sign");
        param3.put("value", super.makeSignature());
        ModelMember m = new ModelMember();
        // Passing the inherited entrance value as the method name makes getWebModel_2 switch to
        // the FilmUser endpoint and replace the plain password with its hash before the URL is
        // built.
        ModelMember mT = getWebModel_2(ModelMember.class, entrance, param1, param2, param3);
        return mT;
    }

    public ModelRegister sendCode(String phoneNo) {
        Map<String, Object> param1 = new HashMap<>();
        param1.put("key", "tel");
        param1.put("value", phoneNo);
        Map<String, Object> param2 = new HashMap<>();
        param2.put("key", "sign");
        param2.put("value", super.makeSignature());

        // A GET to filmuser with the phone number; the reply is parsed as a ModelRegister list and
        // its first element is returned, so the reply must hold at least one entry.
        String url = getUrl("filmuser", param1, param2);
        String resultString = Get(url);

        ModelRegister mT = getModelFromJson2(resultString).getListValues().get(0);
        return mT;
    }

    public ModelMember register(String phoneNo, String code, String pwd) {
        Map<String, Object> param1 = new HashMap<>();
        param1.put("key", "tel");
        param1.put("value", phoneNo);

        Map<String, Object> param2 = new HashMap<>();
        param2.put("key", "code");
        param2.put("value", code);

        Map<String, Object> param3 = new HashMap<>();
        param3.put("key", "sign");
        param3.put("value", super.makeSignature());

        Map<String, Object> param4 = new HashMap<>();
        param4.put("key", "UserName");
        // The phone number also serves as the user name.
        param4.put("value", phoneNo);

        Map<String, Object> param5 = new HashMap<>();
        param5.put("key", "Userpwd");
        // The password gets the same transformation getWebModel_2 applies at login: MD5 hex, then
        // upper case.
        param5.put("value", StringHelper.GetMd5String(pwd).toUpperCase());

        String url = getUrl("filmuser", param1, param2, param3, param4, param5);
        ModelMember ms = new ModelMember();
        // The posted object is an empty ModelMember; the account data is carried by the parameters
        // given to getUrl.
        String resultString = PostObject1(url, ms, ModelMember.class);
        ModelCommon<ModelMember> result = getModelFromJson1(resultString, ModelMember.class);
        // A parse failure makes getModelFromJson1 return null, and this line then yields a null
        // member; a parsed reply must contain at least one list entry.
        ModelMember mT = result == null ? null : result.getListValues().get(0);

        return mT;
    }

    public boolean logOut(int primaryKey, ModelMember mT) {
        Map<String, Object> param1 = new HashMap<>();
        param1.put("key", "Id");
        param1.put("value", primaryKey);
        Map<String, Object> param2 = new HashMap<>();
        param2.put("key", "sign");
        param2.put("value", this.makeSignature());
        Map<String, Object> param3 = new HashMap<>();
        param3.put("key", "IsOnline");
        // IsOnline is sent as the string "0", together with the record id and sign, and mT is
        // passed as the PutObject payload.
        param3.put("value", "0");
        boolean b = this.PutObject(this.Section, mT, param1, param2, param3);
        return b;
    }

    public ModelMember SearchByIdentity(String userid) {
        // Queries the Member endpoint by Identity only; unlike the other lookups, no sign
        // parameter is added.
        String methodNmae = "Member";
        Map<String, Object> param1 = new HashMap<>();
        param1.put("key", "Identity");
        param1.put("value", userid);
        ModelMember m = new ModelMember();
        ModelMember mT = getWebModel_2(ModelMember.class, methodNmae, param1);
        return mT;
    }

    public boolean revisePassword(String phoneNo, String code, String pwd) {
        Map<String, Object> param1 = new HashMap<>();
        param1.put("key", "tel");
        param1.put("value", phoneNo);

        Map<String, Object> param2 = new HashMap<>();
        param2.put("key", "code");
        param2.put("value", code);

        Map<String, Object> param3 = new HashMap<>();
        param3.put("key", "sign");
        param3.put("value", super.makeSignature());

        Map<String, Object> param4 = new HashMap<>();
        param4.put("key", "UserName");
        param4.put("value", phoneNo);

        Map<String, Object> param5 = new HashMap<>();
        param5.put("key", "newUserPwd");
        // Hashed the same way as in register, so the new password is stored in the form login
        // sends.
        param5.put("value", StringHelper.GetMd5String(pwd).toUpperCase());

        String url = getUrl("FilmUser", param1, param2, param3, param4, param5);
        return PutObject(url, new ModelMember(), ModelMember.class);
    }

    /**
     * Unlike the three-argument overload, this sends pwd exactly as given, without MD5 hashing,
     * and sends no phone number or code.
     */
    public boolean revisePassword(String userName, String pwd) {
        Map<String, Object> param3 = new HashMap<>();
        param3.put("key", "sign");
        param3.put("value", super.makeSignature());

        Map<String, Object> param4 = new HashMap<>();
        param4.put("key", "UserName");
        param4.put("value", userName);

        Map<String, Object> param5 = new HashMap<>();
        param5.put("key", "newUserPwd");
        param5.put("value", pwd);

        String url = getUrl("FilmUser", param3, param4, param5);
        return PutObject(url, new ModelMember(), ModelMember.class);
    }

    public boolean UpDateModel(int primaryKey, String reviseInformation) {
        Map<String, Object> param1 = new HashMap<>();
        param1.put("key", "Id");
        param1.put("value", primaryKey);
        Map<String, Object> param2 = new HashMap<>();
        param2.put("key", "sign");
        param2.put("value", this.makeSignature());
        Map<String, Object> param3 = new HashMap<>();
        // The get/get pair and the mobile parameter go out with reviseInformation, which is also
        // the PutObject payload.
        param3.put("key", "get");
        param3.put("value", "get");
        Map<String, Object> param4 = new HashMap<>();
        param4.put("key", "mobile");
        param4.put("value", reviseInformation);
        boolean b = this.PutObject(this.Section, reviseInformation, param1, param2, param3, param4);
        return b;
    }

    public boolean upDateModel(int primaryKey, ModelMember mT) {
        //更新memeberMessage
        Map<String, Object> p = new HashMap<>();
        p.put("key", "id");
        p.put("value", primaryKey);
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", this.makeSignature());
        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "VOIP_ID");
        // mT must not be null because it supplies VOIP_ID; the whole model is also handed to
        // UpdateModel with the primary key.
        p2.put("value", mT.getVOIP_ID());
        return this.UpdateModel(ModelMember.class, "Filmuser", primaryKey, mT, p, p1, p2);
    }

    public boolean upDateModel1(int primaryKey, ModelUserUpdate mT) {
        //Member设定更新
        Map<String, Object> p = new HashMap<>();
        p.put("key", "Id");
        p.put("value", primaryKey);
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", this.makeSignature());
        Map<String, Object> p8 = new HashMap<>();
        p8.put("key", "post");
        // A post/post marker entry travels with the six privacy flags, each read from its getter
        // on mT.
        p8.put("value", "post");

        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "bShowStyleByTime");
        p2.put("value", mT.getbShowStyleByTime());
        Map<String, Object> p3 = new HashMap<>();
        p3.put("key", "bAlowAddFriend");
        p3.put("value", mT.getbAlowAddFriend());
        Map<String, Object> p4 = new HashMap<>();
        p4.put("key", "bAlowAnyOneAddFriend");
        p4.put("value", mT.getbAlowAnyOneAddFriend());
        Map<String, Object> p5 = new HashMap<>();
        p5.put("key", "bAlowManFriend");
        p5.put("value", mT.getbAlowManFriend());
        Map<String, Object> p6 = new HashMap<>();
        p6.put("key", "bAlowWoManFriend");
        p6.put("value", mT.getbAlowWoManFriend());
        Map<String, Object> p7 = new HashMap<>();
        p7.put("key", "bNearIsShowInfo");
        p7.put("value", mT.getbNearIsShowInfo());


        // Parameter order is id, sign, the post marker, and then the flags.
        return this.PutObject("filmuser", mT, p, p1, p8, p2, p3, p4, p5, p6, p7);
    }

    public boolean upDateModel2(int primaryKey, ModelUserUpdate mT) {
        //Member设定更新
        Map<String, Object> p = new HashMap<>();
        p.put("key", "Id");
        p.put("value", primaryKey);
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", this.makeSignature());
        Map<String, Object> post = new HashMap<>();
        post.put("key", "post");
        post.put("value", "post");
        // Same request as upDateModel1 but without the separate flag parameters, so the settings
        // reach PutObject only through mT.
        return this.PutObject("filmuser", mT, p, p1, post);
    }

    public boolean upDateModel3(int primaryKey, ModelPwdUpdate mT) {
        //密码更新
        Map<String, Object> p = new HashMap<>();
        p.put("key", "id");
        p.put("value", primaryKey);
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", this.makeSignature());
        // Password updates go through UpdateModel with a ModelPwdUpdate; nothing is hashed in this
        // method.
        return this.UpdateModel(ModelPwdUpdate.class, "filmuser", primaryKey, mT, p, p1);
    }

    public boolean AddModel(ModelMember mModelMember) {
        boolean bn = super.AddModel(ModelMember.class, Section, mModelMember);
        return bn;
    }

    /**
     * Builds a GET URL from the endpoint name and parameters and returns the first member of the
     * parsed reply, or null if parsing failed. When methodName equals the inherited entrance value
     * the call is a login: the endpoint becomes FilmUser, params[0] is stored as userid, and
     * params[1] is MD5-hashed, upper-cased, stored as password and written back. For example,
     * login("user1","secret") stores userid "user1", and the URL carries the upper-case hex MD5 of
     * "secret" as UserPwd.
     */
    protected ModelMember getWebModel_2(Class<ModelMember> objectClass, String methodName, Map<String, Object>... params) {
        String url = "";
        ModelMember mT = null;
        if (methodName.equals(entrance)) {
            methodName = "FilmUser";
            userid = params[0].get("value").toString();
            password = StringHelper.GetMd5String(params[1].get("value").toString()).toUpperCase();
            // Overwriting the caller's map is what makes the hash, not the plain text, reach
            // getUrl.
            params[1].put("value", password);
        }
        url = getUrl(methodName, params);
        String resultString = Get(url);
        ModelCommon<ModelMember> result = getModelFromJson1(resultString, objectClass);
        mT = result == null ? null : result.getListValues().get(0);
        return mT;
    }

    /**
     * Deserialises a ModelCommon<ModelMember> with getGson(false); the TypeToken fixes the target
     * type and objectClass is not consulted. Any exception is caught and null is returned, which
     * callers turn into a null member.
     */
    private <T> ModelCommon<ModelMember> getModelFromJson1(String JsonStr, Class<T> objectClass) {
        ModelCommon<ModelMember> mT = null;
        try {
            Gson gson = getGson(false);
            mT = gson.fromJson(JsonStr, new TypeToken<ModelCommon<ModelMember>>() {
            }.getType());
        } catch (Exception ex) {
        }
        return mT;
    }

    /**
     * Same pattern for ModelRegister replies: null on any parse exception.
     */
    private ModelCommon<ModelRegister> getModelFromJson2(String JsonStr) {
        ModelCommon<ModelRegister> mT = null;
        try {
            Gson gson = getGson(false);
            mT = gson.fromJson(JsonStr, new TypeToken<ModelCommon<ModelRegister>>() {
            }.getType());
        } catch (Exception ex) {
        }
        return mT;
    }

    /**
     * Asks the Friend endpoint for entries where both iUserId and iFilmUserId equal memeberId,
     * with the fixed filters iIsFriend 1 and iBothRelation 4, plus sign.
     */
    public List<NearByModel> GetSearchFriends(String conditions, int memeberId, boolean isList) {
        List<NearByModel> list = new ArrayList<>();

        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "iUserId");
        p2.put("value", memeberId);

        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "iFilmUserId");
        p1.put("value", memeberId);

        Map<String, Object> p4 = new HashMap<>();
        p4.put("key", "sign");
        p4.put("value", super.makeSignature());

        Map<String, Object> p5 = new HashMap<>();
        p5.put("key", "iIsFriend");
        p5.put("value", 1);

        Map<String, Object> p6 = new HashMap<>();
        p6.put("key", "iBothRelation");
        p6.put("value", 4);

        list = getWebList1(NearByModel.class, "Friend", p2, p1, p4, p5, p6).getListValues();
        return list;
    }

    /**
     * Parses without a try/catch, so Gson exceptions reach the caller, unlike the member helpers
     * above.
     */
    protected ModelCommon<NearByModel> getWebList1(Class<NearByModel> objectClass, String methodNmae, Map<String, Object>... params) {
        String url = getUrl(methodNmae, params);
        String resultString = Get(url);
        ModelCommon<NearByModel> mTs = new ModelCommon<>();
        Gson gson = getGson(false);
        mTs = gson.fromJson(resultString, new TypeToken<ModelCommon<NearByModel>>() {
        }.getType());
        return mTs;
    }

    public boolean upDateModel4(int primaryKey, String remark) {
        Map<String, Object> p = new HashMap<>();
        p.put("key", "Id");
        p.put("value", primaryKey);
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", this.makeSignature());
        Map<String, Object> re = new HashMap<>();
        re.put("key", "BZ");
        re.put("value", remark);
        // The remark is sent as the BZ parameter, with a fresh ModelMember passed as the model.
        return this.UpdateModel(ModelMember.class, "filmuser", primaryKey, new ModelMember(), p, p1, re);
    }

    public boolean FindPassword(String identity, int typeId, String answer) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "identity");
        p1.put("value", identity);
        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "payPasswordQuestion");
        p2.put("value", typeId);
        Map<String, Object> p3 = new HashMap<>();
        p3.put("key", "payPasswordAnswer");
        p3.put("value", answer);
        // getWebValue returns the raw reply text, and success needs it to equal "true\n" exactly;
        // "true" without the newline, or "True", gives false.
        String a = super.getWebValue(Section, p1, p2, p3);
        boolean b = false;
        if (a.equals("true\n")) {
            b = true;
        }
        return b;
    }

    public ModelMember GetModel(int Id) {
        Map<String, Object> idp = new HashMap<>();
        idp.put("key", "Id");
        idp.put("value", Id);

        Map<String, Object> index = new HashMap<>();
        index.put("key", "sign");
        index.put("value", this.makeSignature());
        // Looks up one member by Id on Section; the first list element of the reply is returned,
        // or null on a parse failure.
        return this.getWebModel_2(ModelMember.class, Section, idp, index);
    }

    public boolean UpApprove(String userid, String[] BussinessTypeId, Object[] images) {
        Map<String, Object> p = new HashMap<>();
        p.put("key", "id");
        p.put("value", userid);
        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "type");
        p2.put("value", BussinessTypeId);
        // The images array is the PutObject payload; the BussinessTypeId array itself goes under
        // "type", and userid goes under lowercase "id".
        boolean b = this.PutObject(Section, images, p, p2);
        return b;
    }

    public boolean AddModelwithImages(int userId, List<String> localpath) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", this.makeSignature());
        Map<String, Object> p = new HashMap<>();
        p.put("key", "UserId");
        p.put("value", userId);
        // Uploads the files at localpath to FilmUser with sign and UserId; AddUserImages differs
        // only by its extra uploadpic=true parameter.
        boolean bn = super.AddModelwithImage("FilmUser", localpath, p1, p);
        return bn;
    }

    public boolean AddUserImages(int userId, List<String> localpath) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", this.makeSignature());
        Map<String, Object> p = new HashMap<>();
        p.put("key", "UserId");
        p.put("value", userId);
        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "uploadpic");
        p2.put("value", true);
        boolean bn = super.AddModelwithImage("FilmUser", localpath, p1, p, p2);
        return bn;
    }

    public boolean AddModelwithImageBitmap(int userId, Bitmap bt, int certificate) {
        Map<String, Object> p1 = new HashMap<>();
        p1.put("key", "sign");
        p1.put("value", this.makeSignature());
        Map<String, Object> p = new HashMap<>();
        p.put("key", "UserId");
        p.put("value", userId);
        Map<String, Object> p2 = new HashMap<>();
        p2.put("key", "sortid");
        // certificate 2 maps to sortid -1 and any other value maps to 0; for example, certificate
        // 1 gives sortid 0.
        p2.put("value", certificate == 2 ? -1 : 0);
        boolean bn = super.AddModelwithImageBitmap("FilmUser", bt, p1, p, p2);
        return bn;
    }
}
