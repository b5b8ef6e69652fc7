/*
 * Maps numeric device-type ids to icon and name resources, and maps names back to ids.
 * getDeviceTypes builds a selectable list from three parallel lists. getDrawableRes and getNameRes
 * cover a wider set of ids and fall back to general equipment. getTypeByName reverses the mapping
 * by comparing a display name against strings resolved through MainApplication.app.
 */
package app.device.type

import com.wifispeed.check.R
import com.xx.wf.application.MainApplication

/**
 * 设备名称
 * 1 电脑 2 手机 3 游戏机 4 其他 5 平板电脑 6 打印机 7 路由器 8 智能家居 9 智能手表 11 摄像机 12 投影仪 101 通用设备 102 智能设备
 * 103 移动设备 104 电脑设备 105 游戏机
 */
object DeviceTypeMapper {

    /**
     * deviceTypes, deviceIcons and deviceNames are read together by position, where entry i of
     * each describes one type, so all three must keep the same order and length. For example,
     * position 1 is type 2 with the mobile-phone icon and name.
     */
    private val deviceTypes = arrayListOf(
        103,
        2, 5, 9, 104, 102, 105, 101, 7, 6, 11, 12
    )

    private val deviceIcons = arrayListOf(
        R.drawable.icon_device_general_equipment, R.drawable.icon_device_mobile_phone, R.drawable.icon_device_pad,
        R.drawable.icon_device_smart_watch, R.drawable.icon_device_computer, R.drawable.icon_device_smart_home,
        R.drawable.icon_device_game, R.drawable.icon_device_general_equipment, R.drawable.icon_device_router,
        R.drawable.icon_device_printer, R.drawable.icon_device_video_camera, R.drawable.icon_device_projector
    )

    private val deviceNames = arrayListOf(
        R.string.device_mobile_equipment, R.string.device_mobile_phone, R.string.device_pad, R.string.device_smart_watch,
        R.string.device_pc_equipment, R.string.device_smart_home, R.string.device_game_equipment,
        R.string.device_general_equipment, R.string.device_router, R.string.device_printer,
        R.string.device_video_camera, R.string.device_projector
    )

    /**
     * Zips the three lists by index into new DeviceType objects on each call. Icons and names come
     * from those lists, not from getDrawableRes or getNameRes, so changing one mapping does not
     * update the other. If deviceTypes grows longer than the other lists, the lookup at that index
     * throws IndexOutOfBoundsException.
     */
    fun getDeviceTypes(): List<DeviceType> {
        val types = ArrayList<DeviceType>()
        types.clear()
        var index = 0
        for (type in deviceTypes) {
            types.add(
                DeviceType(
                    type,
                    deviceIcons[index],
                    deviceNames[index]
                )
            )
            index++
        }
        return types
    }

    /**
     * Any id not listed, such as 0 or 10, falls back to the general-equipment icon, the same icon
     * as 101. Ids 8 and 102 share the smart-home icon.
     */
    fun getDrawableRes(type: Int): Int {
        return when (type) {
            1 -> R.drawable.icon_device_computer //电脑
            2 -> R.drawable.icon_device_mobile_phone //手机
            3 -> R.drawable.icon_device_game //游戏机
            4 -> R.drawable.icon_logo_other //其他
            5 -> R.drawable.icon_device_pad //平板电脑
            6 -> R.drawable.icon_device_printer //打印机
            7 -> R.drawable.icon_device_router //路由器
            8 -> R.drawable.icon_device_smart_home //智能家居
            9 -> R.drawable.icon_device_smart_watch //智能手表
            11 -> R.drawable.icon_device_video_camera //摄像机
            12 -> R.drawable.icon_device_projector //投影仪
            101 -> R.drawable.icon_device_general_equipment //通用设备
            102 -> R.drawable.icon_device_smart_home //智能设备
            103 -> R.drawable.icon_device_mobile_phone //移动设备
            104 -> R.drawable.icon_device_computer //电脑设备
            105 -> R.drawable.icon_device_game //游戏机
            else -> R.drawable.icon_device_general_equipment
        }
    }

    /**
     * Unlisted ids fall back to device_general_equipment, so an unknown type and type 101 show the
     * same name.
     */
    fun getNameRes(type: Int): Int {
        return when (type) {
            1 -> R.string.device_computer //电脑
            2 -> R.string.device_mobile_phone //手机
            3 -> R.string.device_game //游戏机
            4 -> R.string.other //其他
            5 -> R.string.device_pad //平板电脑
            6 -> R.string.device_printer //打印机
            7 -> R.string.device_router //路由器
            8 -> R.string.device_smart_home //智能家居
            9 -> R.string.device_smart_watch //智能手表
            11 -> R.string.device_video_camera //摄像机
            12 -> R.string.device_projector //投影仪
            101 -> R.string.device_general_equipment //通用设备
            102 -> R.string.device_smart //智能设备
            103 -> R.string.device_mobile_equipment //移动设备
            104 -> R.string.device_pc_equipment //电脑设备
            105 -> R.string.device_game_equipment //游戏机
            else -> R.string.device_general_equipment
        }
    }

    /**
     * Tests the branches top to bottom and returns the first match, so if two resources resolve to
     * the same text, the earlier branch wins. Null, and any text matching none of them, including
     * the text of R.string.other, yields 4. Both device_pc_equipment and device_computer return
     * 104, so passing the result of getNameRes(1) through this method gives 104, not 1.
     */
    fun getTypeByName(name: String?): Int {
        if (name == null) return 4
        // Each branch calls getString again, so matching uses whatever locale the application
        // resources have at call time.
        return if (name == MainApplication.app.getString(R.string.device_mobile_phone)) {
            2
        } else if (name == MainApplication.app.getString(R.string.device_game)) {
            3
        } else if (name == MainApplication.app.getString(R.string.device_pad)) {
            5
        } else if (name == MainApplication.app.getString(R.string.device_printer)) {
            6
        } else if (name == MainApplication.app.getString(R.string.device_router)) {
            7
        } else if (name == MainApplication.app.getString(R.string.device_smart_home)) {
            8
        } else if (name == MainApplication.app.getString(R.string.device_smart_watch)) {
            9
        } else if (name == MainApplication.app.getString(R.string.device_video_camera)) {
            11
        } else if (name == MainApplication.app.getString(R.string.device_projector)) {
            12
        } else if (name == MainApplication.app.getString(R.string.device_general_equipment)) {
            101
        } else if (name == MainApplication.app.getString(R.string.device_smart)) {
            102
        } else if (name == MainApplication.app.getString(R.string.device_mobile_equipment)) {
            103
        } else if (name == MainApplication.app.getString(R.string.device_pc_equipment)) {
            104
        } else if (name == MainApplication.app.getString(R.string.device_computer)) {
            104
        } else if (name == MainApplication.app.getString(R.string.device_game_equipment)) {
            105
        } else {
            4
        }
    }
}
