/*
 * Lets ImageView measure itself normally, then replaces the height with the measured width. A view
 * measured 200 pixels wide is therefore 200 pixels tall, whatever height the layout asked for.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView toujours carrée : sa hauteur suit la largeur qu'on lui donne.
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
