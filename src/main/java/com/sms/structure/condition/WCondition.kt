/*
 * Accepts a range either when start equals end, without reading any part, or when parts[end] is
 * made only of letters, digits, spaces and listed punctuation; all instances are equal.
 */
package com.sms.structure.condition

import kotlin.reflect.KClass

class WCondition : TemplatesTreeCondition {
    /**
     * Latin, Cyrillic with ё and Ё, digits and punctuation.
     */
    private val regex = "[a-zA-Zа-яА-ЯёЁ0-9\\!\\№\\#\\.\\,\\:\\;\\?\\ \\/ \\(\\)\\-\\_\\+\"'`\\[\\]\\{\\}\\<\\>\\|\\@\\^\\~\\*\\=\\&\\%\\”\\\$]+".toRegex()

    override fun toString(): String = "%w"

    override fun isMatches(parts: List<String>, start: Int, end: Int): Boolean {
        if (end == start) return true
        if (start > end) return false
        // Example: "abc-12" matches, while "a±b" does not because ± is outside the class.
        return regex.matches(parts[end])
    }

    override val minRangeSize: Int = 0

    override val maxRangeSize: Int = 1

    override val type: KClass<out WCondition> = this::class

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
