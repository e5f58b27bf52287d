/*
 * Frame layout holding one matrix-scaled ImageView that fits its drawable inside the view and
 * centres it. Once a drawable is set, onMeasure works out the fit scale from the drawable's
 * intrinsic size. Only when the measured size differs from the last one stored in viewWidth and
 * viewHeight does it rebuild imageMatrix, as that scale plus a translation. Changing the drawable
 * without a size change therefore leaves the old matrix in place.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.TextHelper;

public class FNVRImageView extends FrameLayout {

	public Context context;
	public ImageView imageView;

	public float scale = 1f;
	public float imageWidth;
	public float imageHeight;

	public int viewWidth;
	public int viewHeight;

	public Matrix imageMatrix = new Matrix();

	public FNVRImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		imageView = new ImageView(this.context);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		// Index 0 keeps the image beneath any children that are added later, such as those from
		// layout XML.
		addView(imageView,0);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// reset to the default font scale when the system one differs
		if (res.getConfiguration().fontScale != 1) {
			res.updateConfiguration(TextHelper.createDefaultConfiguration(), res.getDisplayMetrics());
		}
		return res;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	if(imageView != null){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int sWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sHeight = MeasureSpec.getSize(heightMeasureSpec);
		Drawable d = imageView.getDrawable();

		if (d != null) {
			imageWidth = d.getIntrinsicWidth();
			imageHeight = d.getIntrinsicHeight();

			// Fit-inside scale: a 1920×1080 image in a 1080×1920 view gives min(0.5625, 1.78) =
			// 0.5625.
			scale = Math.min((float) sWidth / imageWidth, (float) sHeight / imageHeight);

			if(viewWidth != sWidth || viewHeight != sHeight){

				viewWidth = sWidth;
				viewHeight = sHeight;

				//default matrix
				imageMatrix.set(imageView.getImageMatrix());
				imageMatrix.setScale(scale, scale);
				imageView.setImageMatrix(imageMatrix);

				//Rect
				Matrix tempMatrix = new Matrix();
				tempMatrix.set(imageMatrix);
				RectF imageRect = new RectF(0, 0, imageWidth, imageHeight);
				tempMatrix.mapRect(imageRect);


				float newImageX = 0;
				float newImageY = 0;

				// Centres an axis when the image is smaller than the view; otherwise closes any
				// gap at either edge. In the example the mapped image is 1080 wide, so x stays 0,
				// and 607.5 tall, so y shifts by 960 − 303.75 = 656.25.
				if(imageRect.width() < getMeasuredWidth()){
					// getMeasuredWidth()/2 is integer division, so an odd width loses half a pixel
					// from the centre.
					newImageX = (getMeasuredWidth()/2) - (imageRect.left + imageRect.width()/2); 
				}else{
					if(imageRect.left > 0){
						newImageX = -imageRect.left;
					}else if(imageRect.right < getMeasuredWidth()){
						newImageX = getMeasuredWidth() - imageRect.right;
					}
				}

				if(imageRect.height() < getMeasuredHeight()){
					newImageY = (getMeasuredHeight()/2) - (imageRect.top + imageRect.height()/2); 
				}else{
					if(imageRect.top > 0){
						newImageY = -imageRect.top;
					}else if(imageRect.bottom < getMeasuredHeight()){
						newImageY = getMeasuredHeight() - imageRect.bottom;
					}
				}

				imageMatrix.postTranslate(newImageX, newImageY);
				imageView.setImageMatrix(imageMatrix);


				imageRect.width();
				imageRect.height();
			}
		}
	}

	}

}
