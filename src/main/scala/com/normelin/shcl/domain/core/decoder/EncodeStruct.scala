/*
 * Builds a fixed-width text line from column values by writing each field, padded or truncated,
 * into a space-filled buffer of the record length.
 */
package com.normelin.shcl.domain.core.decoder

import scala.collection.JavaConversions._
import it.unimi.dsi.fastutil.objects.ObjectArrayList

case class EncodeStruct(id: String, length: Int, encodefields: ObjectArrayList[EncodeField]) {
  def encodeLine(values: Map[String, String]): String = {
    val line = new StringBuilder(str = " " * length)
    encodefields.foreach { encodeField =>
      // A column missing from the map takes the field's default.
      val value: String = values.getOrElse(encodeField.columnName, encodeField.default)
      var finalValue = ""
      // Longer values are truncated, shorter ones padded on the configured side
      if (value.size > encodeField.length) {
        finalValue = value.substring(0, encodeField.length)
      } else if (value.size < length) {
        if (encodeField.characterDirection.equals("left")) {
          // With pad "0" on the left, value "7" in a width-3 field becomes "007".
          finalValue = encodeField.characterComplete * (encodeField.length - value.size) + value
        } else if (encodeField.characterDirection.equals("right")) {
          finalValue = value + encodeField.characterComplete * (encodeField.length - value.size)
        } else {
          finalValue = value
        }
      } else {
        finalValue = value
      }
      // Initial is 1-based and end is inclusive, so initial 3 and end 5 overwrite buffer indices 2
      // to 4.
      line.replace(encodeField.initial - 1, encodeField.end, finalValue)
    }
    line.toString()
  }
}
