/*
 * Accepts one to n consecutive parts, each made only of letters, digits, spaces and listed
 * punctuation; equality and hashing use n alone.
 */
package com.sms.structure.condition

import kotlin.reflect.KClass

class WFromOneToNCondition(private val n: Int) : TemplatesTreeCondition {
    /**
     * Latin, Cyrillic with ё and Ё, digits and punctuation.
     */
    private val regex = "[а-яА-ЯёЁa-zA-Z0-9\\!\\№\\#\\.\\,\\:\\;\\?\\ \\/ \\(\\)\\-\\_\\+\"'`\\[\\]\\{\\}\\<\\>\\|\\@\\^\\~\\*\\=\\&\\%\\”\\\$]+".toRegex()

    override fun toString(): String = "%w{1,${n}}"

    override fun isMatches(parts: List<String>, start: Int, end: Int): Boolean {
        // end - start is one less than the number of parts in the range, so n = 2 admits start 4
        // with end 5 but rejects end 6.
        if (start > end || end - start >= n) return false
        for (i in start..end)
            if (!regex.matches(parts[i])) return false
        return true
    }

    override val minRangeSize: Int = 1

    /**
     * Matches the cap enforced in isMatches.
     */
    override val maxRangeSize: Int = n

    override val type: KClass<out WFromOneToNCondition> = this::class

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WFromOneToNCondition

        if (n != other.n) return false

        return true
    }

    override fun hashCode(): Int {
        return n
    }
}
