/*
 * Wraps support-library fragment replacement. Each method gets the activity's support
 * FragmentManager, begins a transaction, replaces whatever sits in the container with the given id
 * by the given fragment, and commits. The second method first attaches the Bundle as the
 * fragment's arguments.
 */
package com.dravitec.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 将替换操作封装到工具类
 * 
 */
public class MyFragmentReplace {
	
	/**
	 * 替换Fragment
	 * @param activity 当前activity
	 * @param id 替换后FragmentId,为前一个Fragment容器的id
	 * @param fragment 要替换的Fragment
	 */
	public static void fragmentReplace(FragmentActivity activity,int id,Fragment fragment) {
		FragmentManager fManager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fManager.beginTransaction();
		transaction.replace(id,fragment);
		// commit schedules the transaction on the main thread rather than running it at once.
		transaction.commit();		
	}

	/**
	 * 替换带数据的fragment
	 * @param activity 当前activity
	 * @param fragment 要替换的Fragment
	 */
	public static void fragmentBundleReplace(FragmentActivity activity,int id,Bundle bundle,Fragment fragment) {
		FragmentManager fManager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fManager.beginTransaction();		
		fragment.setArguments(bundle);     // 对fragment进行数据设置
		transaction.replace(id,fragment);  // 替换fragment
		transaction.commit();
	}
}
