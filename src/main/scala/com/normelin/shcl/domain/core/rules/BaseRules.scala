package com.normelin.shcl.domain.core.rules

import java.math.BigInteger
import java.security.MessageDigest
import java.text.{DecimalFormat, DecimalFormatSymbols, ParseException, ParsePosition, SimpleDateFormat}
import java.time.format.DateTimeFormatter
import java.util.{Locale, UUID}

import com.normelin.shcl.domain.core.util.Constants
import com.google.gson.{JsonArray, JsonObject}
import org.joda.time.LocalDateTime
import org.joda.time.format.{DateTimeFormat, DateTimeFormatter => DateTimeFormatterJoda}

import scala.collection.JavaConversions._

/** Group of basic reusable rules that could be applied to each field and its value.
  *
  * Use these rules for quick and easy access to common business logic operation, field validations and conversions
  * against [[com.google.gson.JsonObject]] data source.
  *
  * @usecase def markError(record :JsonObject, field :String, errorReason :String, errorDescription :String, invokedClass :String, invokedMethod :String) :JsonObject
  *          - `record`: entire json register where is the field too look for.
  *          - `field`: field to be search.
  *          - `errorReason`: short error code explaining the error reason.
  *          - `errorDescription`: full error description.
  *          - `invokedClass`: class name that invoke the method.
  *          - `invokedMethod`: method name being executed.
  *        Example:
  *        For reusability this method is commonly used combined with `currentClassName` and `currentMethodName` rules.
  *        {{{
  *         markError(record, field, "INVALID_DATE", "This is the detail message error", currentClassName, currentMethodName)
  *         }}}
  *        In this error example we will produce the next output:
  *        {{{
  *         {
  *         "error_id": "21474f3b-ecd4-4913-a3c0-673feb0f935a",
  *         "errors": [
  *             {
  *                 "error_field": "ssn",
  *                 "error_reason": "INVALID_DATE",
  *                 "error_date": "20180124",
  *                 "error_timestamp": "20180124102742",
  *                 "error_description": "This is the detail message error",
  *                 "error_stage": "com.normelin.bigdata.shcl.domain.rules.EdvRules:validateCardNumber"
  *             } ]
  *         }
  *         }}}
  *        Use this method to identify wrong values. Using common words in `errorReason` field to make easy groups and counts of errors.
  *        Provide a descriptive explanation about the error detected and the values implied.
  *
  * @define ThisIsCommonError Below are some other common error that could occur:
  *         - Empty field error.
  *         - Field parsing error: when the record field couldn't be parsed or casted to String value, probably due to a change
  *         in the format, a data type that couldn't be parsed and should be handled earlier.
  *         - Anything that cannot be processed due to an unexpected error, usually unchecked.
  */
object BaseRules {
  /** Encapsulated method that returns the current executing method name. */
  def currentMethodName() :String = Thread.currentThread.getStackTrace()(2).getMethodName
  /** Encapsulated method that returns the current executing class name. */
  def currentClassName() : String = Thread.currentThread.getStackTrace()(2).getClassName

