package optimization

/**
 * Steps of the network optimization screen, queued by NetworkOptimizationViewModel.initStep in
 * this order.
 */
sealed class OptimizationState

object FirstStep : OptimizationState()
object ReduceWiFiSignalInterferenceViewState : OptimizationState()
object AdViewState : OptimizationState()
object FourthStep : OptimizationState()
object CompleteViewState : OptimizationState()
