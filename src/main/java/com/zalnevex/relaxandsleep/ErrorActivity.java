/*
 * Shows an error message taken from a string resource and rendered from HTML, with a close button
 * that finishes the activity.
 */
package com.zalnevex.relaxandsleep;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Tells that the sounds could not be prepared; its button closes it.
 */
public class ErrorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error);

		TextView textView = (TextView) this.findViewById(R.id.error_text);
		Button closeButton = (Button) this.findViewById(R.id.error_close);
		// Html.fromHtml turns the markup in error_information into styled text, so its tags show
		// as formatting and not as literal characters.
		textView.setText(Html.fromHtml(getResources().getString(R.string.error_information)));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish ends only this activity.
				finish();
			}
		});
	}
}
