/*
 * Unit tests for TemplatesTree matching. They cover case-insensitive constant words with
 * punctuation ignored, the %d and %w placeholders in single, plus and bounded forms, and templates
 * that are prefixes of one another.
 */
package com.sms.structure

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TemplatesTreeTest {

    /**
     * Builds a fresh tree with ids 1, 2, … in argument order and returns the ids of the templates
     * that match the text.
     */
    private fun matches(sms: String, vararg templates: String): Set<Long> {
        val tree = TemplatesTree()
        templates.forEachIndexed { index, text -> tree.addTemplate(Template(index + 1L, text)) }
        return tree.matchSms(Sms(1, sms)).map { it.id }.toSet()
    }

    @Test
    fun `constants ignore case and surrounding punctuation`() {
        assertEquals(setOf(1L), matches("HELLO, World!", "hello world"))
        assertEquals(setOf<Long>(), matches("hello there", "hello world"))
        // "A," loses its comma and its case, so it equals the constant "a". A different number
        // word such as 999 fails.
        assertEquals(setOf(1L), matches("pay 100 to A,", "pay 100 to a"))
        assertEquals(setOf<Long>(), matches("pay 999 to a", "pay 100 to a"))
    }

    @Test
    fun `single word conditions take zero or one word`() {
        assertEquals(setOf(1L), matches("code", "code %d"))
        // %d accepts a decimal like 12.5 but rejects 12a. The first case shows the placeholder
        // word may also be absent.
        assertEquals(setOf(1L), matches("code 12.5", "code %d"))
        assertEquals(setOf<Long>(), matches("code 12a", "code %d"))
        assertEquals(setOf(1L), matches("to Bob", "to %w"))
        // %w accepts Cyrillic words, not only ASCII ones.
        assertEquals(setOf(1L), matches("to Ёлка", "to %w"))
        assertEquals(setOf<Long>(), matches("to Bob Smith", "to %w"))
    }

    @Test
    fun `plus conditions take one or more words`() {
        assertEquals(setOf(1L), matches("sum 1 2 3", "sum %d+"))
        assertEquals(setOf<Long>(), matches("sum", "sum %d+"))
        // The + form needs at least one word, and every word must fit the condition, so "x" breaks
        // sum %d+.
        assertEquals(setOf<Long>(), matches("sum 1 x", "sum %d+"))
        assertEquals(setOf(1L), matches("hi Bob and Alice", "hi %w+"))
        assertEquals(setOf(1L), matches("hi ёжик и ёлка", "hi %w+"))
    }

    @Test
    fun `bounded conditions take at most N words`() {
        // {1,2} caps the placeholder at two words, and a third word makes the template fail.
        assertEquals(setOf(1L), matches("pin 1 2", "pin %d{1,2}"))
        assertEquals(setOf<Long>(), matches("pin 1 2 3", "pin %d{1,2}"))
        assertEquals(setOf(1L), matches("to Bob Smith", "to %w{1,2}"))
        assertEquals(setOf<Long>(), matches("to Bob John Smith", "to %w{1,2}"))
    }

    @Test
    fun `a template that is a prefix of another matches only where it ends`() {
        // Only the template ending at the message's last word matches: "hello" gives id 1, "hello
        // world" gives id 2.
        assertEquals(setOf(1L), matches("hello", "hello", "hello world"))
        assertEquals(setOf(2L), matches("hello world", "hello", "hello world"))
    }
}
