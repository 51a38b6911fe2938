/*
 * Fetches report text and thumbnail drawables off the calling thread, keeping each result in a
 * URL-keyed soft-reference cache. loadText and loadDrawable return a still-reachable cached value
 * at once. Otherwise they return null, start a thread that downloads through NetAdapter and caches
 * the result, and post it to a Handler so the callback runs on the caller's Looper thread.
 * loadTextFromUrl also waits on and updates NetAdapter's shared download count and copies the text
 * into ImageAndTextListAdapter.myContentHashtable.
 */
package com.zalratec.kuaixun;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

class AsyncImageLoader {
	    /**
	     * Entries stay after the garbage collector clears their values, so a cleared or null
	     * reference is treated as a miss and the URL is downloaded again.
	     */
	    private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	    private ConcurrentHashMap<String, SoftReference<String>> textCache = new ConcurrentHashMap<String, SoftReference<String>>();

	public AsyncImageLoader() {
	    }
	    
	    /**
	     * A null return means the text will come later through textCallback; the call needs a
	     * Looper on the current thread because the Handler below is created here.
	     */
	    public String loadText(final String textUrl, final TextCallback textCallback) {
	        if (textCache.containsKey(textUrl)) {
	            SoftReference<String> softReference = textCache.get(textUrl);
	            String myString = softReference.get();
	            if (myString != null) {
	                return myString;
	            }
	        }
	        
	        final Handler handler = new Handler() {
	            public void handleMessage(Message message) {
	            	textCallback.textLoaded((String) message.obj, textUrl);
	            }
	        };
	        
	        new Thread() {
	            @Override
	            public void run() {
	                String myString = loadTextFromUrl(textUrl);
	                // Two requests for one URL made before this put each start a download, and the
	                // later put wins.
	                textCache.put(textUrl, new SoftReference<String>(myString));
	                Message message = handler.obtainMessage(0, myString);
	                handler.sendMessage(message);
	            }
	        }.start();
	        return null;
	        	            
	    }

	    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
	        if (imageCache.containsKey(imageUrl)) {
	            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
	            Drawable drawable = softReference.get();
	            if (drawable != null) {
	                return drawable;
	            }
	        }
	        
	        final Handler handler = new Handler() {
	            public void handleMessage(Message message) {
	            	imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
	            }
	        };
	        
	        new Thread() {
	            @Override
	            public void run() {
	                Drawable drawable = loadImageFromUrl(imageUrl);
	                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
	                Message message = handler.obtainMessage(0, drawable);
	                handler.sendMessage(message);
	            }
	        }.start();
	        return null;
	        	            
	    }
	    
	    public static String loadTextFromUrl(String url) {
	    	// wait while too many downloads are running
	    	while(NetAdapter.updatingThreadNum>50)
	  	  		try {Thread.sleep(100);} catch (InterruptedException e) {
	  					
	  				}
	    	// updating stays true while any download counted here is running; the count and the
	    	// flag change together, under NetAdapter's lock.
	    	synchronized(NetAdapter.class){
	    		NetAdapter.updating=true;
	    		NetAdapter.updatingThreadNum++;
	    	}
	    	// May be null or an "Error Response" string; either is cached and passed on unchanged.
	    	String returnStr=NetAdapter.getMiniReportByUrl(url);
	    	synchronized(NetAdapter.class){
	    		NetAdapter.updatingThreadNum--;
	    		if(NetAdapter.updatingThreadNum<1)
					NetAdapter.updating=false;
	    	}
	    	ImageAndTextListAdapter.myContentHashtable.put(url, returnStr);
	    	return returnStr;
	    }
	    public static Drawable loadImageFromUrl(String url) {
	    	return NetAdapter.getMiniImageByUrl(url);
	    }

	}
