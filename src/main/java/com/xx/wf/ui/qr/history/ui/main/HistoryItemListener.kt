/*
 * Handles taps and long presses on history rows. In edit mode a tap flips the row's checked flag,
 * tells the ViewModel, syncs the select-all box and redraws the row. Otherwise a tap opens
 * QRResultActivity for the row's data. A long press outside edit mode flips the flag, vibrates and
 * clicks the fragment's edit button.
 */
package com.xx.wf.ui.qr.history.ui.main

import android.os.Build
import android.os.VibrationEffect
import com.xx.wf.DefaultItemClickListener
import com.xx.wf.ui.qr.history.FenteViaShell
import com.xx.wf.ui.qr.result.QRResultActivity

class HistoryItemListener(private val adapter: FenteViaAdapter, private val fragment: FenteViaFragment) : DefaultItemClickListener<FenteViaShell>() {
    override fun onItemClick(position: Int, data: FenteViaShell?) {
        if (adapter.mEditModel) {
            if (data != null) {
                data.checked = !data.checked
                fragment.viewModel.updateSelected(data)
                fragment.mCheckBox?.run {
                    isChecked = fragment.viewModel.isSelectedAll
                }
                adapter.notifyItemChanged(position)
            }
        } else {
            QRResultActivity.start(fragment.requireActivity(),data!!.data,false)
        }
    }

    // A long click outside edit mode vibrates and switches into edit mode
    override fun onItemLongClick(position: Int, data: FenteViaShell?) {
        if (!adapter.mEditModel) {
            if (data != null) {
                data.checked = !data.checked
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A one-shot of 1 ms at amplitude 1; VibrationEffect needs API 26.
                fragment.mVibrator.vibrate(VibrationEffect.createOneShot(1, 1))
            } else {
                fragment.mVibrator.vibrate(1)
            }
            fragment.mEditBtn?.performClick()
        }
    }


}
