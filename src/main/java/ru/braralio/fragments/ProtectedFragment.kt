package ru.braralio.fragments

import android.content.Context
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.LinkedBlockingQueue

abstract class ProtectedFragment : Fragment() {

    @Volatile private var isAttached = false

    private val coroutineMain = CoroutineScope(Dispatchers.Main)
    private val coroutineIO = CoroutineScope(Dispatchers.IO)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        isAttached = true

        // Each attach starts a new loop; a loop ends only after taking an action while detached.
        coroutineIO.launch {
            executor()
        }
    }

    override fun onDetach() {
        super.onDetach()
        isAttached = false
        // Wakes this attach's loop so it ends and gives its IO thread back.
        queue.add {}
    }

    private val queue = LinkedBlockingQueue<() -> Unit>()

    fun executeOnAttached(action: () -> Unit) {
        queue.add(action)
    }

    // Blocks waiting for queued actions and runs them on the main thread while attached;
    // once detached, the taken action is put back and the loop stops.
    suspend fun executor() {
        while (true) {
            // Holds an IO thread until something is queued (at the latest, onDetach's wake-up).
            val action = queue.take()
            if (!isAttached) {
                // Re-adding puts the action at the tail, behind anything queued since, so it runs
                // on a later attach.
                queue.add(action)
                break
            }
            queue.remove(action)
            coroutineMain.launch {
                action.invoke()
            }
        }
    }

}
