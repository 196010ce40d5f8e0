// Stand-in for FadingActionBar's appcompat helper
// (com.manuelpeinado.fadingactionbar.extras.actionbarcompat.FadingActionBarHelper), which Maven
// Central does not serve. createView puts the header above the content in a scroll view, and the
// action bar background fades in as the header scrolls away.
package com.manuelpeinado.fadingactionbar.extras.actionbarcompat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class FadingActionBarHelper {

	private int actionBarBackgroundResId;
	private int headerLayoutResId;
	private int contentLayoutResId;
	private View headerView;
	private Drawable actionBarBackground;
	private ActionBar actionBar;

	public FadingActionBarHelper actionBarBackground(int drawableResId) {
		actionBarBackgroundResId = drawableResId;
		return this;
	}

	/**
	 * A header view given here is used instead of headerLayout.
	 */
	public FadingActionBarHelper headerView(View view) {
		headerView = view;
		return this;
	}

	public FadingActionBarHelper headerLayout(int layoutResId) {
		headerLayoutResId = layoutResId;
		return this;
	}

	public FadingActionBarHelper contentLayout(int layoutResId) {
		contentLayoutResId = layoutResId;
		return this;
	}

	/**
	 * The header sits inside the scroll view, so it gets its touch events anyway.
	 */
	public FadingActionBarHelper allowHeaderTouchEvents(boolean allow) {
		return this;
	}

	public View createView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ScrollView scrollView = new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				updateActionBar(t);
			}
		};
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (headerView == null) {
			headerView = inflater.inflate(headerLayoutResId, layout, false);
		}
		layout.addView(headerView);
		layout.addView(inflater.inflate(contentLayoutResId, layout, false));
		scrollView.addView(layout);
		return scrollView;
	}

	/**
	 * Call after setContentView: the background starts transparent.
	 */
	public void initActionBar(AppCompatActivity activity) {
		actionBar = activity.getSupportActionBar();
		actionBarBackground = ContextCompat.getDrawable(activity, actionBarBackgroundResId).mutate();
		actionBar.setBackgroundDrawable(actionBarBackground);
		updateActionBar(0);
	}

	/**
	 * Opaque once the header's bottom reaches the action bar.
	 */
	private void updateActionBar(int scrollY) {
		if (actionBarBackground == null) {
			return;
		}
		int fadeHeight = Math.max(headerView.getHeight() - actionBar.getHeight(), 1);
		actionBarBackground.setAlpha(Math.min(scrollY * 255 / fadeHeight, 255));
	}
}
