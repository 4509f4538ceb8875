package com.norvonix.android.lan

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Handler
import android.os.Looper
import android.util.Log

import java.net.Inet4Address
import java.net.Inet6Address
import java.util.concurrent.ConcurrentHashMap

/**
 * LAN discovery service using mDNS (NSD) for peer-to-peer discovery.
 * Browses for services matching _norvonix._tcp. with the same user hash.
 * 
 * Usage:
 *   val service = LanDiscoveryService(context, userHash, deviceId, onPeerFound = onPeerFound, onPeerLost = onPeerLost)
 *   service.start()
 *   // ... later ...
 *   service.stop()
 */
class LanDiscoveryService(
    private val context: Context,
    private val userHash: String,
    private val deviceId: String,
    private val localPort: Int = 23816,
    private val onPeerFound: (PeerInfo) -> Unit,
    private val onPeerLost: (String) -> Unit, // serviceName
    private val onDiscoveryFailed: (Int) -> Unit = {}
) {
    companion object {
        private const val TAG = "NorvoNix.LanDiscovery"
    }

    // State
    private var isRegistered = false
    private var registeredServiceName: String? = null
    // Set from start() to stop(): the system holds our listeners even before their callbacks arrive
    private var started = false
    var isDiscovering = false
        private set
    /**
     * Written from the NSD callback thread and read from other threads.
     */
    @Volatile
    var discoveryErrorCode: Int? = null
        private set
    
    // Expose registration state for health checks
    val isNsdRegistered: Boolean get() = isRegistered

    // NSD manager
    private val nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    
    // Self service prefix for filtering
    private val selfServicePrefix: String = "norvonix-${userHash.take(8)}-${deviceId.take(8)}"
    
    // Discovered peers
    private val discoveredPeerMap = ConcurrentHashMap<String, PeerInfo>()
    /**
     * Returns a snapshot copy, so callers can iterate it while peers are being added or removed.
     */
    val discoveredPeers: List<PeerInfo> get() = discoveredPeerMap.values.toList()

    // Registration listener
    private val registrationListener = object : NsdManager.RegistrationListener {
        override fun onServiceRegistered(serviceInfo: NsdServiceInfo) {
            registeredServiceName = serviceInfo.serviceName
            isRegistered = true
            Log.i(TAG, "Service registered: ${serviceInfo.serviceName} on port $localPort")
        }

        override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            Log.e(TAG, "Registration failed: errorCode=$errorCode")
            isRegistered = false
        }

        override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {
            Log.i(TAG, "Service unregistered: ${serviceInfo.serviceName}")
            isRegistered = false
            registeredServiceName = null
        }

        override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            Log.w(TAG, "Unregistration failed: errorCode=$errorCode")
        }
    }

    // Discovery listener
    private val discoveryListener = object : NsdManager.DiscoveryListener {
        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
            Log.e(TAG, "Discovery start failed: errorCode=$errorCode")
            discoveryErrorCode = errorCode
            isDiscovering = false
            onDiscoveryFailed(errorCode)
        }

        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
            Log.w(TAG, "Discovery stop failed: errorCode=$errorCode")
        }

        override fun onDiscoveryStarted(serviceType: String) {
            isDiscovering = true
            Log.i(TAG, "Discovery started for $serviceType")
        }

        override fun onDiscoveryStopped(serviceType: String) {
            isDiscovering = false
            Log.i(TAG, "Discovery stopped for $serviceType")
        }

        override fun onServiceFound(serviceInfo: NsdServiceInfo) {
            val serviceName = serviceInfo.serviceName
            Log.d(TAG, "Service found: $serviceName")

            // Skip our own service (check both exact match and prefix match)
            if (serviceName == registeredServiceName) {
                Log.d(TAG, "Skipping self (exact match): $serviceName")
                return
            }
            // registeredServiceName stays null until onServiceRegistered arrives, so this prefix
            // check also skips our own service while registration is still pending.
            if (serviceName.startsWith(selfServicePrefix)) {
                Log.d(TAG, "Skipping self (prefix match): $serviceName")
                return
            }

            // Check if it matches our user hash (require prefix match to avoid cross-account)
            val expectedPrefix = "norvonix-${userHash.take(8)}"
            // Only the first 8 characters of userHash are compared, so any service named "norvonix-"
            // plus those 8 characters passes, whatever follows.
            if (!serviceName.startsWith(expectedPrefix)) {
                Log.d(TAG, "Skipping different user: $serviceName (expected prefix: $expectedPrefix)")
                return
            }

            resolveService(serviceInfo)
        }

        override fun onServiceLost(serviceInfo: NsdServiceInfo) {
            val serviceName = serviceInfo.serviceName
            Log.i(TAG, "Service lost: $serviceName")
            // onPeerLost fires for every lost name, including ones filtered out or never resolved,
            // so callers must tolerate unknown names.
            discoveredPeerMap.remove(serviceName)
            onPeerLost(serviceName)
        }
    }

    /**
     * Resolve a found service to get IP and port.
     */
    private fun resolveService(serviceInfo: NsdServiceInfo) {
        try {
            // A new listener is created for each resolve because NsdManager rejects a listener
            // that is already in use.
            nsdManager.resolveService(serviceInfo, object : NsdManager.ResolveListener {
                override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                    Log.w(TAG, "Resolve failed for ${serviceInfo.serviceName}: errorCode=$errorCode")
                    // Another resolve was still running: try again once it has had time to finish
                    if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) Handler(Looper.getMainLooper()).postDelayed({ if (isDiscovering) resolveService(serviceInfo) }, 1000L)
                }

                override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                    // A resolve with no host or address adds no peer and fires no callback.
                    val host = serviceInfo.host ?: return
                    val address = host.hostAddress ?: return
                    val port = serviceInfo.port
                    val serviceName = serviceInfo.serviceName

                    // Skip IPv6 link-local and scoped addresses (fe80::, %)
                    if (address.startsWith("fe80") || address.contains("%")) {
                        Log.d(TAG, "Skipping IPv6 link-local: $serviceName → $address:$port")
                        return
                    }

                    // Accept IPv4 and IPv6 global addresses
                    if (host is Inet4Address || (host is Inet6Address && !address.startsWith("fe80"))) {
                        Log.i(TAG, "Resolved: $serviceName → $address:$port")
                        val peer = PeerInfo(
                            serviceName = serviceName,
                            ip = address,
                            port = port
                        )
                        // Keyed by serviceName, so a repeated resolve replaces the entry and calls
                        // onPeerFound again for the same peer.
                        discoveredPeerMap[serviceName] = peer
                        onPeerFound(peer)
                    } else {
                        Log.d(TAG, "No usable address for $serviceName: $address")
                    }
                }
            })
        } catch (e: Exception) {
            // If the resolve call throws, the peer is not added and no callback fires.
            Log.w(TAG, "Failed to resolve service: ${e.message}")
        }
    }

    /**
     * Register our own service on the network.
     */
    fun registerService() {
        // isRegistered only becomes true in onServiceRegistered, so a second call made before that
        // callback is not blocked here.
        if (isRegistered) {
            Log.w(TAG, "Already registered")
            return
        }

        // Must match selfServicePrefix, or the self-filter in onServiceFound stops working.
        // take(8) does not pad, so userHash "abcdef1234" and deviceId "xyz" give
        // "norvonix-abcdef12-xyz".
        val serviceName = "norvonix-${userHash.take(8)}-${deviceId.take(8)}"

        val serviceInfo = NsdServiceInfo().apply {
            this.serviceName = serviceName
            serviceType = "_norvonix._tcp."
            port = localPort
        }

        try {
            nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener)
            Log.i(TAG, "Registering service: $serviceName on port $localPort")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to register service: ${e.message}")
        }
    }

    /**
     * Start both registration and discovery.
     */
    fun start() {
        // Discovery starts without waiting for the registration result.
        registerService()
        startDiscovery()
        started = true
    }

    /**
     * Start discovery for peers.
     */
    fun startDiscovery() {
        // isDiscovering only becomes true in onDiscoveryStarted, so this guard depends on that
        // callback having already run.
        if (isDiscovering) {
            Log.w(TAG, "Already discovering")
            return
        }
        try {
            nsdManager.discoverServices("_norvonix._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener)
            Log.i(TAG, "Starting discovery for _norvonix._tcp.")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start discovery: ${e.message}")
        }
    }

    /**
     * Stop both registration and discovery.
     */
    fun stop() {
        stopDiscovery()
        unregisterService()
        started = false
        // The map is cleared without calling onPeerLost for each peer.
        discoveredPeerMap.clear()
    }

    /**
     * Stop discovery only.
     */
    fun stopDiscovery() {
        // Does nothing unless start() has run or onDiscoveryStarted has.
        if (!isDiscovering && !started) return
        try {
            nsdManager.stopServiceDiscovery(discoveryListener)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to stop discovery: ${e.message}")
        }
    }

    /**
     * Unregister our service.
     */
    fun unregisterService() {
        // Does nothing unless start() has run or onServiceRegistered has.
        if (!isRegistered && !started) return
        try {
            nsdManager.unregisterService(registrationListener)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to unregister service: ${e.message}")
        }
    }
}
