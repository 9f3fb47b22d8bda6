/*
 * Draws the view's drawable as a circle that fills the shorter side of the view, centre-cropped,
 * with an optional ring drawn over its rim. The constructor reads the border width and colour once
 * from the layout's attributes into borderWidth and borderPaint. onDraw first turns the drawable
 * into a bitmap through toBitmap. It then maps that bitmap into the circle with a shader and a
 * scaling matrix, and draws the ring last. super.onDraw is never called, so the ImageView's own
 * scale type plays no part.
 */
package com.dravitec.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravitec.jishibao.R;

/**
 * An ImageView that draws its picture in a circle, with a border of border_width and
 * border_color.
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// A missing border_width gives 0, which draws no ring.
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		// STROKE draws only the outline, centred on the circle's edge.
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		// Nothing is drawn while there is no drawable or before the view has a size.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The circle fits the shorter side, e.g. 50 for a 200 by 100 view.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// The shorter bitmap side is scaled to the circle's diameter, so the picture covers the
		// whole circle, e.g. a 400 by 300 bitmap in that view scales by 100/300 to about 133 by
		// 100.
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.setScale(scale, scale);
		// Centres the scaled bitmap on the view, here by moving it 100 - 66.7 = 33.3 right and 0
		// down; CLAMP repeats edge pixels if anything falls short.
		matrix.postTranslate(getWidth() / 2f - bitmap.getWidth() * scale / 2f,
				getHeight() / 2f - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		// The picture circle is shrunk by the full border width, e.g. to 46 for a radius of 50 and
		// a border of 4.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			// The stroke is centred half a border width inside the edge, at 48 in that example, so
			// it covers 46 to 50 and just meets the picture.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so each side is at least 1 pixel.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		// Non-bitmap drawables are rendered into a new bitmap on every draw.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
