/*
 * Holds the toolbar, message field, send button and list of the SMS thread layout. Each is found
 * by id once after inflation, so callers reach them as fields.
 */
package com.example.sellassist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.example.sellassist.R;

/** View binding of activity_sms_history.xml, as the Android build would generate it. */
public final class ActivitySmsHistoryBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final EditText sms;
    public final ImageView sendSmsBtn;
    public final RecyclerView recyclerView;

    private ActivitySmsHistoryBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        sms = rootView.findViewById(R.id.sms);
        sendSmsBtn = rootView.findViewById(R.id.send_sms_btn);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, which leaves the root unattached until the caller makes it the
     * activity's content.
     */
    public static ActivitySmsHistoryBinding inflate(LayoutInflater inflater) {
        return new ActivitySmsHistoryBinding(inflater.inflate(R.layout.activity_sms_history, null, false));
    }
}
