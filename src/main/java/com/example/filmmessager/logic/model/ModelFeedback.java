/*
 * Holds one feedback entry as a title and a content string. Both fields carry @Expose, so Gson
 * includes them in JSON even when it is set to require that annotation.
 */
package com.example.filmmessager.logic.model;

import com.google.gson.annotations.Expose;

////////////////////////////////////////////////
//
// 意见反馈对象
//
////////////////////////////////////////////////
public class ModelFeedback {
	// 标题（反馈用户编号）
	@Expose
	private String Title;
	// 反馈内容
	@Expose
	private String Content;

	public void setTitle(String title) {
		Title = title;
	}

	public void setContent(String content) {
		Content = content;
	}

}
