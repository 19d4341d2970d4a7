/*
 * Binds TagModel.AboutWeibo items to item_tag_weibos rows, each showing the speaker name and the
 * post text. A row is inflated only when none is recycled, and its two text views are cached in a
 * TagWeibosViewHolder tag.
 */
package com.qihoo.theten.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.theten.R;

import java.util.ArrayList;

public final class TagWeibosAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held as passed in, not copied. Count, items and ids are read straight from it.
     */
    private ArrayList<TagModel.AboutWeibo> weibos;

    public TagWeibosAdapter(Context context, ArrayList<TagModel.AboutWeibo> weibos) {
        this.context = context;
        this.weibos = weibos;
    }

    @Override
    public final int getCount() {
        return weibos.size();
    }

    @Override
    public final Object getItem(int position) {
        return weibos.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TagWeibosViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are looked up once.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tag_weibos, null);
            holder = new TagWeibosViewHolder();
            holder.providerView = (TextView) convertView.findViewById(R.id.weibo_provider);
            holder.contentView = (TextView) convertView.findViewById(R.id.weibo_content);
            convertView.setTag(holder);
        } else {
            holder = (TagWeibosViewHolder) convertView.getTag();
        }
        // Both text fields are set on every call, overwriting whatever a recycled row showed.
        holder.providerView.setText(weibos.get(position).speakName);
        holder.contentView.setText(weibos.get(position).content);
        return convertView;
    }

    final class TagWeibosViewHolder {
        TextView providerView;
        TextView contentView;
    }
}
