/*
 * Finds this device's IPv4 address on the Wi-Fi subnet, sends an empty UDP datagram to every host
 * address from .2 to .254 on that /24, then reads each host's entry from the `ip` neighbour table
 * and emits the growing device list. Devices already stored through DeviceDao take their
 * manufacturer, brand and types from the stored record. The other devices get a manufacturer from
 * VendorLookup.matchBrand, and only if a NetBIOS lookup succeeds. lookupManufacturers fills brand
 * and types from MAC prefixes, and persistDevices writes clients to the database. Every public
 * Flowable is created with Flowable.create, so its work runs only when it is subscribed to.
 */
package network.arp

import android.util.Log
import app.device.storage.DeviceDao
import base64.Logger
import com.xx.wf.application.MainApplication
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.common.wifi.WifiUtil
import com.xx.wf.db.helper.DatabaseHelper
import com.xx.wf.ui.main.WifiHelper
import com.xx.wf.ui.network_squatter.model.DeviceInfo
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import jcifs.netbios.NbtAddress
import vendor.VendorLookup
import vendor.WifiClient
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Locale

/**
 * Singleton object. Each scan collects into its own list and emits copies of it, so a subscriber
 * never sees the list change under it and a second scan does not clear or mix into the first.
 */
object ArpRepository {
    private const val TAG = "ArpRepository"
    private const val ipNeighborCommand = "ip neighbor"
    /**
     * Compared with the last whitespace-separated field of a neighbour line, which is the entry's
     * state.
     */
    private const val statusFailed = "FAILED"
    private const val statusIncomplete = "INCOMPLETE"
    // 存储预加工数据
    private val cachedDevices = ArrayList<WifiClient>()

