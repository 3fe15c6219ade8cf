/*
 * Keeps app state as key-value rows in the Room table record, one row per key. Each row has three
 * value slots (boolean, int and string), and each constructor or factory method fills only the
 * slot that matches its argument type, leaving the others at false, 0 or null. Readers must
 * therefore read the same slot the value was written to.
 */
package com.ellelor.findme.repo.database.enrty;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "record")
public class Record {

    public static final String MATCH_DATE = "match.date";
    public static final String MATCH_PAGE = "match.page";
    public static final String ALL_PROVIDED = "match.all.provided";
    public static final String MATCH_LEFT_NUM = "match.left.num";
    public static final String SNAP_POSITION = "snap.position";

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "r_key")
    private String key;

    @ColumnInfo(name = "boolean_value")
    private boolean booleanValue;
    @ColumnInfo(name = "int_value")
    private int intValue;
    @ColumnInfo(name = "value")
    private String value;

    /**
     * This is the constructor Room uses when reading rows, and key stays null until Room or setKey
     * fills it.
     */
    public Record() {
    }

    @Ignore
    public Record(@NonNull String key, boolean value) {
        this.key = key;
        this.booleanValue = value;
    }

    @Ignore
    public Record(@NonNull String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Ignore
    public Record(@NonNull String key, int value) {
        this.key = key;
        this.intValue = value;
    }

    /**
     * Despite the get prefix, these three methods read nothing and only build a new Record. For
     * example, getInt(MATCH_PAGE, 3) gives a row with intValue 3, booleanValue false and value
     * null.
     */
    public static Record getBoolean(String key, boolean value) {
        return new Record(key, value);
    }

    public static Record getInt(String key, int value) {
        return new Record(key, value);
    }

    public static Record getString(String key, String value) {
        return new Record(key, value);
    }

    public boolean getBooleanValue() {
        return booleanValue;
    }

    public int getIntValue() {
        return intValue;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setBooleanValue(boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public void setKey(@NonNull String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
