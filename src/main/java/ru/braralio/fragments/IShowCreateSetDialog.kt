/*
 * Callback that asks its implementer to show the dialog for creating sets.
 */
package ru.braralio.fragments

interface IShowCreateSetDialog {

    fun showDialogCreateSets()
}
