package com.dialview

/**
 * PRE while the dial numbers appear, RUN while the needle shows a speed.
 */
enum class ViewState { PRE, RUN }
