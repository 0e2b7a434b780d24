/*
 * Parses a text record into a Gson JsonObject through SerializeUtil and ignores the parser id.
 */
package com.normelin.shcl.domain.core.decoder

import com.normelin.shcl.domain.core.util.SerializeUtil
import com.google.gson.JsonObject

class JsonParser extends Serializable with Parser[String, JsonObject] {

  override def parseRecord(textRecord: String, parserId: String = "default"): JsonObject =
    SerializeUtil.deserialize[JsonObject](textRecord, classOf[JsonObject])

}
