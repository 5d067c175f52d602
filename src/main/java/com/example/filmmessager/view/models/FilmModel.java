/*
 * Film details: title, synopsis, poster, score, director, cast, length in minutes, language and
 * its comments as FilmCommentModel items. The class has getters only and no @Expose, so nothing in
 * it changes a film once its fields hold values.
 */
package com.example.filmmessager.view.models;

import java.util.List;

////////////////////////////////////////////////
//
// 电影对象
//
////////////////////////////////////////////////
public class FilmModel {
	private int Id;
	private String Title;
	// 简介
	private String Content;
	// 海报
	private String Pictures;
	// 评分
	private double Points;
	// 导演
	private String Director;
	// 主演
	private String Action;
	// 时长（分钟）
	private int Duration;
	private String Language;
	// 评论集合
	private List<FilmCommentModel> listfdisview;

	public int getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getContent() {
		return Content;
	}

	public String getPictures() {
		return Pictures;
	}

	/**
	 * The score is a double here, unlike the int Points of a single comment.
	 */
	public double getPoints() {
		return Points;
	}

	public String getDirector() {
		return Director;
	}

	public String getAction() {
		return Action;
	}

	public int getDuration() {
		return Duration;
	}

	public String getLanguage() {
		return Language;
	}

	/**
	 * Returns the stored list itself, which is null when no comments were ever assigned.
	 */
	public List<FilmCommentModel> getListfdisview() {
		return listfdisview;
	}

}
