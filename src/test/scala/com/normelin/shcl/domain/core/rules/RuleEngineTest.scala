/*
 * Drives a small engine through RuleRunner. The engine decodes with the shared mapping, converts
 * amount to decimal and keys rows by account. The tests check row-id hashing, how failures are
 * captured, deterministic query encryption that survives Java serialization, and reading the key
 * only at first use.
 */
package com.normelin.shcl.domain.core.rules

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, ObjectInputStream, ObjectOutputStream}
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import com.google.gson.JsonObject
import com.normelin.shcl.domain.core.decoder.{DecoderParser, MappingFiles}
import com.normelin.shcl.domain.core.util.BaseJson
import com.typesafe.config.{Config, ConfigException, ConfigFactory}
import org.junit.Assert._
import org.junit.Test

class AmountEngine(config: Config, parser: DecoderParser)
  extends RuleEngine[String, JsonObject, String, JsonObject](config, parser) {

  override def processMessageRecord(rawMessage: String): JsonObject =
    BaseRules.transformNumericFields(getParser.parseRecord(rawMessage), Array("amount"))

  /**
   * RuleRunner stores the SHA-256 hex of this value under row_id, as the test below checks.
   */
  override def generateRowId(record: JsonObject): (String, String) = ("row_id", record.get("account").getAsString)
}

/**
 * BaseJson's toString writes the fields in declaration order, with no spaces.
 */
class Point extends BaseJson {
  var x: Int = 3
  var label: String = "p"
}

class RuleEngineTest {
  /**
   * A Base64 AES key read from the config path key.
   */
  private val key = "MDEyMzQ1Njc4OWFiY2RlZg=="
  private val engine = new AmountEngine(ConfigFactory.parseString("key = \"%s\"".format(key)),
    new DecoderParser(MappingFiles.write(MappingFiles.decoder)))

  @Test def runsTheEngineAndHashesTheRowId(): Unit = {
    val record = RuleRunner.processMessage(engine, "abc00425Bob")
    assertEquals("4.25", record.get("amount").getAsString)
    // The expected digest is 64 lowercase hex digits, padded on the left with zeros.
    val sha = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest("abc".getBytes("UTF-8"))))
    assertEquals(sha, record.get("row_id").getAsString)
    assertEquals(sha, engine.hashSha256("abc"))
    assertFalse(record.has("raw_data"))

    // A rule error keeps the raw input in raw_data next to the errors.
    val bad = RuleRunner.processMessage(engine, "abc0x425Bob")
    assertEquals("abc0x425Bob", bad.get("raw_data").getAsString)
    assertEquals("amount", bad.getAsJsonArray("errors").get(0).getAsJsonObject.get("error_field").getAsString)

    // "ab" is too short for the mapping. The thrown error is caught by processMessage, and the
    // record is cut down to raw_data, error_id and errors.
    val short = RuleRunner.processMessage(engine, "ab")
    assertEquals(Set("raw_data", "error_id", "errors"), Set(short.keySet().toArray: _*))
    val error = short.getAsJsonArray("errors").get(0).getAsJsonObject
    assertEquals("UNEXPECTED_ERROR", error.get("error_reason").getAsString)
    assertTrue(error.get("error_stage").getAsString.endsWith(":processMessage"))
  }

  @Test def encryptsDeterministicallyForQueries(): Unit = {
    val text = engine.queryEncrypt("4111111111111111")
    assertEquals(text, engine.queryEncrypt("4111111111111111"))
    assertNotEquals(text, engine.queryEncrypt("4111111111111112"))
    val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder.decode(key), "AES"))
    // The text decrypts with the same key back to the input.
    assertEquals("4111111111111111", new String(cipher.doFinal(Base64.getDecoder.decode(text)), "UTF-8"))

    val bytes = new ByteArrayOutputStream
    new ObjectOutputStream(bytes).writeObject(engine)
    val copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray)).readObject.asInstanceOf[AmountEngine]
    // A deserialized engine still encrypts to the same text.
    assertEquals(text, copy.queryEncrypt("4111111111111111"))

    // Building the engine with no key and a null parser works. The key is only looked up, and
    // fails with ConfigException.Missing, at the first queryEncrypt.
    val noKey = new AmountEngine(ConfigFactory.parseString("other = 1"), null)
    try {
      noKey.queryEncrypt("x")
      fail("a config without key must fail")
    } catch {
      case _: ConfigException.Missing =>
    }
  }

  @Test def serializesWithThePooledGson(): Unit = {
    assertEquals("""{"x":3,"label":"p"}""", new Point().toString)
  }
}
