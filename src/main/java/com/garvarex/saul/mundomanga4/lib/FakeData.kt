/*
 * Builds sample MangaEntity lists with fixed dog-themed content for screens that need data without
 * a source. Each getter calls the private dogN helpers, and each helper passes its own title,
 * chapter numbers, cover URL and synopsis to createDog. createDog fills every other field with the
 * same constants. Each call builds new entity objects.
 */
package com.garvarex.saul.mundomanga4.lib

import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity

object FakeData {
    /**
     * Both holders start as null, and nothing in this object assigns them.
     */
    var popularMangas: ArrayList<MangaEntity>? = null
    var featuredMangas: ArrayList<MangaEntity>? = null

    /**
     * Returns the first three samples only.
     */
    fun getFakeTopData(): ArrayList<MangaEntity> {
        val fakeData:ArrayList<MangaEntity> = arrayListOf()

        fakeData.add(dog1())
        fakeData.add(dog2())
        fakeData.add(dog3())

        return fakeData
    }

    /**
     * Returns all six samples, in helper order.
     */
    fun getFakePopularData(): ArrayList<MangaEntity> {
        val fakeData:ArrayList<MangaEntity> = arrayListOf()

        fakeData.add(dog1())
        fakeData.add(dog2())
        fakeData.add(dog3())
        fakeData.add(dog4())
        fakeData.add(dog5())
        fakeData.add(dog6())
        return fakeData
    }

    private fun dog1(): MangaEntity {
        // The 10.0 becomes lastMangaChapterNumber and the following 10.0 becomes
        // lastChapterNumber.
        return createDog("Pastor", 10.0, 10.0,"https://i.pinimg.com/originals/86/b6/a3/86b6a36ed3ca0808761c94d63da253c3.jpg-"
        , "Los pastores alemanes son, como indica su nombre, una raza originaria de Alemania. Se desarrollaron a finales del siglo XIX cruzando distintas razas de perros para pastoreo. Esta raza estaba sometida a una rigurosa selecci\u00f3n y evolucionaba r\u00e1pidamente. En el Reino Unido, estos perros se conocen como alsacianos porque los aficionados a esta raza de la zona quer\u00eda proteger al perro de sentimientos antialemanes tras la Segunda Guerra Mundial."
        )
    }

    private fun dog2(): MangaEntity {
        return createDog("Perros peque\u00f1os", 20.0, 15.5,"https://www.doodlersanonymous.com/images/entries/medium/2638_jane-doe_4182.jpg-",
        "\u00bfQuieres conocer razas de perros peque\u00f1os? \u00a1Has llegado al sitio indicado! Aqu\u00ed encontrar\u00e1s una completa lista de todas las razas de perros peque\u00f1os con fotograf\u00edas, pero adem\u00e1s, en cada una de las fichas podr\u00e1s saber m\u00e1s detalles sobre su or\u00edgen, caracter\u00edsticas, car\u00e1cter o salud.")
    }

    private fun dog3(): MangaEntity {
        return createDog("Chihuahua", 7.0, 7.0,"https://i.pinimg.com/736x/b1/a3/d4/b1a3d4cad43ff7d96db20105d903fdd8.jpg-",
        "El chihuahua es una raza de perro originaria de M\u00e9xico. Es una de las razas de perros m\u00e1s antiguas del continente americano, adem\u00e1s de ser el perro m\u00e1s peque\u00f1o del mundo.")
    }

    private fun dog4(): MangaEntity {
        return createDog("Boxer", 5.0, 5.0,"https://i.imgur.com/oqJ9lj7/dfgdf/.png-2",
        "El Boxer es inteligente, de alta energ\u00eda, son perros juguetones que les gusta estar ocupados. Su temperamento refleja su raza. Ellos prefieren estar en la compa\u00f1\u00eda de sus due\u00f1os y son mascotas leales que te proteger\u00e1 ferozmente tanto a su familia y hogar contra los extra\u00f1os.")
    }

    private fun dog5(): MangaEntity {
        return createDog("Husky", 21.0, 21.0,"https://dogbreedslist.com/wp-content/uploads/2019/01/Siberian-Husky-drawing.png-",
        "El Husky es un perro que suele tener una salud excelente. Algunos problemas de esta raza se derivan de los ejemplares que muestran ojos claros y que pueden desarrollar cataratas, distrofia de c\u00f3rnea o atrofia progresiva de retina")
    }

    private fun dog6(): MangaEntity {
        // The last updated chapter is 9.5, above the last chapter of 9.0, so the two chapter
        // fields differ.
        return createDog("Pomerania", 9.0, 9.5,"https://i.pinimg.com/originals/2f/61/32/2f61322caa4b1a1b84fd111e9ef81502.jpg-",
        "El Pomeranian es un verdadero perro de juguete, con una altura ideal de 8 a 11 pulgadas y pesa solo de 3 a 7 libras (1 a 3 kilogramos). A menudo son maduros a la edad de 10 meses de edad")
    }

    private fun createDog(
        titulo: String,
        lastChapter: Double,
        lastUpdatedChapter: Double,
        coverUrl: String,
        sinopsis: String
    ): MangaEntity {
        val manga = MangaEntity()
        // Every sample gets this same id, whichever helper builds it.
        manga.id = "dog1"
        manga.coverUrl = coverUrl
        manga.firstMangaChapterNumber = 1.0
        // The parameters cross over here: lastUpdatedChapter fills lastChapterNumber, and
        // lastChapter fills lastMangaChapterNumber further down.
        manga.lastChapterNumber = lastUpdatedChapter
        manga.sinopsis = "Breve historias de perros"
        manga.status = "Completado"
        manga.title = titulo
        manga.lastMangaChapterNumber = lastChapter
        // DayComposer.addDates multiplies this by 1000, so it is read as seconds.
        manga.lastUpdatedLong = 1591610400
        manga.genresList = ArrayList()
        // This second assignment replaces the fixed synopsis set above, so the argument is what
        // callers see.
        manga.sinopsis = sinopsis
        return manga
    }
}
