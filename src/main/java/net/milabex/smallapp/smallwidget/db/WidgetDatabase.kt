/*
 * Stores the app's widgets in a single SQLite table, Config, and maps its rows to WidgetInfo. The
 * nested helper opens conf.db at schema version 2, creating the table or adding the x, y and
 * is_black columns when upgrading from version 1. Column names come from the Columns enum, whose
 * toString gives the SQL name, so the same values build queries, ContentValues keys and cursor
 * lookups. Public methods work through one writable database opened in the constructor, wrapping
 * their statements in transactions, and the display order of rows is kept in the _order column.
 */
package net.milabex.smallapp.smallwidget.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class WidgetDatabase(applicationContext: Context) {
    private val TABLE_NAME = "Config"
    private val db: SQLiteDatabase

    init {
        // The database is opened once and kept for the object's lifetime; opening it runs the
        // helper's onCreate or onUpgrade when the file is new or older.
        db = ApplicationSettingsDB(applicationContext).writableDatabase
    }

    fun addWidget(hostId: Int, widgetId: Int, name: String): WidgetInfo {
        lateinit var lastWidgetInfo: WidgetInfo
        try {
            db.beginTransaction()
            val data = ContentValues()
            data.put(Columns.HOST_ID.toString(), hostId)
            data.put(Columns.WIDGET_ID.toString(), widgetId)
            data.put(Columns.NAME.toString(), name)
            // The new row goes last, because its order is one more than the largest order, e.g.
            // orders 0, 2 and 3 give order 4; an empty table gives 0.
            data.put(Columns.ORDER.toString(), getNextOrder(db))
            db.insert(TABLE_NAME, null, data)

            // last_insert_rowid() is read before the transaction ends, on the same connection, so
            // the row returned is the one just inserted, with its generated _id.
            lastWidgetInfo = getLastWidgetInfo(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return lastWidgetInfo
    }

    fun getWidgets(): List<WidgetInfo> {
        val list = ArrayList<WidgetInfo>()
        db.beginTransaction()
        // Rows come back sorted by _order, which is the order updateOrder last wrote.
        val cursor = db.rawQuery("SELECT * FROM $TABLE_NAME ORDER BY ${Columns.ORDER};", null)
        cursor.use {
            cursor ->
            while(cursor.moveToNext()) {
                list.add(cursorToWidgetInfo(cursor))
            }
        }
        db.endTransaction()
        return list
    }


    /**
     * Returns the first row whose column equals value, or null if none. The column name is built
     * into the SQL text while value is bound as a parameter, and the return inside use closes the
     * cursor before finally ends the transaction.
     */
    fun getWidget(columName: Columns, value: String): WidgetInfo? {
        try {
            db.beginTransaction()
            db.rawQuery("SELECT * FROM $TABLE_NAME WHERE $columName = ?;", arrayOf(value))
                    .use { cursor ->
                        if (cursor.moveToNext()) {
                            return cursorToWidgetInfo(cursor)
                        }
                    }
            return null
        } finally {
            db.endTransaction()
        }
    }

    private fun getLastWidgetInfo(db: SQLiteDatabase): WidgetInfo {
        val cursor = db.rawQuery("SELECT * FROM $TABLE_NAME WHERE ${Columns.ID} = last_insert_rowid();", null)
        cursor.use { cursor: Cursor ->

            if (cursor.moveToNext()) {
                return cursorToWidgetInfo(cursor)
            }
        }
        // Reached only if no row matched the last inserted rowid. addWidget then leaves through
        // its finally without marking the transaction successful, so the insert is rolled back.
        throw NullPointerException()
    }

    /**
     * Every column is looked up by name, so the column order of SELECT * does not matter; a NULL
     * name throws.
     */
    private fun cursorToWidgetInfo(cursor: Cursor): WidgetInfo {
        val id = cursor.getInt(cursor.getColumnIndex(Columns.ID.toString()))
        val host_id = cursor.getInt(cursor.getColumnIndex(Columns.HOST_ID.toString()))
        val widget_id = cursor.getInt(cursor.getColumnIndex(Columns.WIDGET_ID.toString()))
        val order = cursor.getInt(cursor.getColumnIndex(Columns.ORDER.toString()))
        val name = cursor.getString(cursor.getColumnIndex(Columns.NAME.toString())) ?: throw NullPointerException()

        // width and height stay null until updateWidgetInfo first sets them, since the table gives
        // them no default.
        val width = if(cursor.isNull(cursor.getColumnIndex(Columns.WIDTH.toString()))) null
        else cursor.getInt(cursor.getColumnIndex(Columns.WIDTH.toString()))
        val height = if(cursor.isNull(cursor.getColumnIndex(Columns.HEIGHT.toString()))) null
        else cursor.getInt(cursor.getColumnIndex(Columns.HEIGHT.toString()))

        val x = cursor.getInt(cursor.getColumnIndex(Columns.X.toString()))
        val y = cursor.getInt(cursor.getColumnIndex(Columns.Y.toString()))

        // is_black is stored as an integer, so only 1 reads as true.
        val isBlack = cursor.getInt(cursor.getColumnIndex(Columns.IS_BLACK.toString())) == 1

        return WidgetInfo(id, host_id, widget_id, order, name, width, height, x, y, isBlack)
    }

    fun getNextHostId(): Int {
        var id = 0
        db.beginTransaction()
        try {
            // The next host id is one above the largest in use, e.g. host ids 3 and 5 give 6.
            val cursor = db.rawQuery("SELECT MAX(" + Columns.HOST_ID + ") as num FROM " + TABLE_NAME, null)
            cursor.use {
                if (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex("num"))
                    id += 1
                }
            }
        } finally {
            db.endTransaction()
        }
        return id
    }

    private fun getNextOrder(db: SQLiteDatabase): Long {
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(${Columns.ORDER}) + 1, 0) FROM $TABLE_NAME;", null)
    }

    fun removeWidget(id: Int) {
        db.beginTransaction()

        // Deletes by the row's _id, not by widget id. The remaining rows keep their _order values,
        // so gaps can appear until updateOrder rewrites them.
        db.delete(TABLE_NAME, Columns.ID.toString() + " = ?", arrayOf(id.toString()))

        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Shared by the updateWidget overloads and updateWidgetInfo: writes the given columns of the
     * one row with this _id.
     */
    private fun update(id: Int, values: ContentValues) {
        db.beginTransaction()
        db.update(TABLE_NAME, values, Columns.ID.toString() + " = ?", arrayOf(id.toString()))
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    fun updateWidget(id: Int, columns: Columns, value: String) {
        val data = ContentValues()
        data.put(columns.toString(), value)
        update(id, data)
    }

    fun updateWidget(id: Int, columns: Columns, value: Int) {
        val data = ContentValues()
        data.put(columns.toString(), value)
        update(id, data)
    }

    /**
     * The Boolean is stored as 1 or 0, which matches how cursorToWidgetInfo reads is_black.
     */
    fun updateWidget(id: Int, columns: Columns, value: Boolean) {
        val data = ContentValues()
        data.put(columns.toString(), value)
        update(id, data)
    }

    fun updateWidgetInfo(id: Int, x: Int, y: Int, width: Int, height: Int) {
        val data = ContentValues()
        data.put(Columns.WIDTH.toString(), width)
        data.put(Columns.HEIGHT.toString(), height)
        data.put(Columns.X.toString(), x)
        data.put(Columns.Y.toString(), y)

        update(id, data)
    }

    /**
     * Rewrites _order from list positions in one transaction, e.g. a list holding the rows with
     * _id 7, 3 and 9 gives them orders 0, 1 and 2. Rows not in the list keep their old order.
     */
    fun updateOrder(widgetInfos: List<WidgetInfo>) {
        db.beginTransaction()
        for((index, widgetInfo) in widgetInfos.withIndex()) {
            val data = ContentValues()
            data.put(Columns.ORDER.toString(), index)
            db.update(TABLE_NAME, data, Columns.ID.toString() + " = ?", arrayOf(widgetInfo.id.toString()))
        }
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    enum class Columns {
        ID {
            override fun toString(): String {
                return "_id"
            }
        },
        /**
         * The underscore keeps this column apart from the SQL keyword ORDER, since names are put
         * into the SQL unquoted.
         */
        ORDER {
            override fun toString(): String {
                return "_order"
            }
        },
        HOST_ID {
            override fun toString(): String {
                return "host_id"
            }
        },
        WIDGET_ID {
            override fun toString(): String {
                return "widget_id"
            }
        },
        NAME {
            override fun toString(): String {
                return "name"
            }
        },
        WIDTH {
            override fun toString(): String {
                return "width"
            }
        },
        HEIGHT {
            override fun toString(): String {
                return "height"
            }
        },
        X {
            override fun toString(): String {
                return "x"
            }
        },
        Y {
            override fun toString(): String {
                return "y"
            }
        },
        IS_BLACK {
            override fun toString(): String {
                return "is_black"
            }
        }
    }

    private inner class ApplicationSettingsDB constructor(context: Context) : SQLiteOpenHelper(context, "conf.db", null, 2) {
        override fun onCreate(db: SQLiteDatabase) {
            // The columns added in onUpgrade carry the same DEFAULT 0 here, so fresh and upgraded
            // databases give equal values for rows that never set them.
            val tableFormat = "CREATE TABLE $TABLE_NAME (" +
                    "${Columns.ID} INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "${Columns.ORDER} INT NOT NULL," +
                    "${Columns.HOST_ID} INT NOT NULL," +
                    "${Columns.WIDGET_ID} INT NOT NULL," +
                    "${Columns.NAME} TEXT NOT NULL," +
                    "${Columns.HEIGHT} INTEGER," +
                    "${Columns.WIDTH} INTEGER," +
                    "${Columns.X} INTEGER DEFAULT 0," +
                    "${Columns.Y} INTEGER DEFAULT 0," +
                    "${Columns.IS_BLACK} INTEGER DEFAULT 0);"
            db.execSQL(tableFormat)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Only version 1 needs changes, since version 2 is the one passed to the helper.
            if (oldVersion == 1) {
                db.execSQL("ALTER TABLE $TABLE_NAME ADD ${Columns.X} INTEGER  DEFAULT 0;")
                db.execSQL("ALTER TABLE $TABLE_NAME ADD ${Columns.Y} INTEGER  DEFAULT 0;")
                db.execSQL("ALTER TABLE $TABLE_NAME ADD ${Columns.IS_BLACK} INTEGER  DEFAULT 0;")
            }
        }
    }
}