    private fun findLocalIp(emitter: FlowableEmitter<List<WifiClient>>): String? {
        var localIp: String? = null
        try {
            // 获取所有网络接口
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement()
                    // 过滤IPv6地址和loopback地址
                    if (address is Inet6Address) {
                        continue
                    }
                    val ip = address.hostAddress
                    if ("127.0.0.1" == ip) {
                        continue
                    }
                    var wifiIp: String = WifiHelper.getIpAddress(MainApplication.app)
                    // 取与当前 IP 同网段的地址
                    if (wifiIp.contains(ip.substring(0, ip.lastIndexOf(".")))) {
                        localIp = address.hostAddress
                        break
                    }
                }
            }
        } catch (e: SocketException) {
            Log.i(TAG, "SocketException:" + e.message)
            e.printStackTrace()
            if (!emitter.isCancelled) {
                emitter.onError(e)
            }
        }
        return localIp
    }

    /**
     * 按 MAC 前缀设置 wificlient 的品牌、类型和大类型
     * type 小类型 bigType 大类型
     * @param clients
     * @param emitter
     */
    private fun fillManufacturers(
        ouiPrefixes: HashSet<String>,
        clients: List<WifiClient>,
        emitter: FlowableEmitter<List<WifiClient>>
    ) {
        // 通过OUI识别设备制造商
        val brandMap = VendorLookup.loadBrands(ouiPrefixes)
        val bigTypePc = listOf<String>(
            "MAC",
            "MACMINI",
            "MAC-MINI",
            "PC",
            "DESKTOP",
            "LAPTOP",
            "WIN"
        )
        // The key is the first six hex digits of the MAC with colons removed and uppercased, so
        // "a4:5e:60:12:34:56" gives "A45E60". This is the same form that lookupManufacturers put
        // into ouiPrefixes. Clients with no MAC, or with a prefix not in brandMap, keep their
        // current fields.
        for (wifiClient in clients) {
            if (wifiClient.mac != null) {
                val macAddress = wifiClient.mac.replace(":", "")
                    .uppercase(Locale.getDefault())
                val key = macAddress.substring(0, 6)
                if (brandMap.containsKey(key)) {
                    val vendorBrand = brandMap[key]
                    if (vendorBrand != null) {
                        wifiClient.brand = vendorBrand.brand
                        wifiClient.type = vendorBrand.type
                        wifiClient.bigType = vendorBrand.big_type
                    }
                }
            }
            Logger.logDebugTagged(TAG, "wifiClient.manufacturer '" + wifiClient.manufacturer + "' 成功")
        }
        // Emits the same list instance that was updated in place, once, and then completes.
        emitter.onNext(clients)
        emitter.onComplete()
    }

    /**
     * Reads one `ip -s n ls` line, "ip dev if lladdr mac ... STATE" (ip ends it with a space).
     * FAILED and INCOMPLETE entries have no MAC and give null.
     */
    internal fun parseNeighbour(line: String): WifiClient? {
        // 解析MAC地址
        val fields =
            line.trim().split("\\s+".toRegex()).toTypedArray()
        val state = fields[fields.size - 1]
        if (statusFailed == state || statusIncomplete == state) {
            return null
        }
        return WifiClient(fields[0], fields[4])
    }

    /*
     * 创建网络扫描
     */
    private fun createScanFlowable(): Flowable<List<WifiClient>> {
        // Each subscription runs its own full scan on the subscribing thread. BUFFER keeps every
        // emitted snapshot when downstream is slower than the scan.
        return Flowable.create({ emitter-> runArpScan(emitter) },
            BackpressureStrategy.BUFFER
        )
    }

    private fun runArpScan(emitter: FlowableEmitter<List<WifiClient>>) {
        // A null result ends the scan before any packet goes out. After a SocketException onError
        // was already signalled, and tryOnError drops this second error instead of sending it to
        // the global handler.
        val localIp = findLocalIp(emitter) ?: run {
            emitter.tryOnError(SocketException("no local IPv4 address"))
            return
        }
        val scanDevices = ArrayList<WifiClient>()
        var subnetPrefix = localIp.substring(0, localIp.lastIndexOf(".") + 1)
        val applicationContext = MainApplication.getAppContext();
        var helper = DatabaseHelper(applicationContext)
        var deviceDao = DeviceDao(helper)
        var curr = System.currentTimeMillis()
        Logger.logErrorTagged(TAG, "DatagramPacket Thread")
        // An empty datagram to port 137. Sending to a local-subnet address makes the system
        // resolve that host's link-layer address, so entries can appear in the neighbour table
        // that the second loop reads.
        val pingDatagram = DatagramPacket(ByteArray(0), 0, 0)
        pingDatagram.port = 137
        var pingSocket = DatagramSocket()
        try {
            // 向网段内每个地址发送空包, 途中更换一次 socket
            for (i in 2..254) {
                pingDatagram.address = (InetAddress.getByName(subnetPrefix + i))
                pingSocket.send(pingDatagram)
                // The socket is closed and replaced once, after address .124, so the 253 sends go
                // through two sockets.
                if (i == 124) {
                    pingSocket.close()
                    pingSocket = DatagramSocket()
                }
            }
            pingSocket.close()
        } catch (e: Exception) {
            Logger.logErrorTagged(TAG, "Exception 错误 :" + e.message)
        } finally {
            // Closing again after the close above has no further effect. Any send failure stops
            // the sweep for the remaining addresses, but the table reading below still runs.
            pingSocket.close()
        }

        try {
            for (i in 2..254) {
                // Checked before each address, so disposing the subscription stops new `ip`
                // processes from starting.
                if (emitter.isCancelled) {
                    break
                }
                // 遍历，查询MAC地址
                var lastIp = subnetPrefix + i
                val exec = "ip -s n ls $lastIp"
                // Runtime.exec splits the command on whitespace, so the leading space is dropped.
                // waitFor blocks until `ip` exits, and output is read only when the exit code is
                // 0.
                val proc = Runtime.getRuntime().exec(" $exec")
                if (proc != null) {
                    proc.waitFor()
                }

                if(proc != null && proc.exitValue() == 0){
                    val reader = BufferedReader(InputStreamReader(proc.inputStream, "UTF-8"))
                    try {
                        // Only the first output line for the address is parsed.
                        var line: String? = reader.readLine()
                        if (line == null) {
                            // The continue happens inside the try, so the finally block still
                            // closes the reader.
                            continue
                        } else {
                            val wifiClient = parseNeighbour(line) ?: continue
                            val macAddress = wifiClient.mac!!
                            val detail = deviceDao.findByMac(macAddress)
                            // With no stored record, the NetBIOS lookup only decides whether
                            // station, still "unknown", goes through matchBrand. If the lookup
                            // throws, the inner catch logs it and this address is not added.
                            if (detail == null ) {
                                var station = "unknown"
                                val nbtAddress = NbtAddress.getByName(wifiClient.ip)

                                if (nbtAddress != null){
                                    Thread.sleep(100)
                                    Logger.logDebug("manufacturer value: " + station)
                                    station = VendorLookup.matchBrand(station)
                                    Logger.logDebugTagged(
                                        TAG,
                                        "网络设备 ip: " + wifiClient.ip + " "
                                    )
                                }
                                // 设置厂商
                                wifiClient.manufacturer = station
                            }else {
                                wifiClient.manufacturer = detail.manufacturer
                                wifiClient.brand = detail.brand
                                wifiClient.bigType = detail.bigType
                                wifiClient.type = detail.type
                            }
                            // Each found device extends the list, and a snapshot is emitted right
                            // away. The 50 ms sleep spaces out the next address.
                            scanDevices.add(wifiClient)
                            if (!emitter.isCancelled) {
                                // A copy is emitted, so what subscribers received does not change
                                // while this thread keeps adding.
                                emitter.onNext(ArrayList(scanDevices))
                            }
                            Thread.sleep(50)
                        }
                    } catch (e: Exception) {
                        Logger.logErrorTagged(TAG, "错误:" + e.message)
                    }finally {
                        reader.close()
                    }
                }
            }

            // A last snapshot of the full list is emitted even if it equals the previous one.
            if (!emitter.isCancelled) {
                emitter.onNext(ArrayList(scanDevices))
            }
        }catch (e: Exception){
            Logger.logErrorTagged(TAG, "e:" + e.message)
            // After onError the emitter reports itself cancelled, so the onComplete in the finally
            // block is skipped. The database helper is closed on every path.
            if (!emitter.isCancelled) {
                emitter.onError(e)
            }
        }
        finally {
            Logger.logErrorTagged(TAG, "跳出循环")
            // 关闭数据库操作
            helper.close()
            if (!emitter.isCancelled) {
                Log.e(TAG, "onComplete")
                emitter.onComplete()
            }
        }
    }

    /**
     * The database helper is opened when this is called, not when it is subscribed to. On
     * subscription, each client with a MAC keeps its stored record, unless there is none or this
     * SSID's stored version is below 2. In that case the record is deleted and rebuilt from the
     * client, with defaults "unknown", 4 and 101. Example: with version 0, every known MAC is
     * rewritten. After the putInt, only new MACs are inserted. A client with no IP and no stored
     * record is left out of the result.
     */
    fun persistDevices(clients: List<WifiClient>):Flowable<List<DeviceInfo>> {
        val applicationContext = MainApplication.getAppContext();
        var helper = DatabaseHelper(applicationContext)
        var deviceDao = DeviceDao(helper)
        val result = ArrayList<DeviceInfo>()
        return Flowable.create({ emitter->
            if (clients.isNotEmpty()) {
                for (client in clients) {
                    if (client.mac != null) {
                        var detail = deviceDao.findByMac(client.mac)
                        if (detail == null
                            || PreferenceUtils.getInt(
                                "key_wifi_database_version" + WifiUtil.getCurrentSsid(),
                                0
                            ) < 2
                        ) {
                            // deleteDevice deletes the stored row before the fresh one is inserted.
                            if(detail != null) {
                                deleteDevice(detail)
                            }
                            if (client.ip != null) {
                                val name = client.manufacturer ?: "unknown"
                                val brand = client.brand ?: "unknown"
                                val type = client.type ?: 4
                                val bigType = client.bigType ?: 101
                                detail =
                                    DeviceInfo(client.mac, client.ip, type, bigType, name,brand)
                                insertDevice(detail)
                            }
                        }
                        if(detail!=null){
                            result.add(detail)
                        }
                    }
                }

                helper.close()
            }
            // Runs even for an empty list, which marks this SSID as version 2.
            PreferenceUtils.putInt("key_wifi_database_version" + WifiUtil.getCurrentSsid(), 2)
            emitter.onNext(result)
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    /*
     * 开始扫描，从网络上获取数据  再进行数据处理
     */
    fun startScan(): Flowable<List<WifiClient>> {
        cachedDevices.clear()
        // The scan starts only on subscription, and it blocks that thread with process waits and
        // sleeps until it finishes.
        return createScanFlowable()
    }

    /*
     * 从数据集中获取到的mac地址，设置厂商信息
     */
    fun lookupManufacturers(clients: List<WifiClient>): Flowable<List<WifiClient>> {
        // Prefixes are gathered on the calling thread and de-duplicated, so loadBrands gets each
        // OUI once. A MAC with fewer than six hex digits throws here, before any Flowable exists.
        val ouiPrefixes = HashSet<String>()
        // 收集 MAC 地址前缀
        for (i in clients.indices) {
            var macAddress: String? = clients.get(i).mac

            if (macAddress != null) {
                macAddress = macAddress.replace(":", "")
                macAddress = macAddress.uppercase(Locale.getDefault())
                val key = macAddress.substring(0, 6)
                ouiPrefixes.add(key)
            }
        }
        return Flowable.create<List<WifiClient>>(
            { emitter->
                fillManufacturers(ouiPrefixes, clients, emitter)
            },
            BackpressureStrategy.BUFFER
        )
    }

    /**
     * Each database helper here opens its own DatabaseHelper and closes it after a single
     * DeviceDao call.
     */
    fun insertDevice(device: DeviceInfo) {
        val context = MainApplication.getAppContext()
        val helper = DatabaseHelper(context)

        val deviceDao = DeviceDao(helper)
        deviceDao.insertDevice(device)
        helper.close()
    }

    fun saveDeviceList(devices: List<DeviceInfo>) {
        // 获取数据库连接
        val context = MainApplication.getAppContext()
        val dbHelper = DatabaseHelper(context)
        val deviceDao = DeviceDao(dbHelper)

        deviceDao.updateDevices(devices)

        // 关闭数据库连接
        dbHelper.close()
    }

    fun deleteDevice(detail: DeviceInfo) {
        val helper = DatabaseHelper(MainApplication.getAppContext())

        val deviceDao = DeviceDao(helper)
        val list = ArrayList<DeviceInfo>()
        list.add(detail)
        // The single record is wrapped in a one-element list because DeviceDao deletes records in
        // batches.
        deviceDao.deleteDevices(list)
        helper.close()
    }
}
