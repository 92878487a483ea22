/*
 * Shows news items from a string array one at a time, rendered as HTML. One button cycles to the
 * next item, another closes the screen, and a checkbox's state is saved as whether the news has
 * been read.
 */
package com.zalnevex.relaxandsleep;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalnevex.relaxandsleep.helper.PreferencesHelper;

public class NewsActivity extends Activity {

	private int item = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		
		final PreferencesHelper preferencesHelper = new PreferencesHelper(this);

		final String[] newsItems = getResources().getStringArray(R.array.newsitems);
		
		// The index is reset on each create, so a recreated screen starts at the first item.
		item = 0;
		
		final TextView textView = (TextView) findViewById(R.id.news_text);
		final Button buttonHide = (Button) findViewById(R.id.news_hide);
		final Button buttonMore = (Button) findViewById(R.id.news_more);
		final CheckBox buttonShow = (CheckBox) findViewById(R.id.news_show);

		textView.setText(Html.fromHtml(newsItems[item]));
		buttonShow.setChecked(true);
		buttonShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The box starts checked, so unchecking it stores "read" as true.
				preferencesHelper.setNewsRead(!isChecked);
				
			}
		});
		buttonMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index wraps around: with three items it goes 0, 1, 2, 0.
				++item;
				if (item >= newsItems.length)
					item = 0;

				textView.setText(Html.fromHtml(newsItems[item]));
			}

		});

		buttonHide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsActivity.this.finish();
			}

		});

	}
}
