/*
 * Shows one report whose title and content arrive in static fields, which the list screen sets
 * before starting this activity. When the content is an address beginning with "http",
 * RefreshContent fetches the page on a worker thread. It hands a RefreshContentT2 to onReceived,
 * which runs it on the UI thread to fill in the text and the next and previous links. The progress
 * dialog shown in onStart or onClick stays up until that text is set. Tapping next or previous
 * puts the stored link into reportContent and repeats the same fetch.
 */
package com.zalratec.kuaixun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

public class ReportScreen extends Activity implements Receive, OnClickListener{
    /**
     * Read by onStart for the heading. It keeps its value until the list screen writes it again.
     */
    public static String reportTitle;
    /**
     * Either an address, which is fetched, or text that is shown as is. onClick overwrites it with
     * the chosen link, and it must not be null when onStart runs.
     */
    public static String reportContent;
    public static String imageUrl;
    /**
     * Holds the link from the last loaded page, or "" when that page had none. onClick clears both
     * links before each fetch.
     */
    public static String nextUrl;
    public static String preUrl;
    /**
     * Static so RefreshContentT2 can dismiss whichever dialog was last shown, from onStart or
     * onClick.
     */
    public static ProgressDialog myProgressDialog;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reportscreen);
    }
    
    public void onStart() {
        super.onStart();
        // A dialog still showing from a fetch that began before the screen was left goes first.
        if(myProgressDialog!=null)
        	myProgressDialog.dismiss();
        myProgressDialog  = ProgressDialog.show(this,getString(R.string.app_name),"正在更新，请稍候...");
        TextView myTitleTV = (TextView) findViewById(R.id.reporttitle);
        TextView myContentTV = (TextView) findViewById(R.id.reportcontent);
        TextView myButtonNext = (TextView) findViewById(R.id.nextpage);
        myButtonNext.setOnClickListener(this);
        TextView myButtonPre = (TextView) findViewById(R.id.prepage);
        myButtonPre.setOnClickListener(this);
        ImageView myImageIV = (ImageView) findViewById(R.id.reportimg);
        myTitleTV.setText(reportTitle);
        myTitleTV.setTypeface(Typeface.SANS_SERIF);
        ScrollView myScrollView = (ScrollView) findViewById(R.id.contentsv);
        // Resets the scroll position so a new report opens at its top.
        myScrollView.scrollTo(0, 0);
        if(reportContent.startsWith("http")){
        	RefreshContent myRefreshContent = new RefreshContent(this,myContentTV,myButtonNext,myButtonPre,myImageIV,myScrollView);
        	myRefreshContent.start();
        }else{
    	    myContentTV.setText(reportContent);
    	    myProgressDialog.dismiss();
        }
     
    }
    
    
    /**
     * Worker thread for the network fetch. It must not touch views, so it hands a RefreshContentT2
     * to the callback, which runs it on the UI thread.
     */
    private class RefreshContent extends Thread{
    	Receive callback;
    	TextView textViewContent;
    	TextView textViewNext;
    	TextView textViewPre;
        ScrollView myScrollView;

    	public RefreshContent(Receive callback, TextView textViewContent,
    			TextView textViewNext, TextView textViewPre,
    			ImageView imageViewImg,ScrollView myScrollView) {
    		super();
    		this.textViewPre=textViewPre;
    		this.textViewNext=textViewNext;
    		this.callback = callback;
    		this.textViewContent = textViewContent;
            this.myScrollView= myScrollView;
    	}


    	public void run(){
    		ContentImgUrl reportContentImgUrl;
    		
    		// A blocking network call, so it runs on this worker thread. It reads the static
    		// reportContent at the time run executes.
    		reportContentImgUrl = NetAdapter.getReportByUrl(reportContent);
    		

    		// Carries the captured views so they can be updated once control is back on the UI
    		// thread.
    		RefreshContentT2 myRefreshContentT2 = new RefreshContentT2(textViewContent,textViewNext,textViewPre,reportContentImgUrl,myScrollView);

    		//取得的内容显示在界面上
    		callback.onReceived(myRefreshContentT2);
    	}

    }
    
    private class RefreshContentT2 implements Runnable{
    	TextView textViewContent;
    	TextView textViewNext;
    	TextView textViewPre;
    	ContentImgUrl reportContentImgUrl;
        ScrollView myScrollView;
		public RefreshContentT2(TextView textViewContent, TextView textViewNext,
				TextView textViewPre, ContentImgUrl reportContentImgUrl,ScrollView myScrollView) {
			super();
			this.textViewContent = textViewContent;
			this.textViewNext = textViewNext;
			this.textViewPre = textViewPre;
			this.reportContentImgUrl = reportContentImgUrl;
			this.myScrollView =myScrollView;
		}
		public void run(){
			textViewContent.setText(reportContentImgUrl.content);
			myScrollView.scrollTo(0, 0);
			if (reportContentImgUrl.nextUrl.startsWith("http")){
				nextUrl = reportContentImgUrl.nextUrl;
				
				textViewNext.setEnabled(true);
				textViewNext.setVisibility(View.VISIBLE);
			}else{
				nextUrl = "";
				textViewNext.setEnabled(false);
				textViewNext.setVisibility(View.INVISIBLE);
			}
			if(reportContentImgUrl.preUrl.startsWith("http")){
				preUrl = reportContentImgUrl.preUrl;
				
				textViewPre.setEnabled(true);
				textViewPre.setVisibility(View.VISIBLE);
			}else{
				preUrl = "";
				textViewPre.setEnabled(false);
				textViewPre.setVisibility(View.INVISIBLE);
			}
			// Comes last, so the dialog closes only after the text and both buttons are updated.
			myProgressDialog.dismiss();
		}
    	
    	
    }

	@Override
	public void onReceived(Runnable action) {
		// runOnUiThread runs the action at once when called on the UI thread and posts it
		// otherwise.
		runOnUiThread(action);
	}

	/**
	 * Both links are cleared before the fetch and set again by RefreshContentT2 from the new page.
	 * A button whose link is "" just shows empty content and closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		// Each branch below closes this dialog, either directly or through RefreshContentT2.
		myProgressDialog  = ProgressDialog.show(this,getString(R.string.app_name),"正在更新，请稍候...");
		
		TextView myContentTV = (TextView) findViewById(R.id.reportcontent);
		TextView myButtonNext = (TextView) findViewById(R.id.nextpage);
		TextView myButtonPre = (TextView) findViewById(R.id.prepage);
		ImageView myImageIV = (ImageView) findViewById(R.id.reportimg);
        ScrollView myScrollView = (ScrollView) findViewById(R.id.contentsv);
		switch (v.getId()){
			case R.id.nextpage:
				// The link must be read before both links are cleared on the next two lines.
				reportContent=nextUrl;
				nextUrl = "";
				preUrl ="";
				if(reportContent.startsWith("http")){
					RefreshContent myRefreshContent = new RefreshContent(this,myContentTV,myButtonNext,myButtonPre,myImageIV,myScrollView);
					myRefreshContent.start();
				}else{
			    	myContentTV.setText(reportContent);
			    	myProgressDialog.dismiss();
			    }
				break;
			case R.id.prepage:
				reportContent=preUrl;
				nextUrl = "";
				preUrl ="";
				if(reportContent.startsWith("http")){
					RefreshContent myRefreshContent = new RefreshContent(this,myContentTV,myButtonNext,myButtonPre,myImageIV,myScrollView);
					myRefreshContent.start();
				}else{
			    	myContentTV.setText(reportContent);
			    	myProgressDialog.dismiss();
			    }
				break;
		
		}
		
		
	}
}
