/*
 * Shows the image whose relative path arrives in the url extra, with the img_url string resource
 * added in front. A tap on the image closes the screen.
 */
package com.jy.wuliu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.FormatUtil;
import com.squareup.picasso.Picasso;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_image)
public class ImageActivity extends BaseActivity {

	@ViewInject(R.id.iv_image)
	private ImageView iv_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		String url = FormatUtil.toString(getIntent().getStringExtra("url"));
		// With an empty or missing url nothing is loaded, and the view stays as the layout defines
		// it.
		if (FormatUtil.isNoEmpty(url)) {
			Picasso.with(this).load(CommonUtil.getStrings(R.string.img_url) + url)
					.into(iv_image);
		}
		iv_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
