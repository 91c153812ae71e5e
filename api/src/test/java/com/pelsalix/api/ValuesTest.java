/*
 * Unit checks for the API's value types: fixed-point MFFloat and MFDecimal with their NA and NDA
 * sentinels, the signed-position split of RiskMarketPosition, IdAllocator ids with the session in
 * the high bits, and value equality and ordering of the market-data and quote structs. Each test
 * builds its values directly and asserts printed forms, arithmetic and comparisons, so no
 * connection or shared state is involved.
 */
package com.pelsalix.api;

import static org.junit.Assert.*;

import org.junit.Test;

public class ValuesTest {
    @Test
    public void mfFloatParsesAndPrintsPlainDecimals() {
        // A trailing dot parses, and printing drops fractional zeros, so "10." prints as "10".
        assertEquals("10", MFFloat.valueOf("10.").toString());
        // toLong exposes the raw fixed-point count: 1.5 × 10^9 = 1500000000, so one unit is 10^-9.
        assertEquals(1500000000L, MFFloat.valueOf("1.5").toLong());
        assertEquals("-0.25", MFFloat.valueOf("-0.25").toString());
        // Large values print in plain digits, without exponent notation.
        assertEquals("1000000", new MFFloat("1000000").toString());
        assertEquals("0", MFFloat.ZERO.toString());
        assertEquals("NA", MFFloat.NA.toString());
        // Equality and hashCode go by numeric value, so trailing zeros in the text make no
        // difference.
        assertEquals(MFFloat.valueOf("1.5"), new MFFloat("1.50"));
        assertEquals(MFFloat.valueOf("1.5").hashCode(), new MFFloat("1.50").hashCode());
        // SubTool: rate levels rounded to 9 digits
        assertEquals("1.188", MFFloat.valueOf(1.2 + 1.2 * 0.01 * -1, 9).toString());
        // The second argument is the number of decimals kept, so 1.2345 at 2 places gives 1.23.
        assertEquals("1.23", MFFloat.valueOf(1.2345, 2).toString());
    }

    @Test
    public void mfFloatArithmeticAndComparison() {
        // PricingThread: k increments are new MFFloat(k * inc.toLong())
        MFFloat inc = new MFFloat("0.001");
        MFFloat mid = new MFFloat("105.891");
        // Traced: 105.891 − 0.001 + 0.002 = 105.892. new MFFloat(long) takes a raw count, so k ×
        // inc.toLong() builds k increments.
        assertEquals("105.892", mid.sub(new MFFloat(inc.toLong())).add(new MFFloat(2 * inc.toLong())).toString());
        // Arithmetic with NA returns the NA instance itself, so the result can be tested by
        // identity.
        assertSame(MFFloat.NA, mid.add(MFFloat.NA));
        // SubTool: an amount that is not valid or is <= 0 is replaced
        assertFalse(MFFloat.isValid(MFFloat.NA));
        // isValid reports null as invalid instead of throwing.
        assertFalse(MFFloat.isValid(null));
        assertTrue(MFFloat.ZERO.lte(MFFloat.ZERO));
        assertTrue(MFFloat.valueOf("-1").lte(MFFloat.ZERO));
        // The smallest positive step, 10^-9, already counts as above zero.
        assertFalse(MFFloat.valueOf("0.000000001").lte(MFFloat.ZERO));
        assertTrue(ComparatorUtil.compareTo(MFFloat.valueOf("9.5"), MFFloat.valueOf("10")) < 0);
        // In ComparatorUtil's ordering, null sorts before NA.
        assertTrue(ComparatorUtil.compareTo(null, MFFloat.NA) < 0);
    }

    @Test
    public void mfDecimalSentinelsAndArithmetic() {
        // Both "NA" and the empty string parse to the shared NA instance.
        assertSame(MFDecimal.NA, MFDecimal.valueOf("NA"));
        assertSame(MFDecimal.NA, MFDecimal.valueOf(""));
        assertSame(MFDecimal.NDA, MFDecimal.valueOf("NDA"));
        // NDA is a sentinel separate from NA; it prints as "NDA" and is also invalid.
        assertNotSame(MFDecimal.NA, MFDecimal.NDA);
        assertEquals("NDA", MFDecimal.NDA.toString());
        assertEquals("1000000", MFDecimal.valueOf("1000000").toString());
        assertFalse(MFDecimal.isValid(MFDecimal.NDA));
        // NA compares false even against zero, so a gte check also rejects missing values.
        assertFalse(MFDecimal.NA.gte(MFDecimal.ZERO));
        assertTrue(MFDecimal.ZERO.gte(MFDecimal.ZERO));
        assertEquals(-5.5, MFDecimal.valueOf("-5.5").toDouble(), 0);
        // A double argument gives 10 − 4.0 = 6.0, which prints without a fraction.
        assertEquals("6", MFDecimal.valueOf(10 - 4.0).toString());
    }

