/*
 * Keeps the user's last product choice as text in a SQLite table, and the screen reads it back
 * after a restart. MainActivity calls count() first, then either addLastProductSelect to seed a
 * row on an empty table, or queryLastProductSelect and updateLastProductSelect. Both of those use
 * the row the cursor visits last. Every method works through one static database handle that all
 * instances share.
 */
package com.norbelor.TypeS;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LastProductSelectDatabase extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "lastProductSelectItem";
	/**
	 * Static, so every helper object created on each resume reuses the handle the first one
	 * opened; count and addLastProductSelect replace it with the writable handle.
	 */
	public static SQLiteDatabase sharedDatabase;
	public int rowId;
	public String logTag = "Type_S_Drive";
	public String logPrefix = "LastProductSelectDatabase - ";

	public LastProductSelectDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
		// Only the first instance opens the handle. Opening a new database file runs onCreate, so
		// the table exists before any query.
		if (sharedDatabase == null) {
			sharedDatabase = this.getReadableDatabase();
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(logTag, logPrefix + "onCreate()/db.execSQL(CREATE_TABLE)");
		String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
				" ( " +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,  "+
				"product_page TEXT)";
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//若表格不存在
		String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(DROP_TABLE);
		//創建新表並指向
		onCreate(db);
	}


	public void addLastProductSelect(String productSelect) {
		sharedDatabase = this.getWritableDatabase();
		long result;
		//ContentValues類似於Mapping，成對存入key-value
		ContentValues cv = new ContentValues();
		//putString(欄位名稱,欲存入的值) 同理putInt  putByte以此類推
		cv.put("product_page", productSelect);
		//insert(表名,程式將會自動設為NULL的值,SQLite語法)
		result=sharedDatabase.insert(TABLE_NAME, null, cv);
		if (result != -1) {
			Log.i(logTag, logPrefix + "add success -> productSelect" + productSelect);
		} else {
			Log.i(logTag, logPrefix + "add fail -> result:" + result);
		}
	}

	public int count() {
		sharedDatabase = this.getWritableDatabase();
		Cursor cursor = sharedDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor.getCount();
	}

	/**
	 * Returns null when the table is empty. Otherwise it returns product_page from the last row
	 * the cursor visits and leaves that row's _id in rowId. With rows (1,"NONE") and
	 * (2,"DASH_CAMERA") it returns "DASH_CAMERA" and rowId is 2.
	 */
	public String queryLastProductSelect() {
		if(sharedDatabase.isOpen() == false){
			sharedDatabase = this.getReadableDatabase();
		}
	    //query(資料表名,要顯示的欄位,WHERE條件子句,選擇條件值,GROUP BY子句,HAVING子句,將結果排序)
		Cursor cursor = sharedDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		String result = "";
		if (cursor.getCount() == 0) {
			return null;
		}else{
			while (cursor.moveToNext()) {
				//index從0開始，依序對照建立table時的欄位順序
				rowId = cursor.getInt(0);
				result = cursor.getString(1);
			}
			return result;
		}
	}
	public void updateLastProductSelect(String productSelect) {
		//ContentValues類似於Mapping，成對存入key-value
		ContentValues cv = new ContentValues();
		//putString(欄位名稱,欲存入的值)同理putInt  putByte以此類推
		cv.put("product_page", productSelect);
		if(sharedDatabase.isOpen() == false){
			sharedDatabase = this.getReadableDatabase();
		}
		long result;
		//query(資料表名,要顯示的欄位,WHERE條件子句,選擇條件值,GROUP BY子句,HAVING子句,將結果排序)
		Cursor cursor = sharedDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		// Stays "" when the table has no rows. The update then matches no row and returns 0, and 0
		// is logged through the success branch because only -1 counts as failure.
		String updateRowId = "";
		while (cursor.moveToNext()) {
			//index從0開始，依序對照建立table時的欄位順序
			rowId = cursor.getInt(0);
			updateRowId=String.valueOf(rowId);
		}
		//(致對的表名,Mapping,WHERE條件,提供WHERE條件的參數)
		result=sharedDatabase.update(TABLE_NAME, cv, "_id = ?",new String[]{updateRowId});
		if (result !=- 1) {
			Log.i(logTag, logPrefix + "updateLastProductSelect -> success result:" + result);
		} else {
			Log.i(logTag, logPrefix + "updateLastProductSelect -> fail result:" + result);
		}
	}
	
}
