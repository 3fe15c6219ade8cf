/*
 * Records a user against a report type as a row of the Room table report, one row per user id. The
 * JSONField annotations mark type and isReport as not serialized by fastjson.
 */
package com.ellelor.findme.repo.database.enrty;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

@Entity(tableName = "report")
public class Report {

    /**
     * A type value for the two-argument constructor; it is the only type constant defined here.
     */
    public static final int TYPE_MATCH_SEEN = 1;

    /**
     * Because userId alone is the key, a user can hold only one Report row whatever its type.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "userId")
    private String userId;

    @JSONField(serialize = false)
    @ColumnInfo(name = "type")
    private int type;

    @JSONField(serialize = false)
    @ColumnInfo(name = "is_report")
    private boolean isReport;

    public Report() {

    }

    @Ignore
    public Report(@NonNull String userId, int type) {
        this.userId = userId;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public boolean isReport() {
        return isReport;
    }

    public void setReport(boolean report) {
        isReport = report;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }
}
