/*
 * Keeps cached news in a local SQLite database opened on first use: the news table holds one row
 * per channel and id, replaced whenever the same item is saved again, and read_news holds one row
 * per item marked read. All list reads go through query, which joins read marks onto news rows and
 * pages backwards by tid, fifteen rows at a time from newest to oldest; getNews starts the paging,
 * and getMoreNews or getCachedNews continue it below the smallest tid already shown.
 */
package com.branolor.fengdian.util.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branolor.fengdian.MyApplication;
import com.branolor.fengdian.model.bean.base.ItemsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻的数据库缓存：每个频道的新闻（按 tid 从新到旧分页）与已读标记
 */
public class NewsCache {
    /**
     * Row limit for every page query, spliced into the SQL text.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * The last column is 1 when a read_news row matched the left join and 0 otherwise; query turns
     * it into ItemsBean.read.
     */
    private static final String ITEM_COLUMNS = "n.id, n.tid, n.newType, n.title, n.source, n.indate, n.loadDate, r.id IS NOT NULL";
    private static SQLiteOpenHelper helper;

    /**
     * Synchronized so concurrent first calls build a single helper; later calls reuse it and its
     * open database.
     */
    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(MyApplication.getContext(), "news_cache.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // The composite key lets the same news id appear in several channels, each as
                    // its own row.
                    db.execSQL("CREATE TABLE news (channel INTEGER, id INTEGER, tid INTEGER, newType INTEGER, title TEXT, source TEXT, indate TEXT, loadDate TEXT, PRIMARY KEY (channel, id))");
                    db.execSQL("CREATE TABLE read_news (channel INTEGER, id INTEGER, PRIMARY KEY (channel, id))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static void saveNews(List<ItemsBean> items, int channel) {
        SQLiteDatabase db = db();
        // One transaction for the whole batch: if any insert throws, setTransactionSuccessful is
        // skipped and none of the rows are kept.
        db.beginTransaction();
        try {
            for (ItemsBean item : items) {
                ContentValues values = new ContentValues();
                values.put("channel", channel);
                values.put("id", item.getId());
                values.put("tid", item.getTid());
                values.put("newType", item.getNewType());
                values.put("title", item.getTitle());
                values.put("source", item.getSource());
                values.put("indate", item.getIndate());
                values.put("loadDate", item.getLoadDate());
                // CONFLICT_REPLACE overwrites an existing row with the same channel and id, so
                // saving a refreshed item updates its tid and text instead of failing.
                db.insertWithOnConflict("news", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 最新的一页 */
    public static List<ItemsBean> getNews(int channel) {
        // Integer.MAX_VALUE as the bound lets every stored tid below it pass, so this returns the
        // fifteen highest tids.
        return query(channel, Integer.MAX_VALUE);
    }

    /** tid 小于 key 的下一页 */
    public static List<ItemsBean> getMoreNews(int channel, int key) {
        return query(channel, key);
    }

    /** 列表中已显示条目之后的缓存 */
    public static List<ItemsBean> getCachedNews(int channel, List<ItemsBean> shown) {
        // Example: if the last shown item has tid 120, this returns up to fifteen cached rows with
        // tid below 120; an empty shown list starts from the newest.
        return shown.isEmpty() ? getNews(channel) : query(channel, shown.get(shown.size() - 1).getTid());
    }

    public static int getMaxId(int channel) {
        // IFNULL turns MAX over no rows into 0, so an empty channel reports 0; getMinId does the
        // same for MIN.
        return queryInt("SELECT IFNULL(MAX(tid), 0) FROM news WHERE channel = ?", channel);
    }

    public static int getMinId(int channel) {
        return queryInt("SELECT IFNULL(MIN(tid), 0) FROM news WHERE channel = ?", channel);
    }

    public static void clearNews(int channel) {
        // Only news rows are removed; read_news keeps its marks, so items saved again later still
        // come back as read.
        db().delete("news", "channel = ?", new String[]{String.valueOf(channel)});
    }

    public static void saveReadNews(int newsId, int channel) {
        ContentValues values = new ContentValues();
        values.put("channel", channel);
        values.put("id", newsId);
        // CONFLICT_IGNORE makes marking the same item twice do nothing.
        db().insertWithOnConflict("read_news", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private static List<ItemsBean> query(int channel, int beforeTid) {
        List<ItemsBean> items = new ArrayList<>();
        // Channel and bound are passed as arguments; the strict less-than keeps the row at the
        // bound out, so paging from the last shown tid does not repeat it.
        Cursor cursor = db().rawQuery("SELECT " + ITEM_COLUMNS + " FROM news n LEFT JOIN read_news r ON r.channel = n.channel AND r.id = n.id"
                        + " WHERE n.channel = ? AND n.tid < ? ORDER BY n.tid DESC LIMIT " + PAGE_SIZE,
                new String[]{String.valueOf(channel), String.valueOf(beforeTid)});
        try {
            while (cursor.moveToNext()) {
                items.add(new ItemsBean(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7) == 1));
            }
        } finally {
            // Closed in finally so an exception while reading rows still releases the cursor.
            cursor.close();
        }
        return items;
    }

    private static int queryInt(String sql, int channel) {
        Cursor cursor = db().rawQuery(sql, new String[]{String.valueOf(channel)});
        try {
            // No row gives 0; the aggregate queries used here always return exactly one row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
