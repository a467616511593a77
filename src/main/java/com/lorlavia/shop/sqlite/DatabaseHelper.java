/*
 * Opens the local SQLite database "agriculture.db" at version 1, and creates its one table,
 * agricultureCar, when the file is first made. Every column except the integer _id key is
 * varchar(50), so prices and quantities are stored as text. onUpgrade is empty, so raising the
 * version number leaves existing tables as they are.
 */
package com.lorlavia.shop.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper  extends SQLiteOpenHelper
{

	public  DatabaseHelper(Context context) {
		super(context, "agriculture.db", null, 1);
	}
	@Override 
	public void onCreate(SQLiteDatabase db) { 
		db.execSQL("create table agricultureCar (_id integer not null primary key, imgFull varchar(50), commodityId varchar(50),commodityName varchar(50)," +
				"marketPrice varchar(50),price varchar(50),details varchar(50), num varchar(50), properyname varchar(50));"); 
		} 
	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
	} 
	}
