/*
 * Feeds a LayoutAdapter list of account fields with two row kinds. A null entry matches the added
 * gap type and gets an empty intersection row. A non-null section header matches the default
 * expandable type, which binds the name in bold with its value, and its expanded rows are bound
 * the same way in normal weight. Value text comes from getValueFormatted. The accounts list,
 * replaced through updateAccountSwitcher, decides whether the accountId header opens a dialog, and
 * that dialog hands the chosen Account to the DataProcessor.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Account;
import com.daltatro.etnamobile.android.entities.AccountBalance;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.TraderAccountFieldType;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Account balance list: section header fields, each expanding to its own fields on a tap, with
 * null entries drawn as gaps between sections. With several accounts, a tap on the account row
 * offers the others and reports the pick as ACCOUNT_SELECT.
 */
public class AccountFieldAdapter extends LayoutAdapter<AccountBalance.AccountField> {

    private final DataProcessor<Account> accountDataProcessor;
    private List<Account> accounts = new ArrayList<>();

    public AccountFieldAdapter(Context context, List<AccountBalance.AccountField> fields, DataProcessor<Account> accountDataProcessor) {
        super(context, fields, true);
        this.accountDataProcessor = accountDataProcessor;

        add(new DataTypeForPosition() {
            @Override
            boolean useForDataPosition(int position) {
                // Null entries are caught here, and the default type's test also rejects null, so
                // bindField never receives a null field.
                return getDataList().get(position) == null;
            }

            @Override
            LayoutViewHolder createViewHolder(ViewGroup parent) {
                return new LayoutViewHolder(parent, R.layout.account_intersection_row) {
                    @Override
                    void onBind(AccountBalance.AccountField item) {
                        // a gap between sections has nothing to show
                    }
                };
            }
        });
    }

    @Override
    public DataType defineDefaultDataType() {
        return new ExpandableDataType() {
            @Override
            boolean useForDataPosition(int position) {
                AccountBalance.AccountField field = getDataList().get(position);
                // A non-null field that is not a section header fails both this test and the gap
                // test.
                return field != null && field.getName().isSectionHeader();
            }

            @Override
            LayoutViewHolder createViewHolder(ViewGroup parent) {
                return new LayoutViewHolder(parent, R.layout.order_position_detailed_field_row, R.id.fieldName, R.id.fieldValue) {
                    @Override
                    void onBind(final AccountBalance.AccountField item) {
                        bindField(this, item, true);
                        // The listener is set even when it is null, so a reused row drops a click
                        // handler left over from an earlier item.
                        View.OnClickListener listener = null;
                        // The account switch wins over expansion. An accountId row opens the
                        // switcher only when there are two or more accounts, and with zero or one
                        // account it falls through to the expansion check.
                        if (item.getName() == TraderAccountFieldType.accountId && accounts.size() > 1) {
                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAccountSwitcher();
                                }
                            };
                        } else if (item.canExpand()) {
                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tapped header's own expandable fields are passed, so
                                    // only that section opens or closes.
                                    toggleExpandables(item, item.getExpandables());
                                }
                            };
                        }
                        itemView.setOnClickListener(listener);
                    }
                };
            }

            @Override
            LayoutViewHolder createExpandedViewHolder(ViewGroup parent) {
                return new LayoutViewHolder(parent, R.layout.order_position_detailed_field_row, R.id.fieldName, R.id.fieldValue) {
                    @Override
                    void onBind(AccountBalance.AccountField item) {
                        bindField(this, item, false);
                    }
                };
            }
        };
    }

    private void bindField(LayoutViewHolder holder, AccountBalance.AccountField field, boolean sectionHeader) {
        holder.getTextView(R.id.fieldName).setText(field.getName().getTextCode());
        holder.getTextView(R.id.fieldName).setTypeface(null, sectionHeader ? Typeface.BOLD : Typeface.NORMAL);
        holder.getTextView(R.id.fieldValue).setText(getValueFormatted(field));
    }

    /**
     * Only Number values are formatted as numbers. accountId, pendingOrdersCount and dayTrades get
     * 0 decimals, and every other number is shown in dollars with 2 decimals. A non-number value
     * uses its toString, and a null value gets the placeholder text.
     */
    private String getValueFormatted(AccountBalance.AccountField field) {
        Object value = field.getValue();
        if (value instanceof Number) {
            switch (field.getName()) {
                case accountId:
                case pendingOrdersCount:
                case dayTrades:
                    return FieldFormatUtil.getNumberFormatted(getContext(), (Number) value, 0);
                default:
                    return FieldFormatUtil.getDollarsFormatted(getContext(), 1, (Number) value, 2, true);
            }
        }
        return value != null ? value.toString() : FieldFormatUtil.getNullPrettyValue(getContext());
    }

    /**
     * Accounts offered by the account row; a null list offers none.
     */
    public void updateAccountSwitcher(List<Account> accounts) {
        // A null list is replaced by an empty one, so the size check in onBind and the dialog
        // never see null.
        this.accounts = accounts != null ? accounts : new ArrayList<Account>();
        // A full refresh rebinds the account row, so its click handler follows the new account
        // count.
        notifyDataSetChanged();
    }

    private void showAccountSwitcher() {
        // The names are built in list order, so the index of the tapped dialog row is also the
        // index into accounts.
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = FieldFormatUtil.getAccountFormatted(getContext(), accounts.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.accountMobile)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The account is read from the accounts list at the time of the click, by
                        // the tapped row's index.
                        accountDataProcessor.processData(Op.ACCOUNT_SELECT, accounts.get(which));
                    }
                })
                .show();
    }
}
