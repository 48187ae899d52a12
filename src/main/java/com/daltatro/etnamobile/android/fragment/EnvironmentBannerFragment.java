/*
 * Bottom banner that shows the active environment name on its colour and, when several
 * environments are configured, lists the others in a collapsible section. Tapping the banner root
 * flips the expanded state, rotates the arrow and animates the section; choosing an entry from
 * EnvironmentAdapter comes back through processData, which asks DataManager to change the
 * environment. The expanded flag is saved with the instance state and applied again on each
 * resume.
 */
package com.daltatro.etnamobile.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.adapters.EnvironmentAdapter;
import com.daltatro.etnamobile.android.adapters.LayoutAdapter;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.StyleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class EnvironmentBannerFragment extends BaseFooterFragment implements DataProcessor<String> {
    private int                       duration;
    /**
     * Holds the section state; toggleFooter is the only place that sets it besides setup and state
     * restore.
     */
    protected boolean                 expanded;
    protected ScreenViewHolder        vh;
    private LayoutAdapter<String> adapter;

    private static final String expandedStateKey = "EnvironmentBannerFragmentExpanded";

    public EnvironmentBannerFragment() {
        super(Collections.<ResponseType>emptyList());
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.environment_banner, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        vh = new ScreenViewHolder(getView());

        duration = getResources().getInteger(R.integer.animationDuration);
        // The starting state comes from the layout's visibility and is overridden below by any
        // saved state.
        expanded = vh.anotherEnvironmentSection.getVisibility() == View.VISIBLE;
        adapter = new EnvironmentAdapter(getContext(), this);

        initRecyclerView(vh.dataList, adapter);

        setTradingBanner();

        // The saved state is read after setTradingBanner, so it takes priority over the reset done
        // there for a single environment.
        if (savedInstanceState != null && savedInstanceState.containsKey(expandedStateKey)) {
            expanded = savedInstanceState.getBoolean(expandedStateKey);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(expandedStateKey, expanded);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored state is applied on every resume, restoring the arrow angle and section
        // visibility after recreation.
        toggleFooter(expanded);
    }

    @Override
    public void toggleFooter(boolean makeVisible) {
        expanded = makeVisible;
        // The arrow points down at 0 degrees and flips to 180 when expanded, animated over the
        // duration from the resources.
        vh.arrow.animate().rotation(makeVisible ? 180 : 0).setDuration(duration).start();
        StyleUtil.expandCollapseView(vh.anotherEnvironmentSection, makeVisible);
    }

    private void toggleFooter() {
        toggleFooter(!expanded);
    }

    @Override
    protected void onSubscribeToQuotesAsync() {
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
    }

    protected void setTradingBanner() {
        // Skipped while detached, since getActivity and getContext are needed below.
        if (isAdded()) {
            setBannerView((BaseToolbarActivity) getActivity(), vh.delayField );

            // Copied into an ArrayList because the Arrays.asList view is fixed-size and remove
            // would throw.
            ArrayList<String> environments = new ArrayList<>(Arrays.asList(getContext().getResources().getStringArray(R.array.environments)));

            if (environments.size() > 1) {
                // The active environment is taken out so only the others are offered; for {A, B,
                // C} with B active, the list shown is {A, C}.
                environments.remove(AccountInfoStoreManager.getActiveEnvironment());
                adapter.update(environments);
                vh.arrow.setVisibility(View.VISIBLE);
                vh.environmentSelectorRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFooter();
                    }
                });

            } else {
                // With one environment the arrow keeps its layout visibility, no click listener is
                // set, and the section stays collapsed.
                expanded = false;
            }
        }
    }

    /**
     * Static so other screens with a BaseToolbarActivity can show the same banner text; the name
     * is shown upper-cased on the active environment's colour.
     */
    public static void setBannerView(BaseToolbarActivity activity, TextView delayField) {
        delayField.setText(AccountInfoStoreManager.getActiveEnvironment().toUpperCase());
        delayField.setBackgroundColor(activity.getColorById(AccountInfoStoreManager.getActiveEnvironmentColorResId()));
    }

    @Override
    public void processData(Op operation, String requestedAction) {
        switch (operation) {
            case ENVIRONMENT_SELECT:
                // The requested environment name is handed on unchanged; other operations are
                // ignored.
                DataManager.getInstance().notifyChangeEnvironment(requestedAction);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestDataAsync() {
        // no asynchronous data required
    }

    /**
     * Looks up the banner's views once from the fragment root; every field depends on these ids
     * being in the inflated layout.
     */
    public class ScreenViewHolder {
        View         environmentSelectorRoot;
        ImageView    arrow;
        TextView     delayField;
        View         anotherEnvironmentSection;
        RecyclerView dataList;

        public ScreenViewHolder(View v) {
            environmentSelectorRoot = v.findViewById(R.id.environmentSelectorRoot);
            arrow = (ImageView) v.findViewById(R.id.expandedView);
            delayField = (TextView) v.findViewById(R.id.delayField);
            anotherEnvironmentSection = v.findViewById(R.id.anotherEnvironmentSection);
            dataList = (RecyclerView) v.findViewById(R.id.dataList);
        }
    }
}
