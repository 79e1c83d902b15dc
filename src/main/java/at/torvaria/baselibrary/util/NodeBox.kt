/*
 * Wraps a Node value as a tree cell that holds a mutable child list and a parent link, and passes
 * the value's orderValue through.
 */
package at.torvaria.baselibrary.util

class NodeBox<T : NodeBox.Node>(
    val value: T,
    val children: MutableList<NodeBox<T>> = mutableListOf(),
    var parent: NodeBox<T>? = null
) {
    val orderValue: Long
        get() = value.orderValue

    private var isRoot = false

    /**
     * Links only one side; building a tree needs both addChild and addParent.
     */
    fun addChild(newElement: NodeBox<T>) {
        children.add(newElement)
    }

    fun addParent(newElement: NodeBox<T>) {
        parent = newElement
    }

    fun setRoot(isRoot: Boolean) {
        this.isRoot = isRoot
    }

    interface Node {
        val orderValue: Long
    }

    /**
     * Root when flagged by setRoot(true) or when no parent is set.
     */
    fun isRoot() = isRoot || parent == null
}
