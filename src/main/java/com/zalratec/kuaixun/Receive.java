package com.zalratec.kuaixun;

/**
 * Takes a Runnable as the received data.
 */
public interface Receive {
	public void onReceived(Runnable Data);
}
