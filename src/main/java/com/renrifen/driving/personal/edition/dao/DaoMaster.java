/*
 * Opens and versions the app's SQLite database file through Android's SQLiteOpenHelper, shared
 * through a lazily created static instance. Each of the eleven tables takes its columns from a
 * model class by way of DaoUtils.createTab, so the schema follows the model's fields. A fresh
 * install builds every table in onCreate; a version change runs onUpgrade, which drops all eleven
 * tables and builds them again, discarding every stored row. The public table-name constants are
 * the names to pass as tabName to DaoSession's methods.
 */
package com.renrifen.driving.personal.edition.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrifen.driving.personal.edition.model.AddressInfo;
import com.renrifen.driving.personal.edition.model.CityHistoryInfo;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.model.CollectOrErrorInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.model.FinishCarInfo;
import com.renrifen.driving.personal.edition.model.ProviceInfo;
import com.renrifen.driving.personal.edition.model.PushMsgInfo;
import com.renrifen.driving.personal.edition.model.QuestionInfo;
import com.renrifen.driving.personal.edition.model.UserInfo;

/**
 * @function:设置数据库管理
 */
public class DaoMaster extends SQLiteOpenHelper {

	private static final String DB_NAME = "ajb_sh.db";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older file,
	 * which empties every table; it is also the only way existing installs pick up new model
	 * fields, because createTab uses CREATE TABLE IF NOT EXISTS.
	 */
	private static final int DB_VERSION = 12;

	/**
	 * 用户登录信息表
	 */
	public static final String USERINFO = "UserInfo";

	/**
	 * 省份表
	 */
	public static final String PROVICEINFO = "ProviceInfo";

	/**
	 * 城市表
	 */
	public static final String CITY = "CityInfo";

	public static final String DISTRICT = "DistrictInfo";

	/**
	 * 选择过的城市
	 */
	public static final String HISTORY_CITY = "CityHistoryInfo";

	/**
	 * 推送消息
	 */
	public static final String PUSH_MSG = "PushMsgInfo";

	/**
	 * 完结评价表
	 */
	public static final String FINISH_CAR = "FinishCarInfo";

	/**
	 * 报名地址表
	 */
	public static final String ADDRESS_INFO = "AddressInfo";

	/**
	 * 练题推送广播
	 */
	public static final String QUESTION_INFO = "QuestionInfo";

	/**
	 * 收藏错题
	 */
	public static final String COLLECT_ERROR_INFO = "CollectOrErrorInfo";

	/**
	 * 教练信息
	 */
	public static final String COACH_INFO = "CoachInfo";

	/**
	 * Set by the first getInstance call and kept afterwards, so the Context passed in that first
	 * call is the one the helper holds; Context arguments in later calls are ignored.
	 */
	private static DaoMaster mDaoMaster;

	/**
	 * Public, so helpers on the same file can also be built apart from the shared instance;
	 * DaoSession does this through its own singleton.
	 */
	public DaoMaster(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static DaoMaster getInstance(Context context) {
		if (mDaoMaster == null) {
			mDaoMaster = new DaoMaster(context);
		}
		return mDaoMaster;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTab(db);
	}

	/**
	 * oldVersion and newVersion are not consulted: an upgrade from any version clears all data
	 * rather than migrating it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + USERINFO);
		db.execSQL("DROP TABLE IF EXISTS " + PROVICEINFO);
		db.execSQL("DROP TABLE IF EXISTS " + CITY);
		db.execSQL("DROP TABLE IF EXISTS " + DISTRICT);
		db.execSQL("DROP TABLE IF EXISTS " + HISTORY_CITY);
		db.execSQL("DROP TABLE IF EXISTS " + PUSH_MSG);
		db.execSQL("DROP TABLE IF EXISTS " + FINISH_CAR);
		db.execSQL("DROP TABLE IF EXISTS " + ADDRESS_INFO);
		db.execSQL("DROP TABLE IF EXISTS " + QUESTION_INFO);
		db.execSQL("DROP TABLE IF EXISTS " + COLLECT_ERROR_INFO);
		db.execSQL("DROP TABLE IF EXISTS " + COACH_INFO);

		// Rebuilding runs the same code as onCreate, so the new tables match the current model
		// classes.
		createTab(db);
	}

	/**
	 * Table order has no effect here, as the SQL that createTab generates declares no foreign keys
	 * between tables.
	 */
	private void createTab(SQLiteDatabase db) {
		/******* 用户信息 */
		DaoUtils.createTab(db, USERINFO, UserInfo.class);
		/******* 省份信息 */
		DaoUtils.createTab(db, PROVICEINFO, ProviceInfo.class);
		/******* 城市信息 */
		DaoUtils.createTab(db, CITY, CityInfo.class);
		/******* 县(区、乡、镇)信息 */
		DaoUtils.createTab(db, DISTRICT, DistrictInfo.class);
		/******* 访问过的城市信息 */
		DaoUtils.createTab(db, HISTORY_CITY, CityHistoryInfo.class);
		/******* 推送消息 */
		DaoUtils.createTab(db,PUSH_MSG,PushMsgInfo.class);
		/*********完结车型信息*********/
		DaoUtils.createTab(db,FINISH_CAR, FinishCarInfo.class);
		/*********地址表*********/
		DaoUtils.createTab(db,ADDRESS_INFO, AddressInfo.class);
		/*********练题推送广播*********/
		DaoUtils.createTab(db,QUESTION_INFO, QuestionInfo.class);
		/*********收藏错题表*********/
		DaoUtils.createTab(db,COLLECT_ERROR_INFO, CollectOrErrorInfo.class);
		/*********教练信息表*********/
		DaoUtils.createTab(db,COACH_INFO, CoachInfo.class);
	}
}
