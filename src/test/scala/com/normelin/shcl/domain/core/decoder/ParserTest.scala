/*
 * Tests for four parsers, each fed mapping files that MappingFiles writes to temp files. The
 * fixed-width decoder and the JSON parser turn text into records. The multi-layout decoder picks a
 * mapping by id. The encoder turns a map of values back into a fixed-width line. Positions in
 * every mapping are 1-based and inclusive.
 */
package com.normelin.shcl.domain.core.decoder

import java.util

import org.junit.Assert._
import org.junit.Test

class ParserTest {

  @Test def decodesAFixedWidthLineByTheMapping(): Unit = {
    val parser = new DecoderParser(MappingFiles.write(MappingFiles.decoder))
    // "abc00425Bob" splits as 1-3 "abc", 4-8 "00425" and 9-11 "Bob". Denomination, when set,
    // becomes the key; otherwise ColumnName is kept, so ACCT is stored as account while amount and
    // NAME keep their names.
    val record = parser.parseRecord("abc00425Bob")
    assertEquals("abc", record.get("account").getAsString)
    assertEquals("00425", record.get("amount").getAsString)
    assertEquals("Bob", record.get("NAME").getAsString)
    assertFalse(record.has("ACCT"))
    // The parser stamps each record with decoded_date in the TIMESTAMP_FORMAT_LARGE shape.
    assertTrue(record.get("decoded_date").getAsString.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}"))

    // The array keeps the input line order.
    val records = parser.parseRecords(Array("abc00425Bob", "xyz00001Ann"), "default")
    assertEquals(2, records.size())
    assertEquals("xyz", records.get(1).getAsJsonObject.get("account").getAsString)
  }

  @Test def picksTheLayoutById(): Unit = {
    val mappings = new util.HashMap[String, String]
    mappings.put("long", MappingFiles.write(MappingFiles.decoder))
    mappings.put("short", MappingFiles.write("""[{"ID": 1, "ColumnName": "code", "Initial": 2, "Final": 3}]"""))
    val parser = new DecoderParser(mappings)
    // Initial 2 and Final 3 cut "bc" from "abc", which shows both ends are inclusive.
    assertEquals("bc", parser.parseRecord("abc00425Bob", "short").get("code").getAsString)
    assertEquals("Bob", parser.parseRecord("abc00425Bob", "long").get("NAME").getAsString)
  }

  @Test def encodesValuesIntoAFixedWidthLine(): Unit = {
    val mapping = MappingFiles.write(
      """{"Length": 20, "Atributes": [
        | {"ID": 1, "ColumnName": "id", "Initial": 1, "Final": 5, "Length": 5, "CharacterComplete": "0", "CharacterDirection": "left", "Denomination": "id"},
        | {"ID": 2, "ColumnName": "name", "Initial": 6, "Final": 10, "Length": 5, "CharacterComplete": "*", "CharacterDirection": "right", "Denomination": "name"},
        | {"ID": 3, "ColumnName": "code", "Initial": 13, "Final": 15, "Length": 3, "CharacterComplete": " ", "CharacterDirection": "left", "Default": "XYZ", "Denomination": "code"}]}""".stripMargin)
    val encoder = new EncoderParser(DecoderParserUtil.getHashMapDefaultMapping(mapping))
    // For the 20-wide line, "42" is padded on the left with 0 to "00042" and "Al" on the right
    // with * to "Al***". Positions 11-12 lie between fields and become spaces. Code is absent, so
    // its Default "XYZ" fills 13-15, and 16-20 are spaces.
    assertEquals("00042Al***  XYZ     ", encoder.parseRecord(Map("id" -> "42", "name" -> "Al"), "default"))
    // "AnnaMaria" is cut to its first 5 characters, and the given "abc" replaces the default.
    assertEquals("00007AnnaM  abc     ", encoder.parseRecord(Map("id" -> "7", "name" -> "AnnaMaria", "code" -> "abc"), "default"))
  }

  @Test def readsJsonRecordsAndGivesNullForBrokenText(): Unit = {
    val parser = new JsonParser
    assertEquals(5, parser.parseRecord("""{"a": 5, "b": "x"}""").get("a").getAsInt)
    // Truncated JSON gives null rather than throwing.
    assertNull(parser.parseRecord("""{"a": 5, "b": """))
  }
}
