/*
 * Lists environment names as rows, each with a switch button. The base adapter gets a holder from
 * createViewHolder, built from the row layout, and then calls onBind for each name. Tapping a
 * button hands that name to the DataProcessor given at construction.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;

public class EnvironmentAdapter extends LayoutElementAdapter<String> {
    private DataProcessor<String> dataProcessor;






    public EnvironmentAdapter(Context context, DataProcessor<String> dataProcessor) {
        super(context);
        this.dataProcessor = dataProcessor;
    }

    @Override
    protected LayoutViewHolderEx createViewHolder(ViewGroup parent) {
        return new LayoutViewHolderEx(parent,R.layout.environment_row,R.id.anotherEnvironmentText,R.id.switchBtn);
    }

    @Override
    public void onBind(LayoutViewHolderEx viewHolder, final String switchTo) {
        viewHolder.getTextView(R.id.anotherEnvironmentText).setText(switchTo.toUpperCase());
        viewHolder.getButton(R.id.switchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the name as given, not the upper-cased text on screen, so the receiver
                // sees the original value.
                dataProcessor.processData(Op.ENVIRONMENT_SELECT,switchTo);
            }
        });
    }

}
