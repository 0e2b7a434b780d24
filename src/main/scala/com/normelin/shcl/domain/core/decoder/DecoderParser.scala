/*
 * Decodes fixed-width text records into Gson JSON objects. Each constructor entry pairs a parser
 * id with a path to a JSON mapping file. At construction, withParser reads every file and
 * loadParser turns it into a DecodeStruct kept in parsers. Parsing looks a DecodeStruct up by id
 * and cuts each field out of the record by position. The single-string constructor registers its
 * mapping under "default", which is also parseRecord's default id.
 */
package com.normelin.shcl.domain.core.decoder

import java.util

import com.normelin.shcl.domain.core.rules.BaseRules
import com.normelin.shcl.domain.core.util.{Constants, SerializeUtil}
import com.google.gson.{JsonArray, JsonObject}
import it.unimi.dsi.fastutil.objects.ObjectArrayList

import collection.JavaConverters._
import scala.collection.JavaConversions._
import scala.io.Source

/**
 * Positions are 1-based and end is inclusive; denomination, when not null, replaces columnName as
 * the output key.
 */
case class Field(id: Int, columnName: String, initial: Int, end: Int, denomination: String)

case class DecodeStruct(id: String, fields: ObjectArrayList[Field]) extends Serializable {
  def decodeLine(textRecord: String): JsonObject = {
    val record = new JsonObject()
    for (i <- 0 to fields.size() - 1) {
      // For initial 3 and end 5, substring(2, 5) yields characters 3 to 5; a record shorter than
      // end throws StringIndexOutOfBoundsException.
      val field = fields.get(i)
      val fieldName = if (field.denomination == null) field.columnName else field.denomination
      // initial is 1-based, end is inclusive
      record.addProperty(fieldName, textRecord.substring(field.initial - 1, field.end))
    }
    // Added after the fields, so a field keyed decoded_date is overwritten by the timestamp.
    record.addProperty("decoded_date", BaseRules.now(Constants.TIMESTAMP_FORMAT_LARGE))
    record
  }
}

object DecoderParserUtil {
  def getHashMapDefaultMapping(mapping: String): util.HashMap[String, String] = {
    val mappingSystem = new util.HashMap[String, String]
    mappingSystem.put("default", mapping)
    return mappingSystem
  }
}

class DecoderParser(mappingSystems: util.HashMap[String, String]) extends Serializable with Parser[String, JsonObject] {

  def this(mapping: String) {
    this(DecoderParserUtil.getHashMapDefaultMapping(mapping));
  }

  // one parser per mapping entry: parser id -> mapping file
  private val parsers: ObjectArrayList[DecodeStruct] = new ObjectArrayList[DecodeStruct](mappingSystems.map(x => this.withParser(x._1, x._2)));

  def getParser(id: String): DecodeStruct = {
    for (i <- 0 until parsers.size()) {
      val element = parsers.get(i)
      if (element.id == id) {
        return element
      }
    }
    // Reached when no entry has the id; callers pass this null straight on to decoding.
    return null
  }

  override def parseRecord(textRecord: String, parserId: String = "default"): JsonObject = {
    val parser = getParser(parserId)
    this.parseRecord(textRecord, parser)
  }

  def parseRecord(textRecord: String, parser: DecodeStruct): JsonObject = {
    parser.decodeLine(textRecord)
  }

  def parseRecords(records: Array[String], parserId: String): JsonArray = {
    // Looked up once, so every row in the batch uses the same layout, kept in input order.
    val parser = getParser(parserId)
    val jsonArray = new JsonArray()
    for (row <- records) {
      val jsonRecord = this.parseRecord(row, parser)
      jsonArray.add(jsonRecord)
    }
    jsonArray
  }

  private def loadParser(decodeStructId: String, conf: JsonArray): DecodeStruct = {
    val parser = conf.iterator().asScala.map(element => element.getAsJsonObject).map(jsonField => {
      var denomination: String = null
      if (jsonField.has("Denomination")) {
        val jsonDenomination = jsonField.get("Denomination")
        // An explicit JSON null is treated like a missing Denomination key, so ColumnName is used.
        denomination = if (jsonDenomination.isJsonNull) null else jsonDenomination.getAsString
      }
      Field(jsonField.get("ID").getAsInt, jsonField.get("ColumnName").getAsString, jsonField.get("Initial").getAsInt, jsonField.get("Final").getAsInt, denomination)
    }).toArray
    DecodeStruct(decodeStructId, ObjectArrayList.wrap(parser))
  }

  def withParser(decodeStructId: String, file: String): DecodeStruct = {
    val source = Source.fromFile(file)("UTF-8")
    // The file is closed even when reading fails.
    val mapping = try source.mkString finally source.close()
    val conf = SerializeUtil.deserialize[JsonArray](mapping, classOf[JsonArray])
    loadParser(decodeStructId, conf)
  }
}
