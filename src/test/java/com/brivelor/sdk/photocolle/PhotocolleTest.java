/*
 * Plain JUnit tests of package-private photocolle types: a DateFilter must render its date in UTC
 * whatever the default time zone is, ListResponse's count is the total when one is given and the
 * list size otherwise, and UploadException keeps its own copy of the error items.
 */
package com.brivelor.sdk.photocolle;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;

/** Photocolle types (they need package access, so plain JUnit here). */
public class PhotocolleTest {

    @Test
    public void dateFilterValueIsTheDateInUtc() {
        TimeZone zone = TimeZone.getDefault();
        // With the default zone at GMT+05:00, a local-time formatter would print 17:00 for this
        // instant; the original zone is restored in finally so other tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            DateFilter filter = new DateFilter() {
                { date = new Date(1425211200000L); }
                @Override public String getFilterName() { return "fromDate"; }
            };
            assertEquals("2015-03-01T12:00:00Z", filter.getFilterValue());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void listResponseCountIsTotalOrPageSize() {
        // Without a total, the count falls back to the two items held; with a total of 57, the
        // count is 57 even though the page holds only two.
        ListResponse<DTO> noTotal = new ListResponse<DTO>(0, 20);
        ListResponse<DTO> withTotal = new ListResponse<DTO>(0, 20, 57);
        for (ListResponse<DTO> page : List.of(noTotal, withTotal)) {
            page.getList().add(new DTO() {});
            page.getList().add(new DTO() {});
        }
        assertEquals(2, noTotal.getCount());
        assertEquals(57, withTotal.getCount());
    }

    @Test
    public void uploadExceptionCopiesItsItems() {
        List<UploadException.ErrorItem> items = new ArrayList<>();
        items.add(new UploadException.ErrorItem("photo1", ErrorCode.INVALID_PARAMETER));
        UploadException e = new UploadException(items);
        // Clearing the caller's list after construction leaves the exception's items intact, and a
        // null list yields an empty one.
        items.clear();
        assertEquals(1, e.getErrorItems().size());
        assertEquals("photo1", e.getErrorItems().get(0).getItem());
        assertEquals(ErrorCode.INVALID_PARAMETER, e.getErrorItems().get(0).getErrorCode());
        assertTrue(new UploadException(null).getErrorItems().isEmpty());
    }
}
