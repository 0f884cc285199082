package ru.braralio.fragments

import android.content.Context
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.LinkedBlockingQueue

abstract class ProtectedFragment : Fragment() {

    private var isAttached = false

    private val coroutineMain = CoroutineScope(Dispatchers.Main)
    private val coroutineIO = CoroutineScope(Dispatchers.IO)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        isAttached = true

        // Each attach runs what was queued while detached.
        coroutineIO.launch {
            executor()
        }
    }

    override fun onDetach() {
        super.onDetach()
        isAttached = false
    }

    private val queue = LinkedBlockingQueue<() -> Unit>()

    fun executeOnAttached(action: () -> Unit) {
        queue.add(action)
        coroutineIO.launch { executor() }
    }

    // Runs the queued actions on the main thread while attached; once detached, the taken action
    // is put back and the loop stops. The loop ends when the queue is empty (it held an IO thread
    // for good waiting for the next one, until the app's IO threads ran out).
    suspend fun executor() {
        while (true) {
            val poll = queue.poll() ?: break
            if (!isAttached) {
                // Re-adding puts the action at the tail, behind anything queued since, so it runs
                // on a later attach.
                queue.add(poll)
                break
            }
            queue.remove(poll)
            coroutineMain.launch {
                poll.invoke()
            }
        }
    }

}
