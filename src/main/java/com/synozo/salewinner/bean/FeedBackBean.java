package com.synozo.salewinner.bean;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One feedback entry with the reply to it (feedback/list). headImg is relative to HttpConfig.HTTPIP;
 * headBp caches the loaded image and is not part of the JSON.
 */
public class FeedBackBean {
	private String name;
	private String addTime;
	private String content;
	private String reply;
	private String headImg;
	@JSONField(serialize = false, deserialize = false)
	private Bitmap headBp;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public Bitmap getHeadBp() {
		return headBp;
	}

	public void setHeadBp(Bitmap headBp) {
		this.headBp = headBp;
	}
}
