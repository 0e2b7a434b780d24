/*
 * Tests for the rule helpers that check, convert, mask, copy and remove fields of a JSON record.
 * Each failure is recorded through markError into the record's errors array rather than thrown.
 * Most tests therefore compare the full ordered list of (field, reason) pairs through errorsOf.
 */
package com.normelin.shcl.domain.core.rules

import com.google.gson.{JsonObject, JsonParser}
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class BaseRulesTest {
  import BaseRules._

  private def json(text: String): JsonObject = JsonParser.parseString(text).getAsJsonObject

  /** (error_field, error_reason) of each tracked error, in order */
  private def errorsOf(record: JsonObject): Seq[(String, String)] =
    // A record with no errors array gives an empty list, so "no errors" can be asserted by
    // equality.
    if (!record.has("errors")) Seq()
    else record.getAsJsonArray("errors").asScala.map(_.getAsJsonObject).map(e =>
      (e.get("error_field").getAsString, e.get("error_reason").getAsString)).toSeq

  @Test def markErrorKeepsOneIdAndAccumulatesErrors(): Unit = {
    val record = new JsonObject
    markError(record, "amount", "INVALID_AMOUNT", "bad", "SomeClass", "someMethod")
    val errorId = record.get("error_id").getAsString
    markError(record, "date", "INVALID_DATE", "bad", "SomeClass", "someMethod")
    // error_id is set by the first markError and is not changed by later ones.
    assertEquals(errorId, record.get("error_id").getAsString)
    assertEquals(Seq(("amount", "INVALID_AMOUNT"), ("date", "INVALID_DATE")), errorsOf(record))
    val error = record.getAsJsonArray("errors").get(0).getAsJsonObject
    assertTrue(error.get("error_date").getAsString.matches("\\d{4}-\\d{2}-\\d{2}"))
    assertTrue(error.get("error_timestamp").getAsString.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}"))
    assertEquals("SomeClass:someMethod", error.get("error_stage").getAsString)

    // hasErrors is true if any listed name matches an error field without regard to case, so
    // "AMOUNT" matches "amount".
    assertTrue(hasErrors(record, Array("other", "AMOUNT")))
    assertFalse(hasErrors(record, Array("other")))
    assertFalse(hasErrors(new JsonObject, Array("amount")))
  }

  @Test def validatesCardNumbersByType(): Unit = {
    val visa = validateCardNumber(json("""{"card": "4111111111111111", "type": "003"}"""), "card", "type")
    // Under type "003" a 16-digit number passes, and its first six digits are stored in card_bine.
    assertEquals("411111", visa.get("card_bine").getAsString)
    assertFalse(visa.has("errors"))
    assertEquals("371449", validateCardNumber(json("""{"card": "371449635398431", "type": "010"}"""), "card", "type").get("card_bine").getAsString)

    // Under "003" a 12-digit number fails, and no card_bine is written.
    val shortVisa = validateCardNumber(json("""{"card": "411111111111", "type": "003"}"""), "card", "type")
    assertFalse(shortVisa.has("card_bine"))
    assertEquals(Seq(("card", "INVALID_CARD")), errorsOf(shortVisa))
    assertEquals(Seq(("card", "INVALID_CARD")), errorsOf(validateCardNumber(json("""{"card": "4111abcd11111111", "type": "003"}"""), "card", "type")))
    // An unknown type is reported against the type field, not the card field.
    assertEquals(Seq(("type", "INVALID_CARD")), errorsOf(validateCardNumber(json("""{"card": "4111111111111111", "type": "999"}"""), "card", "type")))
    assertEquals(Seq(("type", "MISSING_FIELD")), errorsOf(validateCardNumber(json("""{"card": "4111111111111111"}"""), "card", "type")))

    assertFalse(validateAccountNumber(json("""{"acct": "0012345", "type": "003"}"""), "acct", "type").has("errors"))
    assertEquals(Seq(("acct", "INVALID_CARD")), errorsOf(validateAccountNumber(json("""{"acct": "12A", "type": "003"}"""), "acct", "type")))
    // A value made only of spaces counts as empty.
    assertEquals(Seq(("acct", "EMPTY_FIELD")), errorsOf(validateAccountNumber(json("""{"acct": "  ", "type": "003"}"""), "acct", "type")))
  }

  @Test def validatesDatesStrictlyAndRequiredFields(): Unit = {
    // Dates are parsed strictly: the leap day 2024-02-29 passes and month 13 fails.
    assertFalse(validateDate(json("""{"d": "2024-02-29"}"""), "d", "yyyy-MM-dd").has("errors"))
    assertEquals(Seq(("d", "INVALID_DATE")), errorsOf(validateDate(json("""{"d": "2024-13-01"}"""), "d", "yyyy-MM-dd")))
    assertEquals(Seq(("d", "MISSING_FIELD")), errorsOf(validateDate(new JsonObject, "d", "yyyy-MM-dd")))

    val record = validateRequiredFields(json("""{"a": "", "b": "x", "n": null}"""), Array("a", "b", "c", "n"))
    // Errors follow the order of the required array. An empty string and a JSON null both give
    // EMPTY_FIELD, and an absent key gives MISSING_FIELD.
    assertEquals(Seq(("a", "EMPTY_FIELD"), ("c", "MISSING_FIELD"), ("n", "EMPTY_FIELD")), errorsOf(record))
  }

  @Test def mapsMissingCatalogs(): Unit = {
    val full = json("""{"missing_catalogs": ["c1"], "row_id": "r", "process_date": "p", "process_month": "m", "date": "d"}""")
    assertTrue(hasMissingCatalogs(full))
    val generated = mapMissingCatalog(full)
    assertEquals("c1", generated.getAsJsonArray("missing_catalogs").get(0).getAsString)
    assertEquals("d", generated.get("date").getAsString)
    // row_id is nested under source_record in the generated record, not copied to its top level.
    assertEquals("r", generated.getAsJsonObject("source_record").get("row_id").getAsString)

    val partial = json("""{"missing_catalogs": [], "row_id": "r", "process_date": "p"}""")
    val partialGenerated = mapMissingCatalog(partial)
    assertTrue(partialGenerated.has("process_date"))
    assertFalse(partialGenerated.has("process_month"))
    // The missing process_month is logged on the source record, not on the generated one. The
    // absent date adds no error.
    assertEquals(Seq(("process_month", "INVALID_FIELD")), errorsOf(partial))

    val none = new JsonObject
    assertFalse(hasMissingCatalogs(none))
    // A record without missing_catalogs is reported as having none and also gets MISSING_FIELD.
    assertEquals(Seq(("missing_catalogs", "MISSING_FIELD")), errorsOf(none))
  }

  @Test def transformsNumericFields(): Unit = {
    // Values without a point are read as cents: "0012345" becomes 123.45 and "1234567890" becomes
    // 12345678.90. "0012.50" already has a point and only loses its leading zeros. "12x45" is
    // flagged, and a field not in the record is skipped with no error.
    val record = transformNumericFields(json("""{"a": "0012345", "b": "0012.50", "c": "12x45", "d": "1234567890"}"""), Array("a", "b", "c", "d", "absent"))
    assertEquals("123.45", record.get("a").getAsString)
    assertEquals("12345678.90", record.get("d").getAsString)
    assertEquals("12.50", record.get("b").getAsString)
    assertEquals(Seq(("c", "INVALID_FIELD")), errorsOf(record))
  }

  @Test def transformsDatesAndTimestampsIntoNewFormats(): Unit = {
    val day = transformDate(json("""{"d": "20240131"}"""), "d")
    assertEquals("2024-01-31", day.get("d").getAsString)
    // The flag is false because the value is a plain date.
    transformDateNewFormat(day, "d", false, "d2", "dd/MM/yyyy")
    assertEquals("31/01/2024", day.get("d2").getAsString)

    val stamp = transformTimestamp(json("""{"d": "20240131", "h": "102742"}"""), "d", "h")
    // An hhmmss time is joined to the date, with milliseconds set to .000.
    assertEquals("2024-01-31 10:27:42.000", stamp.get("d").getAsString)
    transformDateNewFormat(stamp, "d", true, "t2", "yyyyMMddHHmmss")
    assertEquals("20240131102742", stamp.get("t2").getAsString)
    assertFalse(day.has("errors") || stamp.has("errors"))

    val zeroDay = transformDate(json("""{"d": "20240100"}"""), "d")
    // Day 00 fails: the field is set to JSON null and an INVALID_DATE error is added.
    assertTrue(zeroDay.get("d").isJsonNull)
    assertEquals(Seq(("d", "INVALID_DATE")), errorsOf(zeroDay))
    // The timestamp flag on a date-only value fails to parse and gives INVALID_DATE.
    assertEquals(Seq(("d", "INVALID_DATE")), errorsOf(transformDateNewFormat(json("""{"d": "2024-01-31"}"""), "d", true, "x", "yyyy")))
  }

  @Test def masksTrimsCopiesAndRemovesFields(): Unit = {
    // The first 4 and last 2 characters are kept, and the 4 between them become *.
    assertEquals("1234****90", maskField(json("""{"f": "1234567890"}"""), "f", 4, 2).get("f").getAsString)
    // Five characters cannot hold 4 kept plus 2 kept, so the value stays as it is and gets
    // INVALID_FIELD.
    val tooShort = maskField(json("""{"f": "12345"}"""), "f", 4, 2)
    assertEquals("12345", tooShort.get("f").getAsString)
    assertEquals(Seq(("f", "INVALID_FIELD")), errorsOf(tooShort))

    // With true, every field except the listed ones is trimmed; with false, only the listed ones
    // are.
    val allBut = removeWhiteSpacesByRow(json("""{"a": " x ", "b": " y "}"""), Array("b"), true)
    assertEquals(("x", " y "), (allBut.get("a").getAsString, allBut.get("b").getAsString))
    val onlyListed = removeWhiteSpacesByRow(json("""{"a": " x ", "b": " y "}"""), Array("b"), false)
    assertEquals((" x ", "y"), (onlyListed.get("a").getAsString, onlyListed.get("b").getAsString))

    val record = json("""{"a": "v", "e": ""}""")
    duplicateField(record, "a", "copy")
    duplicateField(record, "e", "eCopy")
    duplicateField(record, "absent", "absentCopy")
    assertEquals("v", record.get("copy").getAsString)
    // An empty or absent source is not copied and records an error instead.
    assertFalse(record.has("eCopy") || record.has("absentCopy"))
    assertEquals(Seq(("e", "EMPTY_FIELD"), ("absent", "MISSING_FIELD")), errorsOf(record))

    // Names not present are ignored, and other fields, such as copy, stay.
    removeFields(record, Array("a", "absent"))
    assertFalse(record.has("a"))
    assertTrue(record.has("copy"))
  }
}
