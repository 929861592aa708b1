// Stand-in for the StartApp ads SDK (an ad service, not served here): the ad handed to AdEventListener.
package com.startapp.sdk.adsbase

open class Ad {
    /** Why the last load failed, or null. */
    var errorMessage: String? = null
        protected set
}
