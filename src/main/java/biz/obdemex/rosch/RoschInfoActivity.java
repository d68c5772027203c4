/*
 * Static info screen built on BaseActivity: it applies the app font to every text view in its
 * scroll view, shows a cancel button that finishes it, and finishes itself before switching to the
 * list or grid so it is not left on the back stack.
 */
package biz.obdemex.rosch;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class RoschInfoActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rosch_info);

		ViewGroup v = (ViewGroup) findViewById(R.id.rosch_info_scroll_view);
		setFontForChildTextViews(v);
		
		Button btnCancel = (Button) findViewById(R.id.btn_cancel_right);
		btnCancel.setVisibility(View.VISIBLE);
		
	}
	
	public void onCancel(View v) {
		finish();
	}
	
	@Override
	public void showRoschInfo(View v) {
		// we are already here, don't start a second instance
	}
	
	@Override
	public void showAsList(View v) {
		// finish only takes effect after this method returns, so the list still starts from this
		// activity.
		finish();
		super.showAsList(v);
	}
	
	
	@Override
	public void showAsGrid(View v) {
		finish();
		super.showAsGrid(v);
	}
	
}
