/*
 * List adapter that shows one image per AboutImg, loading each URL through FinalBitmap with the
 * application's placeholder bitmap. Row views are inflated once and then reused, with a ViewHolder
 * cached in each view's tag so the ImageView lookup runs only at inflation.
 */
package com.qihoo.theten.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.tag.TagModel.AboutImg;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public final class TagImageAdapter extends BaseAdapter {

	Context context;

	ArrayList<AboutImg> imgs;

	public TagImageAdapter(Context con, ArrayList<AboutImg> imgs) {
		this.context = con;
		this.imgs = imgs;
	}

	@Override
	public final int getCount() {
		return imgs.size();
	}

	@Override
	public final Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids follow the list order rather than the items.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater f = LayoutInflater.from(context);
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied.
			convertView = f.inflate(R.layout.item_tag_imgs, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imgv);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// This runs for reused rows too, so a recycled view is repointed at this position's URL
		// instead of keeping the old image.
		FinalBitmap.getInstance().display(viewHolder.imageView,
				imgs.get(position).imgUrl, TheTenApplication.holderBitmap);
		return convertView;
	}

	final class ViewHolder {
		ImageView imageView;
	}
}
