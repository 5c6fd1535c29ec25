/*
 * Accepts any non-empty range in which every part consists solely of digits, spaces and the listed
 * punctuation; all instances are equal and share one hash.
 */
package com.sms.structure.condition

import kotlin.reflect.KClass

class DPlusCondition : TemplatesTreeCondition {
    private val regex =
        "[0-9\\!\\№\\#\\.\\,\\:\\;\\?\\ \\/ \\(\\)\\-\\_\\+\"'`\\[\\]\\{\\}\\<\\>\\|\\@\\^\\~\\*\\=\\&\\%\\”\\\$]+".toRegex()

    override fun toString(): String = "%d+"

    override fun isMatches(parts: List<String>, start: Int, end: Int): Boolean {
        if (start > end) return false
        for (i in start..end)
            // Stops at the first part that holds a character outside the class, such as a letter.
            if (!regex.matches(parts[i])) return false
        return true
    }

    override val minRangeSize: Int = 1

    /**
     * Negative, and isMatches applies no upper bound to the range length.
     */
    override val maxRangeSize: Int = -1

    override val type: KClass<out DPlusCondition> = this::class

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
