/*
 * The Gson setups GsonFactory.create can build; DEFAULT is the only one.
 */
package at.torvaria.baselibrary.dao.util

enum class GsonModel {
    DEFAULT
}
