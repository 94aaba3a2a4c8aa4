package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppLibDatabase extends SQLiteOpenHelper {
    public AppLibDatabase(Context context) {
        super(context, "AppLib_db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Apps (AppId int,Package TEXT,Version TEXT);");
        db.execSQL("CREATE TABLE Translations (AppId int,Lang TEXT, Title TEXT, Description TEXT, AppList TEXT);");
        db.execSQL("CREATE TABLE Advertisments (AdProvider TEXT, AdType TEXT, PubId TEXT,timeout INT);");
        db.execSQL("CREATE TABLE ActionsReports (id INTEGER PRIMARY KEY AUTOINCREMENT, Method INTEGER, Action TEXT, Package TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Apps");
        db.execSQL("DROP TABLE IF EXISTS Translations");
        db.execSQL("DROP TABLE IF EXISTS Advertisments");
        db.execSQL("DROP TABLE IF EXISTS ActionsReports");
        db.execSQL("CREATE TABLE Apps (AppId int,Package TEXT,Version TEXT);");
        db.execSQL("CREATE TABLE Translations (AppId int,Lang TEXT, Title TEXT, Description TEXT, AppList TEXT);");
        db.execSQL("CREATE TABLE Advertisments (AdProvider TEXT, AdType TEXT, PubId TEXT,timeout INT);");
        db.execSQL("CREATE TABLE ActionsReports (id INTEGER PRIMARY KEY AUTOINCREMENT, Method INTEGER, Action TEXT, Package TEXT );");
    }
}
