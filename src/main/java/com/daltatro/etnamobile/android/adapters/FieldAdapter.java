/*
 * Renders a list of Field name/value pairs as rows that can't be selected. getView inflates the
 * row layout only when there is no view to reuse and caches a FieldViewHolder in the view's tag.
 * It then fills the name through getFieldNameFormatted and the value through setFieldValue,
 * optionally adding a colon to the name.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.Field;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FieldAdapter extends BaseAdapter<Field> {
    private boolean useColor = false;
    private boolean useColon = false;

    /**
     * Returning false for every position makes each row neither clickable nor selectable, so the
     * list only displays data.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private class FieldViewHolder {
        private TextView fieldName;
        private TextView fieldValue;

        private FieldViewHolder(View mainView) {
            this.fieldName = (TextView) mainView.findViewById(R.id.fieldName);
            this.fieldValue = (TextView) mainView.findViewById(R.id.fieldValue);
        }
    }

    public FieldAdapter(Context context, int layoutId, List<Field> elements) {
        super(context, layoutId, elements);
    }

    /**
     * useColon is set after delegating to the other constructor, so getView appends a colon to
     * each field name.
     */
    public FieldAdapter(Context context, int layoutId, List<Field> elements, boolean useColon) {
        this(context, layoutId, elements);
        this.useColon = useColon;

    }

    @Override
    public View getView(int position, View convertView, @NotNull ViewGroup parent) {
        // A null convertView means there is no row to recycle. The holder stored in the tag lets
        // later calls skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutRes, parent, false);
            convertView.setTag(new FieldAdapter.FieldViewHolder(convertView));
        }

        final Field element = getItem(position);
        final FieldViewHolder holder = (FieldViewHolder) convertView.getTag();


        setValue(holder.fieldName, getFieldNameFormatted(element));

        setFieldValue(holder.fieldValue, element.getValue(), element.getColorResId());

        return convertView;
    }

    private SpannableString getFieldNameFormatted(Field element) {
        int fieldNameId = element.getFieldNameId();
        String fieldNameStr = element.getmFieldNameStr();
        String value;

        // An explicit name string takes priority, and the resource id is looked up only when that
        // string is null.
        if (fieldNameStr != null) {
            value = fieldNameStr;
        } else {
            value = getContext().getString(fieldNameId);
        }
        if (useColon) {
            value= FieldFormatUtil.getValueWithColon(getContext(),value);
        }

        return new SpannableString(value);
    }


    private void setFieldValue(TextView fieldValueTextView, SpannableString fieldValue, int colorResId) {
        setValue(fieldValueTextView, fieldValue);
        // Colouring needs the Context to be a BaseToolbarActivity, because the cast resolves the
        // colour resource through it.
        if (useColor) {
            fieldValueTextView.setTextColor(((BaseToolbarActivity) getContext()).getColorById(colorResId));
        }
    }

    private void setValue(TextView fieldTextView, SpannableString value) {
        // A null value leaves the TextView's current text in place rather than clearing it.
        if (value != null) {
            fieldTextView.setText(value);
        }
    }


}
