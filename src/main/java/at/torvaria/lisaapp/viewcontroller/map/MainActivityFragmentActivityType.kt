/*
 * Kodein type token naming FragmentActivity for bindings and lookups.
 */
package at.torvaria.lisaapp.viewcontroller.map

import androidx.fragment.app.FragmentActivity

import com.github.salomonbrys.kodein.TypeReference

internal class MainActivityFragmentActivityType : TypeReference<FragmentActivity>()
