/*
 * Shows a generated image code and four input fields, and reports to a DybVerificationCodeListener
 * whether the user matched it. ImageCodeUtil supplies both the bitmap and the expected string.
 * That string is copied into currentCode on creation, on a tap on the image, and after every wrong
 * attempt. One shared TextWatcher moves focus through the fields in order. Once a change lands in
 * the last field, it joins all four texts and compares them without regard to case. A match calls
 * onSuccess and dismisses, a mismatch clears the fields and draws a new code, and the back button
 * calls onFailed and dismisses.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dorrivan.gamecenter.sdk.util.ImageCodeUtil;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.listener.DybVerificationCodeListener;

import java.util.ArrayList;
import java.util.Locale;

public class VerificationCodeDialog extends BaseDialog
{

    private ImageButton codeImage;

    private EditText authInput0, authInput1, authInput2, authInput3;
    private ArrayList<EditText> authInputs;

    private String currentCode;

    private DybVerificationCodeListener verificationListener;

    /**
     * While true the watcher acts. resetInputs sets it to false while clearing the inputs, so
     * clearing them does not trigger another check.
     */
    private boolean watcherEnabled = true;

    public VerificationCodeDialog()
    {
        super();
    }

    /**
     * A null argument is ignored, which keeps any listener set earlier. The listener must be set
     * before the user finishes typing or presses back, because both paths call it.
     */
    public void setVerificationListener(DybVerificationCodeListener verificationListener)
    {
        if(verificationListener != null)
        {
            this.verificationListener = verificationListener;
        }
    }

    /**
     * Hides the keyboard on any press on the decor view, using the touched view's window token.
     * Returning false leaves the touch to normal handling.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (inputMethodManager.isActive() && v != null)
                {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }

            return false;
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().getDecorView().setOnTouchListener(touchListener);

        View view = inflater.inflate(ResourceHelper.getLayoutId("dyb_verification"), container);
        ImageButton backButton = view.findViewById(ResourceHelper.getViewId("img_back"));
        backButton.setOnClickListener(closeListener);

        codeImage = view.findViewById(ResourceHelper.getViewId("image_verification_code"));
        // getCode is read right after createBitmap, which keeps currentCode paired with the image
        // shown. Refresh and reset use the same order.
        codeImage.setImageBitmap(ImageCodeUtil.getInstance().createBitmap());
        currentCode = ImageCodeUtil.getInstance().getCode();
        codeImage.setOnClickListener(refreshCodeListener);

        authInput0 = view.findViewById(ResourceHelper.getViewId("et_auth_0"));
        authInput1 = view.findViewById(ResourceHelper.getViewId("et_auth_1"));
        authInput2 = view.findViewById(ResourceHelper.getViewId("et_auth_2"));
        authInput3 = view.findViewById(ResourceHelper.getViewId("et_auth_3"));


        authInputs = new ArrayList<>();
        authInputs.add(authInput0);
        authInputs.add(authInput1);
        authInputs.add(authInput2);
        authInputs.add(authInput3);

        // Focus starts on the first field, so the watcher's focus walk fills the fields from the
        // start.
        focusInput(authInputs.get(0));

        addWatchers();
        // Watchers are attached once here, and the flag is set so they act from the first
        // keystroke.
        watcherEnabled = true;

        return view;
    }

    View.OnClickListener refreshCodeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            codeImage.setImageBitmap(ImageCodeUtil.getInstance().createBitmap());
            currentCode = ImageCodeUtil.getInstance().getCode();
        }
    };

    TextWatcher inputWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Any text change, a deletion included, advances focus. Only a change made while the
            // last field has focus reaches checkInput.
            if(watcherEnabled)
            {
                if (moveFocusToNext())
                {
                    checkInput();
                }
            }
        }
    };

    private void addWatchers()
    {
        for (EditText editText : authInputs)
        {
            editText.addTextChangedListener(inputWatcher);
        }
    }

    private void focusInput(EditText editText)
    {

        for (EditText auth : authInputs)
        {
            if (editText.equals(auth))
            {
                auth.requestFocus();
            }
        }

    }

    // Moves focus to the next input; returns true when no further input took the focus.
    private boolean moveFocusToNext()
    {
        // Example: after typing in the field at index 1, focus moves to index 2 and false is
        // returned. After typing at index 3 there is no next field, so true is returned and the
        // code is checked. If no field has focus, the loop finds nothing and true is returned as
        // well.
        boolean finish = true;
        for (int i = 0; i < authInputs.size(); i++)
        {
            EditText input = authInputs.get(i);
            if (input.hasFocus())
            {
                if (i != authInputs.size() - 1)
                {
                    authInputs.get(i + 1).requestFocus();
                    finish = false;
                }
                break;
            }
        }
        return finish;
    }

    private void checkInput()
    {
        // The four texts are joined in field order, so fields holding a, B, 3 and x give the
        // candidate aB3x.
        StringBuilder stringBuilder = new StringBuilder();
        for (EditText editText : authInputs)
        {
            stringBuilder.append(editText.getText().toString());
        }

        if (matchCode(stringBuilder.toString()))
        {
            verificationListener.onSuccess();
            dismiss();
        }
        else
        {
            // A wrong answer is never retried against the same code: the fields are emptied and a
            // new code is drawn.
            resetInputs();
        }
    }

    private void resetInputs()
    {
        watcherEnabled = false;
        for (int i = 0; i < authInputs.size(); i++)
        {
            authInputs.get(i).setText("");
        }
        // Focus returns to the first field so the next attempt again fills from the start.
        authInputs.get(0).requestFocus();

        codeImage.setImageBitmap(ImageCodeUtil.getInstance().createBitmap());
        currentCode = ImageCodeUtil.getInstance().getCode();
        watcherEnabled = true;
    }

    private boolean matchCode(String input)
    {
        // Equality is tried as-is, then with both sides lower-cased, then upper-cased, all under
        // Locale.ENGLISH. So the code aB3x accepts AB3X or ab3x, and the fixed locale keeps case
        // mapping independent of the device language.
        return (TextUtils.equals(currentCode, input)) || (TextUtils.equals(currentCode.toLowerCase(Locale.ENGLISH), input.toLowerCase(Locale.ENGLISH)) || (TextUtils.equals(currentCode.toUpperCase(Locale.ENGLISH), input.toUpperCase(Locale.ENGLISH))));
    }

    View.OnClickListener closeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Back reports onFailed to the listener before dismissing, so the caller learns that
            // no code was matched.
            verificationListener.onFailed();
            dismiss();
        }
    };
}
