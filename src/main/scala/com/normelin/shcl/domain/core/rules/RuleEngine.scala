package com.normelin.shcl.domain.core.rules

import com.normelin.shcl.domain.core.decoder.Parser
import com.normelin.shcl.security.CryptoManager
import com.typesafe.config.Config

/**
  * Inherit this class to provide a processMessageRecord function.
  * Expect this class to run in distributed environment.
  */
abstract class RuleEngine[U, T, W, X](cryptoManagerConfig: Config, parser: Parser[W, X])
                                     extends Serializable {

  /**
   * Transient, so each deserialized copy, such as on a distributed worker, starts with null here
   * and builds its own manager on first use.
   */
  @transient private var manager: CryptoManager = _

  def queryEncrypt(message: String): String = {
    getCryptoManager.queryEncrypt(message)
  }

  def getCryptoManager: CryptoManager = {
    // Builds the manager lazily, at most once per instance copy, from the config that was shipped
    // with the engine.
    if (manager == null) {
      manager = new CryptoManager(cryptoManagerConfig)
    }

    manager
  }

  def hashSha256(message: String): String = {
    CryptoManager.sha256(message)
  }

  def getParser: Parser[W, X] = parser

  /**
    * Process a raw message and returns the resulting record
    */
  def processMessageRecord(rawMessage: U): T

  /**
    * Generate row id (tuple._1) and its value (tuple._2) based on rule needs
    */
  def generateRowId(record: T): (String, String)
}
