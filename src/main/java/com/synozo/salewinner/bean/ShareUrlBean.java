package com.synozo.salewinner.bean;

/**
 * The page to share, from share/generateStaticXcode.
 */
public class ShareUrlBean {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
