package com.normelin.shcl.domain.core.rules

import com.normelin.shcl.domain.core.util.Loggable
import com.google.gson.JsonObject

/**
  * Class design to process every record rule engine
  */
object RuleRunner extends Serializable with Loggable {

  /**
    * This function receives a raw message and pass it to the Rule Engine implementation
    * then process the generated json response and add the hashed row id to the json object
    */
  def processMessage(ruleEngine: RuleEngine[String, JsonObject, String, JsonObject], rawMessage: String): JsonObject = {
    var jsonMessage: JsonObject = null
    val currentMethod = BaseRules.currentMethodName()
    val currentClass = BaseRules.currentClassName()

    try {
      jsonMessage = ruleEngine.processMessageRecord(rawMessage)
      val rowId = ruleEngine.generateRowId(jsonMessage)

      // A null row id adds no id property; otherwise only the SHA-256 hash of the value is stored
      // under the name in the first element.
      if (rowId != null) {
        logDebug("Rule engine generated transaction_id => %s".format(rowId))
        jsonMessage.addProperty(rowId._1, BaseRules.hashSha256(rowId._2))
      }

      //Attach raw_data element if there is an error
      if (jsonMessage.has("errors"))
        jsonMessage addProperty("raw_data", rawMessage)
    } catch {
      // Any Throwable from processing, id generation or a null record replaces the partial result
      // with a fresh object holding the raw message and an error mark, so the result is never
      // null.
      case e: Throwable =>
        jsonMessage = new JsonObject
        //Adding raw message
        jsonMessage addProperty("raw_data", rawMessage)
        BaseRules.markError(jsonMessage, "record", "UNEXPECTED_ERROR", "Unexpected error was found %s"
          format e.getMessage, currentClass, currentMethod)
    }

    jsonMessage
  }
}
