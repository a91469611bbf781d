/*
 * Generic table access over one SQLiteDatabase shared by every DAO instance, with subclasses
 * converting rows to DTOs and back through cursor2DTOList and DTO2ContentValues. The first DAO
 * constructed opens the database from its DatabaseHelper, and helpers passed later are ignored.
 * Each instance fixes only the table its methods use. List queries close their cursor themselves,
 * while querySQL hands an open cursor to the caller.
 */
package com.dorvonor.issac_dao.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public abstract class DAO<T>{
	private String tableName ;
	/**
	 * Static and public, so there is one handle for all tables; nothing here closes it.
	 */
	public static SQLiteDatabase db ;
	
	public DAO(String tableName,DatabaseHelper dh){
		// 推送的 I/O 线程与界面线程都会构造 DAO，同步以免各开一个库
		synchronized (DAO.class) {
			if(db == null){
				db = dh.getWritableDatabase();
			}
		}
		this.tableName = tableName;
	}
	
	//转换为DTO对象
	public abstract ArrayList<T>cursor2DTOList(Cursor c);
	
	//转换为ContentValues对象
	public abstract ContentValues DTO2ContentValues(T dto);
	
	//获取数据库
	public SQLiteDatabase getDb() {
		return db;
	}
	
	public void execSQL(String sql) {
		getDb().execSQL(sql);
	}
	
	public void execSQL(String sql, Object[] para) {
		getDb().execSQL(sql, para);
	}
	
	public ArrayList<T> query(String[] columns, String selection
			, String[] selectionArgs, String groupBy, String having
			, String orderBy, String limit){
		Cursor c = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		ArrayList<T> list = cursor2DTOList(c);
		closeCursor(c);
		return list;
	}
	
	public ArrayList<T> queryAll(){
		Cursor c = db.query(tableName, null, null, null, null, null, null, null);
		ArrayList<T> list = cursor2DTOList(c);
		closeCursor(c);
		return list;
	}
	
	/**
	 * The caller owns the returned cursor and must close it, for example with closeCursor.
	 */
	public Cursor querySQL(String sql){
		return db.rawQuery(sql, null);
	}
	
	public Cursor querySQL(String sql,String[]selectionArgs){
		return db.rawQuery(sql, selectionArgs);
	}
	
	public int delete(String whereClause, String[] whereArgs){
		return db.delete(tableName, whereClause, whereArgs);
	}
	
	public int deleteAll(){
		return db.delete(tableName, null, null);
	}
	
	public int update(ContentValues values, String whereClause, String[] whereArgs){
		return db.update(tableName, values, whereClause, whereArgs);
	}
	public int update(int _id, T t){
		// Matches the row by its _id column, passed as a bound string argument.
		return db.update(tableName, DTO2ContentValues(t), "_id = ?", new String[]{_id + ""});
	}
	
	public long insert(ContentValues... values){
		long _id = 0;
		if( values != null){
			// All rows go into one transaction. SQLiteDatabase.insert returns -1 on error, so the
			// first failed row stops the loop and setTransactionSuccessful is skipped.
			// endTransaction then rolls back the earlier rows, and the method returns 0. On
			// success the last row's id is returned; for example, three rows given ids 7, 8 and 9
			// return 9. An empty array also returns 0 and commits nothing.
			db.beginTransaction();
			for(ContentValues value : values){
				_id = db.insert(tableName, null, value);
				if(_id < 1){
					//出错
					_id = 0;
					break;
				}
			}
			if(_id >= 1){
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}
		return _id;
	}
	
	public long insert(T... ts){
		long _id = 0;
		if(ts != null){
			// Follows the same transaction rules as the ContentValues overload, converting each
			// DTO with DTO2ContentValues before inserting it.
			db.beginTransaction();
			for(T t: ts){
				_id = db.insert(tableName, null, DTO2ContentValues(t));
				if(_id < 1){
					//出错
					_id = 0;
					break;
				}
			}
			if(_id >= 1){
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}
		return _id;
	}
	
	//关闭游标
	public void closeCursor(Cursor c){
		if(c != null && !c.isClosed()){
			c.close();
		}
	}
	
	
}
