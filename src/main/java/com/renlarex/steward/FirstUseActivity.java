/*
 * Shows a four-page intro in a ViewPager and clears the first-use flag as soon as it opens, so
 * FlashActvity sends later launches to login instead. The last page holds two buttons: login
 * replaces the intro, while register opens on top of it. The adapter serves the four pre-inflated
 * page views from titleView by position.
 */
package com.renlarex.steward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renlarex.steward.utils.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class FirstUseActivity extends Activity {

	private ViewPager viewPager;
	private View image1;
	private View image2;
	private View image3;
	private View image4;
	private List<View> titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_use);

		// Each page is inflated once with no parent; the adapter adds and removes these same
		// instances as the user swipes.
		image1 = getLayoutInflater().inflate(R.layout.image1, null);
		image2 = getLayoutInflater().inflate(R.layout.image2, null);
		image3 = getLayoutInflater().inflate(R.layout.image3, null);
		image4 = getLayoutInflater().inflate(R.layout.image4, null);
		viewPager = (ViewPager) findViewById(R.id.view_pager_main);
		titleView = new ArrayList<View>();
		titleView.add(image1);
		titleView.add(image2);
		titleView.add(image3);
		titleView.add(image4);

		// pa is a field set up when the activity is constructed, and titleView is filled just
		// above, so getCount returns 4.
		viewPager.setAdapter(pa);
		
		// Saved before any tap, so leaving the intro with Back also counts as having seen it.
		new LoginManager(this).saveFirstUse(false);

		image4.findViewById(R.id.btn_first_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FirstUseActivity.this,
								LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
						// Closing the intro means Back from login does not return to it.
						finish();
					}
				});

		image4.findViewById(R.id.btn_first_register).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FirstUseActivity.this,
								RegisterActivity.class);
						// The intro is not finished here, so Back from registration lands on the
						// last page again.
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				});

		
	}

	PagerAdapter pa = new PagerAdapter() {

		@Override
		public int getCount() {
			return titleView.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so comparing identities is
			// enough.
			return arg0 == arg1;
		}

		// Adds the view and returns that same view as the key; destroyItem removes it when the
		// page leaves the pager's kept range.
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(titleView.get(position));
			return titleView.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

	};
}
