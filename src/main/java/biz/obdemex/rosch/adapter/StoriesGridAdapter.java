package biz.obdemex.rosch.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import biz.obdemex.rosch.R;
import biz.obdemex.rosch.model.Story;

/**
 * Tiles of the stories grid: the story image, or the no_book placeholder without one.
 */
public class StoriesGridAdapter extends CursorAdapter {

	public StoriesGridAdapter(Context context, Cursor c) {
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.stories_grid_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindStoryImage((ImageView) view.findViewById(R.id.iv_story), cursor);
	}

	/**
	 * The row's story image, or the no_book placeholder; the list rows use it too.
	 */
	static void bindStoryImage(ImageView ivStory, Cursor cursor) {
		Bitmap storyImage = Story.cursorToBitmap(cursor, Story.STORY_IMAGE);
		if (storyImage != null) {
			ivStory.setImageBitmap(storyImage);
		} else {
			ivStory.setImageResource(R.drawable.no_book);
		}
	}
}
