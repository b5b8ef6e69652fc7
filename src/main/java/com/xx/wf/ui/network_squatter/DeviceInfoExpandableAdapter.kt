/*
 * Feeds an ExpandableListView with device groups and their devices, inflating group_info_item for
 * headers and device_info_item for rows. Each inflated view keeps a DeviceViewHolder as a tag
 * under its own layout id, so a recycled view skips findViewById. Expand and collapse events from
 * the list view are copied into expandedStates, which onGetGroupView reads to pick the arrow icon.
 * Child rows take their label styling from DeviceDisplayStyle and report clicks to the listener
 * given through setOnItemClickListener.
 */
package com.xx.wf.ui.network_squatter

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import app.device.type.DeviceTypeMapper
import base64.BrandNames
import base64.Logger
import com.bumptech.glide.Glide
import com.wifispeed.check.R
import com.xx.wf.application.MainApplication
import com.xx.wf.common.utils.GlideUtils
import com.xx.wf.ui.network_squatter.model.DeviceInfo
import com.xx.wf.ui.network_squatter.model.GroupInfo
import com.xx.wf.ui.view.floatlistview.bean.BaseGroupsAdapter
import listener.DeviceItemClickListener

/**
 * listView is used only in init to hook group expand and collapse events, and this replaces any
 * listeners it already had for those events.
 */
class DeviceInfoExpandableAdapter(private val listView: ExpandableListView, groupInfos: MutableList<GroupInfo>, context: Context) : BaseGroupsAdapter<GroupInfo>(groupInfos, context) {
    /**
     * Read at click time, not at bind time, so a listener set after rows are bound still receives
     * their clicks; while it is null, clicks are dropped.
     */
    private var onItemClickListener: DeviceItemClickListener<DeviceInfo>? = null
    private val logTag = "DeviceInfo2Adapter"
    /**
     * Maps a group position to its expanded flag; SparseBooleanArray.get returns false for any
     * position that was never put.
     */
    private val expandedStates = SparseBooleanArray()

    /**
     * One holder type serves both row kinds: group rows fill icon, name, number and arrow, and
     * child rows fill icon, name, type, ip and unknownLabel. The fields a row kind leaves null are
     * skipped by the ?.let blocks in the binders.
     */
    private class DeviceViewHolder {
        private var icon: ImageView? = null
        private var name: TextView? = null
        private var number: TextView? = null
        private var arrow: ImageView? = null
        private var type: TextView? = null
        private var ip: TextView? = null
        private var rootView: View? = null
        private var unknownLabel: TextView? = null

        fun getArrow(): ImageView? {
            return arrow
        }

        fun getIcon(): ImageView? {
            return icon
        }

        fun getIp(): TextView? {
            return ip
        }

        fun getName(): TextView? {
            return name
        }

        fun getNumber(): TextView? {
            return number
        }

        fun getRootView(): View? {
            return rootView
        }

        fun getType(): TextView? {
            return type
        }

        fun getUnknownLabel(): TextView? {
            return unknownLabel
        }

        fun setArrow(iv: ImageView?) {
            arrow = iv
        }

        fun setIcon(icon: ImageView?) {
            this.icon = icon
        }

        fun setIp(ip: TextView?) {
            this.ip = ip
        }

        fun setName(name: TextView?) {
            this.name = name
        }

        fun setNumber(number: TextView?) {
            this.number = number
        }

        fun setRootView(rootView: View?) {
            this.rootView = rootView
        }

        fun setType(type: TextView?) {
            this.type = type
        }

        fun setUnknownLabel(unknownLabel: TextView?) {
            this.unknownLabel = unknownLabel
        }
    }

    /**
     * Starts every group collapsed, then keeps the map in step with the list view's own expand and
     * collapse events rather than with the isExpanded argument of onGetGroupView.
     */
    init {
        for (i in 0..groupInfos.size) {
            expandedStates.put(i, false)
        }

        listView.setOnGroupCollapseListener {i-> expandedStates.put(i, false)}
        listView.setOnGroupExpandListener{i-> expandedStates.put(i, true) }
    }

