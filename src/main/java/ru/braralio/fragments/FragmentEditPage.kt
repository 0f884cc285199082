/*
 * Shows a list of audio tracks the user can check, then runs one action on the checked tracks.
 * setData must be called before the fragment attaches. onAttach builds AViewModelOnAction from the
 * data's funcOfAction and subscribes to its result. onCreateView wires the views and row
 * renderers, then fills the list through updateUI. The check state lives in checkTrackList and is
 * shared through the ICallbackNotifyRecycler overrides, because the fragment itself is handed to
 * the binders' check actions. The action button launches the view model's onAction, sometimes
 * after a confirmation dialog, and any success or error result leaves the page.
 */
package ru.braralio.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewBinder
import com.github.vivchar.rendererrecyclerviewadapter.binder.ViewFinder
import kotlinx.coroutines.launch
import ru.braralio.R
import ru.braralio.adapter.data.Data
import ru.braralio.adapter.data.ICallbackNotifyRecycler
import ru.braralio.fragments.dialog.TTBBSimpleFragment
import ru.braralio.model.AViewModelOnAction
import ru.braralio.model.Result
import ru.braralio.model.binder.BinderAlbumHead
import ru.braralio.model.binder.BinderAudioTrack
import ru.braralio.model.binder.action.ActionOnCheck
import ru.braralio.model.binder.action.ActionOnCheckAlbum
import ru.braralio.model.success.SuccessEmpty
import ru.braralio.model.wrapper.WrapperCrutch
import ru.braralio.model.wrapper.WrapperModelAlbum
import ru.braralio.model.wrapper.WrapperModelTrack
import ru.braralio.model.wrapper.WrapperTitle
import ru.quasatec.vkontakte.api.IAudioTrack

class FragmentEditPage : AbstractPage(), ICallbackNotifyRecycler {
    /**
     * Must be set through setData before onAttach, because onAttach and onCreateView force-unwrap
     * several of its members and throw a NullPointerException when they are missing.
     */
    private var data: Data? = null
    private var loading: ProgressBar? = null
    private var back: ImageButton? = null
    private var headText: TextView? = null
    private var action: Button? = null
    private var viewModel: AViewModelOnAction? = null

    fun setData(data: Data) {
        this.data = data
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // subscribe has to run after this assignment, because it observes viewModel.liveData and
        // would do nothing while viewModel is still null.
        viewModel = AViewModelOnAction(data?.funcOfAction!!)
        subscribe()
    }

    private fun onBack() {
        // The page is popped first and the parent list is refreshed after; when iUpdateParList is
        // null, no refresh happens.
        requireActivity().onBackPressed()
        data?.iUpdateParList?.updateList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_edit_page, container, false)
        // variable recyclerView from AbstractPage
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.setHasFixedSize(true)

        loading = view.findViewById(R.id.loading2)
        // With an album, updateUI starts the list with a WrapperModelAlbum row instead of the
        // crutch and title rows, so the fixed head view is hidden.
        if (data?.album != null) view.findViewById<View>(R.id.head).visibility = View.GONE

        back = view.findViewById(R.id.button_back)
        headText = view.findViewById(R.id.name)
        headText?.setText(data?.headText!!)
        action = view.findViewById(R.id.button)

