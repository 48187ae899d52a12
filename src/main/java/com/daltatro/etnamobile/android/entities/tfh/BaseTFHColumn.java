/*
 * Serializable base for one table column that makes header and cell views for items of type T. The
 * constructor calls the abstract define hooks once and caches their resource ids. getView then
 * either builds a CellViewHolder or reuses the one stored on a recycled view, and hands binding to
 * the subclass. Header clicks go to the ModelDataProcessor set through setDataProcessor, using
 * operation 1. Display and setting names are read lazily from string resources and cached once a
 * lookup succeeds.
 */
package com.daltatro.etnamobile.android.entities.tfh;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseTFHColumn<T> implements Serializable {

  private boolean selected = false;
  private int columnWidthResId;
  protected String displayName;
  protected String settingsName;
  /**
   * Not serialized, so it is null after deserialization until setContext is called again.
   */
  protected transient Context context;

  /**
   * Set during field initialization, which runs before the constructor body and before any
   * subclass field initializers.
   */
  private int id = defineId();

  private int headerShortNameResId;
  private int headerFullNameResId;
  private int headerLayoutResId;
  private int headerHeightResId;
  private int[] headerViewIDs;

  private int cellLayoutResId;
  private int cellHeightResId;
  private int[] cellViewIDs;

  private Collection<ResponseType> responseTypes;

  private List<Integer> viewTypes;

  private ModelDataProcessor<T> dataProcessor;
  private InternalCellClickListener headerClickListener;

  /**
   * A non-static inner class: each listener keeps a reference to its column and reads the column's
   * current dataProcessor when clicked.
   */
  private class InternalCellClickListener implements View.OnClickListener, Serializable {

    private int op;

    InternalCellClickListener(int op) {
      this.op = op;
    }

    @Override
    public void onClick(View v) {
      // dataProcessor must be set before the first click, or this throws.
      dataProcessor.processData(op, BaseTFHColumn.this, v);
    }
  }

  public void setContext(Context ctx) {
    this.context = ctx;
  }

  public View getHeaderView(View convertView, ViewGroup parent) {
    log("getHeaderView: convertView=" + convertView);
    return getView(true, null, convertView, parent);
  }

  public View getCellView(T element, View convertView, ViewGroup parent) {
    log("getCellView: element=" + element + ", convertView=" + convertView);

    return getView(false, element, convertView, parent);
  }

  private View getView(boolean header, T element, View convertView, ViewGroup parent) {

    log("getView: header=" + header + ", element=" + element + ", convertView=" +
        convertView);

    CellViewHolder vh = null;

    if (convertView == null) {
      vh = header ? createHeaderViewHolder(parent) : createCellViewHolder(parent);
    } else {
      // A recycled view must carry its holder under R.id.tag_view_holder; the holder is used
      // without a null check.
      vh = (CellViewHolder) convertView.getTag(R.id.tag_view_holder);
    }

    if (header) {
      onBindHeader(vh);

      // Set on every bind, so a recycled header view always gets this column's listener.
      vh.itemView.setOnClickListener(headerClickListener);
    } else {
      onBindCell(vh, element);

      // Flips left padding between 0 and 1 on each bind of the same view, giving 1, 0, 1, and so
      // on, while top, right and bottom are forced to 0.
      vh.itemView.setPadding((vh.itemView.getPaddingLeft() == 0 ? 1 : 0), 0, 0, 0);
    }

    return vh.itemView;
  }

  private CellViewHolder createHeaderViewHolder(ViewGroup parent) {
    return new CellViewHolder(parent, getHeaderLayoutResId(), getHeaderViewIDs());
  }

  private CellViewHolder createCellViewHolder(ViewGroup parent) {
    return new CellViewHolder(parent, getCellLayoutResId(), getCellViewIDs());
  }

  public int getHeightResId(boolean header) {
    log("getHeightResId: header=" + header);
    return header ? getHeaderHeightResId() : getCellHeightResId();
  }

  public boolean isSelected() {
    log("isSelected: " + this.selected);
    return selected;
  }

  public void setSelected(boolean selected) {
    log("setSelected: " + selected);
    this.selected = selected;
  }

  public String getDisplayName(Context ctx) {

    if (displayName == null) {
      try {
        // If the lookup throws, the placeholder from FieldFormatUtil is returned and nothing is
        // cached, so the next call tries again.
        displayName = ctx.getString(getHeaderFullNameResId());
      } catch (Exception e) {
        displayName = null;
        return FieldFormatUtil.getNullPrettyValue(ctx);
      }
    }

    return displayName;
  }

  public Collection<Integer> getViewTypes() {
    return viewTypes;
  }


  /**
   * The define hooks are called here, before subclass constructors and field initializers run, so
   * implementations must return values that do not depend on subclass state.
   */
  public BaseTFHColumn(boolean selected) {
    this.selected = selected;
    log("new BaseTFHColumn");

    this.columnWidthResId = defineColumnWidthResId();
    this.headerShortNameResId = defineHeaderShortNameResId();
    this.headerFullNameResId = defineHeaderFullNameResId();
    this.headerLayoutResId = defineHeaderLayoutResId();
    this.headerHeightResId = defineHeaderHeightResId();
    this.headerViewIDs = defineHeaderViewIDs();

    this.cellLayoutResId = defineCellLayoutResId();
    this.cellHeightResId = defineCellHeightResId();
    this.cellViewIDs = defineCellViewIDs();

    this.responseTypes = defineResponseTypes();

    // The set removes a duplicate when the header and cell layouts are the same, leaving one view
    // type. The list's order follows the HashSet and is not fixed.
    Set<Integer> viewTypesSet = new HashSet<>();
    viewTypesSet.add(headerLayoutResId);
    viewTypesSet.add(cellLayoutResId);

    viewTypes = new ArrayList<>(viewTypesSet);

    this.headerClickListener = new InternalCellClickListener(1);
  }

  /**
   * Shows resource entry names only when a context is set; otherwise it shows the raw ids.
   */
  private String getViewTypesDisplay() {
    if (context != null) {
      List<String> vts = new ArrayList<String>(this.viewTypes.size());
      for (Integer vt : this.viewTypes) {
        vts.add(context.getResources().getResourceEntryName(vt));
      }
      return TextUtils.join(", ", vts);
    } else {
      return viewTypes.toString();
    }
  }

  protected abstract int defineId();

  protected abstract int defineColumnWidthResId();

  protected abstract int defineHeaderShortNameResId();

  protected abstract int defineHeaderFullNameResId();

  protected abstract int defineHeaderLayoutResId();

  protected abstract int defineHeaderHeightResId();

  protected abstract int[] defineHeaderViewIDs();

  protected abstract int defineCellLayoutResId();

  protected abstract int defineCellHeightResId();

  protected abstract int[] defineCellViewIDs();

  protected abstract Collection<ResponseType> defineResponseTypes();

  /**
   * Does nothing here; subclasses may override it to trace calls.
   */
  protected void log(String s) {
  }

  protected abstract void onBindHeader(CellViewHolder vh);

  protected abstract void onBindCell(CellViewHolder vh, T element);

  public int getId() {
    return id;
  }

  public int getColumnWidthResId() {
    log("getColumnWidthResId");

    return columnWidthResId;
  }

  @Deprecated
  public String getSettingNameCompat(Context ctx) {

    if (settingsName == null) {
      try {
        settingsName = ctx.getString(getHeaderShortNameResId());
      } catch (Exception e) {
        settingsName = null;
        return FieldFormatUtil.getNullPrettyValue(ctx);
      }
    }

    return settingsName;
  }

  public int getHeaderShortNameResId() {
    log("getHeaderShortNameResId");

    return headerShortNameResId;
  }

  public int getHeaderFullNameResId() {
    return headerFullNameResId;
  }

  public int getHeaderLayoutResId() {
    log("getHeaderLayoutResId");

    return headerLayoutResId;
  }

  public int getHeaderHeightResId() {
    log("getHeaderHeightResId");

    return headerHeightResId;
  }

  public int getCellLayoutResId() {
    log("getCellLayoutResId");

    return cellLayoutResId;
  }

  public int getCellHeightResId() {
    log("getCellHeightResId");

    return cellHeightResId;
  }

  public int[] getHeaderViewIDs() {
    return headerViewIDs;
  }

  public int[] getCellViewIDs() {
    return cellViewIDs;
  }

  @Override
  public String toString() {
    return "BaseTFHColumn{" + "name=" + getDisplayName(context) +
        ", selected=" + selected + ", viewTypes=" + getViewTypesDisplay() + '}';
  }

  /**
   * Package-private, so only classes in this package can connect the processor that the header
   * click listener calls.
   */
  void setDataProcessor(ModelDataProcessor<T> dataProcessor) {
    this.dataProcessor = dataProcessor;
  }

  public Collection<ResponseType> getResponseTypes() {
    return responseTypes;
  }
}
