/*
 * Declares the Room data access operations on the manga_favorite table. Rows hold a favorite flag,
 * the last chapter read and the last read time for each manga, and can be read back by manga_id or
 * by the flag. Writes and two of the reads are deferred RxJava types, while getFavoriteMangaWithId
 * is a plain blocking call.
 */
package com.garvarex.saul.mundomanga4.data.local.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import kotlin.Unit;

@Dao
public interface MangaFavoriteDAO {

    /**
     * ABORT makes a conflicting insert fail with an error instead of replacing the existing row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    Completable insert(MangaFavoriteEntity mangaFavorite);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    Single<Unit> insertAll(List<MangaFavoriteEntity> mangaFavorites);

    @Update(onConflict = OnConflictStrategy.ABORT)
    Completable update(MangaFavoriteEntity mangaFavorite);

    @Query("SELECT * FROM manga_favorite WHERE manga_id = :mangaId")
    Single<MangaFavoriteEntity> getMangaPreferencesWithId(String mangaId);

    @Query("SELECT * FROM manga_favorite WHERE manga_id = :mangaId AND favorite = :isFavorite")
    MangaFavoriteEntity getFavoriteMangaWithId(String mangaId, boolean isFavorite);

    @Query("SELECT * FROM manga_favorite WHERE favorite = :isFavorite")
    Single<List<MangaFavoriteEntity>> getAllFavoriteDataMangas(boolean isFavorite);
}
