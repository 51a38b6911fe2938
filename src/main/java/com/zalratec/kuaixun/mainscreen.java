/*
 * Lists up to ten headlines scraped from a category index page and opens the chosen one in
 * ReportScreen. onCreate loads the first category, and each category button sets the heading and
 * loads another one. Every load runs getData on a new thread, stores the result in the static
 * listData, then hands a runnable to onReceived. That runnable builds a fresh adapter on the UI
 * thread and closes the progress dialog. A row tap copies that entry's fields into ReportScreen's
 * static fields before starting it.
 */
package com.zalratec.kuaixun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.youmi.android.AdManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class mainscreen extends Activity implements Receive,OnClickListener{
	/**
	 * Prefixed to each relative href that getData extracts.
	 */
	static String baseUrl ="http://cankaoa.com";
	ListView mainList;
	/**
	 * The whole list is replaced by each load. It is written on a worker thread and read by the
	 * adapter and by the row-tap thread.
	 */
	static List<ImageAndText> listData;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        mainList=(ListView) findViewById(R.id.reportlist);
    	
    	TextView myTVbuttonckyg = (TextView) findViewById(R.id.buttonckyg);
    	myTVbuttonckyg.setOnClickListener(this);
    	ImageView myIVbuttonckyg = (ImageView) findViewById(R.id.buttonckyg2);
    	myIVbuttonckyg.setOnClickListener(this);
    	TextView myTVbuttoncjck = (TextView) findViewById(R.id.buttoncjck);
    	myTVbuttoncjck.setOnClickListener(this);
    	ImageView myIVbuttoncjck= (ImageView) findViewById(R.id.buttoncjck2);
    	myIVbuttoncjck.setOnClickListener(this);
    	TextView myTVbuttongjck = (TextView) findViewById(R.id.buttongjck);
    	myTVbuttongjck.setOnClickListener(this);
    	ImageView myIVbuttongjck= (ImageView) findViewById(R.id.buttongjck2);
    	myIVbuttongjck.setOnClickListener(this);
    	TextView myTVbuttonhxla = (TextView) findViewById(R.id.buttonhxla);
    	myTVbuttonhxla.setOnClickListener(this);
    	ImageView myIVbuttonhxla= (ImageView) findViewById(R.id.buttonhxla2);
    	myIVbuttonhxla.setOnClickListener(this);
    	TextView myTVbuttonjsck = (TextView) findViewById(R.id.buttonjsck);
    	myTVbuttonjsck.setOnClickListener(this);
    	ImageView myIVbuttonjsck= (ImageView) findViewById(R.id.buttonjsck2);
    	myIVbuttonjsck.setOnClickListener(this);
    	TextView myTVbuttonlwkzz = (TextView) findViewById(R.id.buttonlwkzz);
    	myTVbuttonlwkzz.setOnClickListener(this);
    	ImageView myIVbuttonlwkzz= (ImageView) findViewById(R.id.buttonlwkzz2);
    	myIVbuttonlwkzz.setOnClickListener(this);
    	TextView myTVbuttonsdbd = (TextView) findViewById(R.id.buttonsdbd);
    	myTVbuttonsdbd.setOnClickListener(this);
    	ImageView myIVbuttonsdbd= (ImageView) findViewById(R.id.buttonsdbd2);
    	myIVbuttonsdbd.setOnClickListener(this);
    	TextView myTVbuttonylck = (TextView) findViewById(R.id.buttonylck);
    	myTVbuttonylck.setOnClickListener(this);
    	ImageView myIVbuttonylck= (ImageView) findViewById(R.id.buttonylck2);
    	myIVbuttonylck.setOnClickListener(this);
        
	   //for our-app,ckyg is  cankaobao
        String url="http://cankaoa.com/Article/cankaobao/Index.html";
        // Final so the posted runnable can close this dialog once the list is shown.
        final ProgressDialog myProgressDialog;
		myProgressDialog  = ProgressDialog.show(this,getString(R.string.app_name),"正在更新，请稍候...");
		final String urlF=url;
		final mainscreen mainscreen1 = this;
		new Thread(){
			public void run(){
				// The HTTP request blocks, so it stays on this thread, and only the posted
				// runnable touches views.
				listData = getData(urlF);
				mainscreen1.onReceived(new Runnable(){
					public void run(){
						ImageAndTextListAdapter adapter = new ImageAndTextListAdapter(mainscreen1,listData,mainList);
						mainList.setEnabled(true);
						mainList.setAdapter(adapter);//add the adapter to listview
						myProgressDialog.dismiss();
					}
				});
			}
		}.start();
		
			//绑定/设置 监听器
			  // A tap copies the item's title, content and image address into ReportScreen's
			  // static fields. It then posts OpenReportT2, so the fields are set before
			  // ReportScreen.onStart reads them.
			  OnItemClickListener myOnItemClickListener =new OnItemClickListener()
			   {
				   @Override
				   public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						   long arg3) 
				   {
					   OpenReport myOpenReport = new OpenReport(position, mainscreen.this,mainscreen.this);
					   myOpenReport.start();
				   }
				   
				   	class OpenReport extends Thread {
						int position;
						Receive callback;
						Context context;

						public OpenReport(int position, Receive callback,
								Context context) {
							super();
							this.position = position;
							this.callback = callback;
							this.context = context;
						}

						public void run() {
							String reportTitle;
							String reportContent;
							String imageUrl;
							// position indexes whichever list listData holds when run executes.
							reportTitle = listData.get(position).getTitle();
							reportContent = listData.get(position).getContent();
							imageUrl = listData.get(position).getImageUrl();
							// 内容传递
							ReportScreen.reportTitle = reportTitle;
							ReportScreen.reportContent = reportContent;
							ReportScreen.imageUrl = imageUrl;
							// 页面传递
							OpenReportT2 myOpenReportT2 = new OpenReportT2(context);
							callback.onReceived(myOpenReportT2);
						}
					}

				   	class OpenReportT2 implements Runnable {
						Context context;
						public OpenReportT2(Context context) {
							super();
							this.context = context;
						}
						public void run() {
							Intent intent = new Intent();
							// 内容设定
							intent.setComponent(new ComponentName(context,
									ReportScreen.class));
							// 获取内容并转到新的页面
							startActivity(intent);
						}
					}
			   } ;
			mainList.setOnItemClickListener(myOnItemClickListener);  
		AdManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", 30, false, " 1.0");
     }
	
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onReceived(Runnable action) {
		runOnUiThread(action);
	}

	@Override
	public void onClick(View view) {
		final ProgressDialog myProgressDialog;
		myProgressDialog  = ProgressDialog.show(this,getString(R.string.app_name),"正在更新，请稍候...");
		// Stays disabled until the posted runnable has set the new adapter.
		mainList.setEnabled(false);
		String url=null;
		TextView myTVTitle = (TextView) findViewById(R.id.cankaonavi);
		// Each category has a text and an image button that share one case. The pair picks the
		// heading and the index page to load.
		switch(view.getId()){

			case R.id.buttonckyg2:
			case R.id.buttonckyg:
				myTVTitle.setText("外媒头条");
				url="http://cankaoa.com/Article/cankaobao/Index.html";
				break;
			case R.id.buttonjsck2:
			case R.id.buttonjsck:
				myTVTitle.setText("军事快讯");
				url="http://cankaoa.com/Article/junshicankao/Index.html";
				break;
			case R.id.buttoncjck2:
			case R.id.buttoncjck:
				myTVTitle.setText("财经快讯");
				url="http://cankaoa.com/Article/caijingcankao/Index.html";
				break;
			case R.id.buttongjck2:
			case R.id.buttongjck:
				myTVTitle.setText("国际快讯");
				url="http://cankaoa.com/Article/guoji/Index.html";
				break;
			case R.id.buttonylck2:
			case R.id.buttonylck:
				myTVTitle.setText("娱乐快讯");
				url="http://cankaoa.com/Article/yule/Index.html";
				break;
			case R.id.buttonhxla2:
			case R.id.buttonhxla:
				myTVTitle.setText("港澳快讯");
				url="http://cankaoa.com/Article/haixia/Index.html";
				break;
			case R.id.buttonsdbd2:
			case R.id.buttonsdbd:
				myTVTitle.setText("深度报道");
				url="http://cankaoa.com/Article/shendu/Index.html";
				break;
			case R.id.buttonlwkzz2:
			case R.id.buttonlwkzz:
				myTVTitle.setText("老外看中国");
				url="http://cankaoa.com/Article/waiguoren/Index.html";
				break;
			
		 }
         		
		 final String urlF=url;		
		final mainscreen mainscreen1 = this;
		// Same load as in onCreate, but it closes the dialog shown by this click.
		new Thread(){
			public void run(){
				listData = getData(urlF);
				mainscreen1.onReceived(new Runnable(){
					public void run(){
						ImageAndTextListAdapter adapter = new ImageAndTextListAdapter(mainscreen1,listData,mainList);
						mainList.setEnabled(true);
						mainList.setAdapter(adapter);//add the adapter to listview
						myProgressDialog.dismiss();
					}
				});
			}
		}.start();
		 

	}
	/**
	 * Returns at most ten entries. A status other than 200, or any exception while fetching or
	 * parsing, gives an empty or partial list instead of an error.
	 */
	private List<ImageAndText> getData(String url)  {
		List<ImageAndText> list = new ArrayList<ImageAndText>(); 
		final HttpGet httpRequest = new HttpGet(url);
		try{
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == 200) 
			{
				// The body is decoded as GB2312 rather than the response's declared charset.
				String strResult = EntityUtils.toString(httpResponse.getEntity(),"gb2312"); 
				// Keeps only the text from the middle div marker up to the page div marker, so
				// links outside the article list are not split.
				String nodesStr = strResult.substring(strResult.indexOf("<div class=\"middle\">"));
				nodesStr= nodesStr.substring(0,nodesStr.indexOf("<div id=\"page\">"));
				// Skipping five characters past the first marker means that the first piece starts
				// inside the first anchor. Splitting on the marker then gives one piece per
				// anchor.
				String nodesList[]=nodesStr.substring(nodesStr.indexOf("<a class=")+5).split("<a class=");
				// The count is capped at ten, so 14 pieces give 10 entries and 3 pieces give 3.
				for (int i =0;i<(nodesList.length>10?10:nodesList.length);i++){
					String tempNode = nodesList[i];
					// From the first "href", the text between the next pair of quotes is taken.
					// For example, href="/Article/a.html" becomes baseUrl + "/Article/a.html".
					String nodeURL = tempNode.substring(tempNode.indexOf("href"));
					nodeURL = nodeURL.substring(nodeURL.indexOf("\"")+1);
					nodeURL = nodeURL.substring(0,nodeURL.indexOf("\""));
					nodeURL = baseUrl+nodeURL;
					
					// Same quote extraction for the title, then &nbsp; becomes a space and &quot;
					// a double quote.
					String nodeName = tempNode.substring(tempNode.indexOf("title"));
					nodeName = nodeName.substring(nodeName.indexOf("\"")+1);
					nodeName = nodeName.substring(0,nodeName.indexOf("\""));
					//&nbsp; "&quot;"
					nodeName=nodeName.replace("&nbsp;", " ").replaceAll("&quot;", "\"");
					// Receives the link with " IMG" appended, the cleaned title and the link
					// itself.
					ImageAndText myImageAndText = new ImageAndText(nodeURL+" IMG", nodeName,nodeURL);
					list.add(myImageAndText);
				}
				return list;
			}  
		} catch (ClientProtocolException e)
		{ 
		} catch (IOException e) 
		{
		}catch (Exception e){
		}
		return list;
	}
	
	// make the item menu
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Item ids 1 to 3 match the cases in onOptionsItemSelected, and the fourth argument sets
		// display order.
		menu.add(0, 1, 0, "关于");
		menu.add(0, 2, 1, "建议");
		menu.add(0, 3, 2, "退出");
		
		return super.onCreateOptionsMenu(menu);
	}
	
	// return the item id
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case 1:
			//about
			Dialog dialog = new AlertDialog.Builder(mainscreen.this)
            .setIcon(R.drawable.icon)
            .setTitle("关于外媒快讯")
            .setMessage("    外媒快讯旨在以最简单的方式整合并显示最新的国外媒体信息，按照兴趣点进行分类，包括：外媒头条，国际快讯，港澳快讯，娱乐快讯等。\n    本软件所有信息均来自互联网，软件作者不对任何内容负责。")
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
              // Left empty because tapping an AlertDialog button already closes the dialog.
              public void onClick(DialogInterface dialog, int whichButton) {
               
              }
            })
            .create();
			dialog.show();
			break;
            
		case 2:
			// build email intent
			Intent it = new Intent(Intent.ACTION_SEND);  
			// The mail MIME type, so the chooser offers apps that send email.
			it.setType("message/rfc822");  
			String[] toemail = { "feedback@newsreader.example" };  
			it.putExtra(Intent.EXTRA_EMAIL, toemail);  
			it.putExtra(Intent.EXTRA_SUBJECT, "关于软件‘外媒快讯’的建议");  
			it.putExtra(Intent.EXTRA_TEXT, "具体的建议请写在这里");  
			// createChooser shows the app picker even when a default mail app is set.
			startActivity(Intent.createChooser(it, "Choose Email Client"));  
			
			break;
		case 3:
			// return
			finish();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
