/*
 * Carries a loaded native ad into viewState so it can be shown.
 */
package com.xx.wf.ui.network_secure.vm

import ads.AdDisplay

class AdLoadedState(val ad:AdDisplay):NetworkSecureViewState()
