/*
 * Template whose text is a list of tokens separated by whitespace; toString prints only the id.
 */
package com.sms.structure

data class Template(val id: Long, val text: String) {
    override fun toString(): String {
        return "$id"
    }
}
