/*
 * Holds an account's balance figures and a list of AccountField entries, each keyed by a
 * TraderAccountFieldType. setFields drops entries with no name, then fills in derived fields using
 * the AccountFieldSettings from DataManager's application configurator. It then removes the field
 * types listed in those settings and sorts the rest by enum ordinal. getFieldsOrganized turns the
 * sorted list into section headers, each holding its own section's fields as expandables, with
 * null entries separating headers of different sections. The Update subclass keeps the fields as a
 * raw JSON string and builds the list from it when processStreamerFormat is called.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.TraderAccountFieldType;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AccountBalance {
    private long AccountId;
    private int PendingOrdersCount;
    private Double PendingCash;
    private Double CashBalance;
    private String Items;
    private List<AccountField> Fields = new ArrayList<>();

    /**
     * Rebuilt from Fields on every getFieldsOrganized call. It is protected so that Update can
     * replace it before parsing.
     */
    protected List<AccountField> fieldsOrganized = new ArrayList<>();

    public AccountBalance() {
    }

    public long getAccountId() {
        return AccountId;
    }

    public void setAccountId(long accountId) {
        AccountId = accountId;
    }

    public int getPendingOrdersCount() {
        return PendingOrdersCount;
    }

    public void setPendingOrdersCount(int pendingOrdersCount) {
        PendingOrdersCount = pendingOrdersCount;
    }

    public Double getPendingCash() {
        return PendingCash;
    }

    public void setPendingCash(Double pendingCash) {
        PendingCash = pendingCash;
    }

    public Double getCashBalance() {
        return CashBalance;
    }

    public void setCashBalance(Double cashBalance) {
        CashBalance = cashBalance;
    }

    public String getItems() {
        return Items;
    }

    public void setItems(String items) {
        Items = items;
    }

    public List<AccountField> getFields() {
        return Fields;
    }

    public void setFields(List<AccountField> fields) {
        // The loop walks backwards so each removal cannot shift entries that have not been checked
        // yet. The caller's list itself is changed and then kept as Fields.
        for (int i = fields.size() - 1; i >= 0; i--) {
            if (fields.get(i).getName() == null) {
                fields.remove(i);
            }
        }

        Fields = fields;

        // Must run before sorting, because addField appends derived fields at the end of the list.
        overrideFieldsStructure();

        Collections.sort(Fields);
    }

    private void overrideFieldsStructure() {
        // Needs the configurator and its settings to exist. getBuyingPower and getFields must
        // return non-null lists, or the loops below throw.
        AccountFieldSettings accountFieldsSettings = DataManager.getInstance().getApplicationConfigurator()
                .getAccountFieldsSettings();

        // The keys are the field types that the derivations below depend on. Each starts as null
        // and is filled only if Fields contains that type; with duplicates, the last one wins.
        Map<TraderAccountFieldType, AccountField> newAccountFieldMap = new HashMap<>();
        newAccountFieldMap.put(TraderAccountFieldType.cash, null);
        newAccountFieldMap.put(TraderAccountFieldType.availableCash, null);
        newAccountFieldMap.put(TraderAccountFieldType.dayTradeBuyingPower, null);
        for (TraderAccountFieldType buyingField : accountFieldsSettings.getBuyingPower()) {
            newAccountFieldMap.put(buyingField, null);
        }
        newAccountFieldMap.put(TraderAccountFieldType.stockMaintenanceMargin, null);
        newAccountFieldMap.put(TraderAccountFieldType.maintenanceMargin, null);
        newAccountFieldMap.put(TraderAccountFieldType.optionMaintenanceMargin, null);

        for (AccountField fld : Fields) {
            if (newAccountFieldMap.containsKey(fld.getName())) {
                newAccountFieldMap.put(fld.getName(), fld);
            }
        }

        // With no cash field, the value of availableCash is copied into a new cash field. If
        // availableCash is also missing, nothing is added. Later checks still read this map, not
        // the new field.
        if (newAccountFieldMap.get(TraderAccountFieldType.cash) == null) {
            addFieldIfPresent(TraderAccountFieldType.cash, newAccountFieldMap.get(TraderAccountFieldType.availableCash));
        }

        // The configured buying-power types are tried in order, and the first one present supplies
        // the value. For example, with the order [A, B], A absent and B present, B's value is
        // copied and the loop stops. If none is present, or the list is empty, a
        // dayTradeBuyingPower of 0 is added, because a non-null source always counts as present.
        if (newAccountFieldMap.get(TraderAccountFieldType.dayTradeBuyingPower) == null) {
            if (!accountFieldsSettings.getBuyingPower().isEmpty()) {
                for (int j = 0; j < accountFieldsSettings.getBuyingPower().size(); j++) {
                    TraderAccountFieldType sourceFieldType = accountFieldsSettings.getBuyingPower().get(j);
                    if (addFieldIfPresent(TraderAccountFieldType.dayTradeBuyingPower, newAccountFieldMap.get(sourceFieldType))) {
                        break;
                    } else if (j == accountFieldsSettings.getBuyingPower().size() - 1) {
                        addFieldIfPresent(TraderAccountFieldType.dayTradeBuyingPower, new AccountField(TraderAccountFieldType.dayTradeBuyingPower, 0d));
                    }
                }
            } else {
                addFieldIfPresent(TraderAccountFieldType.dayTradeBuyingPower, new AccountField(TraderAccountFieldType.dayTradeBuyingPower, 0d));
            }
        }

        // Derived as maintenanceMargin minus optionMaintenanceMargin; for example, 5000 - 1200 =
        // 3800. If either field is missing or its value is not a Double, the exception is
        // swallowed and no field is added.
        if (newAccountFieldMap.get(TraderAccountFieldType.stockMaintenanceMargin) == null) {
            try {
                double mm = (double) newAccountFieldMap.get(TraderAccountFieldType.maintenanceMargin).getValue();
                double omm = (double) newAccountFieldMap.get(TraderAccountFieldType.optionMaintenanceMargin).getValue();

                addField(TraderAccountFieldType.stockMaintenanceMargin, mm - omm);
            } catch (Exception e) {
            }
        }

        // Types listed in the settings are removed here, after the derivations, so a derived field
        // of a listed type is removed as well.
        if (!accountFieldsSettings.getFields().isEmpty()) {
            for (int i = Fields.size() - 1; i >= 0; i--) {
                AccountField f = Fields.get(i);
                if (accountFieldsSettings.getFields().contains(f.Name)) {
                    Fields.remove(i);
                }
            }
        }
    }

    /**
     * Copies the source's value under the new type and reports whether a source existed.
     */
    private boolean addFieldIfPresent(TraderAccountFieldType fieldToAdd, AccountField sourceField) {
        if (sourceField != null) {
            addField(fieldToAdd, sourceField.getValue());
        }

        return sourceField != null;
    }

    /**
     * Any existing field of the same type is replaced: at most one match, searching from the end,
     * is removed. The new field is then appended, and it stays last until setFields sorts the
     * list.
     */
    private void addField(TraderAccountFieldType fieldToAdd, Object value) {
        AccountField newAccountField = new AccountField();
        newAccountField.setName(fieldToAdd);
        newAccountField.setValue(value);

        for (int i = Fields.size() - 1; i >= 0; i--) {
            if (Fields.get(i).getName() == newAccountField.getName()) {
                Fields.remove(i);
                break;
            }
        }

        Fields.add(newAccountField);
    }

    private void organizeFields() {
        // Works on the already sorted Fields, so header and member order follows the enum
        // ordinals.
        fieldsOrganized.clear();

        AccountField lastAddedHeader = null;
        for (AccountField field : Fields) {
            if (field.getName().isSectionHeader()) {
                try {
                    // The last entry is always a header, because a null is always followed by one.
                    // A null is therefore inserted only between headers of different section IDs.
                    // If the check throws, that separator is skipped.
                    if (!fieldsOrganized.isEmpty()
                            && fieldsOrganized.get(fieldsOrganized.size() - 1).getName().getSectionID() != field.getName().getSectionID()) {
                        fieldsOrganized.add(null);
                    }
                } catch (Exception e) {
                }

                // Cleared so that repeated calls do not add the same members again.
                field.getExpandables().clear();
                fieldsOrganized.add(field);
                lastAddedHeader = field;
            } else {
                // Only fields in the same section as the latest header are attached. A field
                // before any header, or one from another section, appears nowhere in the organized
                // list.
                if (lastAddedHeader != null && field.getName().getSectionID() == lastAddedHeader.getName().getSectionID()) {
                    lastAddedHeader.getExpandables().add(field);
                }
            }
        }
    }

    /**
     * Each call rebuilds and returns the same shared list, so an earlier result changes when this
     * is called again.
     */
    public List<AccountField> getFieldsOrganized() {
        organizeFields();
        return fieldsOrganized;
    }

    /**
     * Two AccountFields are equal when their types match, and Value is ignored. Ordering is by the
     * type's declaration order, and a null type makes compareTo throw.
     */
    public static class AccountField implements Comparable<AccountField> {
        private TraderAccountFieldType Name;
        private Object Value;
        private List<AccountField> expandables = new ArrayList<>();

        public AccountField() {
        }

        public AccountField(TraderAccountFieldType name, Object value) {
            this();

            Name = name;
            Value = value;
        }

        public TraderAccountFieldType getName() {
            return Name;
        }

        public void setName(TraderAccountFieldType name) {
            Name = name;
        }

        public Object getValue() {
            return Value;
        }

        public void setValue(Object value) {
            Value = value;
        }

        public List<AccountField> getExpandables() {
            // Recreated lazily, so the list exists even after setExpandables(null).
            if (expandables == null) {
                expandables = new ArrayList<>();
            }
            return expandables;
        }

        public void setExpandables(List<AccountField> expandables) {
            this.expandables = expandables;
        }

        public boolean canExpand() {
            return !getExpandables().isEmpty();
        }

        @Override
        public int compareTo(@NotNull AccountField o) {
            if (this.Name.ordinal() > o.Name.ordinal()) {
                return 1;
            } else if (this.Name.ordinal() < o.Name.ordinal()) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AccountField accountField = (AccountField) o;

            return Name == accountField.Name;
        }

        @Override
        public int hashCode() {
            return Name != null ? Name.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "AccountField{" +
                    "Name=" + Name +
                    ", Value=" + Value +
                    '}';
        }
    }

    /**
     * Keeps the JSON text in ItemsStr through the overridden getter and setter, so the inherited
     * Items field stays unused.
     */
    public static class Update extends AccountBalance {
        private String ItemsStr;

        public void processStreamerFormat() {
            parseItems();
        }

        private void parseItems() {
            fieldsOrganized = new ArrayList<>();

            // An empty string still runs setFields. The derivation then adds, for example, a zero
            // dayTradeBuyingPower, so the list is not empty.
            if (ItemsStr == null || ItemsStr.isEmpty()) {
                setFields(new ArrayList<>());
            } else {
                // setFields calls size on the result, so the parser must return a list rather than
                // null.
                setFields(JsonUtils.readObject(ItemsStr, new TypeToken<List<AccountField>>() {
                }));
            }
        }

        @Override
        public String getItems() {
            return ItemsStr;
        }

        @Override
        public void setItems(String itemsStr) {
            ItemsStr = itemsStr;
        }
    }
}
