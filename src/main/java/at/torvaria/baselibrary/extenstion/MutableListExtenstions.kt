/*
 * Takes the first maxLenght elements as a subList view, capped at the list size: a size of 3 with
 * a cap of 5 gives all 3.
 */
package at.torvaria.baselibrary.extenstion

private fun <T> List<T>.prefix(maxLenght: Int) : List<T> {
    return this.subList(0, if (maxLenght > this.size) this.size else maxLenght)
}
