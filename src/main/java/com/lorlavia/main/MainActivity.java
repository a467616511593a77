/*
 * Shows a bottom bar of five text tabs and a button that opens the personal center. Each tab swaps
 * its fragment from the fragments array into the tab container. The first tab shown comes from the
 * optional "page" extra, which is an index given as a string, and defaults to 0.
 */
package com.lorlavia.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BaseActivity;
import com.belvirix.Agriculture.R;
import com.lorlavia.fragment.AskFragment;
import com.lorlavia.fragment.IndexFragment;
import com.lorlavia.fragment.KnowledgeFragment;
import com.lorlavia.fragment.ServeListFragment;
import com.lorlavia.fragment.ShopFragment;
import com.lorlavia.person.PersonCenterActivity;

/**
 * 主页面：底部五个标签页
 */
public class MainActivity extends BaseActivity {

	/**
	 * Tab titles; their order must match fragments, because showTab uses the same index for both
	 * arrays.
	 */
	private static final String[] TABS = { "首页", "问专家", "农业知识", "农业服务", "农资商城" };

	private Fragment[] fragments = { new IndexFragment(), new AskFragment(), new KnowledgeFragment(),
			new ServeListFragment(), new ShopFragment() };
	private TextView[] tabs = new TextView[TABS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		LinearLayout tabBar = (LinearLayout) findViewById(R.id.tab_bar);
		for (int i = 0; i < TABS.length; i++) {
			final int index = i;
			tabs[i] = new TextView(this);
			tabs[i].setText(TABS[i]);
			tabs[i].setGravity(Gravity.CENTER);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
			// Width 0 with weight 1 gives each tab an equal share of the bar.
			tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		findViewById(R.id.personCenter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, PersonCenterActivity.class));
			}
		});
		String page = getIntent().getStringExtra("page");
		showTab(page == null ? 0 : Integer.parseInt(page));
	}

	private void showTab(int index) {
		// replace removes whatever fragment was shown, and the same fragment instances are reused
		// on later clicks; the loop then colors the chosen tab rgb(56,142,60) and every other tab
		// gray.
		getSupportFragmentManager().beginTransaction().replace(R.id.tab_container, fragments[index]).commit();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? Color.rgb(56, 142, 60) : Color.GRAY);
		}
	}
}
