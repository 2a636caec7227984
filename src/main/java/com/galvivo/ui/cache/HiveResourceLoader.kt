/*
 * Loads byte resources by URL through two caches keyed by the SHA-256 hex of the URL: an in-memory
 * LRU sized in bytes, and a directory of files. The public load calls hand each request to a
 * coroutine on a fixed thread pool, which puts it at the back or front of a shared task queue and
 * then wakes every worker. The workers read the queue through the internal offer/poll/peek
 * methods. readCache checks memory before disk, and counts reads per hash so that disk recycling
 * deletes the least-read files first. delayed() keeps a counter that marks the loader as delayed
 * and wakes the workers again only when the last pending delay ends.
 */
package com.galvivo.ui.cache

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.Logger
import java.io.File
import java.security.MessageDigest
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object HiveResourceLoader {

    /**
     * The pool size and the worker count both follow this core count, so there is one pool thread
     * per worker.
     */
    private val AVAILABLE_THREAD_COUNT = Runtime.getRuntime().availableProcessors()
    private val dispatcher = Executors.newFixedThreadPool(AVAILABLE_THREAD_COUNT).asCoroutineDispatcher()
    /**
     * One eighth of the heap ceiling, in bytes; for example, a 256 MB maximum gives a 32 MB memory
     * cache.
     */
    private val MEMORY_CACHE_MAX_SIZE = (Runtime.getRuntime().maxMemory() / 8) // Bytes

    private class HiveLruCache(maxSize: Int) : LruCache<String, ByteArray>(maxSize) {
        // Measuring each entry by its byte length turns the LruCache limit into a byte budget
        // rather than an entry count.
        override fun sizeOf(key: String, value: ByteArray): Int {
            return value.size
        }
    }

    private val memoryCache = HiveLruCache(MEMORY_CACHE_MAX_SIZE.toInt())
    private val DISK_CACHE_MAX_SIZE: Long = (512 * 1024 * 1024) // Byte
    /**
     * If the init context is not initialized, the prefix is empty and the path becomes the
     * root-level "/hiveresourceloader".
     */
    private val DISK_CACHE_PATH: String = (if(HiveCoreInitProvider.isInitContextInitialized()) HiveCoreInitProvider.initContext.cacheDir.path else "") + "/hiveresourceloader"
    private val diskCacheDir = File(DISK_CACHE_PATH)
    private var diskCacheSize: Long = 0
    /**
     * Read counts per hashed file name. Files found by diskCacheSize are seeded with zero, and
     * readCache increments the count on every lookup.
     */
    private val diskCacheAccessCount = ConcurrentHashMap<String, Int>()

    /**
     * A deque is used where the platform supports it, so Offer.First can insert at the head;
     * otherwise every request goes to the tail.
     */
    private val taskQueue: Queue<HiveResourceRequestData> by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ConcurrentLinkedDeque()
        else ConcurrentLinkedQueue()
    }

    /**
     * Each worker receives this loader and the shared dispatcher. All workers are built eagerly
     * when the object initializes.
     */
    private val workers = Array(AVAILABLE_THREAD_COUNT) { HiveResourceWorker(this@HiveResourceLoader, dispatcher) }

    init {
        Logger.d(
            """
            
            [HiveResourceLoader] Created.
            Available Thread Count: $AVAILABLE_THREAD_COUNT
            / Memory Cache Available: ${MEMORY_CACHE_MAX_SIZE / 1024 / 1024} MB
            
        """.trimIndent()
        )

        // An existing directory is measured, which also seeds the access counts; a missing one is
        // created. Failures are only logged, so the object still initializes.
        try {
            if (diskCacheDir.exists()) {
                diskCacheSize = diskCacheSize(diskCacheDir)
            } else {
                diskCacheDir.mkdirs()
            }
            Logger.d("[HiveResourceLoader] Make disk cache dir success: $DISK_CACHE_PATH")
        } catch (e: Exception) {
            Logger.e("[HiveResourceLoader] Make disk cache dir failed: $e")
        }
    }

    //<editor-fold desc="diskCache">
    private fun diskCacheRecycle() {
        Logger.d("[HiveResourceLoader] Disk cache size overflow. Now delete cache files.")
        // Sorts ascending by count, and toMap keeps that order, so the least-read files are
        // visited first; for example, {a:5, b:0, c:2} is visited as b, c, a.
        val sorted = diskCacheAccessCount.toList().sortedBy { (_, value) -> value }.toMap()

        for (item in sorted) {
            val key = item.key
            try {
                val file = File("$DISK_CACHE_PATH/$key")
                if (file.exists()) {
                    val size = file.length()
                    file.delete()

                    // The count is reset to zero rather than removed, so the key stays in the map
                    // for later recycles.
                    diskCacheAccessCount[key] = 0
                    diskCacheSize -= size
                    Logger.d("[HiveResourceLoader] Disk cache recycling. : $size")
                }
            } catch (e: Exception) {
                Logger.w("[HiveResourceLoader] DiskCacheRecycle failed: $e")
                continue
            }

            // Deletion stops once the tracked size drops below 3 × 1024³ / 10 bytes
            // (322,122,547.2). This check also runs after keys whose file no longer exists.
            val cacheRecycleSize = (3 * ((1024 * 1024 * 1024) / 10.0))
            if (diskCacheSize < cacheRecycleSize) {
                break
            }
        }
        Logger.d("[HiveResourceLoader] Disk cache recycled. cache size: ${diskCacheSize} Byte")
        // Replaces the running subtraction with a fresh measurement of the directory, which also
        // re-seeds counts for any unseen files.
        diskCacheSize = diskCacheSize(diskCacheDir)
    }

    /**
     * Recursively sums file lengths under fileDir. A null listing adds nothing, and an exception
     * returns the sum gathered so far.
     */
    private fun diskCacheSize(fileDir: File): Long {
        var size: Long = 0
        if (fileDir.isDirectory) {
            try {
                fileDir.listFiles()?.let { files ->
                    for (file in files) {
                        size += if (file.isDirectory) diskCacheSize(file)
                        else {
                            if (!diskCacheAccessCount.containsKey(file.name)) {
                                diskCacheAccessCount[file.name] = 0
                            }
                            file.length()
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e("[HiveResourceLoader] Disk cache size error: $e")
            }
        }
        Logger.d("[HiveResourceLoader] Disk cache size: $size (${size / 1024 / 1024} MB)")
        return size
    }
    //</editor-fold>

    //<editor-fold desc="TaskQueueManagement">
    internal fun offerTaskQueue(requestData: HiveResourceRequestData) {
        taskQueue.offer(requestData)
    }

    internal fun pollTaskQueue(): HiveResourceRequestData? {
        return taskQueue.poll()
    }

    internal fun peekTaskQueue(): HiveResourceRequestData? {
        return taskQueue.peek()
    }

    private fun doWork() {
        for (worker in workers) {
            worker.work()
        }
    }

    /**
     * The default waits Configuration.connectTimeoutSeconds converted to milliseconds. With
     * 5-second calls at t=0 and t=2, the count goes 1 then 2, drops to 1 at t=5 with no wake, and
     * reaches 0 at t=7, which wakes the workers.
     */
    fun delayed(delayMillis: Long = (Configuration.connectTimeoutSeconds * 1000L)) {
        // Inside the object, this and HiveResourceLoader are the same monitor, so the increment
        // here and the decrement below are serialized.
        val count = synchronized(this) { ++delayCount }
        Logger.d("[HiveResourceLoader] delayed. (${delayMillis} millis) / Count: ${count}")
        CoroutineScope(dispatcher).launch {
            delay(delayMillis)
            val remain = synchronized(HiveResourceLoader) { --delayCount }
            Logger.d("[HiveResourceLoader] delay end. / Count: ${remain}")
            if (remain <= 0) {
                // remain 0 일 때만 부활시켜줌.
                doWork()
            }
        }
    }

    internal fun isDelayed(): Boolean {
        // Reads the volatile counter without taking the lock.
        return (delayCount > 0)
    }

    @Volatile
    private var delayCount = 0
    //</editor-fold>

    /**
     * Load resource
     */
    fun loadResource(url: String,
                     listener: HiveResourceLoadingListener?,
                     handler: Handler = Handler(Looper.getMainLooper())) {
        // Returns at once; the queuing and the worker wake-up happen later on the pool.
        offerTaskQueue(Offer.OfferWork, url, listener, handler)
    }
    /**
     * Load resource first
     */
    fun loadResourceFirst(url: String,
                                 listener: HiveResourceLoadingListener?,
                                 handler: Handler = Handler(Looper.getMainLooper())) {
        offerTaskQueue(Offer.First, url, listener, handler)
    }

    /**
     * Load resource immediately
     */
    fun loadResourceImmediately(url: String): ByteArray? {
        // Returns cached bytes synchronously. On a miss it queues a fetch with no listener and
        // does not wake the workers, then returns null.
        val cacheData = readCache(url)
        if(cacheData == null)
        {
            offerTaskQueue(Offer.OfferOnly, url, null)
        }
        return cacheData
    }

    //<editor-fold desc="CacheRead/Write">
    internal fun readCache(url: String): ByteArray? {
        // A blank URL returns before hashing, so it is never counted.
        if (url.isBlank()) {
            return null
        }

        val hashUrl: String? = makeToSHA256(url)
        if (hashUrl.isNullOrBlank()) {
            Logger.w("[HiveResourceLoader] readDiskCache invaild hash string: $hashUrl")
            return null
        }

        // Cache 접근했고, 인기 자원 파악하기 위함.
        CoroutineScope(dispatcher).launch {
            // The count is updated on the pool without a lock and rises even when the lookup
            // misses both caches.
            diskCacheAccessCount[hashUrl] = (diskCacheAccessCount[hashUrl] ?: 0) + 1
        }

        // Memory is checked before disk, so a memory hit never touches the file system.
        val memoryCache = readMemoryCache(hashUrl!!)
        if (memoryCache != null) {
            return memoryCache
        }

        val diskCache = readDiskCache(hashUrl, url)
        if (diskCache != null) {
            return diskCache
        }

        return null
    }

    private fun readDiskCache(hashUrl: String, url: String): ByteArray? {
        // The file name is the 64-character hex hash, so any URL maps to a flat, fixed-length
        // path.
        var file = File("$DISK_CACHE_PATH/$hashUrl")
        if (!file.exists()) {
            Logger.d("[HiveResourceLoader] not found disk cache file (not exception) : ${url}")
            return null
        }
        try {
            val data = file.readBytes()
            // A disk hit is copied into memory, so the next read of the same URL is a memory hit.
            writeMemoryCache(hashUrl, data)
            return data
        } catch (e: Exception) {
            Logger.w("[HiveResourceLoader] read file failed: $e")
        }

        return null
    }

    private fun readMemoryCache(hashUrl: String): ByteArray? {
        return memoryCache.get(hashUrl)
    }

    internal fun writeCache(url: String, data: ByteArray?) {
        // The whole write runs later on the pool, so a readCache issued right after this call may
        // still miss.
        CoroutineScope(dispatcher).launch {
            if (url.isBlank() || data == null) {
                return@launch
            }
            val hashUrl: String? = makeToSHA256(url)
            if (hashUrl.isNullOrBlank()) {
                Logger.w("[HiveResourceLoader] writeDiskCache invaild hash string: $hashUrl")
                return@launch
            }

            writeMemoryCache(hashUrl, data)
            writeDiskCache(url, hashUrl, data)
        }
    }

    private fun writeDiskCache(url: String, hashUrl: String, data: ByteArray) {
        var file = File("$DISK_CACHE_PATH/$hashUrl")
        try {
            if (file.parentFile?.exists() == false) {
                file.parentFile?.mkdirs()
            }

            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: Exception) {
            Logger.w("[HiveResourceLoader] create file failed: $e")
            return
        }

        // This compares the size before the new write, so after writing, the total can exceed the
        // maximum by up to one file.
        if (diskCacheSize > DISK_CACHE_MAX_SIZE) {
            diskCacheRecycle()
        }

        try {
            //Save
            file.writeBytes(data)
            // Rewriting an existing file adds its size again; the total is corrected only when
            // diskCacheRecycle re-measures the directory.
            diskCacheSize = diskCacheSize + data.size
            Logger.d("[HiveResourceLoader] write file cached: ${url}")
        } catch (e: Exception) {
            Logger.w("[HiveResourceLoader] write file failed: $e")
        }
    }

    private fun writeMemoryCache(hashUrl: String, data: ByteArray) {
        memoryCache.put(hashUrl, data)
    }
    //</editor-fold>

    private enum class Offer {
        /**
         * First inserts at the head and wakes the workers, OfferWork appends and wakes them, and
         * OfferOnly appends without waking.
         */
        First,
        OfferWork,
        OfferOnly
    }

    //<editor-fold desc="utils">
    private fun offerTaskQueue(offer: Offer = Offer.OfferWork,
                               url: String,
                               listener: HiveResourceLoadingListener?,
                               handler: Handler = Handler(Looper.getMainLooper())) {
        CoroutineScope(dispatcher).launch {
            // The blank-URL failure is posted to the handler, so the listener hears it on that
            // handler's thread.
            if (url.isBlank()) {
                handler.post {
                    listener?.onLoadingFailed(url, "loadImage url is empty")
                    Logger.w("[HiveResourceLoader] loadImage url is empty")
                }
                return@launch
            }

            if (offer == Offer.First) {
                val deque = taskQueue
                // On a ConcurrentLinkedQueue, First falls back to appending at the tail.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && deque is ConcurrentLinkedDeque<HiveResourceRequestData>) {
                    Logger.d("[HiveResourceLoader] loadImage first: ${url}")
                    deque.offerFirst(HiveResourceRequestData(handler, url, listener))
                } else {
                    Logger.d("[HiveResourceLoader] loadImage: ${url}")
                    offerTaskQueue(HiveResourceRequestData(handler, url, listener))
                }

                // Calls work() on every worker, not just one.
                doWork()
            } else if (offer == Offer.OfferWork) {
                Logger.d("[HiveResourceLoader] loadImage: ${url}")
                offerTaskQueue(HiveResourceRequestData(handler, url, listener))

                doWork()
            } else {
                Logger.d("[HiveResourceLoader] loadImage OfferOnly: $url")
                offerTaskQueue(HiveResourceRequestData(handler, url, listener))
            }
        }
    }

    /**
     * Create an SHA-256 hash string
     *
     * @param str message
     * @return hashed message
     */
    private fun makeToSHA256(str: String): String? {
        return try {
            // Produces 32 bytes as 64 lowercase hex characters. The %02x format keeps leading
            // zeros, so byte 0x0a becomes "0a". Returns null on exception, which both callers
            // treat as an invalid key.
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(str.toByteArray())
            val bytes = digest.digest()

            var hexSb = ""
            for (b in bytes) {
                hexSb += String.format("%02x", b)
            }
            hexSb
        } catch (e: Exception) {
            Logger.w("[HiveResourceLoader] makeToSHA256()\ne: ${e.message}")
            null
        }
    }
    //</editor-fold>
}
