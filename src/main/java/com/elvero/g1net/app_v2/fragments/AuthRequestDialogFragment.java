package com.elvero.g1net.app_v2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.elvero.g1net.app.R;

/**
 * Dialog view that presents to user a UI to ask for login credentials when button click handled
 */
public class AuthRequestDialogFragment extends DialogFragment {

    // Implemented by the host application so that it can
    // respond to the authorization request.
    public interface Callback {

        void login(String username, String password);

        void cancel();
    }

    /**
     * Set only by newInstance and not stored in arguments, so a dialog recreated through the empty
     * constructor has a null callback, and its buttons only close it.
     */
    public Callback callback;
    public EditText userinput;
    public EditText passinput;

    public static AuthRequestDialogFragment newInstance(Callback callback) {
        AuthRequestDialogFragment frag = new AuthRequestDialogFragment();
        frag.callback = callback;
        return frag;
    }

    /**
     * The framework needs a public no-argument constructor to re-instantiate the fragment.
     */
    public AuthRequestDialogFragment() {

    }

    /**
     * Passes both fields' text as typed, empty strings included, and only then closes the dialog.
     */
    public void login(View v) {
        if (callback != null)
            callback.login(userinput.getText().toString(), passinput.getText().toString());
        dismiss();
    }

    public void cancel(View v) {
        if (callback != null)
            callback.cancel();
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int displayW = display.getWidth();
        int displayH = display.getHeight();
        // Width is six sevenths of the display and height is half. On 1080x1920 this gives
        // 925x960, since 6480 / 7 truncates. Multiplying before dividing keeps integer division
        // from losing more.
        getDialog().getWindow().setLayout(displayW * 6 / 7, displayH / 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_authrequest, container);
        userinput = v.findViewById(R.id.dauth_userinput);
        passinput = v.findViewById(R.id.dauth_passinput);
        Button b;
        b = v.findViewById(R.id.dauth_login);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                login(v);
            }
        });
        b = v.findViewById(R.id.dauth_cancel);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                cancel(v);
            }
        });
        getDialog().setTitle("Authorization required");
        return v;
    }
}
