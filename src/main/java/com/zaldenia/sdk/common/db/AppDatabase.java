package com.zaldenia.sdk.common.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The SDK's Room database ("sdk-db", built by SPGameSdk.setApplication).
 */
@Database(entities = {Message.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // Changing Message's columns needs a version above 1 and a migration, or Room fails on open.
    public abstract MessageDao messageDao();
}
