/*
 * Builds rounds of a scratch-card game and tracks level progress in preferences. getData draws a
 * cover, a theme, nine symbol indices and a prize on the IO dispatcher, resolves each to a
 * drawable by name, and posts one GGKInfo to ggkLiveData; reward() or unReward() supplies the
 * symbols and getKeyElements picks the matching one. savePlayCount writes the level that the next
 * getData reads, plus a lock value every third level, which levelState reads into ggkLockLiveData
 * and resetLevelState clears. loadVideoAd keeps a loading dialog up while a video ad loads and
 * reports through its callback whether the ad was closed (true) or failed (false).
 */
package com.xx.wf.ui.home.vm

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.xx.adsdk.AdPositionM
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.setValueOnMain
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.luck.ggk.GGKInfo
import com.xx.wf.ui.view.LoadingDialog
import ads.AdDisplay
import base64.Logger
import adbase.AdListener
import adlistener.AdLoadListener
import item.ItemInfo
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class GGKViewModel(
    private val context: Application
) : AndroidViewModel(context) {
    private val TAG = "GGKViewModel"
    val ggkLiveData = MutableLiveData<GGKInfo>()

    val ggkLockLiveData = MutableLiveData<LevelLocalState>()

    /**
     * Both tables have six entries, so the index 0..5 drawn in getData fits either one; winType
     * decides which table is used.
     */
    val dollars = arrayOf(10, 50, 100, 200, 500, 1000)
    val coins = arrayOf(3000, 5000, 8000, 10000, 20000, 50000)

    /**
     * Kept in a field so the ad callbacks can dismiss it; each loadVideoAd call replaces it with a
     * new dialog.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * isSpecial forces cover 0 (theme 0), a guaranteed three-of-a-kind from reward() and a Coins
     * prize; otherwise cover, win type and match are random. The level is one past the stored
     * key_ggk_level, so with nothing stored (-1) the round is level 0.
     */
    internal fun getData(isSpecial: Boolean) {
        viewModelScope.launch {
            // flowOn below runs this builder on Dispatchers.IO; catch only prints the stack trace,
            // so a failure posts nothing to ggkLiveData.
            flow {
                val level = PreferenceUtils.getInt("key_ggk_level", -1)
                // 获得关卡数
                val ggkResult = GGKInfo(level + 1)
                Logger.logDebug("当前 getdata isSpecial=$isSpecial")
                // 获得封面ID
                val cover = if (isSpecial) 0 else (1..29).shuffled().last()
                Logger.logDebug("当前 getdata 封面:$cover")
                val coverId = "ggk_cover_${cover}"
                val identifier: Int =
                    context.resources.getIdentifier(coverId, "drawable", context.packageName)
                // 获得游戏主题
                val theme = cover % 6
                ggkResult.coverId = identifier
                ggkResult.theme = theme
                // 获得中奖率
                val isHitCash = (0..8).shuffled().last() <= 1
                if (isHitCash) {
                    ggkResult.winType = GGKInfo.WinType.Dollar
                }
                // 获得图案列表
                val symbols = if (isSpecial) reward() else getRewardList()
                if (isSpecial) {
                    ggkResult.winType = GGKInfo.WinType.Coins
                    ggkResult.isHit = true
                    // reward() repeats one index three times, so this is the matching symbol; an
                    // image is flagged when its resolved drawable equals the hit drawable.
                    val maxElement = getKeyElements(symbols)
                    val hitIdName = "ggk_theme${theme}_${maxElement}"
                    val hitId: Int =
                        context.resources.getIdentifier(hitIdName, "drawable", context.packageName)
                    ggkResult.x3DrawableId = hitId
                    symbols.forEach { item ->
                        val id = "ggk_theme${theme}_${item}"
                        val resId: Int =
                            context.resources.getIdentifier(id, "drawable", context.packageName)
                        ggkResult.images.add(
                            ItemInfo(
                                resId,
                                hitId == resId
                            )
                        )
                    }
                } else {
                    // 获得3X
                    val maxElement = getKeyElements(symbols)
                    val occurrencesOf =
                        symbols.count { it == maxElement }
                    // A round wins only when the most frequent symbol appears exactly three times,
                    // which reward() always produces and unReward() never does, since its highest
                    // count is two.
                    ggkResult.isHit = occurrencesOf == 3
                    // For Coins this is the most frequent symbol; otherwise it is the last entry
                    // after sorting, a symbol with the lowest count, shown as the x3 picture.
                    val x3 = getKeyElements(symbols, ggkResult.winType == GGKInfo.WinType.Coins)
                    // 3X
                    val hitIdName = "ggk_theme${theme}_${x3}"
                    val hitId: Int =
                        context.resources.getIdentifier(hitIdName, "drawable", context.packageName)
                    ggkResult.x3DrawableId = hitId
                    // 获得所有图案ID
                    symbols.forEach { item ->
                        val id = "ggk_theme${theme}_${item}"
                        val resId: Int =
                            context.resources.getIdentifier(id, "drawable", context.packageName)
                        // Only the matching symbol is highlighted, and only on a winning round.
                        if (ggkResult.isHit) {
                            ggkResult.images.add(
                                ItemInfo(
                                    resId,
                                    maxElement == item && ggkResult.isHit
                                )
                            )
                        } else {
                            ggkResult.images.add(
                                ItemInfo(
                                    resId,
                                    false
                                )
                            )
                        }
                    }
                }

                // 获得奖励金额
                val rewardIndex = (0..5).shuffled().last()
                if (ggkResult.winType == GGKInfo.WinType.Dollar) {
                    ggkResult.reward = dollars[rewardIndex]
                } else {
                    ggkResult.reward = coins[rewardIndex]
                }
                emit(ggkResult)
            }.flowOn(Dispatchers.IO).catch { e ->
                e.printStackTrace()
            }.collect {
                ggkLiveData.setValueOnMain(it)
            }
        }
    }

    private fun getRewardList(): LinkedList<Int> {
        // Values 2..9 pass, so about 8 in 10 normal rounds get a three-of-a-kind list.
        val isGet3x = (0..9).shuffled().last() > 1
        return if (isGet3x) reward() else unReward()
    }

    private fun randomReward(): LinkedList<Int> {
        val reward = LinkedList<Int>()
        val indexList = (0..5).shuffled()
        val first = indexList.first()
        val last = indexList.last()
        reward.add(first)
        reward.add(last)
        reward.addAll((0..5).shuffled())
        val last2 = (0..5).shuffled().last()
        reward.add(last2)
        reward.shuffle()
        return reward
    }

    /**
     * Returns nine indices: all six once, the first shuffled index twice more and the last once
     * more. For a shuffle of [2,0,5,1,4,3] the list holds 2 three times, 3 twice and the rest
     * once, in random order.
     */
    private fun reward(): LinkedList<Int> {
        val reward = LinkedList<Int>()
        val indexList = (0..5).shuffled()
        reward.addAll(indexList)
        val first = indexList.first()
        reward.add(first)
        val last = indexList.last()
        reward.add(first)
        reward.add(last)
        reward.shuffle()
        return reward
    }

    /**
     * Returns nine indices with no three-of-a-kind: all six once, then the same shuffle again
     * until the size reaches 9. For [4,1,3,0,5,2] it holds 4, 1 and 3 twice each.
     */
    private fun unReward(): LinkedList<Int> {
        val reward = LinkedList<Int>()
        val indexList = (0..5).shuffled()
        reward.addAll(indexList)

        for (it in indexList) {
            reward.add(it)
            if (reward.size == 9) break
        }
        reward.shuffle()
        return reward
    }

    internal fun saveFirstPlay() {
        viewModelScope.launch(Dispatchers.IO) {
            PreferenceUtils.putBoolean("key_ggk_first", false)
        }
    }

    /**
     * Reads true until saveFirstPlay has stored false.
     */
    internal val isFirstPlay: Boolean get() {
        return PreferenceUtils.getBoolean("key_ggk_first", true)
    }

    /**
     * Stores the level just played so the next getData builds level+1, and every third level also
     * writes level+1 as the lock value; e.g. level 2 stores lock 3, while level 3 stores none.
     */
    internal fun savePlayCount(ggkInfo: GGKInfo) {
        viewModelScope.launch(Dispatchers.IO) {
            PreferenceUtils.putInt("key_ggk_level", ggkInfo.level)
            if ((ggkInfo.level + 1) % 3 == 0) {
                // 通关了 保存关卡数
                PreferenceUtils.putInt("key_ggk_lock", ggkInfo.level + 1)
            }
        }
    }

    /**
     * Counts each index, sorts entries by count descending and returns the first (highest count)
     * or, with most false, the last (lowest count). The sort is stable, so ties keep the map's
     * iteration order; an empty list makes first() or last() throw NoSuchElementException.
     */
    private fun getKeyElements(list: List<Int>, most: Boolean = true): Int {
        val counts = ConcurrentHashMap<Int, Int>()
        list.forEach {
            if (counts.containsKey(it)) {
                if (counts[it] != null) {
                    counts[it] = counts[it]!! + 1
                } else {
                    counts[it] = 1
                }
            } else {
                counts[it] = 1
            }
        }
        val sorted = ArrayList(counts.entries).apply {
            sortWith { a, b ->
                b.value.compareTo(a.value)
            }
        }
        return (if (most) sorted.first() else sorted.last()).key
    }

    internal fun levelState(ggkInfo: GGKInfo) {
        viewModelScope.launch {
            flow {
                // A missing lock key reads as -1, the same value resetLevelState writes.
                val result = LevelLocalState(ggkInfo, PreferenceUtils.getInt("key_ggk_lock", -1))
                emit(result)
            }.flowOn(Dispatchers.IO).catch { e ->
                e.printStackTrace()
            }.collect {
                ggkLockLiveData.setValueOnMain(it)
            }
        }
    }

    /**
     * The dialog stays up from this call until the ad is closed or fails to load; listener gets
     * true only from onClosed and false only from onAdFailed.
     */
    internal fun loadVideoAd(activity: FragmentActivity, listener: (ret: Boolean) -> Unit) {
        val adPositionM = AdPositionM.createVideo(activity, "video_money")
        loadingDialog = LoadingDialog(activity)
        loadingDialog?.show()
        Logger.logDebug("AwardDialog show $loadingDialog")
        AdController.getInstance().loadAd(adPositionM!!, object : AdLoadListener() {
            override fun onAdLoaded(ad: AdDisplay) {
                super.onAdLoaded(ad)
                ad.setAdListener(object : AdListener.Adapter() {
                    override fun onShow() {
                        super.onShow()
                    }

                    override fun onClosed() {
                        super.onClosed()
                        Logger.logDebug("AwardDialog dismiss 4")
                        loadingDialog?.dismiss()
                        listener(true)
                    }
                })
                // The close listener is attached before showAd so that onClosed can dismiss the
                // dialog and notify the caller.
                ad.showAd(activity)
            }

            override fun onAdFailed(errorCode: Int) {
                super.onAdFailed(errorCode)
                Logger.logDebug("AwardDialog dismiss 8 $loadingDialog")
                loadingDialog?.dismiss()
                Logger.logDebug("AwardDialog dismiss 8 $loadingDialog")
                listener(false)
            }


        })
    }

    /**
     * Writing -1 makes levelState report the same as when no lock was ever saved.
     */
    internal fun resetLevelState() {
        viewModelScope.launch(Dispatchers.IO) {
            PreferenceUtils.putInt("key_ggk_lock", -1)
        }
    }
}
