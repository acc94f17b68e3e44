/*
 * Opens valdara.db through SQLiteOpenHelper and, when the file is first created, builds four
 * tables: transactions and transfer with identical columns, plus tasksmanager and recommendation.
 * The helper runs onCreate once per database file, and onUpgrade runs only when the version
 * constant rises.
 */
package org.valdara.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the tables the controllers in db and ValdaraDB read and write.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "valdara.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, not onCreate, on devices that already
     * have the file.
     */
    private static final int DATABASE_VERSION = 1;

    // transactions and transfer both store TransactionModel.toContentValues()
    private static final String TRANSACTION_COLUMNS = "(tx TEXT, type TEXT, block TEXT, time TEXT, from_ TEXT, to_ TEXT,"
            + " value TEXT, fee TEXT, status INTEGER, symbol TEXT, name TEXT, decimal TEXT, supply TEXT, website TEXT,"
            + " paper TEXT, price TEXT, address TEXT, data_1 TEXT, data_2 TEXT)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The shared column list keeps both tables the same shape, so the same ContentValues can
        // be inserted into either.
        db.execSQL("CREATE TABLE IF NOT EXISTS transactions " + TRANSACTION_COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS transfer " + TRANSACTION_COLUMNS);
        // tasksmanager's id is a plain INTEGER PRIMARY KEY, so a deleted id may be handed out
        // again.
        db.execSQL("CREATE TABLE IF NOT EXISTS tasksmanager (id INTEGER PRIMARY KEY, name TEXT, url TEXT, path TEXT,"
                + " icon TEXT, status TEXT, data_1 TEXT, data_2 TEXT, data_3 INTEGER)");
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted recommendation row.
        db.execSQL("CREATE TABLE IF NOT EXISTS recommendation (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
                + " content TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
