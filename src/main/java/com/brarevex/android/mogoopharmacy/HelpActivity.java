package com.brarevex.android.mogoopharmacy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Help screen: what the app does and how to use it. A tap on the header title closes it.
 */
public class HelpActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		TextView appTitle = (TextView) findViewById(R.id.titleText);
		appTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
