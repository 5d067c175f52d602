/*
 * Request model for a password change with three exposed String fields. They are public and also
 * have accessors, so callers may set them either way, and Gson writes them under the field names.
 */
package com.example.filmmessager.view.models;

import com.google.gson.annotations.Expose;

public class ModelPwdUpdate {
	@Expose
	public String OrgUserName;
    @Expose
    public String OrgUserPwd;
    @Expose
    public String UserPwd;

    
    public String getOrgUserName() {
		return OrgUserName;
	}

	public void setOrgUserName(String orgUserName) {
		OrgUserName = orgUserName;
	}

	public String getOrgUserPwd() {
		return OrgUserPwd;
	}

	public void setOrgUserPwd(String orgUserPwd) {
		OrgUserPwd = orgUserPwd;
	}

	public String getUserPwd() {
		return UserPwd;
	}

	public void setUserPwd(String userPwd) {
		UserPwd = userPwd;
	}
    
}
