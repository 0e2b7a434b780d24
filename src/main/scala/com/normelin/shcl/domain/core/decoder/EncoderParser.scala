/*
 * Turns maps of column values into fixed-width lines, using layouts loaded from JSON files. The
 * constructor reads every file in the id-to-path map up front, so a bad path or malformed layout
 * fails at construction. parseRecord then finds the layout by id and delegates to its encodeLine.
 */
package com.normelin.shcl.domain.core.decoder

import com.normelin.shcl.domain.core.util.SerializeUtil
import com.google.gson.{JsonElement, JsonObject}
import it.unimi.dsi.fastutil.objects.ObjectArrayList
import scala.collection.JavaConversions._
import java.util

class EncoderParser(mappingSystems: util.HashMap[String, String])
    extends Serializable
    with Parser[Map[String, String], String] {

  private val parsers: ObjectArrayList[EncodeStruct] = new ObjectArrayList[EncodeStruct](
    mappingSystems.map(x => withParser(x._1, x._2))
  )

  /**
   * Throws NoSuchElementException when no loaded layout has this id.
   */
  def getParser(id: String): EncodeStruct = {
    parsers
      .find(_.id == id)
      .get
  }

  override def parseRecord(values: Map[String, String], parserId: String): String = {
    val parser = getParser(parserId)
    parser.encodeLine(values)
  }

  private def loadParser(encodeStructId: String, conf: JsonObject): EncodeStruct = {
    // Each Atributes entry becomes one field. Only Default is optional and falls back to an empty
    // string, so any other missing key fails the load.
    val parser = conf
      .getAsJsonArray("Atributes")
      .iterator()
      .map {
        jsonField: JsonElement =>
          val jsonObject = jsonField.asInstanceOf[JsonObject]
          EncodeField(
            jsonObject.get("ID").getAsInt,
            jsonObject.get("ColumnName").getAsString,
            jsonObject.get("Initial").getAsInt,
            jsonObject.get("Final").getAsInt,
            jsonObject.get("Length").getAsInt,
            jsonObject.get("CharacterComplete").getAsString,
            jsonObject.get("CharacterDirection").getAsString,
            if (jsonObject.has("Default")) jsonObject.get("Default").getAsString else "",
            jsonObject.get("Denomination").getAsString
          )
      }
      .toArray
    // The top-level Length sets the size of the space-filled output buffer.
    EncodeStruct(
      encodeStructId,
      conf.get("Length").getAsInt,
      ObjectArrayList.wrap(parser)
    )
  }

  def withParser(encodeStructId: String, file: String): EncodeStruct = {
    val source  = scala.io.Source.fromFile(file, "UTF-8")
    // Closes the file even when reading fails.
    val mapping = try source.mkString finally source.close()
    val conf    = SerializeUtil.deserialize[JsonObject](mapping, classOf[JsonObject])
    loadParser(
      encodeStructId,
      conf
    )
  }

}
