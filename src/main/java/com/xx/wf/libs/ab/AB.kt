/*
 * Keeps an in-memory IP info record and makes sure the user has a stored A/B group, using
 * preference flows whose reading and mapping run on the IO dispatcher. initIp reads the cached IP
 * JSON, fetches it from the network when the cache is empty, parses it and stores the result;
 * initUserAB writes a random group when none is stored. getIpInfo returns null until initIp's
 * collector has parsed a value.
 */
package com.xx.wf.libs.ab

import base64.Logger
import com.google.gson.Gson
import com.xx.wf.common.utils.SpUtils
import com.xx.wf.http.model.IpInfo2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlin.random.Random
import repository.IPRepository

object AB {

    /**
     * Null until a parsed value arrives from initIp or setIpInfo is called.
     */
    private var ipInfo: IpInfo2? = null

    fun initIp() {
        Logger.logDebug("当前用户ip数据：initIp")
        CoroutineScope(Dispatchers.Main).launch {
            SpUtils.getStringData(SpUtils.getIpDataKey())
                .map {
                    // Nothing cached yet: fetch the IP info from the network
                    return@map if (it == "") {
                        Logger.logDebug("当前用户ip数据：body = null")
                        // execute() blocks, which is why flowOn(Dispatchers.IO) follows.
                        Gson().toJson(IPRepository.getIpInfo2().execute().body() ?: "{}")
                    } else it
                }
                .flowOn(Dispatchers.IO)

                .catch {
                    it.printStackTrace()
                }
                .collectLatest {
                    Logger.logDebug("当前用户ip数据：$it")
                    if (it != "") {
                        try {
                            // Malformed JSON throws into the empty catch, leaving the previous
                            // ipInfo untouched.
                            val ipInfo: IpInfo2? = Gson().fromJson(it, IpInfoTypeToken().type)
                            setIpInfo(ipInfo)
                        } catch (_: Exception) {

                        }
                    }
                }
        }
    }

    fun initUserAB() {
        CoroutineScope(Dispatchers.Main).launch {
            SpUtils.getUserAB()
                .map {
                    // No group assigned yet: store a random group (0 or 1)
                    return@map if (it < 0) {
                        SpUtils.setUserAB((0..1).random(Random))
                        it
                    } else it
                }
                .flowOn(Dispatchers.IO)

                .catch {
                    it.printStackTrace()
                }
                .collectLatest {
                    Logger.logDebug("当前用户ab：$it")
                }
        }
    }

    fun getIpInfo(): IpInfo2? {
        return ipInfo
    }

    fun setIpInfo(ipInfo: IpInfo2?) {
        this.ipInfo = ipInfo
    }
}
