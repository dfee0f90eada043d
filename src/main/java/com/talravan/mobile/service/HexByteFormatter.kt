/*
 * Formats one byte as two lowercase hex digits, so a byte of -1 gives ff.
 */
package com.talravan.mobile.service

internal object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02x".format(byte)
}
