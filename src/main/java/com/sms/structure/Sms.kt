/*
 * Immutable SMS message holding a numeric id and the text to match.
 */
package com.sms.structure

data class Sms(val id: Long, val text: String)
