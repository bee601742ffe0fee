/*
 * Drives the cost-benefit screen opened in MainActivity: offer fills one side's cost, weight, unit
 * and quantity, compare taps the button and settles, and the assert helpers check either the
 * message panel or the two results with their colours. All helpers read views of the activity held
 * in main, so each test launches it first.
 */
package com.prilevio.compracomigo;

import static org.junit.Assert.assertEquals;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

public class CostBenefitTest extends AppTest {
    private static final int FIRST = 0, SECOND = 1;
    /** Positions of the weightUnits spinner. */
    private static final int KILOS = 0, GRAMS = 1;
    /**
     * One row per side, indexed by FIRST or SECOND; the columns are cost, weight, unit spinner,
     * quantity and result, so offer uses 0 to 3 and assertCheaper uses 4.
     */
    private static final int[][] FIELDS = {
            {R.id.firstCost, R.id.firstWeight, R.id.firstSpinner, R.id.firstQt, R.id.firstResult},
            {R.id.secondCost, R.id.secondWeight, R.id.secondSpinner, R.id.secondQt,
                    R.id.secondResult}};

    private MainActivity main;

    @Test
    public void comparesTwoOffers() {
        main = launchAtNavigationItem(R.id.costBenefit);
        offer(FIRST, "10", "1", GRAMS, "1");
        // An empty quantity on one side makes the whole comparison invalid.
        offer(SECOND, "18", "1", GRAMS, "");
        compare();
        assertMessage(R.string.resultInvalid);

        offer(SECOND, ".", "1", GRAMS, "2");
        compare();
        assertMessage(R.string.resultInvalid);
        offer(SECOND, "18", "0", GRAMS, "2");
        compare();
        assertMessage(R.string.resultInvalid);

        offer(SECOND, "18", "1", GRAMS, "2");
        compare();
        // Worked: per gram, the first costs 10/(1×1) = 10 and the second 18/(1×2) = 9; the
        // expected figures are each side's gap to the other times its own grams and quantity,
        // (10−9)×1 = 1.00 and (9−10)×2 = −2.00, negative on the cheaper side.
        assertCheaper(SECOND, "$ 1.00", "$ -2.00");

        offer(SECOND, "20", "1", GRAMS, "2");
        compare();
        // 20 over 2 units of 1 g is 10 per gram, the same as the first side.
        assertMessage(R.string.resultEqual);
    }

    @Test
    public void kilosCountAsAThousandGramsAndUnderACentApartIsEqual() {
        main = launchAtNavigationItem(R.id.costBenefit);
        offer(FIRST, "10", "1", KILOS, "1");
        offer(SECOND, "10", "1000", GRAMS, "1");
        compare();
        // 1 kilo against 1000 grams at equal cost compares as equal.
        assertMessage(R.string.resultEqual);

        offer(SECOND, "9", "500", GRAMS, "1");
        compare();
        // Per gram 10/1000 = 0.01 against 9/500 = 0.018, so (0.01−0.018)×1000 = −8.00 and
        // (0.018−0.01)×500 = 4.00.
        assertCheaper(FIRST, "$ -8.00", "$ 4.00");

        offer(FIRST, "9", "500", GRAMS, "1");
        offer(SECOND, "10", "1", KILOS, "1");
        compare();
        assertCheaper(SECOND, "$ 4.00", "$ -8.00");

        offer(FIRST, "1", "1", GRAMS, "1");
        offer(SECOND, "1.005", "1", GRAMS, "1");
        compare();
        // The sides differ by 0.005 on one gram, under a cent, so they compare as equal.
        assertMessage(R.string.resultEqual);

        offer(SECOND, "1.01", "1", GRAMS, "1");
        compare();
        assertCheaper(FIRST, "$ -0.01", "$ 0.01");

        // Half a cent apart per gram: under a cent on one gram, but not on a hundred.
        offer(SECOND, "100.5", "100", GRAMS, "1");
        compare();
        // The first side's gap, −0.005, prints as −0.00, yet the second's 0.005×100 = 0.50 keeps
        // the result from counting as equal.
        assertCheaper(FIRST, "$ -0.00", "$ 0.50");
    }

    private void offer(int side, String cost, String weight, int unit, String quantity) {
        ((EditText) main.findViewById(FIELDS[side][0])).setText(cost);
        ((EditText) main.findViewById(FIELDS[side][1])).setText(weight);
        ((Spinner) main.findViewById(FIELDS[side][2])).setSelection(unit);
        ((EditText) main.findViewById(FIELDS[side][3])).setText(quantity);
    }

    private void compare() {
        main.findViewById(R.id.compareBtn).performClick();
        settle();
    }

    private void assertMessage(int message) {
        assertEquals(View.VISIBLE, main.findViewById(R.id.result).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.prices).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.message).getVisibility());
        assertEquals(main.getString(message), text(main, R.id.message));
    }

    /** The two results show, the cheaper side's in the pending colour, the other's in removed. */
    private void assertCheaper(int cheaper, String firstResult, String secondResult) {
        assertEquals(View.VISIBLE, main.findViewById(R.id.result).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.prices).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.message).getVisibility());
        assertEquals(firstResult, text(main, R.id.firstResult));
        assertEquals(secondResult, text(main, R.id.secondResult));
        for (int side = FIRST; side <= SECOND; side++) {
            int colour = side == cheaper ? R.color.headerStatusPending
                    : R.color.headerStatusRemoved;
            assertEquals(ContextCompat.getColor(main, colour),
                    ((TextView) main.findViewById(FIELDS[side][4])).getCurrentTextColor());
        }
    }
}
