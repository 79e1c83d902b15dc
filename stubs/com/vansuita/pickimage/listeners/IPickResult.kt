// Stand-in for PickImage (com.vansuita.pickimage), which no registry serves: the listener a pick is handed to.
package com.vansuita.pickimage.listeners

import com.vansuita.pickimage.bean.PickResult

interface IPickResult {
    fun onPickResult(r: PickResult?)
}