    override fun onGetChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ) : View? {
        val group: GroupInfo = getGroup(groupPosition) as GroupInfo
        val item: DeviceInfo = getChild(groupPosition, childPosition) as DeviceInfo
        Logger.logDebugTagged(logTag, "onGetChildView")
        Logger.logDebugTagged(logTag, "onGetChildView   ITEM")
        return bindChildView(groupPosition, childPosition, convertView, parent, group, item)
    }

    override fun onGetGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ) : View? {
        Logger.logDebugTagged(logTag, "onGetGroupView")
        var holder: DeviceViewHolder? = null
        var groupView: View? = convertView
        if (groupView != null) {
            val tag = groupView.getTag(R.layout.group_info_item)
            holder = tag as DeviceViewHolder
        }
        if (holder == null) {
            holder = DeviceViewHolder()
            val rootView =
                LayoutInflater.from(mContext).inflate(R.layout.group_info_item, parent, false)
            groupView = rootView
            holder.setRootView(rootView)
            val icon = rootView.findViewById<View>(R.id.iv_group_icon)
            holder.setIcon(icon as ImageView)
            val name = rootView.findViewById<View>(R.id.tv_group_name)
            holder.setName(name as TextView)
            val number = rootView.findViewById<View>(R.id.tv_group_number)
            holder.setNumber(number as TextView)
            val arrow = rootView.findViewById<View>(R.id.iv_group_arrow)
            holder.setArrow(arrow as ImageView)
            rootView.setTag(R.layout.group_info_item, holder)
        }
        val data: GroupInfo = getGroup(groupPosition) as GroupInfo
        holder.getIcon()?.let {
            Glide.with(it).load(DeviceTypeMapper.getDrawableRes(data.type)).into(it)
        }
        holder.getName()?.let {
            // data.name is a string resource id, not text.
            it.text = it.resources.getText(data.name)
        }
        holder.getNumber()?.let {
            // Shows the group's child count, e.g. a group holding 3 devices reads "3".
            it.text = data.childrens.size.toString()
        }
        holder.getArrow()?.let {
            Logger.logDebugTagged(logTag,"mArrow sparseArray[$groupPosition]:${expandedStates.get(groupPosition)}")
            // An expanded group shows the collapse icon and a collapsed one the expand icon; e.g.
            // after the user opens group 2, expandedStates[2] is true and icon_squatter_collapse
            // is loaded.
            if (expandedStates.get(groupPosition)) {
                Glide.with(it).load(R.drawable.icon_squatter_collapse).into(it)
            }else{
                Glide.with(it).load(R.drawable.icon_squatter_expand).into(it)
            }
        }

        return groupView
    }



    fun setOnItemClickListener(listener: DeviceItemClickListener<DeviceInfo>) {
        onItemClickListener = listener

    }


    /**
     * Prefers the manufacturer, then the brand, skipping either one when it is empty or exactly
     * "unknown". E.g. manufacturer "unknown" with brand "X" gives "X", and when both are empty the
     * result is the R.string.other text.
     */
    private fun getDisplayName( item: DeviceInfo) : CharSequence{
        return if (item.manufacturer.length > 0 && item.manufacturer != "unknown") item.manufacturer
        else if (item.brand.length > 0 && item.brand != "unknown") item.brand
        else MainApplication.app.getString(R.string.other)
    }


    private fun bindChildView(
        groupPosition: Int,
        childPosition: Int,
        convertView: View?,
        parent: ViewGroup?,
        group: GroupInfo,
        item: DeviceInfo
    ) : View? {
        var childView = convertView
        var holder: DeviceViewHolder? = null
        Logger.logDebugTagged(logTag, "onGetItemView")
        if (childView != null) {
            Logger.logDebugTagged(logTag, "onGetItemView  convertView != null")

            val tag = childView.getTag(R.layout.device_info_item)
            holder = tag as DeviceViewHolder
        }
        if (holder == null) {
            Logger.logDebugTagged(logTag, "onGetItemView  holder == null")

            holder = DeviceViewHolder()
            childView = LayoutInflater.from(mContext).inflate(R.layout.device_info_item, parent, false)
            holder.setRootView(childView)
            val icon = childView.findViewById<View>(R.id.icon)
            holder.setIcon(icon as ImageView)
            val name = childView.findViewById<View>(R.id.tv_name)
            holder.setName(name as TextView)
            val type = childView.findViewById<View>(R.id.tv_type)
            holder.setType(type as TextView)
            val ip = childView.findViewById<View>(R.id.tv_ip)
            holder.setIp(ip as TextView)
            val label = childView.findViewById<View>(R.id.br_unknown_label)
            holder.setUnknownLabel(label as TextView)

            childView.setTag(R.layout.device_info_item, holder)
        }
        // Built on every bind so the label follows the current item's type and unknown code even
        // when the view is recycled.
        val style = DeviceDisplayStyle(item.type, item.unknown)
        holder.getIcon()?.let {
            // The drawable name is "icon_logo_" plus the BrandNames entry for the brand, and
            // getIdentifier returns 0 when no drawable has that name. The style's type icon is
            // handed to loadCircleImage along with this load.
            val iconRes =  it.resources.getIdentifier("icon_logo_${BrandNames.names.get(item.brand)}", "drawable", it.context.packageName)
            with(GlideUtils) {
                Glide.with(it).load(iconRes).loadCircleImage(it, style.getTypeIcon())
            }.into(it)
        }
        // An exception stops binding at the field that threw: fields set before it show the new
        // item, while later ones keep whatever the recycled view showed.
        try {
            holder.getName()?.let {
                it.text = getDisplayName(item)
            }
            holder.getType()?.let {
                it.text = it.resources.getString(DeviceTypeMapper.getNameRes(item.type))
            }
            holder.getIp()?.let {
                it.text = item.ipAddr
            }
            holder.getUnknownLabel()?.let {
                it.background = it.resources.getDrawable(style.getBackgroundRes())
                it.setTextColor(it.resources.getColor(style.getTextColor()))
                it.text = it.resources.getString(style.getTextRes())
            }

        } catch (e: Exception) {
            // ignore
        }
        // Replaced on every bind, so the captured item and positions always match the row's
        // current content.
        holder.getRootView()?.setOnClickListener(View.OnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(item, groupPosition, childPosition)
            }
        })
        Logger.logDebugTagged(logTag, "onGetItemView end")
        return childView
    }

}
