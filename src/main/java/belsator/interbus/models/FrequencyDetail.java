/*
 * Holds one stop time of a departure, built per JSON row by getFrequencyDetail and linked back to
 * its departure through frequencyID. Besides plain accessors, it converts the hour text into
 * minutes since midnight.
 */
package belsator.interbus.models;

import java.io.Serializable;

public class FrequencyDetail  implements Serializable {
    private int id;
    private String place;
    private int time;
    private String hour;
    private int frequencyID;

    public FrequencyDetail(int id, String place, int time, String hour, int frequencyID) {
        this.id = id;
        this.place = place;
        this.time = time;
        this.hour = hour;
        this.frequencyID = frequencyID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFrequencyID() {
        return frequencyID;
    }

    public void setFrequencyID(int frequencyID) {
        this.frequencyID = frequencyID;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * Takes the parts before and after the first colon, so 07:45 gives 7 * 60 + 45 = 465. 07:45:00
     * also gives 465, since any later parts are ignored. A null hour, or one with no colon or with
     * non-numeric parts, throws.
     */
    public int getHourAsMinutes(){
        //devuelve los minutos que transcurrieron desde el inicio del dia hasta la hora de esta frecuencia
        String hours = hour.split(":")[0];
        String minutes = hour.split(":")[1];
        return Integer.parseInt(hours) * 60 + Integer.parseInt(minutes);
    }
}
