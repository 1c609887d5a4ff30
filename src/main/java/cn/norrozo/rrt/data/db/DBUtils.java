/*
 * Runs database work on one background thread. Callers wrap a task in a Pair and put it on a
 * shared queue, and the thread drains that queue in order. Each task runs in its own transaction,
 * and its return value is posted to the main thread for the Pair's DBCallback. The first caller
 * creates the queue, helper and thread under the class lock.
 */
package cn.norrozo.rrt.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import cn.norrozo.rrt.ui.MyApplication;

import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class DBUtils {

	private static SqliteHelper dbHelper;
	private static BlockingQueue<Pair> queue;
	/**
	 * Bound to the main looper, so every DBCallback runs on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Thread dbThread;

	private static void init() {
		queue = new LinkedBlockingDeque<Pair>();
		Context context = MyApplication.getInstance().getApplicationContext();
		dbHelper = new SqliteHelper(context, null);

		dbThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// The loop never exits; take blocks while the queue is empty.
				while (true) {
					try {
						final Pair pair = queue.take();
						// write chooses the writable database, and false asks for the readable
						// one.
						SQLiteDatabase database = pair.write ? dbHelper
								.getWritableDatabase() : dbHelper
								.getReadableDatabase();

						database.beginTransaction();
						Object result;

						// If the task throws, setTransactionSuccessful is skipped, so
						// endTransaction rolls the work back; the outer catch then drops the
						// exception and no callback is posted.
						try {
							result = pair.callback.call(database);
							database.setTransactionSuccessful();
						} finally {
							// The database is closed after every task, so the next task opens it
							// again through the helper.
							if (database.isOpen()) {
								database.endTransaction();
								database.close();
							}
						}

						final Object s = result;

						// deliver the result on the main thread
						handler.post(new Runnable() {

							@Override
							public void run() {
								// A null dbCallback means the result is discarded, as in
								// updateAllUnreadNotice.
								if (pair.dbCallback != null) {
									pair.dbCallback.call(s);
								}
							}
						});

					} catch (Exception e) {
					}
				}

			}
		});

		dbThread.start();

	}

	static class Pair implements Serializable {
		Callback callback;
		DBCallback dbCallback;
		boolean write;

		public Pair(Callback callback, DBCallback dbCallback, boolean write) {
			this.dbCallback = dbCallback;
			this.callback = callback;
			this.write = write;
		}

		/**
		 * Defaults write to false, so the task is given the readable database.
		 */
		public Pair(Callback callback, DBCallback dbCallback) {
			this(callback, dbCallback, false);
		}
	}

	public interface DBCallback {
		void call(Object result);
	}

	interface Callback {
		Object call(SQLiteDatabase database);
	}

	/**
	 * update unread notice
	 */
	public static void updateAllUnreadNotice() {
		// Checking under the class lock ensures that concurrent first callers create only one
		// queue and one thread.
		synchronized (DBUtils.class) {
			if (queue == null) {
				init();
			}
		}
		try {
			// The queue is an unbounded LinkedBlockingDeque, so put returns without waiting for
			// space.
			queue.put(new Pair(new Callback() {
				@Override
				public Object call(SQLiteDatabase database) {
					// The user id is read when the task runs on the database thread, not when it
					// is queued.
					String userId = MyApplication.getInstance()
							.getCurrentUser().getId() + "";
					String sql = "SELECT guid FROM MessageCache WHERE fromcln!=? AND tocln=? AND userid=? AND state<? AND mtype=?";
					Cursor cursor = null;
					try {
						// The same user id fills the first three placeholders, and "3" fills both
						// state and mtype; e.g. a matching row with state 1 becomes 3, and
						// afterwards the state<3 test no longer selects it.
						cursor = database.rawQuery(sql, new String[] { userId,
								userId, userId, "3",
								"3" });

						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								// The updates share the select's transaction, so they all commit
								// together or are all rolled back.
								updateState(
										database,
										cursor.getString(cursor
												.getColumnIndex("guid")),
										3);
								cursor.moveToNext();
							}
						}
					} finally {
						if (cursor != null)
							cursor.close();
					}
					return null;
				}
			}, null));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private static void updateState(SQLiteDatabase database,
			String guid, int state) {
		String sql = "UPDATE MessageCache SET state=? WHERE guid=?";
		database.execSQL(sql, new String[] { "" + state, guid });
	}

}
