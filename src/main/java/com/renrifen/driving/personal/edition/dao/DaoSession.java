/*
 * Adds row-level insert, update, query and delete calls on top of DaoMaster's database, with a
 * static instance of its own that is separate from DaoMaster's. Each method opens the database
 * with getWritableDatabase, hands the work to DaoUtils or SQLiteDatabase, and closes the database
 * after that work. WHERE and ORDER BY arguments are raw SQL strings with no bound arguments.
 */
package com.renrifen.driving.personal.edition.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DaoSession extends DaoMaster {

	private static DaoSession mDaoSession;

	public DaoSession(Context context) {
		super(context);
	}

	public static DaoSession getInstance(Context context) {
		if (mDaoSession == null) {
			mDaoSession = new DaoSession(context);
		}
		return mDaoSession;
	}

	/**
	 * 写数据
	 */
	public <T> void insert(String tabName, Class<T> c, Object object) {
		SQLiteDatabase db = getWritableDatabase();
		// insert returns nothing, so whether insetData stored the row is not passed on to the
		// caller.
		DaoUtils.insetData(db, tabName, c, object);
		db.close();
	}

	/**
	 * 更新数据
	 */
	public <T> boolean update(String tabName, Class<T> c, Object object,
							  String strWhere) {
		SQLiteDatabase db = getWritableDatabase();
		// Uses the overload that takes a WHERE clause, so the object's _id is never written and a
		// null strWhere changes every row.
		boolean isSuccess = DaoUtils.updateData(db, tabName, c, object, strWhere);
		db.close();
		return isSuccess;
	}

	/**
	 * 查询单个数据
	 */
	public <T> T query(String tabName, Class<T> c, String strWhere) {
		SQLiteDatabase db = getWritableDatabase();
		// A null strWhere matches every row and getDBModel keeps only the first; when nothing
		// matches the result is null.
		Cursor cursor = db.query(tabName, null, strWhere, null, null, null,
				null);
		T model = DaoUtils.getDBModel(cursor, c);
		cursor.close();
		db.close();
		return model;
	}

	/**
	 * 查询多个数据
	 */
	public <T> List<T> queryArray(String tabName, Class<T> c, String strWhere, String orderby) {
		SQLiteDatabase db = getWritableDatabase();
		// orderby is the ORDER BY text without the keywords; null leaves the order to SQLite.
		Cursor cursor = db.query(tabName, null, strWhere, null,
				null, null, orderby);
		List<T> models = DaoUtils.getListDBModel(cursor, c);
		cursor.close();
		db.close();
		return models;
	}

	/**
	 * 删除
	 */
	public <T> void delete(String tabName, String strWhere) {
		SQLiteDatabase db = getWritableDatabase();
		// A null strWhere removes every row of the table.
		db.delete(tabName, strWhere, null);
		db.close();
	}
}
