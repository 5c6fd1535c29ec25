/*
 * Accepts one to n consecutive parts made only of digits, spaces and listed punctuation; equality
 * and hashing use n alone.
 */
package com.sms.structure.condition

import kotlin.reflect.KClass

class DFromOneToNCondition(private val n: Int) : TemplatesTreeCondition {
    private val regex =
        "[0-9\\!\\№\\#\\.\\,\\:\\;\\?\\ \\/ \\(\\)\\-\\_\\+\"'`\\[\\]\\{\\}\\<\\>\\|\\@\\^\\~\\*\\=\\&\\%\\”\\\$]+".toRegex()

    override fun toString(): String = "%d{1,${n}}"

    override fun isMatches(parts: List<String>, start: Int, end: Int): Boolean {
        // With n = 3, start 2 and end 4 span three parts and pass, while end 5 gives a difference
        // of 3 and fails.
        if (start > end || end - start >= n) return false
        // Indices outside parts are skipped by the filter; if none remain, the range is accepted.
        if (parts.filterIndexed { index, _ -> index in start..end }
            .let { list -> list.isNotEmpty() && list.any { !regex.matches(it) } }) return false
        return true
    }

    override val minRangeSize: Int = 1

    /**
     * n also caps the parts that isMatches accepts.
     */
    override val maxRangeSize: Int = n

    override val type: KClass<out DFromOneToNCondition> = this::class

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DFromOneToNCondition

        if (n != other.n) return false

        return true
    }

    override fun hashCode(): Int {
        return n
    }
}
