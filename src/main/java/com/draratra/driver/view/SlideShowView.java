package com.draratra.driver.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.activity.WebActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A banner of pictures that turns to the next one every few seconds. Each picture shows its title
 * and opens its link in WebActivity when tapped.
 */
public class SlideShowView extends FrameLayout {
	// 自动翻页的间隔
	private static final int INTERVAL = 4000;
	private ViewPager vp_slide;
	private TextView tv_slide_title;
	private ImageView[] imageViews = new ImageView[0];
	private String[] titles = new String[0];
	// Hands the downloaded pictures to the UI thread.
	private Handler handler = new Handler();

	// Posted on this view, so it pauses while the banner is off the window and goes on when it
	// is back.
	private Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			vp_slide.setCurrentItem((vp_slide.getCurrentItem() + 1)
					% imageViews.length);
			postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_slide_show, this,
				true);
		vp_slide = (ViewPager) findViewById(R.id.vp_slide);
		tv_slide_title = (TextView) findViewById(R.id.tv_slide_title);
		vp_slide.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tv_slide_title.setText(titles[position]);
			}
		});
	}

	/**
	 * Shows one page per picture; imageUrls[i] is the picture, linkUrls[i] the page it opens and
	 * titles[i] its caption.
	 */
	public void showView(String[] imageUrls, final String[] linkUrls,
			final String[] titles) {
		this.titles = titles;
		imageViews = new ImageView[imageUrls.length];
		for (int i = 0; i < imageUrls.length; i++) {
			final int index = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), WebActivity.class);
					intent.putExtra("title", titles[index]);
					intent.putExtra("url", linkUrls[index]);
					getContext().startActivity(intent);
				}
			});
			imageViews[i] = imageView;
			loadImage(imageView, imageUrls[i]);
		}
		vp_slide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(imageViews[position]);
				return imageViews[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
		});
		tv_slide_title.setText(titles.length > 0 ? titles[0] : "");
		removeCallbacks(nextPage);
		if (imageViews.length > 1) {
			postDelayed(nextPage, INTERVAL);
		}
	}

	/**
	 * Downloads the picture on a worker thread and sets it on the UI thread.
	 */
	private void loadImage(final ImageView imageView, final String imageUrl) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							imageUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream is = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
