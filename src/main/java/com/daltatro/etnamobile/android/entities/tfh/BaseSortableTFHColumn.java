/*
 * A column made of several sortable fields that share one header slot, where sort presses cycle
 * through the fields. Each performSort call moves the current field's order from UNSORTED to the
 * initial order, then to its reverse, then back to UNSORTED, and at that point the next field
 * becomes current and starts at the initial order. The header, names and resource ids all follow
 * the current field. clearSort resets every field and returns to the first one.
 */
package com.daltatro.etnamobile.android.entities.tfh;

import android.content.Context;
import android.text.TextUtils;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.enums.SortOrder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class BaseSortableTFHColumn<T, F extends Comparable<F>> extends
                                                                         BaseTFHColumn<T> {

  /**
   * Taken from a static on SortOrderComparator when the object is built, so a later change there
   * does not affect existing columns.
   */
  protected final SortOrder initialSortOrder = SortOrderComparator.initialSortOrder;
  private int currentIndex = 0;

  private List<SortableField<T, F>> fields;

  public BaseSortableTFHColumn(boolean selected) {
    super(selected);
    log("new BaseSortableTFHColumn");

    // Called from the constructor, so a subclass's own instance fields are not yet initialized
    // when defineSortableFields runs. The list must not be empty, or getCurrentField throws.
    fields = defineSortableFields();
  }

  private SortableField<T, F> getCurrentField() {
    log("getCurrentField: " + fields.get(currentIndex).toString(this.context));
    return fields.get(currentIndex);
  }

  /**
   * Example with two fields A and B, both UNSORTED: the first call sets A to the initial order,
   * the second to its reverse, and the third resets A, moves to B and recurses, setting B to the
   * initial order. With a single field, the index wraps back to that field, which has just been
   * reset, so the cycle never returns UNSORTED. The recursion ends because the field it leaves is
   * always reset to UNSORTED first.
   */
  private SortableField<T, F> dispatchSortColumn() {
    log("dispatchSortColumn");

    SortableField<T, F> currentField = getCurrentField();

    if (currentField.getComparator().getSortOrder().equals(SortOrder.UNSORTED)) {
      currentField.getComparator().setSortOrder(initialSortOrder);
    } else if (currentField.getComparator().getSortOrder().equals(initialSortOrder)) {
      currentField.getComparator().setSortOrder(SortOrder.reverse(initialSortOrder));
    } else {
      currentField.getComparator().setSortOrder(SortOrder.UNSORTED);
      nextField();

      currentField = dispatchSortColumn();
    }

    return currentField;
  }

  /**
   * Changes the sort state before returning, so every call advances the cycle by one step.
   */
  public Comparator<T> performSort() {
    return dispatchSortColumn().getComparator();
  }

  private void nextField() {
    log("nextField");

    if (currentIndex < (fields.size() - 1)) {
      currentIndex++;
    } else {
      currentIndex = 0;
    }
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<SortableField<T, F>> getFields() {
    log("getFields: " + getDisplayName(this.context));
    return fields;
  }

  public void clearSort() {
    this.currentIndex = 0;

    for (SortableField<T, F> field : fields) {
      field.getComparator().setSortOrder(SortOrder.UNSORTED);
    }
  }

  protected abstract List<SortableField<T, F>> defineSortableFields();

  @Override
  protected int defineHeaderLayoutResId() {
    log("defineHeaderLayoutResId");

    return R.layout.sortable_tfh_column_header;
  }

  @Override
  protected int defineHeaderHeightResId() {
    log("defineHeaderHeightResId");

    return R.dimen.listHeaderHeight;
  }

  @Override
  protected int defineHeaderShortNameResId() {
    // Zero because the base constructor caches these ids before fields is assigned; the getters
    // below are overridden to read the current field instead.
    return 0;
  }

  @Override
  protected int defineHeaderFullNameResId() {
    return 0;
  }

  @Override
  protected int[] defineHeaderViewIDs() {
    return new int[]{ R.id.sortIcon, R.id.sortHeader };
  }

  @Override
  protected void onBindHeader(CellViewHolder vh) {

    SortableField<T, F> sf = getCurrentField();

    vh.getTextView(R.id.sortHeader).setText(sf.getHeaderShortNameResId());
    vh.getImage(R.id.sortIcon).setImageResource(sf.getComparator().getSortOrder().getImageResId());
  }

  @Override
  public String getDisplayName(Context ctx) {

    // Caches all full names joined with ", ". If any lookup throws, the base method is used, and
    // it may cache only the current field's full name, which later calls will then return.
    if (displayName == null) {
      try {
        List<String> fieldsList = new ArrayList<String>(fields.size());
        for (SortableField<T, F> sf : fields) {
          fieldsList.add(ctx.getString(sf.getHeaderFullNameResId()));
        }
        displayName = TextUtils.join(", ", fieldsList);
      } catch (Exception e) {
        displayName = null;
        return super.getDisplayName(ctx);
      }
    }

    return displayName;
  }

  @Override
  public String getSettingNameCompat(Context ctx) {

    // Same caching as getDisplayName, but built from the short names.
    if (settingsName == null) {
      try {
        List<String> fieldsList = new ArrayList<String>(fields.size());
        for (SortableField<T, F> sf : fields) {
          fieldsList.add(ctx.getString(sf.getHeaderShortNameResId()));
        }
        settingsName = TextUtils.join(", ", fieldsList);
      } catch (Exception e) {
        settingsName = null;
        return super.getSettingNameCompat(ctx);
      }
    }

    return settingsName;
  }

  @Override
  public int getHeaderShortNameResId() {
    return getCurrentField().getHeaderShortNameResId();
  }

  @Override
  public int getHeaderFullNameResId() {
    return getCurrentField().getHeaderFullNameResId();
  }

  @Override
  public String toString() {
    return "BaseSortableTFHColumn{" + "currentIndex=" + currentIndex + ", " + super.toString() +
        '}';
  }
}
