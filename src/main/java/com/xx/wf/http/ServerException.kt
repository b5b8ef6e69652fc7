/*
 * Exception carrying a message that is empty when none is given.
 */
package com.xx.wf.http

class ServerException(msg: String = "") : Exception(msg)
