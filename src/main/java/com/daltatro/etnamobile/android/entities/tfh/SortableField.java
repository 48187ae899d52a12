package com.daltatro.etnamobile.android.entities.tfh;

import android.content.Context;
import android.widget.TextView;

import com.daltatro.etnamobile.android.ColorRestoreRunnable;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.QuoteFlashMode;
import com.daltatro.etnamobile.android.entities.enums.SortOrder;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.io.Serializable;

/**
 * <pre>
 *     The field inside a table colum.
 * </pre>
 *
 * @param <T> The item class definition
 * @param <F> The items comparable key
 */
public abstract class SortableField<T, F extends Comparable<F>> implements Serializable {

    private int headerShortNameResId;
    private int headerFullNameResId;
    private SortOrderComparator<T, F> comparator;

    private int flashingDelay;

    private QuoteFlashMode flashingMode;

    /**
     * Default constructor
     */
    public SortableField() {
        // These abstract methods run from the constructor, before subclass fields are set.
        // Overrides must return constants.
        this.headerShortNameResId = defineHeaderShortNameResId();
        this.headerFullNameResId = defineHeaderFullNameResId();
        this.comparator = createComparator();

        // Every field starts unsorted.
        this.comparator.setSortOrder(SortOrder.UNSORTED);

        // The flash mode and delay are read once here. Later settings changes do not reach fields
        // already created.
        this.flashingMode = AccountInfoStoreManager.getUserSettings().getQuoteFlashMode();
        this.flashingDelay = DataManager.getInstance().getApplicationConfigurator().getDefaultQuoteFlashingDelay();

    }

    /**
     * Formate the text to display into a {@link android.widget.TextView}
     *
     * @param context  the base context
     * @param textView the view to initialize
     * @param entry    the entry of the table
     */
    protected void formatTextView(Context context, TextView textView, T entry, F content) {

        textView.setText(
                getFieldFormatted(
                        context,
                        entry,
                        content
                )
        );
    }

    /**
     * Used to populate the cell
     *
     * @param context  the base context
     * @param textView the view to update
     * @param entry    the entry of the table
     */
    public void onBindField(Context context, TextView textView, T entry) {
        // The comparator pulls the value from the entry, so display and sorting use the same
        // value.
        formatTextView(context, textView, entry, this.comparator.getField(entry));
    }

    /**
     * The header translatable String resource ID
     *
     * @return the header name resource Id
     */
    public int getHeaderShortNameResId() {
        return headerShortNameResId;
    }

    /**
     * The header translatable String resource ID Full name or description
     *
     * @return a full name ID
     */
    public int getHeaderFullNameResId() {
        return headerFullNameResId;
    }

    /**
     * Used to sort the collection
     *
     * @return a sort order comparator
     */
    public SortOrderComparator<T, F> getComparator() {
        return comparator;
    }

    /**
     * Creates a sort order comparator
     *
     * @return a sort order comparator
     */
    protected abstract SortOrderComparator<T, F> createComparator();

    /**
     * Defines table column header name to populate the {@link TextView}
     *
     * @return a resource ID
     */
    protected abstract int defineHeaderShortNameResId();

    /**
     * Defines table column header full name description to populate the {@link TextView}
     * <p/>
     * Usually a long description, to be used as a tool tip.
     *
     * @return a resource ID
     */
    protected abstract int defineHeaderFullNameResId();

    /**
     * Performs value parses into a displayable String value
     *
     * @param context      the base context
     * @param item         the element of the table
     * @param targetColumn the field value taken from the item by the comparator
     * @return a parsed string
     */
    protected abstract String getFieldFormatted(Context context, T item, F targetColumn);

    public String toString(Context context) {
        return "SortableField{" +
                FieldFormatUtil.getValuedLabelFormatted(context, "header=", headerShortNameResId) +
                ", comparator=" + comparator +
                '}';
    }

    /**
     * Passing no behavior means the field never flashes.
     */
    protected void setupField(Context context, TextView view, String value, int defaultTextColor) {
        setupField(context, view, value, defaultTextColor, null);
    }

    protected void setupField(Context context, TextView view, String value, int defaultTextColor, FieldBehavior behavior) {
        view.setText(value);
        // The default color is reapplied on every bind, before any flash color.
        view.setTextColor(defaultTextColor);
        setupFieldFlash(context, view, defaultTextColor, behavior);
    }

    private void setupFieldFlash(Context context, TextView view, int defaultTextColor, FieldBehavior behavior) {
        if (view != null && behavior != null && behavior != FieldBehavior.NEUTRAL) {
            int color = getColorById(context, behavior.getColorId());

            // Modes other than AREA and FONT change no color, but the restore is still scheduled
            // below.
            switch (flashingMode) {

                case AREA:
                    view.setBackgroundColor(color);
                    break;
                case FONT:
                    view.setTextColor(color);
                    break;
                default:
                    break;
            }

            // After flashingDelay milliseconds, ColorRestoreRunnable runs with defaultTextColor.
            view.postDelayed(new ColorRestoreRunnable(view, defaultTextColor), flashingDelay);
        }
    }

    private int getColorById(Context context, int resId) {
        // The context must be a BaseToolbarActivity. Any other context, such as the application
        // context, throws ClassCastException.
        return ((BaseToolbarActivity) context).getColorById(resId);
    }
}
