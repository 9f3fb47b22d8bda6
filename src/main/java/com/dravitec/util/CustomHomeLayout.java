/*
 * Holds two public static int constants, valued 1 and 2, for shared use.
 */
package com.dravitec.util;

public class CustomHomeLayout {
	public static int SUMBIT_ORDER = 1;
	public static int MODIFY_TIME = 2;


}
