/*
 * Plain data holder with public fields. Every value is kept as the string cursor.getString
 * returned, so times stay in the provider's text form; toString lists every field.
 */
package unnamed;

/**
 * One calendar event of the schedule.zip backup; fastjson writes and reads the fields by name.
 */
public class CalendarEvent {
    public String calendarId;
    public String title;
    public String dtstart;
    public String dtend;
    public String duration;
    public String rrule;
    public String eventTimezone;

    @Override
    public String toString() {
        return "CalendarEvent [calendarId=" + calendarId + ", title=" + title + ", dtstart=" + dtstart
                + ", dtend=" + dtend + ", duration=" + duration + ", rrule=" + rrule
                + ", eventTimezone=" + eventTimezone + "]";
    }
}
