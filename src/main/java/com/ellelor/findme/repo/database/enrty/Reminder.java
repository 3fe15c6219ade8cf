/*
 * Describes one row of the Room table reminder. Room reads and writes the public fields directly,
 * and the class is Serializable so a whole object can be passed by Java serialization.
 */
package com.ellelor.findme.repo.database.enrty;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.io.Serializable;

@Entity(tableName = "reminder")
public class Reminder implements Serializable {

    /**
     * A null id on insert lets Room generate the next row id.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    @ColumnInfo(name = "id")
    public Long id;
    @ColumnInfo(name = "reminderId")
    public int reminderId;
    @ColumnInfo(name = "userId")
    public String userId;
    @ColumnInfo(name = "data")
    public String data;
    @ColumnInfo(name = "foreground")
    public boolean foreground;
    @ColumnInfo(name = "unread")
    public int unread;
}
