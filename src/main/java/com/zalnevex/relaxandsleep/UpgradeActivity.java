/*
 * Shows an HTML-formatted upgrade text without a title bar and, when the button is pressed, opens
 * a market search for the plus package.
 */
package com.zalnevex.relaxandsleep;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class UpgradeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upgrade);

		TextView textView = (TextView) this.findViewById(R.id.upgrade_text);
		textView.setText(Html.fromHtml(getResources().getString(R.string.upgrade_text)));

		Button market = (Button) this.findViewById(R.id.upgrade_button);
		market.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any failure to start the market view, such as having no app that handles market
				// URIs, is swallowed, so the button simply does nothing.
				try {
					String plusUrl = "market://search?q=pname:com.zalnevex.relaxandsleep.plus";

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(plusUrl));
					startActivity(intent);

				} catch (Exception e) {
					// nothing to do here
				}
			}
		});
	}
}
