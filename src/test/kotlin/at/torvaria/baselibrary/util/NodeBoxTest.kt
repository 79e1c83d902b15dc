/*
 * Checks that a parent and child NodeBox linked both ways can tell the root from the leaf.
 */
package at.torvaria.baselibrary.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NodeBoxTest {

    private class Item(override val orderValue: Long) : NodeBox.Node

    @Test
    fun aTreeLinkedBothWaysKnowsItsRootAndCanBeHashed() {
        val root = NodeBox(Item(1))
        val leaf = NodeBox(Item(2))
        root.addChild(leaf)
        leaf.addParent(root)

        assertTrue(root.isRoot())
        assertFalse(leaf.isRoot())
        // Building both sets hashes each node, so hashing must finish even though the two nodes
        // reference each other.
        assertEquals(setOf(root, leaf), setOf(leaf, root))
    }
}
