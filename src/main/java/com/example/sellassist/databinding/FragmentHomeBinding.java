/*
 * Holds the toolbar and list of the call history layout, found by id once after inflation.
 */
package com.example.sellassist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.example.sellassist.R;

/** View binding of fragment_home.xml, as the Android build would generate it. */
public final class FragmentHomeBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;

    private FragmentHomeBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * A fragment passes its container with attachToParent false. The root then gets the
     * container's layout params, while the fragment manager does the adding.
     */
    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentHomeBinding(inflater.inflate(R.layout.fragment_home, parent, attachToParent));
    }
}
