/*
 * Full-screen version of the disclaimer page: it loads the locale's disclaimer HTML into the
 * general_info layout, hides the info text and every navigation button of the shared header, and
 * shows only a cancel button whose handler onCancel finishes the activity. Other screens open it
 * through the static show method.
 */
package biz.obdemex.rosch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obdemex.rosch.model.Story;

import java.util.Locale;

public class GeneralInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_info);
	

		TextView tvInfo = (TextView) findViewById(R.id.info);
		tvInfo.setVisibility(View.GONE);
		
		WebView webView = (WebView) findViewById(R.id.rosch_info_webview);
			
		// Same locale rule as Disclaimer: German locales load the de page, all others the en page.
		if (Story.isGerman(Locale.getDefault())) {
			webView.loadUrl("file:///android_asset/disclaimer/de/disclaimer.html");
		} else {
			webView.loadUrl("file:///android_asset/disclaimer/en/disclaimer.html");
		}
    	
		RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.header);
		// The header is made visible, but this activity defines none of the header's navigation
		// click handlers, so all five buttons are hidden.
		rlHeader.setVisibility(View.VISIBLE);
		Button btnGrid = (Button) rlHeader.findViewById(R.id.btn_grid);
		Button btnList = (Button) rlHeader.findViewById(R.id.btn_list);
		Button btnRosch = (Button) rlHeader.findViewById(R.id.btn_rosch);
		Button btnRefresh = (Button) rlHeader.findViewById(R.id.btn_refresh);
		Button btnSearch = (Button) rlHeader.findViewById(R.id.btn_search);
		btnGrid.setVisibility(View.GONE);
		btnList.setVisibility(View.GONE);
		btnRosch.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);
		btnSearch.setVisibility(View.GONE);
		
		Button btnCancel = (Button) findViewById(R.id.btn_cancel_right);
		btnCancel.setVisibility(View.VISIBLE);		
	}
	
	public void onCancel(View v) {
		finish();
	}
	
	public static void show(Context context) {
		Intent intent = new Intent(context, GeneralInfoActivity.class);
		// Takes a plain Context and passes no extras, since the screen reads nothing but the
		// locale.
		context.startActivity(intent);
	}
}
