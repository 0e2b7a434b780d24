package com.normelin.shcl.domain.core.util

import org.apache.logging.log4j.{LogManager, Logger}

/**
  * Utility trait to enable logging
  */
trait Loggable {
  // Transient allows to not serialize this field and avoid class not serializable issues with log4j
  @transient private lazy val logger: Logger = LogManager.getLogger(this.getClass.getName.stripSuffix("$"))

  /**
   * The logger is named after the runtime class with a trailing "$" removed, so an object and its
   * class share one logger.
   */
  def logInfo(msg: String) {
    logger.info(msg)
  }

  def logDebug(message: String): Unit = {
    logger.debug(message)
  }

  def logWarn(message: String): Unit = {
    logger.warn(message)
  }

  /**
   * Logs the Throwable itself as the message.
   */
  def logError(e: Throwable) = logger.error(e)

  def logError(msg: String, e: Throwable) = logger.error(msg, e)

  def logFatal(e: Throwable) = logger.fatal(e)
}
