/*
 * Compares two packages by unit price when the compare button is pressed. Each side gives a cost,
 * a weight with a unit spinner, and a quantity. A weight at spinner position 0 is multiplied by
 * 1000 before the unit prices are computed with BigDecimal. Each side's result is how much more
 * (positive) or less its total amount costs at its own unit price than at the other side's. The
 * lower result gets the headerStatusPending colour and the other gets headerStatusRemoved. If both
 * results are under 0.01 in size, resultEqual is shown. Empty or unparsable input, or a zero
 * weight or quantity, shows resultInvalid.
 */
package com.prilevio.compracomigo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class CostBenefitFragment extends Fragment {

    private EditText firstCost;
    private EditText firstWeight;
    private Spinner firstUnitSpinner;
    private EditText firstQuantity;
    private EditText secondCost;
    private EditText secondWeight;
    private Spinner secondUnitSpinner;
    private EditText secondQuantity;
    private LinearLayout resultLayout;
    private LinearLayout pricesLayout;
    private TextView messageView;
    private TextView firstResultView;
    private TextView secondResultView;
    private View divider;

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hide the soft keyboard when the view exists
        if (getView() != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.cost_benefit_layout, container, false);

        ((MainActivity) getActivity()).scrollAppBar(0, true);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.compareLayout);
        divider = v.findViewById(R.id.divider);

        // Pushes the form below the app bar by its height plus R.dimen.padding.
        layout.setPadding(0, ((MainActivity) getActivity()).getAppBarHeight()
                + (int) getResources().getDimension(R.dimen.padding), 0, 0);

        Button compareBtn = (Button) v.findViewById(R.id.compareBtn);

        firstCost = (EditText) v.findViewById(R.id.firstCost);
        firstWeight = (EditText) v.findViewById(R.id.firstWeight);
        firstUnitSpinner = (Spinner) v.findViewById(R.id.firstSpinner);
        firstQuantity = (EditText) v.findViewById(R.id.firstQt);

        secondCost = (EditText) v.findViewById(R.id.secondCost);
        secondWeight = (EditText) v.findViewById(R.id.secondWeight);
        secondUnitSpinner = (Spinner) v.findViewById(R.id.secondSpinner);
        secondQuantity = (EditText) v.findViewById(R.id.secondQt);

        resultLayout = (LinearLayout) v.findViewById(R.id.result);
        pricesLayout = (LinearLayout) v.findViewById(R.id.prices);
        messageView = (TextView) v.findViewById(R.id.message);
        firstResultView = (TextView) v.findViewById(R.id.firstResult);
        secondResultView = (TextView) v.findViewById(R.id.secondResult);

        compareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The divider and, at the end, resultLayout are revealed on each press, whatever
                // the outcome.
                divider.setVisibility(View.VISIBLE);
                hideKeyboard();

                // Any one empty field gives the invalid message, and no parsing is attempted.
                if (firstCost.getText().length() <= 0
                        || firstWeight.getText().length() <= 0
                        || firstQuantity.getText().length() <= 0
                        || secondCost.getText().length() <= 0
                        || secondWeight.getText().length() <= 0
                        || secondQuantity.getText().length() <= 0) {
                    messageView.setText(getString(R.string.resultInvalid));
                    pricesLayout.setVisibility(View.GONE);
                    messageView.setVisibility(View.VISIBLE);
                } else try {
                    // new BigDecimal throws NumberFormatException on text that is not a number,
                    // such as a lone ".", and the catch below shows the invalid message.
                    BigDecimal fCost = new BigDecimal(firstCost.getText().toString());
                    // Spinner position 0 scales the weight by 1000. Every other position leaves it
                    // as entered, so both sides are divided by comparable amounts.
                    BigDecimal fWeight = (new BigDecimal(firstWeight.getText().toString()))
                            .multiply(new BigDecimal(
                                    firstUnitSpinner.getSelectedItemPosition() == 0? "1000" : "1"
                            ));
                    BigDecimal fQt = new BigDecimal(firstQuantity.getText().toString());

                    BigDecimal sCost = new BigDecimal(secondCost.getText().toString());
                    BigDecimal sWeight = (new BigDecimal(secondWeight.getText().toString()))
                            .multiply(new BigDecimal(
                                    secondUnitSpinner.getSelectedItemPosition() == 0? "1000" : "1"
                            ));
                    BigDecimal sQt = new BigDecimal(secondQuantity.getText().toString());

                    // Unit price is cost / (weight × quantity) to 13 decimal places, HALF_UP. A
                    // zero weight or quantity makes divide throw ArithmeticException, which is
                    // shown as invalid too.
                    BigDecimal fPriceUnit = fCost.divide(fWeight.multiply(fQt), 13,
                            RoundingMode.HALF_UP);
                    BigDecimal sPriceUnit = sCost.divide(sWeight.multiply(sQt), 13,
                            RoundingMode.HALF_UP);

                    // Example: first cost 10, weight 1 at position 0 (so 1000), quantity 1, giving
                    // unit price 0.01. Second cost 4, weight 500 at another position, quantity 1,
                    // giving 0.008. Then res = 1000 × 0.002 = 2.00 and res2 = 500 × −0.002 =
                    // −1.00.
                    BigDecimal res = fWeight.multiply(fQt)
                            .multiply(fPriceUnit.subtract(sPriceUnit));

                    BigDecimal res2 = sWeight.multiply(sQt)
                            .multiply(sPriceUnit.subtract(fPriceUnit));

                    // Two decimal places. DecimalFormat rounds HALF_EVEN by default, which can
                    // differ from the HALF_UP used in the divisions.
                    DecimalFormat df = new DecimalFormat("#0.00");

                    firstResultView.setText(getString(R.string.coin) + " " + df.format(res),
                            TextView.BufferType.NORMAL);
                    secondResultView.setText(getString(R.string.coin) + " " + df.format(res2),
                            TextView.BufferType.NORMAL);

                    // Results smaller than one hundredth on both sides count as equal.
                    if (res.abs().doubleValue() >= 0.01 || res2.abs().doubleValue() >= 0.01) {
                        // In the example above, res 2.00 is not below res2 −1.00, so the else
                        // branch colours the second side as the cheaper one.
                        if (res.doubleValue() < res2.doubleValue()) {
                            firstResultView.setTextColor(android.support.v4.content.ContextCompat
                                    .getColor(getContext(), R.color.headerStatusPending));
                            secondResultView.setTextColor(android.support.v4.content.ContextCompat
                                    .getColor(getContext(), R.color.headerStatusRemoved));
                            messageView.setVisibility(View.GONE);
                            pricesLayout.setVisibility(View.VISIBLE);
                        } else {
                            firstResultView.setTextColor(android.support.v4.content.ContextCompat
                                    .getColor(getContext(), R.color.headerStatusRemoved));
                            secondResultView.setTextColor(android.support.v4.content.ContextCompat
                                    .getColor(getContext(), R.color.headerStatusPending));
                            messageView.setVisibility(View.GONE);
                            pricesLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        messageView.setText(getResources().getText(R.string.resultEqual));
                        pricesLayout.setVisibility(View.GONE);
                        messageView.setVisibility(View.VISIBLE);
                    }
                } catch (NumberFormatException | ArithmeticException e) {
                    messageView.setText(getString(R.string.resultInvalid));
                    pricesLayout.setVisibility(View.GONE);
                    messageView.setVisibility(View.VISIBLE);
                }

                // resultLayout stays visible after the first press, showing either the prices or
                // the message.
                if (resultLayout != null) {
                    resultLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the view exists, so hideKeyboard has a window token to use.
        hideKeyboard();
    }

}
