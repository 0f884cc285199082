package ru.braralio.fragments.page

import androidx.lifecycle.Observer
import ru.braralio.R
import ru.braralio.model.Result
import ru.braralio.model.success.SuccessAddTrack

/**
 * Tells the user how adding a found track to My music, or removing it, ended.
 */
class ViewModelAddTrackObserver(private val fragment: FragmentSearchPage) : Observer<Result<SuccessAddTrack, String, Long>> {
    override fun onChanged(result: Result<SuccessAddTrack, String, Long>?) {
        if (result == null) return
        result.success?.let {
            fragment.showMessage(if (it.isAdding) "Добавлено в Моя Музыка" else "Удалено")
        }
        if (result.error != null) fragment.showMessage(R.string.fail)
    }
}
