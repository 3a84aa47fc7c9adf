/*
 * Defines the Room database that holds the locations table, and keeps one instance per process.
 * initialize must run before getInstance.
 */
package com.cylara.news.data.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.cylara.news.data.room.model.SavedLocation

@Database(entities = [SavedLocation::class], version = 1, exportSchema = false)
abstract class NbcRoomDatabase : RoomDatabase() {
    abstract fun locationDao(): LocationDao

    companion object {
        /**
         * Volatile makes a write from one thread visible to the unlocked first read on another
         * thread.
         */
        @Volatile
        private var instance: NbcRoomDatabase? = null

        /** Opens the database once per process; later calls keep the first instance. */
        fun initialize(context: Context): NbcRoomDatabase = instance ?: synchronized(this) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two databases. The application context keeps the database from holding an
            // activity.
            instance ?: Room.databaseBuilder(context.applicationContext, NbcRoomDatabase::class.java, "cylara_news.db")
                .build().also { instance = it }
        }

        /**
         * Throws IllegalStateException when called before initialize.
         */
        fun getInstance(): NbcRoomDatabase = checkNotNull(instance) { "NbcRoomDatabase.initialize has not run" }
    }
}
