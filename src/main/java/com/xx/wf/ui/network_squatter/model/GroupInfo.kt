/*
 * Groups DeviceInfo children under one device type code, default 101, and passes that same list up
 * to BaseGroupsDataBean.
 */
package com.xx.wf.ui.network_squatter.model

import com.xx.wf.ui.view.floatlistview.bean.BaseGroupsDataBean
import app.device.type.DeviceTypeMapper

data class GroupInfo(var name: Int  = DeviceTypeMapper.getNameRes(101),
                     var type: Int  = 101,
                     var childrens: MutableList<DeviceInfo>  = mutableListOf())
    : BaseGroupsDataBean<DeviceInfo>(childrens)
