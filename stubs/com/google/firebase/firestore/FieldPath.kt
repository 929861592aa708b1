// Stand-in for Cloud Firestore (not served here): a field path; only the document-id path is used.
package com.google.firebase.firestore

class FieldPath private constructor(internal val name: String) {
    companion object {
        internal const val DOCUMENT_ID = "__name__"

        @JvmStatic
        fun documentId(): FieldPath = FieldPath(DOCUMENT_ID)
    }
}
