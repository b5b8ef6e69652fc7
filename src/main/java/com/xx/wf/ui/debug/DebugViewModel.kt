/*
 * Feeds a debug screen's list of log lines. Both handlers copy Logger.entries into uiState, either
 * whole or filtered by substring, building the list on the IO dispatcher. querySign only writes
 * each sign-in value back to the log.
 */
package com.xx.wf.ui.debug

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import base64.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import sign.SignSource

class DebugViewModel : ViewModel() {
    val uiState = MutableStateFlow<List<String>>(emptyList())

    fun handleAction() {
      viewModelScope.launch {
          // Collecting into uiState sets its value to the emitted list. On an exception, catch
          // only prints it, so uiState keeps its previous list.
          flow {
              emit(Logger.entries)
          }.catch {
              it.printStackTrace()
          }.flowOn(Dispatchers.IO).collect(uiState)
      }
    }
    fun handleSearchAction(string: String) {
        viewModelScope.launch {
            flow {
                // The match is case-sensitive, and an empty query keeps every entry.
                emit(Logger.entries.filter {
                    it.contains(string)
                })
            }.catch {
                it.printStackTrace()
            }.flowOn(Dispatchers.IO).collect(uiState)
        }
    }

     fun querySign(){
         viewModelScope.launch {
             SignSource.observeSignIn(System.currentTimeMillis())
             .catch {
                 it.printStackTrace()
             }.flowOn(Dispatchers.IO).collect {
                 Logger.logDebug("当前数据：$it")
             }
         }
    }
}
