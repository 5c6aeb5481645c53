/*
 * Checks how TlvCodec encodes and decodes tagged bean fields. The first test sends a bean with
 * every field kind through encodeObject and back through decodeBytes. The second builds raw byte
 * streams by hand, to show that an unknown tag is skipped and that a length running past the end
 * stops decoding. Each hand-built section is a 4-byte tag, then a 4-byte length, then the value,
 * all big-endian as ByteBuffer writes by default.
 */
package com.mellario.protocol.codec.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TLV rules the backend requests rest on, through TlvCodec as DataLoader and TlvHttpEntity use it. */
@RunWith(RobolectricTestRunner.class)
public class TlvCodecRulesTest {

	/**
	 * A nested bean with a single tagged field, used both as Bean's tag 16 and as the elements of
	 * its tag 17 list.
	 */
	public static class Item {
		@FieldAnnotation(tag = 1)
		public String name;
	}

	/**
	 * One field per tag from 1 to 17: primitives and their boxed forms, a byte array, a Date, two
	 * maps, a nested bean and a list of beans.
	 */
	public static class Bean {
		@FieldAnnotation(tag = 1)
		public String text;
		@FieldAnnotation(tag = 2)
		public byte b;
		@FieldAnnotation(tag = 3)
		public Byte boxedByte;
		@FieldAnnotation(tag = 4)
		public byte[] bytes;
		@FieldAnnotation(tag = 5)
		public short s;
		@FieldAnnotation(tag = 6)
		public Short boxedShort;
		@FieldAnnotation(tag = 7)
		public int i;
		@FieldAnnotation(tag = 8)
		public Integer boxedInt;
		@FieldAnnotation(tag = 9)
		public long l;
		@FieldAnnotation(tag = 10)
		public Long boxedLong;
		@FieldAnnotation(tag = 11)
		public Date date;
		@FieldAnnotation(tag = 12)
		public boolean flag;
		@FieldAnnotation(tag = 13)
		public Boolean boxedFlag;
		@FieldAnnotation(tag = 14)
		public Map<String, Integer> map;
		@FieldAnnotation(tag = 15)
		public HashMap<String, String> hashMap;
		@FieldAnnotation(tag = 16)
		public Item item;
		@FieldAnnotation(tag = 17)
		public ArrayList<Item> items;
	}

	private static Item item(String name) {
		Item item = new Item();
		item.name = name;
		return item;
	}

	@Test
	public void everyListedTypeNestedBeanAndListRoundTrip() {
		Bean bean = new Bean();
		// Mixes non-ASCII and ASCII characters, so multibyte text must survive the round trip.
		bean.text = "弹幕 barrage";
		bean.b = -3;
		bean.boxedByte = 7;
		bean.bytes = new byte[] { 1, 2, 3 };
		bean.s = -1234;
		bean.boxedShort = 4321;
		bean.i = -2000;
		bean.boxedInt = 51012033;
		// Lies below Integer.MIN_VALUE, so the value only comes back if all 8 bytes of the long
		// are kept.
		bean.l = -5000000000L;
		bean.boxedLong = 3145728L;
		// The nonzero millisecond part checks that the date keeps millisecond precision.
		bean.date = new Date(1400000000123L);
		bean.flag = true;
		bean.boxedFlag = Boolean.TRUE;
		bean.map = Collections.singletonMap("k", 9);
		bean.hashMap = new HashMap<String, String>(Collections.singletonMap("房间", "hall"));
		bean.item = item("贪吃蛇");
		bean.items = new ArrayList<Item>(Arrays.asList(item("a"), item("b")));

		Bean back = TlvCodec.decodeBytes(TlvCodec.encodeObject(bean, TlvCodec.TLV_CODEC), Bean.class);

		assertEquals(bean.text, back.text);
		assertEquals(bean.b, back.b);
		assertEquals(bean.boxedByte, back.boxedByte);
		assertArrayEquals(bean.bytes, back.bytes);
		assertEquals(bean.s, back.s);
		assertEquals(bean.boxedShort, back.boxedShort);
		assertEquals(bean.i, back.i);
		assertEquals(bean.boxedInt, back.boxedInt);
		assertEquals(bean.l, back.l);
		assertEquals(bean.boxedLong, back.boxedLong);
		assertEquals(bean.date, back.date);
		assertEquals(bean.flag, back.flag);
		assertEquals(bean.boxedFlag, back.boxedFlag);
		assertEquals(bean.map, back.map);
		assertEquals(bean.hashMap, back.hashMap);
		assertEquals("贪吃蛇", back.item.name);
		assertEquals(2, back.items.size());
		assertEquals("a", back.items.get(0).name);
		assertEquals("b", back.items.get(1).name);
	}

	/**
	 * The length is passed apart from the value so a test can claim a length the value does not
	 * have; section(1, 100, text), for example, writes 4 value bytes but claims 100.
	 */
	private static byte[] section(int tag, int length, byte[] value) {
		return ByteBuffer.allocate(8 + value.length).putInt(tag).putInt(length).put(value).array();
	}

	private static byte[] concat(byte[]... parts) {
		// 1000 bytes is enough for the sections these tests build; copyOf then trims the array to
		// the bytes actually written.
		ByteBuffer buffer = ByteBuffer.allocate(1000);
		for (byte[] part : parts) {
			buffer.put(part);
		}
		return Arrays.copyOf(buffer.array(), buffer.position());
	}

	@Test
	public void unknownTagIsSkippedAndABadLengthStopsDecoding() {
		// The test writes strings as UTF-16BE, so "ok" takes 4 bytes.
		byte[] text = "ok".getBytes(StandardCharsets.UTF_16BE);
		byte[] four = ByteBuffer.allocate(4).putInt(2000).array();

		// Bean has no tag 99, so its 3 bytes are passed over by their length, and the tag 7
		// section after it still decodes to 2000.
		Bean skipped = TlvCodec.decodeBytes(concat(section(1, text.length, text), section(99, 3, new byte[3]),
				section(7, 4, four)), Bean.class);
		assertEquals("ok", skipped.text);
		assertEquals(2000, skipped.i);

		// Tag 1 claims 100 bytes, but only 20 remain after its header. Decoding stops there, so
		// text stays null and tag 9 is never read, while i, decoded earlier, keeps 2000.
		Bean stopped = TlvCodec.decodeBytes(concat(section(7, 4, four), section(1, 100, text),
				section(9, 8, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 })), Bean.class);
		assertEquals(2000, stopped.i);
		assertNull(stopped.text);
		assertEquals(0, stopped.l);
	}
}
