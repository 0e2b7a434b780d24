/*
 * Describes one fixed-width output field: its source column, 1-based start and end columns, width,
 * pad text and side, and fallback value.
 */
package com.normelin.shcl.domain.core.decoder

case class EncodeField(id: Int,
                       columnName: String,
                       initial: Int,
                       end: Int,
                       length: Int,
                       characterComplete: String,
                       characterDirection: String,
                       default: String,
                       denomination: String)
