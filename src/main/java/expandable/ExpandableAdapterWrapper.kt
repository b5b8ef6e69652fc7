package expandable

import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

/**
 * Hands every call to the wrapped adapter, observers included, so its notifyDataSetChanged
 * reaches the list. A null adapter reads as an empty list.
 */
class ExpandableAdapterWrapper(private val wrapped: BaseExpandableListAdapter?) : BaseExpandableListAdapter() {

    override fun registerDataSetObserver(observer: DataSetObserver?) {
        wrapped?.registerDataSetObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {
        wrapped?.unregisterDataSetObserver(observer)
    }

    override fun getGroupCount(): Int = wrapped?.groupCount ?: 0

    override fun getChildrenCount(groupPosition: Int): Int = wrapped!!.getChildrenCount(groupPosition)

    override fun getGroup(groupPosition: Int): Any? = wrapped!!.getGroup(groupPosition)

    override fun getChild(groupPosition: Int, childPosition: Int): Any? = wrapped!!.getChild(groupPosition, childPosition)

    override fun getGroupId(groupPosition: Int): Long = wrapped!!.getGroupId(groupPosition)

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = wrapped!!.getChildId(groupPosition, childPosition)

    override fun hasStableIds(): Boolean = wrapped?.hasStableIds() ?: false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = wrapped!!.isChildSelectable(groupPosition, childPosition)

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View =
        wrapped!!.getGroupView(groupPosition, isExpanded, convertView, parent)

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View =
        wrapped!!.getChildView(groupPosition, childPosition, isLastChild, convertView, parent)
}
