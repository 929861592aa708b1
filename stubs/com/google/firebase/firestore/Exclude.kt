// Stand-in for Cloud Firestore (not served here): marks a method; when it is a field's getter or
// setter, the in-memory store's object mapper neither writes nor fills that field.
package com.google.firebase.firestore

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Exclude
