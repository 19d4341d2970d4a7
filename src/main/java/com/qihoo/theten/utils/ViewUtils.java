/*
 * Helpers for logging and views. Each log and trace overload passes one to six values to
 * logMessage, which joins the string form of each value, each followed by ", ". The setTextView
 * helpers look up a TextView under a parent by id, set its text and make it visible.
 */
package com.qihoo.theten.utils;

import android.view.View;
import android.widget.TextView;

public final class ViewUtils {
	public static void log(Object o1) {
		logMessage(o1);
	}
	public static void log(Object o1, Object o2) {
		logMessage(o1, o2);
	}
	public static void log(Object o1, Object o2, Object o3) {
		logMessage(o1, o2, o3);
	}
	public static void log(Object o1, Object o2, Object o3, Object o4) {
		logMessage(o1, o2, o3, o4);
	}
	public static void log(Object o1, Object o2, Object o3, Object o4, Object o5) {
		logMessage(o1, o2, o3, o4, o5);
	}
	public static void log(Object o1, Object o2, Object o3, Object o4, Object o5, Object o6) {
		logMessage(o1, o2, o3, o4, o5, o6);
	}
	
	private static void trace(Object o1, Object o2, Object o3, Object o4, Object o5) {
		logMessage(o1, o2, o3, o4, o5);
	}
	private static void trace(Object o1, Object o2, Object o3, Object o4, Object o5, Object o6) {
		logMessage(o1, o2, o3, o4, o5, o6);
	}
	public static void trace(Object o1) {
		logMessage(o1);
	}
	public static void trace(Object o1, Object o2) {
		logMessage(o1, o2);
	}
	public static void trace(Object o1, Object o2, Object o3) {
		logMessage(o1, o2, o3);
	}
	public static void trace(Object o1, Object o2, Object o3, Object o4) {
		logMessage(o1, o2, o3, o4);
	}
	
	/**
	 * For example, ("a", null, 3) gives "a, null, 3, ". A null value is written as "null".
	 */
	private static String logMessage(Object ... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object obj : objects) {
			sb.append(obj).append(", ");
		}
		return sb.toString();
	}
	
	public static TextView setTextView(View parentView, int textViewId, String content) {
		// If no view has that id, findViewById returns null and the next line throws a
		// NullPointerException.
		TextView view = (android.widget.TextView) parentView.findViewById(textViewId);
		view.setText(content);
		view.setVisibility(View.VISIBLE);
		return view;
	}
	
	public static TextView setTextViewColor(View parentView, int textViewId, String content, int color) {
		TextView view = (android.widget.TextView) parentView.findViewById(textViewId);
		view.setText(content);
		// Takes a colour int, not a resource id.
		view.setTextColor(color);
		view.setVisibility(View.VISIBLE);
		return view;
	}

}
