/*
 * Lists the cities from R.array.cities and returns the tapped one to the caller as the city extra.
 * The result code is BaseConst.CITY_CODE, which NewIndexActivity matches on.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jy.wuliu.common.BaseConst;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_city)
public class CityActivity extends NoLoginActivity {

	@ViewInject(R.id.lv_city)
	private ListView lv_city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		tv_title.setText("选择城市");
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Final so the click listener can map a position back to the same array, so position 2
		// returns cities[2].
		final String[] cities = getResources().getStringArray(R.array.cities);
		lv_city.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cities));
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("city", cities[position]);
				setResult(BaseConst.CITY_CODE, intent);
				finish();
			}
		});
	}
}
