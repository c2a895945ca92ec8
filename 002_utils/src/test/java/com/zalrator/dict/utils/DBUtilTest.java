/*
 * Robolectric tests for DBUtil's dictionary lookup. Each test writes a SQLite index, dictidx.bin,
 * whose tables dictyh and dicthy map words to a byte offset and length in yhdata.bin and
 * hydata.bin. Those data files are encoded through EncryptInputStream. The checks cover search's
 * text output (markup removed, one line per div, selected elements dropped), case and dot
 * differences in the query, lookup of a Chinese word, selectId, and an absent index. The folder is
 * read from DBUtil's private DB_PATH before each test, and the files are deleted after it.
 */
package com.zalrator.dict.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {
	private File dir;

	/** DBUtil fixes its folder when it loads; Robolectric's external storage changes each test. */
	@Before
	public void findFolder() throws ReflectiveOperationException {
		// DB_PATH is a private static field, so it is read by reflection with the access check
		// turned off.
		Field path = DBUtil.class.getDeclaredField("DB_PATH");
		path.setAccessible(true);
		dir = new File((String) path.get(null));
	}

	@After
	public void close() {
		// Closes the database DBUtil opened before its files are deleted.
		new DBUtil().closeDB();
		for (File file : dir.listFiles()) {
			file.delete();
		}
	}

	/** Writes the index and both data files, each explanation stored encoded at its offset. */
	private void writeDictionary() throws IOException {
		dir.mkdirs();
		SQLiteDatabase index = SQLiteDatabase.openOrCreateDatabase(new File(dir, "dictidx.bin"), null);
		// The apple entry includes a "kj" span and an "ee" div that search leaves out; the kiwi
		// entry has a stray closing span tag.
		writeTable(index, "dictyh", "yhdata.bin", new String[] {"apple", "USA", "o'clock", "kiwi"}, new String[] {
				"<div>n.<span class=\"kj\">[a]</span> fruit</div><div>pl. apples</div><div class=\"ee\">dropped</div>",
				"<div>United States</div>", "<div>o'clock time</div>", "<div>kiwi</span> fruit</div>"});
		writeTable(index, "dicthy", "hydata.bin", new String[] {"苹果"}, new String[] {"<div>apple</div>"});
		index.close();
	}

	private void writeTable(SQLiteDatabase index, String table, String dataFile, String[] words, String[] explanations)
			throws IOException {
		// Each index row holds a word id, the word, and where its explanation sits in the data
		// file.
		index.execSQL("create table " + table + " (word_id integer, word_index text, exp_start integer, exp_length integer)");
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < words.length; i++) {
			byte[] expl = explanations[i].getBytes(StandardCharsets.UTF_8);
			ContentValues row = new ContentValues();
			// Ids start at 10, so "apple" gets 10 and "kiwi" gets 13.
			row.put("word_id", 10 + i);
			row.put("word_index", words[i]);
			// The start offset is the number of bytes written so far: "apple" starts at 0, and
			// "USA" starts right after apple's UTF-8 bytes.
			row.put("exp_start", data.size());
			row.put("exp_length", expl.length);
			index.insert(table, null, row);
			data.write(expl);
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, dataFile))) {
			// The stream's coding is its own inverse, so reading plain bytes through it encodes them.
			out.write(new EncryptInputStream(new ByteArrayInputStream(data.toByteArray())).readAllBytes());
		}
	}

	@Test
	public void searchFindsExplanations() throws IOException {
		writeDictionary();
		DBUtil dict = new DBUtil();
		// "Apple" matches "apple" despite the case difference, each div's text becomes its own
		// line, and the "kj" span and "ee" div are dropped.
		assertEquals("n. fruit\npl. apples", dict.search("Apple"));
		assertEquals("apple", dict.search("苹果"));
		// "U.S.A" finds "USA", so dots in the query are ignored.
		assertEquals("United States", dict.search("U.S.A"));
		// A word containing an apostrophe is still found.
		assertEquals("o'clock time", dict.search("o'clock"));
		// Malformed markup ends the text where it breaks.
		assertEquals("kiwi", dict.search("kiwi"));
		// Both an empty query and an unknown word give an empty string.
		assertEquals("", dict.search(""));
		assertEquals("", dict.search("pear"));
	}

	@Test
	public void selectIdGivesTheWordIdOrMinusOne() throws IOException {
		writeDictionary();
		DBUtil dict = new DBUtil();
		assertEquals(10, dict.selectId("apple", "dictyh"));
		// A word with no index row gives -1.
		assertEquals(-1, dict.selectId("pear", "dictyh"));
	}

	@Test
	public void missingIndexGivesNothing() {
		// The folder exists but holds no index file, and search still returns an empty string.
		dir.mkdirs();
		assertEquals("", new DBUtil().search("apple"));
	}
}
