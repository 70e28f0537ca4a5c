/*
 * Runs NetClient and AuthManager against a fresh BackendServer in every test. setUp starts the
 * server and points NetClient's host property at it before updateHost, and tearDown undoes both.
 * logIn issues a token on the server and stores it in CacheStore where AuthManager reads it. The
 * tests call a Retrofit service built from the current ApiHost instance and check what the server
 * answered or rejected.
 */
package com.fensaren.project_common.net

import android.app.Application
import app.log.DefaultXid
import backend.BackendServer
import backend.SubscriptionEndpoints
import com.fensaren.project_common.cache.CacheKeys
import com.fensaren.project_common.cache.CacheStore
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * NetClient and AuthManager against the backend stand-in (stubs/server): the host setting, the
 * url_key routing, the Bearer token, the x-tid trace id, the 401 → token_invalid → new login →
 * token_valid cycle, and the subscription answering expired until the test pays for the shop.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetClientTest {

    /** The shop version call as the app's ShopApi declares it. */
    interface ShopVersionService {
        /**
         * The headers are copied from the app's declaration; url_key is what selects the host for
         * this call.
         */
        @Headers("secret:sms", "url_key:domain_api_disoo")
        @POST("sms/mpms/v1/shop_version/list")
        suspend fun list(@Body params: Map<String, String>): Reply
    }

    /**
     * The server's reply envelope: code 0 on success, xid the trace id and data the payload.
     */
    data class Reply(val code: Int, val msg: String?, val xid: String?, val data: JsonObject?)

    private lateinit var server: BackendServer

    /**
     * The property must be set before updateHost, or the host keeps its earlier address.
     */
    @Before
    fun setUp() {
        server = BackendServer()
        System.setProperty(NetClient.API_HOST_PROPERTY, server.start())
        NetClient.ApiHost.updateHost()
    }

    /**
     * Clearing the property stops the next test from seeing this server's closed port.
     */
    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty(NetClient.API_HOST_PROPERTY)
    }

    /**
     * Issues a token for user-1 on the server, stores it under userToken and clears the device
     * token. The first test then checks that getToken returns the issued token.
     */
    private fun logIn(shopId: String): String = runBlocking {
        val session = server.state.issueToken("user-1", shopId)
        CacheStore.putString(RuntimeEnvironment.getApplication(), CacheKeys.userToken, session.token)
        AuthManager.clearDeviceToken()
        session.token
    }

    /**
     * A new service each call, from whatever instance ApiHost currently holds.
     */
    private fun service() = NetClient.ApiHost.getInstance().create(ShopVersionService::class.java)

    @Test
    fun hostComesFromTheSetting() {
        assertEquals(server.baseUrl, NetClient.ApiHost.baseUrl())
        assertTrue(NetClient.ApiHost.baseUrl().startsWith("http://127.0.0.1:"))
    }

    /**
     * Before payment the server reports the shop's version as expired, with expire_at in the past.
     */
    @Test
    fun shopVersionIsExpiredUntilTheTestPaysForIt() = runBlocking {
        val token = logIn("shop-1")
        assertEquals(token, AuthManager.getToken())

        val unpaid = service().list(mapOf("shop_id" to "shop-1"))
        assertEquals(0, unpaid.code)
        val item = unpaid.data!!.getAsJsonArray("items")[0].asJsonObject
        assertEquals("expired", item["status"].asString)
        assertTrue(item["expire_at"].asLong < System.currentTimeMillis())
        // the trace id the server answered with is the one error logs fall back to
        assertEquals(unpaid.xid, DefaultXid.get())

        val now = System.currentTimeMillis()
        // The window is 30 days: 30 × 86,400,000 ms is 2,592,000,000 ms. The L suffix keeps the
        // product a Long, because it is larger than Int's maximum of 2,147,483,647.
        SubscriptionEndpoints.setShopVersion(server, "shop-1", "pro", "active", now, now + 30 * 86_400_000L)
        val paid = service().list(mapOf("shop_id" to "shop-1")).data!!.getAsJsonArray("items")[0].asJsonObject
        assertEquals("active", paid["status"].asString)
    }

    @Test
    fun rejectedTokenEndsTheSessionUntilTheNextLogin() = runBlocking {
        val token = logIn("shop-2")
        val events = mutableListOf<String>()
        // UNDISPATCHED starts collecting at once, so the collector is subscribed before the token
        // is revoked and misses no status.
        val collector = launch(start = CoroutineStart.UNDISPATCHED) {
            AuthManager.tokenStatusFlow.collect { events += it.status }
        }

        server.state.revokeToken(token)
        val failure = runCatching { service().list(mapOf("shop_id" to "shop-2")) }.exceptionOrNull()
        assertTrue(failure is HttpException && failure.code() == 401)
        // The token the client actually sent is read from the raw request's Authorization header,
        // with the Bearer prefix removed.
        val sentToken = (failure as HttpException).response()?.raw()?.request
            ?.header("Authorization")?.removePrefix("Bearer ")
        assertEquals(AuthManager.getToken(), sentToken)

        // yield lets the collector record the status changes before the checks.
        AuthManager.onUnauthorized()
        AuthManager.logout() // a second 401 of the same token is not reported again
        yield()
        assertTrue(AuthManager.isTokenInvalid())
        assertFalse(AuthManager.isAuthorized())

        // A new login must make the token valid again. The event list has exactly two entries, so
        // the logout after onUnauthorized produced no second token_invalid.
        logIn("shop-2")
        yield()
        assertFalse(AuthManager.isTokenInvalid())
        assertEquals(listOf("token_invalid", "token_valid"), events)
        collector.cancel()
    }
}
