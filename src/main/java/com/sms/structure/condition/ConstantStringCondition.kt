/*
 * Matches exactly one part against a fixed text, comparing both after trimming each to the stretch
 * from its first to its last letter and ignoring case. The text doubles as the toString form, and
 * equality and hashing use it alone, so conditions built from the same text are interchangeable.
 */
package com.sms.structure.condition

import java.util.Locale
import java.util.regex.Pattern
import kotlin.reflect.KClass

class ConstantStringCondition(private val string: String) : TemplatesTreeCondition {

    override fun toString(): String = string

    override fun isMatches(parts: List<String>, start: Int, end: Int): Boolean {
        // Only a single-index range qualifies, in line with the size bounds of 1 declared below.
        if (start != end) return false
        // Compares only the span from the first to the last letter, ignoring case; text without
        // letters is compared whole
        val pattern = Pattern.compile("(?=[а-яА-ЯёЁa-zA-Z-_]).*[а-яА-ЯёЁa-zA-Z-_](?<=[а-яА-ЯёЁa-zA-Z-_])")
        val part = parts[start].lowercase(Locale.getDefault())
        val partWithoutSlash = part.replace("/", "")
        val matcherPart = pattern.matcher(part)
        val matcherPartWithoutSlash = pattern.matcher(partWithoutSlash)
        // If no letter is found, the whole lowercased part is compared.
        var currentPart = part
        if (matcherPart.find())
            currentPart = matcherPart.group(0)
        else if (matcherPartWithoutSlash.find())
            currentPart = matcherPartWithoutSlash.group(0)
        val matcherString = pattern.matcher(string.lowercase(Locale.getDefault()))
        // The fixed text is trimmed the same way, and is used unchanged when it has no letter.
        val currentString = if (matcherString.find()) matcherString.group(0) else string

        // Example: "Hello!" and ",hello" both reduce to "hello" and match; "100" matches only "100".
        return currentString.equals(currentPart, true)
    }

    override val minRangeSize: Int = 1

    override val maxRangeSize: Int = 1

    override val type: KClass<out ConstantStringCondition> = this::class

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConstantStringCondition

        if (string != other.string) return false

        return true
    }

    override fun hashCode(): Int {
        return string.hashCode()
    }
}
