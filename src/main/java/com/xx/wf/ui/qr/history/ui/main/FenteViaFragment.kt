/*
 * Shows history entries in a RecyclerView and switches between a normal title bar and an edit bar
 * for selecting and deleting them. The ViewModel owns both the adapter and the data. The fragment
 * observes two LiveData streams: one refills the adapter after loading, and the other, after a
 * delete, clicks the edit bar's back button to leave edit mode. initEditBar shows the edit bar and
 * reports actions as the strings edit, normal, del and select to a callback, which sets the
 * adapter's mEditModel and calls the ViewModel. A back press leaves edit mode first and only
 * otherwise finishes the activity.
 */
package com.xx.wf.ui.qr.history.ui.main

import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R
import com.xx.wf.BaseFragment
import com.xx.wf.common.utils.AnimatorUtils
import com.xx.wf.common.utils.DensityUtils
import com.xx.wf.ui.view.DelTipDialog

class FenteViaFragment : BaseFragment() {

    private lateinit var mNormalBar: ConstraintLayout
    private lateinit var mEditBar: ConstraintLayout
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Internal so that HistoryItemListener can call updateSelected and read isSelectedAll.
     */
    internal lateinit var viewModel: FenteViaViewModel
    /**
     * Assigned only in initEditBar, so it stays null until edit mode is first entered; every use
     * goes through ?. for that reason.
     */
    internal var mCheckBox: CheckBox? = null
    internal var mEditBtn: ImageView? = null
    /**
     * Clicking this button is how the fragment leaves edit mode from code, both after a delete and
     * on a back press.
     */
    internal var mCancelEditBtn: ImageView? = null

    /**
     * Used by HistoryItemListener for the long-press buzz.
     */
    internal lateinit var mVibrator:Vibrator
    companion object {
        fun newInstance() = FenteViaFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(FenteViaViewModel::class.java)
        mVibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE)  as Vibrator
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qr_history, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers follow the view's lifecycle; only a non-null consume() result updates the
        // list, so an already handled event is skipped.
        viewModel.historyMutableLiveData.observe(viewLifecycleOwner, Observer {
            it.consume()?.let {
                val adapter = viewModel.mHistoryAdapter
                with(adapter) {
                    setHistories(it)
                    notifyDataUpdate()
                }
            }
        })
        viewModel.historyDelMutableLiveData.observe(viewLifecycleOwner, Observer {
            it.consume()?.let {
                mCancelEditBtn?.performClick()
            }
        })
        // Loaded results reach the adapter only through the historyMutableLiveData observer above.
        viewModel.loadHistory(requireActivity())


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mNormalBar = view.findViewById(R.id.title_tool)
        with(mNormalBar) {
            findViewById<ImageView>(R.id.qr_history_back).setOnClickListener {
                activity?.finish()
            }
            val editBtn = findViewById<ImageView>(R.id.qr_history_edit)
            editBtn.setOnClickListener {
                // Each click calls initEditBar again, which looks the bar up anew, replaces its
                // click listeners and replays the slide-in.
                initEditBar {
                    when (it) {
                        "edit" -> {
                            viewModel.mHistoryAdapter.mEditModel = true

                        }
                        "normal" -> {
                            viewModel.mHistoryAdapter.mEditModel = false
                            viewModel.cancelAll()

                        }
                        "del" -> {

                            // The delete runs only when DelTipDialog posts its result. Registering
                            // again under the same key replaces the earlier listener, so repeated
                            // presses never queue up extra deletes.
                            childFragmentManager.setFragmentResultListener(DelTipDialog.getRequestKey(),
                                    requireActivity()) { requestKey, _ ->
                                if (requestKey === DelTipDialog.getRequestKey())
                                    viewModel.delete(requireActivity())
                            }
                            DelTipDialog.show(childFragmentManager)
                        }
                        "select" -> {

                            // A CheckBox toggles before its click listener runs, so isChecked
                            // already holds the new state: checked selects all, unchecked clears
                            // all.
                            mCheckBox?.let {
                                if (it.isChecked) {

                                    viewModel.selectAll()
                                } else {
                                    viewModel.cancelAll()

                                }
                            }
                        }
                    }
                }
            }
            mEditBtn = editBtn

        }
        with(view.findViewById<RecyclerView>(R.id.qr_history_rv)) {
            mRecyclerView = this
            val layout = LinearLayoutManager(this@FenteViaFragment.context,LinearLayoutManager.VERTICAL,false)
            layout.isAutoMeasureEnabled = true
            layoutManager = layout
            visibility = View.VISIBLE
            val adapter = viewModel.mHistoryAdapter
            with(adapter) {
                // The adapter outlives the view, so each new view rebinds it to the current
                // activity and a fresh item listener.
                setAct(requireActivity())
                setOnItemClickListener(HistoryItemListener(this,this@FenteViaFragment))
            }

            // Inside this block the local adapter val shadows the property, so the RecyclerView's
            // own property is named through this@with.
            this@with.adapter = adapter

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter lives on in the ViewModel, so the old list lets go of it.
        mRecyclerView.adapter = null
    }

    private fun initEditBar(listener: (String) -> Unit) {
        // If the view is already gone, the edit bar is neither shown nor wired.
        val view = this.view ?: return

        mEditBar = view.findViewById<ConstraintLayout>(R.id.qr_history_edit_bar)
        mEditBar.apply {
            visibility = View.VISIBLE

            // Fall back to 48dp while the bar has not been laid out yet
            val height = if (mEditBar.height == 0) DensityUtils.dp2px(48f) else mEditBar.height
            // Sets mEditModel true before the animation starts, so row taps act as selection at
            // once.
            listener("edit")
            // Moves the bar from one bar-height above its place (for example -48dp when
            // unmeasured) down to 0.
            AnimatorUtils.translateVertically(this, -height.toFloat(), 0F, 200, 0)
            findViewById<ImageView>(R.id.qr_history_edit_back).apply {
                setOnClickListener {

                    // Reverses the slide using the height captured on entry. The bar keeps VISIBLE
                    // and is only moved out of sight.
                    AnimatorUtils.translateVertically(mEditBar, 0F, -height.toFloat(), 200, 0)
                    listener("normal")

                }
                mCancelEditBtn = this
            }
            findViewById<ImageView>(R.id.qr_history_del).apply {
                setOnClickListener { listener("del") }
            }
            findViewById<CheckBox>(R.id.qr_history_all).apply {

                setOnClickListener {
                    listener("select")
                }
                mCheckBox = this
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Tied to this fragment's lifecycle and always enabled, so every back press comes here
        // while the fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(
            true
        ) {
            override fun handleOnBackPressed() {

                if (viewModel.mHistoryAdapter.mEditModel) {
                    mCancelEditBtn?.performClick()
                } else {
                    activity?.finish()
                }
            }

        })
    }
}
