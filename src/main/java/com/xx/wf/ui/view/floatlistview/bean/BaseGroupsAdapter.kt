package com.xx.wf.ui.view.floatlistview.bean

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

/**
 * Expandable adapter over a list of groups that hold their own children. It reads the list it is
 * given on every call, so changes to that list show after notifyDataSetChanged.
 */
abstract class BaseGroupsAdapter<G : BaseGroupsDataBean<*>>(
    private val groups: MutableList<G>,
    protected val mContext: Context
) : BaseExpandableListAdapter() {

    abstract fun onGetChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View?

    abstract fun onGetGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View?

    override fun getGroupCount(): Int = groups.size

    override fun getChildrenCount(groupPosition: Int): Int = groups[groupPosition].getChildrenSize()

    override fun getGroup(groupPosition: Int): Any? = groups[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any? = groups[groupPosition].getChild(childPosition)

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View =
        onGetGroupView(groupPosition, isExpanded, convertView, parent)!!

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View =
        onGetChildView(groupPosition, childPosition, isLastChild, convertView, parent)!!
}
