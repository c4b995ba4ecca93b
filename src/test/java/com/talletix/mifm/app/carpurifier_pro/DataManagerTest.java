/*
 * Checks what the purifier app uploads after connecting to the purifier object from
 * PurifierAppTest. PurifierApis keeps every upload per path, and the tests count uploads before
 * connect() and await growth, so earlier uploads are ignored. Expected strings join several JSON
 * fields with spaces, so one assertion covers a whole upload; the guest case reads the local
 * database instead.
 */
package com.talletix.mifm.app.carpurifier_pro;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.talletix.mifm.app.carpurifier_pro.database.CPPDatabase;
import com.talletix.mifm.lib.net.util.NetInfoUtil;

import org.junit.Test;

import java.util.List;

import standin.PurifierApis;

public class DataManagerTest extends PurifierAppTest {

    /**
     * Returns the newest upload on a path and throws IndexOutOfBoundsException if there is none,
     * so callers await one first.
     */
    private static JsonObject last(String path) {
        List<JsonObject> uploads = PurifierApis.uploads(path);
        return uploads.get(uploads.size() - 1);
    }

    @Test
    public void thePurifiersReportEfficiencyAndFilterAreUploadedOnce() {
        // Counts per path before connecting, so only uploads made after connect() satisfy the
        // wait.
        int[] before = {PurifierApis.uploads("app/v1/cj/i").size(), PurifierApis.uploads("app/v1/cj/efficiency/i").size(),
                PurifierApis.uploads("app/v1/cj/filter/i").size()};
        connect();
        await(() -> PurifierApis.uploads("app/v1/cj/i").size() > before[0]
                && PurifierApis.uploads("app/v1/cj/efficiency/i").size() > before[1]
                && PurifierApis.uploads("app/v1/cj/filter/i").size() > before[2]);
        JsonObject report = last("app/v1/cj/i");
        // A get(...) without getAsString prints the element's JSON form, so these fields match
        // only if they were uploaded as JSON numbers rather than strings.
        assertEquals(MAC + " 21 18 12.6 150", report.get("device_mac").getAsString() + " " + report.get("firmware") + " "
                + report.get("mcu_firmware") + " " + report.get("voltage").getAsString() + " " + report.get("run_time"));
        assertEquals("[150, 130, 110, 90, 75, 60, 48, 40, 33, 28]", last("app/v1/cj/efficiency/i").get("line_array").getAsString());
        JsonObject filter = last("app/v1/cj/filter/i");
        assertEquals("RM0012345678 10 20 30 40 50 33 16", filter.get("filter_id").getAsString() + " " + filter.get("filter_round1")
                + " " + filter.get("filter_round2") + " " + filter.get("filter_round3") + " " + filter.get("filter_round4")
                + " " + filter.get("filter_env1") + " " + filter.get("filter_env2") + " " + filter.get("filter_env3"));
        // Exactly one more report upload after connecting is what "uploaded once" in the test name
        // checks.
        assertEquals(before[0] + 1, PurifierApis.uploads("app/v1/cj/i").size());
    }

    @Test
    public void aFreshFilterWithNoTimesYetIsUploadedWithZeroShares() {
        // With all speeds and PM minutes at zero there is nothing to share out, and every round
        // and env field is expected as 0.
        purifier.filterSpeeds = new int[]{0, 0, 0, 0};
        purifier.pmMinutes = new int[]{0, 0, 0};
        purifier.refresh();
        int before = PurifierApis.uploads("app/v1/cj/filter/i").size();
        connect();
        await(() -> PurifierApis.uploads("app/v1/cj/filter/i").size() > before);
        JsonObject filter = last("app/v1/cj/filter/i");
        assertEquals("RM0012345678 0 0 0 0 0 0 0", filter.get("filter_id").getAsString() + " " + filter.get("filter_round1")
                + " " + filter.get("filter_round2") + " " + filter.get("filter_round3") + " " + filter.get("filter_round4")
                + " " + filter.get("filter_env1") + " " + filter.get("filter_env2") + " " + filter.get("filter_env3"));
    }

    /** A guest's records are not uploaded, so the purifier's efficiency stays stored under its address. */
    @Test
    public void aGuestsEfficiencyReportIsKeptUnderThePurifiersAddress() {
        // Set before connect(), so this login state is already in place when the efficiency report
        // arrives.
        NetInfoUtil.setLoginState(2);
        connect();
        await(() -> CPPDatabase.getCPPDatabase().efficiencyDao().getEfficiency(MAC) != null);
        assertEquals("[150, 130, 110, 90, 75, 60, 48, 40, 33, 28]", CPPDatabase.getCPPDatabase().efficiencyDao().getEfficiency(MAC).getEfficiency());
    }
}
