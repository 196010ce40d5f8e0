// Stand-in for Simple Facebook (com.sromku.simple.fb.listeners.OnPublishListener), which Maven
// Central does not serve. The callbacks the app overrides.
package com.sromku.simple.fb.listeners;

public interface OnPublishListener {

	void onThinking();

	void onComplete(String postId);
}
