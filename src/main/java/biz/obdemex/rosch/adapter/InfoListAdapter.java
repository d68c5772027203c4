/*
 * newView inflates info_list_item; bindView builds an Info from the cursor's current row and shows
 * its text for the default locale in the shared app font.
 */
package biz.obdemex.rosch.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import biz.obdemex.rosch.R;
import biz.obdemex.rosch.SuccessStoriesApplication;
import biz.obdemex.rosch.model.Info;

import java.util.Locale;

/**
 * Rows of the info dialog: each info's text in the language of the device.
 */
public class InfoListAdapter extends CursorAdapter {

	public InfoListAdapter(Context context, Cursor c) {
		// Flags 0 mean no content observer and no auto-requery, so changes show only once the
		// owner swaps in a new cursor.
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.info_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		tvName.setText(new Info(cursor).getLocalizedText(Locale.getDefault()));
		tvName.setTypeface(SuccessStoriesApplication.getFont(context));
	}
}
