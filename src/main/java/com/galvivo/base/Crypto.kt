/*
 * Provides hashing, RSA public-key encryption and AES-128 encryption over strings and byte arrays,
 * and returns the results as hex or Base64 text. In the RSA path, PEM text passes through
 * getOnlyKey, is decoded into an X.509 public key, and then encrypts UTF-8 bytes. In the AES path,
 * the String overloads convert their arguments to bytes and fall through to the ByteArray
 * overloads, which derive the key and delegate to the hivecore cipher. AES failures are logged and
 * surface as null, or as an empty string in the String overloads.
 */
package com.galvivo.base

import android.util.Base64

import com.prilerex.hivecore.Crypto.CryptoType
import com.prilerex.hivecore.Crypto.HashType
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.StringUtil.toBase64Decode
import com.prilerex.hivecore.StringUtil.toBase64Encode
import com.prilerex.hivecore.StringUtil.toHexString

import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher

object Crypto {

    fun createHash(cryptoHashType: HashType, data: ByteArray): String {
        // The digest is returned as hex text, and a null digest becomes an empty string.
        val hash = com.prilerex.hivecore.Crypto.createHash(cryptoHashType.value, data)?.run { toHexString() } ?: ""

        return hash
    }

    fun encryptRSA(data: String, key: String): String {
        val publicKey = key.toRsaPublicKey()


        // PKCS#1 v1.5 padding limits the plaintext to the key size minus 11 bytes, so a 2048-bit
        // key accepts at most 245 UTF-8 bytes; longer input makes doFinal throw.
        val cipher = Cipher.getInstance("RSA/None/PKCS1Padding").apply {
            init(Cipher.ENCRYPT_MODE, publicKey)
        }

        val chipherData = data.toByteArray(Charsets.UTF_8).let {
            cipher.doFinal(it)
        }

        // NO_WRAP keeps the Base64 output on a single line with no line breaks.
        return Base64.encodeToString(chipherData, Base64.NO_WRAP)
    }

    fun String.toRsaPublicKey(): PublicKey {
        val keyBytes = getOnlyKey(this).run {
            Base64.decode(this, Base64.DEFAULT)
        }

        // The decoded body must be DER-encoded X.509 SubjectPublicKeyInfo, or generatePublic
        // throws.
        val keySpec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance("RSA")

        return keyFactory.generatePublic(keySpec)
    }

    // Strips the PEM header, footer and line breaks, leaving the Base64 body
    fun getOnlyKey(key: String): String {
        return key.replace(Regex("-----BEGIN PUBLIC KEY-----"), "")
            .replace(Regex("-----END PUBLIC KEY-----"), "")
            .replace("\n", "")
            .trim()
    }

    fun encryptAES(cryptoHashType: HashType, cryptoKey: String, plainText: String): String {
        // The ciphertext is Base64 text encoded with the CRLF flag, which decryptAES expects when
        // it decodes.
        return encryptAES(cryptoHashType, cryptoKey, plainText.toByteArray(), Base64.CRLF)?.run { String(this) } ?: ""
    }

    fun decryptAES(cryptoHashType: HashType, cryptoKey: String, cipherText: String): String {
        return decryptAES(cryptoHashType, cryptoKey, cipherText.toByteArray())?.run { String(this) } ?: ""
    }

    fun encryptAES(cryptoHashType: HashType, cryptoKey: String, plainText: ByteArray, base64Flag: Int): ByteArray? {
        return encryptAES(cryptoHashType, cryptoKey.toByteArray(), plainText, base64Flag)
    }

    fun decryptAES(cryptoHashType: HashType, cryptoKey: String, cipherText: ByteArray): ByteArray? {
        return decryptAES(cryptoHashType, cryptoKey.toByteArray(), cipherText)
    }

    fun encryptAES(cryptoHashType: HashType, cryptoKey: ByteArray, plainText: ByteArray, base64Flag: Int): ByteArray? {
        return try {
            // The key is the first 16 hex characters of the digest taken as ASCII bytes, giving 16
            // bytes for AES-128; with SHA-1, for example, 16 of the 40 hex characters are used, so
            // both sides must use the same hash type.
            val sha1Key = createHash(cryptoHashType, cryptoKey).substring(0, 16).toByteArray()
            val encryptText = com.prilerex.hivecore.Crypto.encrypt(CryptoType.AES128, sha1Key, plainText)

            encryptText?.run {
                this.toBase64Encode(base64Flag)
            }
        } catch (e: Exception) {
            Logger.e("[Crypto] encryptAES()\ne: ${e.message}")
            null
        }
    }

    fun decryptAES(cryptoHashType: HashType, cryptoKey: ByteArray, cipherText: ByteArray): ByteArray? {
        return try {
            val sha1Key = createHash(cryptoHashType, cryptoKey).substring(0, 16).toByteArray()
            // The input is Base64-decoded with the same CRLF flag that the encrypt path used, and
            // only then decrypted.
            val decryptText = com.prilerex.hivecore.Crypto.decrypt(CryptoType.AES128, sha1Key, cipherText.toBase64Decode(Base64.CRLF))

            decryptText
        } catch (e: Exception) {
            Logger.e("[Crypto] decryptAES()\ne: ${e.message}")
            null
        }
    }
}
