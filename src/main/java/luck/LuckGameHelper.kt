/*
 * Provides random numbers for the luck games and fills each game entry with today's remaining
 * plays and its icon. Play counts are kept in preferences as JSON LuckLimit records under three
 * keys, one per game. fillGameTimes reads them by list position and counts a record only when its
 * date equals today's yyyyMMdd string.
 */
package luck

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wifispeed.check.R
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.home.bean.GameBean
import com.xx.wf.ui.luck.LuckLimit
import base64.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

object LuckGameHelper {
    val slotMachineKey = "KEY_SLOT_MACHINE"
    val luckWheelKey = "KEY_LUCK_WHEEL"
    val luckBoxKey = "KEY_LUCK_BOX"


    /**
     * nextInt gives 0..499999 and the modulo folds it to 0..300000, so results span
     * 200000..500000; for example, 350000 % 300001 = 49999, which gives 249999.
     */
    fun randomNumber(): Int {
        // 创建一个随机数生成器
        val random = Random()

        // 生成一个随机的整数
        val randomInt = random.nextInt(500000)

        // 映射到200000到500000之间
        return (randomInt % 300001 + 200000)
    }

    /**
     * 生成随机正负整数
     */
    fun randomSignedOffset(): Int {
        // Seeded from the clock, so calls within the same millisecond return the same value;
        // results range from -999 to 999.
        val rand = Random(System.currentTimeMillis())
        return if (rand.nextBoolean()) rand.nextInt(1000) else -rand.nextInt(1000)
    }

    /**
     * Formats in the default time zone, so "today" follows the device clock and settings.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd")

    /**
     * 给游戏列表赋值今日剩余次数和图标
     */
    fun fillGameTimes(gameBeans: ArrayList<GameBean>) {
        // Position decides the game: 0 is the slot machine with 8 plays, 1 is the wheel with 5,
        // and every later entry reads the box key with 5. The computed count is only logged.
        gameBeans.forEachIndexed { index, gameBean ->
            val times: Int = when (index) {
                0 -> {
                    val json = PreferenceUtils.getString(
                        slotMachineKey,
                        ""
                    )
                    val todayObj: LuckLimit? = Gson().fromJson(json ?: "{}", SlotMachineToken().type)
                    // Only a record dated today counts; otherwise todayTimes is 8, so the label reads
                    // 0/8. A record with times 3 reads 5/8.
                    val todayTimes = if (todayObj != null && (todayObj.date) == dateFormat.format(Date(System.currentTimeMillis())))
                        todayObj.times
                    else 8
                    gameBean.gameTime = "${8 - todayTimes}/8"
                    gameBean.gameIcon = R.drawable.earning_game_lucky_go
                    todayTimes
                }
                1 -> {
                    val json = PreferenceUtils.getString(
                        luckWheelKey,
                        ""
                    )
                    // An empty stored string parses to null, which sets the count to the limit so
                    // the label reads 0/5; a record for today with times 2 reads 3/5.
                    val todayObj: LuckLimit? = Gson().fromJson(json ?: "{}", LuckWheelToken().type)
                    val todayTimes = if (todayObj != null && (todayObj.date) == dateFormat.format(Date(System.currentTimeMillis())))
                        todayObj.times
                    else 5
                    gameBean.gameTime = "${5 - todayTimes}/5"
                    gameBean.gameIcon = R.drawable.earning_game_lucky_draw
                    todayTimes
                }
                else -> {
                    val json = PreferenceUtils.getString(
                        luckBoxKey,
                        ""
                    )
                    val todayObj: LuckLimit? = Gson().fromJson(json ?: "{}", LuckBoxToken().type)
                    val todayTimes = if (todayObj != null && (todayObj.date) == dateFormat.format(Date(System.currentTimeMillis())))
                        todayObj.times
                    else 5
                    gameBean.gameTime = "${5 - todayTimes}/5"
                    gameBean.gameIcon = R.drawable.earning_game_lucky_box
                    todayTimes
                }
            }
            Logger.logDebugTagged("loadGameTime", "times : $times")
        }
    }


    /**
     * Three identical TypeToken subclasses keep LuckLimit's generic type available to Gson at
     * runtime.
     */
    class SlotMachineToken : TypeToken<LuckLimit>() {}
    class LuckWheelToken : TypeToken<LuckLimit>() {}
    class LuckBoxToken : TypeToken<LuckLimit>() {}
}
