// Stand-in for Simple Facebook (com.sromku.simple.fb.SimpleFacebook), which Maven Central does not
// serve. A plain sign-in service: login always succeeds and a publish completes at once with a
// new post id.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class SimpleFacebook {

	private static final String TAG = SimpleFacebook.class.getSimpleName();

	private static SimpleFacebookConfiguration configuration;
	private static int lastPostId = 0;

	public static void setConfiguration(SimpleFacebookConfiguration configuration) {
		SimpleFacebook.configuration = configuration;
	}

	public static SimpleFacebook getInstance(Activity activity) {
		return new SimpleFacebook();
	}

	public void login(OnLoginListener onLoginListener) {
		onLoginListener.onLogin();
	}

	public void publish(Feed feed, OnPublishListener onPublishListener) {
		onPublishListener.onThinking();
		String postId = (configuration == null ? "" : configuration.appId) + "_" + (++lastPostId);
		Log.d(TAG, "publish " + postId + " : " + feed.getMessage() + " " + feed.getPicture());
		onPublishListener.onComplete(postId);
	}

	/**
	 * The stand-in opens no login screen, so there is no result to handle.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
}