  /* Common Validators: to be use as filter, checking validity of values against pre-execution conditions
  --------------------------------------------------------------------------------------------------------------------*/
  /** Search a custom named field and if present duplicates it into another field with a new name.
    *
    * Use this method to duplicate a field into another with and alternative name. Keeping the original provided value.
    * Identifies common errors while mapping to alternative output names or structures.
    *
    * $ThisIsCommonError
    *
    * @param originfieldName field to be duplicated. Should be contained as a property inside the `record` json object.
    * @param duplicateFieldName alternative name for the data field.
    */
  def duplicateField(record: JsonObject, originfieldName: String, duplicateFieldName: String): JsonObject = {
    // check if the field is present as a record property
    if (record.has(originfieldName)){
      // identifies empty values for the identified field
      if (record.get(originfieldName).isJsonNull || record.get(originfieldName).getAsString.isEmpty) {
        // A JSON null or a zero-length value counts as empty. A value of blanks is copied.
        val errorDescription = "Following required field is empty: %s".format(originfieldName)
        // An empty value is marked and not copied, so duplicateFieldName stays absent.
        markError(record, originfieldName, "EMPTY_FIELD", errorDescription, currentClassName, currentMethodName)
      } else
        record.add(duplicateFieldName, record.get(originfieldName))
    }
    else{
      val errorDescription = "Following required field is missing: %s".format(originfieldName)
      markError(record, originfieldName, "MISSING_FIELD", errorDescription, currentClassName, currentMethodName)
    }
    record
  }
  /** Adds an error as a property of a json object record.
    *
    * == Example ==
    *  {{{
    *     val record: JsonObject = new JsonObject
    *     markError(record, "ssn", "INVALID_DATE", "This is the detail message error", currentClassName, currentMethodName)
    *  }}}
    *
    * The previous example will build the following output:
    * {{{
    * {
    *  "error_id": "21474f3b-ecd4-4913-a3c0-673feb0f935a",
    *  "errors": [
    *      {
    *          "error_field": "ssn",
    *          "error_reason": "INVALID_DATE",
    *          "error_date": "20180124",
    *          "error_timestamp": "20180124102742",
    *          "error_description": "This is the detail message error",
    *          "error_stage": "com.normelin.bigdata.shcl.domain.rules.EdvRules:validateCardNumber"
    *      } ]
    *  }
    * }}}
    *
    * @param record json object to be altered with the new error message(s). Error array could have multiple errors if not contain this field, a new array will be created, with a new UUID.
    * @param field name of the field that will be assigned in `error_field` that caused the error/invalidation
    * @param errorReason common short message used to group and count occurrences of error types. E.g. MISSING_FIELD, DATE_ERROR, EMPTY_FIELD.
    * @param errorDescription detailed description of the error; explain the error that occurred. E.g. "Field X is missing", "Amount(Y) It's not a Number"
    * @param invokedClass name of the class where the alter method is being invoked. In order to provide the stage where the error is being Thrown/Tracked. Use as auxiliary method [[currentClassName]].
    * @param invokedMethod name of the method where the alter method is being invoked. Use as auxiliary method [[currentMethodName]].
    * @return the same `record` with the altered error message(s), an array of `errors`, plus the `error_id` metadata (for tracking purposes).
    */
  def markError(record: JsonObject, field: String, errorReason: String, errorDescription: String, invokedClass: String, invokedMethod: String): JsonObject = {
    // creates or retrieves the current error array
    var errors: JsonArray = new JsonArray
    val jsonError: JsonObject = new JsonObject
    // One clock reading feeds both error_date and error_timestamp, so the two always agree.
    val today: LocalDateTime = LocalDateTime.now()
    val dateFormatter: DateTimeFormatterJoda  = DateTimeFormat.forPattern(Constants.DATE_FORMAT_LARGE)
    val timestampFormatter: DateTimeFormatterJoda = DateTimeFormat.forPattern(Constants.TIMESTAMP_FORMAT_LARGE)

    // validates if the record already has errors
    if (record.has("errors")) {
      // retrieves current error array
      errors = record.get("errors").getAsJsonArray
    } else {
      // keeps the new error array and creates a new error id field for tracking the error
      record.addProperty("error_id", UUID.randomUUID().toString)
    }

    jsonError.addProperty("error_field", field)
    jsonError.addProperty("error_reason", errorReason)
    jsonError.addProperty("error_date", today.toString(dateFormatter))
    jsonError.addProperty("error_timestamp", today.toString(timestampFormatter))
    jsonError.addProperty("error_description", errorDescription)
    jsonError.addProperty("error_stage", "%s:%s".format(invokedClass, invokedMethod))
    // add the error object into the array
    errors.add(jsonError)
    // assigns the updated array value
    record.add("errors", errors)
    // return the resulting updated json object
    record
  }
  /** Return true when the `record` contains any of the provided arguments in `requiredFields`, as an error field `error_field` of the `errors` array property.
    *
    * Use this filter to omit logic over fields that already contain an error.
    *
    * @param record the source [[com.google.gson.JsonObject]] to evaluate its `errors` array property.
    * @param requiredFields field names array to validate if contains an error. Multiple fields are treated as OR.
    * @return true if the given source record contains an error on any of the specified fields. False otherwise.
    */
  def hasErrors(record: JsonObject, requiredFields: Array[String]): Boolean = {
    var errors: JsonArray = new JsonArray
    var hasError = false
    //iterate all errors and skip the required fields check once a match is found
    //if an errors array is present, check for the required field
    if (record.has("errors")) {
      errors = record.get("errors").getAsJsonArray
      // Each error must carry a string error_field. With no errors property or an empty
      // requiredFields array the result is false.
      for (error <- errors) {
        // Once a match is found, the remaining errors are not compared.
        if(!hasError) {
          for (field <- requiredFields){
            // Field names match ignoring case.
            if (error.getAsJsonObject.get("error_field").getAsString.equalsIgnoreCase(field)) {
              hasError = true
            }
          }
        }
      }
    }
    hasError
  }

  /** Returns a new json object with `missing_catalogs` plus the record key values:
   * `source_record`,
   * `row_id`,
   * `process_date`,
   * `process_month`,
   * `date`,
   * If any of the fields causes an exception (missing or invalid format), those are omitted but the error is tracked via markError function.
   *
   * @param record originating json object to create from. It must contains the field `missing_catalogs`.
   */
  def mapMissingCatalog(record: JsonObject): JsonObject = {
    val generated: JsonObject = new JsonObject
    var field = "missing_catalogs"

    // field is advanced before each step so the catch can name the key that failed. Keys copied
    // before the failure stay in generated. A missing key makes get return null, and the call on
    // it throws.
    try {
      generated.add(field,record.get(field).getAsJsonArray)
      field = "source_record"
      generated.add(field,record)
      field = "row_id"
      generated.addProperty(field,record.get(field).getAsString)
      field = "process_date"
      generated.addProperty(field,record.get(field).getAsString)
      field = "process_month"
      generated.addProperty(field,record.get(field).getAsString)
      field = "date"
      generated.addProperty(field,record.get(field).getAsString)
    }
    catch{
      case e :Throwable =>
        val errorMessage = "Exception handling field '%s'. %s".format(field, e.getMessage)
        // The error is marked on the source record, not on generated, which is still returned with
        // whatever was copied.
        markError(record, field, "INVALID_FIELD", errorMessage, currentClassName, currentMethodName)
    }
    generated
  }
  /** Evaluate if the given `record` has the key `missing_catalogs`, in order for the record to be contained as an error.
   * Once confirmed, if not present, it tracks an error indicating the missing key field `missing_catalogs`.
   *
   * @param record json object record that should contain the `missing_catalogs` key property.
   * @return true for valid `record` that contains the `missing_catalogs` property, false for missing.
   */
  def hasMissingCatalogs(record: JsonObject): Boolean = {
    var hasMissing =false
    val field = "missing_catalogs"
    // Returns true when the key is present. Only its absence is marked as an error.
    if (record.has(field))
      hasMissing = true
    else
      markError(record, field, "MISSING_FIELD", "Following required field is missing: %s".format(field), currentClassName, currentMethodName)
    hasMissing
  }

