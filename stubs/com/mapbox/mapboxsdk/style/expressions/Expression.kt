// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.style.expressions), a native renderer that
// can't load on the JVM: expressions are kept as a tree and evaluated against a feature's properties, which is what
// layer filters need.
package com.mapbox.mapboxsdk.style.expressions

import com.google.gson.JsonElement
import com.mapbox.geojson.Feature

class Expression private constructor(private val operator: String, private val arguments: List<Any?>) {

    fun evaluate(feature: Feature): Any? {
        fun arg(i: Int) = (arguments[i] as? Expression)?.evaluate(feature) ?: arguments[i]
        fun number(i: Int) = (arg(i) as? Number)?.toDouble()
        // Differs from the style spec in three cases: to-color hands back its input without
        // turning it into a colour, to-number gives 0.0 for true where the spec gives 1, and
        // to-string of a whole number read by get gives "3.0" where the spec gives "3".
        return when (operator) {
            "literal" -> arguments[0]
            "get" -> feature.getProperty(arg(0) as String)?.let(::unwrap)
            "has" -> feature.hasProperty(arg(0) as String)
            "to-number" -> (arg(0) as? Number)?.toDouble() ?: arg(0)?.toString()?.toDoubleOrNull() ?: 0.0
            "to-string" -> arg(0)?.toString() ?: ""
            "to-color" -> arg(0)
            "/" -> number(0)?.let { a -> number(1)?.let { b -> a / b } }
            "==" -> arg(0) == arg(1)
            ">" -> compare(number(0), number(1)) { a, b -> a > b }
            ">=" -> compare(number(0), number(1)) { a, b -> a >= b }
            "<" -> compare(number(0), number(1)) { a, b -> a < b }
            "all" -> arguments.indices.all { arg(it) == true }
            "case" -> arguments.indices.step(2).firstOrNull { it + 1 < arguments.size && arg(it) == true }
                ?.let { arg(it + 1) } ?: arg(arguments.size - 1)
            else -> null
        }
    }

    private fun compare(a: Double?, b: Double?, test: (Double, Double) -> Boolean) = a != null && b != null && test(a, b)

    private fun unwrap(element: JsonElement): Any? = when {
        element.isJsonNull -> null
        element.isJsonPrimitive && element.asJsonPrimitive.isNumber -> element.asDouble
        element.isJsonPrimitive && element.asJsonPrimitive.isBoolean -> element.asBoolean
        element.isJsonPrimitive -> element.asString
        else -> element
    }

    companion object {
        private fun literalValue(value: Any?) = if (value is Number) value.toDouble() else value

        @JvmStatic fun literal(value: Any) = Expression("literal", listOf(literalValue(value)))
        @JvmStatic fun get(key: String) = Expression("get", listOf(key))
        @JvmStatic fun has(key: String) = Expression("has", listOf(key))
        @JvmStatic fun toNumber(input: Expression) = Expression("to-number", listOf(input))
        @JvmStatic fun toString(input: Expression) = Expression("to-string", listOf(input))
        @JvmStatic fun toColor(input: Expression) = Expression("to-color", listOf(input))
        @JvmStatic fun division(first: Expression, second: Expression) = Expression("/", listOf(first, second))
        @JvmStatic fun eq(compareOne: Expression, compareTwo: Any) = Expression("==", listOf(compareOne, literalValue(compareTwo)))
        @JvmStatic fun gt(compareOne: Expression, compareTwo: Expression) = Expression(">", listOf(compareOne, compareTwo))
        @JvmStatic fun gte(compareOne: Expression, compareTwo: Expression) = Expression(">=", listOf(compareOne, compareTwo))
        @JvmStatic fun lt(compareOne: Expression, compareTwo: Expression) = Expression("<", listOf(compareOne, compareTwo))
        @JvmStatic fun all(vararg input: Expression) = Expression("all", input.toList())
        @JvmStatic fun switchCase(vararg input: Expression) = Expression("case", input.toList())
    }
}
