/*
 * Stores templates as a prefix tree of token conditions and finds which templates match a whole
 * SMS. addTemplate splits a template on whitespace and turns each token into a condition. It then
 * walks or extends one node per token and records the template on every node along that path.
 * matchSms splits the SMS the same way and runs a depth-first search off a stack, where each entry
 * pairs a node with the SMS word indices at which its condition may start.
 */
package com.sms.structure

import com.sms.structure.condition.ConstantStringCondition
import com.sms.structure.condition.DCondition
import com.sms.structure.condition.DFromOneToNCondition
import com.sms.structure.condition.DPlusCondition
import com.sms.structure.condition.TemplatesTreeCondition
import com.sms.structure.condition.WCondition
import com.sms.structure.condition.WFromOneToNCondition
import com.sms.structure.condition.WPlusCondition
import java.util.ArrayDeque
import java.util.Deque

class TemplatesTree {
    private val templates = mutableListOf<TreeNode>()
    private val templateSplitRegex = "\\s".toRegex()
    private val smsSplitRegex = "\\s".toRegex()

    fun addTemplate(template: Template) {
        var nodes = templates
        for (templatePart in template.text.trim().split(templateSplitRegex)) {
            val condition = getConditionByText(templatePart)
            // Reuses a sibling whose condition is equal, so templates that share a prefix also
            // share nodes.
            val node = nodes.find { it.condition == condition } ?: TreeNode(condition, mutableListOf(), mutableListOf())
            node.templates.add(template)
            if (!nodes.contains(node)) {
                nodes.add(node)
            }
            // Descends so that the next token is placed among this node's children.
            nodes = node.children
        }
    }

    fun matchSms(sms: Sms): Set<Template> {
        val matches = hashSetOf<Template>()
        val smsParts = sms.text.trim().split(smsSplitRegex)
        val deque: Deque<Pair<TreeNode, List<Int>>> = ArrayDeque()
        // Each root condition has to begin at the first SMS word.
        templates.forEach { deque.push(it to listOf(0)) }
        while (deque.isNotEmpty()) {
            variantsToMatches(deque, smsParts, matches)
        }
        return matches
    }

    private fun getConditionByText(text: String): TemplatesTreeCondition {
        // Example: "%w{1,3}" parses to number 3 and gives WFromOneToNCondition(3); "%w{1,3}x" also
        // parses 3 but matches neither pattern, so it becomes a constant; a bound that is not an
        // integer makes toInt throw NumberFormatException.
        return if (text.startsWith("%w{1,") || text.startsWith("%d{1,")) {
            val number = text
                .substringAfter("{1,")
                .replaceAfter("}", "")
                .replace("}", "").toInt()
            when (text) {
                "%w{1,${number}}" -> {
                    WFromOneToNCondition(number)
                }
                "%d{1,${number}}" -> {
                    DFromOneToNCondition(number)
                }
                else -> ConstantStringCondition(text)
            }
        } else {
            when (text) {
                "%d" -> DCondition()
                "%w" -> WCondition()
                "%d+" -> DPlusCondition()
                "%w+" -> WPlusCondition()
                else -> ConstantStringCondition(text)
            }
        }
    }

    private fun variantsToMatches(stack: Deque<Pair<TreeNode, List<Int>>>, parts: List<String>, matches: MutableSet<Template>) {
        val (node, variants) = stack.pop()
        // Each start index becomes the list of end indices this node's condition can reach, and
        // starts that reach none are dropped.
        val newVariants = variants
            .map { partsMatchesConditions(node.condition, parts, it) }
            .filter { it.isNotEmpty() }

        newVariants.forEach { checkNewVariants(it, parts, node, matches, stack) }
    }

    private fun checkNewVariants(newVariants: List<Int>, parts: List<String>, node: TreeNode, matches: MutableSet<Template>, deque: Deque<Pair<TreeNode, List<Int>>>) {
        // An end index equal to parts.size means every SMS word has been consumed.
        if (newVariants.contains(parts.lastIndex + 1)) {
            node.templates.forEach { template ->
                if (node.children.all { !it.templates.contains(template) }) {
                    matches.add(template)
                }
            }
        }
        // Children are pushed even after a full match, because other templates may continue past
        // this node.
        node.children.forEach { child ->
            deque.push(child to newVariants)
        }
    }

    private fun partsMatchesConditions(condition: TemplatesTreeCondition, parts: List<String>, index: Int): List<Int> {
        val newVariants = mutableSetOf<Int>()
        // Candidate end indices run from index plus the condition's minimum span to index plus its
        // maximum span.
        val min = index + condition.minRangeSize
        var max = index + condition.maxRangeSize
        // Unbounded or overflowing ranges are clamped to the end of the sms
        if (index > max || max == -1 || max > parts.lastIndex + 1) {
            max = parts.lastIndex + 1
        }
        for (i in min..max) {
            if (condition.isMatches(parts, min - 1, i - 1)) {
                newVariants.add(i)
            }
        }
        // The set removes duplicates, so each reachable end index is returned once.
        return newVariants.toList()
    }

    override fun toString(): String {
        return templates.toString()
    }
}
