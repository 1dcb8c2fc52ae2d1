package com.synozo.salewinner.bean;

/**
 * What a CommonDialog hands to its listener: its title and the text entered.
 */
public class DialogBean {
	private String title;
	private String content;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
