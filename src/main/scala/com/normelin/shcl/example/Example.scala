package com.normelin.shcl.example

import java.io.File

import com.google.gson.JsonObject
import com.normelin.shcl.domain.core.decoder.{DecoderParser, DecoderParserUtil, EncoderParser}
import com.normelin.shcl.domain.core.rules.{BaseRules, RuleEngine, RuleRunner}
import com.typesafe.config.{Config, ConfigFactory}

import scala.collection.JavaConverters._
import scala.io.Source

/**
  * A caller's rule engine over records with the fields id, account, amount, date (yyyyMMdd) and name.
  */
class ExampleRuleEngine(cryptoManagerConfig: Config, parser: DecoderParser)
  extends RuleEngine[String, JsonObject, String, JsonObject](cryptoManagerConfig, parser) {

  override def processMessageRecord(rawMessage: String): JsonObject = {
    val record = getParser.parseRecord(rawMessage)
    BaseRules.removeWhiteSpacesByRow(record, Array(), true)
    BaseRules.validateRequiredFields(record, Array("id", "account", "amount", "date", "name"))
    BaseRules.transformNumericFields(record, Array("amount"))
    BaseRules.transformDate(record, "date")
    // The encrypted account can be matched in a query; the readable one is masked.
    if (record.has("account"))
      record.addProperty("account_query", queryEncrypt(record.get("account").getAsString))
    BaseRules.maskField(record, "account", 2, 2)
  }

  override def generateRowId(record: JsonObject): (String, String) = ("row_id", record.get("id").getAsString)
}

/**
  * Prints, for each line of the records file, its JSON record and that record encoded back as a fixed-width line.
  */
object Example {
  def main(args: Array[String]): Unit = {
    if (args.length != 4) {
      System.err.println("usage: Example <decoder.json> <encoder.json> <crypto.conf> <records.txt>")
      sys.exit(2)
    }
    val engine = new ExampleRuleEngine(ConfigFactory.parseFile(new File(args(2))), new DecoderParser(args(0)))
    val encoder = new EncoderParser(DecoderParserUtil.getHashMapDefaultMapping(args(1)))
    val records = Source.fromFile(args(3), "UTF-8")
    try {
      for (line <- records.getLines()) {
        val record = RuleRunner.processMessage(engine, line)
        println(record)
        val values = record.entrySet().asScala.filter(_.getValue.isJsonPrimitive)
          .map(entry => entry.getKey -> entry.getValue.getAsString).toMap
        println(encoder.parseRecord(values, "default"))
      }
    } finally {
      records.close()
    }
  }
}
