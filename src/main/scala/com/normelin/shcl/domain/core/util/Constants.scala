package com.normelin.shcl.domain.core.util

/**
  * Date and timestamp patterns shared by the decoder and the rules, valid for Joda and java.time alike.
  */
object Constants {
  val DATE_FORMAT_LARGE: String = "yyyy-MM-dd"

  val TIMESTAMP_FORMAT_LARGE: String = "yyyy-MM-dd HH:mm:ss.SSS"
}
