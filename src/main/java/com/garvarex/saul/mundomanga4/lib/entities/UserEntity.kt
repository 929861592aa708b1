/*
 * User account record whose creationDate is stamped with the current Firebase time when the object
 * is built.
 */
package com.garvarex.saul.mundomanga4.lib.entities

import com.google.firebase.Timestamp

class UserEntity {
    var email: String = ""
    var uid: String = ""
    set(value) {
        field = value
    }
    val creationDate: Timestamp = Timestamp.now()
    var emailConfirmed: Boolean = false
    set(value){
        field = value
    }
    var paid: Boolean = false
    set(value){
        field = value
    }
    var lastBackupDate : Timestamp? = null

    /**
     * The no-argument constructor leaves every field at its initializer.
     */
    constructor()

    constructor(
        email: String?,
        uid: String,
        emailConfirmed: Boolean = false,
        paid: Boolean = false
    ) : this(){
        // A null email is stored as placeholder text, so email itself is never null.
        this.email = email ?: "No Email"
        this.uid = uid
        this.emailConfirmed = emailConfirmed
        this.paid = paid
    }

}
