/*
 * Holds a replaceable, serializable list of children for one group, with indexed access and size.
 * Subclasses must supply the list through the protected constructor.
 */
package com.xx.wf.ui.view.floatlistview.bean

import java.io.Serializable

//open
open class BaseGroupsDataBean<T> protected constructor(
    /**
     * 获取数据的child ，
     */
    var children: List<T>
) :
    Serializable {

    fun getChild(position: Int): T {
        return children!![position]
    }

    fun getChildrenSize(): Int {
        return children!!.size
    }

    fun setChild(children: List<T>) {
        this.children = children
    }
}
