/*
 * Holds an image message's urls, size and content type. The three-argument constructor fills it
 * for sending an image: it uses the same url for the big and preview views and sets content_type
 * to "image/normal", the value that ChatAssistant.isImage tests. The no-argument constructor
 * leaves every field null for parsing.
 */
package com.app.model.protocol.bean;

public class Image {
	private String content;
	private String size;
	private String big_url;
	private String preview_url;
	private String content_type;
	private String fileOssUrl;

	public Image() {

	}

	public Image( String big_url, String size,String fileOssUrl) {
		this.content_type =  "image/normal";
		this.big_url = big_url;
		// The preview starts as the full image url, since the constructor has no separate preview
		// value.
		this.preview_url = big_url;
		this.size = size;
		this.fileOssUrl = fileOssUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getBig_url() {
		return big_url;
	}

	public void setBig_url(String big_url) {
		this.big_url = big_url;
	}

	public String getPreview_url() {
		return preview_url;
	}

	public void setPreview_url(String preview_url) {
		this.preview_url = preview_url;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getFileOssUrl() {
		return fileOssUrl;
	}

	public void setFileOssUrl(String fileOssUrl) {
		this.fileOssUrl = fileOssUrl;
	}
}
