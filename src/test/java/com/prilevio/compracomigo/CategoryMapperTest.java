/*
 * Checks that CategoryMapper.decodeCategory turns every value encodeCategory stores back into the
 * spinner position it came from, for all twelve positions.
 */
package com.prilevio.compracomigo;

import static org.junit.Assert.assertEquals;

import com.prilevio.compracomigo.util.CategoryMapper;

import org.junit.Test;

public class CategoryMapperTest {
    @Test
    public void decodeGivesBackEverySpinnerPositionThatEncodeStored() {
        // productCategories has 12 entries, so the spinners offer positions 0..11.
        for (int position = 0; position < 12; position++) {
            int stored = CategoryMapper.encodeCategory(position);
            assertEquals(position, CategoryMapper.decodeCategory(stored));
        }
    }
}
