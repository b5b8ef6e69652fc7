/*
 * Feeds an earnings screen with two LiveData lists and can also show a native ad. requestGameBeans
 * builds up to three GameBean entries from resource arrays on the IO dispatcher and publishes them
 * to gameBeansMLD. refreshGameBeans later shifts the player counts of a list it is given and
 * republishes that same list. requestSignInBeans turns each week list emitted by SignSource into
 * SignInBean rows, each with a state icon, and posts them to signInBeansMLD. Coroutine work runs
 * in viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package com.xx.wf.ui.earning.vm

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import base64.Logger
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.ads.controller.AdController
import com.xx.wf.application.MainApplication
import com.xx.wf.ui.home.bean.GameBean
import signin.SignInBean
import ads.AdDisplay
import adlistener.AdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import luck.LuckGameHelper
import sign.SignInDay
import sign.SignSource
import java.util.Date

class EarningViewModel : ViewModel() {
    private val TAG = EarningViewModel::class.java.simpleName

    val adController = AdController.getInstance()
    var signInBeansMLD = MutableLiveData<ArrayList<SignInBean>>()
    var gameBeansMLD = MutableLiveData<ArrayList<GameBean>>()

    /**
     * The container is made visible only inside onAdLoaded, so it keeps its previous visibility if
     * no ad loads. A null container skips the visibility change and is passed to showAd as null.
     */
    fun loadNativeAd(activity: Activity, container: ViewGroup?) {
        adController.loadAd(
            AdPositionM.createNativeAt(activity, "native_money"),
            object : AdLoadListener() {
                override fun onAdLoaded(ad: AdDisplay) {
                    super.onAdLoaded(ad)
                    Logger.logDebugTagged(TAG, "信息流广告加载成功")
                    container?.visibility = View.VISIBLE
                    ad.showAd(activity, container)
                }
            })
    }

    fun refreshGameBeans(gameBeans: ArrayList<GameBean>) {
        // An empty list returns early, so neither fillGameTimes nor the LiveData is touched.
        if (gameBeans.size == 0) return
        // Shift each game's player count by a random offset
        for (gameBean in gameBeans) {
            // gamePersonNum is held as a string, so it is parsed to Int, offset and written back.
            // With "120" and an offset of 5 it becomes "115". A non-numeric string throws
            // NumberFormatException here.
            gameBean.gamePersonNum = (gameBean.gamePersonNum.toInt() - LuckGameHelper.randomSignedOffset()).toString()
        }
        LuckGameHelper.fillGameTimes(gameBeans)
        // The list is changed in place and set through value, which LiveData requires to happen on
        // the main thread.
        gameBeansMLD.value = gameBeans
    }

    fun requestGameBeans() {
        viewModelScope.launch {
            //游戏
            flow<ArrayList<GameBean>> {
                val gameBeans = ArrayList<GameBean>()
                // The TypedArray is recycled only after the loop and fillGameTimes have finished
                // reading from it.
                val icons = MainApplication.getAppContext().resources.obtainTypedArray(R.array.earning_game_icon_array)
                val gameNames = MainApplication.getAppContext().resources.getStringArray(
                    R.array.home_game_name_array
                )
                for ((index, value) in gameNames.withIndex()) {
                    // Only indices 0 to 2 become entries, and fewer if there are fewer names. A
                    // missing icon at an index falls back to home_game_lucky_go.
                    if (index == 3) break
                    val gameBean = GameBean(icons.getResourceId(index, R.drawable.home_game_lucky_go), value, LuckGameHelper.randomNumber().toString())
                    gameBeans.add(gameBean)
                }
                LuckGameHelper.fillGameTimes(gameBeans)
                icons.recycle()
                emit(gameBeans)
            }.flowOn(Dispatchers.IO).catch { it.printStackTrace() }.collectLatest {
                // flowOn moves only the builder above it to IO. This collector runs on
                // viewModelScope's main dispatcher, so value can be set directly. If the builder
                // throws, catch prints the error and nothing is emitted.
                gameBeansMLD.value = it
            }
        }
    }

    fun requestSignInBeans() {
        viewModelScope.launch {
            SignSource.observeSignIn(System.currentTimeMillis())
                .map {
                    val signInBeans = ArrayList<SignInBean>()
                    val weekNames =
                        MainApplication.getAppContext().resources.getStringArray(R.array.sign_in_week_array)
                    Logger.logDebugTagged(TAG, "requestSignInBeans it : $it size : ${it.size}")
                    // The emitted list is indexed by week-name position, so it needs at least as
                    // many entries as sign_in_week_array, or it throws IndexOutOfBoundsException.
                    for ((index, value) in weekNames.withIndex()) {
                        // Days are matched by their text in SignInDay.dateFormat, so the time of
                        // day does not affect whether a day counts as today.
                        if (SignInDay.dateFormat
                                .format(Date(it[index].timestamp)) == SignInDay.dateFormat
                                .format(Date())
                        ) {
                            if (it[index].isSignedIn) {
                                signInBeans.add(
                                    SignInBean().apply {
                                        this.icon = R.drawable.sign_in_on
                                        this.weekName = value
                                        this.signInDay = it[index]
                                    }
                                )
                            } else {
                                signInBeans.add(
                                    SignInBean().apply {
                                        this.icon = R.drawable.sign_in_miss
                                        this.weekName = value
                                        this.signInDay = it[index]
                                    }
                                )
                            }
                        } else {
                            // Earlier days use the same rule as today: signed in gets sign_in_on
                            // and not signed in gets sign_in_miss. A timestamp later than now,
                            // such as tomorrow, gets sign_in_off whatever isSignedIn says.
                            if (it[index].timestamp < System.currentTimeMillis()) {
                                if (it[index].isSignedIn) {
                                    signInBeans.add(
                                        SignInBean().apply {
                                            this.icon = R.drawable.sign_in_on
                                            this.weekName = value
                                            this.signInDay = it[index]
                                        }
                                    )
                                } else {
                                    signInBeans.add(
                                        SignInBean().apply {
                                            this.icon = R.drawable.sign_in_miss
                                            this.weekName = value
                                            this.signInDay = it[index]
                                        }
                                    )
                                }
                            } else {
                                signInBeans.add(
                                    SignInBean().apply {
                                        this.icon = R.drawable.sign_in_off
                                        this.weekName = value
                                        this.signInDay = it[index]
                                    }
                                )
                            }
                        }
                    }

                    signInBeans
                }
                .collectLatest {
                    // postValue may be called from any thread. If values are posted quickly,
                    // observers may see only the latest one.
                    signInBeansMLD.postValue(it)
                }
        }
    }
}
