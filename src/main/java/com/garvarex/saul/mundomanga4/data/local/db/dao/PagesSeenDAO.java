/*
 * Declares Room access to the pages_seen table, which stores page counts per chapter under a row
 * id and links each row to a manga through manga_id. Batch insert and update take an ArrayList,
 * and both reads return lists through deferred Singles.
 */
package com.garvarex.saul.mundomanga4.data.local.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@Dao
public interface PagesSeenDAO {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    Single<Unit> insert(ArrayList<MangaChapterEntity> pagesSeenArray);

    @Update(onConflict = OnConflictStrategy.ABORT)
    Single<Unit> update(ArrayList<MangaChapterEntity> pagesSeenArray);

    @Query("SELECT * FROM pages_seen WHERE manga_id = :id")
    Single<List<MangaChapterEntity>> getPagesSeen(String id);

    @Query("SELECT * FROM pages_seen ORDER BY manga_id")
    Single<List<MangaChapterEntity>> getAllPagesSeen();
}
