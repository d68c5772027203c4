/*
 * Binds each stories-list row from the cursor's current row: the image through the grid adapter's
 * helper, then the title, narrator, publish date and a free badge, each set in the shared app
 * font.
 */
package biz.obdemex.rosch.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obdemex.rosch.R;
import biz.obdemex.rosch.SuccessStoriesApplication;
import biz.obdemex.rosch.model.Story;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of the stories list. The cursor holds only Story.LIST_COLUMNS, so columns are read by name.
 */
public class StoriesListAdapter extends CursorAdapter {

	/**
	 * Built once with the default locale when the class loads, so a later locale change does not
	 * alter the date format.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);

	public StoriesListAdapter(Context context, Cursor c) {
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.stories_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Typeface font = SuccessStoriesApplication.getFont(context);

		ImageView ivStory = (ImageView) view.findViewById(R.id.iv_story);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvNarrator = (TextView) view.findViewById(R.id.tv_narrator);
		TextView tvPublishedAt = (TextView) view.findViewById(R.id.tv_published_at);
		TextView tvFree = (TextView) view.findViewById(R.id.tv_free);

		StoriesGridAdapter.bindStoryImage(ivStory, cursor);

		// When Story.isGerman holds for the default locale, the German TITLE column is shown;
		// otherwise TITLE_EN is shown.
		String titleColumn = Story.isGerman(Locale.getDefault()) ? Story.TITLE : Story.TITLE_EN;
		tvTitle.setText(cursor.getString(cursor.getColumnIndex(titleColumn)));
		tvTitle.setTypeface(font, Typeface.BOLD);
		tvNarrator.setText(String.format("- %s", cursor.getString(cursor.getColumnIndex(Story.NARRATOR))));
		tvNarrator.setTypeface(font);
		// PUBLISHED_AT is read as milliseconds since the epoch, the unit Date takes.
		tvPublishedAt.setText(DATE_FORMAT.format(new Date(cursor.getLong(cursor.getColumnIndex(Story.PUBLISHED_AT)))));
		tvPublishedAt.setTypeface(font);
		tvFree.setTypeface(font, Typeface.BOLD);
		// Any nonzero FREE value shows the badge; 0 sets GONE, so the badge takes no space in the
		// row.
		tvFree.setVisibility(cursor.getInt(cursor.getColumnIndex(Story.FREE)) != 0 ? View.VISIBLE : View.GONE);
	}
}
