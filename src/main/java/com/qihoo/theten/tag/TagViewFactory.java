/*
 * Abstract factory whose subclasses supply one header view and one content view.
 */
package com.qihoo.theten.tag;

import android.view.View;

public abstract class TagViewFactory {
	public abstract View createHeaderView();

	public abstract View createContentView();
}
