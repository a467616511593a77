/*
 * Shows a weather screen: today's conditions in five text views and an image, with a forecast list
 * below. It takes both from Intent extras when today's data is present. Otherwise it asks
 * IndexFragment.getWeather to load them for a city and redraws from a callback.
 */
package com.lorlavia;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.adapter.NewWeatherListAdapter;
import com.lorlavia.fragment.IndexFragment;
import com.lorlavia.utils.ListViewForScrollView;
import com.belvirix.Agriculture.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeaterActivity extends BaseActivity{
	private ListViewForScrollView listView;
	private NewWeatherListAdapter adapter;
	private List<Map<String,Object>>mList;
	
	
	TextView city;
	private TextView time;
	private TextView weather;
	private TextView temperaTure;
	private TextView qujian;
	
	private Context mContext;
	private ImageView weatherImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_layout);
		initView();

	}
	/**初始化界面
	 * 
	 */
	private void initView() {
		mContext=this;
		setTitle("农业气象");
		weatherImageView=(ImageView) getView(R.id.img);
		temperaTure=(TextView) getView(R.id.currentTemp);
		time=(TextView) getView(R.id.date);
		qujian=(TextView) getView(R.id.tempQuJian);
		weather=(TextView) getView(R.id.weather);
		city=(TextView) getView(R.id.city);
		listView=(ListViewForScrollView) getView(com.easemob.redpacketui.R.id.list);
		// Expected to hold at least five strings, read by showToday as 0 current temperature, 1
		// weather text, 2 city, 3 temperature range and 4 date.
		List<String> todayList=(List<String>) getIntent().getSerializableExtra("todayList");
		mList=(List<Map<String,Object>>) getIntent().getSerializableExtra("yubao");
		adapter=new NewWeatherListAdapter(mContext);
		// No weather handed in (the ask tab's tile, or the home's before its weather came): load it
		// for the cityName extra, else the saved city.
		if (todayList == null || todayList.isEmpty()) {
			String cityName = getIntent().getStringExtra("cityName");
			if (cityName == null || cityName.equals("")) {
				cityName = SharedPreferencesConfig.getStringConfig(mContext, "cityName");
			}
			// Final so the Runnable can capture it; this list and the fresh mList are what the
			// callback displays once filled.
			final List<String> today = new ArrayList<String>();
			mList = new ArrayList<Map<String, Object>>();
			IndexFragment.getWeather(cityName, today, mList, new Runnable() {
				@Override
				public void run() {
					showToday(today);
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			showToday(todayList);
		}
		// This runs after the load is started but passes the same mList reference, so
		// notifyDataSetChanged in the callback shows rows added to it later.
		adapter.setList(mList);
		listView.setAdapter(adapter);
	}

	private void showToday(List<String> todayList) {
		// Throws IndexOutOfBoundsException if the list has fewer than five entries.
		temperaTure.setText(todayList.get(0));
		city.setText(todayList.get(2));
		weather.setText(todayList.get(1));
		qujian.setText(todayList.get(3));
		time.setText(todayList.get(4));
		// The image is picked from the weather text, item 1.
		setWeatherImage(weatherImageView, todayList.get(1));
	
	}
	
	
}
