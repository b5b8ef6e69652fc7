package com.xx.wf.ui.network_speed.normal.history.db

import androidx.room.Entity

import java.io.Serializable

/**
 * Serializable because the Serializable SpeedHistoryEntity holds one in history. Every field has a
 * default, so SpeedHistory() builds a full placeholder whose speedTime is the moment of
 * construction.
 */
@Entity
data class SpeedHistory(
    var netType: Int = 0,//网络类型
    var delay: String = "",//网络平均时延
    var jitter: String = "",//网络抖动
    var packageLoss: String = "",//丢包率
    var download:Double  = 0.0,//下载速度
    var upload:Double = 0.0,//上传速度
    var ip:String = "192.168.184.190",//网络ip
    var mac:String = "00:00:5E:00:53:01",//物理网卡的地址
    var subnetMask:String = "255.255.255.0",//网络子网掩码
    var speedTitle:String = "",//测速标题
    var videoLevel:Int = 0,//4K视频等级
    var speedTime: Long = System.currentTimeMillis(),//测速时间
    var longitude:Double = 0.0,//经度
    var latitude:Double = 0.0,//纬度
    var localIp:String = "192.168.0.1",//本地ip
    var wifiName:String = "wifi",//wifi的名字
    var node: String = "未知"//测速节点
): Serializable {

}
