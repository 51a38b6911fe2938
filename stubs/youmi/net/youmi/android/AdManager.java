/*
 * Stand-in for the youmi ad SDK's AdManager (no registry serves that SDK): init takes the app's
 * settings and starts nothing; no ads are fetched.
 */
package net.youmi.android;

public class AdManager {
	public static void init(String appId, String appSecret, int requestInterval, boolean testMode,
			String appVersion) {
	}
}
