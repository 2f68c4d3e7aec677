package net.weltavia.engkr;

import alib.word.db.CategoryItemNavigator;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Word database for this app: registers the category labels and passes the file name, version,
 * bookmark category mask and category ids to the shared navigator.
 */
public class EngKrWordDb extends CategoryItemNavigator<EngKrWordDb> {

	static {
		categoryDescriptions.put(110, "단어장");
		categoryDescriptions.put(136, "토익대비문제");
		categoryDescriptions.put(155, "단어장 (고급)");
		categoryDescriptions.put(220, "회화, 문장 등");
	}

	static private String dbFileName = "engkr_20200218.db";
	static private int databaseVersion = 5;
	static private int defaultCategoryId = 32;

	/**
	 * Only category 135 is returned as allowed, which is not among the four described above.
	 */
	List categoryIds = Arrays.asList(135);

	public static int bookmarkCategoryMask = 1;

	public static int bookmarkCategoryId = 231;

	public EngKrWordDb(Context context, boolean sortByAbc, JSONArray bookmarkArray) {
		super(context, sortByAbc, bookmarkArray, dbFileName, databaseVersion, 0, bookmarkCategoryMask, defaultCategoryId, bookmarkCategoryId);

	}

	@Override
	public List getAllowedCategoryIds() {
		return categoryIds;
	}

	@Override
	public int getDefaultCategoryId() {
		// The default category 32 is not in the allowed list either.
		return defaultCategoryId;
	}

}
