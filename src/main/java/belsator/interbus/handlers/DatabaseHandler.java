/*
 * Stores recent bus-line searches in a local SQLite table, one row per search holding company,
 * line and day identifiers plus names. Row ids also act as the recency order. New rows get a
 * larger id, and getAllRecentSearches returns the four highest. ifExistsRecentSearch moves a
 * single matching row to the top by giving it the current highest id plus one. Each public method
 * opens the database, does its work and closes it again, and the private helpers it calls do the
 * same.
 */
package belsator.interbus.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import belsator.interbus.models.RecentSearches;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "recentSearches";

    // Searches table name
    private static final String TABLE_SEARCHES = "searches";

    // Searches Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_ID_COMPANY = "id_company";
    private static final String KEY_ID_BUS_LINE = "id_bus_line";
    private static final String KEY_NAME_COMPANY = "name_company";
    private static final String KEY_NAME_BUS_LINE = "name_bus_line";
    private static final String KEY_ID_DAY = "id_day"; 

    public DatabaseHandler(Context context) {
        // Raising DATABASE_VERSION makes the helper call onUpgrade on existing installs, which
        // drops every stored search.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the indices 0 to 5 that getAllRecentSearches and
        // ifExistsRecentSearch read, so adding or reordering columns means changing those reads
        // too. Because KEY_ID is an INTEGER PRIMARY KEY, SQLite assigns it when an insert leaves
        // it out.
        String CREATE_SEARCHES_TABLE = "CREATE TABLE " + TABLE_SEARCHES + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"+ KEY_ID_COMPANY + " INTEGER ,"
                + KEY_ID_BUS_LINE + " INTEGER ," + KEY_NAME_COMPANY
                + " TEXT," + KEY_NAME_BUS_LINE + " TEXT," + KEY_ID_DAY + " INTEGER" + ")";
        db.execSQL(CREATE_SEARCHES_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCHES);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new recentSearch
    public void addRecentSearch(RecentSearches recentSearches) {
        SQLiteDatabase db = this.getWritableDatabase();

        // No id is put, so SQLite gives the new row an id above the current highest, which makes
        // it the newest entry.
        ContentValues values = new ContentValues();
        values.put(KEY_ID_COMPANY, recentSearches.getIdCompany());
        values.put(KEY_ID_BUS_LINE, recentSearches.getIdBusLine());
        values.put(KEY_NAME_COMPANY, recentSearches.getNameCompany());
        values.put(KEY_NAME_BUS_LINE, recentSearches.getNameBusLine());
        values.put(KEY_ID_DAY, recentSearches.getIdDay());

        // Inserting Row
        db.insert(TABLE_SEARCHES, null, values);
        db.close(); // Closing database connection
    }

    // Getting the most recent searches
    public List<RecentSearches> getAllRecentSearches() {
        // Ordering by id descending with LIMIT 4 returns at most four rows, newest first, and an
        // empty list when the table is empty.
        List<RecentSearches> recentList = new ArrayList<RecentSearches>();
        // Select the four newest entries
        String selectQuery = "SELECT  * FROM " + TABLE_SEARCHES + " ORDER BY " + KEY_ID + " DESC LIMIT 4";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                RecentSearches recentSearches = new RecentSearches();
                // Each value is read as a string and parsed back to an int, in the column order
                // set in onCreate.
                recentSearches.setId(Integer.parseInt(cursor.getString(0)));
                recentSearches.setIdCompany(Integer.parseInt(cursor.getString(1)));
                recentSearches.setIdBusLine(Integer.parseInt(cursor.getString(2)));
                recentSearches.setNameCompany(cursor.getString(3));
                recentSearches.setNameBusLine(cursor.getString(4));
                recentSearches.setIdDay(Integer.parseInt(cursor.getString(5)));
                // Adding recent search to list
                recentList.add(recentSearches);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return recent search list
        return recentList;
    }

    //Check if exists the recent search
    public boolean ifExistsRecentSearch(RecentSearches recentSearch){
        // The values are written into the SQL as ints. A search matches on company, line and day,
        // but not on the names.
        String whereQuery = " WHERE " + KEY_ID_COMPANY + " = " + recentSearch.getIdCompany() + " AND " +
                KEY_ID_BUS_LINE + " = " + recentSearch.getIdBusLine() + " AND " + KEY_ID_DAY + " = " + recentSearch.getIdDay();
        String selectQuery = "SELECT  * FROM " + TABLE_SEARCHES + whereQuery;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        int recordCount = cursor.getCount();

        // Only exactly one match counts as existing; zero or several matches return false and
        // leave the table unchanged.
        if (recordCount == 1){
            try {
                //Only one Register
                //Move it to the end by giving it the next id
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                int idItem = Integer.parseInt(cursor.getString(0));
                // For example, with ids 1 to 5 and the match at id 2, lastId is 6 and the row
                // becomes id 6, so it comes first in getAllRecentSearches.
                int lastId = getLastId()+1;
                Log.v("Valor de id", String.valueOf(idItem));
                Log.v("Valor lastID", String.valueOf(lastId));
                updateItem(lastId,idItem);
            } finally {
                cursor.close();
            }
            db.close();
            return true;
        } else{
            cursor.close();
            db.close();
            return false;
        }
    }

    //Update item
    private void updateItem(int lastId, int idItem){
        // Rewrites the primary key of row idItem to lastId, so lastId must not already be in use.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ID, lastId);

        // Updating row
        db.update(TABLE_SEARCHES, contentValues, "id = ?", new String[] { String.valueOf(idItem) });
        db.close();
    }

    //Get the last id
    private int getLastId(){
        // Takes the highest id. It is only called after a match has been found, so the table has
        // at least one row here.
        String selectQuery = "SELECT  * FROM " + TABLE_SEARCHES + " ORDER BY " + KEY_ID + " DESC LIMIT 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        int idItem = 0;
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                idItem = Integer.parseInt(cursor.getString(0));
            } finally {
                cursor.close();
            }
        }
        cursor.close();
        db.close();
        return idItem;
    }

    // Deleting single search
    public void deleteRecentSearches(RecentSearches recentSearches) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by id only, so the search passed in must carry the id read back from
        // getAllRecentSearches.
        db.delete(TABLE_SEARCHES, KEY_ID + " = ?",
                new String[] { String.valueOf(recentSearches.getId()) });
        db.close();
    }
}
