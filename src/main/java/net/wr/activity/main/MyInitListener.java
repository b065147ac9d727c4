/*
 * Callback handed to the home and me fragments; MainActivity fetches user info when onInitSuccess
 * fires.
 */
package net.wr.activity.main;

public interface MyInitListener {
	void onInitSuccess();
}
