package belsator.interbus.models;

import java.io.Serializable;

/**
 * A bus company as the companies web service lists it; the spinners show its name.
 */
public class Company implements Serializable {
    public int id;
    public String name;

    public Company(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        // The spinner rows show this text, so it must stay the bare name.
        return name;
    }
}
