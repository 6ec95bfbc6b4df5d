/*
 * Holds the views of the SMS history list layout: a toolbar, an action bar, a delete button, a
 * check box, a search field and the list. Each is found by id once after inflation.
 */
package com.example.sellassist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.example.sellassist.R;

/** View binding of fragment_sms_history.xml, as the Android build would generate it. */
public final class FragmentSmsHistoryBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final LinearLayout actionbar;
    public final TextView deleteBtn;
    public final CheckBox checkAll;
    public final EditText searchHistory;
    public final RecyclerView recyclerView;

    private FragmentSmsHistoryBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        actionbar = rootView.findViewById(R.id.actionbar);
        deleteBtn = rootView.findViewById(R.id.delete_btn);
        checkAll = rootView.findViewById(R.id.check_all);
        searchHistory = rootView.findViewById(R.id.search_history);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Called with the fragment's container and false, so the root gets the container's layout
     * params and the fragment manager attaches it. Passing true would make adding it again fail,
     * because the view would already have a parent.
     */
    public static FragmentSmsHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentSmsHistoryBinding(inflater.inflate(R.layout.fragment_sms_history, parent, attachToParent));
    }
}
