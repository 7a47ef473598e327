/*
 * Builds exercise packets byte by byte and feeds them to the indoor run, outdoor run and outdoor
 * cycle parsers, checking what parseData returns and what lands in each parser's bean lists.
 * packet lays out a seven-byte header of two date bytes, two code bytes, type, version and item
 * count, then the raw item bytes. item puts the shared three-byte TIME in front of each type's own
 * fields. The tests expect all three parsers to read the header the same way and to accept only
 * version 1. They also expect a fixed item length per type that must agree with the count, and no
 * beans left behind by a rejected packet.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.smile.android.wristbanddemo.exercise.bean.HrpBean;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;
import com.smile.android.wristbanddemo.exercise.bean.SportInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules of the three exercise packet parsers: header, item sizes and rejections. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationLayerExercisePacketTest {

    /**
     * Type bytes at offset 4 of the header; which ones a parser accepts depends on the exercise
     * kind, as the rejection test shows.
     */
    private static final byte BEGIN = (byte) 0xF1, END = (byte) 0xF2, POINT = (byte) 0xF3,
            HRP = (byte) 0xF4, SPORT_INFO = (byte) 0xF5;

    // 2024-11-15: year 24 in the top 7 bits of byte 0, month 11 = high bit in byte 0 bit 0 and
    // 3 in the top 3 bits of byte 1, day 15 in its low 5 bits. Exercise code 0x8102.
    private static byte[] packet(byte type, int version, int count, int... items) {
        // Seven header bytes plus the item bytes; nothing here checks item lengths, so the tests
        // can build wrong-length packets on purpose.
        byte[] data = new byte[7 + items.length];
        // 24 << 1 | 1 = 0x31; together with byte 1's top bits 3 the month becomes 1 << 3 | 3 = 11.
        data[0] = (byte) (24 << 1 | 1);
        // 3 << 5 | 15 = 0x6F.
        data[1] = (byte) (3 << 5 | 15);
        // Code high byte then low byte, read back as 0x8102.
        data[2] = (byte) 0x81;
        data[3] = 0x02;
        data[4] = type;
        data[5] = (byte) version;
        // A single byte, which the parsers compare with the number of item bytes that follow.
        data[6] = (byte) count;
        // The cast keeps only the low 8 bits, so values above 127 are stored as negative bytes:
        // 0xB4 becomes -76.
        for (int i = 0; i < items.length; i++) data[7 + i] = (byte) items[i];
        return data;
    }

    // minute 300 (0x012C), second 30
    private static final int[] TIME = {0x01, 0x2C, 30};

    /**
     * Every item opens with the same three time bytes; an HRP item is then 3 + 2 = 5 bytes, a
     * sport info item 3 + 5 = 8 and a point item 3 + 12 = 15.
     */
    private static int[] item(int... rest) {
        int[] item = new int[TIME.length + rest.length];
        System.arraycopy(TIME, 0, item, 0, TIME.length);
        System.arraycopy(rest, 0, item, TIME.length, rest.length);
        return item;
    }

    // 31 deg 30.5 min S (minutes 30, fraction 50000 = 0x0C350), 121 deg 0 min W, bytes 12-13 =
    // 256, byte 14 = 200.
    private static final int[] POINT_ITEM = item(2, 31, 0x80 | 30 << 1, 0xC3, 0x50, 121, 0x80, 0, 0, 0x01, 0x00, 0xC8);

    /**
     * A one-item begin packet must give the same header in every parser: year 24 read as 2024, the
     * month rebuilt from bits in two bytes, and the big-endian code.
     */
    @Test
    public void headerSplitsDateAndMonthBits() {
        ApplicationLayerExerciseIndoorRunPacket indoor = new ApplicationLayerExerciseIndoorRunPacket();
        ApplicationLayerExerciseOutdoorRunPacket run = new ApplicationLayerExerciseOutdoorRunPacket();
        ApplicationLayerExerciseOutdoorCyclePacket cycle = new ApplicationLayerExerciseOutdoorCyclePacket();
        assertTrue(indoor.parseData(packet(BEGIN, 1, 1, TIME)));
        assertTrue(run.parseData(packet(BEGIN, 1, 1, TIME)));
        assertTrue(cycle.parseData(packet(BEGIN, 1, 1, TIME)));
        int[][] headers = {
                {indoor.getmYear(), indoor.getmMonth(), indoor.getmDay(), indoor.getmExerciseCode()},
                {run.getmYear(), run.getmMonth(), run.getmDay(), run.getmExerciseCode()},
                {cycle.getmYear(), cycle.getmMonth(), cycle.getmDay(), cycle.getmExerciseCode()}};
        for (int[] h : headers) {
            assertEquals(2024, h[0]);
            assertEquals(11, h[1]);
            assertEquals(15, h[2]);
            assertEquals(0x8102, h[3]);
        }
        // The begin item itself is parsed too: minute 0x012C = 300, second 30, and the bean
        // carries the header's month.
        assertEquals(300, indoor.getBeginBeans().get(0).getmMinute());
        assertEquals(30, run.getBeginBeans().get(0).getmSecond());
        assertEquals(11, cycle.getBeginBeans().get(0).getmMonth());
    }

    /**
     * One parser object is fed several packets in turn, and each item type lands in its own list.
     */
    @Test
    public void itemsOfEachTypeHaveTheirSize() {
        ApplicationLayerExerciseIndoorRunPacket indoor = new ApplicationLayerExerciseIndoorRunPacket();
        // Count 2 with two back-to-back three-byte items, since end items hold only the time.
        assertTrue(indoor.parseData(packet(END, 1, 2, concat(TIME, TIME))));
        assertEquals(2, indoor.getEndBeans().size());
        // After the time: 1, steps 200 and distance 150 as single bytes, then calories 0x01, 0x2C
        // read big-endian as 300; steps come back unsigned, 200 rather than -56.
        assertTrue(indoor.parseData(packet(SPORT_INFO, 1, 1, item(1, 200, 150, 0x01, 0x2C))));
        SportInfoBean info = indoor.getSportInfoBeans().get(0);
        assertEquals(200, info.getmStep());
        assertEquals(150, info.getmDistance());
        assertEquals(300, info.getmCalories());
        assertTrue(indoor.parseData(packet(HRP, 1, 1, item(1, 0xB4))));
        HrpBean hrp = indoor.getHrpBeans().get(0);
        // the value stays a signed byte: 180 arrives as -76
        assertEquals(180, hrp.getmHrpValue() & 0xFF);

        ApplicationLayerExerciseOutdoorRunPacket run = new ApplicationLayerExerciseOutdoorRunPacket();
        assertTrue(run.parseData(packet(POINT, 1, 1, POINT_ITEM)));
        ApplicationLayerExerciseOutdoorCyclePacket cycle = new ApplicationLayerExerciseOutdoorCyclePacket();
        assertTrue(cycle.parseData(packet(POINT, 1, 1, POINT_ITEM)));
        // Both outdoor parsers read the point alike: bit 7 of each minute byte is set (0x80 | 30
        // << 1 = 0xBC), so latitude and longitude come back negative. Altitude 0x0100 = 256 and
        // speed 0xC8 = 200 are read unsigned.
        for (PointBean point : new PointBean[]{run.getPointBeans().get(0), cycle.getPointBeans().get(0)}) {
            assertEquals(-31.508333, point.getmLAT(), 1e-9);
            assertEquals(-121.0, point.getmLON(), 1e-9);
            assertEquals(256, point.getmAltitude());
            assertEquals(200, point.getmSpeed());
            assertEquals(2, point.getmFlag());
        }
        // Outdoor runs take sport info and outdoor cycles take HRP, unlike the pairings refused in
        // the rejection test.
        assertTrue(run.parseData(packet(SPORT_INFO, 1, 1, item(1, 200, 150, 0x01, 0x2C))));
        assertEquals(300, run.getSportInfoBeans().get(0).getmCalories());
        assertTrue(cycle.parseData(packet(HRP, 1, 1, item(1, 90))));
        assertEquals(90, cycle.getHrpBeans().get(0).getmHrpValue());
    }

    /**
     * Each bad packet must make parseData return false and leave the bean lists as they were.
     */
    @Test
    public void wrongLengthVersionOrTypeIsRejected() {
        ApplicationLayerExerciseIndoorRunPacket indoor = new ApplicationLayerExerciseIndoorRunPacket();
        // one byte short and one byte over
        assertFalse(indoor.parseData(packet(HRP, 1, 1, 0x01, 0x2C, 30, 1)));
        assertFalse(indoor.parseData(packet(BEGIN, 1, 1, 0x01, 0x2C, 30, 0)));
        // An otherwise valid begin packet with version 2 is refused, as are versions 0 and 3
        // below.
        assertFalse(indoor.parseData(packet(BEGIN, 2, 1, TIME)));
        // indoor runs have no points
        assertFalse(indoor.parseData(packet(POINT, 1, 1, POINT_ITEM)));
        // Summing the sizes checks that none of the refused begin or HRP packets left a bean.
        assertEquals(0, indoor.getBeginBeans().size() + indoor.getHrpBeans().size());

        ApplicationLayerExerciseOutdoorRunPacket run = new ApplicationLayerExerciseOutdoorRunPacket();
        // One point item but a count of 2, so the length disagrees with the count.
        assertFalse(run.parseData(packet(POINT, 1, 2, POINT_ITEM)));
        assertFalse(run.parseData(packet(END, 0, 1, TIME)));
        // 0xF6 is none of the five types; with count 0 and no items the type alone must make it
        // fail.
        assertFalse(run.parseData(packet((byte) 0xF6, 1, 0)));
        assertEquals(0, run.getPointBeans().size() + run.getEndBeans().size());

        ApplicationLayerExerciseOutdoorCyclePacket cycle = new ApplicationLayerExerciseOutdoorCyclePacket();
        // Four item bytes where a point needs fifteen.
        assertFalse(cycle.parseData(packet(POINT, 1, 1, item(0))));
        assertFalse(cycle.parseData(packet(HRP, 3, 1, item(1, 90))));
        // outdoor cycles have no sport info
        assertFalse(cycle.parseData(packet(SPORT_INFO, 1, 1, item(1, 200, 150, 0x01, 0x2C))));
        assertEquals(0, cycle.getPointBeans().size() + cycle.getHrpBeans().size());
    }

    /**
     * Joins two item arrays so one packet can carry several items.
     */
    private static int[] concat(int[] a, int[] b) {
        int[] c = new int[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
