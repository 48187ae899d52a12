/*
 * Binds Field name/value pairs into RecyclerView rows. The base adapter gets holders from
 * getViewHolder, and onBindViewHolder fills each one. The name comes from the field's explicit
 * string or its resource id, and the value text is optionally coloured. Each value also gets an
 * accessibility description, plus an underline and a click listener when the field carries one.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.Field;

import java.util.List;

public class FieldViewHolderAdapter extends BaseViewHolderAdapter<FieldViewHolderAdapter.FieldViewHolder, Field> {
    private boolean useColor = false;

    //------------------ INNER CLASSES --------------------------------
    public class FieldViewHolder extends RecyclerView.ViewHolder {
        private TextView fieldName;
        private TextView fieldValue;

        public FieldViewHolder(View itemView) {
            super(itemView);
            this.fieldName = (TextView) itemView.findViewById(R.id.fieldName);
            this.fieldValue = (TextView) itemView.findViewById(R.id.fieldValue);
        }
    }

    public FieldViewHolderAdapter(Context context, List<Field> objects, int layoutId) {
        super(context, objects, layoutId);
    }

    /**
     * useColor turns on value colouring through the hosting BaseToolbarActivity, so the Context
     * must be one when this flag is true.
     */
    public FieldViewHolderAdapter(Context context, List<Field> objects, int layoutId, boolean useColor) {
        this(context, objects, layoutId);
        this.useColor = useColor;
    }

    @Override
    protected FieldViewHolder getViewHolder(View itemView) {
        return new FieldViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FieldViewHolder holder, int position) {
        //Get the current object
        Field field = getItem(position);

        int fieldNameId = field.getFieldNameId();
        String fieldNameStr = field.getmFieldNameStr();

        if (fieldNameStr != null) {
            holder.fieldName.setText(fieldNameStr);
        } else {
            holder.fieldName.setText(getContext().getString(fieldNameId));
        }

        setFieldValue(holder.fieldValue, field.getValue(), field.getColorResId());

        holder.fieldValue.setContentDescription(getDescription(field));
        // The underline marks a clickable value. The else branch clears the flag because a
        // recycled holder may still carry it from an earlier clickable field.
        if (field.getClickListener() != null) {
            holder.fieldValue.setPaintFlags(holder.fieldValue.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            holder.fieldValue.setPaintFlags((holder.fieldValue.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG));
        }

        // The listener is set on every bind, even when it is null, so a listener from the holder's
        // previous field does not stay attached.
        holder.fieldValue.setOnClickListener(field.getClickListener());
    }

    private void setFieldValue(TextView fieldTextView, SpannableString fieldValue, int colorResId) {
        fieldTextView.setText(fieldValue);
        if (useColor) {
            fieldTextView.setTextColor(((BaseToolbarActivity) getContext()).getColorById(colorResId));
        }
    }


    /**
     * Builds an identifier-like label from the field name. For example, a name of "Strike Price"
     * gives "StrikePriceValue". Only spaces are removed; other characters are kept.
     */
    private String getDescription(Field field) {
        String value;
        String fieldNameStr = field.getmFieldNameStr();
        if (fieldNameStr != null) {
            value = fieldNameStr;
        } else {
            value = getContext().getString(field.getFieldNameId());
        }
        return value.replace(" ", "") + "Value";
    }


}
