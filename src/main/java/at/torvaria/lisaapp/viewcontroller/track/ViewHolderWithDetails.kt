/*
 * Requires view holders to supply their selection-library item details on request.
 */
package at.torvaria.lisaapp.viewcontroller.track

import androidx.recyclerview.selection.ItemDetailsLookup

interface ViewHolderWithDetails {
        fun getItemDetails(): ItemDetailsLookup.ItemDetails<Any>
    }
