/*
 * Holds one scheduled departure of a bus line as a plain mutable record, filled once per JSON row
 * by ConnectionManager's two frequency-list calls and passed to observers inside a Response list.
 * Every field is set by the constructor and can be replaced by its setter. Nothing is validated or
 * derived, and the class is Serializable so whole instances can be stored or passed as one value.
 */
package belsator.interbus.models;

import java.io.Serializable;

public class BusLineFrequency implements Serializable{
    private int frequencyID;
    /**
     * Parsed with Integer.parseInt from the row's departureTime text. It sits beside
     * departureHour, and this class does not check that the two agree.
     */
    private int departureTime;
    private String departureHour;
    private String  departurePlace;
    private int  dayTypeID;
    /**
     * Filled from the JSON text by ConnectionManager. BusSearchParams keeps the direction as an
     * int instead, and nothing here converts between the two.
     */
    private boolean isReturning;
    private int busLineID;
    private String frequencyType;
    private String frequencyAnnotation;
    /**
     * Stored as received, with no check that it is a URL or that it is non-empty.
     */
    private String urlScheduleImage;

    //constructor
    public BusLineFrequency(int frequencyID, int departureTime, String departureHour, String departurePlace, int dayTypeID, boolean isReturning, int busLineID, String frequencyType, String frequencyAnnotation, String urlScheduleImage) {
        this.frequencyID = frequencyID;
        this.departureTime = departureTime;
        this.departureHour = departureHour;
        this.departurePlace = departurePlace;
        this.dayTypeID = dayTypeID;
        this.isReturning = isReturning;
        this.busLineID = busLineID;
        this.frequencyType = frequencyType;
        this.frequencyAnnotation = frequencyAnnotation;
        this.urlScheduleImage = urlScheduleImage;
    }

    //getters and setters
    public int getFrequencyID() {
        return frequencyID;
    }

    public void setFrequencyID(int frequencyID) {
        this.frequencyID = frequencyID;
    }

    public int getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(int departureTime) {
        this.departureTime = departureTime;
    }

    public String getDepartureHour() {
        return departureHour;
    }

    public void setDepartureHour(String departureHour) { this.departureHour = departureHour; }

    public String getDeparturePlace() {
        return departurePlace;
    }

    public void setDeparturePlace(String departurePlace) {
        this.departurePlace = departurePlace;
    }

    public int getDayTypeID() {
        return dayTypeID;
    }

    public void setDayTypeID(int dayTypeID) {
        this.dayTypeID = dayTypeID;
    }

    public boolean isReturning() { return isReturning; }

    public void setReturning(boolean returning) { isReturning = returning; }

    public int getBusLineID() {
        return busLineID;
    }

    public void setBusLineID(int busLineID) {
        this.busLineID = busLineID;
    }

    public String getFrequencyType() { return frequencyType; }

    public void setFrequencyType(String frequencyType) { this.frequencyType = frequencyType; }

    public String getFrequencyAnnotation() { return frequencyAnnotation; }

    public void setFrequencyAnnotation(String frequencyAnnotation) {
        this.frequencyAnnotation = frequencyAnnotation;
    }

    public String getUrlScheduleImage() {
        return urlScheduleImage;
    }

    public void setUrlScheduleImage(String urlScheduleImage) {
        this.urlScheduleImage = urlScheduleImage;
    }
}
