/*
 * Drives the price-alert screens end to end under Robolectric against the AppRun test server, and
 * checks the alert entity's JSON parsing on its own. Each UI test signs in as the same trader,
 * opens the Alerts tab and reads the fragment's list through the row helpers. Those helpers turn
 * list children into sorted "SYMBOL Status" strings or find the row for one symbol. Actions taken
 * in the app are then checked against what the server holds for that trader through alert().
 * Because data arrives asynchronously, each check polls with AppRun.waitFor and a timeout instead
 * of asserting at once.
 */
package com.daltatro.etnamobile.android.alert;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.fragment.alert.PriceAlertsFragment;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Alerts tab, creating an alert, its details, modify, stop and restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PriceAlertsTest {

    /**
     * Runs after every test, so the activities one test opened are closed before the next test
     * signs in.
     */
    @After
    public void close() {
        AppRun.closeActivities();
    }

    @Test
    public void alertsListedByTabWithLiveQuotesAndUpdates() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Alerts");
        View alerts = AppRun.fragmentView(main, PriceAlertsFragment.class);
        ViewGroup list = alerts.findViewById(R.id.dataList);
        // Waits for the first load; rowOf runs on every poll, so the check follows whichever child
        // currently shows ACME.
        assertTrue(AppRun.waitFor(() -> rowOf(list, "ACME") != null, 5000));
        assertEquals("Active", AppRun.text(rowOf(list, "ACME"), R.id.alertStatus));
        // The quote text is captured so the next wait can tell when a streamed update changes it,
        // failing after six seconds.
        String quote = AppRun.text(rowOf(list, "ACME"), R.id.alertQuoteField);
        assertTrue("no live quote", AppRun.waitFor(() -> !AppRun.text(rowOf(list, "ACME"), R.id.alertQuoteField).equals(quote), 6000));
        // Each filter button is clicked in turn; only() needs the expected row present and every
        // row under that filter carrying the filter's status, so a stray Active row under
        // Triggered fails the check.
        assertTrue(only(rows(alerts, R.id.triggeredAlertsButton), "INIT Completed", "Completed"));
        assertTrue(only(rows(alerts, R.id.otherAlertsButton), "HOOL Expired", "Expired"));
        // The All filter must hold at least these three rows; other rows are allowed because
        // containsAll ignores them.
        assertTrue(rows(alerts, R.id.allAlertsButton).containsAll(Arrays.asList("ACME Active", "HOOL Expired", "INIT Completed")));

        // The previous step left the All filter selected, so the test switches back to Active
        // before tapping ACME.
        alerts.findViewById(R.id.activeAlertsButton).performClick();
        assertTrue(AppRun.waitFor(() -> rowOf(list, "ACME") != null, 5000));
        rowOf(list, "ACME").performClick();
        QuoteDetailsActivity details = AppRun.next(main, QuoteDetailsActivity.class, 5000);
        // Tapping the row opened the alert details, and its create action opens a second
        // QuoteDetailsActivity holding the new alert's form.
        details.findViewById(R.id.quoteActionCreatePriceAlert).performClick();
        QuoteDetailsActivity create = AppRun.next(details, QuoteDetailsActivity.class, 5000);
        EditText argument = create.findViewById(R.id.alertArgumentInput);
        // The argument field is prefilled asynchronously; typing only after it is filled keeps the
        // prefill from replacing the typed value.
        assertTrue(AppRun.waitFor(() -> argument.getText().length() > 0, 5000));
        // A threshold of 1 is set so that the server triggers the new alert, which the final check
        // expects.
        argument.setText("1");
        create.findViewById(R.id.createAlertButton).performClick();
        // Waiting for the form to finish confirms the create went through before the list is
        // checked.
        assertTrue(AppRun.waitFor(create::isFinishing, 5000));
        alerts.findViewById(R.id.triggeredAlertsButton).performClick();
        // rows(list) is used instead of rows(alerts, ...) so each poll reads the list without
        // clicking the filter again; ACME must now be Completed, beside INIT.
        assertTrue("the server's trigger did not arrive",
                AppRun.waitFor(() -> only(rows(list), "ACME Completed", "Completed"), 5000));
    }

    @Test
    public void detailsModifyStopAndRestart() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Alerts");
        ViewGroup list = AppRun.fragmentView(main, PriceAlertsFragment.class).findViewById(R.id.dataList);
        assertTrue(AppRun.waitFor(() -> rowOf(list, "ACME") != null, 5000));
        rowOf(list, "ACME").performClick();
        QuoteDetailsActivity details = AppRun.next(main, QuoteDetailsActivity.class, 5000);
        ViewGroup fields = details.findViewById(R.id.dataList);
        // field() returns null until the detail rows are bound, which the check tolerates by
        // calling equals on the literal.
        assertTrue(AppRun.waitFor(() -> "Active".equals(field(fields, "Status")), 5000));
        assertEquals("Last above or equal to 1,000.00", field(fields, "Condition"));

        // Modify opens the same form activity, with its submit button relabelled Modify.
        details.findViewById(R.id.modifyAlertBtn).performClick();
        QuoteDetailsActivity modify = AppRun.next(details, QuoteDetailsActivity.class, 5000);
        assertEquals("Modify", AppRun.text(modify.getWindow().getDecorView(), R.id.createAlertButton));
        EditText argument = modify.findViewById(R.id.alertArgumentInput);
        // The form prefills the current argument with a thousands separator and two decimals, so
        // 1000 shows as 1,000.00.
        assertTrue(AppRun.waitFor(() -> "1,000.00".equals(argument.getText().toString()), 5000));
        argument.setText("2000");
        modify.findViewById(R.id.createAlertButton).performClick();
        assertTrue(AppRun.waitFor(modify::isFinishing, 5000));
        // The details screen updates in place after the modify; the typed 2000 comes back
        // formatted as 2,000.00.
        assertTrue(AppRun.waitFor(() -> "Last above or equal to 2,000.00".equals(field(fields, "Condition")), 5000));
        // The id comes from the intent extra that opened the details and is used to look the alert
        // up on the server.
        long id = ((PriceAlert) details.getIntent().getSerializableExtra("PRICE_ALERT_DATA")).getId();

        details.findViewById(R.id.stopAlertBtn).performClick();
        assertTrue(AppRun.waitFor(() -> "Stopped".equals(field(fields, "Status")), 5000));
        // The server holds state 3 for the stopped alert and state 0 after the restart, matching
        // the Stopped and Active statuses shown.
        assertEquals(3, alert(id).get("State").getAsInt());
        details.findViewById(R.id.startAlertBtn).performClick();
        assertTrue(AppRun.waitFor(() -> "Active".equals(field(fields, "Status")), 5000));
        assertEquals(0, alert(id).get("State").getAsInt());
        // Restarting keeps the modified argument instead of going back to 1000.
        assertEquals(2000.0, alert(id).getAsJsonObject("Trigger").get("Argument").getAsDouble(), 0);
    }

    @Test
    public void createsAlertFromSearchResult() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Alerts");
        View alerts = AppRun.fragmentView(main, PriceAlertsFragment.class);
        // Searches the Alerts tab for WAY and uses the first result's create-alert action, which
        // opens the form straight from the main activity.
        AppRun.search(alerts, "WAY").getChildAt(0).findViewById(R.id.actionCreatePA).performClick();
        QuoteDetailsActivity create = AppRun.next(main, QuoteDetailsActivity.class, 5000);
        EditText argument = create.findViewById(R.id.alertArgumentInput);
        assertTrue("no quote prefill", AppRun.waitFor(() -> argument.getText().length() > 0, 5000));
        // Field and operator are switched to Bid and LTEQ before the threshold is typed.
        create.findViewById(R.id.alertFieldBidBtn).performClick();
        create.findViewById(R.id.alertOperatorLTEQBtn).performClick();
        argument.setText("10");
        create.findViewById(R.id.createAlertButton).performClick();
        assertTrue(AppRun.waitFor(create::isFinishing, 5000));

        // With -1, alert() returns the held alert with the largest id, taken to be the one just
        // created.
        JsonObject trigger = alert(-1).getAsJsonObject("Trigger");
        assertEquals("Bid", trigger.get("Field").getAsString());
        assertEquals("LTEQ", trigger.get("Operator").getAsString());
        assertEquals(10.0, trigger.get("Argument").getAsDouble(), 0);
        ViewGroup list = alerts.findViewById(R.id.dataList);
        assertTrue(AppRun.waitFor(() -> rowOf(list, "WAYN") != null, 5000));
        // The list renders the trigger as text: the Bid field, LTEQ as below or equal, and the
        // argument with two decimals.
        assertEquals("Bid below or equal to 10.00", AppRun.text(rowOf(list, "WAYN"), R.id.alertInfo));
    }

    /** The server's and the streamed forms, the status of an unknown state, and the list order. */
    @Test
    public void alertFormsStatusesAndOrder() {
        // One trigger body is shared by four alerts that differ only in id, state and created
        // date; the created dates put the ids in the order 2, 3, 1, 4 from earliest to latest.
        String trigger = "'Trigger':{'Operator':'GTEQ','Field':'Ask','SecurityId':1,'Argument':5.5,'ExpirationDate':'/Date(1800000000000+0000)/'}";
        // Written with single quotes for readability; the replace turns them into valid JSON
        // before parsing.
        List<PriceAlert> alerts = JsonUtils.readObject(("[{'Id':1,'State':2,'CreatedDate':'/Date(1700000300000+0000)/'," + trigger + "},"
                + "{'Id':2,'State':0,'CreatedDate':'/Date(1700000100000+0000)/'," + trigger + "},"
                + "{'Id':3,'State':3,'CreatedDate':'/Date(1700000200000+0000)/'," + trigger + "},"
                + "{'Id':4,'State':7,'CreatedDate':'/Date(1700000400000+0000)/'," + trigger + "}]").replace('\'', '"'),
                new TypeToken<List<PriceAlert>>() { });
        assertEquals(PriceAlert.Trigger.FieldType.Ask, alerts.get(0).getTrigger().getField());
        // State 7 has no named status and maps to Unknown.
        assertEquals(PriceAlert.Status.Unknown, alerts.get(3).getType());
        alerts.sort(new PriceAlert.Comparator());
        List<Long> ids = new ArrayList<>();
        alerts.forEach(a -> ids.add(a.getId()));
        // The comparator's order 3, 2, 4, 1 is neither id order nor created-date order.
        assertEquals(Arrays.asList(3L, 2L, 4L, 1L), ids);

        // In the streamed form the trigger fields sit at the top level, beside the alert's own
        // fields.
        PriceAlert.Update update = JsonUtils.readObject("{\"Id\":5,\"State\":0,\"CreatedDate\":\"/Date(1700000000000+0000)/\","
                + "\"Operator\":\"LTEQ\",\"Field\":\"Bid\",\"SecurityId\":2,\"Argument\":7.25,"
                + "\"ExpirationDate\":\"/Date(1800000000000+0000)/\"}", PriceAlert.Update.class);
        // processStreamerFormat must run before the trigger is read; after it, the flat Operator,
        // Argument and ExpirationDate values are inside the trigger, and each /Date(...)/ string
        // has become the millisecond number it wraps.
        update.processStreamerFormat();
        assertEquals(PriceAlert.Trigger.OperatorType.LTEQ, update.getTrigger().getOperator());
        assertEquals(7.25, update.getTrigger().getArgument(), 0);
        assertEquals(1800000000000L, (long) update.getTrigger().getExpirationDate());
        assertEquals(1700000000000L, (long) update.getCreatedDate());
    }

    /** The alert the server holds with the given id, or the newest one for -1. */
    private static JsonObject alert(long id) throws Exception {
        // A single pass keeps one candidate: an exact id match replaces it, and with id -1 any
        // element with a larger Id does; otherwise found is kept. For example, held ids 4, 9, 6
        // with id -1 give 4, then 9, and 9 stays. The result is null when the list is empty or no
        // id matches.
        JsonObject found = null;
        for (JsonElement e : AppRun.server().held("trader").getAsJsonArray("Alerts")) {
            long other = e.getAsJsonObject().get("Id").getAsLong();
            found = other == id || id == -1 && (found == null || other > found.get("Id").getAsLong()) ? e.getAsJsonObject() : found;
        }
        return found;
    }

    /**
     * Scans the label/value rows of a details list and returns the value text of the row whose
     * label equals name, or null when no row has that label yet.
     */
    private static String field(ViewGroup fields, String name) {
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (AppRun.text(fields.getChildAt(i), R.id.fieldName).equals(name)) {
                return AppRun.text(fields.getChildAt(i), R.id.fieldValue);
            }
        }
        return null;
    }

    /** Whether the rows hold the given one and all have the given status. */
    private static boolean only(List<String> rows, String row, String status) {
        // An empty list fails because contains is false; the leading space makes the status match
        // only as a separate last word.
        return rows.contains(row) && rows.stream().allMatch(r -> r.endsWith(" " + status));
    }

    /** Selects a filter and returns its rows once loaded, as "SYMBOL Status". */
    private static List<String> rows(View alerts, int filter) {
        alerts.findViewById(filter).performClick();
        ViewGroup list = alerts.findViewById(R.id.dataList);
        // The wait's result is ignored: after three seconds an empty list is returned, and the
        // caller's assertion fails instead.
        AppRun.waitFor(() -> !rows(list).isEmpty(), 3000);
        return rows(list);
    }

    /**
     * Builds "SYMBOL Status" strings only for children that have a symbol view, and sorts them so
     * that comparisons do not depend on list order.
     */
    private static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.alertSymbol);
            if (name != null) {
                rows.add(name.getText() + " " + AppRun.text(list.getChildAt(i), R.id.alertStatus));
            }
        }
        Collections.sort(rows);
        return rows;
    }

    /**
     * Returns the first child whose symbol text equals symbol exactly, or null if none is bound
     * yet, which the waitFor conditions test for.
     */
    private static View rowOf(ViewGroup list, String symbol) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.alertSymbol);
            if (name != null && name.getText().toString().equals(symbol)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

}
