/*
 * A single shared lambda that does nothing when invoked.
 */
package ru.braralio.fragments.mymusic

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
