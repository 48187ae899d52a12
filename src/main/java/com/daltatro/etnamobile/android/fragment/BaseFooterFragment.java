package com.daltatro.etnamobile.android.fragment;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;

import java.util.List;

/**
 * Footer banner of a screen with a section that expands and collapses.
 */
public abstract class BaseFooterFragment extends BaseDataFragment {

    protected BaseFooterFragment(List<ResponseType> responseTypes) {
        super(responseTypes);
    }

    /**
     * Expands the footer's section when expand is true and collapses it otherwise.
     */
    public abstract void toggleFooter(boolean expand);
}
