/*
 * Renders one tag as a vertical card: a long header row for the first news item, an optional tail
 * view, then short rows for the remaining items. bindData reuses the rows it built earlier, adding
 * or removing short rows to match the news count. readState follows the tag's read flag across
 * binds so playDotAnimation animates the header dot once, after a tag unread at first bind turns
 * read later. setHeadBackground and setOnClickListener act on rows that bindData created, so they
 * belong after it. Each row's view tag encodes the tag index and news position.
 */
package com.qihoo.theten.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.task.EventBus;
import com.qihoo.theten.task.TagTailClickEvent;
import com.qihoo.theten.utils.MiscUtils;
import com.qihoo.theten.utils.ViewUtils;
import com.qihoo.theten.widget.ColorBlockDrawable;
import com.qihoo.theten.widget.FillableCircleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeTagItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Header row at index 0, then short rows in order; the tail view is a child but never in this
     * list.
     */
    private List<View> newsViews = new ArrayList<View>();
    /**
     * The header's read dot, refreshed on each bind; playDotAnimation relies on it, so bindData
     * must have run first.
     */
    private FillableCircleView dotView;
    /**
     * Persists across binds so a change in tag.isRead between binds can be detected.
     */
    private ReadState readState;

    public HomeTagItemView(Context context) {
        super(context);
        readState = ReadState.UNSPECIFIED;
        setVertical();
    }

    public HomeTagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readState = ReadState.UNSPECIFIED;
        setVertical();
    }

    private void setVertical() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * On the first call this inflates the header row and, unless tag_i is 10, a tail view after
     * it. It then grows or shrinks the short rows to tag.news.size(), keeping the header for a tag
     * without news, so tag.news must be non-null on entry.
     */
    public final void bindData(TagBean tag, int tag_i) {
        // At least one row is kept: no news gives 1 (header only), three items give 3.
        final int expectedNum = Math.max(tag.news.size(), 1);
        int actualNum = newsViews.size();
        if (actualNum == 0) {
            View itemView = inflate(getContext(), R.layout.item_home_news_long, null);
            newsViews.add(itemView);
            addView(itemView);
            // The tail goes in as a child right after the header. Index 10 gets no tail.
            if (tag_i != 10) {
                final View tail = LayoutInflater.from(getContext()).inflate(R.layout.part_home_tag_tail, this, false);
                addView(tail);
                tail.setOnClickListener(this);
            }
            // Counts the header just added, so only short rows are created below.
            actualNum++;
        }
        if (expectedNum > actualNum) {
            // The row that is last now will no longer be last, so it gets the inset divider
            // margin; this is done only when a short row is currently last.
            if (newsViews.size() > 1) {
                setDividerMargin(newsViews.get(newsViews.size() - 1), getResources().getDimensionPixelSize(R.dimen.home_tag_divider_margin));
            }
            for (int i = 0, c = expectedNum - actualNum; i < c; i++) {
                View itemView = inflate(getContext(), R.layout.item_home_news_short, null);
                // Inserting at newsViews.size() places each short row right after the previous
                // row, ahead of the tail. Children [header, tail] become [header, short1, tail],
                // then [header, short1, short2, tail], so the tail stays last.
                addView(itemView, newsViews.size());
                newsViews.add(itemView);
            }
        } else if (expectedNum < actualNum) {
            for (int i = 0, c = actualNum - expectedNum; i < c; i++) {
                // Removing at index expectedNum again and again trims from the end: four rows down
                // to two removes index 2 twice, leaving the header and first short row.
                View v = newsViews.remove(expectedNum);
                removeView(v);
            }
        }
        // The final row's divider always runs edge to edge.
        setDividerMargin(newsViews.get(newsViews.size() - 1), 0);
        // 注意第一项的形式
        View v = newsViews.get(0);
        dotView = (FillableCircleView) v.findViewById(R.id.tagImage);
        // tag.color must be a string Color.parseColor accepts, such as "#RRGGBB", or it throws.
        final int theme = Color.parseColor(tag.color);
        // First bind: the state becomes DONE or UNREAD and the dot is drawn once. Later bind:
        // UNREAD becomes TOREAD if the tag is now read. TOREAD and DONE stay put, and the dot is
        // not redrawn here.
        switch (readState) {
            case UNSPECIFIED:
                readState = tag.isRead ? ReadState.DONE : ReadState.UNREAD;
                dotView.setContent(tag_i, theme, Color.WHITE, tag.isRead);
                break;
            case UNREAD:
                if (tag.isRead) {
                    readState = ReadState.TOREAD;
                }
                break;
        }
        if (tag.news != null && tag.news.size() > 0) {
            TagBean.HomeItem item = tag.news.get(0);
            ViewUtils.setTextViewColor(v, R.id.tagText, tag.name, theme);
            ViewUtils.setTextView(v, R.id.titleText, item.title);
            // The header shows at most four modules; six modules show the first four.
            int size = item.modules == null ? 0 : item.modules.size();
            size = Math.min(size, 4);
            final int[] titleIds = {R.id.refTitle0, R.id.refTitle1, R.id.refTitle2, R.id.refTitle3};
            final int[] refIds = {R.id.refContent0, R.id.refContent1, R.id.refContent2, R.id.refContent3};
            for (int i = 0; i < size; i++) {
                TagBean.ModuleInfo ref = item.modules.get(i);
                ViewUtils.setTextView(v, titleIds[i], formatTitle(ref.name));
                ViewUtils.setTextView(v, refIds[i], ref.content);
            }
            // The editor block is shown only with a non-empty comment, and hidden otherwise.
            if (item.editor != null && !TextUtils.isEmpty(item.editor.comment)) {
                v.findViewById(R.id.editorLayer).setVisibility(View.VISIBLE);
                ViewUtils.setTextView(v, R.id.editorComment, item.editor.comment);
                ViewUtils.setTextView(v, R.id.editorName, item.editor.name);
                final FinalBitmap fb = FinalBitmap.getInstance();
                fb.display(v.findViewById(R.id.editorAvatar), item.editor.image);
            } else {
                v.findViewById(R.id.editorLayer).setVisibility(View.GONE);
            }
            // status.color must also be parseable whenever a status title is present.
            if (item.status != null && !TextUtils.isEmpty(item.status.title)) {
                final FinalBitmap fb = FinalBitmap.getInstance();
                fb.display(v.findViewById(R.id.hotImage), item.status.image);
                ViewUtils.setTextViewColor(v, R.id.hotText, item.status.title, Color.parseColor(item.status.color));
            }
            ViewUtils.setTextView(v, R.id.favorText, formatTime(item.ptime));
            // tag = (tag index - 1) * 100 + news index
            v.setTag(Integer.valueOf((tag_i - 1) * 100 + 0));
        }
        // Short rows start at index 1 and prefer sub_title over title. Unlike the header,
        // item.modules must be non-null here, and at most three names are shown.
        for (int i = 1; i < tag.news.size(); i++) {
            View itemView = newsViews.get(i);
            TagBean.HomeItem item = tag.news.get(i);
            ViewUtils.setTextView(itemView, R.id.titleText, TextUtils.isEmpty(item.sub_title) ? item.title : item.sub_title);
            final int[] refTitles = {R.id.refTitle0, R.id.refTitle1, R.id.refTitle2, R.id.refTitle3};
            for (int j = 0, count = Math.min(3, item.modules.size()); j < count; j++) {
                ViewUtils.setTextView(itemView, refTitles[j], formatTitle(item.modules.get(j).name));
            }
            ViewUtils.setTextView(itemView, R.id.favorText, formatTime(item.ptime));
            // With tag_i 3 and i 2 the tag is 202; integer division by 100 gives back 2, that is
            // tag_i - 1.
            itemView.setTag(Integer.valueOf((tag_i - 1) * 100 + i));
        }
    }

    private void adjustNewsViews(int expectedNum, int tag_i) {
        expectedNum = Math.max(expectedNum, 1);
        int actualNum = newsViews.size();
        if (actualNum == 0) {
            View itemView = inflate(getContext(), R.layout.item_home_news_long, null);
            newsViews.add(itemView);
            addView(itemView);
            if (tag_i != 10) {
                final View tail = LayoutInflater.from(getContext()).inflate(R.layout.part_home_tag_tail, this, false);
                addView(tail);
                tail.setOnClickListener(this);
            }
            actualNum++;
        }
        if (expectedNum > actualNum) {
            if (newsViews.size() > 1) {
                setDividerMargin(newsViews.get(newsViews.size() - 1), getResources().getDimensionPixelSize(R.dimen.home_tag_divider_margin));
            }
            for (int i = 0, c = expectedNum - actualNum; i < c; i++) {
                View itemView = inflate(getContext(), R.layout.item_home_news_short, null);
                addView(itemView, newsViews.size());
                newsViews.add(itemView);
            }
        } else if (expectedNum < actualNum) {
            for (int i = 0, c = actualNum - expectedNum; i < c; i++) {
                View v = newsViews.remove(expectedNum);
                removeView(v);
            }
        }
        setDividerMargin(newsViews.get(newsViews.size() - 1), 0);
    }

    /**
     * The row's divider must sit in a RelativeLayout, since its params are cast; left and right
     * margins are set to the same value.
     */
    private static void setDividerMargin(View itemView, int padding) {
        final View v = itemView.findViewById(R.id.divider);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.rightMargin = params.leftMargin = padding;
        v.setLayoutParams(params);
    }

    private View bindTagItem(View v, TagBean tag, int tag_i) {
        dotView = (FillableCircleView) v.findViewById(R.id.tagImage);
        final int theme = Color.parseColor(tag.color);
        switch (readState) {
            case UNSPECIFIED:
                readState = tag.isRead ? ReadState.DONE : ReadState.UNREAD;
                dotView.setContent(tag_i, theme, Color.WHITE, tag.isRead);
                break;
            case UNREAD:
                if (tag.isRead) {
                    readState = ReadState.TOREAD;
                }
                break;
        }
        if (tag.news == null || tag.news.size() <= 0) {
            return v;
        }
        final TagBean.HomeItem item = tag.news.get(0);
        ViewUtils.setTextViewColor(v, R.id.tagText, tag.name, theme);
        ViewUtils.setTextView(v, R.id.titleText, item.title);
        int size = item.modules == null ? 0 : item.modules.size();
        size = Math.min(size, 4);
        final int[] titleIds = {R.id.refTitle0, R.id.refTitle1, R.id.refTitle2, R.id.refTitle3};
        final int[] refIds = {R.id.refContent0, R.id.refContent1, R.id.refContent2, R.id.refContent3};
        for (int i = 0; i < size; i++) {
            final TagBean.ModuleInfo ref = item.modules.get(i);
            ViewUtils.setTextView(v, titleIds[i], formatTitle(ref.name));
            ViewUtils.setTextView(v, refIds[i], ref.content);
        }
        if (item.editor != null && !TextUtils.isEmpty(item.editor.comment)) {
            v.findViewById(R.id.editorLayer).setVisibility(View.VISIBLE);
            ViewUtils.setTextView(v, R.id.editorComment, item.editor.comment);
            ViewUtils.setTextView(v, R.id.editorName, item.editor.name);
            final FinalBitmap fb = FinalBitmap.getInstance();
            fb.display(v.findViewById(R.id.editorAvatar), item.editor.image);
        } else {
            v.findViewById(R.id.editorLayer).setVisibility(View.GONE);
        }
        if (item.status != null && !TextUtils.isEmpty(item.status.title)) {
            final FinalBitmap fb = FinalBitmap.getInstance();
            fb.display(v.findViewById(R.id.hotImage), item.status.image);
            ViewUtils.setTextViewColor(v, R.id.hotText, item.status.title, Color.parseColor(item.status.color));
        }
        ViewUtils.setTextView(v, R.id.favorText, formatTime(item.ptime));
        v.setTag(Integer.valueOf((tag_i - 1) * 100 + 0));
        return v;
    }

    /**
     * A two-character name gets two spaces between its characters, so a name of characters X and Y
     * becomes "X  Y". Null and other lengths pass through unchanged.
     */
    private static String formatTitle(String title) {
        if (title != null && title.length() == 2) {
            return "" + title.charAt(0) + "  " + title.charAt(1);
        }
        return title;
    }

    /**
     * ptime is in seconds. Within 300 seconds of now (a future time too) it reads as just updated.
     * After today's start it gets the today label plus HH:mm, then the labels for the previous two
     * days, and otherwise MM-dd HH:mm. For example, one hour before today's start falls past the
     * today check but within the next window, giving the yesterday label with the time.
     */
    public static String formatTime(long ptime) {
        final Date d = new Date(ptime * 1000);
        final long curr = System.currentTimeMillis() / 1000;
        final long date = MiscUtils.getTodayStartMillis() / 1000;
        if (curr - ptime < 300) {
            return "刚刚更新";
        } else if (ptime > date) {
            return "今天 " + new SimpleDateFormat("HH:mm").format(d);
        } else if (ptime > date - 24 * 60 * 60) {
            return "昨天 " + new SimpleDateFormat("HH:mm").format(d);
        } else if (ptime > date - 2 * 24 * 60 * 60) {
            return "前天 " + new SimpleDateFormat("HH:mm").format(d);
        } else {
            return new SimpleDateFormat("MM-dd HH:mm").format(d);
        }
    }

    private View bindNewsItem(View itemView, TagBean tag, int tag_i, int j) {
        final TagBean.HomeItem item = tag.news.get(j);
        ViewUtils.setTextView(itemView, R.id.titleText, TextUtils.isEmpty(item.sub_title) ? item.title : item.sub_title);
        final int[] refTitles = {R.id.refTitle0, R.id.refTitle1, R.id.refTitle2, R.id.refTitle3};
        for (int k = 0, count = Math.min(3, item.modules.size()); k < count; k++) {
            ViewUtils.setTextView(itemView, refTitles[k], formatTitle(item.modules.get(k).name));
        }
        ViewUtils.setTextView(itemView, R.id.favorText, formatTime(item.ptime));
        itemView.setTag(Integer.valueOf((tag_i - 1) * 100 + j));
        return itemView;
    }

    @Override
    public void onClick(View v) {
        EventBus.getInstance().enqueue(new TagTailClickEvent());
    }

    public final void playDotAnimation() {
        final int tag_pos = ((Integer) getChildAt(0).getTag()).intValue() / 100;
        // Animates only in TOREAD, then moves to DONE, so the animation plays at most once per
        // read change.
        if (readState == ReadState.TOREAD) {
            dotView.animateDot();
            readState = ReadState.DONE;
        }
    }

    /**
     * The header gets white and light-grey blocks sized to the header height, with its own top
     * padding; the unpressed block is also stored in TheTenApplication.widgetDialog. Other headers
     * and every short row get plain white and grey. In each StateListDrawable the first matching
     * state wins, so an unpressed row matches the negated pressed entry. newsViews must be
     * non-empty, so bindData comes first.
     */
    public final void setHeadBackground(boolean first, int tag_i) {
        if (first) {
            final int headerHeight = getResources().getDimensionPixelOffset(R.dimen.home_item_head_height);
            TheTenApplication.widgetDialog = new ColorBlockDrawable(0xffffffff, headerHeight);
            Drawable n = TheTenApplication.widgetDialog;
            Drawable p = new ColorBlockDrawable(0xffeeeeee, headerHeight);
            StateListDrawable sld = new StateListDrawable();

            sld.addState(new int[]{-android.R.attr.state_pressed}, n);
            sld.addState(new int[]{+android.R.attr.state_pressed}, p);
            newsViews.get(0).setBackgroundDrawable(sld);
            newsViews.get(0).setPadding(0, getResources().getDimensionPixelOffset(R.dimen.home_item_head_padding_top), 0, 0);
        } else {
            newsViews.get(0).setBackgroundDrawable(createItemBackground());
            newsViews.get(0).setPadding(0, getResources().getDimensionPixelOffset(R.dimen.home_item_padding_top), 0, 0);
        }
        int actualNum = newsViews.size();
        for (int i = 1; i < actualNum; i++) {
            newsViews.get(i).setBackgroundDrawable(createItemBackground());
        }
    }

    private static Drawable createHeadBackground(Resources r) {
        final int headerHeight = r.getDimensionPixelOffset(R.dimen.home_item_head_height);
        TheTenApplication.widgetDialog = new ColorBlockDrawable(0xffffffff, headerHeight);
        Drawable n = TheTenApplication.widgetDialog;
        Drawable p = new ColorBlockDrawable(0xffeeeeee, headerHeight);
        StateListDrawable sld = new StateListDrawable();

        sld.addState(new int[]{-android.R.attr.state_pressed}, n);
        sld.addState(new int[]{+android.R.attr.state_pressed}, p);
        return sld;
    }

    private static Drawable createItemBackground() {
        Drawable n = new ColorDrawable(0xffffffff);
        Drawable p = new ColorDrawable(0xffeeeeee);
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{-android.R.attr.state_pressed}, n);
        sld.addState(new int[]{android.R.attr.state_pressed}, p);
        return sld;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        for (View v : newsViews) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * UNSPECIFIED before the first bind; UNREAD if the tag was unread then; TOREAD once a later
     * bind sees it read; DONE when read at first bind or after the animation.
     */
    private enum ReadState {
        UNSPECIFIED,
        UNREAD,
        TOREAD,
        DONE
    }
}
