package com.daltatro.etnamobile.android.activity;

import android.os.Bundle;
import android.view.View;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;

import java.util.List;

/**
 * Toolbar screen whose toolbar shows the up arrow, which goes back like the back key. Screens
 * that are the root of their task pass hasToolbar false and get no arrow.
 */
public abstract class HomeUpToolbarActivity extends BaseToolbarActivity {

    private final boolean hasToolbar;

    protected HomeUpToolbarActivity(int layoutId, List<ResponseType> responseTypes) {
        this(layoutId, responseTypes, true);
    }

    protected HomeUpToolbarActivity(int layoutId, List<ResponseType> responseTypes, boolean hasToolbar) {
        super(layoutId, responseTypes);
        this.hasToolbar = hasToolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hasToolbar && toolbar != null) {
            toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
}
