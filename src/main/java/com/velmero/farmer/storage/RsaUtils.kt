/*
 * Holds one RSA public key, set through setPublicKey, and uses it for every later encrypt call;
 * until a key is set, encrypt returns null.
 */
package com.velmero.farmer.storage

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA encryption with an X.509 public key given in Base64; the result is Base64 too.
 */
object RsaUtils {
    private var publicKey: PublicKey? = null

    /**
     * Throws if the string is not Base64 or not an X.509 RSA key; the field is assigned only after
     * parsing, so any earlier key stays in place.
     */
    fun setPublicKey(key: String) {
        val spec = X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))
        publicKey = KeyFactory.getInstance("RSA").generatePublic(spec)
    }

    fun encrypt(text: String?): String? {
        if (text == null || publicKey == null) return null
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // PKCS#1 v1.5 padding caps the plaintext at the key size in bytes minus 11, so a 2048-bit
        // key takes at most 245 UTF-8 bytes.
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
