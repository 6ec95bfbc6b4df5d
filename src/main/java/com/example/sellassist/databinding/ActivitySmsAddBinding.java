/*
 * Holds the views of the SMS compose layout: message field, a second text field with an add
 * button, a chip group, the send button and a list. Each is found once after inflation.
 */
package com.example.sellassist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.chip.ChipGroup;

import com.example.sellassist.R;

/** View binding of activity_sms_add.xml, as the Android build would generate it. */
public final class ActivitySmsAddBinding {
    private final View rootView;
    public final EditText sms;
    public final ImageView addUserBtn;
    public final EditText editText;
    public final ChipGroup chipGroup;
    public final ImageView sendSmsBtn;
    public final RecyclerView recyclerView;

    /**
     * findViewById returns null for an id the layout lacks, and the matching field then stays null
     * without any error here.
     */
    private ActivitySmsAddBinding(View rootView) {
        this.rootView = rootView;
        sms = rootView.findViewById(R.id.sms);
        addUserBtn = rootView.findViewById(R.id.add_user_btn);
        editText = rootView.findViewById(R.id.edit_text);
        chipGroup = rootView.findViewById(R.id.chip_group);
        sendSmsBtn = rootView.findViewById(R.id.send_sms_btn);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the caller attaches the root.
     */
    public static ActivitySmsAddBinding inflate(LayoutInflater inflater) {
        return new ActivitySmsAddBinding(inflater.inflate(R.layout.activity_sms_add, null, false));
    }
}
