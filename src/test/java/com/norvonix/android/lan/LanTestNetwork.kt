/*
 * Simulates the local network for LAN-sync tests under Robolectric. setWifi marks the active
 * network as Wi-Fi or as having no transport. announce stands in for mDNS by calling the discovery
 * and resolve listeners recorded by the NSD shadow. Peer loads a second copy of the app's
 * com.norvonix classes in its own class loader, so another LanSyncManager with its own application
 * object and files runs in the same JVM. announce and registeredPort read what the shadow
 * recorded, so the device must register its service before either is called. await polls a
 * condition on the calling thread until it holds or the timeout fails the test.
 */
package com.norvonix.android.lan

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.norvonix.android.NorvoNixApplication
import kotlinx.coroutines.CoroutineScope
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.net.InetAddress
import java.net.URL
import java.net.URLClassLoader

/**
 * Default pair hash for announce and registeredPort; only its first 8 characters reach the service
 * name.
 */
const val TEST_PAIR_HASH = "pairhash-0123456789"
/**
 * Service type used both to look up discovery listeners and to build every NsdServiceInfo below.
 */
private const val TYPE = "_norvonix._tcp."

/**
 * The LAN around this device in a test. Robolectric's NSD shadow records registrations and
 * browsers but finds and resolves nothing, so [announce] plays the mDNS network; a [Peer] is
 * another device: a second copy of the app's classes with its own application, database and files.
 */
class LanTestNetwork(private val app: Application, private val scope: CoroutineScope) {
    /**
     * A getter, so each use fetches the shadow of the current NsdManager instead of holding one.
     */
    private val nsd get() = shadowOf(app.getSystemService(NsdManager::class.java))
    /**
     * Each Peer adds itself here from its init block, which is how stop reaches all of them.
     */
    val peers = mutableListOf<Peer>()

    /**
     * Replaces the capabilities of the active network. With on set to false the new capabilities
     * carry no transport at all.
     */
    fun setWifi(on: Boolean = true) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Builds a fresh info for each lookup or callback; only name and type are set.
     */
    private fun info(name: String) = NsdServiceInfo().apply { serviceName = name; serviceType = TYPE }

    /**
     * Example: deviceId "phone-0001" with TEST_PAIR_HASH gives "norvonix-pairhash-phone-00". Ids
     * that share their first 8 characters give the same name.
     */
    private fun serviceName(deviceId: String, pairHash: String) = "norvonix-${pairHash.take(8)}-${deviceId.take(8)}"

    /**
     * The !! throws if nothing is registered under that name.
     */
    fun registeredPort(deviceId: String, pairHash: String = TEST_PAIR_HASH) =
        nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(info(serviceName(deviceId, pairHash))))!!.port

    /**
     * Resolve listeners already answered. add returns false for a repeat, so across calls each
     * listener gets at most one callback.
     */
    private val answered = mutableSetOf<NsdManager.ResolveListener>()

    /**
     * Shows the service of [deviceId] to every browser (unless [found] is false) and answers each
     * resolve of it not answered yet: resolved to loopback, or refused while the system's one
     * resolve is [busy]. Returns its port.
     */
    fun announce(deviceId: String, pairHash: String = TEST_PAIR_HASH, found: Boolean = true, busy: Boolean = false): Int {
        val name = serviceName(deviceId, pairHash)
        val port = registeredPort(deviceId, pairHash)
        // Found events go to every discovery listener on every call, so repeated announces repeat
        // them.
        if (found) nsd.getDiscoveryListeners(TYPE).orEmpty().forEach { it.onServiceFound(info(name)) }
        // add inside filter both picks new listeners and marks them answered in one step.
        nsd.getResolveListeners(info(name)).orEmpty().filter { answered.add(it) }.forEach {
            // A busy answer still marks the listener answered, so a later announce will not
            // resolve that same listener.
            if (busy) it.onResolveFailed(info(name), NsdManager.FAILURE_ALREADY_ACTIVE)
            else it.onServiceResolved(info(name).apply { host = InetAddress.getLoopbackAddress(); this.port = port })
        }
        return port
    }

    /** A peer whose own LanSyncManager (not its app's) has started with [pairHash]. */
    fun peer(pairHash: String, deviceId: String, key: ByteArray? = null) = Peer(deviceId).also {
        if (key != null) it.call("setEncryptionKey", key)
        it.call("start", pairHash, deviceId)
    }

    fun stop() = peers.forEach { it.call("stop") }

    inner class Peer(deviceId: String) {
        /**
         * The directory is named after the device id, so two peers with the same id share files.
         */
        private val dir = File(app.cacheDir, "peer-$deviceId").apply { mkdirs() }
        /**
         * Sends files, cache and databases into dir and passes every other call through to the
         * test app.
         */
        val context = object : ContextWrapper(app) {
            override fun getFilesDir() = File(dir, "files")
            override fun getCacheDir() = File(dir, "cache")
            override fun getDatabasePath(name: String) = File(dir, name)
        }
        private val appClass: Class<*>
        private val manager: Any

        init {
            // Cuts the class path off the resource URL to get the root of the compiled classes,
            // e.g. file:/x/classes/com/norvonix/android/lan/LanSyncManager.class becomes
            // file:/x/classes/.
            val classes = LanSyncManager::class.java.getResource("LanSyncManager.class")!!.toString()
                .removeSuffix("com/norvonix/android/lan/LanSyncManager.class")
            val loader = object : URLClassLoader(arrayOf(URL(classes)), LanTestNetwork::class.java.classLoader) {
                // Classes under com.norvonix. are defined again by this loader, so their statics,
                // such as the application's wiring, are separate for each peer. All other classes
                // come from the parent and are shared. Checking findLoadedClass under the lock
                // keeps each class defined once per loader.
                override fun loadClass(name: String, resolve: Boolean): Class<*> =
                    if (!name.startsWith("com.norvonix.")) super.loadClass(name, resolve)
                    else synchronized(getClassLoadingLock(name)) { findLoadedClass(name) ?: findClass(name) }
            }
            appClass = loader.loadClass(NorvoNixApplication::class.java.name)
            val peerApp = appClass.getDeclaredConstructor().newInstance() as Application
            // attachBaseContext is protected, so it is called by reflection before onCreate; the
            // peer app's setup then sees the redirected directories.
            ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
                .apply { isAccessible = true }.invoke(peerApp, context)
            peerApp.onCreate()
            // The manager's type belongs to the peer's loader, so it is held as Any and reached
            // only through call. Its callback does nothing.
            manager = loader.loadClass(LanSyncManager::class.java.name)
                .getConstructor(Context::class.java, CoroutineScope::class.java, Function2::class.java)
                .newInstance(peerApp, scope, { _: Any, _: String -> })
            peers += this
        }

        /**
         * Picks the public method by name and argument count only. single throws when no method or
         * several methods match.
         */
        fun call(name: String, vararg args: Any?): Any? =
            manager.javaClass.methods.single { it.name == name && it.parameterCount == args.size }.invoke(manager, *args)

        /** A member of the peer app's own wiring, such as its lanSyncManager. */
        @Suppress("UNCHECKED_CAST")
        fun <T> appMember(name: String): T = appClass.getDeclaredField(name).apply { isAccessible = true }.get(null) as T
    }
}

/**
 * Polls every 20 ms without running any looper. Once the deadline passes, check throws
 * IllegalStateException naming what.
 */
fun await(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}
