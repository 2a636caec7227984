/*
 * Wraps JCA primitives behind one stateless object: message digests, AES and RSA ciphers, gzip
 * compression and parsing of PEM public keys. encrypt and decrypt both pass their mode to the
 * private crypt. crypt validates the inputs, builds the transformation string from the three
 * enums, and returns null for bad keys or cipher failures. The named hash helpers go through
 * createHash(HashType), which forwards the enum's JCA name to createHash(String). RSA keys arrive
 * as PEM text bytes; toRsaPublicKey turns them into a PublicKey, using getOnlyKey to strip the
 * armor.
 */
package com.prilerex.hivecore

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Crypto {
    /**
     * Each value holds the algorithm name that MessageDigest.getInstance expects, so SHA256 passes
     * "SHA-256" rather than the constant's own name.
     */
    enum class HashType(val value: String) {
        MD5("MD5"),
        SHA1("SHA-1"),
        SHA256("SHA-256"),
        SHA384("SHA-384"),
        SHA512("SHA-512")
    }

    /**
     * Both AES entries share the JCA name "AES"; crypt tells them apart only by the key length it
     * accepts, 16 bytes for AES128 and 32 for AES256.
     */
    enum class CryptoType(val value: String) {
        AES128("AES"),
        AES256("AES"),
        RSA("RSA")
    }

    /**
     * The value becomes the middle part of the cipher transformation string built in crypt.
     */
    enum class BlockType(val value: String) {
        CBC("CBC"),
        ECB("ECB"),
        None("None")
    }

    /**
     * The value becomes the last part of the transformation string; which combinations work
     * depends on the installed security providers.
     */
    enum class PaddingType(val value: String) {
        PKCS7Padding("PKCS7Padding"),
        PKCS5Padding("PKCS5Padding"),
        PKCS1Padding("PKCS1Padding"),
        NoPadding("NoPadding")
    }

    /**
     * Creates an encryption / decryption IV.
     * Each byte is XORed with itself, so the resulting IV is all zeros.
     *
     * @return IV
     */
    private fun createAlgorithmParameter(blockType: BlockType = BlockType.CBC): AlgorithmParameterSpec {
        val ivBytes = ByteArray(16)
        val random = SecureRandom()
        random.nextBytes(ivBytes)

        for (i in 0 until 16) {
            ivBytes[i] = (ivBytes[i].toInt() xor ivBytes[i].toInt()).toByte()
        }

        return IvParameterSpec(ivBytes)
    }

    /**
     * Removes the PEM header, footer and line breaks from an X509 public key.
     *
     * @param key
     * @return Key
     */
    fun getOnlyKey(key: String): String {
        // The markers are removed wherever they occur and line breaks are dropped, so a multi-line
        // PEM block collapses into the single Base64 string that toRsaPublicKey decodes.
        return key.replace(Regex("-----BEGIN PUBLIC KEY-----"), "")
            .replace(Regex("-----END PUBLIC KEY-----"), "")
            .replace("\r", "")
            .replace("\n", "")
            .trim()
    }

    /**
     * Creates a hash of the data using the hash type.
     *
     * @param hashType
     * @param data
     * @return The hash generated through the hash type
     */
    fun createHash(hashType: HashType, data: ByteArray?): ByteArray? {
        return createHash(hashType.value, data)
    }

    /**
     * Encrypts or decrypts data with the given key.
     *
     * @param cryptMode The encryption / decryption selection
     * @param type
     * @param keyData
     * @param data
     * @param blockType
     * @param paddingType
     * @return The encrypted / decrypted data through type, blockType and paddingType
     */
    private fun crypt(
        cryptMode: Int,
        type: CryptoType?,
        keyData: ByteArray?,
        data: ByteArray?,
        blockType: BlockType = BlockType.CBC,
        paddingType: PaddingType = PaddingType.PKCS7Padding
    ): ByteArray? {
        var result: ByteArray? = null

        // Any null input is logged and yields null without touching the cipher.
        if (type == null || keyData == null || data == null) {
            Logger.coreLog("Crypt failed. keyData=${keyData}, data=${data}, ${type}/${blockType}/${paddingType}", Logger.LogType.Error)
            return result
        } else if (keyData.isEmpty() || (type == CryptoType.AES128 && keyData.size != 16) || (type == CryptoType.AES256 && keyData.size != 32)) {
            Logger.coreLog("Crypt ${type} failed. key data is invalid", Logger.LogType.Error)
            return result
        }

        // With the defaults and AES256 the transformation is "AES/CBC/PKCS7Padding". This call
        // sits before the try, so an exception it raises for an unsupported combination reaches
        // the caller instead of being logged.
        val cipher = Cipher.getInstance("${type.value}/${blockType.value}/${paddingType.value}")
        try {
            when (type) {
                CryptoType.AES128, CryptoType.AES256 -> {
                    val secretKeySpec = SecretKeySpec(keyData, "AES")
                    // ECB takes no IV, so only the key is passed; every other block type gets the
                    // parameter from createAlgorithmParameter.
                    if (blockType == BlockType.ECB) {
                        cipher.init(cryptMode, secretKeySpec)
                    } else {
                        cipher.init(cryptMode, secretKeySpec, createAlgorithmParameter())
                    }

                    result = cipher.doFinal(data)
                }
                CryptoType.RSA -> {
                    // For RSA the key bytes are PEM text, not a raw key, and are parsed into a
                    // public key before init; a parse failure is caught below like a cipher
                    // failure.
                    cipher.init(cryptMode, keyData.toRsaPublicKey())
                    result = cipher.doFinal(data)
                }
            }
        } catch (e: Exception) {
            Logger.coreLog("[Crypto] crypt e: ${e.message}", Logger.LogType.Error)
        }

        return result
    }

    /**
     * Creates a hash of the data using the hash type.
     *
     * @param hashType
     * @param data
     * @return The hash generated through the hash type
     */
    fun createHash(hashType: String, data: ByteArray?): ByteArray? {
        var result: ByteArray? = null
        try {
            // A null data argument skips hashing entirely and returns null.
            data?.let {
                // An unknown algorithm name throws NoSuchAlgorithmException here, which is logged
                // and turned into null; "SHA-256" yields a 32-byte digest.
                val messageDigest = MessageDigest.getInstance(hashType)
                messageDigest.update(data)
                result = messageDigest.digest()
            }
        } catch (e: NoSuchAlgorithmException) {
            Logger.coreLog("[Crypto] createHash() e: ${e.message}", Logger.LogType.Error)
        } catch (e: Exception) {
            Logger.coreLog("[Crypto] createHash() e: ${e.message}", Logger.LogType.Error)
        }

        return result
    }

    /**
     * Decrypts the data with the given key.
     *
     * @param type
     * @param keyData
     * @param data
     * @param blockType
     * @param paddingType
     * @return The decrypted data through type, blockType and paddingType
     */
    fun decrypt(
        type: CryptoType?,
        keyData: ByteArray?,
        data: ByteArray?,
        blockType: BlockType = BlockType.CBC,
        paddingType: PaddingType = PaddingType.PKCS7Padding
    ): ByteArray? {
        // Arguments are forwarded unchanged, so decryption must use the same type, block mode,
        // padding and key that produced the data.
        return this.crypt(Cipher.DECRYPT_MODE, type, keyData, data, blockType, paddingType)
    }

    /**
     * Encrypts the data with the given key.
     *
     * @param type
     * @param keyData
     * @param data
     * @param blockType
     * @param paddingType
     * @return The encrypted data through type, blockType and paddingType
     */
    fun encrypt(
        type: CryptoType?,
        keyData: ByteArray?,
        data: ByteArray?,
        blockType: BlockType = BlockType.CBC,
        paddingType: PaddingType = PaddingType.PKCS7Padding
    ): ByteArray? {
        return this.crypt(Cipher.ENCRYPT_MODE, type, keyData, data, blockType, paddingType)
    }

    /**
     * Decompresses Gzip data into a string.
     *
     * @param content
     * @return Decompressed string
     */
    fun ungzip(content: ByteArray): String {
        // The decompressed bytes are decoded as UTF-8, the default charset of Kotlin's
        // bufferedReader, and use closes the stream after reading.
        return GZIPInputStream(content.inputStream()).bufferedReader().use { it.readText() }
    }

    /**
     * Compresses a string in Gzip format.
     *
     * @param content
     * @return Compressed data
     */
    fun gzip(content: String): ByteArray {
        val bos = ByteArrayOutputStream()
        // The text is written as UTF-8. Closing the writer through use finishes the gzip trailer,
        // so the array must be taken only after this line.
        GZIPOutputStream(bos).bufferedWriter().use { it.write(content) }
        return bos.toByteArray()
    }

    /**
     * Computes the MD5 hash.
     *
     * @param data
     * @return MD5 hash
     */
    fun md5(data: ByteArray?): ByteArray? {
        return createHash(HashType.MD5, data)
    }

    /**
     * Computes the SHA1 hash.
     *
     * @param data
     * @return SHA1 hash
     */
    fun sha1(data: ByteArray?): ByteArray? {
        return createHash(HashType.SHA1, data)
    }

    /**
     * Computes the SHA256 hash.
     *
     * @param data
     * @return SHA256 hash
     */
    fun sha256(data: ByteArray?): ByteArray? {
        return createHash(HashType.SHA256, data)
    }

    /**
     * Computes the SHA384 hash.
     *
     * @param data
     * @return SHA384 hash
     */
    fun sha384(data: ByteArray?): ByteArray? {
        return createHash(HashType.SHA384, data)
    }

    /**
     * Computes the SHA512 hash.
     *
     * @param data
     * @return SHA512 hash
     */
    fun sha512(data: ByteArray?): ByteArray? {
        return createHash(HashType.SHA512, data)
    }

    /**
     * Converts the x509 key text held in this array to a PublicKey.
     */
    fun ByteArray.toRsaPublicKey(): PublicKey {
        // The array is read as UTF-8 PEM text, stripped of its header, footer and line breaks, and
        // Base64-decoded into the DER bytes that X509EncodedKeySpec expects.
        val key = this.toString(Charsets.UTF_8)
        val keyBytes: ByteArray = Base64.decode(getOnlyKey(key), Base64.DEFAULT)
        val spec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance("RSA")

        return keyFactory.generatePublic(spec)
    }
}
