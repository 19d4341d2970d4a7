/*
 * Feeds a ListView with MoreResponse.MoreItem rows and picks one of three layouts per row from how
 * many picture URLs the item has. addItems appends to the adapter's own list and calls
 * notifyDataSetChanged, after which the list calls getCount, getItemViewType and getView. getView
 * inflates a row or reuses one, caches its child views in a HomeMoreViewHolder stored as the
 * view's tag, and fills them. Pictures load through the FinalBitmap singleton with
 * TheTenApplication.holderBitmap as the placeholder, and bindFlag shows or hides the coloured
 * badge. The buildZeroPicView, buildOnePicView and buildThreePicView helpers repeat the same
 * per-layout binding as the switch cases in getView.
 */
package com.qihoo.theten.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.home.MoreResponse;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public final class HomeMoreAdapter extends BaseAdapter {
    private int defaultColor;
    private Context context;
    /**
     * Set by the public constructor from its context and used to inflate each new row.
     */
    private LayoutInflater inflater;

    /**
     * Uses the caller's list itself as the backing list, replacing the empty one from the field
     * initializer, so this adapter and the caller share one list.
     */
    private HomeMoreAdapter(Context context, ArrayList<MoreResponse.MoreItem> items) {
        this.context = context;
        this.items = items;
        this.defaultColor = Color.GRAY;
    }

    /**
     * The field initializer for items runs before this body, so an adapter built here starts with
     * an empty list, and getCount returns 0 until addItems is called.
     */
    public HomeMoreAdapter(Context context) {
        this.context = context;
        this.defaultColor = Color.GRAY;
        inflater = LayoutInflater.from(this.context);
    }

    private ArrayList<MoreResponse.MoreItem> items = new ArrayList<MoreResponse.MoreItem>();

    /**
     * Appends rather than replaces, so passing the same list twice shows every item twice. A null
     * argument is ignored and triggers no refresh. notifyDataSetChanged makes the attached list
     * re-query the count and the rows.
     */
    public final void addItems(ArrayList<MoreResponse.MoreItem> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Must match the number of values getItemViewType can return (0, 1, 2). The list then keeps a
     * separate recycle pool per layout, so a convertView handed to getView always has the holder
     * fields that its layout filled.
     */
    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    // 0: no pictures, 1: one or two pictures, 2: three or more pictures
    @Override
    public final int getItemViewType(int position) {
        MoreResponse.MoreItem item = getNewsItem(position);
        // Example: a null or empty pics list gives 0, two URLs give 1, and five URLs give 2, of
        // which only the first three are shown.
        if (item.pics == null || item.pics.size() == 0) {
            return 0;
        }
        if (item.pics.size() < 3) {
            return 1;
        }
        return 2;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getNewsItem(position);
    }

    public final MoreResponse.MoreItem getNewsItem(int position) {
        return items.get(position);
    }

    /**
     * The id is just the position, so it identifies a slot, not an item. Appending items leaves
     * earlier ids unchanged.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The type decides both which layout to inflate and which holder fields exist, so getView
        // must branch on the same value the list used to choose convertView.
        int type = getItemViewType(position);
        View view = null;
        switch (type) {
            case 0: {
                HomeMoreViewHolder holder;
                // A null convertView means the list has no recycled row of this type, so one is
                // inflated and its child views are looked up once. Later binds reuse those lookups
                // through the tag.
                if (convertView == null) {
                    view = inflater.inflate(R.layout.item_home_more_0pic, null);

                    holder = new HomeMoreViewHolder();
                    holder.titleView = (TextView) view.findViewById(R.id.titleText);
                    holder.tagView = (TextView) view.findViewById(R.id.tagText);
                    holder.dividerView = view.findViewById(R.id.divider);
                    holder.descView = (TextView) view.findViewById(R.id.descText);
                    holder.hotView = (TextView) view.findViewById(R.id.hot);

                    view.setTag(holder);
                } else {
                    // A recycled row carries the holder that was set as its tag when it was
                    // inflated, so only the data is rebound below.
                    view = convertView;
                    holder = (HomeMoreViewHolder) view.getTag();
                }

                MoreResponse.MoreItem item = items.get(position);

                // String.format writes a null field as the text null, so a missing source with
                // ptime 10:30 shows as "null 10:30".
                holder.descView.setText(String.format("%s %s", item.source, item.ptime));
                holder.titleView.setText(item.title);
                // Colour and tag text are reset on every bind because a reused row may still hold
                // values from the item it showed before.
                holder.titleView.setTextColor(0xFF3B3B3B);
                holder.tagView.setText("");

                bindFlag(holder, item);

                // Only the last row hides its divider: with 10 items, position 9 gets INVISIBLE.
                // INVISIBLE keeps the divider's space, so row heights stay equal.
                holder.dividerView.setVisibility(position == this.getCount() - 1 ? View.INVISIBLE
                        : View.VISIBLE);
                break;
            }
            case 1: {
                HomeMoreViewHolder holder;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.item_home_more_1pic, null);

                    holder = new HomeMoreViewHolder();
                    holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                    holder.titleView = (TextView) view.findViewById(R.id.titleText);
                    holder.tagView = (TextView) view.findViewById(R.id.tagText);
                    holder.dividerView = view.findViewById(R.id.divider);
                    holder.descView = (TextView) view.findViewById(R.id.descText);
                    holder.hotView = (TextView) view.findViewById(R.id.hot);

                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (HomeMoreViewHolder) view.getTag();
                }

                MoreResponse.MoreItem item = items.get(position);

                // The placeholder is set before the load starts so a recycled row does not keep
                // the previous item's picture while the new URL loads. Type 1 means one or two
                // URLs, so pics.get(0) is in range.
                holder.imageView.setImageBitmap(TheTenApplication.holderBitmap);
                FinalBitmap fb = FinalBitmap.getInstance();
                fb.display(holder.imageView, item.pics.get(0), TheTenApplication.holderBitmap,
                        TheTenApplication.holderBitmap);
                // Unlike the other layouts, this one shows only the source, without ptime.
                holder.descView.setText(String.format("%s", item.source));
                holder.titleView.setText(item.title);
                holder.titleView.setTextColor(0xFF3B3B3B);
                holder.tagView.setText("");

                bindFlag(holder, item);

                holder.dividerView.setVisibility(position == this.getCount() - 1 ? View.INVISIBLE
                        : View.VISIBLE);
                break;
            }
            case 2: {
                HomeMoreViewHolder holder;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.item_home_more_3pic, null);

                    holder = new HomeMoreViewHolder();
                    holder.titleView = (TextView) view.findViewById(R.id.titleText);
                    holder.tagView = (TextView) view.findViewById(R.id.tagText);
                    holder.descView = (TextView) view.findViewById(R.id.descText);
                    holder.hotView = (TextView) view.findViewById(R.id.hot);
                    holder.dividerView = view.findViewById(R.id.divider);

                    holder.image0View = (ImageView) view.findViewById(R.id.image0);
                    holder.image1View = (ImageView) view.findViewById(R.id.image1);
                    holder.image2View = (ImageView) view.findViewById(R.id.image2);

                    // Set once at inflation, since no bind in this layout makes the tag view
                    // visible again.
                    holder.tagView.setVisibility(View.INVISIBLE);

                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (HomeMoreViewHolder) view.getTag();
                }

                MoreResponse.MoreItem item = items.get(position);

                // Type 2 guarantees at least three URLs, so indices 0 to 2 are in range. Any
                // further pictures are ignored.
                FinalBitmap fb = FinalBitmap.getInstance();
                fb.display(holder.image0View, item.pics.get(0), TheTenApplication.holderBitmap,
                        TheTenApplication.holderBitmap);
                fb.display(holder.image1View, item.pics.get(1), TheTenApplication.holderBitmap,
                        TheTenApplication.holderBitmap);
                fb.display(holder.image2View, item.pics.get(2), TheTenApplication.holderBitmap,
                        TheTenApplication.holderBitmap);

                holder.titleView.setText(item.title);
                holder.titleView.setTextColor(0xFF3B3B3B);
                holder.tagView.setText("");
                holder.descView.setText(String.format("%s %s", item.source, item.ptime));

                // Here the divider is set before bindFlag, while the other cases set it after. The
                // two steps touch different views, so the order does not change the result.
                holder.dividerView.setVisibility(
                        position == this.getCount() - 1 ? View.INVISIBLE
                                : View.VISIBLE);
                bindFlag(holder, item);
                break;
            }
            // Binds exactly like case 0, so any type value outside 0 to 2 falls back to the
            // no-picture layout.
            default: {
                HomeMoreViewHolder holder;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.item_home_more_0pic, null);

                    holder = new HomeMoreViewHolder();
                    holder.titleView = (TextView) view.findViewById(R.id.titleText);
                    holder.tagView = (TextView) view.findViewById(R.id.tagText);
                    holder.dividerView = view.findViewById(R.id.divider);
                    holder.descView = (TextView) view.findViewById(R.id.descText);
                    holder.hotView = (TextView) view.findViewById(R.id.hot);

                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (HomeMoreViewHolder) view.getTag();
                }

                MoreResponse.MoreItem item = items.get(position);

                holder.descView.setText(String.format("%s %s", item.source, item.ptime));
                holder.titleView.setText(item.title);
                holder.titleView.setTextColor(0xFF3B3B3B);
                holder.tagView.setText("");

                bindFlag(holder, item);

                holder.dividerView.setVisibility(position == this.getCount() - 1 ? View.INVISIBLE
                        : View.VISIBLE);
                break;
            }
        }

        return view;
    }

    /**
     * Does the same inflate-or-reuse and binding as case 0 of getView, but takes the row to reuse
     * as a parameter and returns it. A non-null view must carry a HomeMoreViewHolder tag.
     */
    private View buildZeroPicView(int position, View view) {
        HomeMoreViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_home_more_0pic, null);

            holder = new HomeMoreViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.titleText);
            holder.tagView = (TextView) view.findViewById(R.id.tagText);
            holder.dividerView = view.findViewById(R.id.divider);
            holder.descView = (TextView) view.findViewById(R.id.descText);
            holder.hotView = (TextView) view.findViewById(R.id.hot);

            view.setTag(holder);
        } else {
            holder = (HomeMoreViewHolder) view.getTag();
        }

        MoreResponse.MoreItem item = items.get(position);

        holder.descView.setText(String.format("%s %s", item.source, item.ptime));
        holder.titleView.setText(item.title);
        holder.titleView.setTextColor(0xFF3B3B3B);
        holder.tagView.setText("");

        bindFlag(holder, item);

        holder.dividerView.setVisibility(position == this.getCount() - 1 ? View.INVISIBLE
                : View.VISIBLE);

        return view;
    }

    /**
     * Mirrors case 1 of getView. The item at position must have at least one picture URL, or
     * pics.get(0) throws.
     */
    private View buildOnePicView(int position, View view) {
        HomeMoreViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_home_more_1pic, null);

            holder = new HomeMoreViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.titleView = (TextView) view.findViewById(R.id.titleText);
            holder.tagView = (TextView) view.findViewById(R.id.tagText);
            holder.dividerView = view.findViewById(R.id.divider);
            holder.descView = (TextView) view.findViewById(R.id.descText);
            holder.hotView = (TextView) view.findViewById(R.id.hot);

            view.setTag(holder);
        } else {
            holder = (HomeMoreViewHolder) view.getTag();
        }

        MoreResponse.MoreItem item = items.get(position);

        holder.imageView.setImageBitmap(TheTenApplication.holderBitmap);
        FinalBitmap.getInstance().display(holder.imageView, item.pics.get(0),
                TheTenApplication.holderBitmap,
                TheTenApplication.holderBitmap);
        holder.descView.setText(String.format("%s", item.source));
        holder.titleView.setText(item.title);
        holder.titleView.setTextColor(0xFF3B3B3B);
        holder.tagView.setText("");

        bindFlag(holder, item);

        holder.dividerView.setVisibility(position == this.getCount() - 1 ? View.INVISIBLE
                : View.VISIBLE);

        return view;
    }

    /**
     * Static, and everything it uses comes from the holder and the item, so every binding path can
     * share it.
     */
    private static void bindFlag(HomeMoreViewHolder holder, MoreResponse.MoreItem item) {
        // The badge needs both a colour and a name. If the flag is missing or either string is
        // null or empty, the view is made INVISIBLE, so it still takes its space.
        if (item.flag == null || TextUtils.isEmpty(item.flag.color)
                || TextUtils.isEmpty(item.flag.name)) {
            holder.hotView.setVisibility(View.INVISIBLE);
        } else {
            holder.hotView.setVisibility(View.VISIBLE);
            // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
            // IllegalArgumentException on text it cannot parse, which aborts this getView call.
            int color = Color.parseColor(item.flag.color);
            holder.hotView.setText(item.flag.name);
            // The hot view's background must be a GradientDrawable, such as a shape drawable, or
            // this cast throws ClassCastException. mutate() gives each row its own colour.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.hotView.getBackground().mutate();
            gradientDrawable.setColor(color);
        }
    }

    /**
     * Mirrors case 2 of getView. The item must have at least three picture URLs or the pics.get
     * calls throw.
     */
    private View buildThreePicView(int position, View view) {
        HomeMoreViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_home_more_3pic, null);

            holder = new HomeMoreViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.titleText);
            holder.tagView = (TextView) view.findViewById(R.id.tagText);
            holder.descView = (TextView) view.findViewById(R.id.descText);
            holder.hotView = (TextView) view.findViewById(R.id.hot);
            holder.dividerView = view.findViewById(R.id.divider);

            holder.image0View = (ImageView) view.findViewById(R.id.image0);
            holder.image1View = (ImageView) view.findViewById(R.id.image1);
            holder.image2View = (ImageView) view.findViewById(R.id.image2);

            holder.tagView.setVisibility(View.INVISIBLE);

            view.setTag(holder);
        } else {
            holder = (HomeMoreViewHolder) view.getTag();
        }

        MoreResponse.MoreItem item = items.get(position);

        FinalBitmap fb = FinalBitmap.getInstance();
        fb.display(holder.image0View, item.pics.get(0), TheTenApplication.holderBitmap,
                TheTenApplication.holderBitmap);
        fb.display(holder.image1View, item.pics.get(1), TheTenApplication.holderBitmap,
                TheTenApplication.holderBitmap);
        fb.display(holder.image2View, item.pics.get(2), TheTenApplication.holderBitmap,
                TheTenApplication.holderBitmap);

        holder.titleView.setText(item.title);
        holder.titleView.setTextColor(0xFF3B3B3B);
        holder.tagView.setText("");
        holder.descView.setText(String.format("%s %s", item.source, item.ptime));

        holder.dividerView.setVisibility(position == this.getCount() - 1 ? View.INVISIBLE
                : View.VISIBLE);
        bindFlag(holder, item);
        return view;
    }

    /**
     * Non-static inner class, so each holder also references the adapter. Which fields are filled
     * depends on the layout: imageView only for type 1, image0View to image2View only for type 2,
     * and the rest for all three.
     */
    final class HomeMoreViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView tagView;
        View dividerView;

        TextView descView;
        TextView hotView;

        ImageView image0View;
        ImageView image1View;
        ImageView image2View;
    }
}
