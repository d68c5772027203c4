/*
 * Checks the stories database: a purge empties both tables, a closed shared handle reopens on the
 * next getInstance, and a version-1 file is upgraded to version 2 with an infos table.
 */
package biz.obdemex.rosch;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import biz.obdemex.rosch.model.Info;
import biz.obdemex.rosch.model.Story;
import biz.obdemex.rosch.model.SuccessStoriesDatabase;
import org.junit.Test;

public class DatabaseTest extends AppTestBase {

	@Test
	public void purgeEmptiesBothTables() throws Exception {
		// The sync fills the stories table first, so a count of zero shows rows were removed.
		syncStories();
		Info info = Info.fromJSON("{\"id\":7,\"text_en\":\"News\",\"createdAt\":5}");
		info.save();
		SuccessStoriesDatabase.getInstance(app).purgeData();
		assertEquals(0, Story.count());
		assertEquals(0, Info.count());
	}

	@Test
	public void reopenedDatabaseAnswersQueries() throws Exception {
		syncStories();
		SuccessStoriesDatabase.getInstance(app).close();
		SuccessStoriesDatabase.getInstance(app);
		assertEquals(4, Story.count());
	}

	@Test
	public void versionOneDatabaseGainsTheInfosTable() throws Exception {
		// Closes the static handle before the file under it is deleted and rebuilt.
		closeDatabase();
		app.deleteDatabase("successstories.db");
		SQLiteDatabase v1 = app.openOrCreateDatabase("successstories.db", 0, null);
		v1.execSQL(Story.SQL_CREATE);
		// Version 1 with only the stories table makes the next open run the upgrade.
		v1.setVersion(1);
		v1.close();
		SuccessStoriesDatabase.getInstance(app);
		// A count of zero, rather than a failure, shows the infos table now exists.
		assertEquals(0, Info.count());
		assertEquals(2, SuccessStoriesDatabase.getInstance(app).getDatabase().getVersion());
	}
}
