/*
 * Shows the in-call keypad and the keys typed so far. Every key goes through appendDigit: it
 * resets the view model's idle timer, records the character up to maxDigits, republishes the
 * joined string to title and sends the single character through digitSender. The title observer
 * then writes that string into numberView. The close button and the view model's dismiss event
 * both finish the host activity.
 */
package com.framework.ui.call.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.framework.ui.call.viewmodel.DialpadViewModel;
import com.obmerex.nmdirect.R;

public class NumpadFragment extends Fragment
{
    private DialpadViewModel viewModel;

    @BindView(R.id.numbernumber)
    TextView numberView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent and returned unattached, so the fragment manager adds it to
        // the container.
        View view = inflater.inflate(R.layout.direct_frag_numpad, null);
        ButterKnife.bind(this, view);
        // The view model is scoped to this fragment, so the typed digits belong to this keypad
        // instance.
        viewModel = ViewModelProviders.of(this).get(DialpadViewModel.class);
        viewModel.dismissEvent.observe(this, this::onCallEnded);
        viewModel.title.observe(this, this::showNumber);
        view.findViewById(R.id.btn1).setOnClickListener(this::onDigit1Clicked);
        view.findViewById(R.id.btn2).setOnClickListener(this::onDigit2Clicked);
        view.findViewById(R.id.btn3).setOnClickListener(this::onDigit3Clicked);
        view.findViewById(R.id.btn4).setOnClickListener(this::onDigit4Clicked);
        view.findViewById(R.id.btn5).setOnClickListener(this::onDigit5Clicked);
        view.findViewById(R.id.btn6).setOnClickListener(this::onDigit6Clicked);
        view.findViewById(R.id.btn7).setOnClickListener(this::onDigit7Clicked);
        view.findViewById(R.id.btn8).setOnClickListener(this::onDigit8Clicked);
        view.findViewById(R.id.btn9).setOnClickListener(this::onDigit9Clicked);
        view.findViewById(R.id.btnZero).setOnClickListener(this::onDigit0Clicked);
        view.findViewById(R.id.btnZero).setOnLongClickListener(this::onZeroLongClicked);
        view.findViewById(R.id.btnstar).setOnClickListener(this::onStarClicked);
        view.findViewById(R.id.btnhash).setOnClickListener(this::onHashClicked);
        view.findViewById(R.id.btnclose).setOnClickListener(this::onCloseClicked);
        return view;
    }

    private void onCallEnded(Object o)
    {
        getActivity().finish();
    }

    private void showNumber(String number)
    {
        numberView.setText(number);
    }

    /**
     * Returning true consumes the long press, so releasing the key does not also enter a '0'.
     */
    private boolean onZeroLongClicked(View view)
    {
        appendDigit('+');
        return true;
    }

    private void onDigit1Clicked(View view)
    {
        appendDigit('1');
    }

    private void onDigit2Clicked(View view)
    {
        appendDigit('2');
    }

    private void onDigit3Clicked(View view)
    {
        appendDigit('3');
    }

    private void onDigit4Clicked(View view)
    {
        appendDigit('4');
    }

    private void onDigit5Clicked(View view)
    {
        appendDigit('5');
    }

    private void onDigit6Clicked(View view)
    {
        appendDigit('6');
    }

    private void onDigit7Clicked(View view)
    {
        appendDigit('7');
    }

    private void onDigit8Clicked(View view)
    {
        appendDigit('8');
    }

    private void onDigit9Clicked(View view)
    {
        appendDigit('9');
    }

    private void onDigit0Clicked(View view)
    {
        appendDigit('0');
    }

    private void onStarClicked(View view)
    {
        appendDigit('*');
    }

    private void onHashClicked(View view)
    {
        appendDigit('#');
    }

    private void onCloseClicked(View view)
    {
        getActivity().finish();
    }

    private void appendDigit(char c)
    {
        // The timer is reset on every key press, including presses past the digit limit.
        viewModel.idleTimer.reset();
        // The shown number only grows up to the maximum length; the key itself is always sent.
        if(viewModel.digits.size() < viewModel.maxDigits)
        {
            viewModel.digits.add(Character.valueOf(c));
            // The whole string is rebuilt from the list each time, e.g. digits 1 and * plus a new
            // # give "1*#".
            StringBuilder builder = new StringBuilder(viewModel.digits.size());
            for(Character digit : viewModel.digits)
            {
                builder.append(digit);
            }
            viewModel.title.setValue(builder.toString());
        }
        viewModel.digitSender.send(String.valueOf(c));
    }
}
