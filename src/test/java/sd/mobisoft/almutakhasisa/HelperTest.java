/*
 * Pins down Helper's phone rules. validatePhone accepts a number only when a 0, 249, +249 or 00249
 * prefix is followed by exactly nine more digits (spaces are ignored) and the number is not of
 * type 4. numberType classifies by the digits after the leading 0. getPhone reduces every accepted
 * form to the ten-digit local number.
 */
package sd.mobisoft.almutakhasisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sd.mobisoft.almutakhasisa.utils.Helper;

public class HelperTest {

    @Test
    public void validatePhoneTakesEachPrefixAtItsOwnLengthOnly() {
        for (String ok : new String[]{"0912345678", "249912345678", "+249912345678", "00249912345678", "+249 91 234 5678"}) {
            assertTrue(ok, Helper.validatePhone(ok));
        }
        // Each prefix fails one digit short and one digit long (09 plus 7 or 9 digits, 249 plus 8
        // or 10). A bare nine-digit number, a leading 1 and the empty string fail too.
        for (String bad : new String[]{"091234567", "09123456789", "24991234567", "2499123456789", "+24991234567",
                "+2499123456789", "0024991234567", "002499123456789", "912345678", "1912345678", ""}) {
            assertFalse(bad, Helper.validatePhone(bad));
        }
    }

    @Test
    public void validatePhoneRefusesNumberType4WhateverThePrefix() {
        // Numbers starting 094, 081 or 095 after the prefix are refused even at the right length,
        // under any prefix.
        for (String bad : new String[]{"0941234567", "0812345678", "+249941234567", "249812345678", "00249951234567"}) {
            assertFalse(bad, Helper.validatePhone(bad));
        }
        // 012… is type 1 and 099… is type 3, so both pass where 094… does not.
        assertTrue(Helper.validatePhone("0123456789"));
        assertTrue(Helper.validatePhone("00249991234567"));
    }

    @Test
    public void numberTypeByPrefix() {
        assertEquals(1, Helper.numberType("0123456789"));
        for (String two : new String[]{"0901234567", "0911234567", "0961234567"}) {
            assertEquals(two, 2, Helper.numberType(two));
        }
        for (String three : new String[]{"0921234567", "0931234567", "0991234567"}) {
            assertEquals(three, 3, Helper.numberType(three));
        }
        // Type 4 is not only 094: the 021 number also falls to it.
        for (String four : new String[]{"0941234567", "0212345678"}) {
            assertEquals(four, 4, Helper.numberType(four));
        }
    }

    @Test
    public void getPhoneGivesTheLocalNumber() {
        for (String number : new String[]{"0912345678", "249912345678", "+249912345678", "00249912345678", "00249 912 345 678"}) {
            assertEquals(number, "0912345678", Helper.getPhone(number));
        }
    }
}
