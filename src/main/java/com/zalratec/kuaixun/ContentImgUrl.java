/*
 * Carries one parsed report: text, image URL and neighbouring page URLs.
 */
package com.zalratec.kuaixun;

class ContentImgUrl {
	String content;
	String imgUrl;
	String nextUrl;
	String preUrl;
	
	public ContentImgUrl()
	{
		content=null;
		imgUrl=null;
		nextUrl=null;
		preUrl=null;
	}
}
