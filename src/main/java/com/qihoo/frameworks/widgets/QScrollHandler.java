/*
 * Runs the two timed loops behind QScrollView on the thread that built the view. MSG_LOAD_MORE
 * polls the scroll position after a release and fires onLoadMore once it stops changing.
 * MSG_BACK_TO_TOP moves a pulled-down child back up in steps, reporting each position to the
 * listener. Both loops read and write the view's package fields lastScrollY, contentView and
 * originalRect directly.
 */
package com.qihoo.frameworks.widgets;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Runs QScrollView's load-more poll and back-to-top stepping.
 */
final class QScrollHandler extends Handler {

	final QScrollView scrollView;

	QScrollHandler(final QScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		final View view = (View) msg.obj;
		// Load more once scrolling has settled.
		if (msg.what == QScrollView.MSG_LOAD_MORE) {
			// Settled means two polls 5 ms apart saw the same scrollY. Otherwise the poll is
			// posted again and the position is saved for the next comparison. The handler does not
			// check where the view is scrolled to.
			if (scrollView.lastScrollY == view.getScrollY()) {
				if (scrollView.overScrollListener != null) {
					QScrollView.log("getmore scrolly" + view.getScrollY() + " _ this scrolly "
							+ scrollView.getScrollY());
					scrollView.overScrollListener.onLoadMore();
				}
			} else {
				scrollView.handler.sendMessageDelayed(
						scrollView.handler.obtainMessage(QScrollView.MSG_LOAD_MORE, view),
						QScrollView.ANIMATION_DURATION / 60);
				scrollView.lastScrollY = view.getScrollY();
			}
		// Step the content view back to its original top.
		} else if (msg.what == QScrollView.MSG_BACK_TO_TOP) {
			// Clearing pending steps first keeps a second trigger from starting a second stepping
			// chain in parallel.
			scrollView.handler.removeMessages(QScrollView.MSG_BACK_TO_TOP);
			// Each step lifts the child 40 px and stops at the saved top. With the top 100 px
			// below its rest position, the steps go to 60, then 20, then 0 px below it.
			int top = scrollView.contentView.getTop() - 40;
			if (top < scrollView.originalRect.top) {
				top = scrollView.originalRect.top;
			}
			QScrollView.log("back to top " + top);
			if (scrollView.overScrollListener != null) {
				// The listener gets the new absolute top here, while during a drag it gets the
				// drag offset.
				scrollView.overScrollListener.onOverScrollOffset(top);
			}
			// Bottom is shifted by the same amount as top, so the child keeps its height.
			scrollView.contentView.layout(scrollView.originalRect.left, top, scrollView.originalRect.right,
					scrollView.originalRect.bottom + top - scrollView.originalRect.top);
			if (top == scrollView.originalRect.top) {
				scrollView.handler.removeMessages(QScrollView.MSG_BACK_TO_TOP);
			} else {
				scrollView.handler.sendEmptyMessageDelayed(QScrollView.MSG_BACK_TO_TOP, 10);
			}
		}
	}

}
