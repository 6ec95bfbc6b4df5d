/*
 * Wraps an input layout that is already inflated and finds its address field. Only code in this
 * package, such as an outer binding, can create it.
 */
package com.example.sellassist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.example.sellassist.R;

/** View binding of input_text.xml, as the Android build would generate it. */
public final class InputTextBinding {
    private final View rootView;
    public final EditText address;

    private InputTextBinding(View rootView) {
        this.rootView = rootView;
        address = rootView.findViewById(R.id.address);
    }

    public View getRoot() {
        return rootView;
    }

    static InputTextBinding bind(View rootView) {
        return new InputTextBinding(rootView);
    }
}
