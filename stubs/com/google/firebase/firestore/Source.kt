// Stand-in for Cloud Firestore (not served here): where a read is served from. DEFAULT and SERVER read
// the in-memory store; CACHE reads only the copies this instance remembered from earlier reads.
package com.google.firebase.firestore

enum class Source {
    DEFAULT,
    SERVER,
    CACHE
}
