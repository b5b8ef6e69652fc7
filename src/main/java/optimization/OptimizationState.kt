package optimization

/**
 * Steps of the network optimization screen, queued by NetworkOptimizationViewModel.initStep in
 * this order.
 */
sealed class OptimizationState

object OptimizingNetworkNodesViewState : OptimizationState()
object ReduceWiFiSignalInterferenceViewState : OptimizationState()
object AdViewState : OptimizationState()
object AfterAdViewState : OptimizationState()
object CompleteViewState : OptimizationState()
