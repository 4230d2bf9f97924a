/*
 * Maps plain model classes to SQLite tables by reflection: each declared field becomes a column
 * with the field's name, and the column _id is an autoincrement primary key that the write methods
 * never set. createTab builds a table from a class; insetData and the two updateData overloads
 * turn an object's non-null fields into string ContentValues; getDBModel and getListDBModel build
 * new instances from cursor rows. Exceptions are caught, and failure shows up as false, null, a
 * partly filled model or a shorter list.
 */
package com.renrifen.driving.personal.edition.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class DaoUtils {
	
	public static String PRIMARY_KEY = "_id";
	
	/**
	 * 根据类的字段建表
	 */
	public static <T> void createTab(SQLiteDatabase sqLiteDatabase ,String tabName,Class<T> c) {
		StringBuilder sb = new StringBuilder();
		// The _id column always comes first and ends with a comma, which joins it to the first
		// model column.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(tabName).append("(").append("_id").append(" integer primary key").append(" autoincrement ,");
		// getDeclaredFields includes static fields, so a static constant in a model also becomes a
		// column; the array's order is unspecified, which does not matter because columns are
		// always addressed by name.
		Field[] fields = c.getDeclaredFields();
		int len = fields.length;
		for(int i = 0;i < len;i++) {
			Field field = fields[i];
			field.setAccessible(true);
			if(field.getName().equals(PRIMARY_KEY)) {
				// When _id is the last field, the column before it has already appended its
				// separator, so that comma is removed: fields name then _id give "...autoincrement
				// ,name varchar, " and end as "...name varchar )".
				if(i == len - 1) {
					sb.deleteCharAt(sb.lastIndexOf(","));
				}
				continue;
			}
			sb.append(field.getName());
			// Only primitive int, double, float and long and java.sql.Date get a type of their
			// own; boolean, boxed numbers, String and all other types become varchar, so a boolean
			// is stored as the text "true" or "false".
			if(field.getType().equals(Integer.TYPE)) {
				sb.append(" integer");
			}
			else if(field.getType().equals(Double.TYPE)) {
				sb.append(" double");
			}
			else if(field.getType().equals(Float.TYPE)) {
				sb.append(" float");
			}
			else if(field.getType().equals(Long.TYPE)) {
				// Under SQLite's type-affinity rules "long" and "Date" give NUMERIC affinity,
				// "double" and "float" give REAL, and "varchar" gives TEXT.
				sb.append(" long");
			}
			else if(field.getType().equals(Date.class)) {
				sb.append(" Date");
			}
			else{
				sb.append(" varchar");
			}
			if(i < len - 1) sb.append(", ");
		}
		sb.append(")");
		sqLiteDatabase.execSQL(sb.toString());
	}

	/**
	 * 写数据
	 */
	public static <T> boolean insetData(SQLiteDatabase sqLiteDatabase, String tabName, Class<T> c, Object object) {
		boolean isSuccess = false;
		try {
			ContentValues content = new ContentValues();
			Field[] fields = c.getDeclaredFields();
			for (Field m : fields) {
				m.setAccessible(true);
				// Primitive fields are never null and so are always written; a null reference
				// field is left out and its column takes NULL. Every value goes in as its toString
				// text, and column affinity turns numeric text back into numbers.
				if (m.get(object) != null
						&& !m.getName().equals(PRIMARY_KEY)) {
					content.put(m.getName(), m.get(object).toString());
				}
			}
			long rowId = sqLiteDatabase.insert(tabName, null, content);
			// SQLiteDatabase.insert returns -1 when it fails, so only a positive row id counts as
			// success.
			if (rowId > 0) {
				isSuccess = true;
			}
			return isSuccess;
		} catch (Exception e) {

			// Reflection errors, such as an object that is not an instance of c, end here as false
			// with nothing printed.
			return isSuccess;
		}
	}

	/**
	 * Updates the row whose _id equals the object's _id field and writes every other non-null
	 * field; a null _id reference makes toString throw, and the catch returns false.
	 */
	public static <T> boolean updateData(SQLiteDatabase sqLiteDatabase, String tabName, Class<T> c, Object object) {
		boolean isSuccess = false;
		try {
			ContentValues content = new ContentValues();
			Field[] fields = c.getDeclaredFields();
			String[] IdStr = null;
			for (Field m : fields) {
				m.setAccessible(true);
				if (m.getName().equals(PRIMARY_KEY)) {
					IdStr = new String[]{m.get(object).toString()};
				} else if (m.get(object) != null) {
					content.put(m.getName(), m.get(object).toString());
				}
			}
			int index = sqLiteDatabase.update(tabName, content,
					PRIMARY_KEY + "=?", IdStr);
			// update returns the number of rows changed, so an _id that matches no row also gives
			// false.
			if (index > 0) {
				isSuccess = true;
			}
			return isSuccess;
		} catch (Exception e) {

			return isSuccess;
		}
	}

	/**
	 * whereClause is raw SQL with no bound arguments. A null whereClause updates every row in the table.
	 */
	public static <T> boolean updateData(SQLiteDatabase sqLiteDatabase, String tabName, Class<T> c, Object object, String whereClause) {
		boolean isSuccess = false;
		try {
			ContentValues content = new ContentValues();
			Field[] fields = c.getDeclaredFields();
			for (Field m : fields) {
				m.setAccessible(true);
				// Null fields are skipped, so this update can never set a column back to NULL.
				if (m.get(object) != null && !m.getName().equals(PRIMARY_KEY)) {
					content.put(m.getName(), m.get(object).toString());
				}
			}
			// false means either that no row matched whereClause or that an exception was caught
			// and printed.
			int index = sqLiteDatabase.update(tabName, content, whereClause, null);
			if (index > 0) {
				isSuccess = true;
			}
			return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			return isSuccess;
		}
	}

	/**
	 * 从数据库读取第一条数据并赋值给模型
	 */
	@SuppressLint("DefaultLocale")
	public static <T> T getDBModel(Cursor cursor, Class<T> c) {
		T model = null;
		try {
			Field[] fields = c.getDeclaredFields();
			int fieldCount = fields.length;
			// moveToNext from the cursor's starting position lands on the first row; only that row
			// is read, and with no rows the method returns null.
			if (cursor.moveToNext()) {
				// newInstance needs an accessible no-argument constructor; once the instance
				// exists, a later exception returns it partly filled.
				model = c.newInstance();
				String filedStr = null;
				for (int i = 0; i < fieldCount; i++) {
					Field f = fields[i];
					f.setAccessible(true);
					// getColumnIndexOrThrow throws rather than returning -1 when a column is
					// missing, so a field with no column, such as one added after the table was
					// built, stops the loop early.
					if (cursor.getColumnIndexOrThrow(f.getName()) > -1) {
						if (f.getType().equals(Integer.TYPE)) {
							f.set(model, cursor.getInt(cursor
									.getColumnIndex(f.getName())));
						} else if (f.getType().equals(Float.TYPE)) {
							f.set(model, cursor.getFloat(cursor
									.getColumnIndex(f.getName())));
						} else if (f.getType().equals(Double.TYPE)) {
							f.set(model, cursor.getDouble(cursor
									.getColumnIndex(f.getName())));
						} else if (f.getType().equals(Long.TYPE)) {
							f.set(model, cursor.getLong(cursor
									.getColumnIndex(f.getName())));
						} else if (f.getType().equals(Boolean.TYPE)) {
							filedStr = cursor.getString(cursor
									.getColumnIndex(f.getName()));
							// Booleans are read as text: "true" in any letter case gives true,
							// while NULL, "", "false" or "1" give false.
							if (TextUtils.isEmpty(filedStr)
									|| !filedStr.toLowerCase().equals("true")) {
								f.set(model, false);
							} else {
								f.set(model, true);
							}

						} else {
							// Every other type is set from a String, so a field whose type cannot
							// hold a String, such as Integer or Date, makes Field.set throw and
							// ends the read.
							f.set(model, cursor.getString(cursor
									.getColumnIndex(f.getName())));
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	@SuppressLint("DefaultLocale")
	public static <T> List<T> getListDBModel(Cursor cursor, Class<T> c) {
		List<T> list = new ArrayList<T>();
		try {
			Field[] fields = c.getDeclaredFields();
			int fieldCount = fields.length;
			// Each row gets a new instance; an exception stops the loop and returns only the
			// finished rows, since an instance is added only after all its fields are set.
			while (cursor.moveToNext()) {
				T model = c.newInstance();
				String filedStr = null;
				for (int i = 0; i < fieldCount; i++) {
					Field f = fields[i];
					f.setAccessible(true);
					// Unlike getDBModel, getColumnIndex returns -1 for a missing column, so the
					// field keeps its default value and the row is still read.
					if (cursor.getColumnIndex(f.getName()) > -1) {
						if (f.getType().equals(Integer.TYPE)) {
							f.set(model, cursor.getInt(cursor
									.getColumnIndex(f.getName())));
						} else if (f.getType().equals(Float.TYPE)) {
							f.set(model, cursor.getFloat(cursor
									.getColumnIndex(f.getName())));
						} else if (f.getType().equals(Double.TYPE)) {
							f.set(model, cursor.getDouble(cursor
									.getColumnIndex(f.getName())));
						} else if (f.getType().equals(Long.TYPE)) {
							f.set(model, cursor.getLong(cursor
									.getColumnIndex(f.getName())));
						} else if (f.getType().equals(Boolean.TYPE)) {

							filedStr = cursor.getString(cursor
									.getColumnIndex(f.getName()));
							if (TextUtils.isEmpty(filedStr)
									|| !filedStr.toLowerCase().equals("true")) {
								f.set(model, false);
							} else {
								f.set(model, true);
							}

						} else {
							f.set(model, cursor.getString(cursor
									.getColumnIndex(f.getName())));
						}

					}
				}
				list.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
