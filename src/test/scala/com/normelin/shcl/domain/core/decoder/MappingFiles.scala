package com.normelin.shcl.domain.core.decoder

import java.nio.charset.StandardCharsets
import java.nio.file.Files

/** Writes mapping files for the tests to a temp folder. */
object MappingFiles {
  /** account at 1-3 (Denomination), amount at 4-8 (no Denomination), NAME at 9-11 (null Denomination) */
  val decoder: String =
    """[{"ID": 1, "ColumnName": "ACCT", "Initial": 1, "Final": 3, "Denomination": "account"},
      | {"ID": 2, "ColumnName": "amount", "Initial": 4, "Final": 8},
      | {"ID": 3, "ColumnName": "NAME", "Initial": 9, "Final": 11, "Denomination": null}]""".stripMargin

  def write(content: String): String = {
    val file = Files.createTempFile("mapping", ".json")
    file.toFile.deleteOnExit()
    Files.write(file, content.getBytes(StandardCharsets.UTF_8))
    file.toString
  }
}
