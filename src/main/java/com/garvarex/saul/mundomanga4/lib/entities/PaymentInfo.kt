/*
 * Immutable pairing of a payment link with its price text.
 */
package com.garvarex.saul.mundomanga4.lib.entities

data class PaymentInfo(val payLink: String, val price: String)
