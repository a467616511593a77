/*
 * Lets the user pick a region in three steps on a single list: provinces, then the cities of that
 * province, then the districts of that city. readRegions loads the whole tree from a raw text
 * resource into nested LinkedHashMaps that keep file order. show swaps the names behind the
 * adapter, and level tracks which step is showing. The City passed in under "city" gets one field
 * per tap and is returned with result code 8 after the district tap.
 */
package com.lorlavia.shop.adress;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.BaseActivity;
import com.belvirix.Agriculture.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * 选择地区：依次选省、市、区，选完返回 city
 */
public class CitySelect1Activity extends BaseActivity {
	private ListView lv_city;
	private City city;
	// 省 -> 市 -> 区，读自 res/raw/city，每行"省 市 区"
	private LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> regions = new LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>();
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	// 0 省，1 市，2 区
	private int level = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citychoose);
		setTitle("选择地区");
		// The caller must supply this extra; its fields are overwritten as the user picks.
		city = getIntent().getParcelableExtra("city");
		readRegions();
		lv_city = (ListView) getView(R.id.lv_city);
		adapter = new ArrayAdapter<String>(this, R.layout.city_item, R.id.tv_city_name, names);
		lv_city.setAdapter(adapter);
		show(regions.keySet());
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = names.get(position);
				if (level == 0) {
					city.setProvince(name);
					level = 1;
					show(regions.get(name).keySet());
				} else if (level == 1) {
					city.setCity(name);
					level = 2;
					// The province chosen on the previous step decides which city map is searched.
					show(regions.get(city.getProvince()).get(name));
				} else {
					city.setDistrict(name);
					Intent data = new Intent();
					data.putExtra("city", city);
					setResult(8, data);
					finish();
				}
			}
		});
	}

	private void show(Collection<String> list) {
		// names is the adapter's backing list, so it is refilled in place rather than replaced.
		names.clear();
		names.addAll(list);
		adapter.notifyDataSetChanged();
	}

	private void readRegions() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.city), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line needs at least three space-separated names, and any further ones are
				// ignored; "A B C" adds C under city B of province A, and a repeated province or
				// city reuses the existing entry.
				String[] parts = line.split(" ");
				if (!regions.containsKey(parts[0])) {
					regions.put(parts[0], new LinkedHashMap<String, ArrayList<String>>());
				}
				if (!regions.get(parts[0]).containsKey(parts[1])) {
					regions.get(parts[0]).put(parts[1], new ArrayList<String>());
				}
				regions.get(parts[0]).get(parts[1]).add(parts[2]);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
