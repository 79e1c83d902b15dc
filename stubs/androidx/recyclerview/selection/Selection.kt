// Stand-in for androidx recyclerview-selection, which no registry here serves: the two types as far as the app
// uses them (TrackListActivity's tracker field, ViewHolderWithDetails' item details).
package androidx.recyclerview.selection

abstract class ItemDetailsLookup<K> {
    abstract class ItemDetails<K> {
        abstract fun getPosition(): Int
        abstract fun getSelectionKey(): K?
    }
}

abstract class SelectionTracker<K>