    @Test
    public void riskMarketPositionSplitsSignedPosition() {
        long t = MFUtil.now();
        // A position of -3 becomes soldBase 3 with boughtBase the shared ZERO, and
        // getPositionRealized gives the signed -3 back.
        MFClientBase.RiskMarketPosition sold = new MFClientBase.RiskMarketPosition("g", 1, MFDecimal.valueOf("-3"), t);
        assertSame(MFDecimal.ZERO, sold.boughtBase);
        assertEquals("3", sold.soldBase.toString());
        assertEquals("-3", sold.getPositionRealized().toString());
        sold.pendingBoughtBase = MFDecimal.valueOf("1");
        // A pending buy of 1 leaves the potential position unchanged at -3.
        assertEquals("-3", sold.getPositionPotential().toString());
        // An NA position sets both sides to NA, and the realized position prints as NA.
        MFClientBase.RiskMarketPosition none = new MFClientBase.RiskMarketPosition("g", 1, MFDecimal.NA, t);
        assertSame(MFDecimal.NA, none.boughtBase);
        assertSame(MFDecimal.NA, none.soldBase);
        assertEquals("NA", none.getPositionRealized().toString());
    }

    @Test
    public void idAllocatorPutsSessionHighAndReusesFreedIdsOnWrap() {
        // Session 5 sits above bit 40, so shifting an id right by 40 gives 5, and the low 40 bits
        // hold a nonzero counter.
        IdAllocator ids = new IdAllocator(5, 40);
        long a = ids.allocate();
        assertEquals(5, a >> 40);
        assertNotEquals(0, a & ((1L << 40) - 1));
        assertNotEquals(a, ids.allocate());

        // With session 1 and 2 low bits, ids are 1 << 2 = 4 plus a counter from 1 to 3, giving 5,
        // 6 and 7; counter 0 is never used.
        IdAllocator two = new IdAllocator(1, 2);
        assertEquals(5, two.allocate());
        assertEquals(6, two.allocate());
        assertEquals(7, two.allocate());
        // Removing an id that was never allocated (-1) is tolerated. Freeing 6 lets the next
        // allocation wrap back to it, because 5 and 7 are still held.
        two.remove(-1);
        two.remove(6);
        assertEquals(6, two.allocate()); // wraps, skipping 0 and the ids still in use
    }

    @Test
    public void structsCompareByValueWithNullFieldsAndUnequalLengths() {
        MDEntry a = new MDEntry(MFFloat.valueOf("1.5"), MFFloat.valueOf("100"), MFFloat.NA, MDUpdateAction.NEW,
                MDElement.LEVEL, Side.BID, (byte)1, (short)2, null);
        // a holds MFFloat.NA while b holds a new MFFloat with the same raw value, so equality
        // compares the fields by value, not by identity.
        MDEntry b = new MDEntry(MFFloat.valueOf("1.5"), MFFloat.valueOf("100"), new MFFloat(MFFloat.NA.toLong()),
                MDUpdateAction.NEW, MDElement.LEVEL, Side.BID, (byte)1, (short)2, null);
        assertEquals(a, b);
        b.components = "c";
        assertNotEquals(a, b);
        // a's null components sorts before b's "c".
        assertTrue(a.compareTo(b) < 0);
        // Default-constructed entries, with all fields null, still hash alike.
        assertEquals(new MDEntry().hashCode(), new MDEntry().hashCode());

        MFQuote q = new MFQuote("q1", MFFloat.valueOf("1.08"), MFFloat.valueOf("1000"), Side.OFR, "");
        assertEquals(q, new MFQuote("q1", MFFloat.valueOf("1.08"), MFFloat.valueOf("1000"), Side.OFR, ""));
        MFMassQuote one = new MFMassQuote(1, 2, "QR1", "", 0, new MFQuote[] {q}, 0, 0, 0, "");
        // With the other fields equal, the mass quote holding two quotes sorts after the one
        // holding one, checked in both directions.
        MFMassQuote two = new MFMassQuote(1, 2, "QR1", "", 0, new MFQuote[] {q, q}, 0, 0, 0, "");
        assertTrue(two.compareTo(one) > 0);
        assertTrue(one.compareTo(two) < 0);
    }
}
