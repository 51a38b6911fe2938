package com.zalratec.kuaixun;

/**
 * Takes the Runnable that a worker thread hands over, to be run on the UI thread.
 */
public interface Receive {
	public void onReceived(Runnable action);
}
