package com.zaldenia.sdk.common.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A message kept for the message history screen, by the app id it came for.
 */
@Entity(tableName = "message")
public class Message {
    /**
     * Room assigns the id on insert while it is 0.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "app_id")
    public String appId;

    public String title;

    public String content;

    /**
     * Messages sort on this value, newest first.
     */
    public long time;
}
