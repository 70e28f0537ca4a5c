// Stand-in for the vendor SDK client that OrderPinApplication initialises with an app key
// (sdk.SdkClient.init(context, appKey)). The SDK itself is not served by any registry; this keeps
// what init is given so the app's start runs as with the SDK present.
package sdk

import android.content.Context

object SdkClient {

    @Volatile
    var appKey: String? = null
        private set

    @Volatile
    var context: Context? = null
        private set

    fun init(context: Context, appKey: String) {
        this.context = context.applicationContext
        this.appKey = appKey
    }
}
