/*
 * Contract for background jobs started by one suspending run call.
 */
package ru.braralio.provider

interface IAgent {
    suspend fun run()
}
