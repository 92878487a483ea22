/*
 * Shows the help text from the help_about string resource, rendered from HTML, in the help
 * layout's text view.
 */
package com.zalnevex.relaxandsleep;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

/**
 * Shows how to use the app.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		TextView textView = (TextView) this.findViewById(R.id.help_text);
		// fromHtml makes the resource's markup show as formatting.
		textView.setText(Html.fromHtml(getResources().getString(R.string.help_about)));
	}
}
