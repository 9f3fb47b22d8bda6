/*
 * Loads a picture over HTTP into an ImageView and shows a placeholder until it arrives. One client
 * serves all loads, and the view's tag records which url it last asked for.
 */
package com.dravitec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

/**
 * 网络图片加载
 */
public class ImageUtils {

	/**
	 * One shared client for every image request in the app.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Shows the placeholder, then the picture loaded from url in the background. A view that has
	 * been bound to another url meanwhile keeps the newer picture.
	 */
	public static void displayImage(Context context, final String url,
			final ImageView imageView, int placeholder) {
		imageView.setImageResource(placeholder);
		// The tag records the latest url, so an answer for an earlier url is ignored when it
		// arrives late.
		imageView.setTag(url);
		client.get(context, url, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(byte[] binaryData) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0,
						binaryData.length);
				// decodeByteArray returns null for bytes that are not an image; then, as on a
				// failed request, the placeholder stays.
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