  /* General Use function
---------------------------------------------------------------------------------------------------------------------*/
  /** returns the hashed message in SHA-256 algorithm */
  def hashSha256(message : String):String = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(message.getBytes("UTF-8"))))
  /** Returns the current date and time formatted with the given pattern */
  def now(format :String):String ={
    val date : LocalDateTime = LocalDateTime.now()
    val formatDate : DateTimeFormatterJoda = DateTimeFormat.forPattern(format)
    date.toString(formatDate)
  }

  /* Transformation Rules: intermediate process that performs data transformation and alterations.
---------------------------------------------------------------------------------------------------------------------*/
  /** Mask a field with asterisks "*" retaining only the values indicated in the arguments.
    *
    * Use this method to mask a field with a custom number of visible first-end digits.
    *
    *
    * @param record json document usually representing a single entity/register.
    * @param field name of the field to be masked. Important that this field is configured as String
    * @param ini number of first digits, of the original field value, to be preserved.
    * @param end number of end digits, of the original field value, to be preserved.
    * @return JsonObject with the field value masked with asterisks "*".
    */
  def maskField(record: JsonObject, field: String, ini: Int, end: Int): JsonObject ={
    // validates if the record has a field property.
    if (record.has(field)){
      try{
        // retrieves the current field, original value.
        val originalField: String = record.get(field).getAsString()
        //building of the string that would replace the old value
        val maskedField: StringBuffer = new StringBuffer(originalField)
        val len: Int = maskedField.length()
        // Example: "1234567890" with ini 4 and end 2 has length 10, giving 4 asterisks and
        // "1234****90". When ini + end equals the length, nothing is masked.
        val stringMask: String = List.fill(len - ini - end)("*").mkString
        // When ini + end exceeds the length, replace throws and the catch below marks
        // INVALID_FIELD, leaving the value unmasked.
        maskedField.replace(ini, len - end, stringMask)
        // assigns the new value, replacing the original one
        record.addProperty(field, maskedField.toString)
      }catch {
        case e :Throwable =>
          val errorMessage = "Exception handling field '%s'. %s".format(field, e.getMessage)
          markError(record, field, "INVALID_FIELD", errorMessage, currentClassName, currentMethodName)
      }
    }
    else {
      val errorMessage = "Following required field is missing: %s".format(field)
      markError(record, field, "MISSING_FIELD", errorMessage, currentClassName, currentMethodName)
    }
    record
  }
  /** Remove zeros to the left to remove (padding zeros) `0` of a numeric field passed as argument maintaining it as a numeric value.
    *
    * @param record JsonObject that is the originator of the field and value to remove padding.
    * @param field name of the field that will be stripped of padding zeros. Make sure that the field has any padding zeros, ignoring fields will end up with its original value.
    * @return JsonObject with the new alter value.
    */
  def removeNumericPadding(record: JsonObject, field: String): JsonObject ={
    if (record.has(field)){
      // Trimming first lets "  007" reduce to "7".
      var fieldValue: String = record.get(field).getAsString.trim
      // Strips leading zeros, but the lookahead keeps a final zero: "00120" becomes "120" and
      // "000" becomes "0". A zero before a decimal point is also dropped, so "0.50" becomes ".50".
      fieldValue = fieldValue.replaceAll("^0+(?!$)", "")
      record.addProperty(field, fieldValue)
    } else {
      val errorMessage = "Following required field is missing: %s".format(field)
      markError(record, field, "MISSING_FIELD", errorMessage, currentClassName, currentMethodName)
    }
    record
  }
  /** Remove white spaces from a specific given field that belongs to the `record` JsonObject and assign it the new value (without spaces).
    *
    * @param record JsonObject that is the originator of the field and value to remove spaces.
    * @param field name of the field that will be stripped of white spaces. Make sure that the field has white spaces, ignoring fields will end up with its original value.
    * @return JsonObject with the new alter value.
    */
  def removeWhiteSpacesByField(record: JsonObject, field: String):JsonObject ={
    if (record.has(field)){
      val fieldValue = record.get(field)
      // JSON null values, objects and arrays are left as they are.
      if (fieldValue.isJsonPrimitive){
        // Skipping errors keeps the tracked error array intact when a whole row is trimmed.
        if (field != "errors")
        // Only leading and trailing whitespace is removed; inner spaces stay.
        record.addProperty(field, fieldValue.getAsString.trim)
      }
    } else {
      val errorMessage = "Following required field is missing: %s".format(field)
      markError(record, field, "MISSING_FIELD", errorMessage, currentClassName, currentMethodName)
    }
    record
  }
  /** Perform and execute a {{{map(..)}}} of a [[com.normelin.shcl.domain.core.rules.BaseRules.removeWhiteSpacesByField]] over the whole JsonObject `record` excluding those fields
    * that must be omitted and preserved their original value.
    * @param record JsonObject from where the filed/value white spaces will be removed.
    * @param arrayFields array of fields to be omitted or excluded of the white space deletion.
    * @param everythingExceptTheseFields true removes every white space of all `record` fields EXCEPT to those provided in `arrayFields`.
    *                            False removes the white spaces ONLY over the fields provided in `arrayFields`.
    * @return JsonObject that it's the same as provided in the argument but without the specified white spaces in in the new values.
    * @note This method is helpful for massive padding space removal without mapping each field and programming each one.
    */
  def removeWhiteSpacesByRow(record :JsonObject, arrayFields :Array[String], everythingExceptTheseFields :Boolean) : JsonObject = {
    // Every step mutates and returns the same record, so the fold's accumulator is always record
    // itself.
    record.entrySet().foldLeft(record) {
      (jsonResult, recordProperty) => {
        val key = recordProperty.getKey
        // true trims every key not listed; false trims only the listed keys.
        if (everythingExceptTheseFields) {
          if (!arrayFields.contains(key)) removeWhiteSpacesByField(jsonResult, key)
        } else if (arrayFields.contains(key)) removeWhiteSpacesByField(jsonResult, key)
        record
      }
    }
  }
  /** Converts a field value of the `record` JsonObject to a numeric data type (Double). Provided the string numeric value.
    *
    * @param record JsonObject that is the originator of the field for casting.
    * @param field name of the field that will be converted into numeric with decimal scale. Make sure that the field has a numeric string to be cast.
    * @return JsonObject with the converted alter value.
    */
  def convertToNumber(record: JsonObject, field: String):JsonObject ={
    if (record.has(field)){
      val fieldValue = record.get(field).getAsString.trim
      try {
        record.addProperty(field, fieldValue.toDouble)
      } catch {
        case e: NumberFormatException =>
          val errorMessage = "Numeric amount %s for field '%s' is not a valid number. %s".format(fieldValue, field, e.getMessage)
          markError(record, field, "INVALID_AMOUNT", errorMessage, currentClassName, currentMethodName)
      }
    } else {
      val errorMessage = "Following required field is missing: %s".format(field)
      markError(record, field, "MISSING_FIELD", errorMessage, currentClassName, currentMethodName)
    }
    record
  }
  /** Format a field as a `Double` type with the provided number max fraction decimal digits. Removing hanging zeros to the left.
    *
    * @param record JsonObject that is the originator of the field and value to format.
    * @param field name of the field that will be formatted. Make sure that the field has a string numeric value.
    * @param maxFractionDigit maximum number of decimal numbers for the numeric value. By default 2.
    * @return JsonObject with the new altered value.
    */
  def formatNumber(record: JsonObject, field: String, maxFractionDigit :Int = 2): JsonObject={
    if (record.has(field)) {
      try {
        // The separator is set explicitly so the output uses "." whatever the default locale of
        // the JVM.
        val decimalSeparator: Char ='.'
        // "0.00" forces two fraction digits, so 7.5 is written "7.50" and 0.125 rounds to "0.12"
        // under the default half-even rounding. The pattern has no grouping, so no thousands
        // separators appear.
        val format: DecimalFormat = getDecimalFormat("0.00", decimalSeparator, maxFractionDigit)
        val recordValue = record.get(field).getAsString
        // validates if it's a decimal number
        if (recordValue.matches("^-?\\d*\\.\\d+")) {
          val value = recordValue.replaceFirst("^0+(?!$)", "")
          record.addProperty(field, format.format(value.toDouble))
        }
        else {
          val errorMessage = "Numeric amount %s for field '%s' is not a valid decimal number".format(recordValue, field)
          markError(record, field, "INVALID_AMOUNT", errorMessage, currentClassName, currentMethodName)
        }
      } catch {
        case e: NumberFormatException => {
          val errorMessage = "It's impossible execute 'formatNumber' because it's not a numeric character '%s'. %s".format(field, e.getMessage)
          markError(record, field, "INVALID_AMOUNT", errorMessage, currentClassName, currentMethodName)
        }
        case e :Throwable =>{
          val errorMessage = "Exception handling field '%s'. %s".format(field, e.getMessage)
          markError(record, field, "INVALID_FIELD", errorMessage, currentClassName, currentMethodName)
        }
      }
    } else {
      val errorMessage = "Following required field is missing: %s".format(field)
      markError(record, field, "MISSING_FIELD", errorMessage, currentClassName, currentMethodName)
    }
    record
  }
  /** Returns a Decimal format object specifying the format and number of decimal numbers.
    * Using the provided aux params `decimalOperator` and `maxFractionDigit`.
    *
    * @param format decimal format pattern.
    * @param decimalOperator character used as decimal separator.
    * @param maxFractionDigit maximum number of fraction digits.
    * @return the configured decimal format.
    */
  private def getDecimalFormat(format: String, decimalOperator:Char, maxFractionDigit:Int):DecimalFormat ={
    val decimalFormat:DecimalFormat = new DecimalFormat(format)
    // The symbols obtained here are a copy, so the changed separator only takes effect once they
    // are set back on the format.
    val decimalFormatSymbol: DecimalFormatSymbols = decimalFormat.getDecimalFormatSymbols
    decimalFormatSymbol.setDecimalSeparator(decimalOperator)
    decimalFormat.setDecimalFormatSymbols(decimalFormatSymbol)
    // A value below 2 also lowers the minimum of two fraction digits set by the "0.00" pattern,
    // since the minimum cannot exceed the maximum.
    decimalFormat.setMaximumFractionDigits(maxFractionDigit)
    decimalFormat
  }
  /** Receive a string that represent a number, and convert it in a number decimal */
  def convertDecimalFormat(amountToConvert: String , numberDecimal: Int) : Double = {
    val lengthAmount: Int = amountToConvert.length
    // Zero-padding pattern for the decimal side, e.g. "%02d" when numberDecimal is 2.
    val formatDecimal:String = "%0"+numberDecimal+"d"
    var numericSide:String = ""
    var decimalSide:String = ""
    var stringDecimal:String = ""
    if (lengthAmount <= numberDecimal) {
      // Input no longer than numberDecimal is all decimals. "5" with 2 is padded by "%02d" to
      // "05", giving 0.05, and an empty string gives 0.0. Non-digit input throws
      // NumberFormatException to the caller.
      val digits:Int = if (amountToConvert.isEmpty) 0 else Integer.parseInt(amountToConvert)
      numericSide = "0"
      decimalSide = String.format(formatDecimal, digits.asInstanceOf[Object])
      stringDecimal = "%s.%s".format(numericSide, decimalSide)
    } else {
      numericSide = amountToConvert.substring(0, lengthAmount - numberDecimal)
      decimalSide = amountToConvert.substring(lengthAmount - numberDecimal, lengthAmount)
      stringDecimal = "%s.%s".format(numericSide, decimalSide)
    }
    stringDecimal.toDouble
  }
  /** Converts a String date of format: date: yyyyMMdd in different String date of format: yyyy-MM-dd */
  def transformDate(record: JsonObject, field: String): JsonObject = {
    var generalDate : String = null

    if (record.has(field)){
      generalDate = record.get(field).getAsString

      try {
        // Fixed layout: the first eight characters hold year, month and day. Later characters are
        // ignored, and shorter input throws and is marked INVALID_FIELD below. Trimming allows a
        // two-digit year padded with spaces, so "  180124" becomes "2018-01-24".
        var year: String = generalDate.substring(0, 4).trim
        val month: String = generalDate.substring(4, 6).trim
        val day: String = generalDate.substring(6, 8).trim

        // Two-digit years are always taken as 20xx.
        if (year.length() == 2) {
          year = s"20$year"
        }

        if (day.equalsIgnoreCase("00") || month.equalsIgnoreCase("00") || year.equalsIgnoreCase("0000") || day.equalsIgnoreCase("") || month.equalsIgnoreCase("") || year.equalsIgnoreCase("")) {
          // The field is cleared to null before the error is marked. The description still shows
          // the original text held in generalDate.
          record.add(field, null)
          val errorDescription = "Day, Month or Year is empty field in input date %s on field '%s'".format(generalDate, field)
          markError(record, field, "INVALID_DATE", errorDescription, currentClassName, currentMethodName)
        } else {
          // Example: "20180124" becomes "2018-01-24".
          record.addProperty(field, "%s-%s-%s".format(year, month, day))
        }
      }
      catch{
        case e :Throwable =>
          val errorMessage = "Exception handling field '%s'. %s".format(field, e.getMessage)
          markError(record, field, "INVALID_FIELD", errorMessage, currentClassName, currentMethodName)
      }
    } else {
      val errorMessage = "Following required field is missing: %s".format(field)
      markError(record, field, "MISSING_FIELD", errorMessage, currentClassName, currentMethodName)
    }
    record
  }
  /* Converts a String timestamp of format: date: yyyyMMdd and a string of format: hour: hhmmss in different
 * String timestamp of format: yyyy-MM-dd hh:mm:ss.mmm
 */
  def transformTimestamp(record: JsonObject, dateField: String, hourField: String): JsonObject = {
    var generalDate : String = null
    var generalHour : String = null


    if (record.has(dateField) && record.has(hourField)){
      generalDate = record.get(dateField).getAsString
      generalHour = record.get(hourField).getAsString

      try {
        // Validar Hora por defecto de la transacción
        if(generalHour.equalsIgnoreCase("      ")){
          generalHour="000000"
        }

        var year: String = generalDate.substring(0, 4).trim
        val month: String = generalDate.substring(4, 6).trim
        val day: String = generalDate.substring(6, 8).trim
        val hour: String = generalHour.substring(0, 2).trim
        val minutes: String = generalHour.substring(2, 4).trim
        val seconds: String = generalHour.substring(4, 6).trim

        if (year.length() == 2) {
          year = s"20$year"
        }

        if (day.equalsIgnoreCase("00") || month.equalsIgnoreCase("00") || year.equalsIgnoreCase("0000") || day.equalsIgnoreCase("") || month.equalsIgnoreCase("") || year.equalsIgnoreCase("")) {
          record.add(dateField, null)
          val errorDescription = "Day, Month or Year is empty field in input date %s on field '%s'".format(generalDate, dateField)
          markError(record, dateField, "INVALID_DATE", errorDescription, currentClassName, currentMethodName)
        } else {
          // Example: date "20180124" with hour "102742" becomes "2018-01-24 10:27:42.000" in
          // dateField. hourField is left unchanged.
          record.addProperty(dateField, "%s-%s-%s %s:%s:%s".format(year, month, day, hour, minutes, seconds)+".000")
        }
      }
      catch{
        case e :Throwable =>
          // The message carries the raw date and hour values, not the field names.
          val errorMessage = "Exception handling field '%s' or '%s'. %s".format(generalDate, generalHour, e.getMessage)
          markError(record, dateField, "INVALID_FIELD", errorMessage, currentClassName, currentMethodName)
      }
    }
    else{
      // A missing date or hour field is marked once, on dateField.
      val errorMessage = "Following required field is missing: '%s' and the field %s no exists".format(dateField, hourField)
      markError(record, dateField, "MISSING_FIELD", errorMessage, currentClassName, currentMethodName)
    }
    record
  }

  /* Validate rules: rules that verify field values and raise error when the value is incorrect.
  ---------------------------------------------------------------------------------------------------------------------*/
  /** Validates a field card number: cardNumberField. The validation depends on the card type (identified by another property: typeCardNumberField).
    * A second property field is needed, in the same json document, `typeCardNumberField` that holds the code type for the card.
    * Currently this properties types are accepted:
    * - "003" for Visa, card number should have a len of 16 positions.
    * - "010" for Amex, card number should have a len of 15 positions.
    *
    * Any other value for property: `typeCardNumberField` in the record will be tracked as an Error.
    *
    * The numeric format is also validated for the card number field, any format and/or alphanumeric
    * characters will be marked as error.
    *
    * When the card number validates accept Tracks the card number as `card_bine` property. `card_bine`: are the first 6 digits of cardNumber.
    *
    * @param record JsonObject originator of the fields to be validated and evaluated.
    * @param cardNumberField name of the field for card that will be validated.
    * @param typeCardNumberField code of the card type that will accompany the field
    */
  def  validateCardNumber(record: JsonObject, cardNumberField: String, typeCardNumberField: String): JsonObject = {
    // Captured once at entry so every error below reports validateCardNumber as its stage.
    val currentMethod: String = currentMethodName
    val currentClass: String = currentClassName
    // auxiliar variable names and field values.
    var cardNumber: String = null


    var cardNumberLen: Int = 0

    var idCardType: String = null

    // Checks if the fields(s) to be validated exists as property for the record.
    if (record.has(cardNumberField) && record.has(typeCardNumberField)) {
      // checks if the value for the field is empty.
      cardNumber = record.get(cardNumberField).getAsString.trim
      // The length is taken after trimming, so surrounding blanks do not count toward 16 or 15.
      cardNumberLen = cardNumber.length
      idCardType = record.get(typeCardNumberField).getAsString.trim

      // Empty is checked first, so a blank value is reported as EMPTY_FIELD rather than failing
      // the numeric check.
      if (cardNumber.isEmpty) {
        val errorDescription = "Following required field is empty: %s".format(cardNumberField)
        markError(record, cardNumberField, "EMPTY_FIELD", errorDescription, currentClass, currentMethod)
      }
      else {
        // checks for numeric format
        if (cardNumber.matches("^\\d+$")) {
          // check for card type; card length
          if (idCardType.equalsIgnoreCase("003")) {
            // VISA validation
            if (cardNumberLen != 16) {
              val errorMessage: String = "Visa Card Number is incorrect: %s on field: %s".format(cardNumber, cardNumberField)
              markError(record, cardNumberField, "INVALID_CARD", errorMessage, currentClass, currentMethod)
            }
            else {
              // add extra property
              record.addProperty("card_bine", cardNumber.substring(0, 6))
            }
          }
          else if (idCardType.equalsIgnoreCase("010")) {
            // AMEX validation
            if (cardNumberLen != 15) {
              val errorMessage: String = "AMEX Card Number is incorrect: %s on field: %s".format(cardNumber, cardNumberField)
              markError(record, cardNumberField, "INVALID_CARD", errorMessage, currentClass, currentMethod)
            }
            else {
              // card_bine takes the first six digits, as in the Visa branch, and is set only when
              // the length matches the type. For example, "123456789012345" with type "010" gives
              // "123456".
              record.addProperty("card_bine", cardNumber.substring(0, 6))
            }
          }
          else {
            // card type not recognized
            val errorMessage: String = "This Card Number does not belong to Visa nor AMEX format: %s".format(idCardType)
            // An unrecognised type code is marked on the type field, and no card_bine is added.
            markError(record, typeCardNumberField, "INVALID_CARD", errorMessage, currentClass, currentMethod)
          }
        }
        else {
          // if it's validation is not numeric
          val errorMessage: String = "Card Number %s has not a numeric format. %s".format(cardNumberField, cardNumber)
          markError(record, cardNumberField, "INVALID_CARD", errorMessage, currentClass, currentMethod)
        }
      }
    }
    else {
      // one of the required fields is missing, tracked on the card type field
      val errorMessage: String = "Following required field is missing: %s".format(typeCardNumberField)
      // Also reached when only the card number field is missing; the error is then still recorded
      // on the type field.
      markError(record, typeCardNumberField, "MISSING_FIELD", errorMessage, currentClass, currentMethod)
    }
    record
  }
  /** Validates a field account number: accountNumberField. Both the account field and the card type field (typeCardNumberField) must be present.
    * The account number must not be empty and must have a numeric format, otherwise an error is tracked.
    *
    * @param record JsonObject originator of the fields to be validated and evaluated.
    * @param accountNumberField name of the field for account that will be validated.
    * @param typeCardNumberField code of the card type that will accompany the field
    */
  def validateAccountNumber(record: JsonObject, accountNumberField: String, typeCardNumberField: String) : JsonObject = {
    val currentMethod:String = currentMethodName
    val currentClass:String = currentClassName
    var accountNumber: String = null
    var idCardType: String = null

    // Checks if the fields(s) to be validated exists as property for the record.
    if (record.has(accountNumberField) && record.has(typeCardNumberField)) {
      // checks if the value for the field is empty.
      accountNumber = record.get(accountNumberField).getAsString.trim()
      idCardType = record.get(typeCardNumberField).getAsString.trim()

      // Digits of any length are accepted. The card type field only has to be present.
      if (accountNumber.isEmpty) {
        val errorDescription: String = "Following required field is empty: %s".format(accountNumberField)
        markError(record, accountNumberField, "EMPTY_FIELD", errorDescription, currentClass, currentMethod)
      }
      else {
        // checks for numeric format
        if (accountNumber.matches("^\\d+$")) {
          // numeric account numbers are accepted as they are
        } else {
          // if it's validation is not numeric
          val errorMessage: String = "Card Number %s has not a numeric format. %s".format(accountNumberField, accountNumber)
          // Account errors share the INVALID_CARD reason with card errors, so counts by reason
          // combine both.
          markError(record, accountNumberField, "INVALID_CARD", errorMessage, currentClass, currentMethod)
        }
      }
    } else {
      // one of the required fields is missing, tracked on the card type field
      val errorMessage: String = "Following required field is missing: %s".format(typeCardNumberField)
      // Also reached when only the account field is missing; the error is still recorded on the
      // type field.
      markError(record, typeCardNumberField, "MISSING_FIELD", errorMessage, currentClass, currentMethod)
    }
    record
  }

  /** Validates that a non null field value can be parsed strictly with the given date format.
    *
    * @param record JsonObject originator of the field to be validated.
    * @param field name of the date field.
    * @param format date pattern the value must follow.
    * @return the same record, with an error tracked when the value is invalid or the field is missing.
    */
  def validateDate(record: JsonObject, field: String, format: String): JsonObject = {
    if (record.has(field)) {
      // JSON null values pass without an error.
      if (!record.get(field).isJsonNull) {
        val basicDate: String = record.get(field).getAsString.trim

        try {
          // A new formatter is built per call, since SimpleDateFormat holds parse state and cannot
          // be shared across threads.
          val simpleDateFormat = new SimpleDateFormat(format)
          
          // Non-lenient parsing rejects out-of-range parts, such as month 13, instead of rolling
          // them over into the next year.
          simpleDateFormat.setLenient(false)
          // Parsing with a position shows whether the whole value was read, so text left after a
          // valid date is rejected as well as a value that does not start with one.
          val position = new ParsePosition(0)
          if (simpleDateFormat.parse(basicDate, position) == null || position.getIndex != basicDate.length)
            throw new ParseException("Unparseable date: \"%s\"".format(basicDate), position.getIndex)
        }
        catch {
          case e: ParseException =>
            val errorMessage: String = "Error parsing date format for value: %s in field '%s'. %s".format(basicDate, field, e.getMessage)
            markError(record, field, "INVALID_DATE", errorMessage, currentClassName, currentMethodName)
          // An invalid pattern in format lands here and is marked INVALID_FIELD rather than
          // INVALID_DATE.
          case e: Throwable =>
            val errorMessage: String = "Exception handling field:  %s on field: %s %s".format(field, field, e.getMessage)
            markError(record, field, "INVALID_FIELD", errorMessage, currentClassName, currentMethodName)
        }
      }
    } else {
      val errorMessage: String = "Following required field is missing: %s".format(field)
      markError(record, field, "MISSING_FIELD", errorMessage, currentClassName, currentMethodName)
    }

    record
  }
  /** Converts a date field into a new field with the given output format, keeping the original field.
    * If isDateTimeFormat is false the original field is assumed to hold only a day and the default time
    * 00:00:00.000 is appended before parsing */
  def transformDateNewFormat(record: JsonObject, dateField: String, isDateTimeFormat: Boolean, nameNewField: String, formatOutput: String): JsonObject = {
    val currentMethod: String = currentMethodName
    val currentClass: String = currentClassName
    var basicDate: String = null


    try {
      // A missing dateField adds no new field and marks no error.
      if (record.has(dateField)) {
        basicDate = record.get(dateField).getAsString
        if (!isDateTimeFormat) {
          // A day-only value is completed with midnight so it can be read with the timestamp
          // pattern. With this suffix it must then fit Constants.TIMESTAMP_FORMAT_LARGE exactly.
          basicDate = basicDate + " 00:00:00.000"
        }
        val dateFormatInput: DateTimeFormatter = DateTimeFormatter.ofPattern(Constants.TIMESTAMP_FORMAT_LARGE)
        val dateFormatOutput: DateTimeFormatter = DateTimeFormatter.ofPattern(formatOutput)
        val date: java.time.LocalDateTime = java.time.LocalDateTime.parse(basicDate, dateFormatInput)
        val dateResult: String = date.format(dateFormatOutput)
        // The original dateField keeps its value; the result goes only to nameNewField.
        record.addProperty(nameNewField, dateResult)
      }
    } catch {
      // Parse failures and an invalid formatOutput pattern are both marked INVALID_DATE on
      // dateField.
      case e: Throwable =>
        val errorMessage: String = "It's impossible to process this date. %s".format(e.getMessage)
        markError(record, dateField, "INVALID_DATE", errorMessage, currentClass, currentMethod)
    }
    record
  }

  /** Tracks an error for each of the given fields that is missing or empty in the record.
    *
    * @param record JsonObject to be validated.
    * @param listFields names of the required fields.
    * @return the record with the errors tracked.
    */
  def validateRequiredFields(record: JsonObject, listFields : Array[String]) : JsonObject = {
    // Each step returns the same record, so errors from all listed fields accumulate on it.
    listFields.foldLeft(record)
    {
      (jsonRecord, field) => {
        if(jsonRecord.has(field)){
          // A JSON null or a zero-length value counts as empty; a value of blanks passes.
          if(jsonRecord.get(field).isJsonNull || jsonRecord.get(field).getAsString.isEmpty){
            markError(jsonRecord, field, "EMPTY_FIELD", "Following required field is empty: %s".format(field), currentClassName, currentMethodName)
          }
          else
            record
        }
        else
          markError(jsonRecord, field, "MISSING_FIELD", "Following required field is missing: %s".format(field), currentClassName, currentMethodName)
      }
    }
  }

  /**
    * Delete fields that it is no to necessary in fields json vplus frame
    * */
  def removeFields(vplusRecord: JsonObject, removeFields: Array[String]): Unit = {

    removeFields.foldLeft(vplusRecord)
    {
      (jsonResult, field) => {
        // Keys not present are skipped. The record is changed in place and nothing is returned.
        if(jsonResult.has(field))
          jsonResult.remove(field)
        jsonResult
      }
    }
  }

  /** Removes left padding zeros and formats each of the given numeric fields with two decimals.
    * Values without a decimal point are read as having their last two digits as decimals.
    */
  def transformNumericFields(vplusRecord: JsonObject, numericFields: Array[String]): JsonObject = {
    var fieldValue: String = null
    val currentMethod: String = currentMethodName
    val currentClass: String = currentClassName

    try {
      for (i <- 0 to numericFields.length - 1) {
        val field: String = numericFields(i)

        // Missing fields and JSON null values are skipped without marking an error.
        if (vplusRecord.has(field)) {
          if (!vplusRecord.get(field).isJsonNull) {
            fieldValue = vplusRecord.get(field).getAsString.trim

            // Each field has its own catch, so a failure is marked on that field and the remaining
            // fields are still processed.
            try {
              // Values with a decimal point are taken as already scaled. Values without one are
              // read as having their last two digits as decimals. Only unsigned values match this
              // pattern.
              if (fieldValue.matches("\\d*\\.\\d+")) {
                removeNumericPadding(vplusRecord, field) //remueve zeros a la izquierda
                formatNumber(vplusRecord, field)
              }
              else {
                removeNumericPadding(vplusRecord, field) //remueve zeros a la izquierda
                // fieldValue still holds the trimmed text read before the padding was removed, so
                // the padded form is split here. "0012345" becomes 123.45, which formatNumber then
                // writes as "123.45". The double is written as plain text with two decimals, so
                // "0012300" gives "123.00" and large values are never in scientific notation.
                vplusRecord.addProperty(field, "%.2f".formatLocal(Locale.ROOT, convertDecimalFormat(fieldValue, 2)))
                formatNumber(vplusRecord, field)
              }
            }
            catch {
              case e: Throwable =>
                val errorMessage: String = "Exception handling field:  %s on field: %s %s".format(fieldValue, field, e.getMessage)
                markError(vplusRecord, field, "INVALID_FIELD", errorMessage, currentClass, currentMethod)
            }
          }
        }
      }
      vplusRecord
    }catch{
      // Errors that escape the per-field handling are marked under the field name "frame", and the
      // record is still returned.
      case e: Throwable =>
        val errorMessage: String = "Exception handling field because the field frame is invalid: . %s".format(e.getMessage)
        markError(vplusRecord, "frame", "INVALID_FIELD", errorMessage, currentClass, currentMethod)
    }
  }
}
