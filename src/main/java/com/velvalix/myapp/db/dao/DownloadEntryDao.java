/*
 * Maps DownloadEntry to the DOWNLOAD_ENTRY table. createTable and dropTable handle the schema,
 * bindValues writes an entity into statement parameters 1 to 10, readEntity rebuilds one from
 * cursor columns starting at an offset, and updateKeyAfterInsert writes the new row id back. The
 * Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets must
 * stay in step, so adding a field means changing all four.
 */
package com.velvalix.myapp.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velvalix.myapp.db.DownloadEntry;

/**
 * DAO for table "DOWNLOAD_ENTRY", written in the shape greenDAO 3.3.0 generates.
 */
public class DownloadEntryDao extends AbstractDao<DownloadEntry, Long> {

    /**
     * The same name is also written directly into the SQL strings below.
     */
    public static final String TABLENAME = "DOWNLOAD_ENTRY";

    /**
     * Properties of entity DownloadEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which is also the cursor offset; true marks
         * _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
        public final static Property DownId = new Property(5, int.class, "downId", false, "DOWN_ID");
        public final static Property Vid = new Property(6, int.class, "vid", false, "VID");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property SoFarBytes = new Property(8, int.class, "soFarBytes", false, "SO_FAR_BYTES");
        public final static Property TotalBytes = new Property(9, int.class, "totalBytes", false, "TOTAL_BYTES");
    }


    public DownloadEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, true yields CREATE TABLE IF NOT EXISTS "DOWNLOAD_ENTRY" (...).
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite never reuses an id after a deletion; the int columns are NOT
        // NULL to match the primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"FILE_PATH\" TEXT," + // 2: filePath
                "\"TITLE\" TEXT," + // 3: title
                "\"ICON\" TEXT," + // 4: icon
                "\"DOWN_ID\" INTEGER NOT NULL ," + // 5: downId
                "\"VID\" INTEGER NOT NULL ," + // 6: vid
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"SO_FAR_BYTES\" INTEGER NOT NULL ," + // 8: soFarBytes
                "\"TOTAL_BYTES\" INTEGER NOT NULL );"); // 9: totalBytes
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists = true yields DROP TABLE IF EXISTS "DOWNLOAD_ENTRY".
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_ENTRY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadEntry entity) {
        // Statements are reused, and null fields below are skipped rather than bound, so without
        // clearing, a null field would keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, which is SQL NULL, so SQLite assigns a new id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
        // SQL parameters are 1-based, so the index is the ordinal plus 1; downId, ordinal 5, binds
        // to 6.
        stmt.bindLong(6, entity.getDownId());
        stmt.bindLong(7, entity.getVid());
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getSoFarBytes());
        stmt.bindLong(10, entity.getTotalBytes());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadEntry entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
        stmt.bindLong(6, entity.getDownId());
        stmt.bindLong(7, entity.getVid());
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getSoFarBytes());
        stmt.bindLong(10, entity.getTotalBytes());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0; a non-zero offset lets this entity's columns follow others
        // in a joined query, so offset 3 puts id at column 3 and totalBytes at column 12.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownloadEntry readEntity(Cursor cursor, int offset) {
        // The nullable text and id columns are checked with isNull first; the five int columns are
        // NOT NULL and are read directly.
        DownloadEntry entity = new DownloadEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // icon
            cursor.getInt(offset + 5), // downId
            cursor.getInt(offset + 6), // vid
            cursor.getInt(offset + 7), // status
            cursor.getInt(offset + 8), // soFarBytes
            cursor.getInt(offset + 9) // totalBytes
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadEntry entity, int offset) {
        // Fills an existing entity in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDownId(cursor.getInt(offset + 5));
        entity.setVid(cursor.getInt(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setSoFarBytes(cursor.getInt(offset + 8));
        entity.setTotalBytes(cursor.getInt(offset + 9));
     }

    @Override
    protected final Long updateKeyAfterInsert(DownloadEntry entity, long rowId) {
        // rowId is the new row's SQLite rowid, which equals _id because _id is the INTEGER PRIMARY
        // KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadEntry entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadEntry entity) {
        // A null id means the entity has not been inserted; unlike getKey, a null entity throws
        // here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows updates to existing rows.
        return true;
    }

}
