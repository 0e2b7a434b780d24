package com.normelin.shcl.security

import java.nio.charset.StandardCharsets
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import com.normelin.shcl.domain.core.rules.BaseRules
import com.typesafe.config.Config

/**
  * Encrypts values for queries with the AES key held, as Base64, under the config path `key`.
  */
class CryptoManager(config: Config) {
  private val key: SecretKeySpec = new SecretKeySpec(Base64.getDecoder.decode(config.getString("key")), "AES")

  /**
    * Deterministic encryption: the same message under the same key always gives the same Base64 text,
    * so an encrypted column can be matched in a query.
    */
  def queryEncrypt(message: String): String = {
    val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    cipher.init(Cipher.ENCRYPT_MODE, key)
    Base64.getEncoder.encodeToString(cipher.doFinal(message.getBytes(StandardCharsets.UTF_8)))
  }
}

object CryptoManager {
  /** returns the hashed message in SHA-256 algorithm, the same as the rules' row-id hash */
  def sha256(message: String): String = BaseRules.hashSha256(message)
}
