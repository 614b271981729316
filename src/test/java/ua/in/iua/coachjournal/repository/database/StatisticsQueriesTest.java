/*
 * Verifies that getStatistics counts trainings and subscriptions across whole first and last days
 * of a range, and only for the given gymnasium. at() fixes year and month so each item differs
 * only by day and time. values() reduces the result to its value strings in returned order, so one
 * list compare checks every figure.
 */
package ua.in.iua.coachjournal.repository.database;

import static org.junit.Assert.assertEquals;
import static ua.in.iua.coachjournal.AppTestSupport.athlete;
import static ua.in.iua.coachjournal.AppTestSupport.repository;

import com.quadadex.model.Athlete;
import com.quadadex.model.Statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.in.iua.coachjournal.AppTestSupport;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;
import ua.in.iua.coachjournal.screen.main.MainScreens;
import ua.in.iua.coachjournal.util.DateHelper;

@RunWith(RobolectricTestRunner.class)
public class StatisticsQueriesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private static Date at(int day, int hour, int minute) {
        // GregorianCalendar uses the default time zone, the same one the start and end of day are
        // computed in.
        return new GregorianCalendar(2024, Calendar.MARCH, day, hour, minute).getTime();
    }

    private static List<String> values(long gymnasiumId, Date from, Date to) {
        List<String> values = new ArrayList<>();
        for (Statistics statistics : repository().getStatistics(gymnasiumId, from, to)) {
            values.add(statistics.getValue());
        }
        return values;
    }

    @Test
    public void periodIncludesWholeFirstAndLastDaysAndOnlyTheGymnasiumsData() {
        CoachJournalRepository repository = repository();
        repository.addGymnasium("Zoo");
        // Index 1 is the gymnasium just added. The seeded one sits at index 0.
        long zoo = repository.getGymnasiums().get(1).getId();
        // Days 10 at 00:00 and 20 at 23:59 sit on the range edges and must count. Day 21 at 00:00,
        // day 9 at 23:59 and the Zoo training must not. The outside items carry 50 or 7000, so any
        // that leaked in would change the figures.
        MainScreens.training(1, at(10, 0, 0), 4);
        MainScreens.training(1, at(20, 23, 59), 8);
        MainScreens.training(1, at(21, 0, 0), 50);
        MainScreens.training(1, at(9, 23, 59), 50);
        MainScreens.training(zoo, at(15, 12, 0), 50);
        Athlete ann = athlete("Ann", 1);
        MainScreens.subscription(ann, at(10, 0, 0), 250);
        MainScreens.subscription(ann, at(20, 23, 59), 1000);
        MainScreens.subscription(ann, at(21, 0, 0), 7000);
        // Bob belongs to Zoo, so his purchase must be left out of gymnasium 1's figures.
        MainScreens.subscription(athlete("Bob", zoo), at(15, 12, 0), 7000);

        // Noon on both days is widened to the start of day 10 and the end of day 20, so both edge
        // items at 00:00 and 23:59 fall inside.
        Date from = DateHelper.getStartOfDay(at(10, 12, 0));
        Date to = DateHelper.getEndOfDay(at(20, 12, 0));
        assertEquals(Arrays.asList("2", "4", "6", "8", "12.5"), values(1, from, to));
        // A range with no data still returns every statistic, as zeros, with the last one
        // formatted as "0.0".
        assertEquals(Arrays.asList("0", "0", "0", "0", "0.0"),
                values(1, DateHelper.getStartOfDay(at(1, 0, 0)), DateHelper.getEndOfDay(at(5, 0, 0))));
    }
}
