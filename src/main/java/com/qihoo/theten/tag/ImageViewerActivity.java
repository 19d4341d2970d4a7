/*
 * Full-screen pager over the images of one tag in the pending home edition. onCreate finds the tag
 * by the index extra and builds one ImageView per image, with FinalBitmap loading each URL. It
 * then attaches the pager adapter and a page-change listener given the same image list. It opens
 * at the requested position with the counters and caption filled in.
 */
package com.qihoo.theten.tag;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.frameworks.Activity.BasicActivity;
import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.home.HomeBean;

import java.util.ArrayList;
import java.util.Iterator;

import net.tsz.afinal.FinalBitmap;

public class ImageViewerActivity extends BasicActivity {
	public static final String KEY_TAG_INDEX = "key_tagindex";
	public static final String EMPTY_KEY = "";
	ViewPager imagePager;
	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	TextView totalText;
	TextView indexText;
	TextView imgTxtView;
	PagerAdapter pageChangeListener = new ImagePagerAdapter(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageviewer);
		totalText = (TextView) findViewById(R.id.total);
		indexText = (TextView) findViewById(R.id.index);
		imgTxtView = (TextView) findViewById(R.id.img_txt);
		findViewById(R.id.back_btn).setOnClickListener(
				new CloseClickListener(this));
		imagePager = (ViewPager) findViewById(R.id.imgs_v);

		int tagIndex = getIntent().getIntExtra(KEY_TAG_INDEX, 0);
		// The starting page is read under EMPTY_KEY. It must lie between 0 and size minus 1,
		// because results.get(pos) below throws otherwise, including when the tag has no images.
		int pos = getIntent().getIntExtra(EMPTY_KEY, 0);

		// The edition is handed over as the pending bean; the images are those of its tag.
		HomeBean homeBean = TheTenApplication.getInstance().getPendingData();
		// Requires a pending bean whose tagList has an entry at tagIndex.
		ArrayList<TagBean.AboutImg> results = homeBean.tagList.get(tagIndex).tagImgs;
		int size = results.size();
		totalText.setText(size + "");
		Iterator<TagBean.AboutImg> iterator = results.iterator();
		while (iterator.hasNext()) {
			TagBean.AboutImg aboutImg = (TagBean.AboutImg) iterator.next();
			ImageView imageView = new ImageView(this);
			FinalBitmap fb = FinalBitmap.getInstance();
			fb.display(imageView,
					aboutImg.imgUrl);
			imageViews.add(imageView);
		}
		// All image views are built before the adapter is attached.
		imagePager.setAdapter(pageChangeListener);
		imagePager.setOnPageChangeListener(new com.qihoo.theten.tag.ImagePageChangeListener(this, results));
		imagePager.setCurrentItem(pos);
		// The counter is one-based: position 0 shows 1 next to a total of, say, 5.
		indexText.setText("" + (pos + 1));
		imgTxtView.setText(results.get(pos).imgTxt);
	}

	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			indexText.setText((position + 1) + "");
		}
	}
}
