/*
 * Two horizontal lists let the user choose a speed unit and then a scale within that unit, both
 * backed by UnitHelper's current scale. Tapping a unit stores a default scale for that unit and
 * rebuilds both lists. Tapping a scale stores that scale and rebuilds only the scale list. Every
 * rebuild reads the current scale back from UnitHelper, so the highlighted rows come from the
 * stored value rather than from the tap, and updateUnits always finishes with updateScales.
 */
package com.xx.wf.ui.main

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R

/**
 * 单位切换组件
 */
class SpeedUnitView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private var unitItems = listOf<SUItem>()

    private var scaleItems = listOf<SUItem>()

    private val unitAdapter = SUAdapter(object : SUAdapter.OnItemClickListener {
        override fun onItemClick(pos: Int) {
            Log.d("Spu", "pos=$pos")
            // Finds the unit at the tapped position; a position with no matching unit stores
            // nothing, but the lists are still rebuilt.
            for ((index, value) in UnitHelper.getUnits().withIndex()) {
                if (pos == index) {
                    var scale = when (value) {
                        UnitHelper.SpeedUnit.MBPS -> UnitHelper.getMbpsScales()[0]
                        // The default for MBS is the second entry of its scale list, while the
                        // other units take their first entry.
                        UnitHelper.SpeedUnit.MBS -> UnitHelper.getMbsScales()[1]
                        UnitHelper.SpeedUnit.KBS -> UnitHelper.getKbsScales()[0]
                    }
                    // The scale is stored by its toString, the same text kept in each row's tag,
                    // so findScale can map a tag back to a scale.
                    UnitHelper.setCurrentScale(scale.toString())
                }
            }
            updateUnits()
        }
    })
    private val scaleAdapter = SUAdapter(object : SUAdapter.OnItemClickListener {
        override fun onItemClick(pos: Int) {
            Log.d("Spu", "posi=$pos")
            // pos indexes straight into the unit's scale list, which matches the rows because
            // updateScales built scaleItems in that same list order.
            val unit = UnitHelper.findScale(scaleItems[pos].tag).unit
            var scale = when (unit) {
                UnitHelper.SpeedUnit.MBPS -> UnitHelper.getMbpsScales()[pos]
                UnitHelper.SpeedUnit.MBS -> UnitHelper.getMbsScales()[pos]
                UnitHelper.SpeedUnit.KBS -> UnitHelper.getKbsScales()[pos]
            }
            UnitHelper.setCurrentScale(scale.toString())
            updateScales()
        }
    })

    private val unitsView: RecyclerView
    private val scalesView: RecyclerView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_speed_unit, this, true)
        unitsView = findViewById(R.id.unitsView)
        scalesView = findViewById(R.id.scalesView)

        // Animations are turned off so that replacing the list to move the selection redraws the
        // rows without change animations.
        unitsView.itemAnimator = null
        unitsView.adapter = unitAdapter
        unitsView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        scalesView.itemAnimator = null
        scalesView.adapter = scaleAdapter
        scalesView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Fills both lists on creation, since updateUnits also rebuilds the scales.
        updateUnits()
    }

    private fun updateScales() {
        val scale = UnitHelper.getCurrentScale()
        val unit = UnitHelper.getCurrentScale().unit
        val items = mutableListOf<SUItem>()
        val list = when (unit) {
            UnitHelper.SpeedUnit.MBPS -> UnitHelper.getMbpsScales()
            UnitHelper.SpeedUnit.MBS -> UnitHelper.getMbsScales()
            UnitHelper.SpeedUnit.KBS -> UnitHelper.getKbsScales()
        }
        for (v in list) {
            // Selection uses reference identity, so a row is marked only if getCurrentScale
            // returns the very object held in the list.
            items.add(SUItem(scale === v, v.title, v.toString()))
        }
        scaleItems = items
        scaleAdapter.submitList(items)
    }

    private fun updateUnits() {
        val unit = UnitHelper.getCurrentScale().unit
        val items = mutableListOf<SUItem>()
        for (v in UnitHelper.getUnits()) {
            // Units compare by equality, and a unit is marked when it owns the current scale.
            items.add(SUItem(unit == v, v.title, v.toString()))
        }
        unitItems = items
        unitAdapter.submitList(items)

        updateScales()
    }
}
