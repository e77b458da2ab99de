/*
 * Keeps the message list in a local SQLite table so that read state survives restarts. Every
 * public method opens the database through the private helper, does its work and closes the helper
 * in finally, so no connection stays open between calls. insertData adds new server messages
 * without touching existing rows, and the update and delete methods work by id.
 */
package com.renlarex.steward.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlarex.steward.bean.MessageListBean;
import com.renlarex.steward.db.SQLDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地消息表 (SQLDao.MESSAGETABLE) 的读写. is_read: "1" 未读, "2" 已读.
 */
public class MessageDBService {
	private static final String DB_NAME = "steward.db";
	private static final int DB_VERSION = 1;

	private static final String ID = "id";
	private static final String TITLE = "title";
	private static final String INTRODUCTION = "introduction";
	private static final String ADDTIME = "addtime";
	private static final String IS_READ = "is_read";
	private static final String CLICKEVENT = "clickevent";
	private static final String CLICKOPERATION = "clickoperation";
	private static final String CONTENT = "content";

	/**
	 * One helper per service instance; its close() runs after every operation, and the next call
	 * reopens it.
	 */
	private MessageDBHelper helper;

	public MessageDBService(Context context) {
		helper = new MessageDBHelper(context);
	}

	/** 全部消息, 新的在前 */
	public List<MessageListBean> getAllMsgs() {
		List<MessageListBean> list = new ArrayList<MessageListBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = null;
		try {
			// Null columns selects every column. addtime and id are cast to integers so that
			// "1500" sorts above "900", which a text sort would reverse; the final raw id term
			// breaks ties among ids that are not numeric.
			c = db.query(SQLDao.MESSAGETABLE, null, null, null, null, null,
					"CAST(" + ADDTIME + " AS INTEGER) DESC, CAST(" + ID + " AS INTEGER) DESC, "
							+ ID + " DESC");
			while (c.moveToNext()) {
				MessageListBean bean = new MessageListBean();
				bean.setId(c.getString(c.getColumnIndex(ID)));
				bean.setTitle(c.getString(c.getColumnIndex(TITLE)));
				bean.setIntroduction(c.getString(c.getColumnIndex(INTRODUCTION)));
				bean.setAddtime(c.getString(c.getColumnIndex(ADDTIME)));
				bean.setIs_read(c.getString(c.getColumnIndex(IS_READ)));
				bean.setClickevent(c.getString(c.getColumnIndex(CLICKEVENT)));
				bean.setClickoperation(c.getString(c.getColumnIndex(CLICKOPERATION)));
				bean.setContent(c.getString(c.getColumnIndex(CONTENT)));
				list.add(bean);
			}
		} finally {
			if (c != null) {
				c.close();
			}
			helper.close();
		}
		return list;
	}

	/** 保存消息, 已存在的 id 跳过 (保留本地的已读状态) */
	public void insertData(List<MessageListBean> msgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// One transaction covers the whole list and is committed only if the loop finishes; an
			// exception rolls back every row inserted so far.
			db.beginTransaction();
			try {
				for (MessageListBean bean : msgs) {
					ContentValues values = new ContentValues();
					values.put(ID, bean.getId());
					values.put(TITLE, bean.getTitle());
					values.put(INTRODUCTION, bean.getIntroduction());
					values.put(ADDTIME, bean.getAddtime());
					// A message with no read flag is stored as unread, "1".
					values.put(IS_READ, bean.getIs_read() == null ? "1" : bean.getIs_read());
					values.put(CLICKEVENT, bean.getClickevent());
					values.put(CLICKOPERATION, bean.getClickoperation());
					values.put(CONTENT, bean.getContent());
					// CONFLICT_IGNORE on the id primary key leaves an existing row as it is, so a
					// message the user already read keeps "2" and its old text even if the server
					// sends it again.
					db.insertWithOnConflict(SQLDao.MESSAGETABLE, null, values,
							SQLiteDatabase.CONFLICT_IGNORE);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			helper.close();
		}
	}

	public void deleteMsg(List<MessageListBean> msgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			for (MessageListBean bean : msgs) {
				// Each id is deleted in its own statement; an id that is not stored matches
				// nothing and is skipped silently.
				db.delete(SQLDao.MESSAGETABLE, ID + "=?", new String[] { bean.getId() });
			}
		} finally {
			helper.close();
		}
	}

	public void updateIsRead(List<MessageListBean> msgs, String isRead) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(IS_READ, isRead);
			for (MessageListBean bean : msgs) {
				// The same ContentValues is reused for each row, since only is_read changes.
				db.update(SQLDao.MESSAGETABLE, values, ID + "=?", new String[] { bean.getId() });
			}
		} finally {
			helper.close();
		}
	}

	public void updateIsReadById(String id, String isRead) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(IS_READ, isRead);
			db.update(SQLDao.MESSAGETABLE, values, ID + "=?", new String[] { id });
		} finally {
			helper.close();
		}
	}

	public void deleteMsgById(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete(SQLDao.MESSAGETABLE, ID + "=?", new String[] { id });
		} finally {
			helper.close();
		}
	}

	/**
	 * 建库建表
	 */
	private static class MessageDBHelper extends SQLiteOpenHelper {

		MessageDBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Making id a TEXT PRIMARY KEY is what makes duplicate inserts conflict. The other
			// columns are plain text, so numeric ordering needs the casts in getAllMsgs.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + SQLDao.MESSAGETABLE + " ("
					+ ID + " TEXT PRIMARY KEY, "
					+ TITLE + " TEXT, "
					+ INTRODUCTION + " TEXT, "
					+ ADDTIME + " TEXT, "
					+ IS_READ + " TEXT, "
					+ CLICKEVENT + " TEXT, "
					+ CLICKOPERATION + " TEXT, "
					+ CONTENT + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
