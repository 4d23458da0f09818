/*
 * Supplies a fragment whose view is the inflated ui_tools_layout. Its init methods and click
 * switch run no statements, so the view has no behaviour added here.
 */
package com.teltenex.flashlight.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.doudoubird.whiteflashlight.R;

public class ToolsFragment extends Fragment implements View.OnClickListener {

    View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, and kept in rootView. initListeners runs before initViews,
        // and both run before the view is returned.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.ui_tools_layout, container, false);
        initListeners();
        initViews();
        return rootView;
    }

    private void initViews() {
    }

    private void initListeners() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
