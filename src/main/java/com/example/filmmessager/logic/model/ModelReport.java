/*
 * Report record naming the reporting and reported member IDs, a type and sub-type code, text
 * content, an image reference and a time string. All seven fields carry @Expose for Gson. Unlike
 * the other models here it is not Serializable.
 */
package com.example.filmmessager.logic.model;

import com.google.gson.annotations.Expose;

public class ModelReport {
	@Expose
	private int ReportMemberId;
	@Expose
	private int ReportedMemberId;
	/**
	 * Type and TypeDetail are plain ints; nothing here checks them or how they pair.
	 */
	@Expose
	private int Type;
	@Expose
	private int TypeDetail;
	@Expose
	private String ReportContent;
	@Expose
	private String ReportImage;
	/**
	 * The time stays a string with no format check.
	 */
	@Expose
	private String RiseTime;

	public int getReportMemberId() {
		return ReportMemberId;
	}

	public void setReportMemberId(int reportMemberId) {
		ReportMemberId = reportMemberId;
	}

	public int getReportedMemberId() {
		return ReportedMemberId;
	}

	public void setReportedMemberId(int reportedMemberId) {
		ReportedMemberId = reportedMemberId;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getTypeDetail() {
		return TypeDetail;
	}

	public void setTypeDetail(int typeDetail) {
		TypeDetail = typeDetail;
	}

	public String getReportContent() {
		return ReportContent;
	}

	public void setReportContent(String reportContent) {
		ReportContent = reportContent;
	}

	public String getReportImage() {
		return ReportImage;
	}

	public void setReportImage(String reportImage) {
		ReportImage = reportImage;
	}

	public String getRiseTime() {
		return RiseTime;
	}

	public void setRiseTime(String riseTime) {
		RiseTime = riseTime;
	}

}
