/*
 * Tree node pairing a token condition with the templates whose paths pass through it and its child
 * nodes.
 */
package com.sms.structure

import com.sms.structure.condition.TemplatesTreeCondition

data class TreeNode(
    var condition: TemplatesTreeCondition,
    val templates: MutableList<Template>,
    var children: MutableList<TreeNode>
) {

    override fun toString(): String {
        return "\n$condition, $templates, $children"
    }
}
