/*
 * Holds the views of the layout with the API key, address and phone inputs and the add button.
 * Each view is found by id once, right after inflation, so callers reach them as fields.
 */
package com.example.sellassist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.sellassist.R;

/** View binding of activity_api.xml, as the Android build would generate it. */
public final class ActivityApiBinding {
    private final View rootView;
    public final ConstraintLayout apiBrick;
    public final ConstraintLayout addressBrick;
    public final ConstraintLayout phoneBrick;
    public final InputTextBinding addressMain;
    public final Button btnAdd;
    public final EditText apiKey;
    public final EditText phoneNumber;

    private ActivityApiBinding(View rootView) {
        this.rootView = rootView;
        apiBrick = rootView.findViewById(R.id.api_brick);
        addressBrick = rootView.findViewById(R.id.address_brick);
        phoneBrick = rootView.findViewById(R.id.phone_brick);
        // The address input lives in an included layout, so it is reached through that layout's
        // own binding rather than looked up here.
        addressMain = InputTextBinding.bind(rootView.findViewById(R.id.address_main));
        btnAdd = rootView.findViewById(R.id.btn_add);
        apiKey = rootView.findViewById(R.id.api_key);
        phoneNumber = rootView.findViewById(R.id.phone_number);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityApiBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout_ attributes are not applied. The caller
        // attaches the root, as setContentView does.
        return new ActivityApiBinding(inflater.inflate(R.layout.activity_api, null, false));
    }
}
