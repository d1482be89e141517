/*
 * Read-only browser for the app's SQLite databases, driven by URIs of the form
 * /db/<database>/<table>. Database names come from context.databaseList. When a database is named,
 * it is opened read-only and its table names are read from sqlite_master. When a table is also
 * named, every row is read into lists ordered like the column names. Everything goes into the
 * Velocity context for the "db" template. POST returns an empty body.
 */
package com.zenvimex.androidremotedebug.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import de.dalnorel.www.http.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.velocity.VelocityContext;

/*
 * DbController
 */
public class DbController extends BaseController {
    public DbController(Context context, HttpRequest request) {
        super(context, request);
    }

    @Override
    protected byte[] onGet(HttpRequest request) throws IOException {
        final Uri uri = Uri.parse(request.getRequestUri());
        // The capacity of 3 is only a sizing hint; all path segments are copied.
        List<String> pathSegments = new ArrayList<String>(3);
        pathSegments.addAll(uri.getPathSegments());

        String controller = "";
        String db = "";
        String table = "";

        // Missing segments keep their empty defaults. "/db" lists only the databases, "/db/app.db"
        // adds its tables, and "/db/app.db/users" adds that table's rows.
        try {
            controller = pathSegments.get(0);
            db = pathSegments.get(1);
            table = pathSegments.get(2);
        } catch (IndexOutOfBoundsException e) {}

        List<String> databases = Arrays.asList(context.databaseList());
        List<String> tables = new ArrayList<String>();
        List<List<Object>> result = new ArrayList<List<Object>>();
        List<String> columns = new ArrayList<String>();

        if(!TextUtils.isEmpty(db)){
            // getDatabasePath resolves the name inside the app's database directory. If opening
            // fails, the exception propagates and the worker answers 404.
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try {
                Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM sqlite_master WHERE type='table'", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Column 1 of sqlite_master is the name column in SQLite's schema table
                        // (type, name, tbl_name, rootpage, sql).
                        tables.add(cursor.getString(1));
                    }
                    cursor.close();
                }
                if(!TextUtils.isEmpty(table)) {
                    // table name is quoted as an identifier
                    cursor = sqLiteDatabase.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"", null);
                    if (cursor != null) {
                        columns = Arrays.asList(cursor.getColumnNames());
                        while (cursor.moveToNext()) {
                            List<Object> rowList = new ArrayList<Object>();
                            ContentValues values = new ContentValues();
                            // Values are then read in the cursor's column order, so each row list
                            // lines up with the columns list used as the header.
                            DatabaseUtils.cursorRowToContentValues(cursor, values);
                            values.valueSet();
                            for (int i = 0; i < columns.size(); i++) {
                                String colName = columns.get(i);
                                rowList.add(values.get(colName));
                            }
                            result.add(rowList);
                        }
                        cursor.close();
                    }
                }
            } finally {
                // In finally, so the database is closed even when a query throws.
                sqLiteDatabase.close();
            }
        }


        VelocityContext velocityContext = new VelocityContext();
        velocityContext.put("controller", controller);
        velocityContext.put("databases", databases);
        velocityContext.put("tables", tables);
        velocityContext.put("currentDatabase", db);
        velocityContext.put("currentTable", table);
        velocityContext.put("columns", columns);
        velocityContext.put("result", result);
        return renderTemplate("db", velocityContext);

    }

    @Override
    protected byte[] onPost(HttpRequest request) {

        return new byte[0];
    }
}
