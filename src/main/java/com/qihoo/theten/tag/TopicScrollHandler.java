/*
 * Animates a TopicImageView back to zero offset. Each MSG_SCROLL lowers offset by step, clamps it
 * at 0, applies it with setOffset, and reposts itself until the offset reaches 0, where state
 * becomes 0.
 */
package com.qihoo.theten.tag;

import android.os.Handler;
import android.os.Message;

final class TopicScrollHandler extends Handler {
    final TopicImageView topicImage;

    TopicScrollHandler(TopicImageView topicimage) {
        topicImage = topicimage;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case TopicImageView.MSG_SCROLL: {
                // step the offset back towards zero every 40 ms
                topicImage.offset -= topicImage.step;
                // Example: offset 100 with step 30 gives 70, 40, 10, then 0 after clamping. Step
                // must be positive for the offset to reach 0.
                if (topicImage.offset <= 0) {
                    topicImage.offset = 0;
                }
                topicImage.setOffset(topicImage.offset);
                if (topicImage.offset == 0) {
                    topicImage.state = 0;
                    break;
                }
                topicImage.handler.sendEmptyMessageDelayed(TopicImageView.MSG_SCROLL, 40);
                break;
            }
        }
    }
}
