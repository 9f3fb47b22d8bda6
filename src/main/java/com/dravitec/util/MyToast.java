/*
 * Shows a short-duration Toast with the given text in the given context.
 */
package com.dravitec.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
	/**
	 * 使用自定义封装的toast显示
	 *
	 * @param context
	 * @param msg
	 */
	public static void mytoast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
