/*
 * Keeps a String-to-String map in memory, loaded once when the instance is built from an encrypted
 * file at filesDir/hive/<fileName>. The file holds a Java-serialized map, AES256-encrypted with a
 * key built from the Android ID or from sId. set, remove and delete change only the map (delete
 * also removes the file), so changes stay in memory until write() serializes, encrypts and saves
 * the whole map. The public methods are synchronized on the instance.
 */
package com.prilerex.hivecore

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * 사용자 정의 메시지 정보를 보유하기 위한 클래스
 * 해당 정보는 암호화되어 디바이스의 내부에 저장된다
 */
class Property(val fileName: String) {
  private val sId = "YOUR_DEFAULT_SID"
  private val parentFile = File("${HiveCoreInitProvider.initContext.filesDir.path}/hive")
  private val file: File = File(parentFile, fileName)
  /**
   * Replaced by the loaded map only when load succeeds; in every other case it stays empty.
   */
  private var map: MutableMap<String, String> = mutableMapOf()

  init {
    // load returns its exception instead of throwing it, so a missing or unreadable file only logs
    // a warning and leaves an empty map.
    load()?.let { e ->
      Logger.coreLog("[$fileName] Property init failed. $e", Logger.LogType.Warning)
    }
  }

  private fun load(): Exception? {
    try {
      if (!parentFile.exists()) {
        parentFile.mkdirs()
      }

      // On first use an empty file is created, then the throw sends control to the catch, so init
      // logs a warning and starts empty.
      if (!FileStorage.isExistFile(file)) {
        file.createNewFile()
        throw FileNotFoundException("[$fileName] Property File not Found.")
      }

      // A null read or a null decryption returns early with the map still empty and no warning
      // logged.
      val encrypted = FileStorage.read(file) ?: return null
      val key = getCryptoKey()

      val decrypted = Crypto.decrypt(Crypto.CryptoType.AES256, key, encrypted) ?: return null
      val bais = ByteArrayInputStream(decrypted)
      val ois = ObjectInputStream(bais)
      ois.use {
        val ret = ois.readObject()
        ret?.let {
          // Only a MutableMap result replaces the map; any other deserialized object leaves it
          // empty.
          if (ret is MutableMap<*, *>) {
            map = ret as MutableMap<String, String>
            Logger.coreLog("[$fileName] Property init success : $map")
          }
        }
      }
      return null
    } catch (e: Exception) {
      return e
    }
  }

  private fun getCryptoKey(): ByteArray? {
    // load and write both call this, so the file only loads back when the same ID source is
    // chosen: a cloud build always uses sId, otherwise the Android ID, or sId when that is null.
    val androidId = if (Product.isFacebookCloudBuild()) {
      sId
    } else {
      Platform.androidId ?: sId
    }

    // SHA-256 gives 32 bytes, or 64 hex characters; the first 32 characters as bytes form a
    // 32-byte key, the length AES-256 takes. A null hash leaves the key null.
    val key = Crypto.sha256(androidId.toByteArray())?.let { hash ->
      val hexString = with(StringUtil) { hash.toHexString() }
      val cropString = hexString.substring(0, 32)
      cropString.toByteArray()
    }
    return key
  }

  /**
   * 해당 설정을 삭제한다
   */
  @Synchronized
  fun delete(): Boolean {
    // Clears both the memory and the file, so a later get returns null even before any write.
    map.clear()
    val ret = FileStorage.delete(file)
    Logger.coreLog("[$fileName] Property.delete = $ret", Logger.LogType.Error)
    return ret
  }

  /**
   * 해당 키의 설정값을 반환한다
   * @param key String, 설정 키
   * @return String?, 설정값
   */
  @Synchronized
  fun get(key: String): String? {
    val ret = map[key]
    Logger.coreLog("[$fileName] Property.get : $key, $ret", Logger.LogType.Debug)
    return ret
  }

  /**
   * 해당 키들을 반환한다
   * @return Set<String>
   */
  @Synchronized
  fun keys(): Set<String> {
    // Returns the map's own key view, which follows later set and remove calls.
    return map.keys
  }

  /**
   * @param key String, 설정 키
   * @return String, 설정값
   */
  @Synchronized
  fun get(key: String, defValue: String): String {
    // The nested get is also synchronized on this same instance, and the lock is reentrant, so the
    // nested call goes ahead.
    val ret = get(key) ?: defValue
    Logger.coreLog("[$fileName] Property.get(def) : $key, $ret", Logger.LogType.Debug)
    return ret
  }

  /**
   * @param key String, 설정 키
   */
  @Synchronized
  fun remove(key: String) {
    map.remove(key)
    Logger.coreLog("[$fileName] Property.remove : $key", Logger.LogType.Error)
  }

  /**
   * 해당 설정값 정보를 변경한다.
   * @param key String, 변경할 설정 키
   * @param value String, 설정값
   */
  @Synchronized
  fun set(key: String, value: String) {
    map[key] = value
    Logger.coreLog("[$fileName] Property.set : $key, $value", Logger.LogType.Debug)
  }

  /**
   * 범용설정값의 키, 설정값을 저장한다
   * @return Boolean, 성공/실패
   */
  @Synchronized
  fun write(): Boolean {
    return try {
      val key = getCryptoKey()
      val baos = ByteArrayOutputStream()
      val oos = ObjectOutputStream(baos)
      // use closes the stream and flushes its buffered bytes into baos; reading baos before that
      // could miss data.
      oos.use {
        oos.writeObject(map)
      }
      val bytes = baos.toByteArray()
      val encrypted = Crypto.encrypt(Crypto.CryptoType.AES256, key, bytes)
      // ret is null when encryption gives null, and the branch below then reports false.
      val ret = encrypted?.let { enc ->
        FileStorage.write(file, enc).also { isSuccess ->
          if (!isSuccess) {
            Logger.coreLog("[$fileName] Property.write = $isSuccess", Logger.LogType.Error)
          }
        }
      }

      ret ?: run {
        Logger.coreLog("[$fileName] Property.write failed.", Logger.LogType.Error)
        false
      }
    } catch (e: Exception) {
      Logger.coreLog("[$fileName] Property.write Exception. $e", Logger.LogType.Error)
      false
    }
  }
}
