/*
 * Fragment with no members of its own; all behaviour comes from ProtectedFragment.
 */
package ru.braralio.fragments

class FragmentAbout : ProtectedFragment() {

}
