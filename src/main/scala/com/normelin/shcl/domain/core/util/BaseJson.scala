/*
 * Mixing classes render as JSON via SerializeUtil in both string methods.
 */
package com.normelin.shcl.domain.core.util

trait BaseJson {

  override def toString: String = SerializeUtil.serialize(this)

  def toPrettyString: String = SerializeUtil.serialize(this)
}
