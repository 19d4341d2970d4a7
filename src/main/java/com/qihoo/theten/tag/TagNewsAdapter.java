/*
 * Binds TagModel.AboutNews items to rows of the item_tagnews layout, showing each item's source
 * text, its title, and a picture loaded from imgUrl through the FinalBitmap singleton. getView
 * inflates a row only when no recycled one is passed in, and it keeps the row's child views in a
 * TagNewsViewHolder set as the row's tag. Count, item and id all come from the items list.
 */
package com.qihoo.theten.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public final class TagNewsAdapter extends BaseAdapter {
    private Context context;
    private int defaultColor;

    /**
     * Keeps the caller's list as the backing list, in place of the empty one from the field
     * initializer.
     */
    private TagNewsAdapter(Context context, ArrayList<TagModel.AboutNews> items) {
        this.context = context;
        this.items = items;
        this.defaultColor = Color.GRAY;
    }

    private TagNewsAdapter(Context context) {
        this.context = context;
        this.defaultColor = Color.GRAY;
    }

    private ArrayList<TagModel.AboutNews> items = new ArrayList<TagModel.AboutNews>();

    private void addItems(ArrayList<TagModel.AboutNews> items) {
        // Appends without removing duplicates. ArrayList.addAll throws NullPointerException on a
        // null argument.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TagModel.AboutNews item = items.get(position);

        TagNewsViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tagnews, null);

            holder = new TagNewsViewHolder();
            holder.fromView = (TextView) convertView.findViewById(R.id.news_from);
            holder.titleView = (TextView) convertView.findViewById(R.id.news_title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.news_img);

            holder.dividerView = convertView.findViewById(R.id.divider);

            // The mask keeps the RGB of defaultColor and lowers its alpha: Color.GRAY 0xFF888888 &
            // 0x66FFFFFF gives 0x66888888, the same grey at about 40% opacity.
            ColorDrawable pressed = new ColorDrawable(defaultColor & 0x66FFFFFF);
            StateListDrawable sld = new StateListDrawable();
            // Only the pressed state has an entry, so the drawable shows that colour while pressed
            // and nothing otherwise.
            sld.addState(new int[]{android.R.attr.state_pressed}, pressed);
            convertView.setTag(holder);
        } else {
            holder = (TagNewsViewHolder) convertView.getTag();
        }

        holder.fromView.setText(item.from);
        holder.titleView.setText(item.title);
        FinalBitmap fb = FinalBitmap.getInstance();
        // The placeholder is set first so a reused row drops the previous item's picture while
        // imgUrl loads.
        holder.imageView.setImageBitmap(TheTenApplication.holderBitmap);
        fb.display(holder.imageView, item.imgUrl, TheTenApplication.holderBitmap, TheTenApplication.holderBitmap);
        return convertView;
    }

    final class TagNewsViewHolder {
        TextView titleView;
        TextView fromView;
        ImageView imageView;
        ImageView thumbView;
        View dividerView;
    }
}
