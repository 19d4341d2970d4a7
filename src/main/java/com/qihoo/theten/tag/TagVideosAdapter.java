/*
 * Binds TagModel.AboutVideo items to item_tag_videos rows, each showing a video title and a
 * picture fetched from videoImgUrl by the FinalBitmap singleton. Each row's child views are cached
 * in a TagVideosViewHolder stored as its tag.
 */
package com.qihoo.theten.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.theten.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public final class TagVideosAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is held as given, so changes to it appear once the list re-queries the
     * adapter. A null list makes getCount throw.
     */
    private ArrayList<TagModel.AboutVideo> videos;

    public TagVideosAdapter(Context context, ArrayList<TagModel.AboutVideo> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public final int getCount() {
        return videos.size();
    }

    @Override
    public final Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TagVideosViewHolder holder;
        // A row is inflated only when the list has no recycled one; otherwise the holder from the
        // tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tag_videos, null);
            holder = new TagVideosViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.videos_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.video_title);
            convertView.setTag(holder);
        } else {
            holder = (TagVideosViewHolder) convertView.getTag();
        }
        TagModel.AboutVideo item = videos.get(position);
        holder.titleView.setText(item.videoTitle);
        FinalBitmap fb = FinalBitmap.getInstance();
        // Uses the two-argument display, so no placeholder bitmap is passed as in the other
        // adapters.
        fb.display(holder.imageView, item.videoImgUrl);
        return convertView;
    }

    final class TagVideosViewHolder {
        TextView titleView;
        ImageView imageView;
    }
}
