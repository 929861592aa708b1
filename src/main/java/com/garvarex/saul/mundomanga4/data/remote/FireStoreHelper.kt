package com.garvarex.saul.mundomanga4.data.remote

import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.data.remote.request.ChaptersRequest
import com.garvarex.saul.mundomanga4.data.remote.response.FSBackupData
import com.garvarex.saul.mundomanga4.data.remote.response.FSGeneral
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.entities.UserEntity
import io.reactivex.Completable
import io.reactivex.Single
import java.util.ArrayList

/**
 * Interfaz que define las funciones necesarias para obtener datos desde firebase firestore
 */
interface FireStoreHelper {


    /**
     * Genera una lista de objetos de mangas desde la coleccion de manga de firestore comprendida por documentos con IDs
     * obtenidos del argumento
     * @param idsArray Lista de string con IDs para manuipular directamente firestore
     * @return Single con una lista mutable o un Throwable con el mensaje de error explicito
     */
    fun getMangasByIds(idsArray: List<String>, source: Source): Single<ArrayList<MangaEntity>>

    /**
     * Genera una lista de objetos de capitulos desde firestore
     * @param chaptersRequest Datos de la peticion de capitulos
     * @return Single con una lista mutable o un Throwable con el mensaje de error explicito
     */
    fun  getChapters(chaptersRequest: ChaptersRequest):Single<ArrayList<MangaChapterEntity>>

    /**
     * Obtiene el valor documento con url de imagenes e informacion util en general
     * @return Single con la informacion general
     */
    fun getGeneralData():Single<FSGeneral>

    //list of mangas sorted by last release day from firestore database
    /**
     * Obtiene una lista ordenada de manga tomada de firestore con los mangas mas nuevos y activos
     * @return Una lista ordena por fecha o un Throwable con el mensaje de error explicito
     */
    fun getLatestMangas():Single<ArrayList<MangaEntity>>

    /**
     * Obtiene una lista ordenada de manga tomada de firestore con los mangas mas vistods gracias a las estadisticas y
     * recompensas
     * @param limit Maximo de resultados
     * @return Una lista de mangas
     */
    fun getHotMangas(limit: Int, source: Source):Single<ArrayList<MangaEntity>>

    /**
     * Obtiene una lista ordenada de manga tomada de firestore con los generos especificados
     * @param orderBy Campo con el que se ordenara el resultado
     * @param direction Direccion en  la que se ordenara el resultado
     * @param genresList Lista de generos requeridos
     * @param startAfter Argumento opcional para la paginación
     * @return Una lista de mangas
     */
    fun generalSearch(status: String, orderBy: String, direction: Query.Direction
                      , genresList: ArrayList<String>, startAfter: Any?): Single<ArrayList<MangaEntity>>

    /**
     * Obtiene una lista de mangas desde firestore con el genero y ordenada por vistas
     * @param views Numero de vistas desde el cual se obtendra el siguiente lote de mangas
     * @param genre Genero requerido
     * @return Una lista de mangas
     */
    fun searchByGenre(genre: String, views: Double?):Single<ArrayList<MangaEntity>>

    /**
     * Obtiene una lista de mangas ordenada por el campo orderBy
     * @param orderBy Campo con el que se ordenara el resultado
     * @param direction Direccion en  la que se ordenara el resultado
     * @param startAfter Argumento opcional para la paginación
     * @return Una lista de mangas
     */
    fun generalSearch(status: String, orderBy: String, direction: Query.Direction
                      , startAfter: Any?):
            Single<ArrayList<MangaEntity>>

    /**
     * Obtiene una lista de mangas que conicida con el nombredel argumento
     * @param orderBy Campo con el que se ordenara el resultado
     * @param direction Direccion en  la que se ordenara el resultado
     * @param title Valor a buscar en la coleccion de mangas
     * @param startAfter Argumento opcional para la paginación
     * @return Una lista de mangas
     */
    fun generalSearch(status: String, orderBy: String, direction: Query.Direction, title: String,
                      startAfter: Any?):Single<ArrayList<MangaEntity>>

    /**
     * Registra un nuevo usuario en firestore
     * @param user Usuario con datos sin agregar a firestore
     * @return Verdadero si se registro y falso si algo fallo
     */
    fun registerNewUser(user: UserEntity): Single<Boolean>

    /**
     * Verifica si el contenido esta disponible
     * @return Verdadero si esta disponible y falso si no
     */
    fun isContentAvailable(): Single<Boolean>

    /**
     * Actualiza el usuario firestore con el campo emailVerified en verdadero
     * @return Completable con lo operacion pendiente
     */
    fun updateEmailConfirmed(userUid: String): Completable

    /**
     * Retorna un objeto usuario con los datos del usuario como nombre, email, etc de firestore
     * @return Objeto del tipo usuario con datos del usuario
     */
    fun requestUserData(uid: String): Single<UserEntity>

    /**
     * Actualiza el campo exclusivo para la copia mas reciente
     * @return True o exception
     */
    fun updateBackupCreationDate(uid: String): Single<Boolean>

    /**
     * Obtiene la copia de los archivos del firestore que coincida con el uid del usuario
     * @return La copia o exception
     */
    fun retrieveBackup(uid: String): Single<FSBackupData>

    /**
     * Guarda la copia del usuario en firestore
     * @return True o exception
     */
    fun setBackup(uid: String, data: FSBackupData): Single<Boolean>

}
