/*
 * Plain holder pairing an Android Context with a long timestamp, with no behavior of its own.
 */
package com.qihoo.theten.tag;

import android.content.Context;

public final class TagContext {
	public Context context;
	public long timestamp;
}
