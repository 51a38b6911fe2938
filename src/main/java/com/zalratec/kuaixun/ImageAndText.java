package com.zalratec.kuaixun;

/**
 * One list row: the address its thumbnail is loaded for, the title, and the article address that
 * gives the text preview and the report.
 */
public class ImageAndText {
	private String imageUrl;
	private String title;
	private String content;

	public ImageAndText(String imageUrl, String title, String content) {
		this.imageUrl = imageUrl;
		this.title = title;
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
