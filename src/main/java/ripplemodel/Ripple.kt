package ripplemodel

/**
 * One ring of RippleView: its current radius and alpha (0-255).
 */
class Ripple(var radius: Float, var alpha: Int)
