/*
 * Converts a record of type T to U, chosen by parser id.
 */
package com.normelin.shcl.domain.core.decoder

trait Parser[T, U] {

  def parseRecord(textRecord: T, parserId: String = "default"): U

}
