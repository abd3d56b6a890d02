/*
 * Shows the fixed third_fragment layout and keeps a MyNavigation reference that other code sets
 * and reads through its accessors.
 */
package com.talnotia.ckdictionary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talnotia.ckdictionary.R;
import com.talnotia.ckdictionary.utils.MyNavigation;

public class ThirdFragment extends Fragment {

    private MyNavigation myNavigation;

    public MyNavigation getMyNavigation() {
        return myNavigation;
    }

    public void setMyNavigation(MyNavigation myNavigation) {
        this.myNavigation = myNavigation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.third_fragment, container, false);

        return view;
    }

}
