/*
 * Shows the general speed-test history as a list whose adapter, selection state and deletion
 * belong to a view model. The view is inflated and its unit labels set first; onActivityCreated
 * then binds the adapter, watches for delete results and loads history and a native ad. Host
 * requests go to the view model, and deletion waits for a confirmation dialog.
 */
package com.xx.wf.ui.network_speed.normal.history.ui.general

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R
import com.xx.wf.DefaultItemClickListener
import com.xx.wf.ui.main.UnitHelper
import com.xx.wf.ui.network_speed.normal.history.ui.HistoryFragment
import com.xx.wf.ui.view.DelTipDialog

class GeneralSpeedFragment : HistoryFragment() {

    private lateinit var mRcy: RecyclerView
    private lateinit var tvUpload: AppCompatTextView
    private lateinit var tvDownload: AppCompatTextView
    lateinit var viewModel: GeneralSpeedViewModel

    /**
     * This runs after onViewCreated, so mRcy is already set. viewModel is assigned only here, so
     * selectAll, toDel and toEdit must not be called before this.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(GeneralSpeedViewModel::class.java)
        mRcy.layoutManager = LinearLayoutManager(requireContext())
        mRcy.adapter = viewModel.speedHistoryAdapter.apply {
            setOnItemClickListener(
                listener = ItemClickListener(
                    this,
                    this@GeneralSpeedFragment
                )
            )
        }
        viewModel.historyDelMutableLiveData.observe(requireActivity()) {
            it.consume()
                ?.also {
                    mHistoryFragmentListener?.onDeleteSuccess()
                }
        }
        viewModel.loadHistory(requireActivity())
        viewModel.loadNativeAd(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_general_speed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRcy = view.findViewById(R.id.rcvWiFyHistory)
        tvUpload = view.findViewById(R.id.tvUpload)
        tvDownload = view.findViewById(R.id.tvDownload)
        // Both column headers show the same title of the current unit scale, read once when the
        // view is built.
        with(UnitHelper.getCurrentScale().unit.title){
            tvUpload.text = this
            tvDownload.text = this
        }
    }

    override fun selectAll(select: Boolean) {
        viewModel.selectAll(select)
    }

    override fun toDel() {
        // A new listener for the same key replaces the earlier one, so repeated delete requests
        // don't stack callbacks. The view model deletes only after the dialog posts a result.
        childFragmentManager.setFragmentResultListener(
            DelTipDialog.getRequestKey(),
            requireActivity()
        ) { requestKey, result ->
            if (requestKey === DelTipDialog.getRequestKey()) {
                viewModel.toDel(requireActivity())
            }
        }
        DelTipDialog.show(childFragmentManager)
    }

    override fun toEdit(isEdit: Boolean) {
        viewModel.toEdit(isEdit)
    }

    class ItemClickListener(
        val adapter: GeneralSpeedViewModel.GeneralSpeedHistoryAdapter, private val fragment: GeneralSpeedFragment
    ) :
        DefaultItemClickListener<SpeedHistoryShell>() {
        override fun onItemClick(pos: Int, item: SpeedHistoryShell?) {
            // In edit mode a tap flips the item's check and reports it to the view model. Outside
            // edit mode it only redraws the row and forwards the tap.
            if (adapter.mEditModel) {
                item?.apply {
                    isChecked = !isChecked
                }
                fragment.viewModel.updateSelected(item!!)
            }
            adapter.notifyItemChanged(pos)
            // allSelected comes from the view model's selection state after any toggle above.
            fragment.mHistoryFragmentListener?.onItemClick(pos, item, fragment.viewModel.selectState())

        }

        override fun onItemLongClick(pos: Int, item: SpeedHistoryShell?) {
            // Outside edit mode a long press sets the item checked, rather than toggling it, and
            // reports it to the view model. In edit mode it only redraws the row and forwards the
            // press.
            if (!adapter.mEditModel) {
                item?.apply {
                    isChecked = true
                }
                fragment.viewModel.updateSelected(item!!)
            }
            adapter.notifyItemChanged(pos)
            fragment.mHistoryFragmentListener?.onLongItemClick(pos, item)
        }
    }

    companion object {
        fun newInstance(): GeneralSpeedFragment {
            return GeneralSpeedFragment()
        }
    }
}
