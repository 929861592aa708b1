// Stand-in for Cloud Firestore (not served here): how the in-memory store turns app objects into
// stored maps and back (by reflection over declared fields, honouring @Exclude), and how it reads,
// compares and copies stored values.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Date
import kotlin.reflect.KClass

/**
 * Converts between app values and the maps the in-memory store keeps, and supplies the reading,
 * copying and ordering that snapshots and queries use. encode turns values into stored form, and
 * decodeObject rebuilds objects from it through convert.
 */
internal object FirestoreValues {

    /** Returned by [read] for a field the document does not have (a stored null is a value). */
    val MISSING = Any()

    // ---- app value -> stored value ----

    /** Stored form of a value: integers as Long, decimals as Double, Date as Timestamp, objects as maps. */
    fun encode(value: Any?): Any? = when (value) {
        // Arrays are stored as lists and map keys go through toString here, whereas Firestore's
        // mapper rejects arrays and non-string map keys.
        null -> null
        is String, is Boolean, is Timestamp -> value
        is Long -> value
        is Int -> value.toLong()
        is Short -> value.toLong()
        is Byte -> value.toLong()
        is Double -> value
        is Float -> value.toDouble()
        is Number -> value.toDouble()
        is Date -> Timestamp(value)
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { m -> for ((k, v) in value) m[k.toString()] = encode(v) }
        is Collection<*> -> ArrayList<Any?>().also { l -> for (v in value) l.add(encode(v)) }
        is Array<*> -> ArrayList<Any?>().also { l -> for (v in value) l.add(encode(v)) }
        is Enum<*> -> value.name
        else -> encodeObject(value)
    }

    /** A whole document for set(): a Map or an object with fields. */
    @Suppress("UNCHECKED_CAST")
    fun encodeDocument(data: Any): MutableMap<String, Any?> =
        encode(data) as? MutableMap<String, Any?>
            ?: throw IllegalArgumentException("Invalid data. Data must be a Map or a custom object, but it was ${data.javaClass.name}")

    /**
     * Every declared instance field is written, private ones included, whereas Firestore maps only
     * public fields and getters.
     */
    private fun encodeObject(obj: Any): MutableMap<String, Any?> {
        val out = LinkedHashMap<String, Any?>()
        for (f in fieldsOf(obj.javaClass)) out[f.name] = encode(f.get(obj))
        return out
    }

    // ---- stored value -> app object ----

    /** Builds [c] with its no-arg constructor and fills its fields from [data] by field name. */
    fun decodeObject(data: Map<String, Any?>, c: Class<*>): Any {
        val ctor = try {
            c.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Could not deserialize object. Class ${c.name} does not define a no-argument constructor.")
        }
        ctor.isAccessible = true
        val obj: Any = ctor.newInstance() ?: throw IllegalStateException("Could not create ${c.name}")
        // Fields are set directly and setters are bypassed, whereas Firestore calls a setter when
        // the class has one.
        for (f in fieldsOf(c)) {
            if (!data.containsKey(f.name)) continue
            val v = convert(data[f.name], f.genericType, c.simpleName + "." + f.name)
            if (v == null && f.type.isPrimitive) continue
            f.set(obj, v)
        }
        return obj
    }

    private fun convert(value: Any?, type: Type, where: String): Any? {
        if (value == null) return null
        return when (type) {
            is Class<*> -> convertToClass(value, type, where)
            is ParameterizedType -> {
                val raw = type.rawType as Class<*>
                val args = type.actualTypeArguments
                when {
                    Map::class.java.isAssignableFrom(raw) ->
                        toMap(value, raw, if (args.size > 1) args[1] else Any::class.java, where)
                    Collection::class.java.isAssignableFrom(raw) ->
                        toCollection(value, raw, if (args.isNotEmpty()) args[0] else Any::class.java, where)
                    else -> convertToClass(value, raw, where)
                }
            }
            is WildcardType -> convert(value, if (type.upperBounds.isNotEmpty()) type.upperBounds[0] else Any::class.java, where)
            else -> copyValue(value)
        }
    }

    private fun convertToClass(value: Any, c: Class<*>, where: String): Any? = when {
        c == Any::class.java -> copyValue(value)
        isType(c, Long::class) -> number(value, c, where).toLong()
        // A Long outside the Int range wraps here, whereas Firestore throws instead.
        isType(c, Int::class) -> number(value, c, where).toInt()
        isType(c, Double::class) -> number(value, c, where).toDouble()
        isType(c, Float::class) -> number(value, c, where).toFloat()
        isType(c, Boolean::class) -> value as? Boolean ?: fail(value, c, where)
        c == String::class.java -> value as? String ?: fail(value, c, where)
        c == Timestamp::class.java -> value as? Timestamp ?: fail(value, c, where)
        Map::class.java.isAssignableFrom(c) -> toMap(value, c, Any::class.java, where)
        Collection::class.java.isAssignableFrom(c) -> toCollection(value, c, Any::class.java, where)
        c.isInstance(value) -> value
        value is Map<*, *> -> decodeObject(asFields(value), c)
        else -> fail(value, c, where)
    }

