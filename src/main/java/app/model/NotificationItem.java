package app.model;

/**
 * A notification kept in the session. One with a trip id is a ride request.
 */
public class NotificationItem {
    private final String title;
    private final String body;
    private final String dateTime;
    private String tripId;

    public NotificationItem(String title, String body, String dateTime) {
        this.title = title;
        this.body = body;
        this.dateTime = dateTime;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }
}
