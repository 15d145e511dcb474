package app.model;

/**
 * One of the driver's trips as the server reports it; the status is "success" or "failed".
 */
public class TripHistoryItem {
    private final String destination;
    private final String dateTime;
    private final String amount;
    private final String status;

    public TripHistoryItem(String destination, String dateTime, String amount, String status) {
        this.destination = destination;
        this.dateTime = dateTime;
        this.amount = amount;
        this.status = status;
    }

    public String getDestination() {
        return destination;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
