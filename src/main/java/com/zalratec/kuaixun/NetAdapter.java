/*
 * Downloads newspaper pages with Apache HttpClient and cuts report text, thumbnails and page links
 * out of their HTML by locating fixed marker strings. The get methods decode pages as gb2312,
 * strip tags into plain text, resolve links against mainscreen.baseUrl and shrink images to 80x80
 * thumbnails. Static fields hold state shared across threads: updating and updatingThreadNum count
 * AsyncImageLoader's text downloads, while exception and exceptionStr collect failures from
 * analysisNodes. Caught network and index errors become null, empty or "Error Response" results.
 */
package com.zalratec.kuaixun;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetAdapter {
	
	public static Date updateDate;
	public NetAdapter myNetAdapter;
	public static boolean updating=false;
	public static boolean updated=false;
	/**
	 * Text downloads in progress; loadTextFromUrl waits in 100 ms steps while it is above 50.
	 */
	public static int updatingThreadNum=0;
	public static int concurrencyNum=10;
	/**
	 * analysisNodes sets this and appends each caught exception's text to exceptionStr, so
	 * messages from successive failures accumulate.
	 */
	public static boolean exception=false;
	public static String exceptionStr="";
	protected static int maxThreadNum=10;
	// encodes a URL into a string free of '/', '-' and '.'
	public static String prepareUrl(String url)
	{
		if(url.startsWith("http://"))
			url=url.substring(7);
		url=url.replace("/","xiegang");
		url=url.replace("-","henggang");
		url=url.replace(".","dian");
		return url;
	}
	public static String restoreUrl(String url)
	{
		url=url.replace("dian",".");
		url=url.replace("henggang","-");
		url=url.replace("xiegang","/");
		return "http://"+url;
	}
	public static String testFrontPage() 
	{
		return "neterror";
	}
	/**
	 * Fetches baseUrl + node_2.htm, decoded with the platform charset, and walks the page entries
	 * between two fixed markers, counting each non-advertisement page in pageNum and deriving its
	 * node_*.htm name; any exception is recorded in the static exception fields.
	 */
	public static void analysisNodes(long paperID, String baseUrl) {
		int pageNum=0;
		String uriAPI = baseUrl+ "node_2.htm";
		HttpGet httpRequest = new HttpGet(uriAPI);  //连接api,httpRequest是请求体
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); //支持http/https协议，返回HttpReponse实体

			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{		
				
				byte[] byteResult = EntityUtils.toByteArray(httpResponse.getEntity());			
			    String strResult = new String(byteResult);	
			    
			    // If either marker is missing, indexOf gives -1 and substring throws, which the
			    // final Exception handler records.
			    String nodesStr=strResult.substring(strResult.indexOf("版面导航"),strResult.lastIndexOf("--版面预览--"));
			    String linkStr=nodesStr.substring(1);
			    for(int i=1;i<100&&nodesStr.indexOf("第")!=-1;i++)
			    {
			    	
		    		nodesStr=nodesStr.substring(nodesStr.indexOf("第"));
		    		String pageName=nodesStr.substring(nodesStr.indexOf("第"),nodesStr.indexOf("</a>"));
		    		nodesStr=nodesStr.substring(nodesStr.indexOf("</a>"));
		    		// skip advertisement pages
		    		if(pageName.indexOf("："+"广告")>-1)
		    			continue;
		    		else{ 
		    			// Worked example: if the text before the first match of the name ends with
		    			// href='node_5.htm'>, lastIndexOf finds node_5 and the suffix is added
		    			// back, giving node_5.htm.
		    			String pageUrlStr=linkStr.substring(0, linkStr.indexOf(pageName));
		    			pageUrlStr=pageUrlStr.substring(pageUrlStr.lastIndexOf("node_"),pageUrlStr.lastIndexOf(".htm"));
		    			pageUrlStr+=".htm";
		    			pageNum++;
		    		}
		    	}
	
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so its handler has to come first.
			e.printStackTrace();
			exception=true;
			exceptionStr+=e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			exception=true;
			exceptionStr+=e.toString();
		}catch (Exception e) {
			e.printStackTrace();
			exception=true;
			exceptionStr+=e.toString();
		}
	}
	/**
	 * Parses a report page: the text from the first <P> inside the founder-content block, plus a
	 * rank of text length plus four, tripled when a ../../../res/ image is referenced.
	 */
	public static void analysisReport(long reportID, String reportUrl) {
		HttpGet httpRequest = new HttpGet(reportUrl);  //连接api,httpRequest是请求体
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); //支持http/https协议，返回HttpReponse实体

			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{		
				
				byte[] byteResult = EntityUtils.toByteArray(httpResponse.getEntity());	
			    String strResult = new String(byteResult);	
			    // Keeps the opening tag. Without the tag the substring throws, and the last handler
			    // below catches that.
			    String contentStr = strResult.substring(strResult.indexOf("<founder-content>"),strResult.indexOf("</founder-content>"));
			    contentStr = contentStr.substring(contentStr.indexOf("<P>"));
			    contentStr=contentStr.replaceAll("<P>", "\n");
			    contentStr=contentStr.replaceAll("</P>", " ");
			    contentStr=contentStr.replaceAll("&nbsp;", "  ");
			    // Two rounds of newline-then-space trimming: " \n\n x" becomes "x", but "\n \n
			    // \nx" keeps "\nx".
			    while(contentStr.startsWith("\n"))
			    	contentStr=contentStr.substring("\n".length());
			    while(contentStr.startsWith(" "))
			    	contentStr=contentStr.substring(" ".length());
			    while(contentStr.startsWith("\n"))
			    	contentStr=contentStr.substring("\n".length());
			    while(contentStr.startsWith(" "))
			    	contentStr=contentStr.substring(" ".length());
			    // For example 200 characters of text give 204, and 612 if an image is found below.
			    int reportRank=("    "+contentStr).length();
			    if(strResult.indexOf("../../../res/")!=-1)
			    {
			    	String imageUrl = strResult.substring(strResult.indexOf("../../../res/"));
					imageUrl = prepareUrl("http://e.chengdu.cn"+imageUrl.substring(8,imageUrl.indexOf(".jpg")+4));
					reportRank*=3;
			    }
		
			}else{
				
				String e = "Error Response: "+ httpResponse.getStatusLine().toString();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the text inside <SPAN id=zoom>, decoded as gb2312, with tags stripped and blank
	 * lines collapsed. Non-200 gives "Error Response: …", a network error or a page without the
	 * markers gives null.
	 */
	public static String getMiniReportByUrl(String reportUrl)
	{
		String contentStr = null;
		try {
			HttpGet httpRequest = new HttpGet(reportUrl);  //连接api,httpRequest是请求体
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); //支持http/https协议，返回HttpReponse实体
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				
				
				String strResult = EntityUtils.toString(httpResponse.getEntity(),"gb2312");	
			    
			    // Without the opening marker, indexOf gives -1 and the cut starts 13 characters
			    // into the page; a missing </SPAN> throws and gives null.
			    contentStr=strResult.substring(strResult.indexOf("<SPAN id=zoom>")+"<SPAN id=zoom>".length());
			    contentStr=contentStr.substring(0,contentStr.indexOf("</SPAN>"));
				contentStr=contentStr.replaceAll("<P>", "");
				// Paragraph ends and &nbsp; become newlines before the tag loop so they survive
				// it; a \r\n pair becomes two newlines, merged by the loop below.
				contentStr=contentStr.replaceAll("</P>", "\n");
				contentStr=contentStr.replaceAll("\r", "\n");
				contentStr=contentStr.replaceAll("<BR>", "");
				contentStr=contentStr.replaceAll("&nbsp;", "\n");
				// strip remaining tags; the tag ends at the first '>' after its '<', and a '<' with no
				// '>' after it is dropped alone
				while(contentStr.contains("<"))
				{
					int tagStart=contentStr.indexOf("<");
					int tagEnd=contentStr.indexOf(">", tagStart);
					// Example: a<b>c becomes ac, and a<b becomes ab.
					contentStr=contentStr.substring(0, tagStart)+contentStr.substring(tagEnd==-1 ? tagStart+1 : tagEnd+1);
				}
				// String.replace does not rescan its output, so three newlines become two on one
				// pass; the loop repeats until none are adjacent.
				while(contentStr.contains("\n\n"))
					contentStr=contentStr.replace("\n\n", "\n");
				// The first leading newline becomes two full-width spaces, indenting the first
				// paragraph.
				if(contentStr.startsWith("\n"))
					contentStr=contentStr.replaceFirst("\n", "　　");
				
			}else{
				
				contentStr = "Error Response: "+ httpResponse.getStatusLine().toString();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			contentStr = null;
		}
		return contentStr;
	}
	/**
	 * Like getMiniReportByUrl, but also removes navigation text and [0]–[9] markers and extracts
	 * the previous and next page links. Never returns null: imgUrl stays empty and any caught
	 * failure leaves empty strings.
	 */
	public static ContentImgUrl getReportByUrl(String reportUrl) {
		ContentImgUrl myContentImgUrl=new ContentImgUrl();
		String imgUrl="";
		String contentStr = "";
		String nextUrl="";
		String preUrl="";
		try {
			HttpGet httpRequest = new HttpGet(reportUrl);
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); //支持http/https协议，返回HttpReponse实体

			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{		
				
				String strResult = EntityUtils.toString(httpResponse.getEntity(),"gb2312");			
			    contentStr=strResult.substring(strResult.indexOf("<SPAN id=zoom>")+"<SPAN id=zoom>".length());
			    contentStr=contentStr.substring(0,contentStr.indexOf("</SPAN>"));
				contentStr=contentStr.replaceAll("<P>", "");
				contentStr=contentStr.replaceAll("</P>", "\n");
				contentStr=contentStr.replaceAll("\r", "\n");
				contentStr=contentStr.replaceAll("<BR>", "");
				contentStr=contentStr.replaceAll("&nbsp;", "\n");
				

				while(contentStr.contains("<"))
				{
					int tagStart=contentStr.indexOf("<");
					int tagEnd=contentStr.indexOf(">", tagStart);
					contentStr=contentStr.substring(0, tagStart) + contentStr.substring(tagEnd==-1 ? tagStart+1 : tagEnd+1);
				}
				
				// Here the indent is applied before newlines are merged, so \n\nText becomes two
				// full-width spaces, a newline and Text.
				if(contentStr.startsWith("\n"))
					contentStr=contentStr.replaceFirst("\n", "　　");
				if(contentStr.contains("下一页"))
					contentStr=contentStr.replace("下一页","");
				if(contentStr.contains("上一页"))
					contentStr=contentStr.replace("上一页","");
				// Only single-digit markers go: [3] is removed but [10] stays.
				for(int i=0;i<10;i++)
				{
					if(contentStr.contains("["+i+"]"))
						contentStr=contentStr.replace("["+i+"]","");
				}
				while(contentStr.contains(" \n"))
					contentStr=contentStr.replace(" \n","\n");
				while(contentStr.contains("\n\n"))
					contentStr=contentStr.replace("\n\n","\n");
				// The link markers are searched in the raw HTML after the opening span marker, not
				// in the cleaned text.
				if(strResult.substring(strResult.indexOf("<SPAN id=zoom>")+"<SPAN id=zoom>".length()).contains("下一页"))
				{
					nextUrl=strResult.substring(strResult.indexOf("<SPAN id=zoom>")+"<SPAN id=zoom>".length());
					nextUrl=nextUrl.substring(0,nextUrl.indexOf("下一页"));
					nextUrl=nextUrl.substring(nextUrl.lastIndexOf("a href='"));
					// Example: ...<a href='p2.htm'>marker gives the slice a href='p2.htm'>, and
					// the text between its first and last quotes, p2.htm, is appended to
					// mainscreen.baseUrl.
					nextUrl=nextUrl.substring(nextUrl.indexOf("'")+1,nextUrl.lastIndexOf("'"));
					nextUrl=mainscreen.baseUrl+nextUrl;
				}
				if(strResult.substring(strResult.indexOf("<SPAN id=zoom>")+"<SPAN id=zoom>".length()).contains("上一页"))
				{
					preUrl=strResult.substring(strResult.indexOf("<SPAN id=zoom>")+"<SPAN id=zoom>".length());
					preUrl=preUrl.substring(0,preUrl.indexOf("上一页"));
					preUrl=preUrl.substring(preUrl.lastIndexOf("a href='"));
					preUrl=preUrl.substring(preUrl.indexOf("'")+1,preUrl.lastIndexOf("'"));
					preUrl=mainscreen.baseUrl+preUrl;
				}
			}else{
				
				contentStr = "Error Response: "+ httpResponse.getStatusLine().toString();
			}
			myContentImgUrl.content=contentStr;
			myContentImgUrl.imgUrl=imgUrl;
			myContentImgUrl.nextUrl=nextUrl;
			myContentImgUrl.preUrl=preUrl;
			return myContentImgUrl;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			// Partial results are discarded, so a page that fails mid-parse yields empty text and
			// links.
			contentStr = "";
			nextUrl = "";
			preUrl = "";
		}
		myContentImgUrl.content=contentStr;
		myContentImgUrl.imgUrl=imgUrl;
		myContentImgUrl.nextUrl=nextUrl;
		myContentImgUrl.preUrl=preUrl;
		return myContentImgUrl;
	}
	/**
	 * Null when the page has no "<IMG" or its markers, or decoding fails; otherwise the image is
	 * cropped to an 80x80 square.
	 */
	public static Drawable getMiniImageByUrl(String url) {
		String imgUrl="";
		url=url.replace(" IMG", "");
		
		Drawable miniImage=null;
		try {
			HttpGet httpRequest = new HttpGet(url);  //连接api,httpRequest是请求体
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); //支持http/https协议，返回HttpReponse实体
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				
				String strResult = EntityUtils.toString(httpResponse.getEntity(),"gb2312");	
			    String contentStr=strResult.substring(strResult.indexOf("<SPAN id=zoom>")+"<SPAN id=zoom>".length());
			    contentStr=contentStr.substring(0,contentStr.indexOf("</SPAN>"));

				// The image address is the first src=" value in the span, taken as relative to
				// mainscreen.baseUrl.
				if(contentStr.contains("<IMG"))
				{
					imgUrl=contentStr.substring(contentStr.indexOf("src=\"")+"src=\"".length());
					imgUrl=imgUrl.substring(0,imgUrl.indexOf("\""));
					imgUrl=mainscreen.baseUrl+imgUrl;
			    	// The image itself is read with HttpURLConnection, and createFromStream yields
			    	// null for data it cannot decode.
			    	HttpURLConnection conn = (HttpURLConnection)new URL(imgUrl).openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
			    	miniImage=Drawable.createFromStream(bis,"src");
					bis.close();
					is.close();
					if(miniImage==null)
						return null;
					miniImage=zoomDrawable(miniImage,80,80);
				}
		
			}
			return miniImage;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return miniImage;
	}
	//缩放图片    
    static Drawable zoomDrawable(Drawable drawable, int w, int h)   
    {  
        // Crops the centred square whose side is the shorter edge and scales it by the target over
        // that edge. With w=h=80, a 200x100 image is cut from x=50 as 100x100 and scaled by 0.8 to
        // 80x80; a 100x300 image is cut from y=100.
        int width = drawable.getIntrinsicWidth();   
        int height = drawable.getIntrinsicHeight();       
        Bitmap oldbmp = drawableToBitmap(drawable);   // drawable转换成bitmap  
        Matrix matrix = new Matrix();   // 创建操作图片用的Matrix对象  
        float scaleWidth = ((float)w / width);   // 计算缩放比例  
        float scaleHeight = ((float)h / height);  
        Bitmap newbmp;   //截图图片
        BitmapDrawable drawable1;   
        if(width>height)
        {
        	matrix.postScale(scaleHeight, scaleHeight);   // 设置缩放比例  
        	newbmp = Bitmap.createBitmap(oldbmp, (width-height)/2, 0, height, height, matrix, true);   // 建立新的bitmap，其内容是对原bitmap的缩放后的图
        	drawable1= new BitmapDrawable(newbmp);   // 把bitmap转换成drawable并返回  
        }
        else
        {
        	matrix.postScale(scaleWidth, scaleWidth);   // 设置缩放比例  
        	newbmp = Bitmap.createBitmap(oldbmp,0, (height-width)/2, width,width, matrix, true);   // 建立新的bitmap，其内容是对原bitmap的缩放后的图片
        	drawable1= new BitmapDrawable(newbmp);   // 把bitmap转换成drawable并返回
        }
        return drawable1;   
    }        
	    
	    
	    //drawable转换成bitmap  
    static Bitmap drawableToBitmap(Drawable drawable) {   
         // A drawable without intrinsic size reports -1, which Bitmap.createBitmap rejects.
         int width = drawable.getIntrinsicWidth();   
         int height = drawable.getIntrinsicHeight();   
        // 取drawable的颜色格式   
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888    
                : Bitmap.Config.RGB_565;   
        // 建立对应bitmap   
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);   
        // 建立对应bitmap的画布   
        Canvas canvas = new Canvas(bitmap);   
        // Bounds set to the full bitmap so draw fills all of it rather than the drawable's
        // previous bounds.
        drawable.setBounds(0, 0, width, height);   
        // 把drawable内容画到画布中   
        drawable.draw(canvas);   
        return bitmap;   
    }
}
