/*
 * Shows the HTML-formatted warning message; the dismiss button records that the warning was read
 * and closes the screen.
 */
package com.zalnevex.relaxandsleep;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnevex.relaxandsleep.helper.PreferencesHelper;

public class WarningActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warning);

		final PreferencesHelper preferencesHelper = new PreferencesHelper(this);

		TextView textView = (TextView) this.findViewById(R.id.warning_message);
		Button okButton = (Button) this.findViewById(R.id.warning_dismiss);
		textView.setText(Html.fromHtml(getResources().getString(R.string.warning_message)));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes the flag synchronously before finishing, so isWarningRead returns
				// true on the next launch.
				preferencesHelper.setWarningRead(true);
				finish();
			}
		});
	}
}
