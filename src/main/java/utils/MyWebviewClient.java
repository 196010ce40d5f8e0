/*
 * WebViewClient that keeps followed links inside the same WebView and shows the activity's
 * indeterminate progress indicator while a page loads, turning it on at page start and off when
 * the page finishes.
 */
package utils;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebviewClient extends WebViewClient {

	private ActionBarActivity abs;
	
	public MyWebviewClient(ActionBarActivity action){
		this.abs = action;
	}
	
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the link was handled here, after it is loaded in the
        // same view.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        abs.setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
        
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	abs.setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
        super.onPageStarted(view, url, favicon);
    }

	public void setValue(int progress) {}
    
    
}
