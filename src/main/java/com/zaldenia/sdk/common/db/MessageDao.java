/*
 * Room reads one app's stored messages, and an app id with no rows gives an empty list.
 */
package com.zaldenia.sdk.common.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MessageDao {
    /** The app's messages, newest first. */
    @Query("SELECT * FROM message WHERE app_id = :appId ORDER BY time DESC")
    List<Message> getMessages(String appId);
}
