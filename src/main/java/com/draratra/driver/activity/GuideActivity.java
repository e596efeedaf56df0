/*
 * Runs a three-page swipe guide whose start button appears only on the last page. The pages are
 * plain Views colored from resources, built once and reused by GuidePagerAdapter. The button logs
 * in through RequestBusiness.requestLogin with the phone and password kept in the "user"
 * preferences. If either is missing, it goes to LoginActivity and closes the guide instead.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页, shown by StartActivity once per new version. The last page's button logs in with the
 * saved account (RequestBusiness then opens MainActivity, or LoginActivity on failure), or opens
 * LoginActivity when no account is saved.
 */
public class GuideActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager vp_guide;
	private Button btn_start;
	private List<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
		TApplication.getInstance().addActivity(this);
		PgyCrashManager.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PgyCrashManager.unregister();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);

		// 引导图 (placeholder pages)
		int[] pages = { R.color.theme_color, R.color.white, R.color.theme_color };
		views = new ArrayList<View>();
		for (int i = 0; i < pages.length; i++) {
			View view = new View(this);
			view.setBackgroundResource(pages[i]);
			views.add(view);
		}
		vp_guide.setAdapter(new GuidePagerAdapter());
		vp_guide.setOnPageChangeListener(this);
		// Hidden from the start because onPageSelected is not called for the first page shown,
		// only when the selection changes.
		btn_start.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:// 立即体验
			SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
			// Both saved values must be non-empty to try the saved login, and the third argument
			// is false here. This branch does not finish the guide itself.
			if (!sp.getString("phone", "").equals("") && !sp.getString("password", "").equals("")) {
				new RequestBusiness(this).requestLogin(sp.getString("phone", ""), sp.getString("password", ""), false);
			} else {
				Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// 最后一页显示按钮
		if (position == views.size() - 1) {
			btn_start.setVisibility(View.VISIBLE);
		} else {
			btn_start.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same View objects are handed out each time, so destroyItem must remove a page
			// before it can be added again; a View can have only one parent.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}
}