        recyclerView?.apply {
            adapter = this@FragmentEditPage.adapter.apply {
                // Renderers are registered for all four row types that updateUI can produce; the
                // crutch and title rows appear only when there is no album.
                registerRenderer(WrapperCrutch.registerBinder(requireContext()))!!

                registerRenderer(WrapperModelAlbum.registerBinderHeadAlbum(
                    BinderAlbumHead(
                        requireActivity(),
                        mutableListOf(ActionOnCheckAlbum(data!!, this@FragmentEditPage))
                    )
                ))!!

                registerRenderer(
                    WrapperTitle.registerBinder(object : ViewBinder.Binder<WrapperTitle> {
                        override fun bindView(
                            model: WrapperTitle,
                            finder: ViewFinder,
                            payloads: MutableList<Any>
                        ) {
                            val action = finder.find<ImageButton>(R.id.action)

                            // The select-all icon is based only on the count: with 5 tracks, 5
                            // checked shows the enabled box and 4 checked shows the deselected
                            // one.
                            val checkedCount = getCheckList().size

                            if (data?.list != null && checkedCount == data?.list?.size) {
                                action.setImageResource(R.drawable.ic_checkbox_enabled)
                            } else {
                                action.setImageResource(R.drawable.ic_checkbox_deselected)
                            }

                            action.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    // setAllTrack toggles between all and none, so the icon is
                                    // recomputed afterwards, and notify(null) redraws every row so
                                    // each track's checkbox follows the new state.
                                    setAllTrack(data!!.list!!)

                                    val checkedCount = getCheckList().size

                                    if (data?.list != null && checkedCount == data?.list?.size) {
                                        action.setImageResource(R.drawable.ic_checkbox_enabled)
                                    } else {
                                        action.setImageResource(R.drawable.ic_checkbox_deselected)
                                    }

                                    notify(null)
                                }
                            })
                        }
                    })
                )!!

                registerRenderer(
                    WrapperModelTrack.registerBinder(
                        BinderAudioTrack(
                            requireContext(),
                            mutableListOf(ActionOnCheck(this@FragmentEditPage))
                        )
                    )
                )!!
            }
        }

        back?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBack()
            }
        })
        action?.apply {
            setText(data?.action!!)

            // The confirmation dialog is used only when the dialog title, text and button label
            // are all set; otherwise the else branch runs the action directly.
            if (data?.dialogText != null && data?.dialogTitle != null && data?.dialogActionButton != null) {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // In the dialog path, an empty selection shows a message and no dialog is
                        // opened.
                        if (checkTrackList.size > 0) {
                            TTBBSimpleFragment { textOne, textTwo, buttonOne, buttonTwo, dismiss ->
                                textOne.setText(data?.dialogTitle!!)
                                textTwo.setText(data?.dialogText!!)
                                buttonOne.text = resources.getString(R.string.cancel)
                                buttonTwo.setText(data?.dialogActionButton!!)
                                buttonOne.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        dismiss.invoke()
                                    }
                                })
                                buttonTwo.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        // The spinner stays visible until the observer in
                                        // subscribe receives a result and leaves the page.
                                        loading?.visibility = View.VISIBLE
                                        coroutineIO.launch {
                                            // The live checkTrackList is passed as it is, not a
                                            // snapshot, and onAction runs on coroutineIO.
                                            viewModel?.onAction(checkTrackList)
                                        }
                                    }
                                })
                            }.show(childFragmentManager.beginTransaction(), "DialogDelete")
                        } else {
                            showMessage(resources.getString(R.string.please_choose_one_music))
                        }
                    }
                })
            } else {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        loading?.visibility = View.VISIBLE
                        // The action runs at once with whatever is currently checked, including
                        // nothing.
                        coroutineIO.launch {
                            viewModel?.onAction(checkTrackList)
                        }
                    }
                })
            }
        }

        // Throws if data.list is null, because the initial rows are built from it.
        updateUI(data?.list!!)

        return view
    }

    fun subscribe() {
        // Observed with the fragment as owner, so results are delivered only while it is started.
        // Both success and error leave the page through onBack, which refreshes the parent list, and
        // a null result is ignored.
        viewModel?.liveData?.observe(this, object : Observer<Result<SuccessEmpty, Boolean, Boolean>> {
            override fun onChanged(result: Result<SuccessEmpty, Boolean, Boolean>?) {
                if (result?.success != null) {
                    onBack()
                } else if (result?.error != null) {
                    showMessage(R.string.fail)
                    onBack()
                }
            }
        })
    }

    fun updateUI(mutableList: MutableList<IAudioTrack>) {
        val wrapperList = mutableListOf<ViewModel>()
        // Rows are built as headers first, then one row per track. For example, 3 tracks without
        // an album give 5 rows (crutch, title, three tracks), so track i sits at position i + 2.
        // With an album they give 4 rows, and track i sits at position i + 1.
        if (data?.album == null) {
            wrapperList.add(WrapperCrutch())

            if (data?.titleForListAsAString != null) {
                wrapperList.add(WrapperTitle(title = data?.titleForListAsAString!!))
            } else {
                // Used only when no string title is given; titleForList is then force-unwrapped
                // and read as a string resource.
                val title = resources.getString(data?.titleForList!!)
                wrapperList.add(WrapperTitle(title = title))
            }
        } else {
            wrapperList.add(
                WrapperModelAlbum(
                    album = data?.album!!
                )
            )
        }
        mutableList.forEach { track ->
            wrapperList.add(WrapperModelTrack(track))
        }
        adapter.setItems(wrapperList)
        // A full refresh is needed because the whole item list was replaced.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Holds the checked tracks. Membership is decided by track id, not by object identity.
     */
    private val checkTrackList = mutableListOf<IAudioTrack>()

    override fun checkIsTrack(track: IAudioTrack): Boolean =
        checkTrackList.find { it -> it.id == track.id } != null

    override fun clearList() {
        checkTrackList.clear()
    }

    override fun getCheckList(): List<IAudioTrack> = checkTrackList

    override fun notify(position: Int?) {
        if (position == null) {
            // A null position redraws every row, which the select-all handler relies on.
            recyclerView?.adapter?.notifyDataSetChanged()
        } else {
            recyclerView?.adapter?.notifyItemChanged(position)
        }
    }

    override fun setAllTrack(mutableList: MutableList<IAudioTrack>) {
        when {
            (checkTrackList.size == data?.list?.size) -> clearList()
            // tracks that are already checked are skipped so the list holds no duplicates
            else -> checkTrackList.addAll(mutableList.filter { track -> !checkIsTrack(track) })
        }
    }

    override fun setOnCheckTrack(track: IAudioTrack) {
        // The check toggles by id. The stored instance is removed, so a different object with the
        // same id still unchecks it.
        val checkedTrack = checkTrackList.firstOrNull { item -> track.id == item.id }
        when {
            (checkedTrack == null) -> checkTrackList.add(track)
            else -> checkTrackList.remove(checkedTrack)
        }
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onStart() {
        super.onStart()
    }
}
