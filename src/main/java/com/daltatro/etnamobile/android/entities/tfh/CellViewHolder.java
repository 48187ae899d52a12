/*
 * Inflates one table cell layout and caches the child views to be filled, keyed by view ID, so
 * binding code can fetch them without searching the hierarchy again. The holder tags its own root
 * view under VH_TAG_ID, so code that holds only the view can get the holder back; the typed
 * getters just cast the cached view.
 */
package com.daltatro.etnamobile.android.entities.tfh;

import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;

public class CellViewHolder {
    public static final int VH_TAG_ID = R.id.tag_view_holder;

    public final View itemView;
    LongSparseArray<View> views;
    long contentID;

    public CellViewHolder(ViewGroup parent, int layoutId, int... viewIds) {
        // The parent supplies layout params, but the view is not attached because attachToRoot is
        // false.
        itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        itemView.setTag(VH_TAG_ID, this);
        this.views = new LongSparseArray<>();
        for (int id : viewIds) {
            addView(id);
        }
    }

    void addView(int id) {
        this.views.put(id, this.itemView.findViewById(id));
    }

    /**
     * Returns null for an ID never passed to the constructor or to addView, and also for one that
     * was registered but has no view in the layout, since findViewById stored null for it.
     */
    public View getView(int id) {
        return this.views.get(id);
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    public EditText getEditText(int id) {
        return (EditText) getView(id);
    }

    public Spinner getSpinner(int id) {
        return (Spinner) getView(id);
    }

    public Button getButton(int id) {
        return (Button) getView(id);
    }

    public ImageView getImage(int id) {
        return (ImageView) getView(id);
    }

    public RadioGroup getRadioGroup(int id) {
        return (RadioGroup) getView(id);
    }

    public RadioButton getRadioButton(int id) {
        return (RadioButton) getView(id);
    }

    public CheckBox getCheckBox(int id) {
        return (CheckBox) getView(id);
    }


    public long getContentID() {
        return contentID;
    }

    public void setContentID(long contentID) {
        this.contentID = contentID;
    }
}
