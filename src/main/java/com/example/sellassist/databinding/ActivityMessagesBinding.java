/*
 * Holds the add button and the list of the messages layout, found by id once after inflation. The
 * caller shows getRoot() as its content.
 */
package com.example.sellassist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import androidx.recyclerview.widget.RecyclerView;

import com.example.sellassist.R;

/** View binding of activity_messages.xml, as the Android build would generate it. */
public final class ActivityMessagesBinding {
    private final View rootView;
    public final Button btnAdd;
    public final RecyclerView recyclerView;

    private ActivityMessagesBinding(View rootView) {
        this.rootView = rootView;
        btnAdd = rootView.findViewById(R.id.btn_add);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the caller has to attach the returned root itself.
     */
    public static ActivityMessagesBinding inflate(LayoutInflater inflater) {
        return new ActivityMessagesBinding(inflater.inflate(R.layout.activity_messages, null, false));
    }
}
