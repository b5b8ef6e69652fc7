/*
 * Gives Gson the IpInfo2 target type for parsing cached IP JSON.
 */
package com.xx.wf.libs.ab

import com.google.gson.reflect.TypeToken
import com.xx.wf.http.model.IpInfo2

class IpInfoTypeToken: TypeToken<IpInfo2>() {
}
