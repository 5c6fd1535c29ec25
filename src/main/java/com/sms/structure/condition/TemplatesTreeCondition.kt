/*
 * Contract for conditions that test parts from start to end and declare allowed range sizes.
 */
package com.sms.structure.condition

import kotlin.reflect.KClass

interface TemplatesTreeCondition {
    fun isMatches(parts: List<String>, start: Int, end: Int): Boolean
    val minRangeSize: Int
    val maxRangeSize: Int
    val type: KClass<out TemplatesTreeCondition>
}
