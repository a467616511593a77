package com.hyphenate;

/** Stand-in for the Hyphenate SDK's connection listener. */
public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
