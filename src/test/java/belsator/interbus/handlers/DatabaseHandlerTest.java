package belsator.interbus.handlers;

import static org.junit.Assert.*;

import belsator.interbus.models.RecentSearches;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recent searches store. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private DatabaseHandler db;

    @Before
    public void setUp() {
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Searches of lines 1..5 of company 7 on day 2, added oldest first.
        for (int line = 1; line <= 5; line++) {
            db.addRecentSearch(new RecentSearches(7, line, "Company", "Line " + line, 2));
        }
    }

    /**
     * Reduces the searches to their line ids so that order can be compared as a list.
     */
    private static List<Integer> lines(List<RecentSearches> list) {
        List<Integer> lines = new ArrayList<>();
        for (RecentSearches r : list) lines.add(r.getIdBusLine());
        return lines;
    }

    @Test
    public void givesTheFourNewestNewestFirst() {
        List<RecentSearches> recent = db.getAllRecentSearches();
        assertEquals(List.of(5, 4, 3, 2), lines(recent));
        RecentSearches newest = recent.get(0);
        assertEquals(7, newest.getIdCompany());
        assertEquals("Company", newest.getNameCompany());
        assertEquals("Line 5", newest.getNameBusLine());
        assertEquals(2, newest.getIdDay());
    }

    @Test
    public void existingSearchMovesToNewest() {
        assertTrue(db.ifExistsRecentSearch(new RecentSearches(7, 1, "Company", "Line 1", 2)));
        assertEquals(List.of(1, 5, 4, 3), lines(db.getAllRecentSearches()));
        // Same line on another day is no match, and nothing moves.
        assertFalse(db.ifExistsRecentSearch(new RecentSearches(7, 2, "Company", "Line 2", 3)));
        assertEquals(List.of(1, 5, 4, 3), lines(db.getAllRecentSearches()));
    }

    @Test
    public void deletesBySearchReadFromTable() {
        db.deleteRecentSearches(db.getAllRecentSearches().get(1));
        assertEquals(List.of(5, 3, 2, 1), lines(db.getAllRecentSearches()));
    }
}