    @Suppress("UNCHECKED_CAST")
    private fun toMap(value: Any, raw: Class<*>, valueType: Type, where: String): Any {
        val src = value as? Map<*, *> ?: fail(value, raw, where)
        val created: Any = if (raw.isInterface || Modifier.isAbstract(raw.modifiers)) LinkedHashMap<Any?, Any?>()
        else raw.getDeclaredConstructor().newInstance() ?: fail(value, raw, where)
        val out = created as MutableMap<Any?, Any?>
        for ((k, v) in src) out[k.toString()] = convert(v, valueType, "$where.$k")
        return out
    }

    @Suppress("UNCHECKED_CAST")
    private fun toCollection(value: Any, raw: Class<*>, elementType: Type, where: String): Any {
        val src = value as? Collection<*> ?: fail(value, raw, where)
        val created: Any = when {
            !raw.isInterface && !Modifier.isAbstract(raw.modifiers) ->
                raw.getDeclaredConstructor().newInstance() ?: fail(value, raw, where)
            Set::class.java.isAssignableFrom(raw) -> LinkedHashSet<Any?>()
            else -> ArrayList<Any?>()
        }
        val out = created as MutableCollection<Any?>
        var i = 0
        for (v in src) out.add(convert(v, elementType, "$where[${i++}]"))
        return out
    }

    private fun isType(c: Class<*>, k: KClass<*>): Boolean = c == k.javaPrimitiveType || c == k.javaObjectType

    private fun number(value: Any, c: Class<*>, where: String): Number = value as? Number ?: fail(value, c, where)

    private fun fail(value: Any, c: Class<*>, where: String): Nothing =
        throw RuntimeException("Could not deserialize object. Can't convert value of type ${value.javaClass.name} to ${c.name} (found in field '$where')")

    /** Declared instance fields of [c] and its superclasses, minus synthetic ones and those with an @Exclude accessor. */
    private fun fieldsOf(c: Class<*>): List<Field> {
        val out = LinkedHashMap<String, Field>()
        var k: Class<*>? = c
        while (k != null && k != Any::class.java) {
            for (f in k.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || f.isSynthetic || f.name.contains('$')) continue
                if (out.containsKey(f.name) || isExcluded(k, f)) continue
                f.isAccessible = true
                out[f.name] = f
            }
            k = k.superclass
        }
        return ArrayList(out.values)
    }

    private fun isExcluded(owner: Class<*>, f: Field): Boolean {
        val name = f.name
        val cap = name.substring(0, 1).uppercase() + name.substring(1)
        val accessors = hashSetOf("get$cap", "is$cap", "set$cap", name)
        if (name.length > 2 && name.startsWith("is") && name[2].isUpperCase()) accessors.add("set" + name.substring(2))
        return owner.declaredMethods.any { it.name in accessors && it.isAnnotationPresent(Exclude::class.java) }
    }

    // ---- reading, copying and comparing stored values ----

    /** Value of a top-level field, or [MISSING]. */
    fun read(data: Map<String, Any?>, field: String): Any? = if (data.containsKey(field)) data[field] else MISSING

    @Suppress("UNCHECKED_CAST")
    private fun asFields(m: Map<*, *>): Map<String, Any?> = m as Map<String, Any?>

    fun copyValue(value: Any?): Any? = when (value) {
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { m -> for ((k, v) in value) m[k.toString()] = copyValue(v) }
        is List<*> -> ArrayList<Any?>().also { l -> for (v in value) l.add(copyValue(v)) }
        else -> value
    }

    @Suppress("UNCHECKED_CAST")
    fun copyMap(data: Map<String, Any?>): MutableMap<String, Any?> = copyValue(data) as MutableMap<String, Any?>

    /** Firestore's order of types: null < booleans < numbers < timestamps < strings < arrays < maps. */
    private fun rank(v: Any?): Int = when (v) {
        null -> 0
        is Boolean -> 1
        is Number -> 2
        is Timestamp -> 3
        is String -> 4
        is List<*> -> 5
        is Map<*, *> -> 6
        else -> 7
    }

    fun compare(a: Any?, b: Any?): Int {
        val ra = rank(a)
        val rb = rank(b)
        if (ra != rb) return ra.compareTo(rb)
        // Two maps compare as equal here, so ordering on a map field falls back to the document-id
        // tie-break, whereas Firestore orders maps by their keys and values.
        return when {
            a is Boolean && b is Boolean -> a.compareTo(b)
            a is Long && b is Long -> a.compareTo(b)
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            a is Timestamp && b is Timestamp -> a.compareTo(b)
            a is String && b is String -> a.compareTo(b)
            a is List<*> && b is List<*> -> {
                for (i in 0 until minOf(a.size, b.size)) {
                    val r = compare(a[i], b[i])
                    if (r != 0) return r
                }
                a.size.compareTo(b.size)
            }
            else -> 0
        }
    }

    /** Query equality: numbers compare by value (1 == 1.0), maps by content. */
    fun same(a: Any?, b: Any?): Boolean =
        if (a is Map<*, *> || b is Map<*, *>) a == b else rank(a) == rank(b) && compare(a, b) == 0
}
