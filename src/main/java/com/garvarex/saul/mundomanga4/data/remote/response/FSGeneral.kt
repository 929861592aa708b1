/*
 * App-wide settings object for Firestore mapping: version, removal flags and messages, payment
 * details, and package name. Every field has a default value.
 */
package com.garvarex.saul.mundomanga4.data.remote.response

import com.google.firebase.Timestamp

class FSGeneral {
    var appRemovedForEver = false
    var latestVersion = 1.0
    var msgNewFeatures = ""
    var msgAppRemovedForEver = ""
    var payLink = ""
    var price = ""
    var mangasRemovedForever = false
    var msgMangasRemovedForever = ""
    var lastTimeTopMangasWereUpdated: Timestamp? = null
    var packageName = ""
}
