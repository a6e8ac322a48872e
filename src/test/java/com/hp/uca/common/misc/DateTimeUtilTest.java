/*
 * Checks that DateTimeUtil's default text form and its three parsers agree on one instant, and
 * that unreadable input yields the epoch instead of an exception. It also checks the stamped text
 * of TimeStampedString and the string helpers of StringConversion.
 */
package com.hp.uca.common.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.time.Instant;

import org.junit.jupiter.api.Test;

class DateTimeUtilTest {

	@Test
	void formatsAndParsesBack() throws Exception {
		long time = Instant.parse("2021-03-04T05:06:07.089Z").toEpochMilli();
		String text = DateTimeUtil.toString(time);

		// The offset may be any value because the text uses the local zone; only the milliseconds
		// .089 are fixed.
		assertTrue(text.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}\\.089 [+-]\\d{4}"), text);
		assertEquals(time, DateTimeUtil.parse(text).getTimeInMillis());
		assertEquals(time, DateTimeUtil.parse("2021-03-04 05:06:07.089 +0000", "yyyy-MM-dd HH:mm:ss.SSS Z").getTimeInMillis());
		// The fields are year, month, day, hour, minute, second and millisecond, and the result
		// equals the UTC instant above.
		assertEquals(time, DateTimeUtil.parse(BigInteger.valueOf(2021), BigInteger.valueOf(3), BigInteger.valueOf(4),
				BigInteger.valueOf(5), BigInteger.valueOf(6), BigInteger.valueOf(7), BigInteger.valueOf(89)).getTimeInMillis());
	}

	@Test
	void anUnreadableDateIsTheEpoch() {
		// A failed parse, the zeroed calendar and a null year all give 0 ms.
		assertEquals(0, DateTimeUtil.parse("yesterday").getTimeInMillis());
		assertEquals(0, DateTimeUtil.getZeroed().getTimeInMillis());
		assertEquals(0, DateTimeUtil.parse(null, BigInteger.ONE, BigInteger.ONE, BigInteger.ONE, BigInteger.ONE,
				BigInteger.ONE, BigInteger.ONE).getTimeInMillis());
	}

	@Test
	void stampedAndConvertedStrings() {
		// The constructor form separates stamp and text with a space; the static form uses " | ".
		assertTrue(new TimeStampedString("event").toString().matches("\\d{4}-\\d{2}-\\d{2} [\\d:.]{12} [+-]\\d{4} event"));
		assertTrue(TimeStampedString.toString("event").matches("\\d{4}-\\d{2}-\\d{2} [\\d:.]{12} [+-]\\d{4} \\| event"));

		assertEquals("abc", StringConversion.RemoveChar("a.b.c", StringConversion.CharConstants.Dot.val()));
		assertEquals("a-b-c", StringConversion.ReplaceSubStr("a1b22c", "\\d+", "-"));
		// KeepLastSubstring keeps what follows the last delimiter. It returns the whole string
		// when the delimiter is absent, and an empty string when the text ends with the delimiter
		// or is null.
		assertEquals("c", StringConversion.KeepLastSubstring("a.b.c", '.'));
		assertEquals("abc", StringConversion.KeepLastSubstring("abc", '.'));
		assertEquals("", StringConversion.KeepLastSubstring("a.", '.'));
		assertEquals("", StringConversion.KeepLastSubstring(null, '.'));
	}
}
