// Stand-in for Android-Bootstrap's BootstrapCircleThumbnail: not the real library; an ImageView that
// draws the bitmap given to setBitmapImage centre-cropped into a circle.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BootstrapCircleThumbnail extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private Bitmap bitmap;

	public BootstrapCircleThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmapImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		paint.setShader(bitmap == null ? null
				: new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		setImageBitmap(bitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Only a bitmap given to setBitmapImage is circled; one set through setImageDrawable is
		// drawn square here, while the library circles it too.
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		float size = Math.min(w, h);
		float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
		paint.getShader().setLocalMatrix(matrix);
		canvas.drawCircle(w / 2f, h / 2f, size / 2f, paint);
	}
}
